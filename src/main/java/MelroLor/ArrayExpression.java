package MelroLor;

/*
 * The value list of IN (a, b, ...).
 */
public class ArrayExpression extends Expression {

	private final Expression[] values;

	public ArrayExpression(Expression... values) {
		this.values = values;
	}

	public Expression[] getValues() {
		return values;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < values.length; i++) {
			sb.append(i > 0 ? ", " : "").append(values[i]);
		}
		return sb.append(')').toString();
	}
}
