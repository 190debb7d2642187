package MelroLor;

/*
 * The type name of a sample value (int, double, boolean, datetime or string),
 * used for a schema column whose type the answer does not give.
 */
public class TypeDetector {
	public TypeDetector(String columnName) {
	}

	public String detect(String value) {
		String v = value == null ? "" : value.trim();
		if (v.matches("-?\\d{1,9}"))
			return "int";
		if (v.matches("-?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?"))
			return "double";
		if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false"))
			return "boolean";
		if (v.matches("\\d{4}-\\d{2}-\\d{2}(T[\\d:.]+)?"))
			return "datetime";
		return "string";
	}
}
