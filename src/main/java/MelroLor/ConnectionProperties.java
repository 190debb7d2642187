package MelroLor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * A connection to an OLAP source and its settings. Holds the rows of the
 * columns job loaded on it (BaseCatalogName, BaseSchemaName, TableName,
 * ColumnName, DataTypeName, other:*), which the column look-up reads.
 */
public class ConnectionProperties {

	private final HashMap<String, String> properties = new HashMap<String, String>();
	private final List<Map<String, String>> columnRows = new ArrayList<Map<String, String>>();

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

	public String getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}
}
