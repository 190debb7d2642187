package MelroLor;

import java.util.Hashtable;

/*
 * The tables job of a tabular model (QueryMode=DAX): one row per table that
 * EVALUATE INFO.TABLES() lists, with its ID as other:daxtableid (the TableID that
 * INFO.MEASURES() gives), then the Measures table of each catalog. The cube
 * (BaseSchemaName) is the request's schemaname, else Model.
 */
public class DaxTablesReader extends MetadataBase implements RestrictionAware {
	private String catalogName;
	private String schemaName;

	public void readTables(Request request) throws OlapException {
		String catalogFilter = resolveCatalog(request);
		schemaName = StringUtils.qualifiedName(schema, StringUtils.qualifiedName(request.getValue("schemaname"), "Model"));
		MetadataReader catalogs = MetadataReader.forConnection(request, properties, true);
		Hashtable<String, String> fields = new Hashtable<>();
		fields.put("[ID]", "other:daxtableid");
		fields.put("[Name]", "TableName");
		fields.put("[Description]", "Description");
		for (String key : catalogs.getNames()) {
			if (!StringUtils.isEmpty(catalogFilter) && !StringUtils.equalsIgnoreCase(catalogFilter, catalogs.getCatalogName(key)))
				continue;
			catalogName = catalogs.getCatalogName(key);
			copySessionId(properties, connection);
			CatalogUtils.applyCatalog(catalogs, catalogName, properties);
			executeWithNameMapping(request, "EVALUATE INFO.TABLES()", fields, this);
			request.setParameter("TableName", "Measures");
			request.setParameter("other:uniquename", "[Measures]");
			processRow(request.getRow());
		}
	}

	@Override
	public void processRow(MetadataRow row) throws OlapException {
		context.setParameter("BaseSchemaName", schemaName);
		context.setParameter("BaseCatalogName", catalogName);
		context.setParameter("TableType", "VIEW");
		context.commitRow();
	}
}
