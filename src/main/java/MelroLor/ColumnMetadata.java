package MelroLor;

import java.sql.Types;
import java.util.Map;

/*
 * One column of a model table: one row of the columns job (ColumnName,
 * DataTypeName, other:leveluniquename, other:ismeasure, other:olaptype, ...).
 */
public class ColumnMetadata {

	private final Map<String, String> row;

	public ColumnMetadata(Map<String, String> row) {
		this.row = row;
	}

	/** The plain column name. */
	public String getUniqueName() {
		return row.get("ColumnName");
	}

	/** The dimension the column belongs to. */
	public String getDimensionName() {
		return row.get("other:dimension_name");
	}

	public String getProperty(String key) {
		return row.get(key);
	}

	/** The java.sql.Types code of DataTypeName. */
	public int getSqlType() {
		String type = row.get("DataTypeName");
		type = type == null ? "" : type.toLowerCase();
		switch (type) {
		case "long":
			return Types.BIGINT;
		case "int":
		case "integer":
			return Types.INTEGER;
		case "double":
			return Types.DOUBLE;
		case "decimal":
			return Types.DECIMAL;
		case "datetime":
		case "date":
			return Types.TIMESTAMP;
		case "boolean":
			return Types.BOOLEAN;
		default:
			return Types.VARCHAR;
		}
	}
}
