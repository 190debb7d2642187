package MelroLor;

/*
 * Walks a statement and rewrites its parts through overridable hooks: the
 * select items through rewriteExpression (clause COLUMNS), WHERE and HAVING
 * through rewriteCondition (clause CRITERIA), their operands through
 * rewriteExpression. The base hooks rebuild a node only when a part changed.
 */
public abstract class ExpressionRewriter {

	protected ClauseType clauseType;
	protected SqlStatement currentStatement;

	/** Rewrites the select list, WHERE and HAVING of the statement in place. */
	public void rewrite(SqlStatement statement) throws Exception {
		currentStatement = statement;
		clauseType = ClauseType.COLUMNS;
		ObjectList<ColumnReference> columns = statement.getColumns();
		for (int i = 0; i < columns.size(); i++) {
			columns.set(i, (ColumnReference) rewriteExpression(columns.get(i)));
		}
		statement.setColumns(columns);
		if (statement instanceof QueryRequest) {
			QueryRequest query = (QueryRequest) statement;
			clauseType = ClauseType.CRITERIA;
			query.setWhere(rewriteClause(query.getWhere()));
			query.setHaving(rewriteClause(query.getHaving()));
		}
	}

	private Expression rewriteClause(Expression clause) throws Exception {
		return clause instanceof Condition ? rewriteCondition((Condition) clause) : rewriteExpression(clause);
	}

	protected Expression rewriteExpression(Expression expr) throws Exception {
		if (expr instanceof ColumnReference) {
			return rewriteColumn((ColumnReference) expr);
		}
		if (expr instanceof BinaryExpression) {
			BinaryExpression b = (BinaryExpression) expr;
			Expression left = rewriteExpression(b.getLeft());
			Expression right = rewriteExpression(b.getRight());
			return left == b.getLeft() && right == b.getRight() ? expr : new BinaryExpression(left, b.getOperator(), right);
		}
		if (expr instanceof UnaryExpression) {
			Expression operand = rewriteExpression(((UnaryExpression) expr).getOperand());
			return operand == ((UnaryExpression) expr).getOperand() ? expr : new UnaryExpression(operand);
		}
		if (expr instanceof CallExpression) {
			CallExpression c = (CallExpression) expr;
			Expression left = rewriteExpression(c.getLeft());
			Expression right = rewriteExpression(c.getRight());
			return left == c.getLeft() && right == c.getRight() ? expr : new CallExpression(left, c.getOperator(), right, c.getEscape());
		}
		return expr;
	}

	protected ColumnReference rewriteColumn(ColumnReference column) throws Exception {
		return column;
	}

	/** The rewritten condition; null removes the filter. */
	protected Condition rewriteCondition(Condition condition) throws Exception {
		Expression expr = rewriteExpression(condition);
		return expr instanceof Condition ? (Condition) expr : condition;
	}
}
