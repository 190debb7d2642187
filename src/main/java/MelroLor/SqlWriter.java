package MelroLor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Writes SELECT and DDL statements as SQL text of a dialect, and carries SQL
 * text with [bracketed] names over into the dialect's quoting.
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

	public SqlWriter append(SqlStatement statement) throws Exception {
		if (statement instanceof QueryRequest) {
			sql.append(sql.length() > 0 ? "; " : "").append(select((QueryRequest) statement));
		} else if (statement instanceof AlterColumnStatement) {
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
			sql.append(sql.length() > 0 ? "; " : "").append("ALTER TABLE ").append(table(alter.getTableName())).append(" RENAME TO ")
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

	/** A SELECT with all its clauses; FROM its table, else its list of tables; no FROM when it has neither. */
	public String select(QueryRequest q) {
		StringBuilder text = new StringBuilder(q.isDistinct() ? "SELECT DISTINCT " : "SELECT ");
		for (int i = 0; i < q.getColumns().size(); i++) {
			ColumnReference column = q.getColumns().get(i);
			text.append(i > 0 ? ", " : "").append(expression(column)).append(column.hasAlias() ? " AS " + dialect.quote(column.getAlias()) : "");
		}
		if (q.getTable() != null) {
			text.append(" FROM ").append(source(q.getTable()));
			for (JoinClause join = q.getJoins(); join != null; join = join.getTable().getJoin()) {
				text.append(join.getJoinType() == JoinType.COMMA ? ", " : " " + join.getJoinType() + " JOIN ").append(source(join.getTable()));
				text.append(join.getCondition() == null ? "" : " ON " + expression(join.getCondition()));
			}
		} else if (q.getFrom() instanceof ObjectList) {
			ObjectList<?> tables = (ObjectList<?>) q.getFrom();
			for (int i = 0; i < tables.size(); i++) {
				text.append(i > 0 ? ", " : " FROM ").append(source((Formatter) tables.get(i)));
			}
		}
		text.append(q.getWhere() == null ? "" : " WHERE " + expression(q.getWhere()));
		for (int i = 0; i < q.getGroupBy().size(); i++) {
			text.append(i > 0 ? ", " : " GROUP BY ").append(expression(q.getGroupBy().get(i)));
		}
		text.append(q.getHaving() == null ? "" : " HAVING " + expression(q.getHaving()));
		for (int i = 0; i < q.getOrderBy().size(); i++) {
			ResultColumn item = q.getOrderBy().get(i);
			text.append(i > 0 ? ", " : " ORDER BY ").append(expression(item.getExpression()));
			text.append(item.getMapping() == null ? "" : " " + item.getMapping().name().toUpperCase());
		}
		text.append(q.getLimit() > 0 ? " LIMIT " + q.getLimit() : "").append(q.getOffset() > 0 ? " OFFSET " + q.getOffset() : "");
		return text.toString();
	}

	/** A FROM item: a table or a derived table, with its alias. */
	private String source(Formatter table) {
		String text = table.getSubquery() instanceof QueryRequest ? "(" + select((QueryRequest) table.getSubquery()) + ")" : table(table);
		return StringUtils.isEmpty(table.getAlias()) ? text : text + " " + dialect.quote(table.getAlias());
	}

	/** An expression as its node writes it, with column names quoted the dialect's way. */
	private String expression(Expression e) {
		if (e instanceof AttributeRef || e instanceof QualifiedColumn) {
			ColumnReference column = (ColumnReference) e;
			String name = "*".equals(column.getName()) ? "*" : dialect.quote(column.getName());
			return column.getTable() == null ? name : table(column.getTable()) + "." + name;
		} else if (e instanceof FunctionCall) {
			FunctionCall call = (FunctionCall) e;
			ObjectList<Expression> arguments = call.getArguments();
			if (arguments.size() == 2 && "+-*/".contains(call.getName()) && call.getName().length() == 1) {
				return "(" + expression(arguments.get(0)) + " " + call.getName() + " " + expression(arguments.get(1)) + ")";
			}
			StringBuilder text = new StringBuilder(call.getName()).append('(');
			for (int i = 0; i < arguments.size(); i++) {
				text.append(i > 0 ? ", " : "").append(expression(arguments.get(i)));
			}
			return text.append(')').toString();
		} else if (e instanceof AliasedExpression) {
			return expression(((AliasedExpression) e).getValue());
		} else if (e instanceof CallExpression && ((CallExpression) e).getOperator() != ComparisonOperator.FALSE) {
			CallExpression c = (CallExpression) e;
			String text = expression(c.getLeft()) + " " + c.getOperator().getSymbol() + " " + (c.getRight() == null ? "NULL" : expression(c.getRight()));
			return c.getEscape() == null ? text : text + " ESCAPE '" + c.getEscape() + "'";
		} else if (e instanceof BinaryExpression) {
			BinaryExpression b = (BinaryExpression) e;
			return "(" + expression(b.getLeft()) + " " + b.getOperator().name().toUpperCase() + " " + expression(b.getRight()) + ")";
		} else if (e instanceof UnaryExpression) {
			return "NOT (" + expression(((UnaryExpression) e).getOperand()) + ")";
		} else if (e instanceof ArrayExpression) {
			StringBuilder text = new StringBuilder("(");
			for (Expression value : ((ArrayExpression) e).getValues()) {
				text.append(text.length() > 1 ? ", " : "").append(expression(value));
			}
			return text.append(')').toString();
		} else if (e instanceof InExpression && ((InExpression) e).getSubquery() instanceof QueryRequest) {
			InExpression in = (InExpression) e;
			return expression(in.getLeft()) + " " + in.getOperator().getSymbol() + " (" + select((QueryRequest) in.getSubquery()) + ")";
		}
		return String.valueOf(e);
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
