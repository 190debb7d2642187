package MelroLor;

public class NullTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("null", "rsb:null", "api:null", "arc:null");

	public NullTag(ElementNode node) throws BuildException {
		super(node);
	}
}
