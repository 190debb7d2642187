package MelroLor;

public class WhileTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("while", "rsb:while", "api:while", "arc:while");

	public WhileTag(ElementNode node) throws BuildException {
		super(node);
	}
}
