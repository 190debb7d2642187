package MelroLor;

/*
 * ALTER TABLE t ALTER COLUMN c SET DATA TYPE type, for each declared column.
 */
public class AlterColumnStatement extends SqlStatement {

	private final boolean ifExists;
	private final ColumnSpec columns;
	private Formatter table;

	public AlterColumnStatement(boolean ifExists, ColumnSpec columns) {
		this.ifExists = ifExists;
		this.columns = columns;
	}

	public ColumnSpec getColumnSpec() {
		return columns;
	}

	@Override
	public Formatter getTable() {
		return table;
	}

	public void setTable(Formatter table) {
		this.table = table;
	}
}
