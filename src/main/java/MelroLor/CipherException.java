package MelroLor;

/*
 * An error of the GCM cipher steps (wrong call order, bad arguments).
 */
public class CipherException extends Exception {

	private static final long serialVersionUID = 1L;

	public CipherException(String message) {
		super(message);
	}
}
