package cdata.jdbc.teradata;

import MelroLor.StandInDriver;

/*
 * STAND-IN (tests only) for the CData Teradata driver, which is not
 * published. Hands jdbc:teradata:Database=<name>;... on to the in-process H2
 * database <name> (a Teradata database is an H2 schema there) and rewrites
 * the Teradata forms H2 does not take: DROP TABLE t ALL, ON COMMIT PRESERVE
 * ROWS (H2 keeps the rows anyway), BYTEINT, BYTE(n), VARBYTE(n).
 */
public class TeradataDriver extends StandInDriver {

	static {
		register(new TeradataDriver());
	}

	@Override
	protected String mapUrl(String url) {
		String db = property(after(url, "jdbc:teradata:"), "Database");
		return db == null ? null : "jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1";
	}

	@Override
	protected String translate(String sql) {
		sql = sql.replaceAll("(?is)^(\\s*DROP TABLE .+?) ALL\\s*$", "$1");
		if (sql.trim().toUpperCase().startsWith("CREATE")) {
			sql = sql.replaceAll("(?i) ON COMMIT PRESERVE ROWS", "").replaceAll("(?i)\\bBYTEINT\\b", "TINYINT").replaceAll("(?i)\\bVARBYTE\\(", "VARBINARY(")
					.replaceAll("(?i)\\bBYTE\\(", "BINARY(");
		}
		return sql;
	}
}
