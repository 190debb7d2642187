package MelroLor;

/* Events and data of a component's queue. */
interface QueueEventListener {
	void onEvent(int type, String text);

	void onData(String name, byte[] data);
}
