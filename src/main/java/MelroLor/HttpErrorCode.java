package MelroLor;

/*
 * The error code of an HTTP error status: the status itself, so that callers find "403" or "401" in it.
 */
public final class HttpErrorCode {

	private HttpErrorCode() {
	}

	public static int of(int status, int subCode) {
		return status != 0 ? status : subCode;
	}
}
