/*
 * Adapts the base data source to one SQL backend: it turns on temporary-table and CREATE ... LIKE
 * support in the connection settings, and fills in a rename target's missing catalog and schema
 * from the source table. It publishes a fixed list of column types, plus a UUID entry when the
 * driver reports that type. Column metadata comes from a filtered SELECT over sys_tablecolumns,
 * which queryColumns runs and readColumns turns row by row into ColumnMetadata, with mapJdbcType
 * supplying the extended type code. Temporary tables are made with CREATE ... LIKE wrapped in a
 * NATIVEEXECUTE command. Both getTempTableType and createTempTable choose LOCAL TEMP or TEMP by
 * the server's major version.
 */
package MelroLor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MetaDataDialect extends BaseDataSource
{
    public MetaDataDialect(ConnectionProperties connection)
    {
        super(connection);
    }

    @Override
    public ConnectionSettings getConnectionProperties()
    {
        // The parent's settings are stored in the inherited settings field before the two flags
        // are switched on, so later reads of that field also see temp-table and CREATE LIKE
        // support.
        settings = super.getConnectionProperties();
        settings.useTempTables = true;
        settings.createLikeSupported = true;
        return settings;
    }

    @Override
    public String translateCommand(SqlStatement command) throws Exception
    {
        // Only ALTER TABLE statements are inspected here; every other command goes straight to the
        // parent translation.
        if (command instanceof AlterTableStatement)
        {
            AlterTableStatement createTableCommand = (AlterTableStatement) command;
            // Only a RENAME_TABLE alteration is rewritten; any other alteration reaches the parent
            // unchanged.
            if (createTableCommand.getAlteration().getKind() == AlterationKind.RENAME_TABLE)
            {
                Formatter originalTableName = createTableCommand.getTableName();
                Formatter targetTableName = ((RenameTableAlteration) createTableCommand.getAlteration()).getNewTableName();
                // A rename target without catalog and schema stays in the original table's catalog and schema
                if(StringUtils.isEmpty(targetTableName.getCatalog()) && StringUtils.isEmpty(targetTableName.getSchema()))
                {
                    String tableName = targetTableName.getName();
                    // For example, renaming sales.public.orders to a bare orders_old yields
                    // sales.public.orders_old.
                    targetTableName = Formatter.builder(originalTableName.getCatalog(), originalTableName.getSchema(), tableName).build();
                    // The statement is changed in place by swapping its alteration, so the
                    // caller's command object carries the qualified name afterward.
                    createTableCommand.setAlteration(new RenameTableAlteration(targetTableName));
                }
            }

            return super.translateCommand(createTableCommand);
        }

        return super.translateCommand(command);
    }

    @Override
    protected Vector getTypeInfo() throws SQLException
    {
        // Entries are appended in a fixed order and returned as a raw Vector; the UUID entry, when
        // added, is always last.
        Vector parentTypeList = new Vector();
        DataTypeInfo type = null;
        type = new DataTypeInfo();
        type.typeName = "VARCHAR";
        type.dataType = Types.VARCHAR;
        type.precision = 16777216;
        type.createFormat = "VARCHAR";
        type.createParams = null;
        type.localTypeName = "VARCHAR";
        type.primary = true;
        type.mappable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        parentTypeList.add(type);

        type = new DataTypeInfo();
        type.typeName = "CHAR";
        type.dataType = Types.CHAR;
        type.precision = Integer.MAX_VALUE;
        // The {0} placeholder in createFormat is filled from the parameter named in createParams,
        // here the length.
        type.createFormat = "CHAR({0})";
        type.createParams = "length";
        type.localTypeName = "CHAR";
        // CHAR, BINARY and VARBINARY are the built-in entries marked not primary; every other
        // built-in entry is primary.
        type.primary = false;
        type.mappable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        parentTypeList.add(type);

        type = new DataTypeInfo();
        type.typeName = "VARIANT";
        // VARIANT uses the same code for dataType and baseDataType, the same value mapJdbcType
        // returns for this name, and also ORs 2 into flags.
        type.baseDataType = 65536;
        type.dataType = 65536;
        type.precision = Integer.MAX_VALUE;
        type.createFormat = "VARIANT";
        type.createParams = "length";
        type.localTypeName = "VARIANT";
        type.primary = true;
        type.mappable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        type.flags |= 2;
        parentTypeList.add(type);

        type = new DataTypeInfo();
        type.typeName = "BIT";
        type.dataType = Types.BOOLEAN;
        type.precision = 1;
        type.createFormat = "BIT";
        type.createParams = null;
        type.localTypeName = "BIT";
        type.primary = true;
        type.mappable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        parentTypeList.add(type);

        type = new DataTypeInfo();
        type.typeName = "BINARY";
        type.dataType = Types.BINARY;
        type.precision = 8388608;
        type.createFormat = "BINARY({0})";
        type.createParams = "length";
        type.localTypeName = "BINARY";
        type.primary = false;
        type.mappable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        parentTypeList.add(type);

        type = new DataTypeInfo();
        type.typeName = "VARBINARY";
        type.dataType = Types.VARBINARY;
        type.precision = 8388608;
        type.createFormat = "VARBINARY({0})";
        type.createParams = "length";
        type.localTypeName = "VARBINARY";
        type.primary = false;
        type.mappable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        parentTypeList.add(type);

        type = new DataTypeInfo();
        type.typeName = "BIGINT";
        type.dataType = Types.BIGINT;
        type.precision = 19;
        type.createFormat = "BIGINT";
        type.createParams = null;
        type.localTypeName = "BIGINT";
        type.primary = true;
        type.mappable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        parentTypeList.add(type);

        type = new DataTypeInfo();
        type.typeName = "INTEGER";
        type.dataType = Types.INTEGER;
        type.precision = 10;
        type.createFormat = "INTEGER";
        type.createParams = null;
        type.localTypeName = "INTEGER";
        type.primary = true;
        type.mappable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        parentTypeList.add(type);

        type = new DataTypeInfo();
        type.typeName = "SMALLINT";
        type.dataType = Types.SMALLINT;
        type.precision = 5;
        type.createFormat = "SMALLINT";
        type.createParams = null;
        type.localTypeName = "SMALLINT";
        type.primary = true;
        type.mappable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        parentTypeList.add(type);

        type = new DataTypeInfo();
        type.typeName = "FLOAT";
        type.dataType = Types.FLOAT;
        type.precision = 24;
        type.createFormat = "FLOAT";
        type.createParams = null;
        type.localTypeName = "FLOAT";
        type.primary = true;
        type.mappable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        parentTypeList.add(type);

        type = new DataTypeInfo();
        type.typeName = "DOUBLE";
        type.dataType = Types.DOUBLE;
        type.precision = 53;
        type.createFormat = "DOUBLE";
        type.createParams = null;
        type.localTypeName = "DOUBLE";
        type.primary = true;
        type.mappable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        parentTypeList.add(type);

        type = new DataTypeInfo();
        type.typeName = "DECIMAL";
        type.dataType = Types.DECIMAL;
        type.precision = 38;
        // DECIMAL is the only built-in entry marked not mappable and the only one with defaults,
        // 38 for precision and 0 for scale, filling both placeholders of DECIMAL({0},{1}).
        type.createFormat = "DECIMAL({0},{1})";
        type.createParams = "precision, scale";
        type.localTypeName = "DECIMAL";
        type.primary = true;
        type.mappable = false;
        type.defaultPrecision = "38";
        type.defaultScale = "0";
        parentTypeList.add(type);

        type = new DataTypeInfo();
        type.typeName = "DATE";
        type.dataType = Types.DATE;
        type.precision = 3;
        type.createFormat = "DATE";
        type.createParams = null;
        type.localTypeName = "DATE";
        type.primary = true;
        type.mappable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        parentTypeList.add(type);

        type = new DataTypeInfo();
        type.typeName = "TIME";
        type.dataType = Types.TIME;
        type.precision = 5;
        type.createFormat = "TIME";
        type.createParams = null;
        type.localTypeName = "TIME";
        type.primary = true;
        type.mappable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        parentTypeList.add(type);

        type = new DataTypeInfo();
        type.typeName = "TIMESTAMP_LTZ";
        // TIMESTAMP_LTZ keeps its own dataType code while baseDataType ties it to the standard
        // TIMESTAMP; its localTypeName differs from its typeName.
        type.dataType = 132184;
        type.baseDataType = Types.TIMESTAMP;
        type.precision = 8;
        type.createFormat = "TIMESTAMP_LTZ";
        type.createParams = null;
        type.localTypeName = "TIMESTAMP_TZ";
        type.primary = true;
        type.mappable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        parentTypeList.add(type);

        type = new DataTypeInfo();
        // TIMESTAMP_NTZ maps straight to the standard TIMESTAMP code with no separate base type.
        type.typeName = "TIMESTAMP_NTZ";
        type.dataType = Types.TIMESTAMP;
        type.precision = 8;
        type.createFormat = "TIMESTAMP_NTZ";
        type.createParams = null;
        type.localTypeName = "TIMESTAMP";
        type.primary = true;
        type.mappable = true;
        type.defaultPrecision = null;
        type.defaultScale = null;
        parentTypeList.add(type);

        ResultSet SFTypes = null;
        try
        {
            // If fetching the driver's type info throws, the fixed list is returned as it stands,
            // without the optional UUID entry.
            SFTypes = jdbcConnection.getMetaData().getTypeInfo();
        }
        catch (Exception ex)
        {
            return parentTypeList;
        }

        List<String> typeLists = new ArrayList<String>();
        if (SFTypes != null)
        {
            try
            {
                while (SFTypes.next())
                {
                    // Names are upper-cased so the UUID check below matches whatever case the
                    // driver reports.
                    typeLists.add(SFTypes.getString("TYPE_NAME").toUpperCase());
                }
            }
            finally
            {
                // The result set is closed even when reading a row throws; such an error reaches
                // the caller instead of falling back to the fixed list.
                SFTypes.close();
            }
        }

        // The UUID entry is added only when the driver lists a type named UUID; it is described as
        // VARCHAR and is neither primary nor mappable.
        if (typeLists.contains("UUID"))
        {
            type = new DataTypeInfo();
            type.typeName = "VARCHAR";
            type.dataType = 66647;
            type.baseDataType = Types.VARCHAR;
            type.precision = 16;
            type.createFormat = "VARCHAR";
            type.createParams = null;
            type.localTypeName = "UUID";
            type.primary = false;
            type.mappable = false;
            type.defaultPrecision = null;
            type.defaultScale = null;
            parentTypeList.add(type);
        }

        return parentTypeList;
    }

    @Override
    public ColumnMetadata[] getColumnMetadata(String unqualifiedCatalogName, String unqualifiedSchemaName, String unqualifiedTableName, String columnNamePattern) throws Exception
    {
        // The connection is ensured first because the query built below runs over it.
        ensureConnected();
        log(StringUtils.format("Invoking getColumns({0}, {1}, {2})", new String[]{unqualifiedCatalogName, unqualifiedSchemaName, unqualifiedTableName}), 2);
        StringBuilder filer = new StringBuilder();
        ParameterList p = new ParameterList();
        // Each non-null argument adds one condition and one parameter, in catalog, schema, table,
        // column order, so placeholders and parameters stay aligned; a null argument means no
        // filter on that field.
        if (unqualifiedCatalogName != null)
        {
            if (filer.length() == 0)
            {
                filer.append(" WHERE ");
            }
            filer.append(" CatalogName = ?");
            p.add(new QueryParameter("catalog", unqualifiedCatalogName));
        }

        if (unqualifiedSchemaName != null)
        {
            if (filer.length() == 0)
            {
                filer.append(" WHERE ");
            }
            else
            {
                filer.append(" AND ");
            }
            filer.append(" SchemaName = ?");
            p.add(new QueryParameter("schema", unqualifiedSchemaName));
        }

        if (unqualifiedTableName != null)
        {
            if (filer.length() == 0)
            {
                filer.append(" WHERE ");
            }
            else
            {
                filer.append(" AND ");
            }
            filer.append(" TableName = ?");
            p.add(new QueryParameter("table", unqualifiedTableName));
        }

        // The column argument is used with LIKE, so wildcards in it can match many columns, while
        // the other three filters are exact matches.
        if (columnNamePattern != null)
        {
            if (filer.length() == 0)
            {
                filer.append(" WHERE ");
            }
            else
            {
                filer.append(" AND ");
            }
            filer.append(" ColumnName LIKE ?");
            p.add(new QueryParameter("column", columnNamePattern));
        }

        // Example: only schema public and table orders given yields SELECT * FROM sys_tablecolumns
        // WHERE SchemaName = ? AND TableName = ? with two parameters in that order; all four null
        // yields an unfiltered query.
        String query = "SELECT * FROM sys_tablecolumns" + filer.toString();
        return queryColumns(query, p);
    }

    private ColumnMetadata[] queryColumns(String query, ParameterList p) throws Exception
    {
        ResultReader ti = null;
        try
        {
            // The reader is closed in the finally block whether reading succeeds or throws.
            ti = executeQuery(query, p);
            ColumnMetadata[] columnInfos = readColumns(ti);

            log("Success getColumns. columnCount:" + columnInfos.length, 5);

            return columnInfos;
        }
        finally
        {
            if (ti != null)
            {
                ti.close();
            }
        }
    }

    private ColumnMetadata[] readColumns(ResultReader ti) throws Exception
    {
        List<ColumnMetadata> columnInfoList = new ArrayList();
        if (columnInfoList != null)
        {
            while (ti.next())
            {
                // Each read passes a default: an empty string for text, 0 for sizes, -99 for
                // DataType, -1 for Ordinal, true for IsNullable and false for the other flags.
                String catalogName = ti.getString("CatalogName", "");
                String schemaName = ti.getString("SchemaName", "");
                String tableName = ti.getString("TableName", "");
                String name = ti.getString("ColumnName", "");
                int type = ti.getInt("DataType", -99);
                int len = ti.getInt("Length", 0);
                int scale = ti.getInt("NumericScale", 0);
                boolean isNullable = ti.getBoolean("IsNullable", true);
                String descipti = ti.getString("Description", "");
                int rank = ti.getInt("Ordinal", -1);
                boolean isAutoIncreament = ti.getBoolean("IsAutoIncrement", false);
                boolean isGenerated = ti.getBoolean("IsGeneratedColumn", false);
                boolean isReadOnly = ti.getBoolean("IsReadOnly", false);
                boolean isKey = ti.getBoolean("IsKey", false);
                int precision = ti.getInt("NumericPrecision", 0);
                boolean isHidden = ti.getBoolean("IsHidden", false);
                String internalType = ti.getString("InternalType", "");

                // Properties form a flat key, value list: SystemDataType holds the raw internal
                // type name and RealDbExtendDataType holds the mapJdbcType result as text, so an
                // internal type of variant gives 65536 and other names take the parent's mapping.
                List<String> properties = new ArrayList();
                properties.add("SystemDataType");
                properties.add(internalType);
                properties.add("RealDbExtendDataType");
                properties.add(mapJdbcType(internalType, type) + "");

                // The seventh argument is always 0, the twelfth always true and the nineteenth
                // always null; only the row values vary between columns.
                ColumnMetadata colInfo = new ColumnMetadata(rank, catalogName, schemaName, tableName, name, type, 0, len, precision, scale, isGenerated, true, isHidden, isNullable, isReadOnly, isKey, isAutoIncreament, descipti, null, properties);

                log(StringUtils.format("ColumnInfo Catalog:{0}, Schema:{1}, Name:{2}, TypeName:{3}, TypeCode:{4}, Size:{5}, Precision:{6}, Scale:{7}, IsKey:{8}", new String[]{colInfo.getCatalogName(), colInfo.getSchemaName(), colInfo.getName(), colInfo.getTypeName(), colInfo.getSqlType() + "", colInfo.getSize() + "", colInfo.getPrecision() + "", colInfo.getScale() + "", colInfo.isKey() + ""}), 2);

                columnInfoList.add(colInfo);
            }
        }

        // An empty result gives an empty array, not null.
        return columnInfoList.toArray(new ColumnMetadata[columnInfoList.size()]);
    }

    @Override
    public String getTempTableType(boolean cacheTempTable) throws Exception
    {
        // Servers with major version 21 or above get LOCAL TEMP and older ones get TEMP;
        // createTempTable makes the same choice when building its CREATE statement.
        if (getServerInfo().majorVersion >= 21)
        {
            return "LOCAL TEMP";
        }
        else
        {
            return "TEMP";
        }
    }

    @Override
    public Formatter createTempTable(Formatter originalTableName, Formatter encodedTableName, boolean cacheTempTable, OpContext tempTableCache) throws Exception
    {
        // Catalog, schema and name are each normalized before quoting, so the dropped, created and
        // returned names all come from the same normalized form.
        String tempTableName = normalizeIdentifier(encodedTableName.getName());
        Formatter tempTableFullName = Formatter.builder(normalizeIdentifier(encodedTableName.getCatalog()), normalizeIdentifier(encodedTableName.getSchema()), tempTableName).build();
        String realTempTable = quoteTable(tempTableFullName);
        // With caching, a leftover table of the same name is dropped first; a failed drop is only
        // logged and creation still goes ahead.
        if (cacheTempTable)
        {
            String q = StringUtils.format("DROP TABLE IF EXISTS {0}", realTempTable);
            RequestHolder r = new RequestHolder(q, null, StatementType.UNKNOWN);
            try
            {
                execute(new ExecutionRequest(r, 1), null, 0);
            }
            catch (Exception e)
            {
                log(2, "Unable to drop the temp table[{0}], error: {1}", new Object[]{realTempTable, StringUtils.getErrorMessage(e)});
            }
        }

        try
        {
            // A missing original table or an empty name stops here before any CREATE is sent, and
            // the catch below rewraps this like any other failure.
            if (originalTableName == null || StringUtils.isEmpty(originalTableName.getName()) || (tempTableFullName == null || StringUtils.isEmpty(tempTableFullName.getName())))
            {
                throw new Exception("Lack of the original table name or temp table name.");
            }

            String tempText = "TEMP";
            if (getServerInfo().majorVersion >= 21)
            {
                tempText = "LOCAL TEMP";
            }

            String q = StringUtils.format("CREATE {0} TABLE {1} LIKE {2}", new String[]{tempText, quoteTable(tempTableFullName), quoteTable(originalTableName)});
            // The CREATE statement is wrapped in a NATIVEEXECUTE command, with each double quote
            // in it escaped as backslash-quote, so quoted identifiers survive inside the outer
            // quoted string.
            String sql = "NATIVEEXECUTE \"" + q.replace("\"", "\\\"") + "\"";
            RequestHolder r = new RequestHolder(sql, null, StatementType.UNKNOWN);
            // Unlike the drop, this runs through executeWithContext with the instance's execution
            // context.
            executeWithContext(new ExecutionRequest(r, 1), null, 0, this.executionContext, true);

            return tempTableFullName;
        }
        catch (Exception e)
        {
            // Every failure, the name check included, is rethrown as a data access error naming
            // the temp table's full name, or an empty string if no name was built.
            throw DataAccessErrors.create(this.getSourceName(), "Failed to create the temp table '{0}'. Error message: [{1}].", new Object[]{tempTableFullName == null ? "" : tempTableFullName.getFullName(), StringUtils.getErrorMessage(e)});
        }
    }

    @Override
    protected int mapJdbcType(String typeName, int originalJdbcType)
    {
        // VARIANT, matched ignoring case, always maps to the code its getTypeInfo entry uses;
        // every other name falls back to the parent mapping.
        return StringUtils.equalsIgnoreCase("VARIANT", typeName) ? 65536 : super.mapJdbcType(typeName, originalJdbcType);
    }
}
