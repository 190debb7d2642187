package MelroLor;

import static MelroLor.DaxQueryBuilderTest.*;
import static MelroLor.MdxBuilderTest.c;
import static MelroLor.MdxBuilderTest.cube;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class AccessQueryTranslatorTest {

	private static Formatter join(Expression on) {
		Formatter measures = Formatter.builder("AW", "Web", "Measures").withAlias("m").build();
		return Formatter.builder("AW", "Web", "Customer").withAlias("c").withJoin(new JoinClause(JoinType.INNER, measures, on)).build();
	}

	private static PushDownPlan plan(QueryRequest query, String mode) throws Exception {
		AccessQueryTranslator translator = new AccessQueryTranslator();
		translator.connection = cube();
		translator.connection.setProperty("ServerSideFunctions", "SUM, COUNT");
		translator.connection.setProperty("QueryMode", mode);
		return translator.planQuery(new ParsedQuery(query));
	}

	@Test
	public void planPushesListedFunctionsAndLeavesUnfilterablePartsLocal() throws Exception {
		FunctionCall upper = fn("UPPER", "u", c("c", "City"));
		CallExpression like = cmp(c("c", "City"), ComparisonOperator.LIKE, text("P%"));
		QueryRequest q = select(join(cmp(c("c", "MeasuresId"), ComparisonOperator.EQUAL, c("m", "MeasuresId"))), c("c", "Country"), upper, fn("SUM", "s", c("m", "Sales Amount")));
		q.setWhere(new BinaryExpression(cmp(c("c", "Country"), ComparisonOperator.EQUAL, text("France")), LogicalOperator.And, like));
		PushDownPlan plan = plan(q, null);
		assertEquals(EvaluationMode.Partial, plan.mode);
		assertEquals(Arrays.asList(upper, like), Arrays.asList(plan.local.keySet().toArray()));
		assertEquals(QueryClause.Where, plan.local.get(like));
		assertTrue(plan(q, "DAX").local.isEmpty());
	}

	@Test
	public void planRulesForJoinsGroupingHavingAndOrder() throws Exception {
		for (Expression on : new Expression[] { cmp(c("c", "Country"), ComparisonOperator.EQUAL, c("m", "MeasuresId")),
				new BinaryExpression(cmp(c("c", "MeasuresId"), ComparisonOperator.EQUAL, c("m", "MeasuresId")), LogicalOperator.Or, cmp(c("c", "MeasuresId"), ComparisonOperator.EQUAL, c("m", "MeasuresId"))),
				cmp(c("c", "MeasuresId"), ComparisonOperator.BIGGER, c("m", "MeasuresId")) }) {
			try {
				plan(select(join(on), c("c", "Country")), null);
				fail();
			} catch (OlapException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("ON criteria for joins must"));
			}
		}
		QueryRequest q = select(join(null), fn("SUM", "s", c("m", "Sales Amount")));
		q.getGroupBy().add(c("m", "Sales Amount"));
		q.setHaving(cmp(fn("COUNT", "n", num("1")), ComparisonOperator.BIGGER, num("1")));
		q.getOrderBy().add(new ResultColumn(fn("UPPER", "u", c("c", "City")), SortOrder.Asc));
		q.getOrderBy().add(new ResultColumn(c("c", "Country"), SortOrder.Asc));
		// measures only: no rows axis to group or sort; HAVING COUNT(literal) and ORDER BY a scalar function stay local
		assertEquals(Arrays.asList(QueryClause.GroupBy, QueryClause.Having, QueryClause.OrderBy, QueryClause.OrderBy), Arrays.asList(plan(q, null).local.values().toArray()));
	}

	@Test
	public void isMeasuresOnlyWhenEveryItemIsAFunctionOrAMeasure() {
		assertTrue(AccessQueryTranslator.isMeasuresOnly(select(join(null), c("m", "Sales Amount"), fn("SUM", "s", c("c", "City")))));
		assertTrue(AccessQueryTranslator.isMeasuresOnly(select(Formatter.builder(null, null, "Measures").build(), col("Sales Amount"))));
		assertFalse(AccessQueryTranslator.isMeasuresOnly(select(join(null), c("m", "Sales Amount"), c("c", "Country"))));
		assertFalse(AccessQueryTranslator.isMeasuresOnly(select(join(null))));
	}
}
