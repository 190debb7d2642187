package MelroLor;

import java.io.ByteArrayOutputStream;

/*
 * Builds one row packet. A payload of 0xFFFFFF bytes or more goes out as several packets, each
 * after the first numbered by the session; one of exactly a multiple of 0xFFFFFF ends with an
 * empty packet.
 */
class RowPacketStream extends PacketBuffer {
	private static final int MAX_PAYLOAD = 0xFFFFFF;
	private final ClientSession session;
	private byte[] packets;

	RowPacketStream(int initialSize, ClientSession session) {
		super(initialSize);
		this.session = session;
	}

	byte[] getBytes() {
		if (packets == null) {
			byte[] row = toByteArray();
			ByteArrayOutputStream out = new ByteArrayOutputStream(row.length + 4);
			byte sequence = row[3];
			int off = 4;
			int length;
			do {
				length = Math.min(row.length - off, MAX_PAYLOAD);
				out.write(length);
				out.write(length >> 8);
				out.write(length >> 16);
				out.write(sequence);
				out.write(row, off, length);
				off += length;
				if (length == MAX_PAYLOAD) {
					sequence = session.nextPacketNumber();
				}
			} while (length == MAX_PAYLOAD);
			packets = out.toByteArray();
		}
		return packets;
	}

	int getLength() {
		return getBytes().length;
	}

	@Override
	public void reset() {
		super.reset();
		packets = null;
	}
}
