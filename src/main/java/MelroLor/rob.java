package MelroLor;

/*
 * The columns a load job writes.
 */
public class rob {

	private final String[] columns;

	public rob(String[] columns) {
		this.columns = columns;
	}
}
