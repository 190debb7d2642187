package MelroLor;

/*
 * Version of the driver a data source is connected through.
 */
public class ServerInfo {

	public final int majorVersion;

	public ServerInfo(int majorVersion) {
		this.majorVersion = majorVersion;
	}
}
