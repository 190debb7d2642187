package MelroLor;

/*
 * Collects the SQL text of statements.
 */
public class SqlTextBuilder {

	private final StringBuilder text = new StringBuilder();

	public static SqlTextBuilder create(StatementWriter writer) {
		return new SqlTextBuilder();
	}

	/** Nothing reads the settings: the text is the SQL writer's. */
	public void setSettings(WriterSettings settings) {
	}

	/** Appends the statement as the model's writer writes it, after "; " when text is there. */
	public void append(SqlStatement statement) throws Exception {
		text.append(text.length() > 0 ? "; " : "").append(SqlWriter.create().append(statement).toSql());
	}

	public String toText() {
		return text.toString();
	}
}
