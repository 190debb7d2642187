package MelroLor;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/* Handles the commands of MySQL clients. */
class MySqlHandler {
	private static final int COM_QUIT = 1;
	private static final int COM_INIT_DB = 2;
	private static final int COM_QUERY = 3;
	private static final int COM_PING = 14;

	// Answers a logged-in client's commands until it quits.
	void run(ClientSession session, ServerConnection connection) throws Exception {
		for (;;) {
			byte[] command = session.readPacket();
			switch (command[0]) {
			case COM_QUIT:
				return;
			case COM_INIT_DB:
			case COM_PING:
				session.send(MySqlPackets.buildOk(session.nextPacketNumber(), 0));
				break;
			case COM_QUERY:
				query(session, connection, new String(command, 1, command.length - 1, session.getCharset()));
				break;
			default:
				new ErrorPacketWriter(session, new SqlError(1047, "08S01", "Unknown command")).write();
			}
		}
	}

	// Runs the text on the connection: its result set, its update count as OK, or its error as ERR.
	private void query(ClientSession session, ServerConnection connection, String sql) throws Exception {
		try (Statement statement = connection.connection.createStatement()) {
			if (statement.execute(sql)) {
				new ResultSetWriter(null, session, new Rows(statement.getResultSet()), true).write();
			} else {
				session.send(MySqlPackets.buildOk(session.nextPacketNumber(), statement.getUpdateCount()));
			}
		} catch (SQLException e) {
			new ErrorPacketWriter(session, SqlError.GENERIC.withMessage(StringUtils.getErrorMessage(e))).write();
		}
	}

	// A java.sql.ResultSet, streamed row by row.
	private static final class Rows implements ResultSource {
		private final ResultSet rs;
		private final ColumnInfo[] columns;

		Rows(ResultSet rs) throws SQLException {
			this.rs = rs;
			ResultSetMetaData meta = rs.getMetaData();
			columns = new ColumnInfo[meta.getColumnCount()];
			for (int i = 0; i < columns.length; i++) {
				ColumnInfo column = columns[i] = new ColumnInfo();
				column.type = meta.getColumnType(i + 1);
				column.width = meta.getColumnDisplaySize(i + 1);
				column.scale = meta.getScale(i + 1);
				column.name = meta.getColumnName(i + 1);
				column.alias = meta.getColumnLabel(i + 1);
				column.schema = meta.getSchemaName(i + 1);
				column.table = meta.getTableName(i + 1);
			}
		}

		public int getColumnCount() {
			return columns.length;
		}

		public ColumnInfo getColumn(int index) {
			return columns[index];
		}

		public String getDefaultColumnName() {
			return null;
		}

		public boolean hasMetadata() {
			return true;
		}

		public ResultMetadata getMetadata() {
			return new ResultMetadata(columns);
		}

		public boolean isStreaming() {
			return true;
		}

		public boolean next() throws OlapException {
			try {
				return rs.next();
			} catch (SQLException e) {
				throw new OlapException("", StringUtils.getErrorMessage(e));
			}
		}

		public int getRowCount() {
			return 0;
		}

		public Object getValue(int row, int column) throws OlapException {
			try {
				return rs.getObject(column + 1);
			} catch (SQLException e) {
				throw new OlapException("", StringUtils.getErrorMessage(e));
			}
		}

		public void close() {
			try {
				rs.close();
			} catch (SQLException e) {
				// the statement closes it too
			}
		}
	}
}
