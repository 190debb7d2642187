package MelroLor;

/*
 * Tests on SELECTs for the SAP BW rewrites.
 */
public final class SapUtils {

	private SapUtils() {
	}

	// Some column is one of the SAPVARIABLES table (qualified by it).
	public static boolean hasVariableColumns(ObjectList<ColumnReference> columns) {
		for (ColumnReference column : columns)
			if (StringUtils.equalsIgnoreCase(column.getCubeName(), "SAPVARIABLES"))
				return true;
		return false;
	}

	// Every column is a plain column reference (no function, no literal).
	public static boolean isPlainColumns(ObjectList<ColumnReference> columns) {
		for (ColumnReference column : columns)
			if (!(column instanceof AttributeRef))
				return false;
		return true;
	}

	// A SELECT that reads no table.
	public static boolean isSimpleQuery(QueryRequest query) {
		return query.getTable() == null;
	}
}
