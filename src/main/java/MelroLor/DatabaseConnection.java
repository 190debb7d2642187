package MelroLor;

import java.sql.Connection;
import java.sql.SQLException;

/*
 * A JDBC connection with the id its log lines carry.
 */
public class DatabaseConnection {

	private final Connection connection;
	private final String connectionId;

	public DatabaseConnection(Connection connection, String connectionId) {
		this.connection = connection;
		this.connectionId = connectionId;
	}

	public Connection getConnection() {
		return connection;
	}

	public String getConnectionId() {
		return connectionId;
	}

	public boolean getAutoCommit() throws SQLException {
		return connection.getAutoCommit();
	}
}
