package MelroLor;

/*
 * Converts function arguments; the second argument is the value for NULL or
 * text that does not convert.
 */
public final class NumberConverter {

	private NumberConverter() {
	}

	public static String asString(Object value, String defaultValue) {
		return value == null ? defaultValue : value.toString();
	}

	public static int toIntValue(Object value, int defaultValue) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? defaultValue : (int) Double.parseDouble(value.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static double toDouble(Object value, double defaultValue) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return value == null ? defaultValue : Double.parseDouble(value.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
