package MelroLor;

public class LoopTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("loop", "rsb:loop", "api:loop", "arc:loop");

	public LoopTag(ElementNode node) throws BuildException {
		super(node);
	}
}
