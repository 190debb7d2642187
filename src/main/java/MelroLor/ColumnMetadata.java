package MelroLor;

import java.sql.Types;
import java.util.HashMap;
import java.util.List;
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

	/** The java.sql.Types code: DataType, else the code of DataTypeName. */
	public int getSqlType() {
		if (row.get("DataType") != null) {
			return number("DataType");
		}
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
	/**
	 * A column of a data-source table. properties holds more key, value
	 * pairs (SystemDataType = the source's type name, ...).
	 */
	public ColumnMetadata(int ordinal, String catalog, String schema, String table, String name, int type, int flags, int length, int precision, int scale,
			boolean generated, boolean searchable, boolean hidden, boolean nullable, boolean readOnly, boolean key, boolean autoIncrement, String description,
			String defaultValue, List<String> properties) {
		this(new HashMap<String, String>());
		Object[] pairs = { "Ordinal", ordinal, "CatalogName", catalog, "SchemaName", schema, "TableName", table, "ColumnName", name, "DataType", type, "Length",
				length, "NumericPrecision", precision, "NumericScale", scale, "IsGeneratedColumn", generated, "IsHidden", hidden, "IsNullable", nullable,
				"IsReadOnly", readOnly, "IsKey", key, "IsAutoIncrement", autoIncrement, "Description", description, "DefaultValue", defaultValue };
		for (int n = 0; n < pairs.length; n += 2) {
			row.put((String) pairs[n], pairs[n + 1] == null ? null : String.valueOf(pairs[n + 1]));
		}
		for (int n = 0; properties != null && n + 1 < properties.size(); n += 2) {
			row.put(properties.get(n), properties.get(n + 1));
		}
	}

	public String getName() {
		return row.get("ColumnName");
	}

	public String getCatalogName() {
		return row.get("CatalogName");
	}

	public String getSchemaName() {
		return row.get("SchemaName");
	}

	/** The data source's own type name. */
	public String getTypeName() {
		return row.get("SystemDataType");
	}

	public int getLength() {
		return number("Length");
	}

	public int getSize() {
		return number("Length");
	}

	public int getPrecision() {
		return number("NumericPrecision");
	}

	public int getScale() {
		return number("NumericScale");
	}

	public boolean isKey() {
		return Boolean.parseBoolean(row.get("IsKey"));
	}

	private int number(String key) {
		String value = row.get(key);
		return value == null ? 0 : Integer.parseInt(value);
	}
}
