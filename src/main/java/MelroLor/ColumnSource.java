/*
 * Pairs a query source with its column references, both fixed at construction; subclasses supply
 * them through the protected constructor.
 */
package MelroLor;

public abstract class ColumnSource
{
	private final QuerySource source;
	private final ObjectList<ColumnReference> columns;

	protected ColumnSource(QuerySource source, ObjectList<ColumnReference> columns)
	{
		this.source = source;
		this.columns = columns;
	}

	public QuerySource getSource()
	{
		return source;
	}

	public ObjectList<ColumnReference> getColumns()
	{
		// Returns the stored list itself, so caller changes affect this object.
		return columns;
	}
}
