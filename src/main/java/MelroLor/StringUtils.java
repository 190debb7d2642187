package MelroLor;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.text.Normalizer;

/*
 * Null-safe string and text functions shared by all parts of the program.
 */
public final class StringUtils {

	private StringUtils() {
	}

	public static byte[] getBytes(String s, String charset) {
		return s.getBytes(Charset.forName(charset));
	}

	/* Base64 text of the bytes. */
	public static String encodeBytes(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/* The bytes of Base64 text (inverse of encodeBytes). */
	public static byte[] decodeBytes(String text) {
		return Base64.getDecoder().decode(text);
	}

	/* The digest of data by the named MessageDigest algorithm ("SHA1", "SHA-256", ...). */
	public static byte[] digest(String algorithm, byte[] data) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(algorithm).digest(data);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Equal ignoring case; two nulls are equal. */
	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** Null, empty or white space only. */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** The map-key form of a name: "" for null, else the name in Unicode NFC. */
	public static String normalize(String s) {
		return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFC);
	}

	/** The alias when set, else the name. */
	public static String qualifiedName(String alias, String name) {
		return isEmpty(alias) ? name : alias;
	}

	/** The name of an object's class, as functions and commands are named. */
	public static String getName(Object o) {
		return o.getClass().getSimpleName();
	}

	/** The text as an int, or the default. */
	public static int toInt(String s, int defaultValue) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	/** The text as output text: unchanged. */
	public static String convertText(String s) {
		return s;
	}

	/** The characters of s, or null for null or empty. */
	public static char[] toChars(String s) {
		return isEmpty(s) ? null : s.toCharArray();
	}

	// The text of an exception for an error report: its message, else its class name.
	public static String getErrorMessage(Exception ex) {
		return ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName();
	}

	public static String toLowerCase(String s) {
		return s == null ? null : s.toLowerCase();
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

	/** true for true/yes/on/1, false for false/no/off/0 (case ignored), else the default. */
	public static boolean toBoolean(String s, boolean defaultValue) {
		String v = s == null ? "" : s.trim().toLowerCase();
		if (v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1")) {
			return true;
		}
		if (v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0")) {
			return false;
		}
		return defaultValue;
	}

	/** The integer in s, or the default when s is not one. */
	/** The leading integer of s (sign and digits), 0 when there is none. */
	public static int parseInt(String s) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*([+-]?\\d+)").matcher(s == null ? "" : s);
		return m.find() ? toInt(m.group(1), 0) : 0;
	}

	/** A number rounded to a whole one, with thousands separators: 1,250,000. */
	public static String formatNumber(double value) {
		return String.format(java.util.Locale.ROOT, "%,.0f", value);
	}

	/** An integer with thousands separators. */
	public static String formatInteger(int value) {
		return String.format(java.util.Locale.ROOT, "%,d", value);
	}

	/** The keys of a map, sorted ascending or descending. */
	public static String[] sortedKeys(java.util.Map<String, String> map, boolean ascending) {
		String[] keys = map.keySet().toArray(new String[0]);
		java.util.Arrays.sort(keys, ascending ? java.util.Comparator.<String>naturalOrder() : java.util.Comparator.<String>reverseOrder());
		return keys;
	}

	public static String[] toArray(java.util.List<String> list) {
		return list.toArray(new String[0]);
	}

	/** The items without repeats, in their first order. */
	public static String[] distinct(String[] items) {
		return new java.util.LinkedHashSet<String>(java.util.Arrays.asList(items)).toArray(new String[0]);
	}

	/** Upper case, null for null. */
	public static String toUpper(String s) {
		return s == null ? null : s.toUpperCase();
	}

	/** The template with each {n} replaced by the n-th argument; other braces stay as they are. */
	public static String format(String template, Object... args) {
		String result = template;
		for (int n = 0; args != null && n < args.length; n++) {
			result = result.replace("{" + n + "}", String.valueOf(args[n]));
		}
		return result;
	}

	/** format(template, args) for a log or error message; localized is the caller's flag that the text is final (no translation is kept here). */
	public static String formatMessage(String template, boolean localized, Object[] args) {
		return format(template, args);
	}

	/** Whether s contains part, ignoring case; false for null. */
	public static boolean containsIgnoreCase(String s, String part) {
		return s != null && part != null && s.toLowerCase().contains(part.toLowerCase());
	}
}
