package MelroLor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * Finds the conditions of an implicit join (NATURAL, comma, INNER): the
 * equalities of WHERE between a column of one table and a column of another.
 */
class JoinConditionResolver {

	JoinConditionResolver(BaseRewriter parent, List<Exception> errors) {
	}

	/** The AND-ed parts of a condition; none for null. */
	static List<Expression> split(Expression condition) {
		List<Expression> parts = new ArrayList<Expression>();
		if (condition instanceof BinaryExpression && ((BinaryExpression) condition).getOperator() == LogicalOperator.And) {
			parts.addAll(split(((BinaryExpression) condition).getLeft()));
			parts.addAll(split(((BinaryExpression) condition).getRight()));
		} else if (condition != null) {
			parts.add(condition);
		}
		return parts;
	}

	/** The parts AND-ed together; null for none. */
	static Expression and(List<Expression> parts) {
		Expression condition = null;
		for (Expression part : parts) {
			condition = condition == null ? part : new BinaryExpression(condition, LogicalOperator.And, part);
		}
		return condition;
	}

	/**
	 * The equalities among the parts between a column of the one table and a
	 * column of the other, AND-ed, and taken out of the parts; null for none.
	 */
	Expression resolve(List<Expression> parts, Formatter left, Formatter right) {
		List<Expression> found = new ArrayList<Expression>();
		for (Iterator<Expression> it = parts.iterator(); it.hasNext();) {
			Expression part = it.next();
			if (part instanceof CallExpression && ((CallExpression) part).getOperator() == ComparisonOperator.EQUAL) {
				Expression a = ((CallExpression) part).getLeft();
				Expression b = ((CallExpression) part).getRight();
				if (of(a, left) && of(b, right) || of(a, right) && of(b, left)) {
					found.add(part);
					it.remove();
				}
			}
		}
		return and(found);
	}

	/** Whether the expression is a column qualified with the table's alias or name. */
	private static boolean of(Expression column, Formatter table) {
		String qualifier = column instanceof AttributeRef ? ((AttributeRef) column).getCubeName() : null;
		return qualifier != null && (StringUtils.equalsIgnoreCase(qualifier, table.getAlias()) || StringUtils.equalsIgnoreCase(qualifier, table.getName()));
	}
}
