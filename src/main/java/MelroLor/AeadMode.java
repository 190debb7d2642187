package MelroLor;

/*
 * Base of the AEAD cipher modes. Parameters carries what a mode reads and writes.
 */
public abstract class AeadMode {

	public AeadMode() throws CryptoException {
	}

	/* AEAD inputs; tag is written by encryption and read by decryption. */
	public static class Parameters {
		public byte[] key;
		public byte[] nonce;
		public byte[] associatedData;
		public byte[] tag;
		public int tagLength;
	}
}
