package MelroLor;

public class NotNullTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("notnull", "rsb:notnull", "api:notnull", "arc:notnull");

	public NotNullTag(ElementNode node) throws BuildException {
		super(node);
	}
}
