package MelroLor;

/*
 * Sizes of a Transform's blocks in bytes; 1 for a stream cipher.
 */
final class CryptoUtils {

	private CryptoUtils() {
	}

	static int inputBlockSize(Transform t) {
		return Math.max(1, t.cipher.getBlockSize());
	}

	static int outputBlockSize(Transform t) {
		return Math.max(1, t.cipher.getBlockSize());
	}
}
