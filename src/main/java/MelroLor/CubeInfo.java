package MelroLor;

import java.util.Map;
import java.util.TreeMap;

/*
 * A table of a cube model (a dimension or Measures), or a table or view of a
 * data source: one row of the tables job (TableName, BaseSchemaName = the
 * cube, BaseCatalogName, TableType, other:*). Names are found ignoring case.
 */
public class CubeInfo {

	private final Map<String, String> row = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public CubeInfo(Map<String, String> row) {
		this.row.putAll(row);
	}

	public CubeInfo(String catalog, String schema, String cubeName, String type) {
		row.put("BaseCatalogName", catalog);
		row.put("BaseSchemaName", schema);
		row.put("TableName", cubeName);
		row.put("TableType", type);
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
