package MelroLor;

import java.security.SecureRandom;

/*
 * AES-CBC with PKCS7 padding and a random IV that leads the result.
 */
class AesEncryptor {

	public byte[] encrypt(byte[] key, byte[] data) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		AesCipher c = new AesCipher();
		c.setKey(key);
		c.setIv(iv);
		byte[] enc = c.encryptor().doFinal(data, 0, data.length);
		byte[] out = new byte[16 + enc.length];
		System.arraycopy(iv, 0, out, 0, 16);
		System.arraycopy(enc, 0, out, 16, enc.length);
		return out;
	}

	public byte[] decrypt(byte[] key, byte[] data) throws Exception {
		if (data.length < 32) {
			throw new CryptoException("The data is too short.");
		}
		AesCipher c = new AesCipher();
		c.setKey(key);
		c.setIv(java.util.Arrays.copyOf(data, 16));
		return c.decryptor().doFinal(data, 16, data.length - 16);
	}
}
