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

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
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
		return isNullOrEmpty(alias) ? name : alias;
	}

	/** The characters of s, or null for null or empty. */
	public static char[] toChars(String s) {
		return isNullOrEmpty(s) ? null : s.toCharArray();
	}
	/** The template with each {n} replaced by the n-th argument; other braces stay as they are. */
	public static String format(String template, Object... args) {
		String result = template;
		for (int n = 0; args != null && n < args.length; n++) {
			result = result.replace("{" + n + "}", String.valueOf(args[n]));
		}
		return result;
	}

	/** The message of an exception, else its class name. */
	public static String getErrorMessage(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
	}

	/** Whether s contains part, ignoring case; false for null. */
	public static boolean containsIgnoreCase(String s, String part) {
		return s != null && part != null && s.toLowerCase().contains(part.toLowerCase());
	}
}
