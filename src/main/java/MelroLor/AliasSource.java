package MelroLor;

/*
 * An aliased item: an expression with the name it is known by.
 */
public class AliasSource extends Expression {

	private final Expression expression;
	private final String alias;

	public AliasSource(Expression expression, String alias) {
		this.expression = expression;
		this.alias = alias;
	}

	public Expression getExpression() {
		return expression;
	}

	@Override
	public String toString() {
		return alias == null ? String.valueOf(expression) : expression + " AS " + alias;
	}
}
