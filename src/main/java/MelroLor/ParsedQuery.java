package MelroLor;

/*
 * A parsed query handed to the push-down planner.
 */
public class ParsedQuery {

	private final SqlStatement statement;

	public ParsedQuery(SqlStatement statement) {
		this.statement = statement;
	}

	public SqlStatement getStatement() {
		return statement;
	}
}
