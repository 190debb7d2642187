package MelroLor;

/*
 * How a data source writes names and parameters in its SQL: the quoting
 * format (String.format with the name) and the parameter marker, plus five
 * syntax switches kept for the SQL writers.
 */
public class QuotingRules {

	public final String quoteFormat;
	public final String marker;
	public final boolean[] switches;

	public QuotingRules(String quoteFormat, String marker, boolean s1, boolean s2, boolean s3, boolean s4, boolean s5) {
		this.quoteFormat = quoteFormat;
		this.marker = marker;
		this.switches = new boolean[] { s1, s2, s3, s4, s5 };
	}

	public String quote(String name) {
		return String.format(quoteFormat, name);
	}
}
