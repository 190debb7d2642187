/*
 * Turns requested database names into a Database through the connection's metadata, and can run a
 * database command on a request's filter. With an empty name list, both resolveDatabases and
 * applyDatabaseFilter fall back to the connection's default database, or to INFORMATION_SCHEMA
 * when there is none. Both treat a non-null multiDatabase setting as multi-database mode.
 */
package MelroLor;

abstract class DatabaseResolver implements DatabaseSource
{
	protected final ConnectionFactory connectionFactory;
	protected Connection connection;
	protected final MetadataCache metadataCache;
	protected final static Settings defaultSettings = new Settings();
	
	protected DatabaseResolver(Connection connection, ConnectionFactory connectionFactory) {
		this.connection = connection;
		this.connectionFactory = connectionFactory;
		this.metadataCache = new MetadataCache(this.connection);
	}
	
	/**
	 * Unlike resolveDatabases, this lookup ignores multiDatabase, and an unknown name raises an
	 * error that names it.
	 */
	protected Database resolveDatabase(final String databaseName) throws Exception{
		final DatabaseEntry entry = this.connection.getMetadata().find(databaseName);		
		if(entry != null) {
			return entry.getDatabase();
		}
		else {
			throw ErrorFactory.create(new ErrorInfo(MessageFormatter.format(
					"Unknown database '{0}'.", new Object[] { databaseName })));
		}
	}

	protected Database resolveDatabases(String[] databases) throws Exception {
		String databaseName;
		
		// With two or more names no lookup happens: the configured multiDatabase is returned, or
		// an exception is thrown when none is set.
		if (databases.length > 1) {
			if (this.connection.getSettings().multiDatabase == null) {
				throw new MultiDatabaseException(Messages.format("The Query on multiple databases is not supported."));
			}
			return this.connection.getSettings().multiDatabase;
		}
		else if (databases.length == 0) {
			if (connection.hasDefaultDatabase()) {
				databases = new String[] { connection.getDefaultDatabase() };
			}
			else {
				databases = new String[] { "INFORMATION_SCHEMA" };
			}
		}
		databaseName = databases[0];

		final DatabaseEntry entry = this.connection.getMetadata().find(databaseName);

		if (entry != null) {
			// System databases resolve to their own entry even when multiDatabase is set, so
			// ["mysql"] yields mysql's Database while ["sales"] yields multiDatabase if one is
			// configured.
			if (StringUtils.equalsIgnoreCase("INFORMATION_SCHEMA", databaseName)
					|| StringUtils.equalsIgnoreCase("mysql", databaseName)
					|| StringUtils.equalsIgnoreCase("CData", databaseName))
			{
				return entry.getDatabase();
			}
			else {
				if (this.connection.getSettings().multiDatabase != null) {
					return this.connection.getSettings().multiDatabase;
				}
				else {
					return entry.getDatabase();
				}
			}
		}
		else {
			throw ErrorFactory.create(new ErrorInfo(MessageFormatter.format(
					"Unknown database '{0}'.", new Object[] { databaseName })));
		}
	}
	
	protected void applyDatabaseFilter(RequestHolder request, String[] databases) {
		// Several names or a missing filter leave the request unchanged.
		if (databases.length > 1 || request.getFilter() == null) {
			return;
		}
		
		String databaseName = null;

		if (databases.length == 0) {
			if (connection.hasDefaultDatabase()) {
				databases = new String[] { connection.getDefaultDatabase() };
			}
			else {
				databases = new String[] { "INFORMATION_SCHEMA" };
			}
		}

		databaseName = databases[0];
		
		// Unlike resolveDatabases, CData is not exempted here, so it still gets a DatabaseCommand.
		if (StringUtils.equalsIgnoreCase("INFORMATION_SCHEMA", databaseName)
				|| StringUtils.equalsIgnoreCase("mysql", databaseName)) {
			return;
		}
		Command command = null;
		// With no multiDatabase the command gets 1 and no name; otherwise it gets 3 plus the
		// resolved name.
		if (this.connection.getSettings().multiDatabase == null) {
			command = new DatabaseCommand(null, 1);
		}
		else {
			command = new DatabaseCommand(null, 3);
			((DatabaseCommand)command).setDatabase(databaseName);
		}
		
		command.execute(request.getFilter(), null, Options.of(request.getFilter()));
	}
}
