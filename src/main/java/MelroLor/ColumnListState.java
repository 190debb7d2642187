package MelroLor;

import java.util.ArrayList;

/*
 * The columns a cursor sorts or groups by.
 */
public class ColumnListState {

	private final ArrayList<String> columns = new ArrayList<String>();

	public void clear() {
		columns.clear();
	}
}
