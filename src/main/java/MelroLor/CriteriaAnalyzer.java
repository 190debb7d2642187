package MelroLor;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/*
 * Looks for contradictory criteria in a request: two AND-ed comparisons of
 * one column with literals that cannot both hold (a = 1 AND a = 2, a = 1 AND
 * a <> 1, a > 5 AND a < 3). A WHERE holding them becomes never true (1 = 0);
 * anything else is left as it is.
 */
class CriteriaAnalyzer {

	private static final EnumSet<ComparisonOperator> COMPARISONS = EnumSet.range(ComparisonOperator.EQUAL, ComparisonOperator.BIGGER_EQUAL);

	void analyze(RequestHolder request) throws Exception {
		if (!(request.getFilter() instanceof QueryRequest)) {
			return;
		}
		QueryRequest query = (QueryRequest) request.getFilter();
		List<CallExpression> terms = new ArrayList<CallExpression>();
		for (Expression part : JoinConditionResolver.split(query.getWhere())) {
			if (part instanceof CallExpression && isTerm((CallExpression) part)) {
				terms.add((CallExpression) part);
			}
		}
		for (int i = 0; i < terms.size(); i++) {
			for (int j = i + 1; j < terms.size(); j++) {
				if (excludes(terms.get(i), terms.get(j)) || excludes(terms.get(j), terms.get(i))) {
					query.setWhere(CallExpression.NEVER_TRUE);
					return;
				}
			}
		}
	}

	/** Whether the comparison compares a column with a literal other than NULL. */
	private static boolean isTerm(CallExpression c) {
		return COMPARISONS.contains(c.getOperator()) && c.getLeft() instanceof AttributeRef && c.getRight() instanceof Element
				&& !((Element) c.getRight()).isIdentifier() && ((Element) c.getRight()).getObject() != null;
	}

	/** Whether a comparison of a column and one of the same column cannot both hold: a is an equality, or a lower and b an upper bound. */
	private static boolean excludes(CallExpression a, CallExpression b) throws Exception {
		if (!a.getLeft().toString().equals(b.getLeft().toString())) {
			return false;
		}
		if (a.getOperator() == ComparisonOperator.EQUAL) {
			return !holds(a.getRight(), b.getOperator(), b.getRight());
		}
		boolean lower = a.getOperator() == ComparisonOperator.BIGGER || a.getOperator() == ComparisonOperator.BIGGER_EQUAL;
		boolean upper = b.getOperator() == ComparisonOperator.SMALLER || b.getOperator() == ComparisonOperator.SMALLER_EQUAL;
		boolean strict = a.getOperator() == ComparisonOperator.BIGGER || b.getOperator() == ComparisonOperator.SMALLER;
		return lower && upper && !holds(a.getRight(), strict ? ComparisonOperator.SMALLER : ComparisonOperator.SMALLER_EQUAL, b.getRight());
	}

	private static boolean holds(Expression left, ComparisonOperator operator, Expression right) throws Exception {
		return ExpressionEvaluator.evaluate(new CallExpression(left, operator, right), false).asBoolean(true);
	}
}
