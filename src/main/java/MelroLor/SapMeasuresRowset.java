package MelroLor;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class SapMeasuresRowset extends OlapColumnBuilder
  implements RestrictionAware, CatalogAware
{
  private boolean sapVariablesMode = false;
  private HashSet<String> variableNames;

  @Override
  public void prepare(ConnectionContext ctx)
    throws OlapException
  {
    beginPrepare(ctx);
    RequestInitializer.initialize(ctx, this.properties, this.connection);
    endPrepare(ctx);
  }

  private Hashtable<String, String> buildForCube(ConnectionContext ctx) throws OlapException
  {
    Hashtable restrictions = new Hashtable();
    if (!StringUtils.isNullOrEmpty(ctx.getValue("catalogname")))
      restrictions.put("CATALOG_NAME", ctx.getValue("catalogname"));
    if (!StringUtils.isNullOrEmpty(ctx.getValue("schemaname")))
      restrictions.put("CUBE_NAME", ctx.getValue("schemaname"));
    return restrictions;
  }

  @Override
  protected void buildMeasureColumns(ConnectionContext ctx, String tableName)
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
    this.properties.put("requesttype", "MDSCHEMA_MEASURES");
    this.properties.put("__IN_RESTRICTIONS", XmlSoapBuilder.buildRestrictions(restrictions));
    ctx.setProperty("renamemap", getRenameMap("measure"));
    executeAndProcess(ctx);
  }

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
    if (StringUtils.equalsIgnoreCase(cube.getName(), "SAPVARIABLES")) {
      return "SAPVARIABLES";
    }
    return super.getUniqueName(cube);
  }

  @Override
  protected void buildDimensionColumns(ConnectionContext ctx)
    throws OlapException
  {
    if (buildDimensionQuery(ctx)) {
      buildHierarchyQuery(ctx);
      return;
    }
    try {
      Iterator iterator = this.connection.getTables(this.catalogName, this.schemaName, null).iterator();
      String uniqueName;
      while (iterator.hasNext()) {
        CubeInfo cube = (CubeInfo)iterator.next();
        uniqueName = cube.getAttribute("other:uniquename");
        if (uniqueName != null)
          this.dimensionTableNames.put(uniqueName, cube.getName());
      }
    }
    catch (Exception e) {
    }
    CubeInfo dimension = AccessChecker.resolveTable(this.connection, this.catalogName, this.schemaName, ctx.getValue("tablename"), true, false);

    Hashtable restrictions = buildForCube(ctx);
    if (!StringUtils.isNullOrEmpty(dimension.getAttribute("other:uniquename")))
      restrictions.put("DIMENSION_UNIQUE_NAME", dimension.getAttribute("other:uniquename"));
    if (!this.showHiddenEntities)
    {
      restrictions.put("LEVEL_IS_VISIBLE", "true");
    }
    this.measureMode = false;
    this.hierarchyMode = false;
    this.uniqueColumnNames = new Hashtable();

    this.properties.put("requesttype", "MDSCHEMA_LEVELS");
    this.properties.put("__IN_RESTRICTIONS", XmlSoapBuilder.buildRestrictions(restrictions));
    ctx.setProperty("renamemap", getRenameMap("dimension"));
    executeAndProcess(ctx);
  }

  @Override
  protected void buildHierarchyColumns(ConnectionContext ctx) throws OlapException
  {
    if (buildDimensionQuery(ctx)) {
      return;
    }
    this.measureMode = false; this.hierarchyMode = true;
    this.hierarchyRows = new Hashtable();
    Hashtable restrictions = buildForCube(ctx);

    CubeInfo dimension = AccessChecker.resolveTable(this.connection, this.catalogName, this.schemaName, ctx.getValue("tablename"), true, false);
    String uniqueName = dimension.getAttribute("other:uniquename");
    if (!StringUtils.isNullOrEmpty(uniqueName)) {
      restrictions.put("DIMENSION_UNIQUE_NAME", uniqueName);
    }
    this.properties.put("requesttype", "MDSCHEMA_HIERARCHIES");
    this.properties.put("__IN_RESTRICTIONS", XmlSoapBuilder.buildRestrictions(restrictions));
    ctx.setProperty("renamemap", getRenameMap("hierarchy"));
    executeAndProcess(ctx);
    this.hierarchyMode = false;
  }

  @Override
  protected void executeAndProcess(ConnectionContext ctx) throws OlapException
  {
    MetadataRequest request = new MetadataRequest();
    ctx.execute(request, this.properties, this);

    handleResponse(request.getResponse());
  }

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

      renameMap.put("MEASURE_DISPLAY_FOLDER", "other:displayfolder");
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
      renameMap.put("HIERARCHY_DISPLAY_FOLDER", "other:displayfolder");
    }

    return renameMap;
  }

  @Override
  public void processRow(MetadataRow row)
    throws OlapException
  {
    if (this.sapVariablesMode) {
      processVariableRow(this.context, row);
      return;
    }

    if (!StringUtils.isNullOrEmpty(row.get("LEVEL_NAME_SQL_COLUMN_NAME"))) {
      row.set("LEVEL_UNIQUE_NAME", row.get("LEVEL_NAME_SQL_COLUMN_NAME"));
    }

    super.processRow(row);
  }

  private boolean buildDimensionQuery(ConnectionContext ctx) throws OlapException {
    return StringUtils.equalsIgnoreCase(ctx.getValue("tablename"), "SAPVARIABLES");
  }

  private void buildHierarchyQuery(ConnectionContext ctx) throws OlapException {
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

    if ((!restrictions.containsKey("CUBE_NAME")) && (!StringUtils.isNullOrEmpty(this.schemaName)))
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
  private void processVariableRow(ConnectionContext ctx, MetadataRow row) throws OlapException {
    String caption = row.get("VARIABLE_CAPTION");
    if (StringUtils.isNullOrEmpty(caption)) {
      return;
    }
    String key = StringUtils.normalize(caption);
    if (this.variableNames.contains(key)) {
      return;
    }
    this.variableNames.add(key);
    addVariableColumn(ctx, caption, markLevelColumnSeen(row.get("DATA_TYPE")));
  }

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

  @Override
  protected void addMeasuresKeyColumn(ConnectionContext ctx, String tableName) throws OlapException
  {
    if (StringUtils.equalsIgnoreCase(tableName, "SAPVARIABLES")) {
      return;
    }
    ctx.setProperty("BaseCatalogName", this.catalogName);
    ctx.setProperty("BaseSchemaName", this.schemaName);

    ctx.setProperty("ColumnName", "MeasuresId");
    ctx.setProperty("IsReadOnly", "true");
    ctx.setProperty("TableName", tableName);
    ctx.setProperty("other:leveluniquename", "CDATA_REFERENCE");

    ctx.setProperty("DataTypeName", "string");
    ctx.setProperty("ColumnSize", "1");
    ctx.setProperty("IsStandardColumn", "true");
    if (!StringUtils.equalsIgnoreCase("Measures", tableName)) {
      ctx.setProperty("References", new StringBuilder().append("[").append(this.catalogName).append("].").append("[").append(this.schemaName).append("].").append("[Measures].").append("[MeasuresId]").toString());
    }

    ctx.commitRow();
  }

  private void addVariableColumn(ConnectionContext ctx, String columnName, String dataTypeName)
    throws OlapException
  {
    ctx.setProperty("BaseCatalogName", this.catalogName);
    ctx.setProperty("BaseSchemaName", this.schemaName);
    ctx.setProperty("TableName", "SAPVARIABLES");

    ctx.setProperty("ColumnName", columnName);
    ctx.setProperty("DataTypeName", dataTypeName);

    ctx.setProperty("IsReadOnly", "true");

    ctx.setProperty("IsStandardColumn", "true");
    ctx.setProperty("other:hierarchyuniquename", "SAPVARIABLES");
    ctx.setProperty("other:leveluniquename", columnName);

    ctx.commitRow();
  }
}
