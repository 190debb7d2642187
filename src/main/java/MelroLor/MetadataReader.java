package MelroLor;

import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/*
 * The server's catalogs, read once per connection with a DMV on
 * $system.dbschema_catalogs. A catalog's key, display name and the name sent as
 * the XMLA Catalog property are all the server's CATALOG_NAME; its schema info is
 * the catalog's row (CATALOG_NAME, DESCRIPTION). As the ListCatalogs op it lists
 * them as CatalogName rows.
 */
public class MetadataReader implements CatalogAware {
	private static final Map<ConnectionProperties, MetadataReader> cache = Collections.synchronizedMap(new WeakHashMap<>());
	private final LinkedHashMap<String, MetadataRow> catalogs = new LinkedHashMap<>();

	public static MetadataReader forConnection(Request request, MetadataRow properties, boolean useCache) throws OlapException {
		ConnectionProperties connection = (ConnectionProperties) request.getAttribute("connection");
		MetadataReader reader = useCache ? cache.get(connection) : null;
		if (reader != null)
			return reader;
		reader = new MetadataReader();
		MetadataRow row = new MetadataRow();
		row.put("command_statement", "select [CATALOG_NAME], [DESCRIPTION] from $system.dbschema_catalogs");
		row.put("_sessionid", connection.getProperty("_sessionid"));
		XmlaExecuteCommand command = new XmlaExecuteCommand();
		for (MetadataRow catalog : query(request, command, row, "CATALOG_NAME", "DESCRIPTION"))
			if (!StringUtils.isEmpty(catalog.getValue("CATALOG_NAME")))
				reader.catalogs.put(catalog.getValue("CATALOG_NAME"), catalog);
		if (!StringUtils.isEmpty(command.getResult()))
			connection.setOrRemoveProperty("_sessionid", command.getResult());
		cache.put(connection, reader);
		return reader;
	}

	// Empties the cache of catalogs read per connection (the ClearMetadataCache op).
	public static void clearCache() {
		cache.clear();
	}

	// Runs the command on the row and returns its rows, the named columns of the answer kept under their own names.
	static MetadataRow[] query(Request request, CatalogAware command, MetadataRow row, String... columns) throws OlapException {
		Hashtable<String, String> renameMap = new Hashtable<>();
		for (String name : columns)
			renameMap.put(name, name);
		Object saved = request.getAttribute("renamemap");
		request.setProperty("renamemap", renameMap);
		try {
			return request.query(command, row);
		} finally {
			request.setProperty("renamemap", saved);
		}
	}

	public Iterable<String> getNames() {
		return catalogs.keySet();
	}

	// The display name of a catalog key.
	public String getCatalogName(String key) {
		return catalogs.containsKey(key) ? key : null;
	}

	// The name to send as the catalog property.
	public String getType(String key) {
		MetadataRow row = catalogs.get(key);
		return row == null ? null : row.getValue("CATALOG_NAME");
	}

	public MetadataRow getSchema(String key) {
		return catalogs.get(key);
	}

	@Override
	public String getName() {
		return "";
	}

	// The ListCatalogs op: one CatalogName row per catalog of the server.
	@Override
	public void execute(Request request) throws OlapException {
		for (String key : forConnection(request, request.getInput(), true).getNames()) {
			request.setParameter("CatalogName", key);
			request.commitRow();
		}
	}
}
