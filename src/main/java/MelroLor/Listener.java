package MelroLor;

/*
 * User listener of XmlEngineAdapter: the XmlEngine's events, forwarded.
 */
public interface Listener {

	void onMessage(int code, String text);

	void onData(byte[] packet);

	void onError(int severity, String number, int type, String name, String context, String description, int column);
}
