package MelroLor;

/*
 * Fills the {n} places of a message with the arguments, inside quotes too.
 */
public final class MessageFormatter {

	private MessageFormatter() {
	}

	public static String format(String pattern, Object... args) {
		return StringUtils.format(pattern, args);
	}
}
