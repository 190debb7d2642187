package MelroLor;

/*
 * Fills the {n} places of a message with the arguments, inside quotes too.
 */
public final class MessageFormatter {

	private MessageFormatter() {
	}

	public static String format(String pattern, Object... args) {
		String text = pattern;
		for (int i = 0; args != null && i < args.length; i++) {
			text = text.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return text;
	}
}
