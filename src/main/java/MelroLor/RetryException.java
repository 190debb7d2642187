package MelroLor;

/*
 * An error after which the caller may run the request again, after a delay in milliseconds.
 */
public class RetryException extends OlapException {

	private static final long serialVersionUID = 1L;

	int delay;

	public RetryException(ErrorInfo info, Throwable cause) {
		super(info, info.getMessage(), cause);
	}

	public int getDelay() {
		return delay;
	}
}
