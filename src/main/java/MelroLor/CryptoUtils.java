package MelroLor;

import javax.crypto.Cipher;

/*
 * Sizes of a Cipher's blocks in bytes; 1 for a stream cipher.
 */
final class CryptoUtils {

	private CryptoUtils() {
	}

	static int inputBlockSize(Cipher t) {
		return Math.max(1, t.getBlockSize());
	}

	static int outputBlockSize(Cipher t) {
		return Math.max(1, t.getBlockSize());
	}
}
