package MelroLor;

/*
 * A comparison: left operator right. The right side may be a literal, a
 * value list (IN), a subquery or null (IS NULL); LIKE may name escape
 * characters.
 */
public class CallExpression extends Condition implements TerminalExpression {

	/** A condition that is never true (prints as 1 = 0). */
	public static final CallExpression NEVER_TRUE = new CallExpression(null, ComparisonOperator.FALSE, null);

	private final Expression left;
	private final ComparisonOperator operator;
	private final Expression right;
	private final String escape;

	public CallExpression(Expression left, ComparisonOperator operator, Expression right) {
		this(left, operator, right, null);
	}

	public CallExpression(Expression left, ComparisonOperator operator, Expression right, String escape) {
		this.left = left;
		this.operator = operator;
		this.right = right;
		this.escape = escape;
	}

	public Expression getLeft() {
		return left;
	}

	public ComparisonOperator getOperator() {
		return operator;
	}

	public Expression getRight() {
		return right;
	}

	/** The escape characters of a LIKE, or null. */
	public String getEscape() {
		return escape;
	}

	@Override
	public String toString() {
		if (operator == ComparisonOperator.FALSE) {
			return "1 = 0";
		}
		String text = left + " " + operator.getSymbol() + " " + (right == null ? "NULL" : right);
		return escape == null ? text : text + " ESCAPE '" + escape + "'";
	}
}
