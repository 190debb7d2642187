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

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static String toLowerCase(String s) {
		return s == null ? null : s.toLowerCase();
	}

	// The text of an error: its message, or its class name when it has none.
	public static String getErrorMessage(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
	}

	public static boolean parseBoolean(String s, boolean defaultValue) throws ConversionException {
		if (isEmpty(s))
			return defaultValue;
		if (s.equalsIgnoreCase("true"))
			return true;
		if (s.equalsIgnoreCase("false"))
			return false;
		throw new ConversionException("Not a boolean: " + s);
	}
}
