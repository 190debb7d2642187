/*
 * Lists the cubes of one or all catalogs on the connection as metadata rows. execute initializes
 * the request, applies restrictions, then calls listCatalogCubes. That method walks every name the
 * MetadataReader reports and, for each catalog that matches the requested one, calls listCubes.
 * listCubes runs a select against $system.mdschema_cubes through the request, and processRow
 * stamps each returned row with the current catalog before committing it. The catalogs and
 * catalogName fields carry state between these methods, so processRow relies on listCatalogCubes
 * having set catalogName first.
 */
package MelroLor;

import java.util.Hashtable;

public class CubeRowset extends MetadataBase implements RestrictionAware, CatalogAware
{
    private MetadataReader catalogs;
    private String catalogName;

    @Override
    public String getName()
    {
        return "";
    }

    @Override
    public void execute(Request context) throws OlapException
    {
        this.initialize(context);
        RequestInitializer.applyRestrictions(context, this.properties, this.connection);
        this.listCatalogCubes(context);
    }

    public void listCatalogCubes(Request context) throws OlapException
    {
        try
        {
            String qualifiedCatalogName = this.resolveCatalog(context);
            this.catalogs = MetadataReader.forConnection(context, this.properties, true);
            MetadataBase.copySessionId(this.properties, this.connection);
            // An empty qualifier means no filter, so cubes from every catalog are listed.
            boolean hasQualfier = !StringUtils.isEmpty(qualifiedCatalogName);
            for (String category : this.catalogs.getNames())
            {
                // Repeated for each catalog so that every iteration starts from the current
                // session id.
                MetadataBase.copySessionId(this.properties, this.connection);
                String cubeNamespace = this.catalogs.getCatalogName(category);
                // The match ignores case, so a qualifier "Sales" selects the namespace "SALES".
                if (!hasQualfier || StringUtils.equalsIgnoreCase(qualifiedCatalogName, cubeNamespace))
                {
                    // Must be set before listCubes runs, since both listCubes and processRow read
                    // it.
                    this.catalogName = cubeNamespace;
                    CatalogUtils.applyCatalog(this.catalogs, this.catalogName, this.properties);
                    this.listCubes(context);
                }
            }
            return;
        }
        catch (OlapException e)
        {
            // A session error clears the stored session id; every OlapException is still rethrown.
            if (ErrorFactory.isSessionError(e))
            {
                this.clearSessionId();
            }

            throw e;
        }
    }

    private void listCubes(Request context) throws OlapException
    {
        String restrictedCubeName;
        // A non-empty schema field takes precedence over the request's "schemaname" value.
        if (!StringUtils.isEmpty(this.schema))
        {
            restrictedCubeName = this.schema;
        }
        else
        {
            restrictedCubeName = context.getValue("schemaname");
        }

        StringBuilder clause = new StringBuilder();
        appendWhereClause(clause, "CUBE_SOURCE", "=", "1");
        // The catalog filter and the "catalog" property use getType's value for the current
        // catalog, not the catalog name itself.
        String baseCatalog = this.catalogs.getType(this.catalogName);
        appendWhereClause(clause, "CATALOG_NAME", "=", baseCatalog);
        this.properties.put("catalog", baseCatalog);
        // Without a cube restriction, all cubes of the catalog with CUBE_SOURCE 1 are returned.
        if (!StringUtils.isEmpty(restrictedCubeName))
        {
            appendWhereClause(clause, "CUBE_NAME", "=", restrictedCubeName);
        }

        String command = StringUtils.format("select [CATALOG_NAME], [CUBE_NAME] from $system.mdschema_cubes {0}", clause.toString());
        this.properties.put("command_statement", command);
        // Renames the result columns CATALOG_NAME and CUBE_NAME to BaseCatalogName and
        // BaseSchemaName.
        Hashtable mapRow = new Hashtable();
        mapRow.put("CATALOG_NAME", "BaseCatalogName");
        mapRow.put("CUBE_NAME", "BaseSchemaName");
        context.setProperty("renamemap", mapRow);
        XmlaExecuteCommand cmd = new XmlaExecuteCommand();
        CatalogUtils.applySchema(this.catalogs.getSchema(this.catalogName), this.properties);
        try
        {
            context.execute(cmd, this.properties, this);
        }
        catch (OlapException e)
        {
            if (ErrorFactory.isSessionError(e))
            {
                throw e;
            }

            if (this.connection.getBoolean("ReportMetadataExceptions", false))
            {
                throw e;
            }

            this.connection.log(1, LogCategory.METADATA, "Failed to list cubes from catalog \'" + this.catalogName + "\': " + StringUtils.getErrorMessage(e));
        }

        // Runs even after a logged failure.
        this.setSessionId(cmd.getResult());
    }

    @Override
    public void processRow(MetadataRow row) throws OlapException
    {
        // Overwrites the renamed CATALOG_NAME value with the namespace name chosen in
        // listCatalogCubes.
        this.context.setParameter("BaseCatalogName", this.catalogName);
        this.context.commitRow();
    }
}
