package MelroLor;

/*
 * A request's parsed statement (request attribute "query").
 */
public class RequestHolder {
	private final Statement2 statement;

	public RequestHolder(Statement2 statement) {
		this.statement = statement;
	}

	public Statement2 getValue() {
		return statement;
	}
}
