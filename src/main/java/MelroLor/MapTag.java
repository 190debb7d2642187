package MelroLor;

public class MapTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("map", "rsb:map", "api:map", "arc:map");

	public MapTag(ElementNode node) throws BuildException {
		super(node);
	}
}
