package MelroLor;

import java.text.MessageFormat;

/*
 * Error texts with {0}-style arguments, and the exceptions that carry them.
 */
final class ErrorMessages {

	private ErrorMessages() {
	}

	static OlapException create(String code, String message, Object[] args) {
		return ErrorFactory.create(code, message, args);
	}

	static String format(String pattern, Object[] args) {
		return MessageFormat.format(pattern, args);
	}
}
