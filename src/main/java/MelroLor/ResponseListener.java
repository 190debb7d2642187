package MelroLor;

/*
 * Events of an HTTP call (HttpRequest fires onHeader, onData, onServerError and onComplete).
 */
public interface ResponseListener {
	void onProgress(int pos, String percent);

	void onEvent(String name, int code, String message);

	void onServerError(int status, String message);

	void onComplete(int status);

	void onMessage(int messageType, String message);

	void onHeader(String key, String value);

	void onStatus(int code, String name, String value);

	void onFlag(String flagName, boolean[] flag);

	void onBinary(byte[] data, String tableName, String colName, String filename, boolean[] flags);

	void onText(String data);

	void onRecord(String ownerId, String schemaId, String tableName, String field1, String field2, boolean flag);

	void onCount(int count);

	void onSection(String name, int infoid, String id);

	void onData(int type, long major, int minor, byte[] data);
}
