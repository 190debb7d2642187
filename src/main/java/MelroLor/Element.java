package MelroLor;

import java.sql.Types;

/*
 * A literal of an SQL expression.
 */
public class Element extends Expression {

	private final EvalResult value;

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
