package MelroLor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/*
 * SHA-1 of the bytes given to update(), each from the set offset on; finish()
 * closes the digest and starts a new one. With encoding enabled the result is
 * Base64 text bytes, otherwise the raw digest.
 */
class ValueEncoder {

	private final MessageDigest digest;
	private boolean enabled = true;
	private int offset;
	private byte[] result;

	public ValueEncoder() throws NoSuchAlgorithmException {
		digest = MessageDigest.getInstance("SHA-1");
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void update(byte[] data) {
		digest.update(data, offset, data.length - offset);
	}

	public void finish() {
		result = digest.digest();
		if (enabled) {
			result = Base64.getEncoder().encode(result);
		}
	}

	public byte[] getResult() {
		return result;
	}
}
