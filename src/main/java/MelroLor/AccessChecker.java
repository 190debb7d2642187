package MelroLor;

import java.util.ArrayList;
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

	/** The HTTP time-out in seconds of the request's connection: its Timeout setting, 60 without one. */
	public static int forRequest(Request request) {
		ConnectionProperties connection = (ConnectionProperties) request.getAttribute("connection");
		return connection == null ? 60 : connection.a("Timeout", 60);
	}

	/** False once the request has committed the rows its MaxRows input asks for (none: no limit). */
	public static boolean isAllowed(Request request) {
		String max = StringUtils.qualifiedName(request.getValue("maxrows"), "0").trim();
		return !max.matches("\\d{1,9}") || Integer.parseInt(max) == 0 || request.getRowCount() < Integer.parseInt(max);
	}

	private static boolean matches(String wanted, String value) {
		return StringUtils.isEmpty(wanted) || StringUtils.equalsIgnoreCase(wanted, value);
	}
}
