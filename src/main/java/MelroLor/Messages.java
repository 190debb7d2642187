package MelroLor;

/*
 * The program's message texts. The texts are written in English, the only language there is.
 */
public final class Messages {

	private Messages() {
	}

	public static String localize(String text) {
		return text;
	}
}
