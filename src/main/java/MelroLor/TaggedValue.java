package MelroLor;

/* One value of a tagged element: the element's content. */
class TaggedValue {
	public byte[] data = CryptoConfig.EMPTY_BYTES;

	public void read(CompressedStreamReader reader, int tag) {
		data = reader.read(tag);
	}
}
