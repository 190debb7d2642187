package MelroLor;

/*
 * A function call in an expression or select list: an aggregate, a scalar
 * function, CASE ([subject or null, when1, then1, ..., else]) or arithmetic
 * (name "+ - * /" with two arguments, or EXPR(operator, left, right)).
 */
public class FunctionCall extends ColumnReference {

	private ObjectList<Expression> arguments;
	private WindowSpec window;

	public FunctionCall(String name, String alias, ObjectList<Expression> arguments) {
		super(null, name, alias);
		this.arguments = arguments == null ? new ObjectList<Expression>() : arguments;
	}

	/** A call with an OVER clause (null for none). */
	public FunctionCall(String name, String alias, ObjectList<Expression> arguments, WindowSpec window) {
		this(name, alias, arguments);
		this.window = window;
	}

	public WindowSpec getWindow() {
		return window;
	}

	/** A copy with its own argument list. */
	@Override
	public Object clone() {
		FunctionCall copy = (FunctionCall) super.clone();
		copy.arguments = new ObjectList<Expression>();
		copy.arguments.addAll(arguments);
		return copy;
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
