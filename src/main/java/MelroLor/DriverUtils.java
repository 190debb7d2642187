package MelroLor;

import java.sql.SQLException;

/*
 * Helpers of the JDBC-facing classes.
 */
public final class DriverUtils {

	private DriverUtils() {
	}

	public static SQLException newSqlException(String message) {
		return new SQLException(message);
	}
}
