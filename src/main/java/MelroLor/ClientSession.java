package MelroLor;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;

/*
 * One MySQL client connection: its socket, character set and packet sequence numbers.
 */
class ClientSession {
	private final MySqlProtocol server;
	private final Socket socket;
	private final int sessionId;
	private final Charset charset;
	private byte packetNumber;

	ClientSession(MySqlProtocol server, Socket socket, int sessionId, Charset charset) {
		this.server = server;
		this.socket = socket;
		this.sessionId = sessionId;
		this.charset = charset;
	}

	public MySqlProtocol getServer() {
		return server;
	}

	public int getSessionId() {
		return sessionId;
	}

	public Charset getCharset() {
		return charset;
	}

	public PacketOutput getOutput() throws IOException {
		return socket.getOutputStream()::write;
	}

	public boolean isConnected() {
		return socket.isConnected() && !socket.isClosed();
	}

	// The sequence id of the next packet sent: 0, 1, ... 255, 0 (the server's greeting is 0).
	public byte nextPacketNumber() {
		byte number = packetNumber;
		packetNumber = PacketHeader.increment(number);
		return number;
	}
}
