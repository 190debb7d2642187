package MelroLor;

public class UnsetTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("unset", "rsb:unset", "api:unset", "arc:unset");

	public UnsetTag(ElementNode node) throws BuildException {
		super(node);
	}
}
