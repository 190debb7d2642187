package MelroLor;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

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
}
