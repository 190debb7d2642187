package MelroLor;

/*
 * Base of every parsed SQL statement. The statement tree is handed in by the
 * caller; the builders read its parts through the subclasses. A statement
 * without a select list, table or WHERE keeps the defaults below.
 */
public abstract class SqlStatement implements Cloneable {

	/** The name-resolution context the statement was parsed in, or null. */
	protected QueryContext context;

	protected SqlStatement() {
	}

	protected SqlStatement(QueryContext context) {
		this.context = context;
	}

	/** The select list; empty for a statement without one. */
	public ObjectList<ColumnReference> getColumns() {
		return new ObjectList<ColumnReference>();
	}

	/** Replaces the select list; ignored by a statement without one. */
	public void setColumns(ObjectList<ColumnReference> columns) {
	}

	/** The FROM table, or null. */
	public Formatter getTable() {
		return null;
	}

	/** The table with this alias or name, or null. */
	public Formatter getTable(String alias) {
		return null;
	}

	public Expression getWhere() {
		return null;
	}

	/** The name of the FROM table. */
	public String getMainTableName() {
		return getTable() == null ? null : getTable().getName();
	}

	/** The name of the table an alias stands for; the text itself when no table has it. */
	public String resolveTableName(String alias) {
		Formatter table = getTable(alias);
		return table == null ? alias : table.getName();
	}

	/** Hands the statement to the visitor. */
	public void accept(ExpressionVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	protected void copyFrom(SqlStatement source) {
		this.context = source.context;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
