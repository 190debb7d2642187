package MelroLor;

public class CatchTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("catch", "rsb:catch", "api:catch", "arc:catch");

	public CatchTag(ElementNode node) throws BuildException {
		super(node);
	}
}
