package MelroLor;

import java.text.MessageFormat;

/*
 * Builds the product's exception from an error description or a message
 * template, and classifies exceptions.
 */
public final class ErrorFactory {

	private ErrorFactory() {
	}

	/** The exception for an ErrorInfo; its code is the numeric code. */
	public static OlapException create(ErrorInfo info) {
		return new OlapException(info, info.getMessage(), null);
	}

	/** The exception for an ErrorInfo, caused by another exception. */
	public static OlapException create(Exception cause, ErrorInfo info) {
		return new OlapException(info, info.getMessage(), cause);
	}

	/** The exception of a type, with the message's {n} places filled from args. */
	public static OlapException create(String type, String message, Object[] args) {
		return new OlapException(type, args == null || args.length == 0 ? message : MessageFormat.format(message, args));
	}

	/** The throwable itself when it is the product's exception, else one wrapping it. */
	public static OlapException wrap(Throwable cause) {
		if (cause instanceof OlapException)
			return (OlapException) cause;
		String message = StringUtils.getErrorMessage(cause);
		return new OlapException(new ErrorInfo(ErrorCategory.DATA_SOURCE, 0, message), message, cause);
	}

	/** True when the server said the XMLA session does not exist or has expired. */
	public static boolean isSessionError(Exception ex) {
		String message = StringUtils.getErrorMessage(ex);
		return StringUtils.contains(message, "session does not exist", true) || StringUtils.contains(message, "session has expired", true);
	}

	/** True for an error after which the request may run again. */
	public static boolean isRetryable(Exception ex) {
		return ex instanceof RetryException;
	}

	public static String getCode(OlapException ex) {
		return ex.getCode();
	}

	/** True for an error that must not be retried or held back. */
	public static boolean isFatal(OlapException ex) {
		return !ex.isRecoverable();
	}
}
