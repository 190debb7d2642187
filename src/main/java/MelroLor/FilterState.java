package MelroLor;

/*
 * The filter state of a cursor (none is kept: nothing counts or reads filters).
 */
public class FilterState {

	public void reset() {
	}
}
