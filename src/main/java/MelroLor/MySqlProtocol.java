package MelroLor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/*
 * The MySQL protocol server: listens on an address ("host:port") for MySQL clients, each served on
 * its own thread: the handshake and mysql_native_password login, then MySqlHandler's command loop.
 */
class MySqlProtocol implements WireProtocol {
	public final ServerSettings settings = new ServerSettings();
	private final SecureRandom random = new SecureRandom();
	private final Set<ClientSession> sessions = ConcurrentHashMap.newKeySet();
	private ServerConnection connection;
	private MySqlHandler handler;
	private ServerSocket listener;

	public void setConnection(ServerConnection conn) {
		connection = conn;
	}

	public void initialize() throws OlapException {
		try {
			listener = new ServerSocket();
		} catch (IOException e) {
			throw new OlapException("", StringUtils.getErrorMessage(e));
		}
	}

	public void open(String address, MySqlHandler handler) throws OlapException {
		int colon = address.lastIndexOf(':');
		try {
			listener.bind(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))));
		} catch (IOException | RuntimeException e) {
			throw new OlapException("", "Cannot listen on " + address + ": " + StringUtils.getErrorMessage(e));
		}
		this.handler = handler;
		new Thread(this::accept, "MySQL server " + address).start();
	}

	// Takes clients until close().
	private void accept() {
		try {
			for (int id = 1;; id++) {
				ClientSession session = new ClientSession(this, listener.accept(), id, StandardCharsets.UTF_8);
				sessions.add(session);
				new Thread(() -> serve(session), "MySQL session " + id).start();
			}
		} catch (IOException e) {
			// the listener is closed
		}
	}

	private void serve(ClientSession session) {
		try (session) {
			if (logIn(session)) {
				handler.run(session, connection);
			}
		} catch (Exception e) {
			// the client went away, or close() closed its socket
		} finally {
			sessions.remove(session);
		}
	}

	// Sends HandshakeV10, reads HandshakeResponse41 and checks its user and token: OK, or ERR 1045.
	private boolean logIn(ClientSession session) throws Exception {
		byte[] scramble = new byte[20];
		for (int i = 0; i < scramble.length; i++) {
			// printable, as MySQL servers give it: no NUL for clients that read it NUL-terminated
			scramble[i] = (byte) (33 + random.nextInt(94));
		}
		session.send(MySqlPackets.buildHandshake(session.nextPacketNumber(), session.getSessionId(), scramble));
		byte[] response = session.readPacket();
		// capabilities, max packet size, character set, 23 reserved bytes; the user name ends with NUL
		int end = 32;
		while (response[end] != 0) {
			end++;
		}
		String user = new String(response, 32, end - 32, StandardCharsets.UTF_8);
		byte[] token = Arrays.copyOfRange(response, end + 2, end + 2 + (response[end + 1] & 0xFF));
		if (user.equals(connection.user) && new HashedPasswordCredential(token, scramble, connection.password, null).verify()) {
			session.send(MySqlPackets.buildOk(session.nextPacketNumber(), 0));
			return true;
		}
		new ErrorPacketWriter(session, new SqlError(1045, "28000", "Access denied for user '" + user + "'")).write();
		return false;
	}

	// Stops taking clients and closes the connected ones; their threads end.
	public void close() throws IOException {
		listener.close();
		for (ClientSession session : sessions) {
			session.close();
		}
	}
}
