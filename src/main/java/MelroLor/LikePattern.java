package MelroLor;

/*
 * Classifies an SQL LIKE pattern ('%' any text, '_' one character; a character
 * after an escape character, '\' when none is given, is literal).
 */
public final class LikePattern {

	public enum Kind {
		/** no wildcard */
		Literal,
		/** '%' only */
		Anything,
		/** abc% */
		StartsWith,
		/** %abc */
		EndsWith,
		/** %abc% */
		Contains,
		/** '_' anywhere or '%' inside */
		Pattern
	}

	private LikePattern() {
	}

	public static Kind classify(String pattern, char[] escapes) {
		StringBuilder marks = new StringBuilder();
		scan(pattern, escapes, marks, new StringBuilder());
		String m = marks.toString();
		int s = 0;
		int e = m.length();
		while (s < e && m.charAt(s) == '%') {
			s++;
		}
		if (s == e) {
			return e == 0 ? Kind.Literal : Kind.Anything;
		}
		while (m.charAt(e - 1) == '%') {
			e--;
		}
		if (m.indexOf('_') >= 0 || m.substring(s, e).indexOf('%') >= 0) {
			return Kind.Pattern;
		}
		if (s == 0) {
			return e == m.length() ? Kind.Literal : Kind.StartsWith;
		}
		return e == m.length() ? Kind.EndsWith : Kind.Contains;
	}

	/** The pattern without its leading and trailing '%' and without escapes. */
	public static String literalOf(String pattern, char[] escapes) {
		StringBuilder marks = new StringBuilder();
		StringBuilder text = new StringBuilder();
		scan(pattern, escapes, marks, text);
		int s = 0;
		int e = marks.length();
		while (s < e && marks.charAt(s) == '%') {
			s++;
		}
		while (e > s && marks.charAt(e - 1) == '%') {
			e--;
		}
		return text.substring(s, e);
	}

	/** One mark per character: 'L' literal, '%' or '_' wildcard; text gets the characters. */
	private static void scan(String pattern, char[] escapes, StringBuilder marks, StringBuilder text) {
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (isEscape(c, escapes) && i + 1 < pattern.length()) {
				c = pattern.charAt(++i);
				marks.append('L');
			} else {
				marks.append(c == '%' || c == '_' ? c : 'L');
			}
			text.append(c);
		}
	}

	private static boolean isEscape(char c, char[] escapes) {
		if (escapes == null || escapes.length == 0) {
			return c == '\\';
		}
		for (char escape : escapes) {
			if (c == escape) {
				return true;
			}
		}
		return false;
	}
}
