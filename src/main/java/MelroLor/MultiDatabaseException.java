package MelroLor;

/*
 * A query names more than one database and that is not supported.
 */
public class MultiDatabaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public MultiDatabaseException(String message) {
		super(message);
	}
}
