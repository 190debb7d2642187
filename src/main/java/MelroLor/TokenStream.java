package MelroLor;

import java.util.ArrayList;

/*
 * The tokens of SQL text, read with the characters of a SqlSyntax: quotes
 * (doubled inside to stand for themselves), escapes inside quotes, operator
 * characters and parameter markers as tokens of their own, words.
 */
public class TokenStream {

	private final ArrayList<SqlToken> tokens = new ArrayList<SqlToken>();
	private final ArrayList<Integer> positions = new ArrayList<Integer>();
	private int index;

	public TokenStream(String sql, SqlSyntax syntax) throws OlapException {
		String quotes = new String(syntax.getQuoteChars());
		String escapes = new String(syntax.getEscapeChars());
		String single = syntax.getOperatorChars() + String.join("", syntax.getParameterMarkers()) + "();";
		int i = 0;
		while (i < sql.length()) {
			char c = sql.charAt(i);
			int start = i;
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			if (quotes.indexOf(c) >= 0) {
				StringBuilder sb = new StringBuilder();
				for (i++; ; i++) {
					if (i >= sql.length()) {
						throw error("Unterminated quoted text at position " + start);
					}
					char d = sql.charAt(i);
					if (escapes.indexOf(d) >= 0 && i + 1 < sql.length()) {
						sb.append(sql.charAt(++i));
					} else if (d == c && i + 1 < sql.length() && sql.charAt(i + 1) == c) {
						sb.append(sql.charAt(i++));
					} else if (d == c) {
						break;
					} else {
						sb.append(d);
					}
				}
				i++;
				add(new SqlToken(sb.toString(), true), start);
			} else if (single.indexOf(c) >= 0) {
				i++;
				add(new SqlToken(String.valueOf(c), false), start);
			} else {
				while (i < sql.length() && !Character.isWhitespace(sql.charAt(i)) && quotes.indexOf(sql.charAt(i)) < 0
						&& single.indexOf(sql.charAt(i)) < 0) {
					i++;
				}
				add(new SqlToken(sql.substring(start, i), false), start);
			}
		}
		positions.add(sql.length());
	}

	private void add(SqlToken token, int position) {
		tokens.add(token);
		positions.add(position);
	}

	/** The next token without reading it (EMPTY at the end). */
	public SqlToken peek() {
		return index < tokens.size() ? tokens.get(index) : SqlToken.EMPTY;
	}

	/** Reads the next token (EMPTY at the end). */
	public SqlToken next() {
		SqlToken token = peek();
		if (index < tokens.size()) {
			index++;
		}
		return token;
	}

	/** Reads the next token, which must be the word or character s. */
	public void expect(String s) throws OlapException {
		int at = position();
		SqlToken token = next();
		if (!token.matchesText(s)) {
			throw error("Expected " + s + " but found '" + token.text + "' at position " + at);
		}
	}

	/** The character position of the next token. */
	public int position() {
		return positions.get(index);
	}

	/** The error to throw for bad SQL text. */
	public OlapException error(String message) {
		return new OlapException("SQL", message);
	}
}
