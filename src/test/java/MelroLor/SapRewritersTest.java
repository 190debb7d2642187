package MelroLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Types;
import java.util.ArrayList;

import org.junit.Test;

public class SapRewritersTest {
	static final Formatter SALES = Formatter.builder(null, null, "Sales").build();

	static Element num(int n) {
		return new Element(Types.INTEGER, String.valueOf(n));
	}

	static ObjectList<Expression> args(Expression... items) {
		ObjectList<Expression> list = new ObjectList<Expression>();
		for (Expression e : items)
			list.add(e);
		return list;
	}

	static QueryRequest select(Formatter table, ColumnReference... items) {
		ObjectList<ColumnReference> list = new ObjectList<ColumnReference>();
		for (ColumnReference c : items)
			list.add(c);
		return new QueryRequest(list, table);
	}

	static ObjectList<ResultColumn> orderBy(Expression e) {
		ObjectList<ResultColumn> order = new ObjectList<ResultColumn>();
		order.add(new ResultColumn(e, SortOrder.Desc));
		return order;
	}

	static void rewrite(BaseRewriter pass, SqlStatement q) throws Exception {
		pass.visit(q, new Context(), Options.of(q));
	}

	@Test
	public void aggregatesOfLiteralsBecomeTheLiterals() throws Exception {
		QueryRequest q = select(SALES, new FunctionCall("MAX", "m", args(num(5))), new FunctionCall("SUM", "s", args(num(3))),
				new FunctionCall("COUNT", "c", args(new FunctionCall("DISTINCT", null, args(num(7))))), new FunctionCall("AVG", "a", args(new AttributeRef("x"))));
		rewrite(new AggregateRewriter(null, new ArrayList<Exception>()), q);
		assertEquals("[5 AS m, SUM(3), 1 AS c, AVG(x)]", q.getColumns().toString());
		// a query nested in FROM is rewritten too
		QueryRequest inner = select(SALES, new FunctionCall("MIN", "n", args(num(2))));
		rewrite(new AggregateRewriter(null, new ArrayList<Exception>()), select(Formatter.builder(null, null, "d").withSubquery(inner).build(), new AttributeRef("n")));
		assertEquals("[2 AS n]", inner.getColumns().toString());
		// a SELECT of no table keeps no columns, HAVING or ORDER BY
		QueryRequest none = select(null, new FunctionCall("MAX", "m", args(num(5))));
		none.setHaving(num(1));
		none.setOrderBy(orderBy(num(1)));
		rewrite(new AggregateRewriter(null, new ArrayList<Exception>()), none);
		assertEquals("[] null []", none.getColumns() + " " + none.getHaving() + " " + none.getOrderBy());
	}

	@Test
	public void variableColumnsWrapTheQueryAsDerivedTable() throws Exception {
		Formatter variables = Formatter.builder(null, null, "SAPVARIABLES").build();
		QueryRequest q = select(SALES, new AttributeRef(variables, "Region"), new AttributeRef(SALES, "City"), new FunctionCall("SUM", "total", args(new AttributeRef("Amount"))));
		Expression where = new CallExpression(new AttributeRef(variables, "Region"), ComparisonOperator.EQUAL, new Element(Types.VARCHAR, "North"));
		q.setWhere(where);
		q.setDistinct(true);
		q.setOrderBy(orderBy(new FunctionCall("SUM", null, args(new AttributeRef("Amount")))));
		rewrite(new SapVariableRewriter(null, new ArrayList<Exception>()), q);
		// ORDER BY the function column orders by its name; the outer query selects the names from the derived table
		assertEquals("total Desc", q.getOrderBy().get(0).getExpression() + " " + q.getOrderBy().get(0).getMapping());
		assertEquals("[Region, City, total] Sales false null", q.getColumns() + " " + q.getTable().getName() + " " + q.isDistinct() + " " + q.getWhere());
		QueryRequest inner = (QueryRequest) q.getTable().getSubquery();
		assertEquals("[SAPVARIABLES.Region, Sales.City, SUM(Amount)] Sales true", inner.getColumns() + " " + inner.getTable().getName() + " " + inner.isDistinct());
		assertEquals(where, inner.getWhere());
	}

	@Test
	public void orderByMatchingNoColumnLeavesTheQueryAndFunctionsBecomeProjections() throws Exception {
		Formatter variables = Formatter.builder(null, null, "SAPVARIABLES").build();
		QueryRequest q = select(SALES, new AttributeRef(variables, "Region"), new FunctionCall("SUM", "total", args(new AttributeRef("Amount"))));
		q.setOrderBy(orderBy(new AttributeRef("Country")));
		rewrite(new SapVariableRewriter(null, new ArrayList<Exception>()), q);
		assertEquals("Sales [SAPVARIABLES.Region, SUM(Amount)]", q.getTable().getName() + " " + q.getColumns());
		assertNull(q.getTable().getSubquery());
		// no variable columns: a select list that is not plain columns becomes projections; the query stays ungrouped
		QueryRequest g = select(SALES, new AttributeRef(SALES, "City"), new FunctionCall("SUM", "total", args(new AttributeRef("Amount"))));
		rewrite(new SapVariableRewriter(null, new ArrayList<Exception>()), g);
		assertEquals("[] [Sales.City, SUM(Amount)]", g.getGroupBy() + " " + g.getColumns());
	}
}
