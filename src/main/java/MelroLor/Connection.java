package MelroLor;

/*
 * The engine's connection to its databases: the catalog of databases, the
 * settings and the default database (null for none).
 */
public class Connection {

	private final MetadataCache metadata = new MetadataCache(this);
	private final Settings settings = new Settings();
	private final String defaultDatabase;

	public Connection(String defaultDatabase) {
		this.defaultDatabase = defaultDatabase;
	}

	public MetadataCache getMetadata() {
		return metadata;
	}

	public Settings getSettings() {
		return settings;
	}

	public boolean hasDefaultDatabase() {
		return defaultDatabase != null;
	}

	public String getDefaultDatabase() {
		return defaultDatabase;
	}
}
