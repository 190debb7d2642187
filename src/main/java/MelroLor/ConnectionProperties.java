package MelroLor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * A connection to an OLAP source and its settings. Holds the rows of the
 * columns job loaded on it (BaseCatalogName, BaseSchemaName, TableName,
 * ColumnName, DataTypeName, other:*), which the column look-up reads, and
 * the rows of the tables job (TableName, BaseSchemaName, BaseCatalogName,
 * other:*), which the table look-up reads.
 */
public class ConnectionProperties {

	private final HashMap<String, String> properties = new HashMap<String, String>();
	private final List<Map<String, String>> columnRows = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> tableRows = new ArrayList<Map<String, String>>();

	/** The setting of this name (case ignored), or null. */
	public String getProperty(String name) {
		for (Map.Entry<String, String> entry : properties.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(name)) {
				return entry.getValue();
			}
		}
		return null;
	}

	public void setProperty(String name, String value) {
		properties.keySet().removeIf(name::equalsIgnoreCase);
		properties.put(name, value);
	}

	/** A list setting (comma separated) as its items; none when unset. */
	public Object getProperty(dnb key) {
		String value = getProperty(key.name());
		return StringUtils.isEmpty(value) ? new String[0] : value.trim().split("\\s*,\\s*");
	}

	/** Adds rows of the tables job, one per table. */
	public void addTables(List<? extends Map<String, String>> rows) {
		tableRows.addAll(rows);
	}

	public List<Map<String, String>> getTableRows() {
		return tableRows;
	}

	/** Adds rows of the columns job, one per column of a table. */
	public void addColumns(List<? extends Map<String, String>> rows) {
		columnRows.addAll(rows);
	}

	public List<Map<String, String>> getColumnRows() {
		return columnRows;
	}

	/** The connection's settings (URL, DriverClass, Driver, DBQ, ...). */
	public HashMap<String, String> getProperties() {
		return properties;
	}
}
