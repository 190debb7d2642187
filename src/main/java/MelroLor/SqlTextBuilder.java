package MelroLor;

/*
 * Collects the SQL text of statements.
 */
public class SqlTextBuilder {

	private final StringBuilder text = new StringBuilder();
	private WriterSettings settings = WriterSettings.DEFAULT;

	private SqlTextBuilder(StatementWriter writer) {
	}

	public static SqlTextBuilder create(StatementWriter writer) {
		return new SqlTextBuilder(writer);
	}

	public void setSettings(WriterSettings settings) {
		this.settings = settings;
	}

	public void append(Statement2 statement) {
		text.append(statement);
	}

	public String toText() {
		return text.toString();
	}
}
