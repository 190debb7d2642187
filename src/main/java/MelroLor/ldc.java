package MelroLor;

/*
 * The query engine's push-down planner: walks a SELECT, asks the hooks which
 * parts the source runs, and returns the plan with the other parts marked for
 * local evaluation. A source's translator overrides the hooks; by default
 * every part is pushed down.
 */
public abstract class ldc {

	/** The connection of the source. */
	protected ConnectionProperties H;
	private nob plan = new nob();

	/** Plans a parsed query; a statement other than a SELECT is evaluated locally. */
	public nob c(ynb tree) throws Exception {
		if (tree.getStatement() instanceof NestedStatement) {
			return a((NestedStatement)tree.getStatement());
		}
		plan = new nob();
		a(hqb.Local);
		return plan;
	}

	/** Plans one SELECT: select items, joins, WHERE, GROUP BY, HAVING, ORDER BY. */
	protected nob a(NestedStatement query) {
		plan = new nob();
		dob helper = new dob();
		QueryRequest select = (QueryRequest)query;
		for (ColumnReference column : select.getColumns()) {
			if (!a(column, helper)) {
				local(column, rpb.Select);
			}
		}
		for (Formatter t = select.getTable(); t != null && t.getJoin() != null; t = t.getJoin().getTable()) {
			if (!a(t.getJoin(), helper)) {
				local(t.getJoin(), rpb.Join);
			}
		}
		if (select.getWhere() != null && !a(select.getWhere(), helper)) {
			local(select.getWhere(), rpb.Where);
		}
		for (Expression group : select.getGroupBy()) {
			if (!c(group, helper) || !c(group)) {
				local(group, rpb.GroupBy);
			}
		}
		if (select.getHaving() instanceof Condition && !a((Condition)select.getHaving(), helper)) {
			local(select.getHaving(), rpb.Having);
		}
		for (ResultColumn order : select.getOrderBy()) {
			if (!a(order, helper) || !b(order.getExpression())) {
				local(order, rpb.OrderBy);
			}
		}
		return plan;
	}

	private void local(Object node, rpb clause) {
		a(hqb.Partial);
		a(node, clause);
	}

	/** Sets how the query is evaluated. */
	protected void a(hqb mode) {
		plan.mode = mode;
	}

	/** Marks a node of a clause for local evaluation. */
	protected void a(Object node, rpb clause) {
		plan.local.put(node, clause);
	}

	/** A select item (or a function argument) is run by the source. */
	protected boolean a(ColumnReference column, dob helper) {
		return true;
	}

	protected boolean a(JoinClause join, dob helper) {
		return true;
	}

	/** An ORDER BY item is run by the source. */
	protected boolean a(ResultColumn order, dob helper) {
		return true;
	}

	/** A GROUP BY item is run by the source. */
	protected boolean c(Expression group, dob helper) {
		return true;
	}

	/** The HAVING condition is run by the source. */
	protected boolean a(Condition having, dob helper) {
		return true;
	}

	/** The WHERE condition is run by the source (parts may still be marked local). */
	protected boolean a(Expression where, dob helper) {
		return true;
	}

	/** The source can group by this item. */
	protected boolean c(Expression group) {
		return true;
	}

	/** The source can sort by this expression. */
	protected boolean b(Expression order) {
		return true;
	}

	/** The source's own form of one comparison on a table; none by default. */
	protected Object a(CallExpression condition, Formatter table, String operator) throws OlapException {
		return null;
	}
}
