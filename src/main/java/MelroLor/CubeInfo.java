package MelroLor;

/*
 * A table descriptor: one row of the tables job (TableName, BaseSchemaName =
 * the cube, BaseCatalogName, other:* properties).
 */
public class CubeInfo {
	private final MetadataRow row;

	public CubeInfo(MetadataRow row) {
		this.row = row;
	}

	public String getCatalog() {
		return row.getValue("BaseCatalogName");
	}

	// The table name.
	public String getCubeName() {
		return row.getValue("TableName");
	}

	// The cube the table belongs to.
	public String getSchema() {
		return row.getValue("BaseSchemaName");
	}

	public String getProperty(String key) {
		return row.getValue(key);
	}
}
