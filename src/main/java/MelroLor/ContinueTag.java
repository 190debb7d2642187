package MelroLor;

public class ContinueTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("continue", "rsb:continue", "api:continue", "arc:continue");

	public ContinueTag(ElementNode node) throws BuildException {
		super(node);
	}
}
