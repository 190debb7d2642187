package MelroLor;

import java.sql.ResultSet;
import java.sql.SQLException;

/*
 * Reads result rows by column name, with a default for a missing column or a
 * null value.
 */
public class ResultReader {

	private final ResultSet rows;

	public ResultReader(ResultSet rows) {
		this.rows = rows;
	}

	public boolean next() throws Exception {
		return rows.next();
	}

	public String getString(String column, String defaultValue) throws Exception {
		int index;
		try {
			index = rows.findColumn(column);
		} catch (SQLException e) {
			return defaultValue;
		}
		String value = rows.getString(index);
		return value == null ? defaultValue : value;
	}

	public int getInt(String column, int defaultValue) throws Exception {
		String value = getString(column, null);
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	/** Reads "true"/"false" as well as numbers (non-zero = true). */
	public boolean getBoolean(String column, boolean defaultValue) throws Exception {
		String value = getString(column, null);
		if (value == null) {
			return defaultValue;
		}
		value = value.trim();
		return value.equalsIgnoreCase("true") || (!value.equalsIgnoreCase("false") && !value.equals("0") && value.matches("-?\\d+"));
	}

	public void close() throws Exception {
		rows.close();
	}
}
