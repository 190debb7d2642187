package MelroLor;

import java.text.MessageFormat;

/*
 * Builds the product's exception from an error description or a message
 * template.
 */
public final class ErrorFactory {

	private ErrorFactory() {
	}

	/** The exception for an ErrorInfo; its code is the numeric code. */
	public static OlapException create(ErrorInfo info) {
		return new OlapException(String.valueOf(info.getCode()), info.getMessage());
	}

	/** The exception for an ErrorInfo, caused by another exception. */
	public static OlapException create(Exception cause, ErrorInfo info) {
		OlapException e = create(info);
		e.initCause(cause);
		return e;
	}

	/** The exception of a type, with the message's {n} places filled from args. */
	public static OlapException create(String type, String message, Object[] args) {
		return new OlapException(type, args == null || args.length == 0 ? message : MessageFormat.format(message, args));
	}
}
