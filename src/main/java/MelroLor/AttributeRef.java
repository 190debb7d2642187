package MelroLor;

/*
 * A plain column, bare or qualified with a table; "*" is the column named "*".
 */
public class AttributeRef extends ColumnReference {

	public AttributeRef(String name) {
		this(null, name, null);
	}

	public AttributeRef(Formatter formatter, String name) {
		this(formatter, name, null);
	}

	public AttributeRef(Formatter formatter, String name, String alias) {
		super(formatter, name, alias);
	}

	/** True for a calculated column; a plain column is not. */
	public boolean isCalculated() {
		return false;
	}

	/** The value of the column outside a row: none. */
	public EvalResult evaluate() {
		return EvalResult.empty();
	}

	@Override
	public Object clone() {
		AttributeRef copy = new AttributeRef(formatter, name);
		copy.copyFrom(this);
		return copy;
	}

	/** Takes the qualifier, name and alias of another column. */
	protected void copyFrom(AttributeRef other) {
		formatter = other.formatter;
		name = other.name;
		alias = other.alias;
	}

	@Override
	public String toString() {
		return formatter == null ? name : formatter.getName() + "." + name;
	}
}
