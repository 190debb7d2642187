package MelroLor;

/*
 * rsb:else inside rsb:if: the statements run when the condition is false.
 */
public class ElseTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("else", "rsb:else", "api:else", "arc:else");

	public ElseTag(ElementNode node) throws BuildException {
		super(node);
	}

	@Override
	protected void executeBody(ExecutionContext context) throws OlapException {
		executeChildren(context);
	}
}
