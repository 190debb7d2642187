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

	/** True for a column computed from others; a plain column is not. */
	public boolean isCalculated() {
		return false;
	}

	/** The value of a constant column; a plain column has none. */
	public EvalResult evaluate() {
		return EvalResult.empty();
	}

	@Override
	public String toString() {
		return formatter == null ? name : formatter.getName() + "." + name;
	}
}
