package MelroLor;

/*
 * A value outside the range a data source can store.
 */
public class ValueOutOfRangeException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValueOutOfRangeException(String message) {
		super(message);
	}
}
