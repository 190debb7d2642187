package MelroLor;

import java.sql.Types;

/*
 * Evaluates constant expressions: literals, NULL, NOT / AND / OR and the
 * comparisons of literals, in SQL's three-valued logic. Anything naming a
 * column is not constant.
 */
final class ExpressionEvaluator {

	private ExpressionEvaluator() {
	}

	static boolean isConstant(Expression expr, boolean strict) {
		if (expr instanceof Element) {
			return !((Element) expr).isIdentifier();
		}
		if (expr instanceof BinaryExpression) {
			return isConstant(((BinaryExpression) expr).getLeft(), strict) && isConstant(((BinaryExpression) expr).getRight(), strict);
		}
		if (expr instanceof UnaryExpression) {
			return isConstant(((UnaryExpression) expr).getOperand(), strict);
		}
		if (expr instanceof CallExpression) {
			CallExpression c = (CallExpression) expr;
			switch (c.getOperator()) {
			case FALSE:
				return true;
			case IN: case NOT_IN: case LIKE: case CONTAINS: case CUSTOM:
				return false;
			default:
				return isConstant(c.getLeft(), strict) && (c.getRight() == null || isConstant(c.getRight(), strict));
			}
		}
		return false;
	}

	static EvalResult evaluate(Expression expr, boolean strict) throws Exception {
		if (expr instanceof Element) {
			EvalResult value = ((Element) expr).getValue();
			return value.asString(null) == null ? EvalResult.nullResult() : value;
		}
		if (expr instanceof BinaryExpression) {
			BinaryExpression b = (BinaryExpression) expr;
			Boolean left = truth(evaluate(b.getLeft(), strict));
			Boolean right = truth(evaluate(b.getRight(), strict));
			boolean and = b.getOperator() == LogicalOperator.And;
			if (Boolean.valueOf(!and).equals(left) || Boolean.valueOf(!and).equals(right)) {
				return result(!and);
			}
			return left == null || right == null ? EvalResult.nullResult() : result(and);
		}
		if (expr instanceof UnaryExpression) {
			Boolean operand = truth(evaluate(((UnaryExpression) expr).getOperand(), strict));
			return operand == null ? EvalResult.nullResult() : result(!operand);
		}
		if (expr instanceof CallExpression && isConstant(expr, strict)) {
			return compare((CallExpression) expr, strict);
		}
		throw new OlapException("SQL", "Not a constant expression: " + expr);
	}

	private static EvalResult compare(CallExpression c, boolean strict) throws Exception {
		if (c.getOperator() == ComparisonOperator.FALSE) {
			return result(false);
		}
		EvalResult left = evaluate(c.getLeft(), strict);
		EvalResult right = c.getRight() == null ? EvalResult.nullResult() : evaluate(c.getRight(), strict);
		if (c.getOperator() == ComparisonOperator.IS || c.getOperator() == ComparisonOperator.IS_NOT) {
			boolean same = right == EvalResult.nullResult() ? left == EvalResult.nullResult()
					: left != EvalResult.nullResult() && truth(left).equals(truth(right));
			return result(same == (c.getOperator() == ComparisonOperator.IS));
		}
		if (left == EvalResult.nullResult() || right == EvalResult.nullResult()) {
			return EvalResult.nullResult();
		}
		int order;
		try {
			order = Double.compare(Double.parseDouble(number(left)), Double.parseDouble(number(right)));
		} catch (NumberFormatException e) {
			order = number(left).compareTo(number(right));
		}
		switch (c.getOperator()) {
		case EQUAL:
			return result(order == 0);
		case NOT_EQUAL:
			return result(order != 0);
		case SMALLER:
			return result(order < 0);
		case SMALLER_EQUAL:
			return result(order <= 0);
		case BIGGER:
			return result(order > 0);
		default:
			return result(order >= 0);
		}
	}

	/** The value's text; a boolean is compared as the number 1 or 0. */
	private static String number(EvalResult value) {
		return value.getType() == Types.BOOLEAN ? (value.asBoolean(false) ? "1" : "0") : value.asString("");
	}

	private static Boolean truth(EvalResult value) {
		return value == EvalResult.nullResult() ? null : value.asBoolean(false);
	}

	private static EvalResult result(boolean value) {
		return new EvalResult(Types.BOOLEAN, value ? "TRUE" : "FALSE");
	}
}
