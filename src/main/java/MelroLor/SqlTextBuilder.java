package MelroLor;

/*
 * Collects the SQL text of statements.
 */
public class SqlTextBuilder {

	private final StringBuilder text = new StringBuilder();

	public static SqlTextBuilder create(StatementWriter writer) {
		return new SqlTextBuilder();
	}

	/** Nothing reads the settings: the text is each statement's own. */
	public void setSettings(WriterSettings settings) {
	}

	public void append(Statement2 statement) {
		text.append(statement);
	}

	public String toText() {
		return text.toString();
	}
}
