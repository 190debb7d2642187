package MelroLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;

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
		assertEquals("SELECT customer_id FROM customers WHERE customer_id = 'a''b'", new SqlTextWriter(null).write(q));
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
		r.applyDatabaseFilter(new RequestHolder(new NamedCommand("x", null)), new String[] { "sales" });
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
