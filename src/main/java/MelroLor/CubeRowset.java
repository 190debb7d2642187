package MelroLor;

import java.util.Hashtable;

public class CubeRowset extends MetadataBase implements RestrictionAware, CatalogAware
{
    private CatalogCache catalogs;
    private String catalogName;

    @Override
    public String getDefaultName()
    {
        return "";
    }

    @Override
    public void fetchRowset(ConnectionContext context) throws OlapException
    {
        this.initialize(context);
        RestrictionHelper.applyRestrictions(context, this.properties, this.connection);
        this.listCatalogCubes(context);
    }

    public void listCatalogCubes(ConnectionContext context) throws OlapException
    {
        try
        {
            String qualifiedCatalogName = this.resolveCatalog(context);
            this.catalogs = CatalogCache.forConnection(context, this.properties, true);
            MetadataBase.copySessionId(this.properties, this.connection);
            boolean hasQualfier = !TextHelper.isNullOrEmpty(qualifiedCatalogName);
            for (String category : this.catalogs.getNames())
            {
                MetadataBase.copySessionId(this.properties, this.connection);
                String cubeNamespace = this.catalogs.getCatalogName(category);
                if (!hasQualfier || TextHelper.equalsIgnoreCase(qualifiedCatalogName, cubeNamespace))
                {
                    this.catalogName = cubeNamespace;
                    CatalogUtils.selectCatalog(this.catalogs, this.catalogName, this.properties);
                    this.listCubes(context);
                }
            }
            return;
        }
        catch (OlapException e)
        {
            if (ErrorFactory.isSessionExpired(e))
            {
                this.clearSessionId();
            }

            throw e;
        }
    }

    private void listCubes(ConnectionContext context) throws OlapException
    {
        String restrictedCubeName;
        if (!TextHelper.isNullOrEmpty(this.schema))
        {
            restrictedCubeName = this.schema;
        }
        else
        {
            restrictedCubeName = context.getProperty("schemaname");
        }

        StringBuilder clause = new StringBuilder();
        appendWhereClause(clause, "CUBE_SOURCE", "=", "1");
        String baseCatalog = this.catalogs.getType(this.catalogName);
        appendWhereClause(clause, "CATALOG_NAME", "=", baseCatalog);
        this.properties.put("catalog", baseCatalog);
        if (!TextHelper.isNullOrEmpty(restrictedCubeName))
        {
            appendWhereClause(clause, "CUBE_NAME", "=", restrictedCubeName);
        }

        String command = TextHelper.formatWith("select [CATALOG_NAME], [CUBE_NAME] from $system.mdschema_cubes {0}", clause.toString());
        this.properties.put("command_statement", command);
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
            if (ErrorFactory.isSessionExpired(e))
            {
                throw e;
            }

            if (this.connection.getBoolean("ReportMetadataExceptions", false))
            {
                throw e;
            }

            this.connection.log(1, LogCategory.METADATA, "Failed to list cubes from catalog \'" + this.catalogName + "\': " + TextHelper.getErrorMessage(e));
        }

        this.setRows(cmd.getResult());
    }

    @Override
    public void finish(ConfigStore context) throws OlapException
    {
        this.context.setValue("BaseCatalogName", this.catalogName);
        this.context.commit();
    }
}
