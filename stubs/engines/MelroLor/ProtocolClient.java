package MelroLor;

/*
 * Stand-in (stubs/engines) for the outside protocol client component.
 * Settings of a protocol client, kept for ProtocolLoggerAdapter, which forwards
 * its LogListener events.
 */
public class ProtocolClient extends ComponentEngine {

	final LogListener listener;

	public ProtocolClient(LogListener listener, Object owner) {
		super(owner);
		this.listener = listener;
	}

	public void setEnabled(boolean value) {
		set("Enabled", value);
	}

	public void setHost(String value) {
		set("Host", value);
	}

	public void setUser(String value) {
		set("User", value);
	}

	public void setPassword(String value) {
		set("Password", value);
	}

	public void setDomain(String value) {
		set("Domain", value);
	}

	public void setPath(String value) {
		set("Path", value);
	}

	public void setFileName(String value) {
		set("FileName", value);
	}

	public void setCommand(String value) {
		set("Command", value);
	}

	public void setPort(int value) {
		set("Port", value);
	}

	public void setProxyHost(String value) {
		set("ProxyHost", value);
	}

	public void setProxyPort(int value) {
		set("ProxyPort", value);
	}

	public void setCertificate(byte[] value) {
		set("Certificate", value);
	}

	public void setCertificatePassword(String value) {
		set("CertificatePassword", value);
	}

	public void setCertificateSubject(String value) {
		set("CertificateSubject", value);
	}

	public void setTimeout(int value) {
		set("Timeout", value);
	}

	public String getValueAsString(String name) {
		return text(name);
	}
}
