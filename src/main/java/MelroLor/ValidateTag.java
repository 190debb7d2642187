package MelroLor;

public class ValidateTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("validate", "rsb:validate", "api:validate", "arc:validate");

	public ValidateTag(ElementNode node) throws BuildException {
		super(node);
	}
}
