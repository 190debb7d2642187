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

public class DaxMetadataReader extends MetadataBase implements RestrictionAware, CatalogAware {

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
	public String getName() {
        return "";
    }
	
	@Override
	public void execute(Request req) throws OlapException {
		initialize(req);
		readColumns(req);
	}

	public void readColumns(Request req) throws OlapException {
		try {
			String catalog = resolveCatalog(req);
			boolean hasCatalogName = !StringUtils.isEmpty(catalog);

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
		} catch (OlapException e) {
			if (ErrorFactory.isSessionError(e))
				clearSessionId();
			throw ErrorFactory.create(e, new ErrorInfo(ErrorCategory.METADATA, 393220, StringUtils.getErrorMessage(e))).setRecoverable(false);
		}
	}

	private void readColumnsOrMeasures(Request req) throws OlapException {
		if (!StringUtils.isEmpty(schema)) {
			schemaName = schema;
		} else {
			String sd = req.getValue("schemaname");
			if (!StringUtils.isEmpty(sd)) 
				schemaName = sd;
			else 
				schemaName = "Model";
		}
		tableName = req.getValue("tablename");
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
			String splitMeasuresOn = StringUtils.qualifiedName(connection.getProperty("SplitMeasuresOn"),"MeasureGroup");
			ArrayList<String> splitMeasuresOnList = StringUtils.splitList(splitMeasuresOn);
			boolean splitOnMeasureGroup = splitMeasuresOnList.contains("measuregroup");			
			boolean isMeasureGroupRequested = (!StringUtils.isEmpty(tableName)) && isMeasureGroup(tableName);
			boolean isNonMeasureGroupRequested = (!StringUtils.isEmpty(tableName)) && (!isMeasureGroupRequested);
			boolean requestForWholeCatalog = (StringUtils.isEmpty(tableName));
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
			if (!StringUtils.isEmpty(tableName))
				executeWithNameMapping(req, "EVALUATE FILTER(INFO.VIEW.COLUMNS(), [Table] = \"" + tableName.replace("\"", "\"\"") + "\")", columnTypeMap(), this);
			else
				executeWithNameMapping(req, "EVALUATE INFO.VIEW.COLUMNS()", columnTypeMap(), this);
			
			if (StringUtils.isEmpty(tableName)) {
				measureMode = true;
				executeWithNameMapping(req, "EVALUATE INFO.MEASURES()", measureTypeMap(), this);
				if (!addedTables.contains("Measures") )
					addedTables.add("Measures");
			}			
		}
		addMeasureTables();
	}
	
	private void loadTableIds() throws OlapException {
		try {
			CubeInfo[] adapterModels = connection.getCubeDescriptors(catalogName, null, null);
			for (int i=0 ; i<adapterModels.length; i++) {
				String id = adapterModels[i].getProperty("other:daxtableid");
				if (!StringUtils.isEmpty(id)) {
					String name = adapterModels[i].getCubeName();
					tableIdToName.put(id, name);
					measureGroups.add(name);
				}
			}
		} catch (OlapException e) {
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
		if (StringUtils.isEmpty(daxDataType))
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
			throws OlapException {
		if (measureMode)
			addMeasureRow(r);
		else
			addColumnRow(r);
	}

	private void addColumnRow(MetadataRow r) throws OlapException {
		String tableName = r.getValue("DAX_TABLE_NAME");
		String colName = r.getValue("DAX_COLUMN_NAME");
		if (StringUtils.startsWith(colName, "RowNumber", true))
			return;
		if (StringUtils.isEmpty(tableName) || StringUtils.isEmpty(colName))
			return;

		String key = tableName + "." + colName;
		if (addedColumns.containsKey(key))
			return;
		addedColumns.put(key, key);
		if (!addedTables.contains(tableName))
			addedTables.add(tableName);
		
		String dataType = r.getValue("DAX_DATA_TYPE");
		dataType = StringUtils.qualifiedName(dataType, "String");
		String description = StringUtils.qualifiedName(r.getValue("Description"),"");

		addColumnMetadata(tableName, colName, dataType, description);
	}
	
	private void addColumnMetadata(String tableName, String colName, String dataType, String description)
			throws OlapException {

		String mappedDataType = mapDaxType(dataType);
		context.setParameter("BaseCatalogName", catalogName);
		context.setParameter("BaseSchemaName", schemaName);
		context.setParameter("TableName", tableName);
		context.setParameter("ColumnName", colName);
		context.setParameter("DataTypeName", mappedDataType);
		context.setParameter("IsReadOnly", "true");
		context.setParameter("IsStandardColumn", "false");
		context.setParameter("other:leveluniquename", "'" + tableName.replace("'", "''") + "'[" + escapeBracketName(colName) + "]");
		context.setParameter("other:olaptype", "DimensionAttribute");
		context.setParameter("DIMENSION_NAME", tableName);
		
		if (StringUtils.equalsIgnoreCase(mappedDataType, "string")) 
			context.setParameter("ColumnSize", "250");
		
		if (!StringUtils.isEmpty(description))
			context.setParameter("Description", description);
		
		context.commitRow();
	}
	
	private void addMeasureRow(MetadataRow r) throws OlapException {
		String measureName = r.getValue("DAX_MEASURE_NAME");
		if (StringUtils.isEmpty(measureName))
			return;
		
		expressionInDescription = connection.getBoolean("ExpressionInDescription", false);
		String tableId = r.getValue("DAX_TABLE_ID");
		String measureGroupName = null;
		if (!StringUtils.isEmpty(tableId) && tableIdToName != null)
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
			
		if (!StringUtils.isEmpty(this.tableName))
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
		context.setParameter("BaseCatalogName", catalogName);
		context.setParameter("BaseSchemaName", schemaName);
		context.setParameter("TableName", tableName);
		context.setParameter("ColumnName", measureName);
		context.setParameter("DataTypeName", mappedDataType);
		context.setParameter("IsReadOnly", "true");
		context.setParameter("IsStandardColumn", "false");
		context.setParameter("other:leveluniquename", "[" + measureName + "]");
		context.setParameter("other:olaptype", "Measure");
		context.setParameter("other:ismeasure", "true");
		context.setParameter("MEASUREGROUP_NAME", measureGroupName);
		context.setParameter("EXPRESSION", expression);
		context.setParameter("DISPLAY_FOLDER", displayFolder);
		
		if (expressionInDescription) {
			String description = r.getValue("Description");
			if (StringUtils.isEmpty(description))
				description = expression;
			else if (!StringUtils.isEmpty(expression))
				description = description + " | " + expression;
			
			context.setParameter("Description", description);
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
	
	private void addMeasureTables() throws OlapException {
		for (int i = 0 ; i < addedTables.size(); i++) {
			String tableName = addedTables.get(i);
			context.setParameter("BaseCatalogName", catalogName);
			context.setParameter("BaseSchemaName", schemaName);
			context.setParameter("TableName", tableName);
			context.setParameter("ColumnName", "MeasuresId");
			context.setParameter("DataTypeName", "string");
			context.setParameter("ColumnSize", "1");
			context.setParameter("IsReadOnly", "true");
			context.setParameter("IsStandardColumn", "true");
			context.setParameter("other:leveluniquename","CDATA_REFERENCE");			
			if (!StringUtils.equalsIgnoreCase("Measures", tableName))
				context.setParameter("References", "[" + catalogName + "].[" + schemaName + "].[Measures].[MeasuresId]");
			context.commitRow();
		}
	}
	
}
