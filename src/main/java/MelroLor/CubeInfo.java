package MelroLor;

import java.util.Map;

/*
 * A table of a cube model (a dimension or Measures): one row of the tables
 * job (TableName, BaseSchemaName = the cube, BaseCatalogName, other:*).
 */
public class CubeInfo {

	private final Map<String, String> row;

	public CubeInfo(Map<String, String> row) {
		this.row = row;
	}

	public String getCatalog() {
		return row.get("BaseCatalogName");
	}

	public String getSchema() {
		return row.get("BaseSchemaName");
	}

	public String getCubeName() {
		return row.get("TableName");
	}

	public String getProperty(String key) {
		return row.get(key);
	}
}
