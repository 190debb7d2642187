package MelroLor;

public class FirstTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("first", "rsb:first", "api:first", "arc:first");

	public FirstTag(ElementNode node) throws BuildException {
		super(node);
	}
}
