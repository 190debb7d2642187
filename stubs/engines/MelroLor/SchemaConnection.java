package MelroLor;

/*
 * Stand-in (stubs/engines) for the outside catalogue-connection component engine.
 * Engine of ForwardingListener: keeps the catalogue connection's settings;
 * its listener takes its SchemaSink events.
 */
public class SchemaConnection extends ComponentEngine {

	final SchemaSink listener;

	public SchemaConnection(SchemaSink listener, Object owner) {
		super(owner);
		this.listener = listener;
	}

	public void setCompression(boolean value) {
		set("Compression", value);
	}

	public void setTimeout(int value) {
		set("Timeout", value);
	}

	public void setPort(int value) {
		set("Port", value);
	}

	public void setSchema(String value) {
		set("Schema", value);
	}

	public void setCatalog(String value) {
		set("Catalog", value);
	}

	public void setLocale(String value) {
		set("Locale", value);
	}

	public void setSecure(boolean value) {
		set("Secure", value);
	}

	public String readString(String name) {
		return text(name);
	}
}
