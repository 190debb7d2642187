package MelroLor;

/*
 * ALTER TABLE t with one alteration.
 */
public class AlterTableStatement extends SqlStatement {

	private final Formatter tableName;
	private TableAlteration alteration;

	public AlterTableStatement(Formatter tableName, TableAlteration alteration) {
		this.tableName = tableName;
		this.alteration = alteration;
	}

	public Formatter getTableName() {
		return tableName;
	}

	public TableAlteration getAlteration() {
		return alteration;
	}

	public void setAlteration(TableAlteration alteration) {
		this.alteration = alteration;
	}
}
