package MelroLor;

/* The certificates, log level and checking flags of a MessageLogger. */
class KeyManager {
	private byte[] encryptionCertificate = CryptoConfig.EMPTY_BYTES;
	private byte[] signingCertificate = CryptoConfig.EMPTY_BYTES;
	private int logLevel = 1;
	private boolean verifyHeaders;
	private boolean validatePGPParams;

	public KeyManager(MessageLogger logger, Object container) {
	}

	public void setEncryptionCertificate(byte[] value) {
		encryptionCertificate = value;
	}

	public void setSigningCertificate(byte[] value) {
		signingCertificate = value;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(int level) {
		logLevel = level;
	}

	public boolean isVerifyHeaders() {
		return verifyHeaders;
	}

	public void setVerifyHeaders(boolean value) {
		verifyHeaders = value;
	}

	public boolean isValidatePGPParams() {
		return validatePGPParams;
	}

	public void setValidatePGPParams(boolean value) {
		validatePGPParams = value;
	}
}
