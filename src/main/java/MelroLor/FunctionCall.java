package MelroLor;

/*
 * A function call in an expression or select list: an aggregate, a scalar
 * function, CASE ([subject or null, when1, then1, ..., else]) or arithmetic
 * (name "+ - * /" with two arguments, or EXPR(operator, left, right)).
 */
public class FunctionCall extends ColumnReference {

	private ObjectList<Expression> arguments;
	private WindowSpec window;
	private String qualifier;
	private Object modifiers;
	private int position;

	public FunctionCall(String name, String alias, ObjectList<Expression> arguments) {
		super(null, name, alias);
		this.arguments = arguments == null ? new ObjectList<Expression>() : arguments;
	}

	/** A call with an OVER clause (null for none). */
	public FunctionCall(String name, String alias, ObjectList<Expression> arguments, WindowSpec window) {
		this(name, alias, arguments);
		this.window = window;
	}

	/** A call as parsed: the name's qualifier (schema), modifiers (such as DISTINCT) and its position in the text. */
	public FunctionCall(String qualifier, String name, ObjectList<Expression> arguments, Object modifiers, int position) {
		this(name, null, arguments);
		this.qualifier = qualifier;
		this.modifiers = modifiers;
		this.position = position;
	}

	public WindowSpec getWindow() {
		return window;
	}

	public String getQualifier() {
		return qualifier;
	}

	public Object getModifiers() {
		return modifiers;
	}

	public int getPosition() {
		return position;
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
