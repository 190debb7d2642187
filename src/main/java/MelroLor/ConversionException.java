package MelroLor;

/*
 * A text that cannot be converted to the type asked for.
 */
public class ConversionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConversionException(String message) {
		super(message);
	}
}
