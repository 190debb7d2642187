package MelroLor;

public class NotEqualsTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("notequals", "rsb:notequals", "api:notequals", "arc:notequals");

	public NotEqualsTag(ElementNode node) throws BuildException {
		super(node);
	}
}
