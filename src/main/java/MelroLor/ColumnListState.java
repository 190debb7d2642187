package MelroLor;

/*
 * The columns a cursor sorts or groups by (none are kept: nothing adds or reads them).
 */
public class ColumnListState {

	public void clear() {
	}
}
