package MelroLor;

/*
 * A parsed query handed to the push-down planner.
 */
public class ParsedQuery {

	private final Statement2 statement;

	public ParsedQuery(Statement2 statement) {
		this.statement = statement;
	}

	public Statement2 getStatement() {
		return statement;
	}
}
