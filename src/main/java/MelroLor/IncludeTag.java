package MelroLor;

public class IncludeTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("include", "rsb:include", "api:include", "arc:include");

	public IncludeTag(ElementNode node) throws BuildException {
		super(node);
	}
}
