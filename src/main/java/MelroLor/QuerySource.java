package MelroLor;

/*
 * A subquery used as an item of a select list.
 */
public class QuerySource extends ColumnReference {

	private final BlockMarker query;

	public QuerySource(BlockMarker query, String alias) {
		super(null, null, alias);
		this.query = query;
	}

	@Override
	public String toString() {
		return "(" + query + ")";
	}
}
