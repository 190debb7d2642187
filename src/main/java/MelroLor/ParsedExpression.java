package MelroLor;

/*
 * An exp= expression, after its attribute value is resolved: literals ('text',
 * "text", numbers, true, false, bare words), comparisons == != < > <= >=
 * (numeric when both sides are numbers), ! && || and parentheses. The value is
 * "true" or "false" for a test, else the literal.
 */
public class ParsedExpression {
	private final String text;
	private int pos;
	private final String value;

	private ParsedExpression(String text) throws ExpressionException {
		this.text = text;
		value = or();
		skipSpaces();
		if (pos < text.length())
			throw new ExpressionException("Unexpected '" + text.substring(pos) + "'.");
	}

	// The parsed expression, or null for a blank text. No options are defined.
	public static ParsedExpression parse(String text, int options) throws ExpressionException {
		return text.trim().length() == 0 ? null : new ParsedExpression(text);
	}

	public String evaluate(Variables scope) throws ExpressionException {
		return value;
	}

	private String or() throws ExpressionException {
		String left = and();
		while (eat("||")) {
			String right = and();
			left = String.valueOf(isTrue(left) || isTrue(right));
		}
		return left;
	}

	private String and() throws ExpressionException {
		String left = compare();
		while (eat("&&")) {
			String right = compare();
			left = String.valueOf(isTrue(left) && isTrue(right));
		}
		return left;
	}

	private String compare() throws ExpressionException {
		String left = unary();
		for (String op : new String[] { "==", "!=", "<=", ">=", "<", ">" }) {
			if (eat(op)) {
				String right = unary();
				int c;
				try {
					c = Double.compare(Double.parseDouble(left), Double.parseDouble(right));
				} catch (NumberFormatException e) {
					c = left.compareTo(right);
				}
				boolean result = op.equals("==") ? c == 0 : op.equals("!=") ? c != 0 : op.equals("<=") ? c <= 0
						: op.equals(">=") ? c >= 0 : op.equals("<") ? c < 0 : c > 0;
				return String.valueOf(result);
			}
		}
		return left;
	}

	private String unary() throws ExpressionException {
		if (eat("!"))
			return String.valueOf(!isTrue(unary()));
		if (eat("(")) {
			String inner = or();
			if (!eat(")"))
				throw new ExpressionException("Missing ) in '" + text + "'.");
			return inner;
		}
		skipSpaces();
		if (pos >= text.length())
			throw new ExpressionException("Unexpected end of '" + text + "'.");
		char c = text.charAt(pos);
		if (c == '\'' || c == '"') {
			int end = text.indexOf(c, pos + 1);
			if (end < 0)
				throw new ExpressionException("Unclosed text in '" + text + "'.");
			String literal = text.substring(pos + 1, end);
			pos = end + 1;
			return literal;
		}
		int start = pos;
		while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_.-".indexOf(text.charAt(pos)) >= 0))
			pos++;
		if (start == pos)
			throw new ExpressionException("Unexpected '" + text.substring(pos) + "'.");
		return text.substring(start, pos);
	}

	private boolean eat(String token) {
		skipSpaces();
		if (!text.startsWith(token, pos) || (token.equals("!") && text.startsWith("!=", pos)))
			return false;
		pos += token.length();
		return true;
	}

	private void skipSpaces() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private static boolean isTrue(String value) {
		return value.equalsIgnoreCase("true");
	}
}
