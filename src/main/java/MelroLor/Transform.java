package MelroLor;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;

/*
 * One direction of a keyed cipher. The 5-argument transform processes a part and
 * returns the bytes written; the 3-argument transform ends the message.
 */
public class Transform {

	final Cipher cipher;

	Transform(Cipher cipher) {
		this.cipher = cipher;
	}

	public int transform(byte[] input, int offset, int length, byte[] output, int outputOffset) throws GeneralSecurityException {
		return cipher.update(input, offset, length, output, outputOffset);
	}

	public byte[] transform(byte[] input, int offset, int length) throws GeneralSecurityException {
		return cipher.doFinal(input, offset, length);
	}
}
