package MelroLor;

public class BreakTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("break", "rsb:break", "api:break", "arc:break");

	public BreakTag(ElementNode node) throws BuildException {
		super(node);
	}
}
