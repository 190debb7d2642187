package MelroLor;

import java.util.HashMap;
import java.util.Hashtable;

public class SapTablesRowset extends CubeDimensionsRowset implements RestrictionAware, CatalogAware {
    /**
     * The schema names collected from the returned rows.
     */
    private HashMap<String,String> schemaNames;

    /**
     * The cache that stores the catalog names and their types.
     */
    private CatalogCache catalogs2;

    private String catalogName2;

    /**
     * True when MDSCHEMA_MEASUREGROUPS is in progress.
     */
    private boolean measureMode;

    @Override
    public String getRowsetName()
    {
        return "";
    }

    @Override
    public void populate(ConnectionContext context)
        throws OlapException
    {
        initialize(context);

        RequestInitializer.initialize(context, properties, connection);

        populateCatalogs(context);
    }

    @Override
    public void populateCatalogs(ConnectionContext context)
        throws OlapException
    {
        String catalogFilter = resolveCatalog(context);


        String schemaFilter = context.getProperty("schemaname");
        catalogs2 = CatalogCache.forConnection(context, properties, true);
        boolean hasCatalogFilter = !StringUtils.isNullOrEmpty(catalogFilter);
        for (String catalogName : catalogs2.getNames()) {
            MetadataBase.copySessionId(properties, connection);

            String catalogCaption = catalogs2.getCatalogName(catalogName);
            if (!hasCatalogFilter ||
                StringUtils.isEqual(catalogFilter, catalogCaption)) {
                catalogName2 = catalogCaption;
                populateForSchema(context, schemaFilter);
            }
        }
    }

    @Override
    public void populateForSchema(ConnectionContext context, String schemaFilter)
        throws OlapException
    {
        try {
            if (!AccessChecker.isAllowed(context)) {
                return;
            }

            properties.set("catalog", catalogs2.getType(catalogName2));
            schemaNames = new HashMap<String,String>();

            addDimensionRestrictions(context);

            // One measures row per collected schema.
            for (String groupName : StringUtils.keys(schemaNames)) {

                // add row for the measures dimension
                context.setValue("TableName", "Measures");
                context.setValue("other:uniquename", "[Measures]");
                context.setValue("BaseSchemaName", groupName);
                context.setValue("BaseCatalogName", catalogName2);
                context.setValue("TableType", "VIEW");
                context.addRow();
            }

            for (String groupName : StringUtils.keys(schemaNames)) {
                // add row for the SapVariables dimension
                context.setValue("TableName", "SAPVARIABLES");
	            context.setValue("BaseSchemaName", groupName);
	            context.setValue("BaseCatalogName", catalogName2);
	            context.setValue("TableType", "VIEW");
	            context.addRow();
	        }

        } catch (OlapException olap) {
            if (ErrorFactory.isSessionError((Exception) olap)) {
                clearSessionId();
            }
            throw ErrorFactory.wrap(
                olap,
                new ErrorInfo(
                    ErrorCategory.METADATA,
                    393220,
                    StringUtils.getMessage(olap)))
                .setRecoverable(false);
        }
    }

    private Hashtable<String, String> buildRestrictions(ConnectionContext context)
	    throws OlapException
	{
	    Hashtable<String, String> restrictions = new Hashtable<String, String>();

	    if (!StringUtils.isNullOrEmpty(context.getProperty("schemaname"))) {
	        restrictions.put("CUBE_NAME", context.getProperty("schemaname"));
	    }

	    return restrictions;
	}

    /**
     * Requests the dimensions, restricted to the requested cube.
     * @param context Context
     * @throws OlapException
     */
    @Override
    protected void addDimensionRestrictions(ConnectionContext context)
    throws OlapException
    {
        measureMode = false;

        properties.set("requesttype", "MDSCHEMA_DIMENSIONS");
        properties.set(
            "__IN_RESTRICTIONS",
            XmlSoapBuilder.buildRestrictions(
                buildRestrictions(context)));

        context.setValue("renamemap", buildRenameMap(false));
        executeRequest(context);
    }

    /**
     * Requests the measure groups, restricted to the requested cube.
     * @param context Context
     * @throws OlapException
     */
    @Override
    protected void addMeasureGroupRestrictions(ConnectionContext context)
    throws OlapException
    {
        measureMode = true;

        properties.set("requesttype", "MDSCHEMA_MEASUREGROUPS");
        properties.set(
            "__IN_RESTRICTIONS",
            XmlSoapBuilder.buildRestrictions(
                buildRestrictions(context)));

        context.setValue("renamemap", buildRenameMap(true));
        executeRequest(context);
    }

    /**
     * Executes a MDSCHEMA request.
     * @param context RequestContextImpl
     * @throws OlapException
     */
    @Override
    protected void executeRequest(ConnectionContext context)
    throws OlapException
    {
        MetadataRequest req = new MetadataRequest();
        context.execute(
            req,
            properties,
            this);

        processResponse(req.getResponse());
    }

    /**
     * Copies a returned row and collects its schema name.
     * @param row MetadataRow
     * @throws OlapException
     */
    @Override
    public void addMeasureRow(MetadataRow row)
    throws OlapException
    {
        MetadataRow newRow = context.newRow();
        newRow.setModified(true);
        newRow.putAll(row.getColumns());
        newRow.putAll(row.getValues());

        if (measureMode) {
            // set the uniquename to the measures dimension
            newRow.setValue("other:uniquename", "[Measures]");
        } else if (StringUtils.isEqual(
                newRow.getValue(
                    "other:uniquename"), "[Measures]"))
        {
            // skip measures rows
            return;
        }

        String schemaName =
            newRow.getValue(
                "BaseSchemaName");

        if (!StringUtils.isNullOrEmpty(schemaName)) {
            schemaNames.put(schemaName, schemaName);
        }
        newRow.setValue(
            "BaseCatalogName",
            catalogName2);
        newRow.setValue(
            "TableType",
            "VIEW");

        context.addRow();
    }
}

// End SapTablesRowset.java
