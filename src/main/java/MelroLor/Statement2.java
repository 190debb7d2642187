package MelroLor;

/*
 * Base of every parsed SQL statement. The statement tree is handed in by the
 * caller; the builders read its parts through the subclasses. A statement
 * without a select list, table or WHERE keeps the defaults below.
 */
public abstract class Statement2 {

	public ObjectList<ColumnReference> getColumns() {
		return new ObjectList<ColumnReference>();
	}

	/** The FROM (or target) table, or null. */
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
}
