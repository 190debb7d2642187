package MelroLor;

/*
 * A select-list item that is a literal under a column name.
 */
public class AliasedExpression extends ColumnReference {
	private final Element value;

	public AliasedExpression(String name, Element value) {
		super(null, name, name);
		this.value = value;
	}

	public Element getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value + " AS " + name;
	}
}
