package MelroLor;

/*
 * x [NOT] IN (SELECT ...).
 */
public class InExpression extends Expression {

	private final Expression left;
	private final ComparisonOperator operator;
	private final BlockMarker subquery;

	public InExpression(Expression left, ComparisonOperator operator, BlockMarker subquery) {
		this.left = left;
		this.operator = operator;
		this.subquery = subquery;
	}

	public Expression getLeft() {
		return left;
	}

	/** IN or NOT_IN. */
	public ComparisonOperator getOperator() {
		return operator;
	}

	public BlockMarker getSubquery() {
		return subquery;
	}

	@Override
	public String toString() {
		return left + " " + operator.getSymbol() + " (" + subquery + ")";
	}
}
