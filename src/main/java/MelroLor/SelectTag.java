package MelroLor;

public class SelectTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("select", "rsb:select", "api:select", "arc:select");

	public SelectTag(ElementNode node) throws BuildException {
		super(node);
	}
}
