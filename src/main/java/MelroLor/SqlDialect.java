package MelroLor;

/*
 * How a database writes identifiers: the quoting format (String.format with
 * the name). The default is the standard double quote.
 */
public class SqlDialect {

	private final String quoteFormat;

	public SqlDialect() {
		this("\"%s\"");
	}

	public SqlDialect(String quoteFormat) {
		this.quoteFormat = quoteFormat;
	}

	public String quote(String name) {
		return String.format(quoteFormat, name.replace("\"", "\"\""));
	}
}
