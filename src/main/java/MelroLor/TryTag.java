package MelroLor;

public class TryTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("try", "rsb:try", "api:try", "arc:try");

	public TryTag(ElementNode node) throws BuildException {
		super(node);
	}
}
