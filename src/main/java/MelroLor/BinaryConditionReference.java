package MelroLor;

/*
 * A comparison that stands for another node (the reference, e.g. a condition
 * carried over from another statement). Where the reference is set, the
 * push-down planner marks the right side for local evaluation.
 */
public class BinaryConditionReference extends CallExpression {

	private final Expression reference;

	public BinaryConditionReference(Expression left, ComparisonOperator operator, Expression right, Expression reference) {
		super(left, operator, right);
		this.reference = reference;
	}

	public Expression getReference() {
		return reference;
	}
}
