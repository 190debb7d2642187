package MelroLor;

import java.sql.Types;

/*
 * A literal of an SQL expression.
 */
public class Element extends Expression {

	private static final Element TRUE = new Element(new EvalResult(Types.BOOLEAN, "TRUE"));
	private static final Element FALSE = new Element(new EvalResult(Types.BOOLEAN, "FALSE"));
	private static final Element NULL = new Element(EvalResult.nullResult());

	private final EvalResult value;

	/** A literal of a ValueType code and its text (null for NULL). */
	public Element(int valueType, String text) {
		this(new EvalResult(valueType, text));
	}

	public static Element trueLiteral() {
		return TRUE;
	}

	public static Element falseLiteral() {
		return FALSE;
	}

	public static Element nullLiteral() {
		return NULL;
	}

	/** True for a name written as a literal (a system variable such as @@version). */
	public boolean isIdentifier() {
		return value.getType() == ValueType.IDENTIFIER;
	}

	/** The text of an identifier. */
	public String getName() {
		return value.asString(null);
	}

	public Element(EvalResult value) {
		this.value = value;
	}

	public EvalResult getValue() {
		return value;
	}

	/** The literal's value as text; null for SQL NULL. */
	public Object getObject() {
		return value.asString(null);
	}

	/** The java.sql.Types code of the literal. */
	public int getSqlType() {
		return value.getType();
	}

	@Override
	public String toString() {
		String text = value.asString(null);
		if (text == null) {
			return "NULL";
		}
		return getSqlType() == Types.VARCHAR ? "'" + text.replace("'", "''") + "'" : text;
	}
}
