package MelroLor;

/*
 * Copies the chosen catalog into a command's property row.
 */
public final class CatalogUtils {

	private CatalogUtils() {
	}

	// The catalog to send: the server name of the catalog key.
	public static void applyCatalog(MetadataReader reader, String key, MetadataRow properties) {
		properties.put("catalog", reader.getType(key));
	}

	// The catalog of a catalog's info row (see MetadataReader.getSchema).
	public static void applySchema(MetadataRow info, MetadataRow properties) {
		if (info != null)
			properties.put("catalog", info.getValue("CATALOG_NAME"));
	}
}
