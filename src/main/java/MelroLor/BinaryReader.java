package MelroLor;

/*
 * Little-endian decoding from byte arrays.
 */
final class BinaryReader {

	private BinaryReader() {
	}

	static int decodeInt24LE(byte[] b, int off) {
		return b[off] & 0xFF | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16;
	}

	static int decodeUnsignedByte(byte[] b, int off) {
		return b[off] & 0xFF;
	}
}
