package MelroLor;

/* A request; complete once it has been answered. */
public class Request {
	boolean complete;

	public boolean isComplete() {
		return complete;
	}
}
