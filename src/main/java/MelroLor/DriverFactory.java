package MelroLor;

/*
 * Names the JDBC driver of one kind of database and hands out new factories
 * of its kind.
 */
public abstract class DriverFactory {

	public abstract String getDriverClassName();

	public abstract DriverFactory createInstance();
}
