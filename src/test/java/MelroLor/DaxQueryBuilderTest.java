package MelroLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Types;
import java.util.Arrays;

import org.junit.Test;

public class DaxQueryBuilderTest {

	static ConnectionProperties connection() {
		return OlapQueryTest.sales("QueryMode=DAX", "SplitMeasures=true");
	}

	static AttributeRef col(String name) {
		return new AttributeRef(name);
	}

	static Element text(String value) {
		return new Element(new EvalResult(Types.VARCHAR, value));
	}

	static Element num(String value) {
		return new Element(new EvalResult(Types.INTEGER, value));
	}

	static FunctionCall fn(String name, String alias, Expression... args) {
		ObjectList<Expression> list = new ObjectList<Expression>();
		list.addAll(Arrays.asList(args));
		return new FunctionCall(name, alias, list);
	}

	static CallExpression cmp(Expression left, ComparisonOperator op, Expression right) {
		return new CallExpression(left, op, right);
	}

	static Formatter table(String name) {
		return Formatter.builder("Model", null, name).build();
	}

	static QueryRequest select(Formatter from, ColumnReference... columns) {
		ObjectList<ColumnReference> list = new ObjectList<ColumnReference>();
		list.addAll(Arrays.asList(columns));
		return new QueryRequest(list, from);
	}

	private static DaxQueryBuilder build(QueryRequest query) throws OlapException {
		DaxQueryBuilder builder = new DaxQueryBuilder(query, connection());
		builder.generate(null, false);
		return builder;
	}

	static String dax(QueryRequest query) throws OlapException {
		return build(query).getDax().replace("\r\n", "\n");
	}

	private static void assertRefused(SqlStatement statement, String message) {
		try {
			DaxQueryBuilder.validateSelect(statement);
			fail("accepted: " + statement);
		} catch (OlapException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void validateSelectRefusesWhatDaxCannotAnswer() throws Exception {
		assertRefused(new SqlStatement() {
		}, "Only SELECT statements are currently supported.");
		assertRefused(select(table("Sales"), col("Region"), fn("SUM", null, col("Amount"))),
				"Column 'Region' is invalid in the select list because it is not contained in either an aggregate function or the GROUP BY clause.");
		QueryRequest having = select(table("Sales"), col("Region"));
		having.setHaving(cmp(col("Region"), ComparisonOperator.EQUAL, text("West")));
		assertRefused(having, "A HAVING clause requires a GROUP BY clause or aggregate function.");
		QueryRequest subquery = select(table("Sales"), col("Region"));
		subquery.setWhere(new BinaryExpression(cmp(col("Qty"), ComparisonOperator.BIGGER, num("1")), LogicalOperator.And,
				cmp(col("Region"), ComparisonOperator.EQUAL, new SubqueryExpression(select(table("Customer"), col("Region"))))));
		assertRefused(subquery, "Subquery returned more than 1 value. This is not permitted when the subquery follows =, !=, <, <=, >, >=.");

		QueryRequest grouped = select(table("Sales"), col("Region"), fn("SUM", null, col("Amount")));
		grouped.getGroupBy().add(col("Region"));
		DaxQueryBuilder.validateSelect(grouped);
		// bare columns of the virtual Measures table need no GROUP BY
		DaxQueryBuilder.validateSelect(select(table("Measures"), col("Total"), fn("SUM", null, col("Amount"))));
	}

	@Test
	public void projectionWithWhereOrderByAndRowWindow() throws Exception {
		QueryRequest query = select(table("Sales"), col("Region"), new AttributeRef(null, "Amount", "A"));
		query.setWhere(new BinaryExpression(cmp(col("Region"), ComparisonOperator.EQUAL, text("West")), LogicalOperator.And,
				cmp(col("Qty"), ComparisonOperator.BIGGER, text("5"))));
		query.getOrderBy().add(new ResultColumn(col("Amount"), SortOrder.Desc));
		query.setLimit(10, 5);
		DaxQueryBuilder builder = build(query);
		assertEquals("EVALUATE\nTOPN(15,\n  SELECTCOLUMNS(\n    FILTER(\n    'Sales',\n"
				+ "    ('Sales'[Region] = \"West\" && 'Sales'[Qty] > 5)\n  ),\n"
				+ "    \"Region\", 'Sales'[Region],\n    \"A\", 'Sales'[Amount]\n  ),\n  [Amount], DESC\n)\nORDER BY\n  [Amount] DESC\n",
				builder.getDax().replace("\r\n", "\n"));
		assertEquals("A", builder.getColumnAliases().get("[A]"));
		assertEquals("Region", builder.getColumnAliases().get("[Region]"));

		// schema only: no rows
		builder = new DaxQueryBuilder(select(table("Sales"), col("Region")), connection());
		builder.generate(null, true);
		assertTrue(builder.getDax(), builder.getDax().contains("FILTER(\r\n    'Sales',\r\n    FALSE()\r\n  )"));
	}

	@Test
	public void groupByWritesSummarizeColumnsFilteredByHaving() throws Exception {
		QueryRequest query = select(table("Sales"), col("Region"), fn("SUM", "S", col("Amount")), fn("COUNT", null, col("*")), col("Total"));
		query.getGroupBy().add(col("Region"));
		query.setHaving(cmp(fn("SUM", null, col("Amount")), ComparisonOperator.BIGGER, num("100")));
		DaxQueryBuilder builder = build(query);
		assertEquals("EVALUATE\nFILTER(\n    SUMMARIZECOLUMNS(\n        'Sales'[Region],\n        \"Total\", [Total],\n"
				+ "        \"S\", SUM('Sales'[Amount]),\n        \"COUNT\", COUNTROWS('Sales')\n    ),\n    [S] > 100\n)\n",
				builder.getDax().replace("\r\n", "\n"));
		assertEquals("Region", builder.getColumnAliases().get("Sales[Region]"));
		assertEquals("Region", builder.getColumnAliases().get("'Sales'[Region]"));
		// grouped in an empty view: no groups
		query.setHaving(null);
		builder = new DaxQueryBuilder(query, connection());
		builder.generate(null, true);
		assertTrue(builder.getDax(), builder.getDax().replace("\r\n", "\n").endsWith("\"COUNT\", COUNTROWS('Sales')\n    ),\n    FALSE()\n)\n"));
	}

	@Test
	public void functionsOnlyWriteOneRow() throws Exception {
		QueryRequest query = select(table("Sales"), fn("MAX", "M", col("Amount")));
		query.setWhere(cmp(col("Qty"), ComparisonOperator.SMALLER_EQUAL, num("3")));
		assertEquals("EVALUATE\n  ROW(\n    \"M\", CALCULATE(MAX('Sales'[Amount]), FILTER('Sales', 'Sales'[Qty] <= 3))\n  )\n", dax(query));
		// in an empty view the aggregates run over no rows
		DaxQueryBuilder builder = new DaxQueryBuilder(query, connection());
		builder.generate(null, true);
		assertTrue(builder.getDax(), builder.getDax().contains("CALCULATE(MAX('Sales'[Amount]), FILTER('Sales', FALSE()))"));
	}

	@Test
	public void nestedFunctionsAndArithmeticKeepTheirShape() throws Exception {
		QueryRequest query = select(table("Sales"), col("Region"), fn("COUNT", "D", fn("DISTINCT", null, col("Qty"))),
				fn("SUM", "X", fn("*", null, fn("-", null, col("Amount"), col("Qty")), num("2"))), fn("MIN", "N", fn("ABS", null, col("Amount"))));
		query.getGroupBy().add(col("Region"));
		query.setWhere(cmp(fn("UPPER", null, col("Region")), ComparisonOperator.EQUAL, text("WEST")));
		assertEquals("EVALUATE\nSUMMARIZECOLUMNS(\n    'Sales'[Region],\n    FILTER('Sales', UPPER('Sales'[Region]) = \"WEST\"),\n"
				+ "    \"D\", DISTINCTCOUNT('Sales'[Qty]),\n    \"X\", SUMX('Sales', (('Sales'[Amount] - 'Sales'[Qty]) * 2)),\n"
				+ "    \"N\", MIN(ABS('Sales'[Amount]))\n)\n", dax(query));
	}

	@Test
	public void joinsWriteCalculateTableOrNaturalJoin() throws Exception {
		Formatter customer = Formatter.builder("Model", null, "Customer").withAlias("c").build();
		Formatter sales = Formatter.builder("Model", null, "Sales").withAlias("s").withJoin(new JoinClause(JoinType.LEFT, customer)).build();
		QueryRequest query = select(sales, new AttributeRef(table("c"), "City"), fn("SUM", "S", new AttributeRef(table("s"), "Amount")));
		query.getGroupBy().add(new AttributeRef(table("c"), "City"));
		query.setWhere(cmp(new AttributeRef(table("c"), "City"), ComparisonOperator.IN, new ArrayExpression(text("Paris"), text("Rome"))));
		DaxQueryBuilder builder = build(query);
		assertEquals("EVALUATE\nCALCULATETABLE(\nADDCOLUMNS(\n    VALUES('Customer'[City]),\n    \"S\", CALCULATE(SUM('Sales'[Amount]))\n),\n"
				+ "    FILTER('Customer', 'Customer'[City] IN {\"Paris\", \"Rome\"})\n)\n", builder.getDax().replace("\r\n", "\n"));
		assertEquals("c.City", builder.getColumnAliases().get("Customer[City]"));

		sales = Formatter.builder("Model", null, "Sales").withAlias("s").withJoin(new JoinClause(JoinType.INNER, customer)).build();
		query = select(sales, new AttributeRef(table("c"), "City"), new AttributeRef(table("s"), "Amount"));
		builder = build(query);
		assertEquals("EVALUATE\nSELECTCOLUMNS(\n    NATURALINNERJOIN('Sales', 'Customer'),\n    \"City\", 'Customer'[City],\n"
				+ "    \"Amount\", 'Sales'[Amount]\n)\n", builder.getDax().replace("\r\n", "\n"));
		assertEquals("s.Amount", builder.getColumnAliases().get("[Amount]"));
		// the WHERE filters the joined rows; an empty view has none
		query.setWhere(cmp(new AttributeRef(table("c"), "City"), ComparisonOperator.EQUAL, text("Paris")));
		assertTrue(dax(query), dax(query).contains("SELECTCOLUMNS(\n    FILTER(NATURALINNERJOIN('Sales', 'Customer'), 'Customer'[City] = \"Paris\"),\n"));
		builder = new DaxQueryBuilder(query, connection());
		builder.generate(null, true);
		assertTrue(builder.getDax(), builder.getDax().contains("FILTER(NATURALINNERJOIN('Sales', 'Customer'), FALSE())"));
		// a cross join filters each table's rows by its own conditions
		sales = Formatter.builder("Model", null, "Sales").withAlias("s").withJoin(new JoinClause(JoinType.CROSS, customer)).build();
		query = select(sales, new AttributeRef(table("c"), "City"), new AttributeRef(table("s"), "Amount"));
		query.setWhere(new BinaryExpression(cmp(new AttributeRef(table("c"), "City"), ComparisonOperator.EQUAL, text("Paris")), LogicalOperator.And,
				cmp(new AttributeRef(table("s"), "Amount"), ComparisonOperator.BIGGER, num("5"))));
		assertEquals("EVALUATE\nGENERATE(\n    SELECTCOLUMNS(FILTER('Customer', 'Customer'[City] = \"Paris\"), \"City\", 'Customer'[City]),\n"
				+ "    SELECTCOLUMNS(FILTER('Sales', 'Sales'[Amount] > 5), \"Amount\", 'Sales'[Amount])\n)\n", dax(query));
		builder = new DaxQueryBuilder(query, connection());
		builder.generate(null, true);
		assertTrue(builder.getDax(), builder.getDax().contains("SELECTCOLUMNS(FILTER('Customer', FALSE()), \"City\", 'Customer'[City])"));
		// a left join grouped in an empty view: no groups
		sales = Formatter.builder("Model", null, "Sales").withAlias("s").withJoin(new JoinClause(JoinType.LEFT, customer)).build();
		query = select(sales, new AttributeRef(table("c"), "City"), fn("SUM", "S", new AttributeRef(table("s"), "Amount")));
		query.getGroupBy().add(new AttributeRef(table("c"), "City"));
		builder = new DaxQueryBuilder(query, connection());
		builder.generate(null, true);
		assertTrue(builder.getDax(), builder.getDax().replace("\r\n", "\n").contains("    \"S\", CALCULATE(SUM('Sales'[Amount]))\n),\n    FALSE()\n)"));
	}

	private static String where(Expression where) throws OlapException {
		QueryRequest query = select(table("Sales"), col("Region"));
		query.setWhere(where);
		String dax = dax(query);
		int start = dax.indexOf("FILTER(\n    'Sales',\n    ") + 25;
		return start < 25 ? null : dax.substring(start, dax.indexOf("\n  ),"));
	}

	private static CallExpression like(String pattern) {
		return new CallExpression(col("Region"), ComparisonOperator.LIKE, text(pattern));
	}

	@Test
	public void predicatesBecomeDaxConditions() throws Exception {
		assertEquals("NOT('Sales'[Qty] IN {1, 2})", where(cmp(col("Qty"), ComparisonOperator.NOT_IN, new ArrayExpression(num("1"), num("2")))));
		assertEquals("'Sales'[Region] = BLANK()", where(cmp(col("Region"), ComparisonOperator.IS, null)));
		assertEquals("'Sales'[Region] <> BLANK()", where(cmp(col("Region"), ComparisonOperator.IS_NOT, null)));
		assertEquals("'Sales'[Region] = \"West\"", where(like("West")));
		assertEquals("NOT(ISBLANK('Sales'[Region]))", where(like("%")));
		assertEquals("LEFT('Sales'[Region], LEN(\"50%\")) = \"50%\"", where(new CallExpression(col("Region"), ComparisonOperator.LIKE, text("50!%%"), "!")));
		assertEquals("RIGHT('Sales'[Region], LEN(\"st\")) = \"st\"", where(like("%st")));
		assertEquals("CONTAINSSTRING('Sales'[Region], \"e~*s\")", where(like("%e*s%")));
		assertEquals("('Sales'[Region] <> BLANK() && NOT(CONTAINSSTRING('Sales'[Region], \"es\")))", where(new UnaryExpression(like("%es%"))));
		assertTrue(where(like("W_st")).endsWith("__cdataLikeMarker & \"W?st\" & __cdataLikeMarker))"));
		assertEquals("FALSE()", where(cmp(null, ComparisonOperator.FALSE, null)));
		QueryRequest sub = select(table("Customer"), col("Region"));
		sub.setWhere(cmp(col("City"), ComparisonOperator.EQUAL, text("Rome")));
		assertEquals("NOT('Sales'[Region] IN SELECTCOLUMNS(FILTER('Customer', 'Customer'[City] = \"Rome\"), \"Region\", 'Customer'[Region]))",
				where(new InExpression(col("Region"), ComparisonOperator.NOT_IN, sub)));

		QueryRequest query = select(table("Sales"), fn("CASE", "Size", null, cmp(col("Qty"), ComparisonOperator.BIGGER, num("5")), text("big"), text("small")));
		query.getColumns().add(0, col("Region"));
		assertTrue(dax(query).contains("\"Size\", SWITCH(TRUE(), 'Sales'[Qty] > 5, \"big\", \"small\")"));
		query = select(table("Sales"), col("Region"), fn("CASE", "Size", null, like("[ab]%"), text("x")));
		try {
			build(query);
			fail();
		} catch (OlapException e) {
			assertEquals("CASE condition is not supported in DAX mode.", e.getMessage());
		}
	}

	private static void assertBuildRefused(QueryRequest query, String message) {
		try {
			build(query);
			fail("built: " + query);
		} catch (OlapException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void measuresCannotBeGroupedOrAggregated() throws Exception {
		QueryRequest query = select(table("Sales"), col("Total"), fn("SUM", null, col("Amount")));
		query.getGroupBy().add(col("Total"));
		assertBuildRefused(query, "Cannot GROUP BY an aggregated measure column.");
		assertBuildRefused(select(table("Sales"), fn("SUM", null, col("Total"))),
				"Cannot apply SUM to '[Total]' because it is already an aggregated measure.");
		assertBuildRefused(select(table("Measures"), fn("COUNT", null, col("*"))), "Cannot perform COUNT on a virtual folder table.");
	}

	@Test
	public void untranslatedPartsDropTheWholeOrAndNot() throws Exception {
		Expression west = cmp(col("Region"), ComparisonOperator.EQUAL, text("West"));
		Expression charClass = like("[ab]%");
		QueryRequest query = select(table("Sales"), col("Region"));
		query.setWhere(charClass);
		DaxQueryBuilder builder = build(query);
		assertEquals(Arrays.asList(charClass), builder.unsupported);
		assertTrue(builder.getDax(), builder.getDax().startsWith("EVALUATE\r\n  SELECTCOLUMNS(\r\n    'Sales',"));

		assertEquals(null, where(new BinaryExpression(west, LogicalOperator.Or, charClass)));
		assertEquals(null, where(new UnaryExpression(new BinaryExpression(west, LogicalOperator.And, charClass))));
		assertEquals("'Sales'[Region] = \"West\"", where(new BinaryExpression(west, LogicalOperator.And, charClass)));

		query = select(table("Sales"), col("Region"), fn("SUM", "S", col("Amount")));
		query.getGroupBy().add(col("Region"));
		query.setHaving(new BinaryExpression(cmp(fn("SUM", null, col("Amount")), ComparisonOperator.BIGGER, num("100")), LogicalOperator.Or,
				new UnaryExpression(west)));
		assertTrue(dax(query), dax(query).startsWith("EVALUATE\nSUMMARIZECOLUMNS("));
		// a HAVING DAX cannot write is listed as untranslated, not dropped unseen
		Expression in = cmp(fn("SUM", null, col("Amount")), ComparisonOperator.IN, new ArrayExpression(num("1"), num("2")));
		Expression isNull = cmp(fn("SUM", null, col("Amount")), ComparisonOperator.IS, null);
		query.setHaving(new BinaryExpression(isNull, LogicalOperator.And, in));
		assertEquals(Arrays.asList(isNull, in), build(query).unsupported);
	}
}
