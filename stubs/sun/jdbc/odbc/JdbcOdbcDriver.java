package sun.jdbc.odbc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import MelroLor.StandInDriver;

/*
 * STAND-IN (tests only) for the JDBC-ODBC bridge, which left the JDK with
 * Java 8. Hands jdbc:odbc:Driver=<odbc driver>;DBQ=<file>; on to UCanAccess
 * (jdbc:ucanaccess://<file>) and rewrites the two Access forms UCanAccess
 * does not take: SELECT * INTO t FROM s WHERE 1=0; (an empty copy) and the
 * upsert UPDATE a AS A RIGHT JOIN b AS B ON (...) SET A.x=B.x,...
 */
public class JdbcOdbcDriver extends StandInDriver {

	private static final Pattern SELECT_INTO = Pattern.compile("(?is)\\s*SELECT \\* INTO (.+?) FROM (.+?) WHERE 1=0;?\\s*");
	private static final Pattern UPSERT = Pattern.compile("(?is)\\s*UPDATE (.+?) AS A RIGHT JOIN (.+?) AS B ON \\((.*)\\) SET (.+)");

	static {
		register(new JdbcOdbcDriver());
	}

	@Override
	protected String mapUrl(String url) {
		String dbq = property(after(url, "jdbc:odbc:"), "DBQ");
		return dbq == null ? null : "jdbc:ucanaccess://" + dbq;
	}

	@Override
	protected String translate(String sql) {
		Matcher m = SELECT_INTO.matcher(sql);
		if (m.matches()) {
			return "CREATE TABLE " + m.group(1) + " AS (SELECT * FROM " + m.group(2) + " WHERE 1=0) WITH DATA";
		}
		m = UPSERT.matcher(sql);
		if (!m.matches()) {
			return sql;
		}
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (String item : m.group(4).split(",(?![^\\[]*\\])")) {
			String[] sides = item.split("=", 2);
			columns.append(columns.length() > 0 ? "," : "").append(sides[0].trim().substring(2));
			values.append(values.length() > 0 ? "," : "").append(sides[1].trim());
		}
		return "MERGE INTO " + m.group(1) + " AS A USING " + m.group(2) + " AS B ON (" + m.group(3) + ") WHEN MATCHED THEN UPDATE SET " + m.group(4)
				+ " WHEN NOT MATCHED THEN INSERT (" + columns + ") VALUES (" + values + ")";
	}
}
