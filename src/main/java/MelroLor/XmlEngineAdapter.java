/*
 * Wraps a non-strict XmlEngine and exposes its formatting through formatText. It also relays the
 * engine's message, data and error callbacks to an optional Listener, dropping them when none is
 * set.
 */
package MelroLor;

public class XmlEngineAdapter implements ProtocolListener {
	private XmlEngine engine = null;
	private Listener listener = null;

	public XmlEngineAdapter() {
		this(null);
	}

	public XmlEngineAdapter(Listener listener) {
		this(listener, null);
	}

	public XmlEngineAdapter(Listener listener, Object object) {
		this.listener = listener;
		try {
			// The adapter is the engine's callback target, and also the second argument unless
			// another object is given.
			this.engine = new XmlEngine(this, (object == null ? this : object));
			// The initializing flag is raised around the setup calls and cleared after them.
			this.engine.initializing = true;
			this.engine.setStrict(false);
			this.engine.setMode(0);
			this.engine.setPrefix("");
		} 
		catch (ContentException e) { }
		this.engine.initializing = false;
	}

	public String formatText(String value) {
		try {
			return this.engine.format(value);
		}
		catch (ContentException e) {
			throw new RuntimeWrapperException(e);
		}
	}

	@Override
	public void onMessage(int code, String text) {
		if (this.listener != null) {
			this.listener.onMessage(code, text);
		}
	}

	@Override
	public void onData(byte[] packet) {
		if (this.listener != null) {
			this.listener.onData(packet);
		}
	}

	@Override
	public void onError(int severity, String number, int type, String name,
			String context, String description, int column) {
		if (this.listener != null) {
			this.listener.onError(severity, number, type, name, context, description, column);
		}
	}

}
