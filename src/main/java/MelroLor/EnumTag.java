package MelroLor;

public class EnumTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("enum", "rsb:enum", "api:enum", "arc:enum");

	public EnumTag(ElementNode node) throws BuildException {
		super(node);
	}
}
