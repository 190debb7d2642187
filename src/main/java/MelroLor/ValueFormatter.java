package MelroLor;

/* Formats a value with the formatter's parameters. */
public interface ValueFormatter {
	String format(String value, String[] parms) throws OlapException;
}
