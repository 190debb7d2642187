package MelroLor;

/*
 * The errors of functions.
 */
public final class FunctionErrors {

	private FunctionErrors() {
	}

	/** The error of a function: "function: message" with the message's {n} places filled. */
	public static OlapException create(String function, String message, Object[] args) {
		return new OlapException("Function", function + ": " + MessageFormatter.format(message, args));
	}

	/** The message in the product's language. */
	public static String translate(String message) {
		return message;
	}
}
