package MelroLor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Writes DDL statements as SQL text of a dialect, and carries SQL text with
 * [bracketed] names over into the dialect's quoting.
 */
public class SqlWriter {

	private static final Pattern BRACKETED = Pattern.compile("\\[([^\\]]*)\\]|'(?:[^']|'')*'");

	private final SqlDialect dialect;
	private final StringBuilder sql = new StringBuilder();

	private SqlWriter(SqlDialect dialect) {
		this.dialect = dialect;
	}

	public static SqlWriter create() {
		return new SqlWriter(new SqlDialect());
	}

	public static SqlWriter forDialect(SqlDialect dialect) {
		return new SqlWriter(dialect);
	}

	public SqlWriter append(Statement2 statement) throws Exception {
		if (statement instanceof AlterColumnStatement) {
			AlterColumnStatement alter = (AlterColumnStatement) statement;
			for (ColumnDef column : alter.getColumnSpec().getColumns()) {
				sql.append(sql.length() > 0 ? "; " : "").append("ALTER TABLE ").append(table(alter.getTable())).append(" ALTER COLUMN ")
						.append(dialect.quote(column.name)).append(" SET DATA TYPE ").append(column.typeName);
				if (column.precision != null) {
					sql.append('(').append(column.precision).append(column.scale != null ? "," + column.scale : "").append(')');
				}
			}
		} else if (statement instanceof AlterTableStatement
				&& ((AlterTableStatement) statement).getAlteration().getKind() == AlterationKind.RENAME_TABLE) {
			AlterTableStatement alter = (AlterTableStatement) statement;
			sql.append("ALTER TABLE ").append(table(alter.getTableName())).append(" RENAME TO ")
					.append(table(((RenameTableAlteration) alter.getAlteration()).getNewTableName()));
		} else {
			throw new OlapException("SqlException", "The statement " + statement.getClass().getSimpleName() + " cannot be written as SQL.");
		}
		return this;
	}

	public String toSql() {
		return sql.toString();
	}

	/** The text with each [name] outside string literals quoted the dialect's way. */
	public String translate(String text) {
		Matcher m = BRACKETED.matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(out, Matcher.quoteReplacement(m.group(1) != null ? dialect.quote(m.group(1)) : m.group()));
		}
		return m.appendTail(out).toString();
	}

	private String table(Formatter table) {
		StringBuilder text = new StringBuilder();
		for (String part : new String[] { table.getCatalog(), table.getSchema(), table.getName() }) {
			if (!StringUtils.isEmpty(part)) {
				text.append(text.length() > 0 ? "." : "").append(dialect.quote(part));
			}
		}
		return text.toString();
	}
}
