package MelroLor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/*
 * A connection to an OLAP source and its settings.
 */
public class ConnectionProperties {

	private final HashMap<String, String> properties = new HashMap<String, String>();

	/** A setting (Url, Timeout, _sessionid, catalog, QueryMode, SplitMeasures ...) by name ignoring case, or null. */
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
	public Object getProperty(ConnectionSettingKey key) {
		String value = getProperty(key.name());
		return StringUtils.isEmpty(value) ? new String[0] : value.trim().split("\\s*,\\s*");
	}

	private final Hashtable<String, Object> config = new Hashtable<String, Object>();

	/** Objects kept on the connection by name (sap_variables: the VariableBuilder). */
	public Map<String, Object> getConfig() {
		return config;
	}

	/** Sets a setting; null or "" removes it. */
	public void setOrRemoveProperty(String name, String value) {
		setProperty(name, value);
		if (StringUtils.isEmpty(value))
			properties.remove(name);
	}

	/** An integer setting, or the default when it is not set or not a number. */
	public int getInt(String name, int defaultValue) {
		return StringUtils.toInt(getProperty(name), defaultValue);
	}

	public boolean getBoolean(String name, boolean defaultValue) {
		return StringUtils.toBoolean(getProperty(name), defaultValue);
	}

	/** HTTP Basic credentials from the User and Password settings, or null without a User. */
	public String getAuthorization() {
		if (StringUtils.isEmpty(getProperty("User")))
			return null;
		String pair = getProperty("User") + ":" + StringUtils.qualifiedName(getProperty("Password"), "");
		return "Basic " + StringUtils.encodeBytes(StringUtils.getBytes(pair, "UTF-8"));
	}

	/**
	 * The tables of a catalog's cube (all cubes when schema is null), one table
	 * when table is given: the rows of the tables job run on this connection,
	 * the SAP BW one (SapTablesRowset, as sys_tables lists them), or with
	 * QueryMode=DAX CubeTablesReader, which hands over to DaxTablesReader;
	 * with SplitMeasures one table is also looked for among CubeTablesReader's
	 * split measures tables.
	 */
	public CubeInfo[] getCubeDescriptors(String catalog, String schema, String table) throws Exception {
		MetadataRow input = new MetadataRow();
		input.put("catalogname", catalog);
		input.put("schemaname", schema);
		Request request = new Request(input, this);
		(MetadataBase.isDaxMode(this) ? new CubeTablesReader() : new SapTablesRowset()).execute(request);
		if (table != null && !MetadataBase.isDaxMode(this) && getBoolean("SplitMeasures", false))
			new CubeTablesReader().execute(request); // a split measures table (SapTablesRowset does not split)
		List<CubeInfo> tables = new ArrayList<CubeInfo>();
		for (MetadataRow row : request.getRows())
			if (table == null || StringUtils.equalsIgnoreCase(table, row.getValue("TableName")))
				tables.add(new CubeInfo(row.toMap()));
		return tables.toArray(new CubeInfo[0]);
	}

	/** Writes a message of the given level to standard error when the Verbosity setting reaches it. */
	public void log(int level, LogCategory category, String message) {
		if (getInt("Verbosity", 1) >= level)
			System.err.println("[" + category + "] " + message);
	}

	/** The connection's settings (URL, DriverClass, Driver, DBQ, ...). */
	public HashMap<String, String> getProperties() {
		return properties;
	}
}
