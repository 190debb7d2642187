package MelroLor;

/*
 * A typed value: its java.sql.Types code and its text (null for SQL NULL).
 */
public class EvalResult {

	private static final EvalResult NULL = new EvalResult(java.sql.Types.NULL, null);

	private final int type;
	private final String text;

	public EvalResult(int type, String text) {
		this.type = type;
		this.text = text;
	}

	/** No value (the value of a wildcard). */
	public static EvalResult empty() {
		return NULL;
	}

	/** The SQL NULL value. */
	public static EvalResult nullResult() {
		return NULL;
	}

	/** The value as a truth value: TRUE/FALSE, or a number other than 0; the default for NULL or other text. */
	public boolean asBoolean(boolean defaultValue) {
		if (text == null) {
			return defaultValue;
		}
		if (text.equalsIgnoreCase("TRUE") || text.equalsIgnoreCase("FALSE")) {
			return text.equalsIgnoreCase("TRUE");
		}
		try {
			return Double.parseDouble(text) != 0;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public int getType() {
		return type;
	}

	/** The value as text, or the default for NULL. */
	public String asString(String defaultValue) {
		return text == null ? defaultValue : text;
	}
}
