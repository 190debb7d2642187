package MelroLor;

import java.sql.Types;

/*
 * Column declarations from column metadata.
 */
public final class ColumnDefFactory {

	private ColumnDefFactory() {
	}

	/** Name and source type; the length for character and binary types, precision and scale for decimals. */
	public static ColumnDef from(ColumnMetadata column) {
		ColumnDef def = new ColumnDef();
		def.name = column.getName();
		def.typeName = column.getTypeName();
		switch (column.getSqlType()) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.BINARY:
		case Types.VARBINARY:
			def.precision = "" + column.getLength();
			break;
		case Types.DECIMAL:
		case Types.NUMERIC:
			def.precision = "" + column.getPrecision();
			def.scale = "" + column.getScale();
			break;
		default:
		}
		return def;
	}
}
