package MelroLor;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/*
 * One AES block.
 */
final class BlockCipher {

	private BlockCipher() {
	}

	/* Encrypts the 16 bytes of block in place with the first keyLength bytes of key. */
	static void encryptBlock(byte[] block, byte[] key, int keyLength) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, keyLength, "AES"));
			c.doFinal(block, 0, 16, block, 0);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
