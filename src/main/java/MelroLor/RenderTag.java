package MelroLor;

public class RenderTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("render", "rsb:render", "api:render", "arc:render");

	public RenderTag(ElementNode node) throws BuildException {
		super(node);
	}
}
