package MelroLor;

/*
 * rsb:info: describes a script (title, its attr and input children); it does nothing when run.
 * Its unprefixed children are not statements and are not built.
 */
public class InfoTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("info", "rsb:info", "api:info", "arc:info");

	public InfoTag(ElementNode node) throws BuildException {
		super(node);
	}

	@Override
	protected void executeBody(ExecutionContext context) {
	}
}
