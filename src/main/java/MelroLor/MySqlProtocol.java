package MelroLor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/*
 * The MySQL protocol server: listens on an address ("host:port") for MySQL clients.
 */
class MySqlProtocol implements WireProtocol {
	public final ServerSettings settings = new ServerSettings();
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
	}

	public void close() throws IOException {
		listener.close();
	}
}
