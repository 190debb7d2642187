package cdata.jdbc.snowflake;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;

import MelroLor.StandInDriver;

/*
 * STAND-IN (tests only) for a CData-style Snowflake driver (not published;
 * the class name follows the other CData drivers and is a guess). Hands
 * jdbc:snowflake:Database=<name>;... on to the in-process H2 database <name>.
 * It answers the driver's system table sys_tablecolumns from H2's column
 * metadata (ColumnName LIKE ? as the column name pattern), unwraps
 * NATIVEEXECUTE "<sql>", and writes CREATE [LOCAL] TEMP TABLE t LIKE o in
 * H2's form. It reports major version 24 (CData builds
 * are numbered by year).
 */
public class SnowflakeDriver extends StandInDriver {

	private static final Pattern COLUMNS = Pattern.compile("(?is)\\s*SELECT \\* FROM sys_tablecolumns\\b(.*)");
	private static final Pattern NATIVE = Pattern.compile("(?is)\\s*NATIVEEXECUTE \"(.*)\"\\s*");
	private static final Pattern LIKE = Pattern.compile("(?is)\\s*CREATE (?:LOCAL )?TEMP TABLE (.+?) LIKE (.+?)\\s*");
	private static final String[] NAMES = { "CatalogName", "SchemaName", "TableName", "ColumnName", "DataType", "Length", "NumericPrecision", "NumericScale",
			"IsNullable", "Description", "Ordinal", "IsAutoIncrement", "IsGeneratedColumn", "IsReadOnly", "IsKey", "IsHidden", "InternalType" };

	static {
		register(new SnowflakeDriver());
	}

	@Override
	protected String mapUrl(String url) {
		String db = property(after(url, "jdbc:snowflake:"), "Database");
		return db == null ? null : "jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1";
	}

	@Override
	public int getMajorVersion() {
		return 24;
	}

	@Override
	protected String translate(String sql) {
		Matcher m = NATIVE.matcher(sql);
		if (m.matches()) {
			sql = m.group(1).replace("\\\"", "\"");
		}
		m = LIKE.matcher(sql);
		return m.matches() ? "CREATE LOCAL TEMPORARY TABLE " + m.group(1) + " AS (SELECT * FROM " + m.group(2) + ") WITH NO DATA" : sql;
	}

	@Override
	protected boolean answers(String sql) {
		return sql != null && COLUMNS.matcher(sql).matches();
	}

	/** sys_tablecolumns rows from the served driver's getColumns and getPrimaryKeys. */
	@Override
	protected ResultSet answer(String sql, List<Object> parameters, Connection served) throws SQLException {
		String where = COLUMNS.matcher(sql).replaceFirst("$1");
		String[] filter = new String[4];
		int next = 0;
		Matcher m = Pattern.compile("(?i)(CatalogName|SchemaName|TableName|ColumnName)\\s*(?:=|LIKE)\\s*\\?").matcher(where);
		while (m.find()) {
			filter["CatalogName".equalsIgnoreCase(m.group(1)) ? 0 : "SchemaName".equalsIgnoreCase(m.group(1)) ? 1 : "TableName".equalsIgnoreCase(m.group(1)) ? 2 : 3] = String.valueOf(parameters.get(next++));
		}
		SimpleResultSet result = new SimpleResultSet();
		for (String name : NAMES) {
			result.addColumn(name, Types.VARCHAR, 0, 0);
		}
		try (ResultSet rows = served.getMetaData().getColumns(filter[0], filter[1], filter[2], filter[3])) {
			while (rows.next()) {
				List<String> keys = new ArrayList<String>();
				try (ResultSet pk = served.getMetaData().getPrimaryKeys(rows.getString("TABLE_CAT"), rows.getString("TABLE_SCHEM"), rows.getString("TABLE_NAME"))) {
					while (pk.next()) {
						keys.add(pk.getString("COLUMN_NAME"));
					}
				}
				String column = rows.getString("COLUMN_NAME");
				result.addRow(rows.getString("TABLE_CAT"), rows.getString("TABLE_SCHEM"), rows.getString("TABLE_NAME"), column, rows.getString("DATA_TYPE"),
						rows.getString("COLUMN_SIZE"), rows.getString("COLUMN_SIZE"), rows.getString("DECIMAL_DIGITS"), "" + (rows.getInt("NULLABLE") != 0),
						rows.getString("REMARKS"), rows.getString("ORDINAL_POSITION"), "" + "YES".equals(rows.getString("IS_AUTOINCREMENT")),
						"" + "YES".equals(rows.getString("IS_GENERATEDCOLUMN")), "false", "" + keys.contains(column), "false", rows.getString("TYPE_NAME"));
			}
		}
		return result;
	}
}
