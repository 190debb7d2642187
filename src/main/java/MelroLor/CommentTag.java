package MelroLor;

public class CommentTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("comment", "rsb:comment", "api:comment", "arc:comment");

	public CommentTag(ElementNode node) throws BuildException {
		super(node);
	}
}
