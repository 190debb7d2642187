package MelroLor;

/*
 * NOT of a predicate.
 */
public class UnaryExpression extends Condition {

	private final Expression operand;

	public UnaryExpression(Expression operand) {
		this.operand = operand;
	}

	public Expression getOperand() {
		return operand;
	}

	@Override
	public String toString() {
		return "NOT (" + operand + ")";
	}
}
