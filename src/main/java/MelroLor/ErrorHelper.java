package MelroLor;

/*
 * Builds an exception from a category, a code and a message pattern with one {0} argument.
 */
public final class ErrorHelper {

	private ErrorHelper() {
	}

	public static OlapException create(ErrorCategory category, int code, String pattern, String arg) {
		return ErrorFactory.create(new ErrorInfo(category, code, StringUtils.format(pattern, arg)));
	}
}
