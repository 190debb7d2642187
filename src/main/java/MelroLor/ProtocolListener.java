package MelroLor;

/*
 * Events an XmlEngine raises to XmlEngineAdapter.
 */
public interface ProtocolListener {

	void onMessage(int code, String text);

	void onData(byte[] packet);

	void onError(int severity, String number, int type, String name, String context, String description, int column);
}
