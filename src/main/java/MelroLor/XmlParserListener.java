package MelroLor;

/*
 * Events of the push XML parser KeyValueStore. Element names are the qualified
 * names as written (soap:Body, xsd:element).
 */
public interface XmlParserListener {
	void startElement(String uri, String name, String qName, boolean empty);

	void endElement(String uri, String name, String qName, boolean empty);

	void onText(String text);

	void onAttribute(String name, String value);

	void onSkipped(String name);

	void onWarning(String message);

	void onError(int code, String message);

	void onProcessing(String text);

	void onComment(String text);

	void onDeclaration(String name, String value);

	void onCdata(String text);

	void onEntity(String name, String[] values);
}
