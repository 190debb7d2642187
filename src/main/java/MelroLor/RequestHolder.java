package MelroLor;

/*
 * A request over one statement; getFilter() is the statement the filters of
 * the request are applied to.
 */
public class RequestHolder {

	private final Statement2 filter;

	public RequestHolder(Statement2 statement) {
		this.filter = statement;
	}

	public Statement2 getFilter() {
		return filter;
	}
}
