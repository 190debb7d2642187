package MelroLor;

/*
 * The algorithm lists of an SSH session, each comma-separated in order of preference.
 */
public interface SshConfig {

	void setCompressionAlgorithms(String algorithms);

	void setEncryptionAlgorithms(String algorithms);

	void setMacAlgorithms(String algorithms);
}
