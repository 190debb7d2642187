package MelroLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SqlRewriteTest {

	static Element num(int n) {
		return new Element(Types.INTEGER, String.valueOf(n));
	}

	static CallExpression eq(Expression a, Expression b) {
		return new CallExpression(a, ComparisonOperator.EQUAL, b);
	}

	static ObjectList<ColumnReference> cols(ColumnReference... items) {
		ObjectList<ColumnReference> list = new ObjectList<ColumnReference>();
		for (ColumnReference c : items) {
			list.add(c);
		}
		return list;
	}

	static ObjectList<Expression> args(Expression... items) {
		ObjectList<Expression> list = new ObjectList<Expression>();
		for (Expression e : items) {
			list.add(e);
		}
		return list;
	}

	static QueryRequest select(Expression where, ColumnReference... items) {
		QueryRequest q = new QueryRequest(cols(items), Formatter.builder(null, null, "t").build());
		q.setWhere(where);
		return q;
	}

	@Test
	public void constantFolderFoldsWhereAndFunctionArguments() throws Exception {
		Expression x1 = eq(new AttributeRef("x"), num(1));
		QueryRequest q = select(new BinaryExpression(x1, LogicalOperator.And, eq(num(1), num(1))),
				new FunctionCall("IF", "f", args(eq(num(2), num(3)), num(1), num(0))),
				new FunctionCall("UPPER", null, args(new FunctionCall("IF", null, args(eq(num(1), num(1)), num(1), num(0))))));
		new ConstantFolder(false).rewrite(q);
		assertSame(x1, q.getWhere());
		assertEquals("IF(FALSE, 1, 0)", q.getColumns().get(0).toString());
		assertEquals("UPPER(IF(TRUE, 1, 0))", q.getColumns().get(1).toString());
		assertEquals("f", q.getColumns().get(0).getAlias());
	}

	@Test
	public void constantFolderRules() throws Exception {
		Expression x1 = eq(new AttributeRef("x"), num(1));
		Element nul = new Element(Types.INTEGER, null);
		String[][] cases = {
				{ "always true removed", null },
				{ "never true marked", "1 = 0" },
				{ "NULL comparison marked", "1 = 0" },
				{ "OR drops false side", "x = 1" },
				{ "NOT folded", null },
				{ "comparison child rebuilt", "x = TRUE" },
				{ "AND of two columns kept", "(x = 1 AND y = 2)" },
				{ "TRUE AND a function keeps the function", "F(x)" },
				{ "number equals boolean", null },
				{ "boolean equals number", null },
				{ "CONTAINS is never constant", "'abc' CONTAINS 'b'" },
				{ "function argument folded", "F(TRUE) = 1" } };
		Expression[] wheres = { new BinaryExpression(eq(num(1), num(1)), LogicalOperator.Or, eq(num(1), num(2))),
				new CallExpression(num(2), ComparisonOperator.BIGGER, num(3)), eq(nul, num(1)),
				new BinaryExpression(eq(num(1), num(2)), LogicalOperator.Or, x1),
				new UnaryExpression(eq(num(1), num(2))), eq(new AttributeRef("x"), eq(num(1), num(1))),
				new BinaryExpression(x1, LogicalOperator.And, eq(new AttributeRef("y"), num(2))),
				new BinaryExpression(eq(num(1), num(1)), LogicalOperator.And, new FunctionCall("F", null, args(new AttributeRef("x")))),
				eq(num(1), eq(num(1), num(1))), eq(Element.trueLiteral(), num(1)),
				new CallExpression(new Element(Types.VARCHAR, "abc"), ComparisonOperator.CONTAINS, new Element(Types.VARCHAR, "b")),
				eq(new FunctionCall("F", null, args(eq(num(1), num(1)))), num(1)) };
		for (int i = 0; i < cases.length; i++) {
			QueryRequest q = select(wheres[i], new AttributeRef("x"));
			new ConstantFolder(false).rewrite(q);
			assertEquals(cases[i][0], cases[i][1], q.getWhere() == null ? null : q.getWhere().toString());
		}
		QueryRequest q = select(null, new AttributeRef("x"));
		q.setHaving(new BinaryExpression(eq(num(1), nul), LogicalOperator.And, x1));
		new ConstantFolder(true).rewrite(q);
		assertEquals("(1 = NULL AND x = 1)", q.getHaving().toString());
		q.setHaving(eq(num(1), new Element(Types.INTEGER, "1")));
		new ConstantFolder(true).rewrite(q);
		assertNull(q.getHaving());
	}

	@Test
	public void builtinRewriterMovesRowNumberOrderAndNamesDatabase() throws Exception {
		ResultColumn byX = new ResultColumn(new AttributeRef("x"), SortOrder.Desc);
		ObjectList<ResultColumn> over = new ObjectList<ResultColumn>();
		over.add(byX);
		FunctionCall rowNumber = new FunctionCall("ROW_NUMBER", "rn", null, new WindowSpec(null, over, null));
		FunctionCall database = new FunctionCall("DATABASE", null, null);
		QueryRequest q = select(eq(new FunctionCall("LENGTH", null, args(new FunctionCall("SCHEMA", null, null))), num(5)),
				rowNumber, database, new FunctionCall("UPPER", null, args(new FunctionCall("DATABASE", null, null))));
		new BuiltinFunctionRewriter("sales").rewrite(q);
		assertEquals("_ROW_NUMBER_()", q.getColumns().get(0).toString());
		assertEquals("rn", q.getColumns().get(0).getAlias());
		assertSame(byX, q.getOrderBy().get(0));
		assertEquals("DATABASE('sales')", q.getColumns().get(1).toString());
		assertEquals("DATABASE()", database.toString());
		assertEquals("UPPER(DATABASE('sales'))", q.getColumns().get(2).toString());
		assertEquals("LENGTH(SCHEMA('sales')) = 5", q.getWhere().toString());
	}

	@Test
	public void builtinRewriterLeavesPartitionedRowNumber() throws Exception {
		ObjectList<Expression> partitions = args(new AttributeRef("y"));
		FunctionCall rowNumber = new FunctionCall("ROW_NUMBER", null, null, new WindowSpec(partitions, new ObjectList<ResultColumn>(), null));
		FunctionCall plain = new FunctionCall("ROW_NUMBER", null, null, new WindowSpec(null, null, null));
		QueryRequest q = select(null, rowNumber, plain);
		new BuiltinFunctionRewriter("sales").rewrite(q);
		assertSame(rowNumber, q.getColumns().get(0));
		assertEquals("_ROW_NUMBER_()", q.getColumns().get(1).toString());
		assertEquals("ROW_NUMBER", q.getColumns().get(1).getAlias());
		assertTrue(q.getOrderBy().isEmpty());
	}

	static String aliases(SqlStatement s) {
		StringBuilder sb = new StringBuilder();
		for (ColumnReference c : s.getColumns()) {
			sb.append(sb.length() > 0 ? "," : "").append(c.getAlias());
		}
		return sb.toString();
	}

	@Test
	public void uniqueAliasRuleRenamesDuplicatesOfOneTable() {
		Formatter t = Formatter.builder(null, null, "t").build();
		Formatter u = Formatter.builder(null, null, "u").build();
		QueryRequest q = select(null, new AttributeRef(null, "x", "a"), new AttributeRef(t, "y", "A"),
				new FunctionCall("SUM", "a", args(new AttributeRef("z"))), new AttributeRef(u, "w", "a"));
		List<Exception> errors = new ArrayList<Exception>();
		new UniqueAliasFixRule(new Context(), errors).visit(q);
		assertEquals("a,A1,a2,a", aliases(q));
		assertEquals("y", q.getColumns().get(1).getName());
		assertEquals("SUM(z)", q.getColumns().get(2).toString());
		assertTrue(errors.isEmpty());
	}

	@Test
	public void rulesApplyOnlyToAcceptedStatementsAndCollectErrors() {
		List<Exception> errors = new ArrayList<Exception>();
		QueryRequest noTable = new QueryRequest(cols(new AttributeRef(null, "x", "a"), new AttributeRef(null, "y", "a")), null);
		UniqueAliasFixRule rule = new UniqueAliasFixRule(new Context(), errors);
		rule.visit(noTable);
		assertEquals("a,a", aliases(noTable));
		assertEquals(JoinMode.FixUniqueAlias, rule.getQuery());
		rule.apply(new ConditionalBlock(noTable, null), null);
		assertEquals(1, errors.size());
		assertTrue(errors.get(0) instanceof ClassCastException);

		QueryRequest q = select(null, new AttributeRef("x"));
		EmptyGroupByOperator groupBy = new EmptyGroupByOperator(new Context(), errors);
		assertTrue(!groupBy.accepts(q));
		q.getChildren().add(select(null, new AttributeRef("y")));
		assertTrue(groupBy.accepts(q));
		assertTrue(!groupBy.accepts(new ConditionalBlock(q, q)));
		new FullOuterJoinNode(new Context(), errors).visit(q);
		new PredictTrueNode(new Context(), errors).visit(q);
		groupBy.visit(q);
		assertEquals(1, errors.size());
	}

	static Formatter table(String name, String alias) {
		return Formatter.builder(null, null, name).withAlias(alias).build();
	}

	static String from(QueryRequest q) {
		String text = q.getTable().getName() + " " + q.getTable().getAlias() + (q.getFrom() == null ? "" : " (list)");
		for (JoinClause j = q.getTable().getJoin(); j != null; j = j.getTable().getJoin()) {
			text += " " + j.getJoinType() + " JOIN " + j.getTable().getName() + " " + j.getTable().getAlias() + (j.getCondition() == null ? "" : " ON " + j.getCondition());
		}
		return text + " WHERE " + q.getWhere();
	}

	@Test
	public void implicitJoinAndContradictionRulesRewriteTheStatement() {
		List<Exception> errors = new ArrayList<Exception>();
		Expression ab = eq(new AttributeRef(table("a", null), "id"), new AttributeRef(table("b", null), "id"));
		Expression bc = eq(new AttributeRef(table("c", null), "k"), new AttributeRef(table("b", null), "k"));
		Expression xv = eq(new AttributeRef(table("a", null), "x"), new Element(Types.VARCHAR, "v"));
		Expression[] wheres = { new BinaryExpression(new BinaryExpression(ab, LogicalOperator.And, bc), LogicalOperator.And, xv), xv };
		JoinMode[] modes = { JoinMode.ImplicitCrossJoin, JoinMode.ImplicitNaturalJoin, JoinMode.ImplicitCommaJoin, JoinMode.ImplicitInnerJoin,
				JoinMode.ImplicitInnerJoin };
		String[] expected = { "A a CROSS JOIN B b CROSS JOIN C c WHERE ((a.id = b.id AND c.k = b.k) AND a.x = 'v')",
				"A a NATURAL JOIN B b NATURAL JOIN C c WHERE ((a.id = b.id AND c.k = b.k) AND a.x = 'v')",
				"A a COMMA JOIN B b COMMA JOIN C c WHERE ((a.id = b.id AND c.k = b.k) AND a.x = 'v')",
				"A a INNER JOIN B b ON a.id = b.id INNER JOIN C c ON c.k = b.k WHERE a.x = 'v'",
				"A a (list) WHERE a.x = 'v'" };
		for (int i = 0; i < modes.length; i++) {
			ObjectList<Formatter> tables = new ObjectList<Formatter>();
			tables.add(table("A", "a"));
			tables.add(table("B", "b"));
			tables.add(table("C", "c"));
			QueryRequest q = select(wheres[i / 4], new AttributeRef(table("a", null), "c"));
			q.setTable(tables.get(0));
			q.setMetadataList(tables);
			new ImplicitJoinVisitor(modes[i], new Context(), errors).visit(q);
			assertEquals(expected[i], from(q));
		}
		assertEquals(1, errors.size());
		assertEquals("No join condition between the tables A and B.", errors.get(0).getMessage());

		ComparisonOperator[][] ops = { { ComparisonOperator.EQUAL, ComparisonOperator.EQUAL },
				{ ComparisonOperator.EQUAL, ComparisonOperator.NOT_EQUAL }, { ComparisonOperator.BIGGER, ComparisonOperator.SMALLER },
				{ ComparisonOperator.BIGGER, ComparisonOperator.SMALLER }, { ComparisonOperator.EQUAL, ComparisonOperator.EQUAL } };
		int[][] values = { { 1, 2 }, { 1, 1 }, { 5, 3 }, { 3, 5 }, { 1, 1 } };
		String[] results = { "1 = 0", "1 = 0", "1 = 0", "(a > 3 AND a < 5)", "(a = 1 AND a = 1)" };
		for (int i = 0; i < ops.length; i++) {
			QueryRequest q = select(new BinaryExpression(new CallExpression(new AttributeRef("a"), ops[i][0], num(values[i][0])),
					LogicalOperator.And, new CallExpression(new AttributeRef("a"), ops[i][1], num(values[i][1]))), new AttributeRef("a"));
			new ContradictoryCriteriaRule(new Context(), errors).visit(q);
			assertEquals(results[i], q.getWhere().toString());
		}
		assertEquals(1, errors.size());
	}
}
