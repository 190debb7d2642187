package MelroLor;

/*
 * User listener of ForwardingClient and ParserDelegate: the engine's events, forwarded.
 */
public interface ClientListener {

	void notifyCode(int code);

	void notifyMessage(int code, String message);

	void notifyFlags(int start, int end, boolean[] flags);

	void notifyPair(String name, String value);

	void notifyTriple(int code, String name, String value);

	void notifyRange(int code, long size, long offset, int flags);

	void notifyBinary(byte[] bytes, String label, String message, String detail, boolean[] flags);

	void notifyText(String text);

	void notifyCount(int size);

	void notifyData(int code, long offset, int flags, byte[] data);
}
