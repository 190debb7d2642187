package MelroLor;

/* Writes one reply to a client session. */
abstract class PacketWriter {
	protected final ClientSession session;

	PacketWriter(ClientSession session) {
		this.session = session;
	}

	public abstract void write();

	public long getRowCount() {
		return 0;
	}
}
