package MelroLor;

/*
 * The filter state of a cursor.
 */
public class FilterState {

	private int filterCount;

	public void reset() {
		filterCount = 0;
	}
}
