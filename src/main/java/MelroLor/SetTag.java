package MelroLor;

public class SetTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("set", "rsb:set", "api:set", "arc:set");

	public SetTag(ElementNode node) throws BuildException {
		super(node);
	}
}
