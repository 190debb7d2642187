package MelroLor;

/*
 * Engine of ForwardingListener2: formats a text as the prefix followed by the
 * text escaped for XML. A character XML does not allow is dropped, or in
 * strict mode is an error. Its listener takes its ProtocolListener events.
 */
public class XmlEngine {

	public boolean initializing;

	final ProtocolListener listener;

	final Object owner;

	private boolean strict;

	private int mode;

	private String prefix = "";

	public XmlEngine(ProtocolListener listener, Object owner) {
		this.listener = listener;
		this.owner = owner;
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String format(String text) {
		StringBuilder kept = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r')
				kept.append(c);
			else if (strict)
				throw new ContentException(204, "Character " + (int) c + " is not allowed in XML.");
		}
		return prefix + StringUtils.escapeXml(kept.toString());
	}
}
