package MelroLor;

/* Receives the output of an encoder. */
interface EncoderCallback {

	void onEncoded(byte[] data, int offset, int length);
}
