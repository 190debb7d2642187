package MelroLor;

/*
 * One token of SQL text: a word, an operator character, a parameter marker
 * or the text of a quoted string or name (without its quotes).
 */
public class SqlToken {

	/** The token after the last one. */
	public static final SqlToken EMPTY = new SqlToken("", false);

	public final String text;
	private final boolean quoted;

	public SqlToken(String text, boolean quoted) {
		this.text = text;
		this.quoted = quoted;
	}

	/** True for the unquoted word or character s, ignoring case. */
	public boolean matchesText(String s) {
		return !quoted && text.equalsIgnoreCase(s);
	}

	public boolean isEmpty() {
		return this == EMPTY;
	}
}
