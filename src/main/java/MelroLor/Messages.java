package MelroLor;

/*
 * The product's messages: a message text with its {n} places filled.
 */
public final class Messages {

	private Messages() {
	}

	public static String format(String message, Object... args) {
		return MessageFormatter.format(message, args);
	}
}
