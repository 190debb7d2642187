package MelroLor;

/*
 * A driver factory that loads its driver by class name.
 */
public abstract class JdbcDriverFactory extends DriverFactory {

	public JdbcDriver createDriver() throws Exception {
		return JdbcDriver.forName(getDriverClassName());
	}
}
