package MelroLor;

/*
 * Stand-in (stubs/engines) for the outside client component engine.
 * Engine of ForwardingClient and ParserDelegate: keeps its settings and the
 * entries it is asked to execute; its listener takes its ClientCallbacks events.
 */
public class ClientConnection extends ComponentEngine {

	final ClientCallbacks listener;

	public ClientConnection(ClientCallbacks listener, Object owner) {
		super(owner);
		this.listener = listener;
	}

	public void setCompression(boolean value) {
		set("Compression", value);
	}

	public void setHost(String value) {
		set("Host", value);
	}

	public void setPort(int value) {
		set("Port", value);
	}

	public void setPassword(String value) {
		set("Password", value);
	}

	public void setSecure(boolean value) {
		set("Secure", value);
	}

	public void setRetries(int value) {
		set("Retries", value);
	}

	public void setTimeout(int value) {
		set("Timeout", value);
	}

	public void execute(ContentEntry entry) {
		entries.add(entry);
	}

	public String readString(String name) {
		return text(name);
	}
}
