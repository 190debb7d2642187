package MelroLor;

public class AttributeTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("attr", "rsb:attr", "api:attr", "arc:attr");

	public AttributeTag(ElementNode node) throws BuildException {
		super(node);
	}
}
