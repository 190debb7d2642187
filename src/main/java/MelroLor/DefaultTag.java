package MelroLor;

public class DefaultTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("default", "rsb:default", "api:default", "arc:default");

	public DefaultTag(ElementNode node) throws BuildException {
		super(node);
	}
}
