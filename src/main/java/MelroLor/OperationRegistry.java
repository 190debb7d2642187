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
	}

	public static Map<String, Executor> getOperations() {
		return operations;
	}
}
