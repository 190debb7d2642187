package MelroLor;

/*
 * The column part of a DDL statement: its column declarations.
 */
public class ColumnSpec {

	private final ObjectList<ColumnDef> columns;
	private final boolean ifExists;
	private final boolean cascade;

	public ColumnSpec(ObjectList<ColumnDef> columns, boolean ifExists, boolean cascade) {
		this.columns = columns;
		this.ifExists = ifExists;
		this.cascade = cascade;
	}

	public ObjectList<ColumnDef> getColumns() {
		return columns;
	}
}
