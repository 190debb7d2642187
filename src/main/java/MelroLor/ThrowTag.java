package MelroLor;

public class ThrowTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("throw", "rsb:throw", "api:throw", "arc:throw");

	public ThrowTag(ElementNode node) throws BuildException {
		super(node);
	}
}
