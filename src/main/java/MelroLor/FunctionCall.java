package MelroLor;

/*
 * A function call in an expression or select list: an aggregate, a scalar
 * function, CASE ([subject or null, when1, then1, ..., else]) or arithmetic
 * (name "+ - * /" with two arguments, or EXPR(operator, left, right)).
 */
public class FunctionCall extends ColumnReference {

	private final ObjectList<Expression> arguments;

	public FunctionCall(String name, String alias, ObjectList<Expression> arguments) {
		super(null, name, alias);
		this.arguments = arguments == null ? new ObjectList<Expression>() : arguments;
	}

	public ObjectList<Expression> getArguments() {
		return arguments;
	}

	@Override
	public String toString() {
		if (arguments.size() == 2 && "+-*/".contains(name) && name.length() == 1) {
			return "(" + arguments.get(0) + " " + name + " " + arguments.get(1) + ")";
		}
		StringBuilder sb = new StringBuilder(name).append('(');
		for (int i = 0; i < arguments.size(); i++) {
			sb.append(i > 0 ? ", " : "").append(arguments.get(i));
		}
		return sb.append(')').toString();
	}
}
