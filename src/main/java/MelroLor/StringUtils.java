package MelroLor;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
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
	public static String getErrorMessage(Throwable ex) {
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

	/** format(template, args) for a log or error message; localized is the caller's flag that the text is final (no translation is kept here). */
	public static String formatMessage(String template, boolean localized, Object[] args) {
		return format(template, args);
	}

	/** Whether s contains part, ignoring case; false for null. */
	public static boolean containsIgnoreCase(String s, String part) {
		return contains(s, part, true);
	}

	/** True when s holds part, optionally ignoring case; false for null. */
	public static boolean contains(String s, String part, boolean ignoreCase) {
		if (s == null || part == null)
			return false;
		return ignoreCase ? s.toLowerCase().contains(part.toLowerCase()) : s.contains(part);
	}

	public static boolean contains(String s, String part) {
		return contains(s, part, false);
	}

	public static boolean contains(int[] list, int value) {
		for (int i : list)
			if (i == value)
				return true;
		return false;
	}

	public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
		return s != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}

	/** Every occurrence of what replaced by with; null stays null. */
	public static String replace(String s, String what, String with) {
		return s == null ? null : s.replace(what, with);
	}

	/** The template with each {n} replaced by args[n], in one pass (the arguments may hold braces); other braces stay. */
	public static String format(String template, Object... args) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < template.length(); i++) {
			int close = template.charAt(i) == '{' ? template.indexOf('}', i) : -1;
			if (close > i + 1 && template.substring(i + 1, close).matches("\\d+") && args != null && Integer.parseInt(template.substring(i + 1, close)) < args.length) {
				Object arg = args[Integer.parseInt(template.substring(i + 1, close))];
				out.append(arg == null ? "" : arg);
				i = close;
			} else
				out.append(template.charAt(i));
		}
		return out.toString();
	}

	/** format(template, args); the flag is not used. */
	public static String formatTemplate(String template, String[] args, boolean flag) {
		return format(template, args);
	}

	/** Text with the five XML special characters as entities; null gives "". */
	public static String escapeXml(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** The parts of s between separators; with trim the parts are trimmed and empty ones dropped. */
	public static String[] split(String s, boolean trim, char separator) {
		ArrayList<String> parts = new ArrayList<String>();
		for (String part : (s == null ? "" : s).split(java.util.regex.Pattern.quote(String.valueOf(separator)), -1)) {
			if (trim)
				part = part.trim();
			if (!trim || part.length() > 0)
				parts.add(part);
		}
		return parts.toArray(new String[0]);
	}

	/** A field name without its brackets: "[Name]" gives "Name". */
	public static String toAlias(String field) {
		return field.startsWith("[") && field.endsWith("]") ? field.substring(1, field.length() - 1).replace("]]", "]") : field;
	}

	/** True when the list holds the text (case ignored). */
	public static boolean contains(String[] list, String s) {
		for (String item : list)
			if (equalsIgnoreCase(item, s))
				return true;
		return false;
	}

	/** The text in single quotes, inner quotes doubled. */
	public static String quote(String s) {
		return "'" + s.replace("'", "''") + "'";
	}

	/** The text without the single quotes around it, inner quotes undoubled; as is when not quoted. */
	public static String unquote(String s) {
		return s.length() > 1 && s.startsWith("'") && s.endsWith("'") ? s.substring(1, s.length() - 1).replace("''", "'") : s;
	}

	/** The key a row keeps a column under: the name lower-cased. */
	public static String normalizeKey(String name) {
		return toLowerCase(name);
	}

	public static Enumeration keys(Hashtable table) {
		return table.keys();
	}

	/** A copy of the map's keys, so the map may change while they are walked. */
	public static Iterable<String> keys(HashMap<String, ?> map) {
		return new ArrayList<String>(map.keySet());
	}

	/** The comma-separated items of s, trimmed and lower-cased, empty ones left out. */
	public static ArrayList<String> splitList(String s) {
		ArrayList<String> items = new ArrayList<String>();
		for (String item : split(s, true, ','))
			items.add(item.toLowerCase());
		return items;
	}

	/** Copies the values of one row into another; without overwrite a value the target has stays. */
	public static void copyRow(MetadataRow from, MetadataRow to, boolean overwrite) {
		for (Object key : from.getColumns().keySet())
			if (overwrite || to.getValue((String) key) == null)
				to.put((String) key, from.getValue((String) key));
	}
}
