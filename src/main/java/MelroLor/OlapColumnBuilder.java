/*
 * Builds column-description rows for OLAP catalogs by running schema-rowset queries for measures,
 * hierarchies and dimension levels and turning each returned row into one column row. execute sets
 * up the request, then either hands off to a DAX reader or calls buildColumns, which loops over
 * the catalogs and calls buildForCube for each one that matches. buildForCube chooses which of the
 * three queries to run from the requested table name. Each query first sets the mode flags and a
 * rename map, then runs through executeAndProcess, and processRow routes every result row by those
 * flags. The hierarchy query runs before the dimension query in every branch that runs both,
 * because addLevelColumn reads the hierarchyRows that collectHierarchy fills.
 */
package MelroLor;

import java.util.Hashtable;

public class OlapColumnBuilder extends MetadataBase implements RestrictionAware, CatalogAware {
    /**
     * Catalog currently being processed, assigned on each pass of the loop in buildColumns and
     * read by the query builders and row handlers.
     */
    protected String catalogName;
    /**
     * Reset at the start of each buildForCube; it can later be filled from a cube descriptor or
     * from the first measure row.
     */
    protected String schemaName = null;
    private MetadataReader metadataSet;

    /**
     * processRow checks measureMode first, so it wins over hierarchyMode; with both false, rows
     * are treated as dimension levels.
     */
    protected boolean measureMode = true;
    /**
     * Measure group name set by buildMeasureQuery when the requested table maps to an original
     * table name; in split mode it overrides TableName on measure rows.
     */
    protected String currentMeasureGroup = null;
    protected boolean hierarchyMode = false;
    /**
     * Re-read on each buildForCube with its own current value as the default, so a true value
     * carries over to later catalogs unless the connection says otherwise.
     */
    private boolean includeJoinColumns = false;
    private boolean includeExpressionDescription = false;
    /**
     * Read in buildForCube; addMeasureColumn and processRow use it to filter measures by table.
     */
    private boolean splitMeasures = false;
    protected boolean showHiddenEntities = false;
    /**
     * Filled both from the tablename lookup and from buildDimensionColumns, and never cleared
     * between catalogs; read for TableName and other:dimension_name on level columns.
     */
    protected Hashtable<String, String> dimensionTableNames = new Hashtable<String, String>(); // unique name -> cube name

    /**
     * Level SQL column names already emitted; cleared before each dimension query.
     */
    protected Hashtable<String, String> seenLevelColumns = new Hashtable<String, String>();
    /**
     * Per dimension unique name, the column names already handed out; stays null until
     * buildDimensionColumns creates it.
     */
    protected Hashtable<String, Hashtable<String, String>> uniqueColumnNames = null;
    /**
     * Replaced with a fresh table on each buildHierarchyColumns, so entries from an earlier cube
     * are dropped.
     */
    protected Hashtable<String, MetadataRow> hierarchyRows = new Hashtable<String, MetadataRow>(); // hierarchy unique name -> hierarchy row

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void execute(Request request) throws OlapException {
        // Setup and restrictions come first; when handleSpecialCatalog reports true, the regular
        // column build is skipped entirely.
        initialize(request);
        RequestInitializer.applyRestrictions(request, properties, connection);
        if (handleSpecialCatalog(request)) {
            return;
        }

        buildColumns(request);
    }

    protected boolean handleSpecialCatalog(Request request) throws OlapException {
        // In DAX mode a DaxMetadataReader copies this builder's state and reads the columns
        // itself; returning true tells execute to stop.
        if (isDaxMode(connection)) {
            DaxMetadataReader daxColumns = new DaxMetadataReader();
            daxColumns.copyFrom(this);
            daxColumns.readColumns(request);

            return true;
        }
        return false;
    }

    public void buildColumns(Request request) throws OlapException {
        try {
            // Local variable that shadows the field; an empty value means every catalog is
            // processed.
            String catalogName = resolveCatalog(request);
            metadataSet = MetadataReader.forConnection(request, properties, true);
            includeExpressionDescription = connection.getBoolean("ExpressionInDescription", false);
            showHiddenEntities = connection.getBoolean("ShowHiddenEntities", false);

            boolean limitCatalog = !StringUtils.isEmpty(catalogName);

            // for each catalog
            for (String baseCatalogName : metadataSet.getNames()) {
                // Session id is copied into the properties again before each catalog.
                copySessionId(properties, connection);

                String cname = metadataSet.getCatalogName(baseCatalogName);
                // Case-insensitive match, so a filter of "sales" still selects catalog "Sales".
                if (limitCatalog && !StringUtils.equalsIgnoreCase(catalogName, cname))
                    continue;

                this.catalogName = cname;
                // The catalog is applied to the properties before buildForCube runs its queries.
                CatalogUtils.applyCatalog(metadataSet, this.catalogName, properties);
                buildForCube(request);
            }
        } catch (OlapException xe) {
            // A session error clears the stored session id before rethrowing; every OlapException
            // is rewrapped as a non-recoverable METADATA error with code 393220, and other
            // exception types pass through unchanged.
            if (ErrorFactory.isSessionError(xe))
                clearSessionId();
            throw ErrorFactory.create(xe, new ErrorInfo(ErrorCategory.METADATA, 393220, StringUtils.getErrorMessage(xe))).setRecoverable(false);
        }
    }

    protected String getUniqueName(CubeInfo cd) {
        // May return null; buildDimensionColumns checks for that before storing.
        return cd.getProperty("other:uniquename");
    }

    private void buildForCube(Request request) throws OlapException {
        // The schema field takes precedence over the request's schemaname value.
        if (!StringUtils.isEmpty(schema))
            schemaName = schema;
        else
            schemaName = request.getValue("schemaname");

        String tableUniqueName = null;
        includeJoinColumns = connection.getBoolean("IncludeJoinColumns", includeJoinColumns);

        if (!StringUtils.isEmpty(request.getValue("tablename"))) {
            // get the cube descriptor for the given tablename
            try {
                // Only the first matching descriptor is used; when none match, this catalog
                // produces no rows at all.
                CubeInfo cd[] = connection.getCubeDescriptors(catalogName, schemaName, request.getValue("tablename"));
                if (cd.length > 0) {
                    tableUniqueName = getUniqueName(cd[0]);

                    // use the schema name set by the tablename CubeDescriptor
                    if (StringUtils.isEmpty(schemaName))
                        schemaName = cd[0].getSchema();

                    // Records the display cube name for the requested table's unique name.
                    dimensionTableNames.put(tableUniqueName, cd[0].getCubeName());
                } else
                    return; // unknown table name
            } catch (OlapException xe) {
                // OlapException is rethrown as is, and only other exceptions are wrapped.
                throw xe;
            } catch (Exception x) {
                throw ErrorFactory.wrap(x);
            }
        }

        // Catalog type and schema are put into the properties before any query runs.
        properties.put("catalog", metadataSet.getType(catalogName));

        CatalogUtils.applySchema(metadataSet.getSchema(catalogName), properties);

        //fetch the measures
        splitMeasures = connection.getBoolean("SplitMeasures", false);
        // Session id is copied again right before the column queries.
        copySessionId(properties, connection);

        // Example: unique name "[Measures]" with SplitMeasures off gives measure columns only;
        // with it on, the measures for that table plus hierarchy and dimension columns; any other
        // table gives hierarchy and dimension columns only; no tablename runs all three.
        if (tableUniqueName != null && tableUniqueName.equals("[Measures]") && !splitMeasures) {
            buildMeasureColumns(request, null);
        } else if (tableUniqueName != null) {
            if (splitMeasures && tableUniqueName.equals("[Measures]"))
                buildMeasureColumns(request, request.getValue("tablename"));
            buildHierarchyColumns(request);
            buildDimensionColumns(request);

        } else {
            buildMeasureColumns(request, null);
            buildHierarchyColumns(request);//include the hierarchy name property
            buildDimensionColumns(request);
        }

        String table = request.getValue("tablename");
        // After the columns, either one join column per cube descriptor is added or a single
        // MeasuresId key column.
        if (includeJoinColumns) {
            try {
                CubeInfo cd[] = connection.getCubeDescriptors(catalogName, schemaName, null);
                // Each cube yields a column named after it, e.g. cube "Product" gives "ProductId".
                for (int i = 0; i < cd.length; i++) {
                    context.setParameter("BaseCatalogName", cd[i].getCatalog());
                    context.setParameter("BaseSchemaName", cd[i].getSchema());
                    context.setParameter("ColumnName", cd[i].getCubeName() + "Id");
                    context.setParameter("IsReadOnly", "true");
                    context.setParameter("TableName", table);

                    context.setParameter("other:leveluniquename", "CDATA_REFERENCE");
                    context.setParameter("DataTypeName", "string");
                    context.setParameter("ColumnSize", "1");
                    context.setParameter("IsStandardColumn", "false");

                    // References is set only when the cube differs from the requested table, e.g.
                    // "[Cat].[Sch].[Product].[ProductId]"; the case-insensitive check means a cube
                    // named "product" counts as the table "Product".
                    if (!StringUtils.equalsIgnoreCase(cd[i].getCubeName(), table)) {
                        String references = "[" + cd[i].getCatalog() + "].[" + cd[i].getSchema() + "].[" + cd[i].getCubeName() + "].[" + cd[i].getCubeName() + "Id]";
                        context.setParameter("References", references);
                    }
                    // Each join row is committed separately, one per descriptor.
                    context.commitRow();
                }
            } catch (Exception x) {
                // Any failure while building join columns is wrapped as an OLAP error.
                throw ErrorFactory.wrap(x);
            }
        } else
            addMeasuresKeyColumn(request, table);
    }

    /**
     * Emits one read-only string column named MeasuresId, flagged as a standard column, with the
     * current catalog and schema.
     */
    protected void addMeasuresKeyColumn(Request request, String table) throws OlapException {
        request.setParameter("BaseCatalogName", this.catalogName);
        request.setParameter("BaseSchemaName", this.schemaName);
        request.setParameter("ColumnName", "MeasuresId");
        request.setParameter("IsReadOnly", "true");
        request.setParameter("TableName", table);

        request.setParameter("other:leveluniquename", "CDATA_REFERENCE");
        request.setParameter("DataTypeName", "string");
        request.setParameter("ColumnSize", "1");
        request.setParameter("IsStandardColumn", "true");

        // For table "Sales" References becomes "[cat].[sch].[Measures].[MeasuresId]"; for
        // "Measures" in any case, none is set.
        if (!StringUtils.equalsIgnoreCase("Measures", table)) {
            String references = "[" + this.catalogName + "].[" + this.schemaName + "].[Measures].[MeasuresId]";
            request.setParameter("References", references);
        }

        request.commitRow();
    }

    protected void buildHierarchyColumns(Request request) throws OlapException {
        // These flags route each result row to collectHierarchy, which only fills hierarchyRows
        // and commits nothing.
        measureMode = false;
        hierarchyMode = true;
        hierarchyRows = new Hashtable<String, MetadataRow>();

        String query = buildHierarchyQuery(request);

        // The query is passed through the properties, and the rename map decides which output
        // names the row handlers read.
        properties.put("command_statement", query);
        request.setProperty("renamemap", getRenameMap("hierarchy"));
        executeAndProcess(request);
        // Cleared afterwards so that later rows are not taken as hierarchies.
        hierarchyMode = false;
    }

    protected void buildDimensionColumns(Request request) throws OlapException {
        // Lookup failures are ignored, and the map keeps whatever it already held.
        try {
            // pick up the names for dimension tables
            CubeInfo cubes[] = connection.getCubeDescriptors(catalogName, schemaName, null);
            for (CubeInfo cd : cubes) {
                String uname = getUniqueName(cd);
                if (uname != null)
                    dimensionTableNames.put(uname, cd.getCubeName());
            }
        } catch (Exception x) {
        }

        // Both flags off routes rows to addLevelColumn; the duplicate-tracking tables are reset
        // for each dimension query.
        measureMode = false;
        hierarchyMode = false;
        uniqueColumnNames = new Hashtable<String, Hashtable<String, String>>();
        seenLevelColumns = new Hashtable<String, String>();

        String query = buildDimensionQuery(request);

        request.setProperty("renamemap", getRenameMap("dimension"));
        properties.put("command_statement", query);
        executeAndProcess(request);
    }

    protected void buildMeasureColumns(Request request, String specified_tablename) throws OlapException {
        // currentMeasureGroup is reset before the query is built, because buildMeasureQuery may
        // set it again.
        measureMode = true;
        currentMeasureGroup = null;

        String query = buildMeasureQuery(request, specified_tablename);

        properties.put("command_statement", query);
        request.setProperty("renamemap", getRenameMap("measure"));
        executeAndProcess(request);
    }

    protected void executeAndProcess(Request request) throws OlapException {
        XmlaExecuteCommand command = new XmlaExecuteCommand();
        request.execute(command, properties, this);
        // The session id from the command result is kept for the next calls.
        setSessionId(command.getResult());
    }

    private String buildDimensionQuery(Request request) throws OlapException {
        StringBuilder whereClause = new StringBuilder();

        // The CATALOG_NAME condition is always appended first, so the literal " AND
        // [LEVEL_IS_VISIBLE]" below always follows an earlier condition.
        appendWhereClause(whereClause, "CATALOG_NAME", "=", metadataSet.getType(catalogName));
        if (!StringUtils.isEmpty(schemaName))
            appendWhereClause(whereClause, "CUBE_NAME", "=", schemaName);
        //from the cubes, get the value in the Other:UniqueName Property
        String tablename = request.getValue("tablename");

        // The requested table's cube descriptor supplies the dimension unique name that limits the
        // query to one dimension.
        CubeInfo cd = AccessChecker.fetchCube(connection, catalogName, schemaName, tablename, true, false);
        String dimensionUniqueName = cd.getProperty("other:uniquename");

        appendWhereClause(whereClause, "DIMENSION_UNIQUE_NAME", "=", dimensionUniqueName);

        //filter (All) level, which is included by default
        appendWhereClause(whereClause, "LEVEL_NAME", "<>", "(All)");

        // Hidden levels are excluded unless ShowHiddenEntities is set.
        if (!showHiddenEntities)
            whereClause.append(" AND [LEVEL_IS_VISIBLE]");

        // Cardinality is returned one lower than stored, e.g. 11 becomes 10; rows come ordered by
        // caption, and {0} takes the where clause.
        final String query =
                "select [CATALOG_NAME], [CUBE_NAME], [DIMENSION_UNIQUE_NAME], [HIERARCHY_UNIQUE_NAME], [LEVEL_UNIQUE_NAME], [LEVEL_NUMBER], [LEVEL_CAPTION], [LEVEL_DBTYPE], [LEVEL_NAME_SQL_COLUMN_NAME], ([LEVEL_CARDINALITY]-1) AS LEVEL_CARDINALITY, [DESCRIPTION]  from $system.mdschema_levels  {0}" +
                        " ORDER BY [LEVEL_CAPTION]";

        return StringUtils.format(query, whereClause.toString());
    }

    private String buildHierarchyQuery(Request request) throws OlapException {
        StringBuilder whereClause = new StringBuilder();

        // Same catalog and cube filter as the dimension query, so both queries cover the same
        // dimension.
        appendWhereClause(whereClause, "CATALOG_NAME", "=", metadataSet.getType(catalogName));
        if (!StringUtils.isEmpty(schemaName))
            appendWhereClause(whereClause, "CUBE_NAME", "=", schemaName);

        //from the cubes, get the value in the Other:UniqueName Property
        String tablename = request.getValue("tablename");

        // As in buildDimensionQuery, the table's other:uniquename restricts the hierarchies to
        // that dimension.
        CubeInfo cd = AccessChecker.fetchCube(connection, catalogName, schemaName, tablename, true, false);
        String dimensionUniqueName = cd.getProperty("other:uniquename");

        appendWhereClause(whereClause, "DIMENSION_UNIQUE_NAME", "=", dimensionUniqueName);

        // No visibility filter is applied to hierarchies, unlike levels and measures.
        final String query =
                "select [CATALOG_NAME], [CUBE_NAME], [HIERARCHY_UNIQUE_NAME], [HIERARCHY_CAPTION], [DESCRIPTION], [HIERARCHY_DISPLAY_FOLDER] from $system.mdschema_hierarchies {0}";

        return StringUtils.format(query, whereClause.toString());
    }

    private String buildMeasureQuery(Request request, String specified_tablename) throws OlapException {
        StringBuilder whereClause = new StringBuilder();
        appendWhereClause(whereClause, "CATALOG_NAME", "=", metadataSet.getType(catalogName));
        // CUBE_NAME is always added here, even when schemaName is empty.
        appendWhereClause(whereClause, "CUBE_NAME", "=", schemaName);

        boolean isDisplayFolder = false;
        // Starts as the requested table and is replaced by other:original_tablename when the
        // descriptor has one.
        String column = specified_tablename;

        if (!StringUtils.isEmpty(specified_tablename)) {
            CubeInfo cd = AccessChecker.fetchCube(connection, catalogName, schemaName, specified_tablename, true, false);
            if (cd != null) {
                isDisplayFolder = StringUtils.toBoolean(cd.getProperty("other:isdisplayfolder"), false);
                String original_tablename = cd.getProperty("other:original_tablename");
                if (!StringUtils.isEmpty(original_tablename)) {
                    column = original_tablename;
                    // Remembers the requested name so that measure rows can report it as their
                    // TableName.
                    currentMeasureGroup = specified_tablename;
                }
            }
        }

        if (!showHiddenEntities) {
            // Chooses "where" or " and" depending on whether any condition has been written yet.
            if (whereClause.length() == 0)
                whereClause.append("where [MEASURE_IS_VISIBLE]");
            else
                whereClause.append(" and [MEASURE_IS_VISIBLE]");
        }
        // Split mode on the Measures table keeps only measures with a non-empty group
        // (display-folder tables) or a non-empty display folder (otherwise).
        if (splitMeasures && StringUtils.equalsIgnoreCase(specified_tablename, "Measures")) {
            if (isDisplayFolder)
                whereClause.append(" and [MEASUREGROUP_NAME] <> '' ");
            else
                whereClause.append(" and [MEASURE_DISPLAY_FOLDER] <> '' ");
        } else {
            // Otherwise a display-folder table filters by folder and any other table by measure
            // group, both against column.
            if (isDisplayFolder)
                appendWhereClause(whereClause, "MEASURE_DISPLAY_FOLDER", "=", column);
            else
                appendWhereClause(whereClause, "MEASUREGROUP_NAME", "=", column);
        }
        // Measures are returned ordered by name.
        final String query =
        "select [MEASURE_UNIQUE_NAME], [MEASURE_NAME], [DATA_TYPE], [NUMERIC_SCALE], [NUMERIC_PRECISION],  [CATALOG_NAME], [CUBE_NAME], [MEASUREGROUP_NAME], [DESCRIPTION], [EXPRESSION], [MEASURE_DISPLAY_FOLDER] from $system.mdschema_measures {0} ORDER BY [MEASURE_NAME]";
        return StringUtils.format(query, whereClause.toString());
    }

    //map the column names to the schema columns
    protected Hashtable getRenameMap(String type) {
        // Maps rowset column names to the output names that processRow and the handlers read; any
        // type other than "measure" or "dimension" gets the hierarchy entries.
        Hashtable renameMap = new Hashtable();

        // These three entries apply to every type.
        renameMap.put("CATALOG_NAME", "BaseCatalogName");
        renameMap.put("CUBE_NAME", "BaseSchemaName");
        //map Properties for ALL
        renameMap.put("DESCRIPTION", "Description");

        if (StringUtils.equalsIgnoreCase(type, "measure")) {
            // Measure rows keep their expression, type and precision columns under their own names
            // for addMeasureColumn.
            renameMap.put("EXPRESSION", "EXPRESSION");
            renameMap.put("MEASURE_NAME", "ColumnName");
            renameMap.put("MEASURE_UNIQUE_NAME", "other:leveluniquename");
            renameMap.put("DATA_TYPE", "DATA_TYPE");
            renameMap.put("NUMERIC_SCALE", "NUMERIC_SCALE");
            renameMap.put("NUMERIC_PRECISION", "NUMERIC_PRECISION");
            renameMap.put("MEASURE_DISPLAY_FOLDER", "other:display_folder");
            renameMap.put("MEASUREGROUP_NAME", "TableName");

        } else if (StringUtils.equalsIgnoreCase(type, "dimension")) {
            renameMap.put("DIMENSION_CAPTION", "TableName");
            renameMap.put("LEVEL_DBTYPE", "DATA_TYPE");

            renameMap.put("DIMENSION_UNIQUE_NAME", "DIMENSION_UNIQUE_NAME");
            renameMap.put("DIMENSION_CAPTION", "DIMENSION_CAPTION");
            renameMap.put("HIERARCHY_UNIQUE_NAME", "HIERARCHY_UNIQUE_NAME");
            renameMap.put("LEVEL_UNIQUE_NAME", "LEVEL_UNIQUE_NAME");
            renameMap.put("LEVEL_NUMBER", "LEVEL_NUMBER");
            renameMap.put("LEVEL_CAPTION", "LEVEL_CAPTION");
            renameMap.put("LEVEL_DBTYPE", "LEVEL_DBTYPE");
            renameMap.put("LEVEL_NAME_SQL_COLUMN_NAME", "LEVEL_NAME_SQL_COLUMN_NAME");
            renameMap.put("LEVEL_CARDINALITY", "LEVEL_CARDINALITY");

        } else {
            //hierarchy columns
            renameMap.put("HIERARCHY_CAPTION", "HIERARCHY_NAME");
            // HIERARCHY_CAPTION becomes HIERARCHY_NAME, the name collectHierarchy reads.
            renameMap.put("HIERARCHY_UNIQUE_NAME", "HIERARCHY_UNIQUE_NAME");
            renameMap.put("HIERARCHY_DISPLAY_FOLDER", "other:display_folder");
        }
        return renameMap;
    }


    private boolean markLevelColumnSeen(String col) {
        // Returns true only the first time a name is seen; the comparison is case-sensitive.
        if (seenLevelColumns.containsKey(col))
            return false;

        this.seenLevelColumns.put(col, col);
        return true;
    }

    //in case there are duplicate column names within a dimension/table
    private String uniqueColumnName(String dimensionUniqueName, String col) {
        Hashtable names = null;

        // The name table for a dimension is created on first use.
        if (uniqueColumnNames.containsKey(dimensionUniqueName))
            names = uniqueColumnNames.get(dimensionUniqueName);
        else {
            names = new Hashtable();
            uniqueColumnNames.put(dimensionUniqueName, names);
        }

        String uniqueName = col;
        int i = 2;

        // Captions "Year", "Year", "Year" in one dimension become "Year", "Year2", "Year3"; each
        // generated name is recorded so that later rows skip it too.
        while (names.containsKey(uniqueName)) {
            uniqueName = col + i;
            i++;
        }

        names.put(uniqueName, col);
        return uniqueName;
    }

    /**
     * Maps a numeric type code to a data type name; unknown codes give defType.
     */
    protected String mapDataType(String dbtype, String defType) {
        // A null code returns defType directly; any code not listed keeps defType, e.g. "3" gives
        // "integer" and "9" gives the default.
        String dataType = defType;
        if (dbtype == null)
            return defType;

        if (dbtype.equals("0"))
            dataType = "string";
        else if (dbtype.equals("2"))
            dataType = "short";
        else if (dbtype.equals("3"))
            dataType = "integer";
        else if (dbtype.equals("4"))
            dataType = "float";
        else if (dbtype.equals("5"))
            dataType = "double";
        else if (dbtype.equals("6"))
            dataType = "decimal";
        else if (dbtype.equals("7"))
            dataType = "date";
        else if (dbtype.equals("8"))
            dataType = "string";
        else if (dbtype.equals("11"))
            dataType = "boolean";
        else if (dbtype.equals("14"))
            dataType = "decimal";
        else if (dbtype.equals("16") || dbtype.equals("17"))
            dataType = "short";
        else if (dbtype.equals("18"))
            dataType = "short";
        else if (dbtype.equals("19"))
            dataType = "integer";
        else if (dbtype.equals("20"))
            dataType = "long";
        else if (dbtype.equals("21"))
            dataType = "long";
        else if (dbtype.equals("72"))
            dataType = "long";
        else if (dbtype.equals("129"))
            dataType = "string";
        else if (dbtype.equals("130"))
            dataType = "string";
        else if (dbtype.equals("131"))
            dataType = "double";
        else if (dbtype.equals("133"))
            dataType = "date";
        else if (dbtype.equals("134"))
            dataType = "time";
        else if (dbtype.equals("135"))
            dataType = "datetime";

        return dataType;
    }


    @Override
    public void processRow(MetadataRow row) throws OlapException {
        boolean commit = true;
        // Reset for every row, so no row inherits the flag from an earlier committed row.
        context.setParameter("IsStandardColumn", "false");

        if (measureMode) {
            addMeasureColumn(context, row);

            if (splitMeasures) {
                // Compares the TableName restriction filter with the request's tablename value to
                // decide whether this measure row is committed.
                String tablenameFilter = context.getRestrictions().getFilter("TableName");
                String tablename = context.getValue("tablename");

                // a measure in no table (addMeasureColumn left it half-filled), or in another one
                if (StringUtils.isEmpty(tablenameFilter) || !StringUtils.isEmpty(tablename) && !StringUtils.equalsIgnoreCase(tablenameFilter, tablename))
                    return;
            }
        } else if (hierarchyMode)
            commit = collectHierarchy(context, row);
        else
            commit = addLevelColumn(context, row);

        // Level rows are committed only when addLevelColumn accepted them.
        if (commit)
            context.commitRow();
    }

    /**
     * Stores the hierarchy name and display folder by hierarchy unique name; adds no row.
     */
    public boolean collectHierarchy(Request request, MetadataRow row) throws OlapException {
        // Holds the renamed hierarchy name and display folder; a repeated unique name replaces the
        // earlier entry.
        MetadataRow curRow = request.createRow();
        curRow.put("other:hierarchy_name", row.getValue("HIERARCHY_NAME"));
        curRow.put("other:display_folder", row.getValue("other:display_folder"));

        hierarchyRows.put(row.getValue("HIERARCHY_UNIQUE_NAME"), curRow);

        // Always false, so processRow commits nothing for hierarchies.
        return false;
    }

    /**
     * Fills in a column for a dimension level; returns false when the level is skipped.
     */
    public boolean addLevelColumn(Request request, MetadataRow row) throws OlapException {
        // Levels without a SQL column name produce no column.
        if (StringUtils.isEmpty(row.getValue("LEVEL_NAME_SQL_COLUMN_NAME")))
            return false;

        // skip duplicate level column names
        if (!markLevelColumnSeen(row.getValue("LEVEL_NAME_SQL_COLUMN_NAME")))
            return false;

        // Restrictions are enabled and filtered by the row's catalog and schema before the
        // parameters are set.
        request.getRestrictions().setEnabled(true);
        request.getRestrictions().setFilter(row.getCatalogName());
        request.getRestrictions().setFilter(row.getSchemaName());

        request.setParameter("BaseCatalogName", catalogName);
        // Column names are made unique per dimension from the level caption.
        request.setParameter("ColumnName", uniqueColumnName(row.getValue("DIMENSION_UNIQUE_NAME"), row.getValue("LEVEL_CAPTION")));
        request.setParameter("IsReadOnly", "true");
        // Null when the dimension's unique name was never recorded in dimensionTableNames.
        request.setParameter("TableName", dimensionTableNames.get(row.getValue("DIMENSION_UNIQUE_NAME")));

        //pass on the unique names
        request.setParameter("other:leveluniquename", row.getValue("LEVEL_UNIQUE_NAME"));
        request.setParameter("other:hierarchyuniquename", row.getValue("HIERARCHY_UNIQUE_NAME"));

        // Hierarchy name and folder are added only when collectHierarchy saw that hierarchy.
        if (hierarchyRows.containsKey(row.getValue("HIERARCHY_UNIQUE_NAME"))) {
            MetadataRow h_row = hierarchyRows.get(row.getValue("HIERARCHY_UNIQUE_NAME"));

            request.setParameter("other:hierarchy_name", h_row.getValue("other:hierarchy_name"));
            request.setParameter("other:display_folder", h_row.getValue("other:display_folder"));
        }

        request.setParameter("other:levelnumber", row.getValue("LEVEL_NUMBER"));
        request.setParameter("other:levelcardinality", row.getValue("LEVEL_CARDINALITY"));

        // With ExposeMemberKeys on and a level type present, the column is typed from the level
        // key, and the default string sizing and dimension name below are not set.
        if (connection.getBoolean("ExposeMemberKeys", false) && (row.getValue("LEVEL_DBTYPE") != null)) {
            addKeyPropertyColumn(request, row);
            return true;
        }

        // Default level column: a read-only 250-wide string tagged as a dimension attribute.
        request.setParameter("DataTypeName", "string");
        request.setParameter("ColumnSize", "250");
        request.setParameter("other:olaptype", "DimensionAttribute");
        request.setParameter("IsReadOnly", "true");

        request.setParameter("other:dimension_name", dimensionTableNames.get(row.getValue("DIMENSION_UNIQUE_NAME")));
        return true;
    }

    /**
     * Fills in the column parameters for a measure row.
     */
    public void addMeasureColumn(Request request, MetadataRow row) throws OlapException {
        // Restrictions follow the row's catalog and schema, as for level columns.
        request.getRestrictions().setEnabled(true);
        request.getRestrictions().setFilter(row.getCatalogName());
        request.getRestrictions().setFilter(row.getSchemaName());

        String expression = row.getValue("EXPRESSION");
        // Example: description "Net sales" with expression "[A]-[B]" gives "Net sales | [A]-[B]";
        // an empty description gives the expression alone.
        if (includeExpressionDescription) {
            String description = row.getValue("Description");

            if (StringUtils.isEmpty(description))
                description = expression;
            else if (!StringUtils.isEmpty(expression))
                description = description + " | " + expression;

            request.setParameter("Description", description);
        }
        // The expression is always passed on, whether or not it was added to the description.
        request.setParameter("MeasureExpression", expression);
        request.setParameter("IsReadOnly", "true");

        if (splitMeasures) {
            // When applySplitMeasures returns false the row is left half filled, and processRow
            // then skips it.
            if (!applySplitMeasures(request))
                return;
            if (!StringUtils.isEmpty(currentMeasureGroup))
                request.setParameter("TableName", currentMeasureGroup);
        }

        request.setParameter("BaseCatalogName", catalogName);

        // An empty schema name is taken from the first measure row, which then affects the later
        // queries in this catalog.
        if (StringUtils.isEmpty(schemaName))
            schemaName = row.getValue("BaseSchemaName");

        // Reads the connection setting rather than the field; when it is off, every measure lands
        // in table "Measures".
        if (!connection.getBoolean("SplitMeasures", false))
            request.setParameter("TableName", "Measures");

        request.setParameter("other:olaptype", "Measure");

        String dbtype = row.getValue("DATA_TYPE");
        // Types not covered by mapDataType default to "double".
        request.setParameter("DataTypeName", mapDataType(row.getValue("DATA_TYPE"), "double"));

        // Type "6" gets a fixed precision of 19 and scale of 4, "11" gets ColumnSize 250, and all
        // others copy the precision and skip a scale of "-1".
        if (dbtype.equals("6")) {
            request.setParameter("NumericPrecision", "19");
            request.setParameter("NumericScale", "4");
        } else if (dbtype.equals("11"))
            request.setParameter("ColumnSize", "250");
        else {
            String scale = row.getValue("NUMERIC_SCALE");

            request.setParameter("NumericPrecision", row.getValue("NUMERIC_PRECISION"));

            if (!scale.equals("-1"))
                request.setParameter("NumericScale", row.getValue("NUMERIC_SCALE"));
        }
    }

    /**
     * Exposes the key of the level member as a measure column.
     */
    public void addKeyPropertyColumn(Request request, MetadataRow row) throws OlapException {
        // The key column is reported as a measure even though it comes from a level.
        request.setParameter("other:olaptype", "Measure");

        String datatype = mapDataType(row.getValue("LEVEL_DBTYPE"), "string");

        request.setParameter("DataTypeName", datatype);

        // String keys get width 250, and every other type gets -1.
        if (datatype.equals("string"))
            request.setParameter("ColumnSize", "250");
        else
            request.setParameter("ColumnSize", "-1");

        // Builds an MDX expression that reads the KEY property of the current member's ancestor at
        // this level, e.g. ANCESTOR([Date].[Year].CURRENTMEMBER,
        // [Date].[Year].[Year]).PROPERTIES('KEY').
        request.setParameter("other:keyproperty", "ANCESTOR(\n    " + row.getValue("HIERARCHY_UNIQUE_NAME") + ".CURRENTMEMBER,\n    " + row.getValue("LEVEL_UNIQUE_NAME") + "\n).PROPERTIES('KEY')");
    }
}
