package MelroLor;

import java.io.IOException;
import java.io.UncheckedIOException;

/* Sends an ERR packet. */
class ErrorPacketWriter extends PacketWriter {
	private final SqlError error;

	ErrorPacketWriter(ClientSession session, SqlError error) {
		super(session);
		this.error = error;
	}

	@Override
	public void write() {
		byte[] packet = MySqlPackets.buildError(session.nextPacketNumber(), error, session.getCharset());
		try {
			session.getOutput().write(packet, 0, packet.length);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
