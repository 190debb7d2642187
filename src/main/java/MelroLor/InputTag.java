package MelroLor;

public class InputTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("input", "rsb:input", "api:input", "arc:input");

	public InputTag(ElementNode node) throws BuildException {
		super(node);
	}
}
