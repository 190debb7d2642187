package MelroLor;

import java.util.Hashtable;
import java.util.Map;

/*
 * The ops the scripts call, by name as the scripts spell it. An op with no entry
 * ends a call with CallTag's unknown-operation error.
 */
public class OperationRegistry {
	private static final Map<String, Executor> operations = new Hashtable<>();

	// The event EventDispatcher fires when another event fails; empty for none.
	public static String errorEvent = "error";

	static {
		operations.put("sapbusinesswarehouseadoListCubes", (input, context, rows) -> new CubeRowset().execute(new Request(input, context, rows)));
		operations.put("sapbusinesswarehouseadoSelect", (input, context, rows) -> new SapVariablesProcessor().execute(new Request(input, context, rows)));
		operations.put("sapbusinesswarehouseadoListCatalogs", (input, context, rows) -> new MetadataReader().execute(new Request(input, context, rows)));
		operations.put("sapbusinesswarehouseadoListViews", (input, context, rows) -> new SapTablesRowset().execute(new Request(input, context, rows)));
		operations.put("sapbusinesswarehouseadoListColumns", (input, context, rows) -> new SapMeasuresRowset().execute(new Request(input, context, rows)));
		operations.put("sapbusinesswarehouseadoTestConnection", (input, context, rows) -> MetadataReader.forConnection(new Request(input, context, rows), null, false));
		operations.put("coreListIndexes", OperationRegistry::listIndexes);
		operations.put("coreClearMetadataCache", (input, context, rows) -> MetadataReader.clearCache());
	}

	// The ListIndexes op: the table's primary key columns, the key column the columns job lists without References (the Measures table's MeasuresId).
	private static void listIndexes(Variables input, ExecutionContext context, RowSink rows) throws OlapException {
		Request request = new Request(input, context, null);
		new SapMeasuresRowset().execute(request);
		for (MetadataRow column : request.getRows()) {
			if (!"CDATA_REFERENCE".equals(column.getValue("other:leveluniquename")) || !StringUtils.isEmpty(column.getValue("References")))
				continue;
			Variables index = new Variables();
			index.set("IndexName", "PK_" + column.getValue("TableName"));
			index.set("ColumnName", column.getValue("ColumnName"));
			index.set("CatalogName", column.getValue("BaseCatalogName"));
			index.set("SchemaName", column.getValue("BaseSchemaName"));
			index.set("TableName", column.getValue("TableName"));
			index.set("IsUnique", "true");
			index.set("IsPrimary", "true");
			rows.row(index);
		}
	}

	public static Map<String, Executor> getOperations() {
		return operations;
	}
}
