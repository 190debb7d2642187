package MelroLor;

/*
 * A select column named with its table, schema and catalog.
 */
public class QualifiedColumn extends ColumnReference {

	private final String tableName;
	private final String schemaName;
	private final String catalogName;

	public QualifiedColumn(String name, String alias, String tableName, boolean quoted, String schemaName, String catalogName) {
		super(tableName == null ? null : Formatter.builder(catalogName, schemaName, tableName).build(), name, alias);
		this.tableName = tableName;
		this.schemaName = schemaName;
		this.catalogName = catalogName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public String getCatalogName() {
		return catalogName;
	}

	@Override
	public String toString() {
		return tableName == null ? name : tableName + "." + name;
	}
}
