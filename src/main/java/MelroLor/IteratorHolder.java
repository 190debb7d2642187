package MelroLor;

/*
 * The row cursor of a query, kept in the StateStore for the next page.
 */
public class IteratorHolder {
	final Rowset rowset;

	public IteratorHolder(Rowset rowset) {
		this.rowset = rowset;
	}
}
