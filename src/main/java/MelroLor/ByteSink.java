package MelroLor;

/* Receives blocks of extracted data. */
interface ByteSink {

	void writeBytes(byte[] data, int offset, int length);
}
