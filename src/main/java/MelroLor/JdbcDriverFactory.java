package MelroLor;

/*
 * A driver factory for a JDBC driver, named by its class name.
 */
public abstract class JdbcDriverFactory extends DriverFactory {
}
