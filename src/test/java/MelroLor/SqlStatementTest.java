package MelroLor;

import static MelroLor.DaxQueryBuilderTest.cmp;
import static MelroLor.DaxQueryBuilderTest.fn;
import static MelroLor.DaxQueryBuilderTest.num;
import static MelroLor.DaxQueryBuilderTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SqlStatementTest {

	static CreateUserStatement createUser(String sql) throws Exception {
		return new CreateUserStatement(new TokenStream(sql, SqlSyntax.defaultSyntax));
	}

	@Test
	public void createUserParsesNameAndIfNotExists() throws Exception {
		CreateUserStatement s = createUser("USER IF NOT EXISTS bob IDENTIFIED BY 'it''s'");
		assertEquals("bob", s.getUserName());
		assertTrue(s.isIfNotExists());
		s = createUser("user 'ann'@'localhost' identified by \"pw\"");
		assertEquals("ann", s.getUserName());
		assertTrue(!s.isIfNotExists());
		CreateUserStatement copy = (CreateUserStatement) s.clone();
		assertEquals("ann", copy.getUserName());
	}

	@Test
	public void createUserErrors() throws Exception {
		String[][] cases = { { "USER", "Unknown token  encountered during parsing at position 4" },
				{ "USER bob IDENTIFIED 'x'", "Expected BY but found 'x' at position 20" },
				{ "ROLE bob", "Expected USER but found 'ROLE' at position 0" },
				{ "USER bob IDENTIFIED BY 'x", "Unterminated quoted text at position 23" } };
		for (String[] c : cases) {
			try {
				createUser(c[0]);
				fail(c[0]);
			} catch (OlapException e) {
				assertEquals(c[1], e.getMessage());
			}
		}
	}

	@Test
	public void statementsHoldPartsAndWriteAsSql() throws Exception {
		NamedCommand command = new NamedCommand("COMMIT", new QueryContext());
		assertEquals("COMMIT", ((NamedCommand) command.clone()).getName());
		ObjectList<ColumnReference> local = new ObjectList<ColumnReference>();
		local.add(new AttributeRef("customer_id"));
		Formatter customers = Formatter.builder(null, null, "customers").build();
		AddForeignKeyStatement fk = new AddForeignKeyStatement(local, customers, new ObjectList<ColumnReference>());
		assertSame(customers, fk.getSourceQuery());
		assertEquals("customer_id", fk.getLocalColumns().get(0).getName());

		QueryRequest q = new QueryRequest(local, customers);
		q.setWhere(new CallExpression(new AttributeRef("customer_id"), ComparisonOperator.EQUAL, new Element(ValueType.STRING, "a'b")));
		assertEquals("SELECT \"customer_id\" FROM \"customers\" WHERE \"customer_id\" = 'a''b'", new SqlTextWriter(null).write(q));
		// two statements on one builder: "; " between them
		SqlTextBuilder two = SqlTextBuilder.create(null);
		two.append(q);
		two.append(q);
		assertEquals(new SqlTextWriter(null).write(q) + "; " + new SqlTextWriter(null).write(q), two.toText());
	}

	@Test
	public void selectTextKeepsEveryClauseAndRunsOnTheStandIn() throws Exception {
		Class.forName("cdata.jdbc.teradata.TeradataDriver");
		try (java.sql.Connection db = DriverManager.getConnection("jdbc:teradata:Database=sqltext;"); Statement s = db.createStatement()) {
			s.execute("DROP ALL OBJECTS");
			s.execute("CREATE TABLE ORDERS (ID INT, CUST VARCHAR(5), \"Amount\" INT)");
			s.execute("INSERT INTO ORDERS VALUES (1, 'a', 10), (2, 'b', 20), (3, 'a', 30), (4, 'c', 5), (5, 'd', 50)");
			s.execute("CREATE TABLE CUSTOMERS (CUST VARCHAR(5), NAME VARCHAR(9))");
			s.execute("INSERT INTO CUSTOMERS VALUES ('a', 'Ann'), ('b', 'Bob'), ('c', 'Cy')");
			Formatter o = Formatter.builder(null, null, "o").build(), c = Formatter.builder(null, null, "c").build();
			// aliases, ORDER BY DESC, LIMIT/OFFSET: the 2nd and 3rd largest amounts
			QueryRequest top = select(Formatter.builder(null, null, "ORDERS").withAlias("o").build(), new AttributeRef(o, "ID", "N"), new AttributeRef(o, "Amount"));
			top.getOrderBy().add(new ResultColumn(new AttributeRef(o, "Amount"), SortOrder.Desc));
			top.setLimit(2, 1);
			// INNER JOIN ON drops order 5, HAVING drops Cy, ORDER BY ASC sorts by the sum
			Formatter customers = Formatter.builder(null, null, "CUSTOMERS").withAlias("c").build();
			JoinClause join = new JoinClause(JoinType.INNER, customers, cmp(new AttributeRef(o, "CUST"), ComparisonOperator.EQUAL, new AttributeRef(c, "CUST")));
			QueryRequest sums = select(Formatter.builder(null, null, "ORDERS").withAlias("o").withJoin(join).build(), new AttributeRef(c, "NAME"),
					fn("SUM", "S", new AttributeRef(o, "Amount")));
			sums.getGroupBy().add(new AttributeRef(c, "NAME"));
			sums.setHaving(cmp(fn("SUM", null, new AttributeRef(o, "Amount")), ComparisonOperator.BIGGER, num("15")));
			sums.getOrderBy().add(new ResultColumn(new AttributeRef("S"), SortOrder.Asc));
			// no FROM
			QueryRequest constants = select(null, fn("+", "X", num("1"), num("2")), new AliasedExpression("Y", new Element(ValueType.STRING, "a'b")));
			// FROM a list of tables, joined in WHERE
			QueryRequest list = select(null, new AttributeRef(c, "NAME"), new AttributeRef(o, "Amount"));
			ObjectList<Formatter> from = new ObjectList<Formatter>();
			from.add(Formatter.builder(null, null, "ORDERS").withAlias("o").build());
			from.add(customers);
			list.setMetadataList(from);
			list.setWhere(cmp(new AttributeRef(o, "CUST"), ComparisonOperator.EQUAL, new AttributeRef(c, "CUST")));
			list.getOrderBy().add(new ResultColumn(new AttributeRef(o, "Amount"), SortOrder.Asc));
			Object[][] cases = { { top, "3:30", "2:20" }, { sums, "Bob:20", "Ann:40" }, { constants, "3:a'b" }, { list, "Cy:5", "Ann:10", "Bob:20", "Ann:30" } };
			for (Object[] each : cases) {
				List<String> rows = new ArrayList<String>();
				try (ResultSet rs = s.executeQuery(new SqlTextWriter(null).write((QueryRequest) each[0]))) {
					while (rs.next()) {
						rows.add(rs.getString(1) + ":" + rs.getString(2));
					}
				}
				assertEquals(Arrays.asList(each).subList(1, each.length), rows);
			}
		}
	}

	@Test
	public void systemVariableNamesAndStatementResolver() throws Exception {
		assertEquals("@@version", ExpressionNameResolver.INSTANCE.resolveName(new AliasSource(new Element(ValueType.IDENTIFIER, "@@version"), "v")));
		assertNull(ExpressionNameResolver.INSTANCE.resolveName(new AliasSource(new Element(ValueType.IDENTIFIER, "version"), null)));
		assertNull(ExpressionNameResolver.INSTANCE.resolveName(new AliasSource(new Element(ValueType.STRING, "@@version"), null)));
		assertNull(ExpressionNameResolver.INSTANCE.resolveName(new Element(ValueType.IDENTIFIER, "@@version")));

		ObjectList<ColumnReference> cols = new ObjectList<ColumnReference>();
		AttributeRef x = new AttributeRef("x");
		cols.add(x);
		QueryRequest q = new QueryRequest(cols, Formatter.builder(null, null, "t").build());
		new StatementResolver(null, new ArrayList<Exception>()).visit(new ConditionalBlock(q, null), null, null);
		assertSame(x, q.getColumns().get(0));
	}

	@Test
	public void rewriteQueryWrapsErrorsOfTheDerivedTable() throws Exception {
		BlockMarker failing = new BlockMarker() {
			@Override
			public void accept(ExpressionVisitor visitor) throws Exception {
				throw new IllegalStateException("no such column y");
			}
		};
		try {
			ExpressionRewriteVisitor.rewriteQuery(Formatter.builder(null, null, "d").withSubquery(failing).build(), null);
			fail();
		} catch (OlapException e) {
			assertEquals("no such column y", e.getMessage());
			assertTrue(e.getCause() instanceof IllegalStateException);
		}
		ObjectList<Formatter> tables = new ObjectList<Formatter>();
		tables.add(Formatter.builder(null, null, "t").build());
		ExpressionRewriteVisitor.rewriteQuery(Formatter.builder(null, null, "n").withNested(tables.get(0)).build(), tables);
	}

	static DatabaseResolver resolver(Connection c) {
		return new DatabaseResolver(c, null) {
		};
	}

	@Test
	public void databaseResolver() throws Exception {
		Connection c = new Connection("sales");
		Database sales = new Database(), info = new Database(), multi = new Database();
		c.getMetadata().add("sales", sales);
		c.getMetadata().add("INFORMATION_SCHEMA", info);
		DatabaseResolver r = resolver(c);
		assertSame(sales, r.resolveDatabase("SALES"));
		assertSame(sales, r.resolveDatabases(new String[0]));
		Connection none = new Connection(null);
		none.getMetadata().add("INFORMATION_SCHEMA", info);
		assertSame(info, resolver(none).resolveDatabases(new String[0]));
		try {
			r.resolveDatabase("hr");
			fail();
		} catch (OlapException e) {
			assertEquals("Unknown database 'hr'.", e.getMessage());
		}
		try {
			r.resolveDatabases(new String[] { "sales", "hr" });
			fail();
		} catch (MultiDatabaseException e) {
			assertEquals("The Query on multiple databases is not supported.", e.getMessage());
		}
		c.getSettings().multiDatabase = multi;
		assertSame(multi, r.resolveDatabases(new String[] { "sales", "hr" }));
		assertSame(multi, r.resolveDatabases(new String[] { "sales" }));
		assertSame(info, r.resolveDatabases(new String[] { "information_schema" }));
	}

	@Test
	public void contextPolicyCopiesTableSources() {
		ObjectList<Expression> params = new ObjectList<Expression>();
		params.add(new Element(ValueType.STRING, "2024"));
		Formatter f = Formatter.builder("c", "s", "fn").withAlias("a").withParameters(params)
				.withJoin(new JoinClause(JoinType.INNER, Formatter.builder(null, null, "u").build())).build();
		ContextPolicy policy = new ContextPolicy();
		Formatter tvf = policy.copyWithFlags(f, SqlSourceKind.TVF);
		Formatter table = policy.copyWithFlags(f, SqlSourceKind.SimpleTable);
		assertEquals("c.s.fn a [2024]", tvf.getKey() + " " + tvf.getAlias() + " " + tvf.getParameters().toString().replace("'", ""));
		assertEquals("c.s.fn a null null", table.getKey() + " " + table.getAlias() + " " + table.getParameters() + " " + table.getJoin());
		assertTrue(!policy.isEnabled(f, SqlSourceKind.JoinPart));
		assertTrue(policy.isEnabled(f, SqlSourceKind.NestedQuery) && policy.shouldApply(f, SqlSourceKind.JoinPart));
	}
}
