package MelroLor;

/*
 * Null-safe string and text functions shared by all parts of the program.
 */
public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	// The text of an exception for an error report: its message, else its class name.
	public static String getErrorMessage(Exception ex) {
		return ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName();
	}
}
