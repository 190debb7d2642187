package MelroLor;

import java.sql.Connection;
import java.sql.Driver;
import java.util.Properties;

/*
 * A JDBC driver loaded by its class name.
 */
public class JdbcDriver {

	private final Driver driver;

	private JdbcDriver(Driver driver) {
		this.driver = driver;
	}

	public static JdbcDriver forName(String className) throws Exception {
		return new JdbcDriver((Driver) Class.forName(className).getDeclaredConstructor().newInstance());
	}

	public String getClassName() {
		return driver.getClass().getName();
	}

	public int getMajorVersion() {
		return driver.getMajorVersion();
	}

	/** A connection, or null when the driver does not take the URL. */
	public Connection connect(String url, Properties info) throws Exception {
		return driver.connect(url, info);
	}
}
