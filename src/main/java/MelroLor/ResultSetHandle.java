package MelroLor;

import java.sql.ResultSet;
import java.sql.Statement;

/*
 * The outcome of a request: its statement and its rows, if any.
 */
public class ResultSetHandle {

	private final Statement statement;
	private final ResultSet resultSet;

	public ResultSetHandle(Statement statement, ResultSet resultSet) {
		this.statement = statement;
		this.resultSet = resultSet;
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	public void close() throws Exception {
		statement.close();
	}
}
