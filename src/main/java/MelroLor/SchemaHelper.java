package MelroLor;

/*
 * Extra set-up of an XMLA HTTP call. The original's settings are not known; the
 * XMLA endpoints here need nothing beyond URL, content type and Authorization.
 */
public final class SchemaHelper {

	private SchemaHelper() {
	}

	public static void configure(Request request, HttpSettings settings) {
	}
}
