package MelroLor;

public class MatchTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("match", "rsb:match", "api:match", "arc:match");

	public MatchTag(ElementNode node) throws BuildException {
		super(node);
	}
}
