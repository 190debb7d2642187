package MelroLor;

public class CaseTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("case", "rsb:case", "api:case", "arc:case");

	public CaseTag(ElementNode node) throws BuildException {
		super(node);
	}
}
