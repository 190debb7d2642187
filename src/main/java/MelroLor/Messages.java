package MelroLor;

/*
 * The program's message texts, written in English, the only language there is:
 * a text as it is, or with its {n} places filled.
 */
public final class Messages {

	private Messages() {
	}

	public static String localize(String text) {
		return text;
	}

	public static String format(String message, Object... args) {
		return MessageFormatter.format(message, args);
	}
}
