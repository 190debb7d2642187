package MelroLor;

/*
 * A value outside the range a data source can store.
 */
public class zvc extends Exception {

	private static final long serialVersionUID = 1L;

	public zvc(String message) {
		super(message);
	}
}
