package MelroLor;

import java.util.Hashtable;

/*
 * Writes an item as an RSS <item>, one element per attribute value (rss:x as <x>),
 * or, for the channel, only the elements. Names starting with "_" are internal.
 */
public class RssItemBuilder {
	public boolean writeNamespaces = true;

	private final Hashtable nsDeclarations;
	private final boolean channel;
	private final Variables item;

	public RssItemBuilder(Hashtable nsDeclarations, boolean channel, Variables item) {
		this.nsDeclarations = nsDeclarations;
		this.channel = channel;
		this.item = item;
	}

	public String build() {
		StringBuilder result = new StringBuilder();
		if (!channel)
			result.append("<item").append(writeNamespaces ? QueryResolver.namespaceAttributes(item, nsDeclarations, true) : "").append(">\n");
		boolean cdata = "true".equals(item.getValue("_cdata_description"));
		for (String name : item.getNames("*")) {
			if (name.startsWith("_"))
				continue;
			String element = encodeName(name.startsWith("rss:") ? name.substring(4) : name);
			for (String value : item.getValues(name, false)) {
				String text = cdata && element.equals("description") ? "<![CDATA[" + value + "]]>" : StringUtils.escapeXml(value);
				result.append("<" + element + ">" + text + "</" + element + ">\n");
			}
		}
		if (!channel)
			result.append("</item>\n");
		return result.toString();
	}

	// The name as an element name: a character no name may have at its place written as _xHHHH_ (as XmlConvert.EncodeName does).
	static String encodeName(String name) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			boolean valid = Character.isLetter(c) || c == '_' || c == ':' || i > 0 && (Character.isDigit(c) || c == '.' || c == '-');
			result.append(valid ? String.valueOf(c) : String.format("_x%04X_", (int) c));
		}
		return result.toString();
	}
}
