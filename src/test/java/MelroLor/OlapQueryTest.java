package MelroLor;

import static MelroLor.DaxQueryBuilderTest.cmp;
import static MelroLor.DaxQueryBuilderTest.select;
import static MelroLor.DaxQueryBuilderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class OlapQueryTest {
	static XmlaStandInServer server;

	// A connection to the stand-in server (started once for the tests); the translators read the columns and tables from it.
	static ConnectionProperties sales(String... settings) {
		ConnectionProperties c = new ConnectionProperties();
		try {
			if (server == null)
				server = new XmlaStandInServer("stubs/xmla-model.txt").start(0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		c.setOrRemoveProperty("Url", server.getUrl());
		for (String s : settings)
			c.setOrRemoveProperty(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
		return c;
	}

	static Formatter table(String name, String alias, Formatter join) {
		return Formatter.builder("Sales", "Sales", name).withAlias(alias).withJoin(join == null ? null : new JoinClause(JoinType.INNER, join)).build();
	}

	static Formatter q(String alias) {
		return Formatter.builder(null, null, alias).build();
	}

	// A request as the host makes it: the statement, behavior 0, a state store and a page provider.
	static Request request(ConnectionProperties c, SqlStatement statement, StateStore store, String... inputs) {
		MetadataRow input = new MetadataRow();
		for (String s : inputs)
			input.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
		Request r = new Request(input, c);
		r.setProperty("query", statement instanceof QueryRequest ? new RequestHolder(statement) : null);
		r.setProperty("behavior", 0);
		r.setProperty("statestore", store);
		r.setProperty("pageprovider", new PageProvider());
		return r;
	}

	static String rows(Request r, String... columns) {
		StringBuilder out = new StringBuilder();
		for (MetadataRow row : r.getRows()) {
			for (String c : columns)
				out.append(row.getValue(c)).append(c == columns[columns.length - 1] ? ";" : ",");
		}
		return out.toString();
	}

	@Test
	public void executeRunsMdxPageByPage() throws Exception {
		ConnectionProperties c = sales("PageSize=2");
		QueryRequest query = select(table("Geography", "g", table("Measures", "m", null)), new DimensionColumn(q("g"), "City"), new MeasureColumn(q("m"), "Amount"));
		StateStore store = new StateStore();
		Request first = request(c, query, store);
		new OlapQueryExecutor().execute(first);
		assertEquals("Oslo,1200.5;Bergen,80;", rows(first, "g.city", "amount"));
		assertEquals("2", ((PageProvider) first.getAttribute("pageprovider")).getNextPageToken());
		Request next = request(c, query, store, "rows@next=2");
		new OlapQueryExecutor().execute(next);
		assertEquals("Rome,2400;", rows(next, "g.city", "amount"));
		assertNull(((PageProvider) next.getAttribute("pageprovider")).getNextPageToken());
		// LIMIT 1 OFFSET 1: the window goes to the server as @__CDATA_OFFSET and @__CDATA_LIMIT
		query.setLimit(1, 1);
		Request window = request(c, query, new StateStore());
		new OlapQueryExecutor().execute(window);
		assertEquals("Bergen,80;", rows(window, "g.city", "amount"));
	}

	@Test
	public void executeFiltersMembersAndPassesMdxThrough() throws Exception {
		// WHERE on a level: its members are looked up, the MDX asks for them only
		QueryRequest query = select(table("Geography", "g", table("Measures", "m", null)), new DimensionColumn(q("g"), "Region"), new MeasureColumn(q("m"), "Amount"));
		query.setWhere(cmp(new AttributeRef(q("g"), "Region"), ComparisonOperator.EQUAL, text("South")));
		Request r = request(sales(), query, new StateStore());
		new OlapQueryExecutor().execute(r);
		assertEquals("South,2400;", rows(r, "g.region", "amount"));
		// a caption no member has: no query, no rows
		query.setWhere(cmp(new AttributeRef(q("g"), "Region"), ComparisonOperator.EQUAL, text("West")));
		r = request(sales(), query, new StateStore());
		new OlapQueryExecutor().execute(r);
		assertEquals("", rows(r, "g.region"));
		// nothing MDX can select: a schema of "*", the request answered
		r = request(sales(), select(table("Geography", "g", null), new AttributeRef(q("g"), "MeasuresId")), new StateStore());
		new OlapQueryExecutor().execute(r);
		assertEquals("*;", rows(r, "ColumnName"));
		assertTrue(r.isComplete());
		// UseMDX: the text goes as it is, parameters bound, typed schema rows first
		r = request(sales("UseMDX=true"), null, new StateStore());
		r.setProperty("query", new RequestHolder("SELECT {[Measures].[?]} ON 0 FROM [Sales] CELL PROPERTIES VALUE", null, StatementType.SELECT));
		ParameterList parameters = new ParameterList();
		parameters.add(new QueryParameter("m", "Quantity"));
		r.setProperty("parameters", parameters);
		new OlapQueryExecutor().execute(r);
		assertEquals("[Measures].[Quantity],int,null;null,null,13;", rows(r, "ColumnName", "DataTypeName", "[Measures].[Quantity]"));
	}

	@Test
	public void executeReportsServerFaults() throws Exception {
		Request r = request(sales("UseMDX=true"), null, new StateStore());
		r.setProperty("query", new RequestHolder("SELECT {[Measures].[Profit]} ON 0 FROM [Sales]", null, StatementType.SELECT));
		try {
			new OlapQueryExecutor().execute(r);
			fail();
		} catch (OlapException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("The member '[Measures].[Profit]' was not found"));
		}
	}

	// Runs SYS_DATA.RSD's op on a statement; each row as "name=value;..." .
	static List<String> selectOp(SqlStatement statement, String... settings) throws OlapException {
		return selectOp(statement, new StateStore(), settings);
	}

	// The same with the query's state store and more inputs (connection settings, rows@next).
	static List<String> selectOp(SqlStatement statement, StateStore store, String... inputs) throws OlapException {
		Variables input = new Variables();
		input.set("Url", sales().getProperty("Url"));
		for (String s : inputs)
			input.set(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
		ExecutionContext context = new ExecutionContext(null, input);
		context.attributes.put("query", new RequestHolder(statement));
		context.attributes.put("behavior", 0);
		context.attributes.put("statestore", store);
		context.attributes.put("pageprovider", new PageProvider());
		List<String> rows = new ArrayList<>();
		OperationRegistry.getOperations().get("sapbusinesswarehouseadoSelect").run(input, context, row -> {
			StringBuilder text = new StringBuilder();
			for (String n : row.getNames("*"))
				text.append(n).append('=').append(row.getValue(n)).append(';');
			rows.add(text.toString());
		});
		return rows;
	}

	@Test
	public void selectOpListsSapVariables() throws Exception {
		List<String> rows = selectOp(select(table("SAPVARIABLES", null, null), new WildcardMember()));
		assertEquals(3, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains(";Name=[!V000001];") && rows.get(0).contains("VariableCaption=Region;"));
		assertTrue(rows.get(0), rows.get(0).contains("North") && rows.get(0).contains("Oslo"));
	}

	@Test
	public void selectOpRunsWithSapVariablesClause() throws Exception {
		// the columns and tables come from the connection's columns and tables jobs
		QueryRequest query = select(table("Geography", "g", table("Measures", "m", table("SAPVARIABLES", "v", null))), new DimensionColumn(q("g"), "Region"),
				new MeasureColumn(q("m"), "Amount"));
		query.setWhere(cmp(new AttributeRef(q("v"), "Region"), ComparisonOperator.EQUAL, text("North")));
		// the variable restricts Geo to North on the server; its value is in every row
		assertEquals(Arrays.asList("g.region=North;v.region=North;amount='1280.5';"), selectOp(query));
	}

	static QueryRequest cities(String... more) {
		QueryRequest query = select(table("Geography", "g", table("Product", "p", table("Measures", "m", null))), new DimensionColumn(q("g"), "City"),
				new MeasureColumn(q("m"), "Amount"));
		for (String level : more)
			query.getColumns().add(0, new DimensionColumn(q("g"), level));
		return query;
	}

	@Test
	public void selectOpIsEvaluatedByTheServer() throws Exception {
		// ORDER BY a measure with LIMIT: ORDER(.., BDESC) in a SUBSET
		QueryRequest query = cities();
		query.getOrderBy().add(new ResultColumn(new AttributeRef(q("m"), "Amount"), SortOrder.Desc));
		query.setLimit(2, 0);
		assertEquals(Arrays.asList("amount='2400';g.city=Rome;", "amount='1200.5';g.city=Oslo;"), selectOp(query));
		// ORDER BY a level of no axis: no order of its own
		query = cities();
		query.getOrderBy().add(new ResultColumn(new AttributeRef(q("p"), "Category"), SortOrder.Desc));
		assertEquals(Arrays.asList("amount='1200.5';g.city=Oslo;", "amount='80';g.city=Bergen;", "amount='2400';g.city=Rome;"), selectOp(query));
		// WHERE on a measure: FILTER(.., [Measures].[Amount] > 100)
		query = cities();
		query.setWhere(cmp(new AttributeRef(q("m"), "Amount"), ComparisonOperator.BIGGER, DaxQueryBuilderTest.num("100")));
		assertEquals(Arrays.asList("amount='1200.5';g.city=Oslo;", "amount='2400';g.city=Rome;"), selectOp(query));
		// WHERE on the parent level: DESCENDANTS of both members; two levels of one hierarchy
		query = cities("Region");
		query.setWhere(cmp(new AttributeRef(q("g"), "Region"), ComparisonOperator.IN, new ArrayExpression(text("North"), text("South"))));
		assertEquals(Arrays.asList("amount='1200.5';g.region=North;g.city=Oslo;", "amount='80';g.region=North;g.city=Bergen;",
				"amount='2400';g.region=South;g.city=Rome;"), selectOp(query));
		// WHERE on a level not selected: a slicer set
		query = cities();
		query.setWhere(cmp(new AttributeRef(q("p"), "Category"), ComparisonOperator.IN, new ArrayExpression(text("Bikes"))));
		assertEquals(Arrays.asList("amount='1200.5';g.city=Oslo;", "amount='2400';g.city=Rome;"), selectOp(query));
		// two dimensions: a CROSSJOIN of sets of several members
		query = cities();
		query.getColumns().add(1, new DimensionColumn(q("p"), "Category"));
		assertEquals(Arrays.asList("amount='1200.5';g.city=Oslo;p.category=Bikes;", "amount='80';g.city=Bergen;p.category=Helmets;",
				"amount='2400';g.city=Rome;p.category=Bikes;"), selectOp(query));
		// MdxBuilder writes a WHERE on a measure as HAVING
		query = cities();
		query.setWhere(cmp(new AttributeRef(q("m"), "Amount"), ComparisonOperator.SMALLER, DaxQueryBuilderTest.num("100")));
		Request r = request(sales(), query, new StateStore());
		new OlapQueryExecutor().execute(r);
		assertEquals("Bergen,80;", rows(r, "g.city", "amount"));
		// DAX: IN {..}, TOPN(n, .., [name], DESC); an unknown column is a fault
		query = select(Formatter.builder("Retail", "Model", "Stores").build(), new AttributeRef("Store Name"));
		query.setWhere(cmp(new AttributeRef("Store Id"), ComparisonOperator.IN, new ArrayExpression(DaxQueryBuilderTest.num("1"), DaxQueryBuilderTest.num("3"))));
		query.getOrderBy().add(new ResultColumn(new AttributeRef("Store Name"), SortOrder.Desc));
		query.setLimit(1, 0);
		assertEquals(Arrays.asList("store name=Station;"), selectOp(query, "QueryMode=DAX"));
		// a date text compared with a DateTime column stays a quoted text
		query = select(Formatter.builder("Retail", "Model", "Sales").build(), new AttributeRef("Amount"));
		query.setWhere(cmp(new AttributeRef("Sold On"), ComparisonOperator.EQUAL, text("2024-01-06")));
		assertEquals(Arrays.asList("amount=80;"), selectOp(query, "QueryMode=DAX"));
		try {
			selectOp(select(Formatter.builder("Retail", "Model", "Stores").build(), new AttributeRef("Country")), "QueryMode=DAX");
			fail();
		} catch (OlapException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("'Country' was not found"));
		}
	}

	@Test
	public void selectFiltersLevelsByCaption() throws Exception {
		QueryRequest query = select(table("Geography", "g", table("Measures", "m", table("SAPVARIABLES", "v", null))), new DimensionColumn(q("g"), "City"),
				new MeasureColumn(q("m"), "Amount"));
		query.setWhere(new BinaryExpression(new UnaryExpression(cmp(new AttributeRef(q("g"), "City"), ComparisonOperator.EQUAL, text("Oslo"))),
				LogicalOperator.And, cmp(new AttributeRef(q("v"), "Region"), ComparisonOperator.EQUAL, text("North"))));
		Request r = request(sales(), query, new StateStore());
		new SapVariablesProcessor().execute(r);
		assertEquals("Bergen,'80',North;", rows(r, "g.city", "amount", "v.region"));
		// NOT (City = Oslo AND City = Bergen): no city is both, so every city of North
		query.setWhere(new BinaryExpression(new UnaryExpression(new BinaryExpression(cmp(new AttributeRef(q("g"), "City"), ComparisonOperator.EQUAL, text("Oslo")),
				LogicalOperator.And, cmp(new AttributeRef(q("g"), "City"), ComparisonOperator.EQUAL, text("Bergen")))),
				LogicalOperator.And, cmp(new AttributeRef(q("v"), "Region"), ComparisonOperator.EQUAL, text("North"))));
		r = request(sales(), query, new StateStore());
		new SapVariablesProcessor().execute(r);
		assertEquals("Oslo,'1200.5',North;Bergen,'80',North;", rows(r, "g.city", "amount", "v.region"));
	}

	@Test
	public void executeRunsDaxInDaxMode() throws Exception {
		ConnectionProperties c = sales("QueryMode=DAX");
		QueryRequest query = select(Formatter.builder("Retail", "Model", "Stores").build(), new AttributeRef("Store Name"));
		query.setWhere(cmp(new AttributeRef("Store Id"), ComparisonOperator.BIGGER_EQUAL, DaxQueryBuilderTest.num("2")));
		query.getOrderBy().add(new ResultColumn(new AttributeRef("Store Name"), SortOrder.Desc));
		Request r = request(c, query, new StateStore());
		new OlapQueryExecutor().execute(r);
		assertEquals("Station;Market;", rows(r, "Store Name"));
	}

	// The SAP VARIABLES clause of a WHERE on the variables table, or the error it gives.
	static String clause(Expression where) {
		ConnectionProperties c = sales();
		VariableBuilder registry = new VariableBuilder();
		HashMap<String, String> valid = new HashMap<>();
		valid.put("Bikes", "[Product].[Category].[Category].&[Bikes]");
		registry.register("Sales", "Sales", "[!V000001]", "Region", "1", "1", true, valid);
		registry.register("Sales", "Sales", "[!V000002]", "Category", "3", "3", false, valid);
		registry.register("Sales", "Sales", "[!V000003]", "Threshold", "2", "2", false, valid);
		c.getConfig().put("sap_variables", registry);
		QueryRequest query = select(table("Geography", "g", table("SAPVARIABLES", "v", null)), new DimensionColumn(q("g"), "Region"));
		try {
			return new SapVariableClauseBuilder(query, c, new ArrayList<AxisMemberList>()).getVariablesClause(where).replace("\r\n", "\n");
		} catch (OlapException e) {
			return e.getMessage();
		}
	}

	static CallExpression in(String column, String... values) {
		Expression[] items = new Expression[values.length];
		for (int i = 0; i < values.length; i++)
			items[i] = text(values[i]);
		return cmp(new AttributeRef(q("v"), column), ComparisonOperator.IN, new ArrayExpression(items));
	}

	@Test
	public void sapVariablesClauseFollowsTheVariableType() throws Exception {
		assertEquals("\nSAP VARIABLES [!V000003] INCLUDING 10:20;30:40,\n[!V000002] INCLUDING [Product].[Category].[Category].&[Bikes], Helmets",
				clause(new BinaryExpression(in("Threshold", "10", "20", "30", "40"), LogicalOperator.And, in("Category", "Bikes", "Helmets"))));
		assertEquals("Threshold is an 'Interval' type variable and requires an even number of values to form intervals", clause(in("Threshold", "10")));
		assertEquals("Region is a 'Value' type variable and does not support multiple values", clause(in("Region", "North", "South")));
		assertEquals("Description is not an actual variable column", clause(in("Description", "x")));
		assertEquals("Unknown is not an actual variable column", clause(in("Unknown", "x")));
		// no condition on the variables table and no defaults: no clause
		assertEquals("", clause(cmp(new AttributeRef(q("g"), "Region"), ComparisonOperator.EQUAL, text("North"))));
	}

	static QueryRequest geoAmount(String level) {
		return select(table("Geography", "g", table("Measures", "m", table("SAPVARIABLES", "v", null))), new DimensionColumn(q("g"), level),
				new MeasureColumn(q("m"), "Amount"));
	}

	@Test
	public void selectOpTakesIntervalVariables() throws Exception {
		QueryRequest query = geoAmount("Region");
		query.setWhere(in("Threshold", "10", "20"));
		ConnectionProperties c = new ConnectionProperties();
		c.setOrRemoveProperty("Url", server.getUrl());
		Request r = request(c, query, new StateStore());
		new SapVariablesProcessor().execute(r);
		// Threshold refers to no dimension: every fact counts
		assertEquals("North,'1280.5';South,'2400';", rows(r, "g.region", "amount"));
		assertEquals("\r\nSAP VARIABLES [!V000003] INCLUDING 10:20", new SapVariableClauseBuilder(query, c, new ArrayList<AxisMemberList>()).getVariablesClause(query.getWhere()));
		query.setWhere(in("Threshold", "10"));
		try {
			selectOp(query);
			fail();
		} catch (OlapException e) {
			assertEquals("Threshold is an 'Interval' type variable and requires an even number of values to form intervals", e.getMessage());
		}
	}

	@Test
	public void unknownColumnsAreReported() throws Exception {
		QueryRequest ordered = geoAmount("Region");
		ordered.getOrderBy().add(new ResultColumn(new AttributeRef(q("g"), "Country"), SortOrder.Asc));
		for (QueryRequest query : Arrays.asList(geoAmount("Country"), ordered))
			try {
				selectOp(query);
				fail();
			} catch (OlapException e) {
				assertEquals("Column 'Country' was not found.", e.getMessage());
			}
		// a join on it
		AccessQueryTranslator translator = new AccessQueryTranslator();
		translator.connection = new ConnectionProperties();
		translator.connection.setOrRemoveProperty("Url", server.getUrl());
		Formatter measures = Formatter.builder("Sales", "Sales", "Measures").withAlias("m").build();
		CallExpression on = cmp(new AttributeRef(q("g"), "Country"), ComparisonOperator.EQUAL, new AttributeRef(q("m"), "MeasuresId"));
		try {
			translator.planQuery(new ParsedQuery(select(Formatter.builder("Sales", "Sales", "Geography").withAlias("g").withJoin(new JoinClause(JoinType.INNER, measures, on)).build(),
					new AttributeRef(q("g"), "Region"))));
			fail();
		} catch (OlapException e) {
			assertEquals("Column 'Country' was not found.", e.getMessage());
		}
	}

	@Test
	public void selectOpPagesAndWindows() throws Exception {
		// every page quotes a measure as the first does
		QueryRequest query = select(table("Geography", "g", table("Measures", "m", null)), new DimensionColumn(q("g"), "City"), new MeasureColumn(q("m"), "Returned"));
		StateStore store = new StateStore();
		List<String> rows = new ArrayList<>();
		for (String next : new String[] { "", "1", "2" })
			rows.addAll(selectOp(query, store, "PageSize=1", "rows@next=" + next));
		assertEquals(Arrays.asList("returned='0';g.city=Oslo;", "returned='20';g.city=Bergen;", "returned='400';g.city=Rome;"), rows);
		// DAX: LIMIT 2 OFFSET 1 of the three stores
		query = select(Formatter.builder("Retail", "Model", "Stores").build(), new AttributeRef("Store Name"));
		query.setLimit(2, 1);
		assertEquals(Arrays.asList("store name=Market;", "store name=Station;"), selectOp(query, new StateStore(), "QueryMode=DAX"));
	}
}
