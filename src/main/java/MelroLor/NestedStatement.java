package MelroLor;

/*
 * A query block with clauses of its own (GROUP BY, children); base of the
 * SELECT statement.
 */
public abstract class NestedStatement extends BlockMarker {

	public abstract ObjectList<Expression> getGroupBy();
	private final ObjectList<SqlStatement> children = new ObjectList<SqlStatement>();

	/** The blocks nested in this one (subqueries, derived tables). */
	public ObjectList<SqlStatement> getChildren() {
		return children;
	}
}
