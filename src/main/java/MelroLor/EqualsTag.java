package MelroLor;

public class EqualsTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("equals", "rsb:equals", "api:equals", "arc:equals");

	public EqualsTag(ElementNode node) throws BuildException {
		super(node);
	}
}
