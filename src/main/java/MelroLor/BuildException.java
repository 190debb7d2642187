package MelroLor;

/*
 * A script statement that cannot be built or run as written; the code is the tag name.
 */
public class BuildException extends OlapException {

	private static final long serialVersionUID = 1L;

	public BuildException(String tagName, String message, ElementNode node) {
		super(tagName, node == null ? message : message + " (line " + node.lineNumber + ")");
	}
}
