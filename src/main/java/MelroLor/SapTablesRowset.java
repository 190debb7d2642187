/*
 * Builds table rows from catalog metadata. execute walks the catalogs and, for each one that
 * passes the catalog filter and the access check, requests its dimensions. processRow copies each
 * returned row into the context and collects its schema name. readCube then adds one Measures row
 * and one SAPVARIABLES row per collected schema. The fields currentCatalog, schemaNames, catalogs
 * and measureMode carry state between these steps, so a catalog's rows must be finished before the
 * next catalog starts.
 */
package MelroLor;

import java.util.HashMap;
import java.util.Hashtable;

public class SapTablesRowset extends CubeTablesReader implements RestrictionAware, CatalogAware {
    /**
     * The schema names collected from the returned rows.
     */
    private HashMap<String,String> schemaNames;

    /**
     * The cache that stores the catalog names and their types.
     */
    private MetadataReader catalogs;

    private String currentCatalog;

    /**
     * True when MDSCHEMA_MEASUREGROUPS is in progress.
     */
    private boolean measureMode;

    @Override
    public String getName()
    {
        return "";
    }

    @Override
    public void execute(Request context)
        throws OlapException
    {
        // The request's restrictions are applied to the shared properties before any catalog is
        // read, so every metadata request made later carries them.
        initialize(context);

        RequestInitializer.applyRestrictions(context, properties, connection);

        iterateCatalogs(context);
    }

    @Override
    public void iterateCatalogs(Request context)
        throws OlapException
    {
        // An empty filter means every catalog is read.
        String catalogFilter = resolveCatalog(context);


        String schemaFilter = context.getValue("schemaname");
        // The reader is kept in a field because readCube looks up the type of currentCatalog in
        // it.
        catalogs = MetadataReader.forConnection(context, properties, true);
        boolean hasCatalogFilter = !StringUtils.isEmpty(catalogFilter);
        for (String catalogName : catalogs.getNames()) {
            MetadataBase.copySessionId(properties, connection);

            String catalogCaption = catalogs.getCatalogName(catalogName);
            // The match ignores case: a filter of "Sales" selects a catalog whose caption is
            // "SALES".
            if (!hasCatalogFilter ||
                StringUtils.equalsIgnoreCase(catalogFilter, catalogCaption)) {
                // readCube and processRow both read this, so it must be set before readCube runs.
                currentCatalog = catalogCaption;
                readCube(context, schemaFilter);
            }
        }
    }

    @Override
    public void readCube(Request context, String schemaFilter)
        throws OlapException
    {
        try {
            // When access is refused, this catalog adds no rows and the loop moves on to the next
            // catalog.
            if (!AccessChecker.isAllowed(context)) {
                return;
            }

            properties.put("catalog", catalogs.getType(currentCatalog));
            // A new map for each catalog means the Measures and SAPVARIABLES rows list only the
            // schemas seen in this catalog. The map serves as a set, with each name stored as both
            // key and value.
            schemaNames = new HashMap<String,String>();

            // This must run before the two loops below, because the rows it returns are what fill
            // schemaNames.
            readDimensions(context);

            // One measures row per collected schema.
            for (String groupName : StringUtils.keys(schemaNames)) {

                // add row for the measures dimension
                context.setParameter("TableName", "Measures");
                context.setParameter("other:uniquename", "[Measures]");
                context.setParameter("BaseSchemaName", groupName);
                context.setParameter("BaseCatalogName", currentCatalog);
                context.setParameter("TableType", "VIEW");
                context.commitRow();
            }

            // Example: if the dimension rows named schemas A and B, the first loop adds two
            // Measures rows and this loop adds two SAPVARIABLES rows.
            for (String groupName : StringUtils.keys(schemaNames)) {
                // add row for the SapVariables dimension
                context.setParameter("TableName", "SAPVARIABLES");
	            context.setParameter("BaseSchemaName", groupName);
	            context.setParameter("BaseCatalogName", currentCatalog);
	            context.setParameter("TableType", "VIEW");
	            context.commitRow();
	        }

        } catch (OlapException olap) {
            // A session error clears the stored session id. Any OlapException is then thrown again
            // as a metadata error with code 393220, marked as not recoverable.
            if (ErrorFactory.isSessionError(olap)) {
                clearSessionId();
            }
            throw ErrorFactory.create(
                olap,
                new ErrorInfo(
                    ErrorCategory.METADATA,
                    393220,
                    StringUtils.getErrorMessage(olap)))
                .setRecoverable(false);
        }
    }

    private Hashtable<String, String> buildRestrictions(Request context)
	    throws OlapException
	{
	    Hashtable<String, String> restrictions = new Hashtable<String, String>();

	    // Only schemaname becomes a restriction, under CUBE_NAME. When it is empty, the table
	    // stays empty and the request is not limited to one cube.
	    if (!StringUtils.isEmpty(context.getValue("schemaname"))) {
	        restrictions.put("CUBE_NAME", context.getValue("schemaname"));
	    }

	    return restrictions;
	}

    /**
     * Requests the dimensions, restricted to the requested cube.
     * @param context Context
     * @throws OlapException
     */
    @Override
    protected void readDimensions(Request context)
    throws OlapException
    {
        // With the flag cleared, processRow drops the rows whose unique name is [Measures].
        measureMode = false;

        properties.put("requesttype", "MDSCHEMA_DIMENSIONS");
        properties.put(
            "__IN_RESTRICTIONS",
            XmlSoapBuilder.buildRestrictions(
                buildRestrictions(context)));

        context.setProperty("renamemap", buildRenameMap(false));
        executeXmla(context);
    }

    /**
     * Requests the measure groups, restricted to the requested cube.
     * @param context Context
     * @throws OlapException
     */
    @Override
    protected void readSplitMeasures(Request context)
    throws OlapException
    {
        // With the flag set, processRow gives every row the [Measures] unique name instead of
        // dropping it.
        measureMode = true;

        properties.put("requesttype", "MDSCHEMA_MEASUREGROUPS");
        properties.put(
            "__IN_RESTRICTIONS",
            XmlSoapBuilder.buildRestrictions(
                buildRestrictions(context)));

        context.setProperty("renamemap", buildRenameMap(true));
        executeXmla(context);
    }

    /**
     * Executes a MDSCHEMA request.
     * @param context RequestContextImpl
     * @throws OlapException
     */
    @Override
    protected void executeXmla(Request context)
    throws OlapException
    {
        MetadataRequest req = new MetadataRequest();
        // The request runs with the shared properties, and this object is passed along as the
        // handler.
        context.execute(
            req,
            properties,
            this);

        // The session id from the result is kept and used by the requests that follow.
        setSessionId(req.getResult());
    }

    /**
     * Copies a returned row and collects its schema name.
     * @param row MetadataRow
     * @throws OlapException
     */
    @Override
    public void processRow(MetadataRow row)
    throws OlapException
    {
        // The values are copied into the context's current row, which commitRow then emits. The
        // incoming row itself is left unchanged.
        MetadataRow newRow = context.getRow();
        newRow.setActive(true);
        newRow.setColumns(row.getColumns());
        newRow.setValues(row.getValues());

        if (measureMode) {
            // set the uniquename to the measures dimension
            newRow.put("other:uniquename", "[Measures]");
        } else if (StringUtils.equalsIgnoreCase(
                newRow.getValue(
                    "other:uniquename"), "[Measures]"))
        {
            // skip measures rows
            return;
        }

        String schemaName =
            newRow.getValue(
                "BaseSchemaName");

        // Rows without a schema name add no entry to schemaNames, but they are still emitted.
        if (!StringUtils.isEmpty(schemaName)) {
            schemaNames.put(schemaName, schemaName);
        }
        // The catalog name is always replaced with the caption of the current catalog, and the
        // table type is always set to VIEW.
        newRow.put(
            "BaseCatalogName",
            currentCatalog);
        newRow.put(
            "TableType",
            "VIEW");

        context.commitRow();
    }
}

// End SapTablesRowset.java
