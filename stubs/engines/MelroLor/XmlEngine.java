package MelroLor;

/*
 * Stand-in (stubs/engines) for the outside XML formatting component engine.
 * Engine of XmlEngineAdapter: formats a text as the prefix followed by the
 * text escaped for XML. A character XML does not allow is dropped, or in
 * strict mode is an error. Its listener takes its ProtocolListener events.
 */
public class XmlEngine extends ComponentEngine {

	final ProtocolListener listener;

	public XmlEngine(ProtocolListener listener, Object owner) {
		super(owner);
		this.listener = listener;
	}

	public void setStrict(boolean value) {
		set("Strict", value);
	}

	public void setMode(int value) {
		set("Mode", value);
	}

	public void setPrefix(String value) {
		set("Prefix", value);
	}

	public String format(String text) {
		StringBuilder kept = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r')
				kept.append(c);
			else if (Boolean.parseBoolean(text("Strict")))
				throw new ContentException(204, "Character " + (int) c + " is not allowed in XML.");
		}
		return text("Prefix") + StringUtils.escapeXml(kept.toString());
	}
}
