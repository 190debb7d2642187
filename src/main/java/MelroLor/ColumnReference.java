package MelroLor;

/*
 * An item of a select list: a column or a function, with its alias and the
 * table that qualifies it (null for a bare item). A predicate too, as a
 * boolean column or function may stand alone in WHERE.
 */
public abstract class ColumnReference extends Condition implements Cloneable {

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

	/** The name the item is shown under: its alias, else its name. */
	public String getLabel() {
		return StringUtils.qualifiedName(alias, name);
	}

	public boolean hasAlias() {
		return !StringUtils.isEmpty(alias);
	}

	/** The qualifier as written (a table name or alias), or null. */
	public Formatter getTable() {
		return formatter;
	}

	protected void copyFrom(ColumnReference source) {
		this.formatter = source.formatter;
		this.name = source.name;
		this.alias = source.alias;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The qualifier's text, or null for a bare item. */
	public String getCubeName() {
		return formatter == null ? null : formatter.getName();
	}

	/** Whether the item is a measure of the cube (a measure column type says so). */
	public boolean isMeasure() {
		return false;
	}
}
