package MelroLor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/*
 * Metadata look-ups of the SQL translators.
 */
public final class AccessChecker {

	private AccessChecker() {
	}

	/**
	 * The columns of one model table, from the column rows the connection has
	 * loaded. An empty catalog or schema matches any. Throws when the table has
	 * no columns there.
	 */
	public static DimensionIndex fetchColumns(ConnectionProperties connection, String catalog, String schema, String table) throws OlapException {
		ArrayList<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
		for (Map<String, String> row : connection.getColumnRows()) {
			if (StringUtils.equalsIgnoreCase(table, row.get("TableName")) && matches(catalog, row.get("BaseCatalogName"))
					&& matches(schema, row.get("BaseSchemaName"))) {
				columns.add(new ColumnMetadata(row));
			}
		}
		if (columns.isEmpty()) {
			throw ErrorFactory.create("MetadataException", "Table ''{0}'' was not found.", new Object[] { table });
		}
		return new DimensionIndex(columns);
	}

	private static boolean matches(String wanted, String value) {
		return StringUtils.isNullOrEmpty(wanted) || StringUtils.equalsIgnoreCase(wanted, value);
	}
	/** The properties of a connection string k=v;k=v;... (keys as written). */
	public static Hashtable<String, String> b(String text) {
		Hashtable<String, String> properties = new Hashtable<String, String>();
		for (String part : text.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				properties.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
			}
		}
		return properties;
	}
}
