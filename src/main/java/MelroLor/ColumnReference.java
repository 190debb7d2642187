package MelroLor;

/*
 * An item of a select list: a column or a function, with its alias and the
 * table that qualifies it (null for a bare item).
 */
public abstract class ColumnReference extends Expression {

	protected Formatter formatter;
	protected String name;
	protected String alias;

	protected ColumnReference(Formatter formatter, String name, String alias) {
		this.formatter = formatter;
		this.name = name;
		this.alias = alias;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public boolean hasAlias() {
		return !StringUtils.isEmpty(alias);
	}

	/** The qualifier as written (a table name or alias), or null. */
	public Formatter getTable() {
		return formatter;
	}

	/** The qualifier's text, or null for a bare item. */
	public String getCubeName() {
		return formatter == null ? null : formatter.getName();
	}
}
