package MelroLor;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * <h1>DaxMetadataReader</h1>
 * <p>This class uses INFO.MEASURES() and INFO.VIEW.COLUMNS() to get the column and measure metadata of the model.</p>
 * 
 * <p>Each returned row is added as column metadata; measures are placed in the Measures table or, when
 * SplitMeasures is set, in tables of their own. Every table gets a MeasuresId reference column.</p>
 */

public class DaxMetadataReader extends MetadataBase implements CommandListener, MetadataAware {

	private String catalogName;
	private String schemaName = null;
	private boolean measureMode = false;
	private String tableName = null;
	private boolean expressionInDescription = false;
	private Hashtable<String, String> addedColumns;
	private Hashtable<String, String> tableIdToName;
	private ArrayList<String> addedTables;
	private MetadataReader catalogReader;
	private boolean splitMeasures = false;
	private ArrayList<String> measureGroups;
	
	@Override
	public String getQuery() {
        return "";
    }
	
	@Override
	public void execute(Request req) throws ExecutionException {
		initialize(req);
		readColumns(req);
	}

	public void readColumns(Request req) throws ExecutionException {
		try {
			String catalog = resolveCatalog(req);
			boolean hasCatalogName = !StringUtils.isNullOrEmpty(catalog);

			catalogReader = MetadataReader.forConnection(req, properties, true);
			for (String catName : catalogReader.getNames()) 
			{
				copySessionId(properties, connection);

				String currentCatName = catalogReader.getCatalogName(catName);

				if (!hasCatalogName || (hasCatalogName && StringUtils.equalsIgnoreCase(catalog, currentCatName)))
				{
					catalogName = currentCatName;

					CatalogUtils.applyCatalog(catalogReader, catalogName, properties);
					readColumnsOrMeasures(req);					
				}
			}
		} catch (ExecutionException e) {
			if (ErrorFactory.isSessionError(e))
				clearSessionId();
			throw ErrorFactory.create(e, new ErrorInfo(ErrorCategory.METADATA, 393220, StringUtils.getMessage(e))).setRetryable(false);
		}
	}

	private void readColumnsOrMeasures(Request req) throws ExecutionException {
		if (!StringUtils.isNullOrEmpty(schema)) {
			schemaName = schema;
		} else {
			String sd = req.getParameter("schemaname");
			if (!StringUtils.isNullOrEmpty(sd)) 
				schemaName = sd;
			else 
				schemaName = "Model";
		}
		tableName = req.getParameter("tablename");
		addedColumns = new Hashtable<String, String>();
		addedTables = new ArrayList<String>();
		splitMeasures = connection.getBoolean("SplitMeasures",false);
		properties.put("catalog", catalogReader.getType(catalogName));
		CatalogUtils.applySchema(catalogReader.getSchema(catalogName), properties);
		copySessionId(properties, connection);	
		tableIdToName = new Hashtable<String, String>();
		measureGroups = new ArrayList<String>();
		loadTableIds();
		if (splitMeasures) {
			String splitMeasuresOn = StringUtils.defaultIfEmpty(connection.getProperty("SplitMeasuresOn"),"");
			ArrayList<String> splitMeasuresOnList = StringUtils.splitList(splitMeasuresOn);
			boolean splitOnMeasureGroup = splitMeasuresOnList.contains("measuregroup");			
			boolean isMeasureGroupRequested = (!StringUtils.isNullOrEmpty(tableName)) && isMeasureGroup(tableName);
			boolean isNonMeasureGroupRequested = (!StringUtils.isNullOrEmpty(tableName)) && (!isMeasureGroupRequested);
			boolean requestForWholeCatalog = (StringUtils.isNullOrEmpty(tableName));
			boolean requestForMeasureGroupTables = (requestForWholeCatalog || isMeasureGroupRequested);
			boolean requestForSplitMeasures = requestForWholeCatalog || isNonMeasureGroupRequested || (isMeasureGroupRequested && splitOnMeasureGroup);
			if (requestForMeasureGroupTables) {
				measureMode = false;
				if (isMeasureGroupRequested)
					executeWithNameMapping(req, "EVALUATE FILTER(INFO.VIEW.COLUMNS(), [Table] = \"" + tableName.replace("\"", "\"\"") + "\")", columnTypeMap(), this);
				else
					executeWithNameMapping(req, "EVALUATE INFO.VIEW.COLUMNS()", columnTypeMap(), this);
			}
			if (requestForSplitMeasures) {
				measureMode = true;
				executeWithNameMapping(req, "EVALUATE INFO.MEASURES()", measureTypeMap(), this);
			}
		} else if (StringUtils.equalsIgnoreCase("Measures", tableName)) {
			measureMode = true;
			executeWithNameMapping(req, "EVALUATE INFO.MEASURES()", measureTypeMap(), this);
			if (!addedTables.contains("Measures") )
				addedTables.add("Measures");
		}
		else {
			measureMode = false;
			if (!StringUtils.isNullOrEmpty(tableName))
				executeWithNameMapping(req, "EVALUATE FILTER(INFO.VIEW.COLUMNS(), [Table] = \"" + tableName.replace("\"", "\"\"") + "\")", columnTypeMap(), this);
			else
				executeWithNameMapping(req, "EVALUATE INFO.VIEW.COLUMNS()", columnTypeMap(), this);
			
			if (StringUtils.isNullOrEmpty(tableName)) {
				measureMode = true;
				executeWithNameMapping(req, "EVALUATE INFO.MEASURES()", measureTypeMap(), this);
				if (!addedTables.contains("Measures") )
					addedTables.add("Measures");
			}			
		}
		addMeasureTables();
	}
	
	private void loadTableIds() throws ExecutionException {
		try {
			TableDefinition[] adapterModels = connection.getTables(catalogName, null, null);
			for (int i=0 ; i<adapterModels.length; i++) {
				String id = adapterModels[i].getProperty("other:daxtableid");
				if (!StringUtils.isNullOrEmpty(id)) {
					String name = adapterModels[i].getName();
					tableIdToName.put(id, name);
					measureGroups.add(name);
				}
			}
		} catch (ExecutionException e) {
			throw e;
		}
		 catch (Exception e){
			throw ErrorFactory.wrap(e);
		}
	}
	
	private Hashtable<String, String> columnTypeMap() {
		Hashtable<String, String> typeNameMap = new Hashtable<String, String>();
		typeNameMap.put("[Table]", "DAX_TABLE_NAME");
		typeNameMap.put("[Name]", "DAX_COLUMN_NAME");
		typeNameMap.put("[DataType]", "DAX_DATA_TYPE");
		typeNameMap.put("[IsKey]", "DAX_IS_KEY");
		typeNameMap.put("[IsNullable]", "DAX_IS_NULLABLE");
		typeNameMap.put("[Description]", "DESCRIPTION");
		return typeNameMap;
	}

	private Hashtable<String, String> measureTypeMap() {
		Hashtable<String, String> typeNameMap = new Hashtable<String, String>();
		typeNameMap.put("[TableID]", "DAX_TABLE_ID");
		typeNameMap.put("[Name]", "DAX_MEASURE_NAME");
		typeNameMap.put("[DataType]", "DAX_DATA_TYPE");
		typeNameMap.put("[Expression]", "DAX_EXPRESSION");
		typeNameMap.put("[DisplayFolder]", "DAX_DISPLAYFOLDER");
		typeNameMap.put("[Description]", "Description");
		return typeNameMap;
	}

	private String mapDaxType(String daxDataType) {
		if (StringUtils.isNullOrEmpty(daxDataType))
			return "string";
		if (StringUtils.equalsIgnoreCase(daxDataType, "String") || StringUtils.equalsIgnoreCase(daxDataType, "Text") || StringUtils.equalsIgnoreCase(daxDataType, "2")) 
			return "string";
		if (StringUtils.equalsIgnoreCase(daxDataType, "Int64") || StringUtils.equalsIgnoreCase(daxDataType, "Integer") || StringUtils.equalsIgnoreCase(daxDataType, "6")) 
			return "long";
		if (StringUtils.equalsIgnoreCase(daxDataType, "Double") || StringUtils.equalsIgnoreCase(daxDataType, "Number") || StringUtils.equalsIgnoreCase(daxDataType, "8")) 
			return "double";
		if (StringUtils.equalsIgnoreCase(daxDataType, "DateTime") || StringUtils.equalsIgnoreCase(daxDataType, "Date") || StringUtils.equalsIgnoreCase(daxDataType, "9")) 
			return "datetime";
		if (StringUtils.equalsIgnoreCase(daxDataType, "Decimal") || StringUtils.equalsIgnoreCase(daxDataType, "Currency") || StringUtils.equalsIgnoreCase(daxDataType, "10")) 
			return "decimal";
		if (StringUtils.equalsIgnoreCase(daxDataType, "Boolean") || StringUtils.equalsIgnoreCase(daxDataType, "11")) 
			return "boolean";
		return "string";
	}

	@Override
	public void processRow(MetadataRow r)
			throws ExecutionException {
		if (measureMode)
			addMeasureRow(r);
		else
			addColumnRow(r);
	}

	private void addColumnRow(MetadataRow r) throws ExecutionException {
		String tableName = r.getValue("DAX_TABLE_NAME");
		String colName = r.getValue("DAX_COLUMN_NAME");
		if (StringUtils.startsWith(colName, "RowNumber", true))
			return;
		if (StringUtils.isNullOrEmpty(tableName) || StringUtils.isNullOrEmpty(colName))
			return;

		String key = tableName + "." + colName;
		if (addedColumns.containsKey(key))
			return;
		addedColumns.put(key, key);
		if (!addedTables.contains(tableName))
			addedTables.add(tableName);
		
		String dataType = r.getValue("DAX_DATA_TYPE");
		dataType = StringUtils.defaultIfEmpty(dataType, "String");
		String description = StringUtils.defaultIfEmpty(r.getValue("Description"),"");

		addColumnMetadata(tableName, colName, dataType, description);
	}
	
	private void addColumnMetadata(String tableName, String colName, String dataType, String description)
			throws ExecutionException {

		String mappedDataType = mapDaxType(dataType);
		context.put("BaseCatalogName", catalogName);
		context.put("BaseSchemaName", schemaName);
		context.put("TableName", tableName);
		context.put("ColumnName", colName);
		context.put("DataTypeName", mappedDataType);
		context.put("IsReadOnly", "true");
		context.put("IsStandardColumn", "false");
		context.put("other:leveluniquename", "'" + tableName + "'[" + colName + "]");
		context.put("other:olaptype", "DimensionAttribute");
		context.put("DIMENSION_NAME", tableName);
		
		if (StringUtils.equalsIgnoreCase(mappedDataType, "string")) 
			context.put("ColumnSize", "250");
		
		if (!StringUtils.isNullOrEmpty(description))
			context.put("Description", description);
		
		context.commitRow();
	}
	
	private void addMeasureRow(MetadataRow r) throws ExecutionException {
		String measureName = r.getValue("DAX_MEASURE_NAME");
		if (StringUtils.isNullOrEmpty(measureName))
			return;
		
		expressionInDescription = connection.getBoolean("ExpressionInDescription", false);
		String tableId = r.getValue("DAX_TABLE_ID");
		String measureGroupName = null;
		if (!StringUtils.isNullOrEmpty(tableId) && tableIdToName != null)
			measureGroupName = tableIdToName.get(tableId);
		String expression = r.getValue("DAX_EXPRESSION");
		String displayFolder = r.getValue("DAX_DISPLAYFOLDER");
		String tableName = null;
		if (splitMeasures) {
			String[] tableInfo = resolveMeasureTable(connection, measureGroupName, displayFolder);
			tableName = tableInfo[0];
			if (StringUtils.equalsIgnoreCase(tableInfo[1],"true") && isMeasureGroup(tableName))
				tableName = "Measures_" + tableName;			
		}		
		else 
			tableName = "Measures";
			
		if (!StringUtils.isNullOrEmpty(this.tableName))
			if (!StringUtils.equalsIgnoreCase(this.tableName,tableName)) 
				return;
		
		String key = tableName + "." + measureName;
		if (addedColumns.containsKey(key))
			return;
		addedColumns.put(key, key);
		if (!addedTables.contains(tableName))
			addedTables.add(tableName);
		
		String dataType = r.getValue("DAX_DATA_TYPE");
		String mappedDataType = mapDaxType(dataType);
		context.put("BaseCatalogName", catalogName);
		context.put("BaseSchemaName", schemaName);
		context.put("TableName", tableName);
		context.put("ColumnName", measureName);
		context.put("DataTypeName", mappedDataType);
		context.put("IsReadOnly", "true");
		context.put("IsStandardColumn", "false");
		context.put("other:leveluniquename", "[" + measureName + "]");
		context.put("other:olaptype", "Measure");
		context.put("other:ismeasure", "true");
		context.put("MEASUREGROUP_NAME", measureGroupName);
		context.put("EXPRESSION", expression);
		context.put("DISPLAY_FOLDER", displayFolder);
		
		if (expressionInDescription) {
			String description = r.getValue("Description");
			if (StringUtils.isNullOrEmpty(description))
				description = expression;
			else if (!StringUtils.isNullOrEmpty(expression))
				description = description + " | " + expression;
			
			context.put("Description", description);
		}
		
		context.commitRow();
	}
	
	private boolean isMeasureGroup(String tableName) {
		if (measureGroups == null)
			return false;
		for (int i = 0; i< measureGroups.size() ; i++) {
			if (StringUtils.equalsIgnoreCase(measureGroups.get(i), tableName))
				return true;
		}
		return false;
	}
	
	private void addMeasureTables() throws ExecutionException {
		for (int i = 0 ; i < addedTables.size(); i++) {
			String tableName = addedTables.get(i);
			context.put("BaseCatalogName", catalogName);
			context.put("BaseSchemaName", schemaName);
			context.put("TableName", tableName);
			context.put("ColumnName", "MeasuresId");
			context.put("DataTypeName", "string");
			context.put("ColumnSize", "1");
			context.put("IsReadOnly", "true");
			context.put("IsStandardColumn", "true");
			context.put("other:leveluniquename","CDATA_REFERENCE");			
			if (!StringUtils.equalsIgnoreCase("Measures", tableName))
				context.put("References", "[" + catalogName + "].[" + schemaName + "].[Measures].[MeasuresId]");
			context.commitRow();
		}
	}
	
}
