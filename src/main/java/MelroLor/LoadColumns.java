package MelroLor;

/*
 * The columns a load job writes.
 */
public class LoadColumns {

	private final String[] columns;

	public LoadColumns(String[] columns) {
		this.columns = columns;
	}
}
