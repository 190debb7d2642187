package MelroLor;

/*
 * Tells whether a FROM table is the SAP BW variables table.
 */
public final class VariableTableFilter {

	private VariableTableFilter() {
	}

	public static boolean isReferenced(String tableName) {
		return StringUtils.equalsIgnoreCase(StringUtils.normalize(tableName), "SAPVARIABLES");
	}
}
