package MelroLor;

/*
 * rsb:script: runs its statements in order. Its attributes (xmlns:*, method) change nothing here.
 */
public class ScriptTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("script", "rsb:script", "api:script", "arc:script");

	public ScriptTag(ElementNode node) throws BuildException {
		super(node);
	}

	@Override
	protected void executeBody(ExecutionContext context) throws OlapException {
		executeChildren(context);
	}
}
