package MelroLor;

public abstract class ColumnSource
{
	private final QuerySource source;
	private final ExprList<ColumnReference> columns;

	protected ColumnSource(QuerySource source, ExprList<ColumnReference> columns)
	{
		this.source = source;
		this.columns = columns;
	}

	public QuerySource getSource()
	{
		return source;
	}

	public ExprList<ColumnReference> getColumns()
	{
		return columns;
	}
}
