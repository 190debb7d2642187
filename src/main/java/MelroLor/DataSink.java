package MelroLor;

/* Receives byte ranges: encoded output, or the content of a decoded field. */
interface DataSink {

	void onData(byte[] data, int offset, int length);
}
