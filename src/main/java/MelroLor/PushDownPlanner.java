package MelroLor;

/*
 * The query engine's push-down planner: walks a SELECT, asks the hooks which
 * parts the source runs, and returns the plan with the other parts marked for
 * local evaluation. A source's translator overrides the hooks; by default
 * every part is pushed down.
 */
public abstract class PushDownPlanner {

	/** The connection of the source. */
	protected ConnectionProperties connection;
	private PushDownPlan plan = new PushDownPlan();

	/** Plans a parsed query; a statement other than a SELECT is evaluated locally. */
	public PushDownPlan planQuery(ParsedQuery tree) throws Exception {
		if (tree.getStatement() instanceof NestedStatement) {
			return planSelect((NestedStatement)tree.getStatement());
		}
		plan = new PushDownPlan();
		setMode(EvaluationMode.Local);
		return plan;
	}

	/** Plans one SELECT: select items, joins, WHERE, GROUP BY, HAVING, ORDER BY. */
	protected PushDownPlan planSelect(NestedStatement query) {
		plan = new PushDownPlan();
		PushDownContext helper = new PushDownContext();
		QueryRequest select = (QueryRequest)query;
		for (ColumnReference column : select.getColumns()) {
			if (!canPushColumn(column, helper)) {
				local(column, QueryClause.Select);
			}
		}
		for (Formatter t = select.getTable(); t != null && t.getJoin() != null; t = t.getJoin().getTable()) {
			if (!canPushJoin(t.getJoin(), helper)) {
				local(t.getJoin(), QueryClause.Join);
			}
		}
		if (select.getWhere() != null && !canPushWhere(select.getWhere(), helper)) {
			local(select.getWhere(), QueryClause.Where);
		}
		for (Expression group : select.getGroupBy()) {
			if (!canPushGroupBy(group, helper) || !canGroupBy(group)) {
				local(group, QueryClause.GroupBy);
			}
		}
		if (select.getHaving() instanceof Condition && !canPushHaving((Condition)select.getHaving(), helper)) {
			local(select.getHaving(), QueryClause.Having);
		}
		for (ResultColumn order : select.getOrderBy()) {
			if (!canPushOrderBy(order, helper) || !canSortBy(order.getExpression())) {
				local(order, QueryClause.OrderBy);
			}
		}
		return plan;
	}

	private void local(Object node, QueryClause clause) {
		setMode(EvaluationMode.Partial);
		markLocal(node, clause);
	}

	/** Sets how the query is evaluated. */
	protected void setMode(EvaluationMode mode) {
		plan.mode = mode;
	}

	/** Marks a node of a clause for local evaluation. */
	protected void markLocal(Object node, QueryClause clause) {
		plan.local.put(node, clause);
	}

	/** A select item (or a function argument) is run by the source. */
	protected boolean canPushColumn(ColumnReference column, PushDownContext helper) {
		return true;
	}

	protected boolean canPushJoin(JoinClause join, PushDownContext helper) {
		return true;
	}

	/** An ORDER BY item is run by the source. */
	protected boolean canPushOrderBy(ResultColumn order, PushDownContext helper) {
		return true;
	}

	/** A GROUP BY item is run by the source. */
	protected boolean canPushGroupBy(Expression group, PushDownContext helper) {
		return true;
	}

	/** The HAVING condition is run by the source. */
	protected boolean canPushHaving(Condition having, PushDownContext helper) {
		return true;
	}

	/** The WHERE condition is run by the source (parts may still be marked local). */
	protected boolean canPushWhere(Expression where, PushDownContext helper) {
		return true;
	}

	/** The source can group by this item. */
	protected boolean canGroupBy(Expression group) {
		return true;
	}

	/** The source can sort by this expression. */
	protected boolean canSortBy(Expression order) {
		return true;
	}

	/** The source's own form of one comparison on a table; none by default. */
	protected Object translateComparison(CallExpression condition, Formatter table, String operator) throws OlapException {
		return null;
	}
}
