package MelroLor;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;

/*
 * One MySQL client connection: its socket, character set and packet sequence numbers.
 */
class ClientSession implements Closeable {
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

	public void send(byte[] packet) throws IOException {
		getOutput().write(packet, 0, packet.length);
	}

	// The payload of the client's next packet; the packets sent after it are numbered from its sequence id.
	public byte[] readPacket() throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] header = new byte[4];
		in.readFully(header);
		PacketHeader packet = PacketHeader.parse(header, 0xFFFFFF);
		byte[] payload = new byte[packet.length - 4];
		in.readFully(payload);
		packetNumber = PacketHeader.increment(packet.type);
		return payload;
	}

	public boolean isConnected() {
		return socket.isConnected() && !socket.isClosed();
	}

	// The sequence id the next packet will take, without taking it.
	public byte peekPacketNumber() {
		return packetNumber;
	}

	// The sequence id of the next packet sent: 0, 1, ... 255, 0 (the server's greeting is 0).
	public byte nextPacketNumber() {
		byte number = packetNumber;
		packetNumber = PacketHeader.increment(number);
		return number;
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
