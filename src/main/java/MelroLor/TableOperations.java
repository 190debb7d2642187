package MelroLor;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;

/*
 * The transaction and DDL steps of a table operation, in SQL that PostgreSQL, H2 and
 * MySQL/MariaDB all take. transactional: the steps run in one transaction (auto-commit
 * off, then commit or rollback). keepTempTable is the operation's own setting; the steps
 * do not depend on it.
 */
public final class TableOperations {

	private TableOperations() {
	}

	public static void beginTransaction(DatabaseConnection connection, boolean transactional, boolean keepTempTable, TaskLog log) throws SQLException {
		if (transactional) {
			connection.getConnection().setAutoCommit(false);
		}
	}

	public static void commitTransaction(DatabaseConnection connection, boolean transactional, boolean keepTempTable, TaskLog log) throws SQLException {
		if (transactional) {
			connection.getConnection().commit();
		}
	}

	/** Undoes the transaction after cause; a failing rollback is only logged, so the caller's error stands. */
	public static void rollbackTransaction(DatabaseConnection connection, boolean transactional, boolean keepTempTable, TaskLog log, Exception cause) {
		if (!transactional) {
			return;
		}
		try {
			connection.getConnection().rollback();
		} catch (SQLException ex) {
			if (log != null) {
				log.write(2, LogSource.DEFAULT.forConnection(connection.getConnectionId()),
					() -> StringUtils.format("Unable to roll back after '{0}'. Error: {1}", StringUtils.getErrorMessage(cause), StringUtils.getErrorMessage(ex)));
			}
		}
	}

	public static void restoreAutoCommit(DatabaseConnection connection, boolean autoCommit) throws SQLException {
		connection.getConnection().setAutoCommit(autoCommit);
	}

	/** Inside a transaction a failed drop is undone to a savepoint, so that (on PostgreSQL) the transaction goes on. */
	public static void dropTable(DatabaseConnection connection, Formatter table) throws SQLException {
		Connection c = connection.getConnection();
		Savepoint mark = c.getAutoCommit() ? null : c.setSavepoint();
		try {
			execute(connection, "DROP TABLE " + qualifiedName(c, table));
		} catch (SQLException ex) {
			if (mark != null) {
				try {
					c.rollback(mark);
				} catch (SQLException rollback) {
					ex.addSuppressed(rollback);
				}
			}
			throw ex;
		}
	}

	public static void renameTable(DatabaseConnection connection, Formatter from, Formatter to) throws SQLException {
		Connection c = connection.getConnection();
		execute(connection, "ALTER TABLE " + qualifiedName(c, from) + " RENAME TO " + quote(c, to.getName()));
	}

	private static void execute(DatabaseConnection connection, String sql) throws SQLException {
		try (Statement statement = connection.getConnection().createStatement()) {
			statement.execute(sql);
		}
	}

	private static String qualifiedName(Connection c, Formatter table) throws SQLException {
		StringBuilder name = new StringBuilder();
		for (String part : new String[] { table.getCatalog(), table.getSchema() }) {
			if (!StringUtils.isEmpty(part)) {
				name.append(quote(c, part)).append('.');
			}
		}
		return name.append(quote(c, table.getName())).toString();
	}

	/** The name in the database's identifier quotes (none where it has none). */
	private static String quote(Connection c, String name) throws SQLException {
		String q = c.getMetaData().getIdentifierQuoteString().trim();
		return q.isEmpty() ? name : q + name.replace(q, q + q) + q;
	}
}
