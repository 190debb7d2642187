package MelroLor;

import java.sql.ResultSet;

/*
 * Reads the rows of a result, each value converted by the data source.
 */
public class RowReader {

	private final BaseDataSource source;
	private final ResultSet rows;
	private final int maxRows;
	private int count;

	public RowReader(BaseDataSource source, ResultSet rows, int maxRows) {
		this.source = source;
		this.rows = rows;
		this.maxRows = maxRows;
	}

	public boolean next() throws Exception {
		return rows != null && (maxRows <= 0 || count++ < maxRows) && rows.next();
	}

	/** The value of a column (1-based). */
	public Object getValue(int column) throws Exception {
		return source.readValue(rows, column, rows.getMetaData().getColumnType(column));
	}

	public void close() throws Exception {
		if (rows != null) {
			rows.close();
		}
	}
}
