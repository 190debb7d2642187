package MelroLor;

/*
 * Copies a request's restrictions into a command's property row.
 */
public final class RequestInitializer {

	private RequestInitializer() {
	}

	// The request's catalogname, schemaname and tablename, where the row has none of its own.
	public static void applyRestrictions(Request request, MetadataRow properties, ConnectionProperties connection) {
		for (String name : new String[] { "catalogname", "schemaname", "tablename" })
			if (properties.getValue(name) == null && request.getValue(name) != null)
				properties.put(name, request.getValue(name));
	}
}
