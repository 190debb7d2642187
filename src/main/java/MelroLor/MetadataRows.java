package MelroLor;

import java.sql.ResultSet;

/*
 * A JDBC metadata result (getColumns, getTables, ...) read row by row.
 */
public class MetadataRows {

	private final ResultSet rows;

	public MetadataRows(ResultSet rows) {
		this.rows = rows;
	}

	public boolean next() throws Exception {
		return rows.next();
	}

	public String getString(String column) throws Exception {
		return rows.getString(column);
	}

	public int getInt(String column) throws Exception {
		return rows.getInt(column);
	}

	public void close() throws Exception {
		rows.close();
	}
}
