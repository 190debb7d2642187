package MelroLor;

/*
 * Skips to the next item of the enclosing call; thrown by an if tag with action="continue".
 */
public class ContinueException extends OlapException {

	private static final long serialVersionUID = 1L;

	public ContinueException(ElementNode node) {
		super("rsb:continue", "continue outside of a loop (line " + node.lineNumber + ")");
	}
}
