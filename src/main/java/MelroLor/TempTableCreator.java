package MelroLor;

import java.sql.Types;
import java.util.Vector;

/*
 * Writes and runs the CREATE of a job's temp table from the columns of its
 * target, with the column types of the data source's type list, and tells
 * which columns are the job's keys.
 */
public final class TempTableCreator {

	private TempTableCreator() {
	}

	/** A key of the job: one of the job's key columns, else a key of the table. */
	public static boolean isKey(ColumnMetadata column, OpContext context) {
		if (context == null || context.keyColumns == null) {
			return column.isKey();
		}
		for (String key : context.keyColumns) {
			if (StringUtils.equalsIgnoreCase(key, column.getName())) {
				return true;
			}
		}
		return false;
	}

	/** CREATE options TABLE t (columns[, PRIMARY KEY (the job's keys)]) [ON COMMIT post ROWS]. */
	public static void create(BaseDataSource source, Formatter table, ColumnMetadata[] columns, String options, String post, OpContext context) throws Exception {
		StringBuilder sql = new StringBuilder("CREATE ");
		if (!StringUtils.isEmpty(options)) {
			sql.append(options).append(' ');
		}
		sql.append("TABLE ").append(source.quoteTable(table)).append(" (");
		Vector<?> types = source.getTypeInfo();
		StringBuilder keys = new StringBuilder();
		for (int n = 0; n < columns.length; n++) {
			sql.append(n == 0 ? "" : ", ").append(source.quoteColumn(columns[n].getName())).append(' ').append(columnType(types, source.getCreateTypeCode(columns[n].getSqlType()), columns[n]));
			if (isKey(columns[n], context)) {
				keys.append(keys.length() > 0 ? ", " : "").append(source.quoteColumn(columns[n].getName()));
			}
		}
		sql.append(keys.length() > 0 ? ", PRIMARY KEY (" + keys + "))" : ")");
		if (!StringUtils.isEmpty(post)) {
			sql.append(" ON COMMIT ").append(post).append(" ROWS");
		}
		source.execute(new ExecutionRequest(RequestHolder.of(sql.toString()), 1), null, 0).close();
	}

	/** The declaration of the first listed type of the code that holds the column's size. */
	static String columnType(Vector<?> types, int code, ColumnMetadata column) {
		int size = column.getLength() > 0 ? column.getLength() : column.getPrecision();
		for (Object item : types) {
			DataTypeInfo type = (DataTypeInfo) item;
			if (type.dataType != code || (type.createParams != null && type.precision > 0 && size > type.precision)) {
				continue;
			}
			String text = StringUtils.format(type.createFormat, size, column.getScale());
			if (type.createParams != null && !type.createFormat.contains("{0}") && size > 0) {
				text += "(" + size + (type.createParams.contains("scale") ? "," + column.getScale() : "") + ")";
			}
			return text;
		}
		return column.getTypeName() + ((code == Types.DECIMAL || code == Types.NUMERIC) && column.getScale() > 0 ? "(" + column.getPrecision() + "," + column.getScale() + ")" : "");
	}
}
