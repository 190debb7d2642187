package MelroLor;

/*
 * Stand-in (stubs/engines) for the outside SSH client component.
 * Settings of an SSH session, kept for SshSessionAdapter, which forwards its
 * SshListener events.
 */
public class SshClient extends ComponentEngine implements SshConfig {

	final SshListener listener;

	public SshClient(SshListener listener, Object owner) {
		super(owner);
		this.listener = listener;
	}

	public void setEnabled(boolean value) {
		set("Enabled", value);
	}

	public void setUser(String value) {
		set("User", value);
	}

	public void setAuthMode(int value) {
		set("AuthMode", value);
	}

	public void setCompressionEnabled(boolean value) {
		set("CompressionEnabled", value);
	}

	public void setPassword(String value) {
		set("Password", value);
	}

	public void setProtocolVersion(int value) {
		set("ProtocolVersion", value);
	}

	public void setCompressionAlgorithms(String value) {
		set("CompressionAlgorithms", value);
	}

	public void setEncryptionAlgorithms(String value) {
		set("EncryptionAlgorithms", value);
	}

	public void setMacAlgorithms(String value) {
		set("MacAlgorithms", value);
	}

	public void setHost(String value) {
		set("Host", value);
	}

	public void setPort(int value) {
		set("Port", value);
	}

	public void setHostKey(String value) {
		set("HostKey", value);
	}

	public void setRekeyLimit(long value) {
		set("RekeyLimit", value);
	}

	public void setTimeout(int value) {
		set("Timeout", value);
	}

	public String getValueAsString(String name) {
		return text(name);
	}
}
