package MelroLor;

/* One message: its body, written as a byte string. */
class MessageEncoder {

	public byte[] body = CryptoConfig.EMPTY_BYTES;

	public void write(CompressedStreamReader writer) {
		writer.writeBytes(body);
	}
}
