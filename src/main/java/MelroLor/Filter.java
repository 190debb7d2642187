package MelroLor;

/*
 * Matches a member caption against a condition of the WHERE.
 */
public abstract class Filter {

	public abstract boolean matches(String caption);

	// Compares as numbers when both are numbers, else as text ignoring case.
	static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException | NullPointerException ex) {
			return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
		}
	}
}
