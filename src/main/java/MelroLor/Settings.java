package MelroLor;

/*
 * Settings of a connection: the database that stands for all databases when
 * a query spans several (null when that is not supported).
 */
public class Settings {

	public Database multiDatabase;
}
