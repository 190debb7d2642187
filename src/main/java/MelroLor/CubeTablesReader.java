package MelroLor;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * Lists the metadata tables of the selected cube: one row per dimension other than [Measures],
 * then either one "Measures" row per base schema or, with SplitMeasures, one row per measure group
 * or display folder. Dimension and split rows are written by processRow.
 */
public class CubeTablesReader extends MetadataBase implements CatalogAware, RestrictionAware
{
  /**
   * Key and value are both the BaseSchemaName, which the rename map fills from CUBE_NAME.
   * Recreated for each cube.
   */
  private HashMap<String, String> measureGroupNames; // Base schema names of all written rows
  /**
   * Keys are normalize(schema) + "|" + normalize(dimension caption); values are unused. Filled
   * during the dimensions pass and read during the split pass to spot name clashes.
   */
  private HashMap<String, String> dimensionKeys;     // Dimension keys
  private HashMap<String, String> measureGroupDescriptions; // Measure group descriptions 
  /**
   * Same key form as dimensionKeys, but built from the final, possibly prefixed table name. A put
   * that returns non-null marks a repeat.
   */
  private HashMap<String, String> splitTables;       // Keys of the split measure tables written
  private MetadataReader catalogs;                  // List of all available catalogs
  private String catalogName;                            // Current catalog
  private boolean showHiddenEntities;                // "ShowHiddenEntities" connection flag
  private boolean inSplitMeasuresPass = false;           // Currently in split measures pass
  private boolean inMeasureGroupPass = false;            // Currently in measure groups reading pass

  /**
   * Always empty.
   * @return String "".
   */
  @Override
  public String getName()
  {
    return "";
  }  

  /**
   * Entry method. This method reads all dimensions and measure groups of the currently selected
   * cube and their descriptions. Based on those it creates the list of metadata tables. When the
   * "SplitMeasures" flag is enabled the measures are split into as many tables as there are
   * distinct measure groups or distinct display folders.
   * 
   * <p/> When the connection runs in DAX mode the {@link DaxTablesReader} class is used to
   * collect the tables instead.
   * 
   * @param request OLAP request.
   * @throws OlapException Error during metadata processing.
   */
  @Override
  public void execute(Request request) throws OlapException
  {
    initialize(request);

    RequestInitializer.applyRestrictions(request, properties, this.connection);
    
    // Check if the connection runs in DAX mode and only then
    // process DAX tables
    if (tryDax(request))
      return;
    
    // Read the cube of all catalogs   
    iterateCatalogs(request);
  }

  /**
   * If the connection runs in DAX mode then the tables are read by the DAX reader.
   * @throws OlapException
   */
  protected boolean tryDax(Request request) throws OlapException 
  {
    // A true result makes the caller skip the catalog loop, so in DAX mode nothing below runs.
    if (isDaxMode(this.connection))
    {
      // Process all DAX tables
      DaxTablesReader daxTable = new DaxTablesReader();
      daxTable.copyFrom(this);
      daxTable.readTables(request);
      return true;
    }
    
    // Not a DAX table
    return false;
  }
  
  /**
   * Loops over all catalogs.
   * @param request OLAP table request.
   * @throws OlapException Error during metadata read.
   */
  public void iterateCatalogs(Request request) throws OlapException
  {    
    // Find the single catalog that we need
    String catalogNameFilter = resolveCatalog(request);
    
    // Get the currently selected CUBE
    String cubeName = request.getValue("schemaname");    

    // Get all available Catalogs
    this.catalogs = MetadataReader.forConnection(request, properties, true);
    // With an empty filter every catalog is read, using the same cube name for each. Otherwise
    // catalog names are compared ignoring case.
    boolean filterCatalog = !StringUtils.isEmpty(catalogNameFilter);
      
    // Process all catalogs in the map
    for (String cName : this.catalogs.getNames())
    {
      MetadataBase.copySessionId(properties, this.connection);

      String newCatalogName = this.catalogs.getCatalogName(cName);
     
      // Process only one catalog if a filter is set
      if (!filterCatalog || StringUtils.equalsIgnoreCase(catalogNameFilter, newCatalogName))
      {
        // Must be set before readCube, which uses it in every query filter and in each row's
        // BaseCatalogName.
        this.catalogName = newCatalogName;
        
        CatalogUtils.applyCatalog(this.catalogs, this.catalogName, this.properties);
    
        // Process the cube of the catalog
        readCube(request, cubeName);
      }
    }
  }

  /**
   * Read the currently selected cube.
   * @param request OLAP table request.  
   * @throws OlapException Error during metadata read.
   */
  public void readCube(Request request, String cubeName) throws OlapException
  {
    try
    {
      // Do we still want more rows ?    
      if (!AccessChecker.isAllowed(request))  
        return;
  
      // Set catalog name 
      this.properties.put("catalog", this.catalogs.getType(this.catalogName));

      // Set catalog description
      CatalogUtils.applySchema(this.catalogs.getSchema(this.catalogName), this.properties);
      
      this.showHiddenEntities = this.connection.getBoolean("ShowHiddenEntities", false);  
      // Both maps are recreated for each cube, so names from a previous catalog cause neither
      // false clashes nor extra Measures rows.
      this.measureGroupNames = new HashMap<String, String>();
      this.dimensionKeys = new HashMap<String, String>();
                    
      // Read all cube dimensions
      readDimensions(request);

      // Generate one metadata table per Measure group or display folder
      boolean splitMeasures = this.connection.getBoolean("SplitMeasures", false);
      
      // readDimensions must run first. The split pass needs dimensionKeys and the branch below
      // needs measureGroupNames, and both are filled only while dimension rows are processed.
      if (splitMeasures)
        readSplitMeasures(request);
      else
      {
        // Add a single measures table entry for every base schema
        for (String measureGroupName : StringUtils.keys(this.measureGroupNames))
        {
          // One "Measures" row is written per distinct base schema that returned a dimension row.
          // A cube with no dimension rows gets no Measures row.
          request.setParameter("TableName", "Measures");
          request.setParameter("other:uniquename", "[Measures]");
          request.setParameter("BaseSchemaName", measureGroupName);
          request.setParameter("BaseCatalogName", this.catalogName); 
          request.setParameter("TableType", "VIEW"); 
          request.commitRow();
        }  
      }
    }
    catch (OlapException ie)
    {
      // A session error drops the stored session id before rethrowing. The wrapped error is always
      // marked non-recoverable.
      if (ErrorFactory.isSessionError(ie))
        clearSessionId();
        
      // Wrap the error with metadata error information
      ErrorInfo info = new ErrorInfo
      (
        ErrorCategory.METADATA, 
        393220, 
        StringUtils.getErrorMessage(ie)
      );
      
      throw ErrorFactory.create(ie, info).setRecoverable(false);
    }
  }

  /**
   * Read all dimensions of the currently selected cube except the measures.
   * @throws OlapException Error during metadata read.
   */
  protected void readDimensions(Request request) throws OlapException
  {
    // Makes processRow treat the incoming rows as dimensions, even when the previous cube ended in
    // the split pass.
    this.inSplitMeasuresPass = false;
    
    // Create and set query statement   
    String strSQL = buildDimensionsQuery(request);
    this.properties.put("command_statement", strSQL);    

    // Set the column mapping
    Hashtable renameMap = buildRenameMap(false);
    request.setProperty("renamemap", renameMap);

    // Send XMLA command and process its result   
    executeXmla(request);
  }

  /**
   * Reads the measures grouped by measure group and display folder. New entries 
   * are inserted for every measure group or distinct display folder.
   * @throws OlapException Error during metadata read.
   */
  protected void readSplitMeasures(Request request) throws OlapException
  {
    this.measureGroupDescriptions = new HashMap<String, String>();
    this.splitTables = new HashMap<String, String>();

    // First read the measure groups and descriptions
    String splitMeasuresOn = this.connection.getProperty("SplitMeasuresOn");
    // Spaces are stripped, so "Measure Group" matches "MeasureGroup". The same parsing is repeated
    // in processRow and must stay in step with this.
    splitMeasuresOn = StringUtils.replace(StringUtils.qualifiedName(splitMeasuresOn, "MeasureGroup"), " ", "");
    
    // Descriptions are read only when splitting on measure groups. Otherwise
    // measureGroupDescriptions stays empty and measure group tables get a null Description.
    if (StringUtils.contains(splitMeasuresOn, "MeasureGroup", true))
      readMeasureGroups(request);
    
    // Create and set query statement   
    this.inSplitMeasuresPass = true;
    // The flag is already set, so processRow handles these result rows as split measures.
    String strSQL = buildMeasuresQuery(request);
    this.properties.put("command_statement", strSQL);  

    // Set the column mapping
    Hashtable renameMap = buildRenameMap(true);
    request.setProperty("renamemap", renameMap);

    // Send XMLA command for the new split measures
    executeXmla(request);       
  }

  /**
   * This method reads the descriptions of all measure groups and stores them locally so that we
   * can later output them into the descriptions of the measure tables for each group.
   * @throws OlapException Error during metadata read.
   */
  private void readMeasureGroups(Request request) throws OlapException 
  {
    // Create and set query statement   
    String strSQL = buildMeasureGroupsQuery(request);
    this.properties.put("command_statement", strSQL);  

    // Set the column mapping
    Hashtable renameMap = new Hashtable();
    renameMap.put("MEASUREGROUP_NAME", "TableName");
    renameMap.put("DESCRIPTION", "Description");
    request.setProperty("renamemap", renameMap);

    // Send XMLA command
    this.inMeasureGroupPass = true;    
    // processRow checks this flag first. While it is set, rows only fill measureGroupDescriptions
    // and no table rows are written.
    executeXmla(request);    
    this.inMeasureGroupPass = false;
  }

  /**
   * Executes the XMLA command and (after the result has been returned) 
   * processes the returned row.
   * @throws OlapException Error during metadata read.
   */
  protected void executeXmla(Request request) throws OlapException
  {    
    // Send an XMLA message to the OLAP server
    XmlaExecuteCommand xmla = new XmlaExecuteCommand();
    // This reader is passed as the row handler, which is how result rows reach processRow.
    request.execute(xmla, this.properties, this);
    
    // The session id is taken from every command result, so later commands carry the latest one.
    setSessionId(xmla.getResult());
  }
  
  /**
   * Returns the MDSchema_Dimensions query. Note that the Dimension Unique Name "[Measures]" is filtered out.
   */
  private String buildDimensionsQuery(Request request) throws OlapException 
  {     
    // Set the used catalog and cube as filter
    StringBuilder filter = new StringBuilder();
    appendWhereClause(filter, "CATALOG_NAME", "=", this.catalogs.getType(this.catalogName));
    appendWhereClause(filter, "CUBE_NAME", "=", request.getValue("schemaname"));
    // [Measures] is excluded because measures are written separately, as Measures rows or as split
    // tables.
    appendWhereClause(filter, "DIMENSION_UNIQUE_NAME", "<>", "[Measures]");
    
    // Set hidden entities flag also for dimensions             
    if (this.showHiddenEntities == false)
      filter.append(" AND [DIMENSION_IS_VISIBLE]");

    String strSQL = "select [CATALOG_NAME], [CUBE_NAME], [DIMENSION_CAPTION], [DIMENSION_UNIQUE_NAME], [DESCRIPTION] from $system.mdschema_dimensions {0}";
    strSQL = StringUtils.format(strSQL, filter.toString());
    return strSQL;
  }

  /**
   * Returns a MDSchema_MeasureGroups query
   */
  private String buildMeasureGroupsQuery(Request request) throws OlapException 
  {
    // Set the used catalog and cube as filter
    StringBuilder filter = new StringBuilder();
    appendWhereClause(filter, "CATALOG_NAME", "=", this.catalogs.getType(this.catalogName));
    appendWhereClause(filter, "CUBE_NAME", "=", request.getValue("schemaname"));

    String strSQL = "select [CATALOG_NAME], [CUBE_NAME], [MEASUREGROUP_NAME], [DESCRIPTION] from $system.mdschema_measuregroups {0}";
    strSQL = StringUtils.format(strSQL, filter.toString());
    return strSQL;
  }

  /**
   * Returns a MDSchema_Measures query which lists the distinct measure groups and display folders.
   */
  private String buildMeasuresQuery(Request request) throws OlapException 
  {
    // Set the used catalog and cube as filter
    StringBuilder filter = new StringBuilder();
    appendWhereClause(filter, "CATALOG_NAME", "=", this.catalogs.getType(this.catalogName));
    appendWhereClause(filter, "CUBE_NAME", "=", request.getValue("schemaname"));
    
    // Only read visible measures (if the hidden entities flag is not set)
    if (!this.showHiddenEntities)
    {
      // An empty filter gets its own where clause here. The dimensions query has no such branch.
      if (filter.length() == 0)
        filter.append("where [MEASURE_IS_VISIBLE]");
      else
        filter.append(" and [MEASURE_IS_VISIBLE]");
    }

    // distinct covers every selected column, including DESCRIPTION and, when filtering,
    // MEASURE_IS_VISIBLE. One group/folder pair can therefore come back several times, and
    // processRow drops the repeats through splitTables.
    String strSQL = "select distinct [CATALOG_NAME], [CUBE_NAME], [MEASUREGROUP_NAME], [MEASURE_DISPLAY_FOLDER]"; 
    // The literal gives split rows the same other:uniquename "[Measures]" as the non-split
    // Measures row.
    strSQL += ", '[Measures]' AS [DIMENSION_UNIQUE_NAME], [DESCRIPTION]";
    strSQL += "{0} from $system.mdschema_measures {1}";
    // {0} adds the visibility column to the select list only when the where clause filters on it.
    // {1} is the filter.
    String strHiddenColumn = this.showHiddenEntities ? "" : ", [MEASURE_IS_VISIBLE]";
    
    String[] arrStrings = new String[2];
    arrStrings[0] = strHiddenColumn;
    arrStrings[1] = filter.toString();
    strSQL = StringUtils.format(strSQL, arrStrings);
    return strSQL;
  }

  /**
   * Depending on if a measures query is read the rename map between column names in the result 
   * sets and the expected column names is generated here.
   */
  protected Hashtable buildRenameMap(boolean writeMeasures)
  {   
    Hashtable renameMap = new Hashtable();
    renameMap.put("CATALOG_NAME", "BaseCatalogName");  
    // The cube name becomes BaseSchemaName, so throughout this class a base schema is a cube.
    renameMap.put("CUBE_NAME", "BaseSchemaName");  
    renameMap.put("DIMENSION_UNIQUE_NAME", "other:uniquename");  
        
    // In measures mode DESCRIPTION is left unmapped. processRow fills Description from
    // measureGroupDescriptions or from fixed text instead.
    if (writeMeasures)  
    {    
      // Split the measures by measure group and display folder
      renameMap.put("MEASUREGROUP_NAME", "TableName");  
      renameMap.put("MEASURE_DISPLAY_FOLDER", "other:display_folder");         
    }
    else
    {
      // For non-measures we immediately fetch the dimension caption and description
      renameMap.put("DIMENSION_CAPTION", "TableName");  
      renameMap.put("DESCRIPTION", "Description");         
    }
    
    return renameMap;    
  }
  
  /**
   * Handles the read of a metadata table entry.
   * @param row Row of a Tables query READ.
   * @exception OlapException
   */
  @Override
  public void processRow(MetadataRow row) throws OlapException
  {      
    // The output row
    MetadataRow outputRow = this.context.getRow();
    boolean splitMeasures = this.connection.getBoolean("SplitMeasures", false);

    // In measure groups pass?
    if (this.inMeasureGroupPass)
    {
      // Copy all column values from the read row into the output row
      outputRow.reset(true);  

      outputRow.setColumns(row.getColumns());
      outputRow.setValues(row.getValues());
      
      // Just store the name and description of the measure group
      String tableName = outputRow.getValue("TableName");
      String tableDescription = outputRow.getValue("Description");
    
      // Rows without a group name are skipped. The key is normalized the same way as the later
      // lookup by original table name.
      if (!StringUtils.isEmpty(tableName))
        this.measureGroupDescriptions.put(StringUtils.normalize(tableName), StringUtils.qualifiedName(tableDescription, null));
    
      // Returns without commitRow because this pass writes no table rows.
      return;
    }

    String displayFolder = null;
    String dimensionName = null;
    
    // Do we write split measures for the measures table?
    if (splitMeasures && this.inSplitMeasuresPass)
    {
      // TableName holds MEASUREGROUP_NAME here. Both values are taken from the context row before
      // outputRow is reset and refilled below.
      dimensionName = this.context.getRow().getValue("TableName");  
      displayFolder = this.context.getRow().getValue("other:display_folder");
    
      // A false result drops the row and nothing is written.
      if (!applySplitMeasures(this.context))
        return;
    }

    // Copy all column values from the read row into the output row
    outputRow.reset(true);  

    outputRow.setColumns(row.getColumns());
    outputRow.setValues(row.getValues());

    String tableName = outputRow.getValue("TableName");
    String baseSchemaName = outputRow.getValue("BaseSchemaName");
    
    // Dimension rows record their key. Split rows are checked against those keys instead of adding
    // to them.
    if (!this.inSplitMeasuresPass)
    {
      // Remember the dimension key
      if (!StringUtils.isEmpty(baseSchemaName) && !StringUtils.isEmpty(tableName))
        this.dimensionKeys.put(StringUtils.normalize(baseSchemaName) + "|" + StringUtils.normalize(tableName), "");
    }
    else
    {
      // Prefix measure table names if the following columns exist
      String origTableName = tableName;
      
      // A split table named "Measures" gets renamed when it is the explicit default
      // measure group or display folder
      if (StringUtils.equalsIgnoreCase(tableName, "Measures"))
      {
        // Must parse SplitMeasuresOn exactly as readSplitMeasures does.
        String splitMeasuresOn = this.connection.getProperty("SplitMeasuresOn");
        splitMeasuresOn = StringUtils.replace(StringUtils.qualifiedName(splitMeasuresOn, "MeasureGroup"), " ", "");
        boolean splitWithMeasureGroups = StringUtils.contains(splitMeasuresOn, "MeasureGroup", true);
        boolean splitWithDisplayFolders = StringUtils.contains(splitMeasuresOn, "DisplayFolder", true);       
        boolean renameMeasureGroup = false;
        
        // We have an explicit default measure group name defined
        if (splitWithMeasureGroups && StringUtils.equalsIgnoreCase(dimensionName, "Measures")) 
          renameMeasureGroup = true;
        // Or explicit default display folder names
        else if (splitWithDisplayFolders && StringUtils.equalsIgnoreCase(displayFolder, "Measures")) 
          renameMeasureGroup = true;
        
        // Only a group or folder explicitly named "Measures" is renamed. Any other "Measures" row
        // stays the default measures table. For example, folder "Measures" becomes
        // "DisplayFolder_Measures".
        if (renameMeasureGroup)
        {
          // Rename according to the entity type
          String prefix = StringUtils.isEmpty(outputRow.getValue("other:isdisplayfolder")) ? "MeasureGroup_" : "DisplayFolder_";
          tableName = prefix + tableName;
          outputRow.put("TableName", tableName);     
          
          // Keep the original table name
          outputRow.put("other:original_tablename", origTableName);
        }
      }
         
      // Check if the measure group or display folder name already occurs as a dimension name
      if (!StringUtils.isEmpty(baseSchemaName) && !StringUtils.isEmpty(tableName))
      {
        // Uses the name after any rename above, so a second prefix can be added.
        // other:original_tablename keeps the unprefixed name. For example, group "Date" in a cube
        // with a "Date" dimension becomes "MeasureGroup_Date".
        String relationKey = StringUtils.normalize(baseSchemaName) + "|" + StringUtils.normalize(tableName);
        
        if (dimensionKeys.containsKey(relationKey))
        {
          // YES: Rename
          String prefix = StringUtils.isEmpty(outputRow.getValue("other:isdisplayfolder")) ? "MeasureGroup_" : "DisplayFolder_";
          tableName = prefix + tableName;
          outputRow.put("TableName", tableName);     
          
          // Keep the original table name
          outputRow.put("other:original_tablename", origTableName);
        }
      }
      
      // Update the description of the table generated by the split
      if (!StringUtils.isEmpty(outputRow.getValue("other:isdisplayfolder")))
      {
        // This is the unrenamed default table. Measure group tables take their description from
        // the stored one, looked up by the unprefixed name.
        if (StringUtils.equalsIgnoreCase(tableName, "Measures"))
          outputRow.put("Description", "Default table for measures without a designated Display Folder or Measure Group classification.");
        else
          outputRow.put("Description", "Virtual table generated from a Display Folder. Display Folders do not have their own descriptions in SSAS.");
      }
      else if (!StringUtils.isEmpty(origTableName))
        outputRow.put("Description", measureGroupDescriptions.get(StringUtils.normalize(origTableName)));
    }
        
    // Write each split measure table once (the distinct rows differ in columns the split does not use)
    if (this.inSplitMeasuresPass && this.splitTables.put(StringUtils.normalize(baseSchemaName) + "|" + StringUtils.normalize(tableName), "") != null)
      return;

    // Remember the distinct base schema names
    baseSchemaName = outputRow.getValue("BaseSchemaName");
    // Filled in both passes, but only the non-split branch of readCube reads it, after the
    // dimensions pass.
    if (!StringUtils.isEmpty(baseSchemaName))
      this.measureGroupNames.put(baseSchemaName, baseSchemaName);
    
    // Set our catalog name
    outputRow.put("BaseCatalogName", this.catalogName);
    // Every row is written as VIEW. BaseCatalogName replaces the mapped CATALOG_NAME value, which
    // is the getType value used in the filter, with this.catalogName.
    outputRow.put("TableType", "VIEW");
    
    // Insert the output row into the result set
    this.context.commitRow();
  }

}
