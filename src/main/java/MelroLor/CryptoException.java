package MelroLor;

/*
 * An error of the cipher modes (bad parameters, failed authentication).
 */
public class CryptoException extends Exception {

	private static final long serialVersionUID = 1L;

	public CryptoException(String message) {
		super(message);
	}
}
