package MelroLor;

public class ExistsTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("exists", "rsb:exists", "api:exists", "arc:exists");

	public ExistsTag(ElementNode node) throws BuildException {
		super(node);
	}
}
