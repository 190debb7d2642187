package MelroLor;

/*
 * A function call as parsed with an extension part after its arguments.
 */
public class ExtendedStatement extends FunctionCall {

	private final Object extension;

	public ExtendedStatement(String qualifier, String name, ObjectList<Expression> arguments, Object modifiers, int position,
			Object extension) {
		super(qualifier, name, arguments, modifiers, position);
		this.extension = extension;
	}

	public Object getExtension() {
		return extension;
	}
}
