package MelroLor;

public class CheckTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("check", "rsb:check", "api:check", "arc:check");

	public CheckTag(ElementNode node) throws BuildException {
		super(node);
	}
}
