package MelroLor;

/*
 * A subquery used as an operand, as in x = (SELECT ...).
 */
public class SubqueryExpression extends Expression {

	private final BlockMarker query;

	public SubqueryExpression(BlockMarker query) {
		this.query = query;
	}

	@Override
	public String toString() {
		return "(" + query + ")";
	}
}
