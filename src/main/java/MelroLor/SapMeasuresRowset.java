/*
 * Builds column metadata rows for an OLAP source by issuing schema rowset requests (measures,
 * levels, hierarchies or SAP variables) with restrictions drawn from the request, and reshapes
 * returned rows through a per-kind rename map. A table named SAPVARIABLES, compared without case,
 * is handled apart: it yields a fixed set of variable columns plus one column per distinct
 * variable caption. The mode flags are set before each request for use while its rows are
 * processed.
 */
package MelroLor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class SapMeasuresRowset extends OlapColumnBuilder
  implements RestrictionAware, CatalogAware
{
  /**
   * True only while the variables request runs; processRow then diverts every row to
   * processVariableRow.
   */
  private boolean sapVariablesMode = false;
  /**
   * Normalized captions already turned into columns; recreated for each variables request.
   */
  private HashSet<String> variableNames;

  /**
   * Order matters: restrictions are applied to the properties and connection before buildColumns
   * issues any request.
   */
  @Override
  public void execute(Request ctx)
    throws OlapException
  {
    initialize(ctx);
    RequestInitializer.applyRestrictions(ctx, this.properties, this.connection);
    buildColumns(ctx);
  }

  /**
   * Copies non-empty request values into server restriction names: catalogname becomes
   * CATALOG_NAME and schemaname becomes CUBE_NAME. With only catalogname "C" set, the result is
   * {CATALOG_NAME=C}.
   */
  private Hashtable<String, String> buildForCube(Request ctx) throws OlapException
  {
    Hashtable restrictions = new Hashtable();
    if (!StringUtils.isEmpty(ctx.getValue("catalogname")))
      restrictions.put("CATALOG_NAME", ctx.getValue("catalogname"));
    if (!StringUtils.isEmpty(ctx.getValue("schemaname")))
      restrictions.put("CUBE_NAME", ctx.getValue("schemaname"));
    return restrictions;
  }

  /**
   * Does nothing for SAPVARIABLES; otherwise requests MDSCHEMA_MEASURES restricted by catalog,
   * cube and, unless hidden entities are shown, visibility.
   */
  @Override
  protected void buildMeasureColumns(Request ctx, String tableName)
    throws OlapException
  {
    if (buildDimensionQuery(ctx)) {
      return;
    }
    this.measureMode = true;

    Hashtable restrictions = buildForCube(ctx);

    if (!this.showHiddenEntities)
    {
      restrictions.put("MEASURE_IS_VISIBLE", "true");
    }
    // a split measure group renamed after a dimension (MeasureGroup_x): its measures, under its table name
    CubeInfo split = StringUtils.isEmpty(tableName) ? null : AccessChecker.fetchCube(this.connection, this.catalogName, this.schemaName, tableName, false, false);
    // Only a fetched cube carrying an original table name triggers this: measures are restricted
    // to that original group while tableName is recorded as the current group.
    if (split != null && !StringUtils.isEmpty(split.getProperty("other:original_tablename"))) {
      restrictions.put("MEASUREGROUP_NAME", split.getProperty("other:original_tablename"));
      this.currentMeasureGroup = tableName;
    }
    // The request type and serialized restrictions live in properties, which executeAndProcess
    // passes on.
    this.properties.put("requesttype", "MDSCHEMA_MEASURES");
    this.properties.put("__IN_RESTRICTIONS", XmlSoapBuilder.buildRestrictions(restrictions));
    ctx.setProperty("renamemap", getRenameMap("measure"));
    executeAndProcess(ctx);
  }

  /**
   * A null type keeps the default; FLTP, matched without case, becomes double; other types go to
   * the parent mapping.
   */
  @Override
  protected String mapDataType(String sapType, String defaultType)
  {
    if (sapType == null) {
      return defaultType;
    }
    if (StringUtils.equalsIgnoreCase("FLTP", sapType))
      return "double";
    return super.mapDataType(sapType, defaultType);
  }

  @Override
  protected String getUniqueName(CubeInfo cube)
  {
    if (StringUtils.equalsIgnoreCase(cube.getCubeName(), "SAPVARIABLES")) {
      return "SAPVARIABLES";
    }
    return super.getUniqueName(cube);
  }

  /**
   * For SAPVARIABLES the variables query runs instead. Otherwise dimensionTableNames is filled
   * from each cube descriptor's unique name, ignoring any failure there, and then MDSCHEMA_LEVELS
   * is requested for the dimension named by tablename.
   */
  @Override
  protected void buildDimensionColumns(Request ctx)
    throws OlapException
  {
    if (buildDimensionQuery(ctx)) {
      buildHierarchyQuery(ctx);
      return;
    }
    try {
      Iterator iterator = Arrays.asList(this.connection.getCubeDescriptors(this.catalogName, this.schemaName, null)).iterator();
      String uniqueName;
      while (iterator.hasNext()) {
        CubeInfo cube = (CubeInfo)iterator.next();
        uniqueName = cube.getProperty("other:uniquename");
        if (uniqueName != null)
          this.dimensionTableNames.put(uniqueName, cube.getCubeName());
      }
    }
    catch (Exception e) {
    }
    CubeInfo dimension = AccessChecker.fetchCube(this.connection, this.catalogName, this.schemaName, ctx.getValue("tablename"), true, false);

    Hashtable restrictions = buildForCube(ctx);
    if (!StringUtils.isEmpty(dimension.getProperty("other:uniquename")))
      restrictions.put("DIMENSION_UNIQUE_NAME", dimension.getProperty("other:uniquename"));
    if (!this.showHiddenEntities)
    {
      restrictions.put("LEVEL_IS_VISIBLE", "true");
    }
    // Fresh per-request maps so columns and levels from an earlier request are not carried over.
    this.measureMode = false;
    this.hierarchyMode = false;
    this.uniqueColumnNames = new Hashtable();
    this.seenLevelColumns = new Hashtable();

    this.properties.put("requesttype", "MDSCHEMA_LEVELS");
    this.properties.put("__IN_RESTRICTIONS", XmlSoapBuilder.buildRestrictions(restrictions));
    ctx.setProperty("renamemap", getRenameMap("dimension"));
    executeAndProcess(ctx);
  }

  /**
   * Requests MDSCHEMA_HIERARCHIES for the dimension named by tablename, with hierarchyMode on only
   * while that request's rows are processed.
   */
  @Override
  protected void buildHierarchyColumns(Request ctx) throws OlapException
  {
    if (buildDimensionQuery(ctx)) {
      return;
    }
    this.measureMode = false; this.hierarchyMode = true;
    this.hierarchyRows = new Hashtable();
    Hashtable restrictions = buildForCube(ctx);

    CubeInfo dimension = AccessChecker.fetchCube(this.connection, this.catalogName, this.schemaName, ctx.getValue("tablename"), true, false);
    String uniqueName = dimension.getProperty("other:uniquename");
    if (!StringUtils.isEmpty(uniqueName)) {
      restrictions.put("DIMENSION_UNIQUE_NAME", uniqueName);
    }
    this.properties.put("requesttype", "MDSCHEMA_HIERARCHIES");
    this.properties.put("__IN_RESTRICTIONS", XmlSoapBuilder.buildRestrictions(restrictions));
    ctx.setProperty("renamemap", getRenameMap("hierarchy"));
    executeAndProcess(ctx);
    this.hierarchyMode = false;
  }

  /**
   * The session id is read from the request result after execute returns.
   */
  @Override
  protected void executeAndProcess(Request ctx) throws OlapException
  {
    MetadataRequest request = new MetadataRequest();
    ctx.execute(request, this.properties, this);

    setSessionId(request.getResult());
  }

  /**
   * Maps server rowset column names to builder column names; every kind gets the catalog, cube and
   * description entries, and any kind not matched below, such as "hierarchy", gets the hierarchy
   * entries.
   */
  @Override
  protected Hashtable getRenameMap(String kind)
  {
    Hashtable renameMap = new Hashtable();
    renameMap.put("CATALOG_NAME", "BaseCatalogName");
    renameMap.put("CUBE_NAME", "BaseSchemaName");

    renameMap.put("DESCRIPTION", "Description");
    if (StringUtils.equalsIgnoreCase(kind, "measure")) {
      renameMap.put("EXPRESSION", "EXPRESSION");
      renameMap.put("MEASURE_NAME", "ColumnName");
      renameMap.put("MEASURE_UNIQUE_NAME", "other:leveluniquename");

      renameMap.put("DATA_TYPE", "DATA_TYPE");
      renameMap.put("NUMERIC_SCALE", "NUMERIC_SCALE");
      renameMap.put("NUMERIC_PRECISION", "NUMERIC_PRECISION");

      renameMap.put("MEASURE_DISPLAY_FOLDER", "other:display_folder");
      renameMap.put("MEASUREGROUP_NAME", "TableName");
    } else if (StringUtils.equalsIgnoreCase(kind, "dimension"))
    {
      renameMap.put("DIMENSION_CAPTION", "TableName");
      renameMap.put("LEVEL_TYPE", "DATA_TYPE");

      renameMap.put("DIMENSION_UNIQUE_NAME", "DIMENSION_UNIQUE_NAME");
      renameMap.put("DIMENSION_CAPTION", "DIMENSION_CAPTION");

      renameMap.put("HIERARCHY_UNIQUE_NAME", "HIERARCHY_UNIQUE_NAME");

      renameMap.put("LEVEL_UNIQUE_NAME", "LEVEL_UNIQUE_NAME");
      renameMap.put("LEVEL_NUMBER", "LEVEL_NUMBER");
      renameMap.put("LEVEL_CAPTION", "LEVEL_CAPTION");
      // Replaces the LEVEL_TYPE entry set above, since a Hashtable keeps one value per key;
      // LEVEL_UNIQUE_NAME on the next line likewise ends mapped to LEVEL_NAME_SQL_COLUMN_NAME.
      renameMap.put("LEVEL_TYPE", "LEVEL_DBTYPE");
      renameMap.put("LEVEL_UNIQUE_NAME", "LEVEL_NAME_SQL_COLUMN_NAME");
      renameMap.put("LEVEL_CARDINALITY", "LEVEL_CARDINALITY");
    } else if (StringUtils.equalsIgnoreCase(kind, "sapvariable")) {
      renameMap.put("VARIABLE_NAME", "VARIABLE_NAME");
      renameMap.put("VARIABLE_CAPTION", "VARIABLE_CAPTION");
      renameMap.put("VARIABLE_GUID", "VARIABLE_GUID");

      renameMap.put("VARIABLE_ORDINAL", "VARIABLE_ORDINAL");
      renameMap.put("VARIABLE_TYPE", "VARIABLE_TYPE");

      renameMap.put("DATA_TYPE", "DATA_TYPE");

      renameMap.put("MAX_LENGTH", "MAX_LENGTH");
      renameMap.put("VARIABLE_PROCESSING_TYPE", "VARIABLE_PROCESSING_TYPE");
      renameMap.put("VARIABLE_SELECTION_TYPE", "VARIABLE_SELECTION_TYPE");

      renameMap.put("VARIABLE_ENTRY_TYPE", "VARIABLE_ENTRY_TYPE");
      renameMap.put("REFERENCE_DIMENSION", "REFERENCE_DIMENSION");
      renameMap.put("REFERENCE_HIERARCHY", "REFERENCE_HIERARCHY");
      renameMap.put("DESCRIPTION", "DESCRIPTION");
    } else {
      renameMap.put("HIERARCHY_CAPTION", "HIERARCHY_NAME");
      renameMap.put("HIERARCHY_UNIQUE_NAME", "HIERARCHY_UNIQUE_NAME");
      renameMap.put("HIERARCHY_DISPLAY_FOLDER", "other:display_folder");
    }

    return renameMap;
  }

  /**
   * In variables mode rows only add columns; otherwise a non-empty LEVEL_NAME_SQL_COLUMN_NAME
   * overwrites LEVEL_UNIQUE_NAME before the parent handles the row.
   */
  @Override
  public void processRow(MetadataRow row)
    throws OlapException
  {
    if (this.sapVariablesMode) {
      processVariableRow(this.context, row);
      return;
    }

    if (!StringUtils.isEmpty(row.getValue("LEVEL_NAME_SQL_COLUMN_NAME"))) {
      row.put("LEVEL_UNIQUE_NAME", row.getValue("LEVEL_NAME_SQL_COLUMN_NAME"));
    }

    super.processRow(row);
  }

  /**
   * True when tablename equals SAPVARIABLES, ignoring case.
   */
  private boolean buildDimensionQuery(Request ctx) throws OlapException {
    return StringUtils.equalsIgnoreCase(ctx.getValue("tablename"), "SAPVARIABLES");
  }

  /**
   * Commits thirteen fixed variable columns, then requests SAP_VARIABLES; each returned row may
   * add one more column. CUBE_NAME falls back to schemaName when the request has none.
   */
  private void buildHierarchyQuery(Request ctx) throws OlapException {
    this.sapVariablesMode = true;
    this.variableNames = new HashSet();

    addVariableColumn(ctx, "Name", "string");
    addVariableColumn(ctx, "IsRequired", "boolean");
    addVariableColumn(ctx, "DataType", "string");
    addVariableColumn(ctx, "VariableType", "string");
    addVariableColumn(ctx, "VariableEntryType", "string");
    addVariableColumn(ctx, "VariableSelectionType", "string");
    addVariableColumn(ctx, "VariableCaption", "string");
    addVariableColumn(ctx, "VariableGuid", "string");
    addVariableColumn(ctx, "VariableOrdinal", "integer");
    addVariableColumn(ctx, "ReferenceDimension", "string");
    addVariableColumn(ctx, "ReferenceHierarchy", "string");
    addVariableColumn(ctx, "Description", "string");
    addVariableColumn(ctx, "ValidValues", "string");

    Hashtable restrictions = buildForCube(ctx);

    if ((!restrictions.containsKey("CUBE_NAME")) && (!StringUtils.isEmpty(this.schemaName)))
    {
      restrictions.put("CUBE_NAME", this.schemaName);
    }
    this.measureMode = false; this.hierarchyMode = false;

    this.properties.put("requesttype", "SAP_VARIABLES");
    this.properties.put("__IN_RESTRICTIONS", XmlSoapBuilder.buildRestrictions(restrictions));
    ctx.setProperty("renamemap", getRenameMap("sapvariable"));
    executeAndProcess(ctx);
    this.sapVariablesMode = false;
  }

  // adds one column per distinct variable caption
  private void processVariableRow(Request ctx, MetadataRow row) throws OlapException {
    String caption = row.getValue("VARIABLE_CAPTION");
    if (StringUtils.isEmpty(caption)) {
      return;
    }
    // Dedup is by normalized caption, so two captions that normalize alike yield one column, named
    // by the first seen.
    String key = StringUtils.normalize(caption);
    if (this.variableNames.contains(key)) {
      return;
    }
    this.variableNames.add(key);
    addVariableColumn(ctx, caption, markLevelColumnSeen(row.getValue("DATA_TYPE")));
  }

  /**
   * Maps a SAP type code to a column type, ignoring case: NUMC and INT give integer, DEC, CURR and
   * FLTP give double, DATS gives date, TIMS gives time, and any other code gives string.
   */
  private String markLevelColumnSeen(String sapType) {
    if (StringUtils.equalsIgnoreCase(sapType, "NUMC"))
      return "integer";
    if (StringUtils.equalsIgnoreCase(sapType, "INT"))
      return "integer";
    if ((StringUtils.equalsIgnoreCase(sapType, "DEC")) || (StringUtils.equalsIgnoreCase(sapType, "CURR")) || (StringUtils.equalsIgnoreCase(sapType, "FLTP")))
    {
      return "double";
    }if (StringUtils.equalsIgnoreCase(sapType, "DATS"))
      return "date";
    if (StringUtils.equalsIgnoreCase(sapType, "TIMS")) {
      return "time";
    }
    return "string";
  }

  /**
   * Commits one synthetic MeasuresId key column per table, except SAPVARIABLES. Tables other than
   * Measures reference the Measures key; with catalog C and schema S the reference reads
   * [C].[S].[Measures].[MeasuresId].
   */
  @Override
  protected void addMeasuresKeyColumn(Request ctx, String tableName) throws OlapException
  {
    if (StringUtils.equalsIgnoreCase(tableName, "SAPVARIABLES")) {
      return;
    }
    ctx.setParameter("BaseCatalogName", this.catalogName);
    ctx.setParameter("BaseSchemaName", this.schemaName);

    ctx.setParameter("ColumnName", "MeasuresId");
    ctx.setParameter("IsReadOnly", "true");
    ctx.setParameter("TableName", tableName);
    ctx.setParameter("other:leveluniquename", "CDATA_REFERENCE");

    ctx.setParameter("DataTypeName", "string");
    ctx.setParameter("ColumnSize", "1");
    ctx.setParameter("IsStandardColumn", "true");
    if (!StringUtils.equalsIgnoreCase("Measures", tableName)) {
      ctx.setParameter("References", new StringBuilder().append("[").append(this.catalogName).append("].").append("[").append(this.schemaName).append("].").append("[Measures].").append("[MeasuresId]").toString());
    }

    ctx.commitRow();
  }

  /**
   * Commits one read-only column row under SAPVARIABLES, using the column name as its level unique
   * name.
   */
  private void addVariableColumn(Request ctx, String columnName, String dataTypeName)
    throws OlapException
  {
    ctx.setParameter("BaseCatalogName", this.catalogName);
    ctx.setParameter("BaseSchemaName", this.schemaName);
    ctx.setParameter("TableName", "SAPVARIABLES");

    ctx.setParameter("ColumnName", columnName);
    ctx.setParameter("DataTypeName", dataTypeName);

    ctx.setParameter("IsReadOnly", "true");

    ctx.setParameter("IsStandardColumn", "true");
    ctx.setParameter("other:hierarchyuniquename", "SAPVARIABLES");
    ctx.setParameter("other:leveluniquename", columnName);

    ctx.commitRow();
  }
}
