/*
 * Adapts BaseDataSource to an Access database opened through a JDBC-ODBC URL. It builds and parses
 * the "jdbc:odbc:Driver=...;DBQ=...;" URL, reports one fixed catalog and schema, and reads tables,
 * columns and unique-index keys from JDBC metadata. It also maps JDBC type codes to Access column
 * types. Merges use two steps: createTempTable clones the target's structure with SELECT INTO, and
 * mergeTempTable writes the staged rows back with one UPDATE over a RIGHT JOIN. createLoadPlan
 * clears load options the driver cannot honour before the base plan is built, and timestamps get a
 * year check on the way in and a calendar-aware read on the way out.
 */
package MelroLor;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/** Access database reached through the ODBC driver.
 * @see BaseDataSource
 */

public class AccessOdbcDatabase extends BaseDataSource {

    // URL prefixes accepted for this driver
    private static final String[] jdbcPrefixes = { "jdbc:odbc:" };

    public AccessOdbcDatabase(ConnectionProperties connection) {
        super(connection);
    }

    /**
     * Builds the capability set lazily into the inherited settings field and returns that same
     * instance on later calls, so changes a caller makes to it stay visible to this data source.
     * It lists the supported operations and the single connection property name "dbq", and sets
     * useTempTables.
     */
    @Override
    public ConnectionSettings getConnectionProperties() {
        if (settings == null) {
            // driver capabilities, built once
            settings = new ConnectionSettings();
            settings.operations = new String[] { "CREATE", "DROP", "INSERT", "UPDATE", "DELETE", "MERGE", "BULKINSERT", "BULKUPDATE", "BULKDELETE" };
            settings.propertyNames = new String[] { "dbq" };
            settings.useTempTables = true;
        }
        return settings;
    }

    /**
     *  This function returns all the catalog names present in database.
     *  There is a single catalog, CData.
     *
     * @return CatalogInfo[]
     * @throws java.lang.Exception
     */
    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        // The answer is constant and does not query the database: one catalog named CData with a
        // null second argument, matching what getCatalogOf reports for every metadata row.
        ensureConnected();
        log("Invoking getCatalogs()", 5);
        log("Single Catalog:CData", 5);
        return new CatalogInfo[] { new CatalogInfo("CData", null) };
    }

    /**
     * Returns a list of schema's present in a given catalog.
     *
     * @param catalogName catalog name.
     * @return array of SchemaInfo
     * @throws java.lang.Exception
     */
    @Override
    public SchemaInfo[] getSchemas(String catalogName) throws Exception {
        ensureConnected();
        log(StringUtils.format("Invoking getSchemas({0})", new String[]{catalogName}), 5);
        // A null catalog or "CData" in any letter case yields the one schema named by
        // getSingleSchemaName; any other catalog name yields an empty array rather than an error.
        if (catalogName == null || StringUtils.equalsIgnoreCase(catalogName,
                "CData")) {
            log(StringUtils.format("Single Schema. Catalog:{0}, Schema:{1}", new String[]{"CData", getSingleSchemaName()}), 5);
            return new SchemaInfo[] { new SchemaInfo("CData", getSingleSchemaName(), null) };
        }
        return new SchemaInfo[0];
    }

    /**
     * Disables the column alterations and the rows backup that the ODBC driver does not support.
     */
    @Override
    public LoadPlan createLoadPlan(LoadColumns columns, Formatter table, OpContext options) throws Exception {
        // Each unsupported option is cleared on this configuration object and a level-2 message is
        // logged, so the load goes ahead with a reduced option set instead of failing.
        OpContext configuration = options.copy();
        // Bit 32 is the option the log message calls column type alteration; &= ~32 clears only
        // that bit, e.g. flags 48 becomes 16.
        if (configuration.hasFlags(32)) {
            configuration.flags &= ~32;
            log(2, LogSource.DEFAULT.forConnection(getConnectionId()),
                    "The column type alteration is disabled.", new Object[0]);
        }
        // Bit 16 is the option logged as column size alteration; after both checks, flags 48 ends
        // as 0.
        if (configuration.hasFlags(16)) {
            configuration.flags &= ~16;
            log(2, LogSource.DEFAULT.forConnection(getConnectionId()),
                    "The column size alteration is disabled.", new Object[0]);
        }
        // Any nonzero backup mode is forced to 0, the value this method treats as disabled.
        if (configuration.rowsBackupMode != 0) {
            configuration.rowsBackupMode = 0;
            log(2, LogSource.DEFAULT.forConnection(getConnectionId()),
                    "The 'ROWS BACKUP MANAGER' is disabled, because it requires create table, drop table and rename table capabilities.", new Object[0]);
        }
        return super.createLoadPlan(columns, table, configuration);
    }

    /**
     * Creates the operation table as an empty copy of the destination table,
     * dropping an existing one first if requested.
     */
    @Override
    public Formatter createTempTable(Formatter destinationTable, Formatter operationTable,
                              boolean dropFirst, OpContext parameters) throws Exception {
        // Names are normalized first so that the existence check, the DROP and the SELECT INTO all
        // use the same identifiers, and the returned Formatter carries those normalized names into
        // the later merge.
        String tableName = normalizeIdentifier(operationTable.getName());
        Formatter tempTable =
                Formatter.builder(normalizeIdentifier(operationTable.getCatalog()), normalizeIdentifier(operationTable.getSchema()), tableName)
                        .build();
        String tempTableStr = quoteTable(tempTable);
        String destinationTableStr = quoteTable(destinationTable);
        // An existing table is looked up with getTables; if none matches, no DROP is sent.
        if (dropFirst) {
            // drop it
            if (getTables(tempTable.getCatalog(), tempTable.getSchema(),
                    tempTable.getName(), null).length > 0) {
                try {
                    String passThruSQL = StringUtils.format("DROP TABLE {0}",
                            new String[]{tempTableStr});
                    ExecutionRequest stmt = new ExecutionRequest(new RequestHolder(
                            passThruSQL, null, StatementType.UNKNOWN), 1);
                    execute(stmt, null, 0);
                }
                catch (Exception e) {
                    // A failed DROP is only logged at level 5 and not rethrown, so the method goes
                    // on to the SELECT INTO.
                    String errorMsg = StringUtils.format("Dropping '{0}' table is failed. {1}",
                            new String[]{tempTableStr, StringUtils.getErrorMessage(e)});
                    log(errorMsg, 5);
                    // ignore
                }
            }
        }

        // create an empty copy of the destination table's structure
        //generate statement.
        String passThruSQL = StringUtils.format("SELECT * INTO {0} FROM {1} WHERE 1=0;",
                new String[]{tempTableStr, destinationTableStr});
        // WHERE 1=0 matches no row, so SELECT INTO creates the table with the destination's
        // columns and no data. Unlike the DROP, an error here is not caught and reaches the
        // caller.
        ExecutionRequest stmt =
                new ExecutionRequest(
                        new RequestHolder(passThruSQL, null, StatementType.UNKNOWN),
                        1);

        //Execute statement.
        execute(stmt, null, 0);

        return tempTable;
    }

    /**
     * Updates the rows of the second table from the first one with an UPDATE over a RIGHT JOIN on the key columns.
     */
    @Override
    public void mergeTempTable(Formatter tempTable, Formatter dataTable,
                             OpContext parameters) throws Exception {
        // The data table's names are normalized the same way createTempTable normalizes the
        // scratch table, so the metadata lookup and the generated SQL refer to the same
        // identifiers.
        String tableName = normalizeIdentifier(dataTable.getName());
        Formatter targetTable =
                Formatter.builder(normalizeIdentifier(dataTable.getCatalog()), normalizeIdentifier(dataTable.getSchema()), tableName)
                        .build();
        String targetTableStr = quoteTable(targetTable);
        // The column order returned here fixes the order of the SET list, and key positions are
        // stored as indices into that same order.
        ColumnMetadata[] columns = getColumnMetadata(targetTable.getCatalog(),
                targetTable.getSchema(), targetTable.getName(), null);
        List<String> columnNames = new ArrayList<String>();
        List<Integer> keyColIndexList = new ArrayList<Integer>();
        for (int i = 0, length = columns.length; i < length; i++) {
            ColumnMetadata columnProps = columns[i];
            columnNames.add(columnProps.getName());
            // TempTableCreator.isKey decides key membership from the column and the options; e.g.
            // for columns id, name, qty with only id a key, keyColIndexList becomes [0].
            if (TempTableCreator.isKey(columnProps, parameters)) {
                keyColIndexList.add(i);
            }
        }

        int[] keyColIndices = new int[keyColIndexList.size()];
        for (int i = 0; i < keyColIndices.length; i++) {
            keyColIndices[i] = keyColIndexList.get(i);
        }
        // The scratch table is quoted as passed in, while the target uses the normalized copy.
        String passThruSQL = buildUpdateSql(targetTableStr,
                quoteTable(tempTable), columnNames, keyColIndices);
        ExecutionRequest stmt = new ExecutionRequest(new RequestHolder(passThruSQL, null,
                StatementType.UNKNOWN), 1);
        execute(stmt, null, 0);
    }

    /**
     * This method returns the column names and details for the given table and details.
     *
     * @param catalogName catalog name
     * @param schemaName schema name
     * @param tableName table name
     * @param columnNameFilter column name filter
     * @return array of column information
     * @throws Exception
     */
    @Override
    public ColumnMetadata[] getColumnMetadata(String catalogName,
                                                   String schemaName,
                                                   String tableName,
                                                   String columnNameFilter) throws Exception {
        // Only the table name reaches the driver's metadata calls, because catalog and schema are
        // sent as null, which JDBC treats as no filter. The given catalogName and schemaName are
        // only handed to readColumnMetadata along with the rows.
        ensureConnected();
        log(StringUtils.format(
                "Invoking getColumns({0}, {1}, {2})",
                new String[]{catalogName, schemaName, tableName}), 2);

        // key columns from the unique indexes
        List<String> pkList = getKeyColumns(null, null, tableName);

        // get column information
        return readColumnMetadata(new MetadataRows(
                jdbcConnection.getMetaData().getColumns(null, null, tableName, columnNameFilter)), pkList, catalogName, schemaName, tableName);

    }

    /**
     * Collects column names from the driver's unique-index information for the table; catalogName
     * and schemaName are ignored. A column that belongs to several unique indexes is added once
     * per index, so the list may hold duplicates, and an empty list means no unique index was
     * reported.
     */
    @Override
    List<String> getKeyColumns(String catalogName, String schemaName,
                                            String tableName) throws Exception {

        List<String> pkList = new ArrayList<String>();

        ResultSet rsset = null;
        // The result set is closed in finally, and any close error is swallowed, so it cannot
        // replace an exception from the loop or the returned list.
        try {
            // use null for catalog & schema name since NULL search pattern selects all catalog & schema
            rsset = jdbcConnection.getMetaData().getIndexInfo(null, null, tableName, true, true);
            while (rsset.next()) {
                String colName = rsset.getString("COLUMN_NAME");
                // Rows with a null COLUMN_NAME carry no column and are skipped.
                if (colName != null) {
                    pkList.add(colName);
                }
            }
        } finally {
            if (rsset != null) {
                try {
                    rsset.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        return pkList;
    }

    /**
     * This method returns the table or view objects matching the given pattern.
     *
     * @param objectNamePattern table or view pattern
     * @param isTable if true returns tables else returns views
     * @return array of CubeInfo
     * @throws Exception if there is any error
     */
    @Override
    protected CubeInfo[] getTablesOrViews(String catalogPattern,
                                                String schemaPattern, String objectNamePattern, boolean isTable)
            throws Exception {
        // The type filter is "TABLE" when isTable is true and "VIEW" otherwise; the catalog and
        // schema patterns are not sent to the driver but are passed to readTables with the rows.
        return readTables(new MetadataRows(
                jdbcConnection.
                        getMetaData().
                        getTables(null, null, objectNamePattern, new String[]{(isTable ? "TABLE" : "VIEW")})), catalogPattern, schemaPattern, isTable);
    }

    /**
     * This method returns the name used for the single schema
     */
    @Override
    public String getSingleSchemaName() {
        // getSchemas and getSchemaOf both return this name, so every schema reported by this
        // source is the same.
        return "Access";
    }

    /**
     * Builds "jdbc:odbc:Driver=<Driver>;DBQ=<DBQ>;" from the Driver and DBQ keys of p; e.g. Driver
     * D and DBQ d.mdb give "jdbc:odbc:Driver=D;DBQ=d.mdb;". Values are appended without escaping.
     * The Driver is checked first, so when both keys are missing the Driver error is thrown. A
     * null or empty DBQ is rejected.
     */
    @Override
    protected String buildUrl(HashMap<String, String> p) throws Exception {

        StringBuffer buf = new StringBuffer();
        String odbcDriverName = p.get("Driver");
        if (StringUtils.isEmpty(odbcDriverName)) {
            throw new OlapException("Access", "You must provide a driver to connect access.");
        } else {
            buf.append("jdbc:odbc:").append("Driver=").append(odbcDriverName).append(";");
        }

        String dbqPath = p.get("DBQ");
        if (dbqPath != null && dbqPath.length() > 0) {
            buf.append("DBQ=").append(dbqPath).append(";");
        } else {
            throw new OlapException("Access", "You must provide a DBQ to connect access.");
        }

        return buf.toString();
    }

    @Override
    protected TargetCatalog getTargetCatalog(String catalogName, String schemaName,
                                          HashMap<String, String> option) throws Exception {
        // Ignores schemaName and the options and wraps the catalog name in a FlaggedName together
        // with this source's quoting rules.
        return new FlaggedName(catalogName, getQuotingRules());
    }

    @Override
    protected TempTableHelper createTempTableHelper() {
        return new TempTableHelper(this, false, false);
    }

    @Override
    protected String getCatalogOf(MetadataRows rows) throws Exception {
        // Constant for every metadata row, matching the single catalog returned by getCatalogs.
        return "CData";
    }

    @Override
    protected String getSchemaOf(MetadataRows rows) throws Exception {
        // Likewise constant, so every row is labelled with the schema that getSchemas reports.
        return getSingleSchemaName();
    }

    @Override
    protected String getIdentitySql(String schema, String catalog, String table,
                                   String columnName) throws Exception {
        // @@Identity returns the last identity value generated on the connection; the result
        // column is named after the quoted identity column, and schema, catalog and table are not
        // used.
        return StringUtils.format("SELECT @@Identity AS {0}",
                new String[]{quoteColumn(columnName)});
    }

    @Override
    protected int getCreateTypeCode(int sourceValue) {
        // No code is remapped: every input falls to the default case and is returned unchanged.
        switch (sourceValue) {

            default:
                return sourceValue;
        }
    }

    /**
     * Null passes straight through. A Timestamp whose calendar year in the default time zone is
     * before 1753 is rejected: if bit 1 of mode is set it is stored as null, otherwise
     * ValueOutOfRangeException is thrown. For example, a timestamp in 1700 gives null for mode 1
     * and an exception for mode 0 or 2. All other values, including in-range timestamps, go
     * through the base conversion.
     */
    @Override
    public Object toStoredValue(Object o, int columnType, int mode) throws Exception {
        if (o == null) {
            return null;
        }
        if (o instanceof Timestamp) {
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTimeInMillis(((Timestamp) o).getTime());
            if (cal.get(Calendar.YEAR) < 1753) {
                if ((mode & 1) > 0) {
                    return null;
                } else {
                    throw new ValueOutOfRangeException(
                            StringUtils.format("Value [{0}] does not fall within the expected range,",
                                    o.toString()));
                }
            }
        }
        return super.toStoredValue(o, columnType, mode);
    }

    /**
     * fetchSize is ignored and the statement is left unchanged.
     */
    @Override
    public void applyFetchSize(Statement s, int fetchSize) throws Exception {
    }

    // table names, column names will be wrapped with '[]' in passthru SQL
    @Override
    public QuotingRules getQuotingRules() {
        // A new QuotingRules object is built on every call with the "[%s]" wrapping pattern and
        // "?" as its second argument.
        return new QuotingRules("[%s]", "?",
                false,
                true,
                false,
                false,
                false);
    }

    @Override
    protected ValueWriter getValueWriter() {
        return super.getValueWriter();
    }

    @Override
    protected int normalizeTypeCode(int sourceValue) {
        // Maps NUMERIC to DECIMAL, BIT to BOOLEAN and REAL to FLOAT, which are the codes
        // getTypeInfo lists for CURRENCY, BIT and SINGLE; any other code is left to the base
        // class.
        if (Types.NUMERIC == sourceValue) {
            return Types.DECIMAL;
        } else if (Types.BIT == sourceValue) {
            return Types.BOOLEAN;
        } else if (Types.REAL == sourceValue) {
            return Types.FLOAT;
        } else {
            return super.normalizeTypeCode(sourceValue);
        }

    }

    /**
     * Returns a new Vector of fixed mappings on each call. Each entry pairs a JDBC code in
     * dataType with an Access type name in typeName and createFormat. Several codes share one
     * Access type: VARCHAR and CHAR both map to VARCHAR with precision 255 and to LONGTEXT with
     * precision Integer.MAX_VALUE, BIGINT and INTEGER both map to LONG, and DATE, TIME and
     * TIMESTAMP all map to DATETIME.
     */
    @Override
    protected Vector getTypeInfo() {
        Vector ret = new Vector();
        DataTypeInfo tdi = null;
        tdi = new DataTypeInfo();
        tdi.typeName = "VARCHAR";
        tdi.dataType = Types.VARCHAR;
        tdi.precision = 255;
        tdi.createFormat = "VARCHAR";
        tdi.createParams = null;
        tdi.localTypeName = "VARCHAR";
        tdi.primary = true;
        tdi.mappable = true;
        tdi.defaultPrecision = null;
        tdi.defaultScale = null;
        ret.add(tdi);
        
        tdi = new DataTypeInfo();
        tdi.typeName = "LONGTEXT";
        tdi.dataType = Types.VARCHAR;
        tdi.precision = Integer.MAX_VALUE;
        tdi.createFormat = "LONGTEXT";
        tdi.createParams = null;
        tdi.localTypeName = "VARCHAR";
        tdi.primary = true;
        tdi.mappable = true;
        tdi.defaultPrecision = null;
        tdi.defaultScale = null;
        ret.add(tdi);
        
        tdi = new DataTypeInfo();
        tdi.typeName = "VARCHAR";
        tdi.dataType = Types.CHAR;
        tdi.precision = 255;
        tdi.createFormat = "VARCHAR";
        tdi.createParams = null;
        tdi.localTypeName = "CHAR";
        tdi.primary = true;
        tdi.mappable = true;
        tdi.defaultPrecision = null;
        tdi.defaultScale = null;
        ret.add(tdi);

        // This is the only entry that sets baseDataType, here VARCHAR, while its dataType is CHAR.
        tdi = new DataTypeInfo();
        tdi.typeName = "LONGTEXT";
        tdi.baseDataType = Types.VARCHAR;
        tdi.dataType = Types.CHAR;
        tdi.precision = Integer.MAX_VALUE;
        tdi.createFormat = "LONGTEXT";
        tdi.createParams = null;
        tdi.localTypeName = "CHAR";
        tdi.primary = true;
        tdi.mappable = true;
        tdi.defaultPrecision = null;
        tdi.defaultScale = null;
        ret.add(tdi);
        
        tdi = new DataTypeInfo();
        tdi.typeName = "BIT";
        tdi.dataType = Types.BOOLEAN;
        tdi.precision = 1;
        tdi.createFormat = "BIT";
        tdi.createParams = null;
        tdi.localTypeName = "BIT";
        tdi.primary = true;
        tdi.mappable = true;
        tdi.defaultPrecision = null;
        tdi.defaultScale = null;
        ret.add(tdi);
        
        // BINARY and VARBINARY, in the next entry, both map to LONGBINARY with the maximum
        // precision.
        tdi = new DataTypeInfo();
        tdi.typeName = "LONGBINARY";
        tdi.dataType = Types.BINARY;
        tdi.precision = Integer.MAX_VALUE;
        tdi.createFormat = "LONGBINARY";
        tdi.createParams = null;
        tdi.localTypeName = "BINARY";
        tdi.primary = true;
        tdi.mappable = true;
        tdi.defaultPrecision = null;
        tdi.defaultScale = null;
        ret.add(tdi);

        tdi = new DataTypeInfo();
        tdi.typeName = "LONGBINARY";
        tdi.dataType = Types.VARBINARY;
        tdi.precision = Integer.MAX_VALUE;
        tdi.createFormat = "LONGBINARY";
        tdi.createParams = null;
        tdi.localTypeName = "VARBINARY";
        tdi.primary = true;
        tdi.mappable = true;
        tdi.defaultPrecision = null;
        tdi.defaultScale = null;
        ret.add(tdi);

        // BIGINT and INTEGER, in the next entry, share the LONG type and precision 19.
        tdi = new DataTypeInfo();
        tdi.typeName = "LONG";
        tdi.dataType = Types.BIGINT;
        tdi.precision = 19;
        tdi.createFormat = "LONG";
        tdi.createParams = null;
        tdi.localTypeName = "BIGINT";
        tdi.primary = true;
        tdi.mappable = true;
        tdi.defaultPrecision = null;
        tdi.defaultScale = null;
        ret.add(tdi);



        tdi = new DataTypeInfo();
        tdi.typeName = "LONG";
        tdi.dataType = Types.INTEGER;
        tdi.precision = 19;
        tdi.createFormat = "LONG";
        tdi.createParams = null;
        tdi.localTypeName = "INTEGER";
        tdi.primary = true;
        tdi.mappable = true;
        tdi.defaultPrecision = null;
        tdi.defaultScale = null;
        ret.add(tdi);


        tdi = new DataTypeInfo();
        tdi.typeName = "SHORT";
        tdi.dataType = Types.SMALLINT;
        tdi.precision = 5;
        tdi.createFormat = "SHORT";
        tdi.createParams = null;
        tdi.localTypeName = "SMALLINT";
        tdi.primary = true;
        tdi.mappable = true;
        tdi.defaultPrecision = null;
        tdi.defaultScale = null;
        ret.add(tdi);


        tdi = new DataTypeInfo();
        tdi.typeName = "SINGLE";
        tdi.dataType = Types.FLOAT;
        tdi.precision = 24;
        tdi.createFormat = "SINGLE";
        tdi.createParams = null;
        tdi.localTypeName = "FLOAT";
        tdi.primary = true;
        tdi.mappable = true;
        tdi.defaultPrecision = null;
        tdi.defaultScale = null;
        ret.add(tdi);


        tdi = new DataTypeInfo();
        tdi.typeName = "DOUBLE";
        tdi.dataType = Types.DOUBLE;
        tdi.precision = 53;
        tdi.createFormat = "DOUBLE";
        tdi.createParams = null;
        tdi.localTypeName = "DOUBLE";
        tdi.primary = true;
        tdi.mappable = true;
        tdi.defaultPrecision = null;
        tdi.defaultScale = null;
        ret.add(tdi);


        // CURRENCY is the DECIMAL entry, which is the code normalizeTypeCode produces for NUMERIC.
        tdi = new DataTypeInfo();
        tdi.typeName = "CURRENCY";
        tdi.dataType = Types.DECIMAL;
        tdi.precision = 53;
        tdi.createFormat = "CURRENCY";
        tdi.createParams = null;
        tdi.localTypeName = "DECIMAL";
        tdi.primary = true;
        tdi.mappable = true;
        tdi.defaultPrecision = null;
        tdi.defaultScale = null;
        ret.add(tdi);


        // DATE here, and TIME and TIMESTAMP below, each map to DATETIME with precision 8.
        tdi = new DataTypeInfo();
        tdi.typeName = "DATETIME";
        tdi.dataType = Types.DATE;
        tdi.precision = 8;
        tdi.createFormat = "DATETIME";
        tdi.createParams = null;
        tdi.localTypeName = "DATE";
        tdi.primary = true;
        tdi.mappable = true;
        tdi.defaultPrecision = null;
        tdi.defaultScale = null;
        ret.add(tdi);

        tdi = new DataTypeInfo();
        tdi.typeName = "DATETIME";
        tdi.dataType = Types.TIME;
        tdi.precision = 8;
        tdi.createFormat = "DATETIME";
        tdi.createParams = null;
        tdi.localTypeName = "TIME";
        tdi.primary = true;
        tdi.mappable = true;
        tdi.defaultPrecision = null;
        tdi.defaultScale = null;
        ret.add(tdi);


        tdi = new DataTypeInfo();
        tdi.typeName = "DATETIME";
        tdi.dataType = Types.TIMESTAMP;
        tdi.precision = 8;
        tdi.createFormat = "DATETIME";
        tdi.createParams = null;
        tdi.localTypeName = "TIMESTAMP";
        tdi.primary = true;
        tdi.mappable = true;
        tdi.defaultPrecision = null;
        tdi.defaultScale = null;
        ret.add(tdi);


        return ret;
    }

    @Override
    protected Hashtable parseUrlProperties(String url) throws Exception {
        // Removes the "jdbc:odbc:" prefix listed in jdbcPrefixes before parsing, so the parser
        // sees only the "Driver=...;DBQ=...;" part that buildUrl writes.
        return AccessChecker.parseConnectionString(stripUrlPrefix(url , jdbcPrefixes));
    }

    @Override
    protected Object readValue(ResultSet rs, int column, int type)
            throws Exception {
        // TIMESTAMP columns are read through readTimestamp with the inherited calendar field;
        // every other type uses the base reader.
        if (type == Types.TIMESTAMP) {
            return readTimestamp(rs, column, calendar);
        }
        return super.readValue(rs, column, type);
    }


    /**
     * Builds the merge statement. For columns id and name with key index 0 and bracket quoting, it
     * yields "UPDATE t AS A RIGHT JOIN s AS B ON (A.[id]=B.[id]) SET
     * A.[id]=B.[id],A.[name]=B.[name]". Key columns are joined with AND, and every column, keys
     * included, is copied from B to A. An empty keyColIndices leaves the ON parentheses empty.
     */
    private String buildUpdateSql(String destinationTableStr,
                                  String scratchTableStr, List<String> columnNames, int[] keyColIndices) {
        StringBuilder condClause = new StringBuilder();
        StringBuilder setClause = new StringBuilder();
        StringBuilder insertClause = new StringBuilder();
        StringBuilder valuesClause = new StringBuilder();
        //build insert and values clause for insert stmt.
        for (int i = 0; i < columnNames.size(); i++) {
            //get column name
            String columnName = columnNames.get(i);
            if (insertClause.length() > 0) {
                insertClause.append(",");
            }
            insertClause.append(quoteColumn(columnName));

        }

        //build conditional and set clause for update stmt.
        for (int i = 0; i < columnNames.size(); i++) {
            String columnName = columnNames.get(i);
            //check for primary key column.
            for (int j = 0; j < keyColIndices.length; j++) {
                if (keyColIndices[j] == i) {
                    if (condClause.length() > 0) {
                        condClause.append(" AND ");
                    }
                    condClause.append("A.").append(quoteColumn(columnName)).
                            append("=B.").append(quoteColumn(columnName));
                    break;
                }
            }
            // A comma goes before every entry except the first, detected by whether the builder
            // already holds text.
            if (setClause.length() > 0) {
                setClause.append(",");
            }
            setClause.append("A.").append(quoteColumn(columnName)).append("=B.").
                    append(quoteColumn(columnName));
            if (valuesClause.length() > 0) {
                valuesClause.append(",");
            }
            valuesClause.append("B.").append(quoteColumn(columnName));

        }
        StringBuilder statementBuilder = new StringBuilder();
        // A is the destination and B is the scratch table, the side the RIGHT JOIN keeps every row
        // of.
        statementBuilder.append("UPDATE ").
                append(destinationTableStr).append(" AS A RIGHT JOIN ").
                append(scratchTableStr).append(" AS B ON (").
                append(condClause.toString()).append(")");
        if (setClause.length() > 0) {
            statementBuilder.append(" SET ").
                    append(setClause.toString());
        } else {
            statementBuilder.append("");
        }
        return statementBuilder.toString();

    }

    /**
     * This is a case-insensitive substring test, not a prefix test: any non-empty string that
     * contains "jdbc:odbc:" or the JDBC-ODBC bridge driver class name matches.
     */
    public static boolean isAccessOdbcUrl(String urlString) {
        return (!StringUtils.isEmpty(urlString)) && (StringUtils.containsIgnoreCase(urlString,
                "jdbc:odbc:") || StringUtils.containsIgnoreCase(
                urlString, "sun.jdbc.odbc.JdbcOdbcDriver"));
    }

}
