package MelroLor;

/*
 * One ORDER BY item: the expression and its sort order.
 */
public class ResultColumn {

	private final Expression expression;
	private final SortOrder mapping;

	public ResultColumn(Expression expression, SortOrder mapping) {
		this.expression = expression;
		this.mapping = mapping;
	}

	public Expression getExpression() {
		return expression;
	}

	public SortOrder getMapping() {
		return mapping;
	}
}
