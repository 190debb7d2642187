package MelroLor;

/*
 * A subquery in a select list: SELECT (SELECT ...) AS x, or a LATERAL one.
 */
public class QuerySource extends ColumnReference {

	private final BlockMarker query;
	private final ObjectList<String> columnAliases;
	private final boolean lateral;

	public QuerySource(String name, String alias, BlockMarker query, ObjectList<String> columnAliases, boolean lateral) {
		super(null, name, alias);
		this.query = query;
		this.columnAliases = columnAliases;
		this.lateral = lateral;
	}

	public BlockMarker getQuery() {
		return query;
	}

	public ObjectList<String> getColumnAliases() {
		return columnAliases;
	}

	public boolean isLateral() {
		return lateral;
	}

	@Override
	public String toString() {
		return "(" + query + ")";
	}
}
