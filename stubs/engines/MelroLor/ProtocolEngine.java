package MelroLor;

/*
 * Stand-in (stubs/engines) for the outside transfer-protocol component engine.
 * Engine of CallbackForwarder: keeps the transfer settings and the entries it is
 * asked to send; its listener takes its ParserListener (transfer) events.
 */
public class ProtocolEngine extends ComponentEngine {

	final ParserListener listener;

	public ProtocolEngine(ParserListener listener, Object owner) {
		super(owner);
		this.listener = listener;
	}

	public void setKeepAlive(boolean value) {
		set("KeepAlive", value);
	}

	public void setUser(String value) {
		set("User", value);
	}

	public void setAuthScheme(int value) {
		set("AuthScheme", value);
	}

	public void setPassword(String value) {
		set("Password", value);
	}

	public void setUseSsl(boolean value) {
		set("UseSsl", value);
	}

	public void setProxyServer(String value) {
		set("ProxyServer", value);
	}

	public void setProxyUser(String value) {
		set("ProxyUser", value);
	}

	public void setProxyPort(int value) {
		set("ProxyPort", value);
	}

	public void setTimeout(int value) {
		set("Timeout", value);
	}

	public void send(ContentEntry entry) {
		entries.add(entry);
	}

	public String config(String name) {
		return text(name);
	}
}
