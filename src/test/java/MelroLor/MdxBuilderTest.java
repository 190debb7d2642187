package MelroLor;

import static MelroLor.DaxQueryBuilderTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class MdxBuilderTest {

	static ConnectionProperties cube() {
		return OlapQueryTest.sales();
	}

	static Formatter from() {
		Formatter product = Formatter.builder("AW", "Web", "Product").withAlias("p").build();
		Formatter measures = Formatter.builder("AW", "Web", "Measures").withAlias("m").withJoin(new JoinClause(JoinType.INNER, product)).build();
		return Formatter.builder("AW", "Web", "Customer").withAlias("c").withJoin(new JoinClause(JoinType.INNER, measures)).build();
	}

	static AttributeRef c(String alias, String name) {
		return new AttributeRef(Formatter.builder(null, null, alias).build(), name);
	}

	static String mdx(QueryRequest query, ConnectionProperties connection, AxisMemberList... lists) throws OlapException {
		MdxBuilder builder = new MdxBuilder(query, connection, new ArrayList<AxisMemberList>(Arrays.asList(lists)));
		builder.generate("Web", false);
		return builder.getStatement() == null ? null : builder.getStatement().replace("\r\n", "\n");
	}

	static AxisMemberList members(String level, String... names) {
		AxisMemberList list = new AxisMemberList();
		list.levelName = level;
		list.members.addAll(Arrays.asList(names));
		return list;
	}

	private static void assertError(QueryRequest query, ConnectionProperties connection, String message) {
		try {
			fail(mdx(query, connection));
		} catch (OlapException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}

	@Test
	public void generateSelectsLevelsOnRowsAndMeasuresOnColumns() throws Exception {
		assertEquals("SELECT\n    {\n        [Measures].[Sales Amount]\n    } ON 0,\n    SUBSET(\n        NONEMPTY(\n"
				+ "            [Customer].[Geography].[Country].ALLMEMBERS,\n            {\n                [Measures].[Sales Amount]\n"
				+ "            }\n        )\n    ,@__CDATA_OFFSET)\n\n        PROPERTIES MEMBER_CAPTION ON 1\nFROM [Web]\nCELL PROPERTIES VALUE",
				mdx(select(from(), col("Country"), c("m", "Sales Amount")), cube()));
	}

	@Test
	public void generateGroupedQueryWithMemberFilterHavingAndOrder() throws Exception {
		QueryRequest q = select(from(), c("c", "Country"), c("p", "Category"), fn("SUM", "Total", c("m", "Sales Amount")), fn("COUNT", "N", c("c", "City")));
		q.getGroupBy().add(c("c", "Country"));
		q.getGroupBy().add(c("p", "Category"));
		q.setWhere(cmp(c("c", "Country"), ComparisonOperator.IN, new ArrayExpression(text("France"), text("Germany"))));
		q.setHaving(cmp(num("10"), ComparisonOperator.SMALLER, fn("SUM", "Total", c("m", "Sales Amount"))));
		q.getOrderBy().add(new ResultColumn(c("p", "Category"), SortOrder.Desc));
		q.setLimit(20, 0);
		String mdx = mdx(q, cube(), members("[Customer].[Geography].[Country]", "[Customer].[Geography].[Country].&[France]", "[Customer].[Geography].[Country].&[Germany]"));
		assertTrue(mdx, mdx.startsWith("WITH MEMBER Measures.[Total] AS ([Measures].[Sales Amount])\n\n\nMEMBER Measures.[N] AS COUNT (\n"
				+ "    ADDCALCULATEDMEMBERS(\n        DESCENDANTS( \n            {\n                [Customer].[Geography].[Country].&[France],\n"
				+ "                [Customer].[Geography].[Country].&[Germany]\n            },\n            [Customer].[Geography].[City],\n            SELF\n"));
		assertTrue(mdx, mdx.contains("    SUBSET(\n        ORDER(\n            NONEMPTY(\n                CROSSJOIN(\n                    {\n"
				+ "                        [Customer].[Geography].[Country].&[France],\n                        [Customer].[Geography].[Country].&[Germany]\n"
				+ "                    },\n                    [Product].[Category].[Category].ALLMEMBERS\n                ),\n"));
		// ORDER BY an alias-qualified level, and "10 < SUM(..)" mirrored to "> 10"
		assertTrue(mdx, mdx.contains("            [Product].[Category].CurrentMember.MEMBER_CAPTION, BDESC\n        )\n    ,@__CDATA_OFFSET,@__CDATA_LIMIT)\n\n"
				+ "    HAVING [Measures].[Total] > 10 "));
	}

	@Test
	public void generateMeasureFilterCountsAndCase() throws Exception {
		QueryRequest q = select(from(), c("c", "City"), c("m", "Sales Amount"));
		q.setWhere(new BinaryExpression(cmp(num("5"), ComparisonOperator.SMALLER_EQUAL, c("m", "Sales Amount")), LogicalOperator.And,
				cmp(c("c", "Country"), ComparisonOperator.EQUAL, text("France"))));
		String mdx = mdx(q, cube(), members("[Customer].[Geography].[Country]", "[Customer].[Geography].[Country].&[France]"));
		assertTrue(mdx, mdx.contains("ADDCALCULATEDMEMBERS(\n                DESCENDANTS( \n                    {\n"
				+ "                        [Customer].[Geography].[Country].&[France]\n                    },\n                    [Customer].[Geography].[City],\n"
				+ "                    LEAVES\n"));
		assertTrue(mdx, mdx.contains("    HAVING [Measures].[Sales Amount] >= 5 "));
		// ORDER BY an aggregate not selected orders by its expression
		q = select(from(), c("c", "City"), c("m", "Sales Amount"));
		q.getOrderBy().add(new ResultColumn(fn("SUM", null, c("m", "Sales Amount")), SortOrder.Desc));
		mdx = mdx(q, cube());
		assertTrue(mdx, mdx.contains("            ),\n            SUM([Measures].[Sales Amount]), BDESC\n        )\n"));
		// COUNT(*) counts over the crossjoin of all leaf levels, COUNT(DISTINCT x) over the level of x
		mdx = mdx(select(from(), fn("COUNT", "N", num("1")), fn("COUNT", "D", fn("DISTINCT", null, c("c", "City")))), cube());
		assertTrue(mdx, mdx.startsWith("WITH MEMBER Measures.[N] AS COUNT (\nCROSSJOIN([Customer].[Geography].[City].AllMembers,[Product].[Category].[Category].AllMembers)\n)\n\n"
				+ "MEMBER Measures.[D] AS COUNT (\n    ADDCALCULATEDMEMBERS(\n        DESCENDANTS( \n            {\n                [Customer].[Geography].CurrentMember\n"));
		assertTrue(mdx, mdx.endsWith("        [Measures].[N],\n        [Measures].[D]\n    } ON 0\nFROM [Web]\nCELL PROPERTIES VALUE"));
		mdx = mdx(select(from(), c("c", "Country"), fn("CASE", "Big", null, cmp(c("m", "Sales Amount"), ComparisonOperator.BIGGER, num("100")), text("it's"), text("no"))), cube());
		assertTrue(mdx, mdx.startsWith("WITH MEMBER Measures.[Big] AS \n  CASE\n  WHEN  [Measures].[Sales Amount] > 100 THEN 'it''s' \n  ELSE  'no' \nEND \n"));
	}

	@Test
	public void generateRefusesWhatMdxCannotAnswer() throws Exception {
		ConnectionProperties small = cube();
		small.setProperty("ResponseRowLimit", "1000");
		assertError(select(from(), c("c", "City"), c("p", "Category"), c("m", "Sales Amount")), small, "The total number of rows selected will be [2,000,000], which exceeds [1,000]");
		QueryRequest limited = select(from(), c("c", "City"), c("p", "Category"));
		limited.setLimit(10, 0);
		assertError(limited, small, "The total number of rows SSAS must calculate for the crossjoin is [2,000,000]");
		mdx(limited, small, members("[Customer].[Geography].[City]", "x", "y")); // 2 x 4 rows once the members are known
		assertError(select(from(), fn("COUNT", "N", c("c", "City"), c("c", "Country"))), cube(), "The count formula may only be executed for a specific column name.");
		assertError(select(from(), new WildcardMember()), cube(), "Aggregating on the wildcard column is not supported.");
		assertError(select(from(), fn("CASE", "L", null, cmp(c("c", "City"), ComparisonOperator.LIKE, text("P%")), num("1"), num("0"))), cube(),
				"Comparison type used with a calculated column is not available in Analysis Services.");
	}

	@Test
	public void generateIsEmptyWhenNothingIsSelectable() throws Exception {
		MdxBuilder builder = new MdxBuilder(select(from(), c("c", "MeasuresId")), cube(), new ArrayList<AxisMemberList>());
		builder.generate("Sales", true);
		assertTrue(builder.isEmpty());
		assertEquals(null, builder.getStatement());
	}

	@Test
	public void checkSupportedRefusesNonSelectAndDerivedTables() throws Exception {
		MdxBuilder.checkSupported(select(from(), c("c", "City")));
		for (SqlStatement statement : new SqlStatement[] { new SqlStatement() {
		}, select(Formatter.builder(null, null, "d").withSubquery(select(from(), c("c", "City"))).build(), c("d", "City")) }) {
			try {
				MdxBuilder.checkSupported(statement);
				fail();
			} catch (OlapException e) {
				assertEquals("SqlException", e.getCode());
			}
		}
	}

	@Test
	public void buildFilterListsWhatMdxCannotFilter() throws Exception {
		CallExpression country = cmp(c("c", "Country"), ComparisonOperator.EQUAL, text("France"));
		UnaryExpression not = new UnaryExpression(cmp(c("c", "City"), ComparisonOperator.EQUAL, text("Paris")));
		CallExpression like = cmp(c("c", "City"), ComparisonOperator.LIKE, text("P%"));
		CallExpression columns = cmp(c("c", "City"), ComparisonOperator.EQUAL, c("c", "Country"));
		QueryRequest q = select(from(), c("c", "City"));
		q.setWhere(new BinaryExpression(new BinaryExpression(country, LogicalOperator.And, not), LogicalOperator.And, new BinaryExpression(like, LogicalOperator.And, columns)));
		MdxBuilder builder = new MdxBuilder(q, cube(), new ArrayList<AxisMemberList>());
		builder.buildFilter(new ArrayList<AxisMemberList>());
		assertEquals(Arrays.asList(not, like, columns), builder.unsupportedNodes);
	}

	@Test
	public void wildcardStandsForStar() throws Exception {
		AttributeRef star = MdxBuilder.getSingleColumn(fn("COUNT", "N", num("1")));
		assertTrue(star instanceof WildcardMember && ((WildcardMember)star).matches("*") && !((WildcardMember)star).matches("a"));
		Formatter t = Formatter.builder(null, null, "c").build();
		assertTrue(((WildcardMember)new WildcardMember(t).clone()).getTable() == t);
		String mdx = mdx(select(from(), fn("COUNT", "N", new WildcardMember(t))), cube());
		assertTrue(mdx, mdx.startsWith("WITH MEMBER Measures.[N] AS COUNT (\n[Customer].[Geography].[City].AllMembers\n)"));
	}
}
