package MelroLor;

/*
 * Byte array helpers.
 */
public final class ByteUtils {

	private ByteUtils() {
	}

	// The big-endian integer in len bytes of b from off.
	public static int readInt(byte[] b, int off, int len) {
		int value = 0;
		for (int i = 0; i < len; i++) {
			value = value << 8 | b[off + i] & 0xFF;
		}
		return value;
	}
}
