package MelroLor;

/*
 * Makes the RetryException of a failed request.
 */
public final class RetryHelper {

	private RetryHelper() {
	}

	public static RetryException createRetryException(ErrorInfo info, OlapException cause) {
		return new RetryException(info, cause);
	}

	public static void setRetryDelay(RetryException ex, int delay) {
		ex.delay = delay;
	}
}
