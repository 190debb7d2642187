package MelroLor;

/* The optional first section of a record: the content of one tagged element. */
class FirstSection {

	public byte[] data = CryptoConfig.EMPTY_BYTES;

	public void read(CompressedStreamReader reader, int tag) {
		data = reader.read(tag);
	}
}
