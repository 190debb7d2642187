package MelroLor;

import java.util.HashMap;

/*
 * The databases of a connection by name (ignoring case).
 */
public class MetadataCache {

	private final HashMap<String, DatabaseEntry> entries = new HashMap<String, DatabaseEntry>();

	public MetadataCache(Connection connection) {
	}

	/** Adds a database under a name. */
	public void add(String name, Database database) {
		entries.put(name.toUpperCase(), new DatabaseEntry(database));
	}

	/** The entry of a name, or null. */
	public DatabaseEntry find(String name) {
		return name == null ? null : entries.get(name.toUpperCase());
	}
}
