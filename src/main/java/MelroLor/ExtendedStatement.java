package MelroLor;

/*
 * A function call as parsed, with the qualifier of its name (schema), its
 * modifiers (such as DISTINCT), its position in the text and an extension
 * part after its arguments.
 */
public class ExtendedStatement extends FunctionCall {

	private final String qualifier;
	private final Object modifiers;
	private final int position;
	private final Object extension;

	public ExtendedStatement(String qualifier, String name, ObjectList<Expression> arguments, Object modifiers, int position,
			Object extension) {
		super(name, null, arguments);
		this.qualifier = qualifier;
		this.modifiers = modifiers;
		this.position = position;
		this.extension = extension;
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

	public Object getExtension() {
		return extension;
	}
}
