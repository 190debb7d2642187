package MelroLor;

/*
 * A typed value: its java.sql.Types code and its text (null for SQL NULL).
 */
public class EvalResult {

	private final int type;
	private final String text;

	public EvalResult(int type, String text) {
		this.type = type;
		this.text = text;
	}

	/** The value of nothing: SQL NULL of no type. */
	public static EvalResult empty() {
		return new EvalResult(java.sql.Types.NULL, null);
	}

	public int getType() {
		return type;
	}

	/** The value as text, or the default for NULL. */
	public String asString(String defaultValue) {
		return text == null ? defaultValue : text;
	}
}
