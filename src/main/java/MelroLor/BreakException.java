package MelroLor;

/*
 * Ends the loop of the enclosing call; thrown by an if tag with action="break".
 */
public class BreakException extends OlapException {

	private static final long serialVersionUID = 1L;

	public BreakException(ElementNode node) {
		super("rsb:break", "break outside of a loop (line " + node.lineNumber + ")");
	}
}
