package MelroLor;

/*
 * One SQL type a data source supports: its name, java.sql.Types code, size,
 * and the format used to declare a column of it ({0} = length or precision,
 * {1} = scale).
 */
public class DataTypeInfo {

	public String typeName;
	public int dataType;
	/** The standard type a source-specific code stands for. */
	public int baseDataType;
	public int precision;
	public String createFormat;
	public String createParams;
	public String localTypeName;
	/** The type chosen first for its code. */
	public boolean primary;
	public boolean mappable;
	public String defaultPrecision;
	public String defaultScale;
	public boolean fixedSize;
	public boolean sizeOptional;
	/** Other names of the type. */
	public String[] aliases;
	/** Flags a type list sets on a type (MetaDataDialect marks VARIANT with 2). */
	public int flags;
}
