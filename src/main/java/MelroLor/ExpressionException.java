package MelroLor;

/*
 * An exp= expression that cannot be parsed or evaluated.
 */
public class ExpressionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExpressionException(String message) {
		super(message);
	}
}
