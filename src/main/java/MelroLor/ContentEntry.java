package MelroLor;

/*
 * A command, or a coded row of three fields, handed to an engine
 * (ClientConnection.execute, ProtocolEngine.send).
 */
public class ContentEntry {

	public final int code;

	public final String[] fields;

	public ContentEntry(String command) {
		this.code = 0;
		this.fields = new String[] { command };
	}

	public ContentEntry(int code, String first, String second, String third) {
		this.code = code;
		this.fields = new String[] { first, second, third };
	}
}
