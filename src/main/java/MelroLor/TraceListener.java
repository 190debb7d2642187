package MelroLor;

/* The trace events of a message exchange. */
interface TraceListener extends QueueEventListener {
	void onStatus(String text);

	void onHeaders(String direction, String sender, String receiver, String[] headers);

	void onTransactionEnd(String type, String result, String text);

	void onMessage(String direction, String sender, String receiver, String text);

	void onProgress(String partner, String text, int percent);

	void onDataTrace(long id, int offset, int length, boolean[] flags);
}
