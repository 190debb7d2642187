package MelroLor;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 * AES with a settable mode (1 CBC, 2 ECB, 3 OFB, 4 CFB, 6 CTR) and padding
 * (1 none, 2 PKCS7); CBC with PKCS7 unless set.
 */
public class AesCipher {

	private static final String[] MODES = { null, "CBC", "ECB", "OFB", "CFB", null, "CTR" };
	private static final String[] PADDINGS = { null, "NoPadding", "PKCS5Padding" };

	private byte[] key;
	private byte[] iv = new byte[16];
	private int mode = 1;
	private int padding = 2;

	public void setKey(byte[] key) {
		this.key = key;
	}

	public void setIv(byte[] iv) {
		this.iv = iv;
	}

	public void setMode(int mode) throws CryptoException {
		if (mode < 0 || mode >= MODES.length || MODES[mode] == null) {
			throw new CryptoException("Invalid mode: " + mode + ".");
		}
		this.mode = mode;
	}

	public void setPadding(int padding) throws CryptoException {
		if (padding < 0 || padding >= PADDINGS.length || PADDINGS[padding] == null) {
			throw new CryptoException("Invalid padding: " + padding + ".");
		}
		this.padding = padding;
	}

	/* In bits. */
	public int getBlockSize() {
		return 128;
	}

	public Cipher encryptor() throws CryptoException {
		return create(Cipher.ENCRYPT_MODE);
	}

	public Cipher decryptor() throws CryptoException {
		return create(Cipher.DECRYPT_MODE);
	}

	private Cipher create(int direction) throws CryptoException {
		try {
			Cipher c = Cipher.getInstance("AES/" + MODES[mode] + "/" + PADDINGS[padding]);
			SecretKeySpec k = new SecretKeySpec(key, "AES");
			if (mode == 2) {
				c.init(direction, k);
			} else {
				c.init(direction, k, new IvParameterSpec(iv));
			}
			return c;
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new CryptoException(e.toString());
		}
	}
}
