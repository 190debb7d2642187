package MelroLor;

/*
 * An engine's ContentException, rethrown by the adapters to their callers.
 */
public class RuntimeWrapperException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RuntimeWrapperException(ContentException cause) {
		super(cause.getMessage(), cause);
	}
}
