package MelroLor;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/*
 * AES CBC-MAC with a zero IV; finish() pads the last block with zeros and
 * returns the 16-byte MAC, then starts afresh.
 */
public class MacEngine {

	private final Cipher block;
	private byte[] state;
	private int count;

	public MacEngine(AesCipher cipher, byte[] key) throws CryptoException {
		cipher.setKey(key);
		cipher.setMode(2);
		cipher.setPadding(1);
		block = cipher.encryptor();
		start();
	}

	public void start() {
		state = new byte[16];
		count = 0;
	}

	public void update(byte b) throws CryptoException {
		state[count++] ^= b;
		if (count == 16) {
			step();
		}
	}

	public void update(byte[] data, int offset, int length) throws CryptoException {
		for (int i = offset; i < offset + length; i++) {
			update(data[i]);
		}
	}

	/* The output arguments are not used: a MAC has no output before finish(). */
	public void update(byte[] data, int offset, int length, byte[] out, int outOffset) throws CryptoException {
		update(data, offset, length);
	}

	public byte[] finish() throws CryptoException {
		if (count > 0) {
			step();
		}
		byte[] mac = state;
		start();
		return mac;
	}

	private void step() throws CryptoException {
		try {
			block.update(state, 0, 16, state, 0);
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e.toString());
		}
		count = 0;
	}
}
