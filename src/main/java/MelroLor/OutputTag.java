package MelroLor;

public class OutputTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("output", "rsb:output", "api:output", "arc:output");

	public OutputTag(ElementNode node) throws BuildException {
		super(node);
	}
}
