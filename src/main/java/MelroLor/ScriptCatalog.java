/*
 * Provides per-catalog lookup of built-in script texts and parameter lists, both held in static
 * tables keyed by upper-case catalog name. The static initializer fills these tables once, when
 * the class loads. forCatalog then wraps the stored tables in a new instance, and the instance
 * methods look scripts up by upper-casing the requested name. Instances share the static tables
 * rather than copies of them, so a change made through one instance is seen by every later
 * instance for that catalog.
 */
package MelroLor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/*
 * Holds the built-in scripts of the SAPBusinessWarehouse catalog, keyed by
 * upper-case script name.
 */
public class ScriptCatalog {
	
	/**
	 * Maps an upper-case catalog name to its script table, where each script table maps an
	 * upper-case file-style name such as SYS_TABLES.RSD to that script's text.
	 */
	private static Hashtable<String, Hashtable<String, String>> catalogScripts = new Hashtable<>();
	/**
	 * Maps an upper-case catalog name to its parameter list; it is declared before the static
	 * block, so it already exists when initCatalogs runs.
	 */
	private static Hashtable<String, List<String[]>> catalogParams = new Hashtable<>();
	
	/**
	 * These empty defaults remain when forCatalog is asked for an unknown catalog, so script
	 * lookups return null and getParams returns an empty list instead of failing.
	 */
	private Hashtable<String, String> scripts = new Hashtable<>();
	private List<String[]> params = new ArrayList<>();
	
	/**
	 * Private so that instances come only from forCatalog or getDefault.
	 */
	private ScriptCatalog() {
	}
	
	public String getScript(String scriptName) {
		String script = null;
		// A null or empty name returns null without touching the table.
		if ((scriptName != null) && (scriptName.length() > 0)) {
			// Lookups ignore case because the stored keys are upper case, so sys_tables.rsd
			// becomes SYS_TABLES.RSD and matches. The extension is part of the key, so a name
			// given without it does not match.
			String key = scriptName.toUpperCase();
			if (scripts.containsKey(key)) {
				script = scripts.get(key);
			}
		}
		return script;
	}
	
	public List<String[]> getParams() {
		// Returns the shared list itself, so a caller that adds to it changes the catalog for
		// every instance.
		return params; 
	}
	
	public boolean hasScript(String scriptName) {
		return (getScript(scriptName) != null);
	}
	
	public String[] getScriptNames() {
		// Hashtable enumeration has no defined order, so callers should not rely on the order of
		// the returned names.
		Enumeration<String> enumeration = scripts.keys();
		String[] scriptNames = new String[scripts.size()];
		int scriptCount = 0;
		while (enumeration.hasMoreElements()) {
			scriptNames[scriptCount	++] = enumeration.nextElement();
		}
		return scriptNames;
	}
	
	public static ScriptCatalog getDefault() throws OlapException {
		return forCatalog("SAPBusinessWarehouse");
	}
	
	public static boolean hasCatalog(String catalogName) {
		// A null name throws NullPointerException here, as it also does in forCatalog.
		String key = catalogName.toUpperCase();
		return catalogScripts.containsKey(key);
	}
	
	public static ScriptCatalog forCatalog(String catalogName) throws OlapException {
		
		String key = catalogName.toUpperCase();
		
		// A fresh instance is built on each call, but for a known catalog its fields point at the
		// same static tables.
		ScriptCatalog catalog = new ScriptCatalog();
		if (catalogScripts.containsKey(key)) {
			catalog.scripts = catalogScripts.get(key);
			catalog.params = catalogParams.get(key);
		}
		return catalog;
	}
	
	private static void initCatalogs() {
		List<String[]> params = null;
		
		params = new ArrayList<>();
		catalogParams.put("SAPBusinessWarehouse".toUpperCase(),params);
		registerParams(params);
		
	}
	
	private static void registerParams(List<String[]> params) {
		
	}
	
	static {
		
		// Runs first to create the parameter list, which relies on catalogParams having been
		// initialized by its field declaration earlier in the class.
		initCatalogs();
		
		Hashtable<String, String> scripts = new Hashtable<>();
		// The table is registered before it is filled; nothing else can read it until class
		// initialization ends.
		catalogScripts.put("SAPBusinessWarehouse".toUpperCase(), scripts);
		Object s = null;
		
		
		// Each script ending in .RSD describes a system table, with its inputs or attributes in
		// rsb:info, and dispatches to a named operation through rsb:call or rsb:push.
		scripts.put("SYS_CATALOGS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_catalogs\" description=\"This lists the catalogs available.\" /><rsb:call op=\"sapbusinesswarehouseadoListCatalogs\"><rsb:push /></rsb:call></rsb:script>");
		
		
		scripts.put("SYS_CONNECT.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Sys_Connect\" description=\"This is a system table that you can use to test a connection.\" /><rsb:call op=\"sapbusinesswarehouseadoTestConnection\" in=\"_input\"></rsb:call></rsb:script>");
		
		
		// Unlike the other scripts, the data script nests its call in an inner script that is
		// restricted to the GET method.
		scripts.put("SYS_DATA.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_data\" description=\"This is a system table that provides data for SAP Business Warehouse. Do not use this table directly.\" /><rsb:script method=\"GET\"><rsb:call op=\"sapbusinesswarehouseadoSelect\" in=\"_input\"><rsb:push /></rsb:call></rsb:script></rsb:script>");
		
		
		scripts.put("SYS_INDEXES.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\"><attr name=\"IndexName\" desc=\"The name of the index.\" /><attr name=\"ColumnName\" desc=\"The name of the column.\" /><attr name=\"CatalogName\" desc=\"The name of the catalog.\" /><attr name=\"SchemaName\" desc=\"The name of the schema.\" /><attr name=\"TableName\" desc=\"The name of the table.\" /><attr name=\"IsUnique\" xs:type=\"boolean\" desc=\"Indicates whether the index value is unique.\" /><attr name=\"IsPrimary\" xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\" /><attr name=\"Type\" desc=\"The type of the column.\" /><attr name=\"SortOrder\" desc=\"The order used in the collation of the index.\" /><input name=\"TableName\" desc=\"The name of the table to list indexes for.\" /></rsb:info><rsb:push op=\"coreListIndexes\" /></rsb:script>");
		
		
		scripts.put("SYS_SCHEMAS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_schemas\" description=\"This lists the schemas available.\"><input name=\"CatalogName\" desc=\"The catalog to retrieve schemas from.\" /></rsb:info><rsb:call op=\"sapbusinesswarehouseadoListCubes\"><rsb:push /></rsb:call></rsb:script>");
		
		
		scripts.put("SYS_TABLECOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_tablecolumns\" description=\"This script lists the table columns.\"><input name=\"TableName\" desc=\"The name of the table to retrieve columns for.\" /><input name=\"CatalogName\" desc=\"The catalog the table is located in.\" /><input name=\"SchemaName\" desc=\"The schema to retrieve views from.\" /></rsb:info><rsb:call op=\"sapbusinesswarehouseadoListColumns\"><rsb:push /></rsb:call></rsb:script>");
		
		
		scripts.put("SYS_TABLES.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_tables\" description=\"This lists the views (called TableName) available.\"><input name=\"CatalogName\" desc=\"The catalog to retrieve views from.\" /><input name=\"SchemaName\" desc=\"The schema to retrieve views from.\" /><input name=\"TableType#\" desc=\"The type of table.\" /></rsb:info><rsb:call op=\"sapbusinesswarehouseadoListViews\"><rsb:push /></rsb:call></rsb:script>");
		
		// The .RSB entries are marked hidden in their info, declare required inputs, and push to
		// core operations.
		scripts.put("SYS_ACTIVATELICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"ProductKey\" required=\"true\" desc=\"The product key to be activated.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>");
		
		scripts.put("SYS_CLEARMETADATACACHE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\"><input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" /><input name=\"Name\" desc=\"The table or procedure name.\" /></rsb:info><rsb:push op=\"coreClearMetadataCache\" /></rsb:script>");
		
		scripts.put("SYS_INSTALLTRIALLICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"Name\" required=\"true\" desc=\"The user name.\" /><input name=\"Email\" required=\"true\" desc=\"The user email address.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>");
		
		// This entry only declares an internal extension column and makes no call.
		scripts.put("SYS_EXTENSIONCOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\"><attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" /></rsb:info></rsb:script>");
		
	}
}
