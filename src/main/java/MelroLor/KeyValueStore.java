package MelroLor;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * A push XML parser: text is fed in pieces with input() and the listener gets
 * startElement/endElement (an empty element gets both) with the qualified names
 * as written, onText with entities decoded, and onCdata/onComment/onProcessing.
 * getAttribute finds an attribute of the element being started by its name or
 * its local name ("field" finds sql:field). No namespace processing, no DTD.
 */
public class KeyValueStore {
	private final XmlParserListener listener;
	private final StringBuilder buffer = new StringBuilder();
	private final Map<String, String> attributes = new LinkedHashMap<>();

	public KeyValueStore(XmlParserListener listener) {
		this.listener = listener;
	}

	public void setValidate(boolean validate) {
	}

	public void setBuildDom(boolean buildDom) {
	}

	// Name=Value settings of the original parser; none changes this one.
	public void config(String setting) {
	}

	public String getAttribute(String name) {
		String value = attributes.get(name);
		if (value != null)
			return value;
		for (Map.Entry<String, String> e : attributes.entrySet())
			if (e.getKey().endsWith(":" + name))
				return e.getValue();
		return null;
	}

	public void input(char[] chars, int start, int length) {
		buffer.append(chars, start, length);
		int pos = 0;
		while (pos < buffer.length()) {
			int lt = buffer.indexOf("<", pos);
			if (lt < 0)
				break; // text waits for the next tag, so no entity is split
			if (lt > pos)
				listener.onText(decode(buffer.substring(pos, lt)));
			pos = lt;
			int end = token(pos);
			if (end < 0)
				break;
			pos = end;
		}
		buffer.delete(0, pos);
	}

	// Handles the markup starting at pos; returns the index after it, or -1 when it is not complete yet.
	private int token(int pos) {
		if (buffer.indexOf("<!--", pos) == pos)
			return end(pos, "-->", 4, 'c');
		if (buffer.indexOf("<![CDATA[", pos) == pos)
			return end(pos, "]]>", 9, 'd');
		if (buffer.indexOf("<?", pos) == pos)
			return end(pos, "?>", 2, 'p');
		if (buffer.indexOf("<!", pos) == pos)
			return end(pos, ">", 2, 's');
		int close = tagEnd(pos);
		if (close < 0)
			return -1;
		String tag = buffer.substring(pos + 1, close);
		if (tag.startsWith("/")) {
			String name = tag.substring(1).trim();
			listener.endElement(null, name, name, false);
			return close + 1;
		}
		boolean empty = tag.endsWith("/");
		if (empty)
			tag = tag.substring(0, tag.length() - 1);
		int i = 0;
		while (i < tag.length() && !Character.isWhitespace(tag.charAt(i)))
			i++;
		String name = tag.substring(0, i);
		readAttributes(tag.substring(i));
		listener.startElement(null, name, name, empty);
		if (empty)
			listener.endElement(null, name, name, true);
		return close + 1;
	}

	private int end(int pos, String terminator, int skip, char kind) {
		int at = buffer.indexOf(terminator, pos + skip);
		if (at < 0)
			return -1;
		String text = buffer.substring(pos + skip, at);
		if (kind == 'c')
			listener.onComment(text);
		else if (kind == 'd')
			listener.onCdata(text);
		else if (kind == 'p')
			listener.onProcessing(text);
		else
			listener.onSkipped(text);
		return at + terminator.length();
	}

	// The '>' closing the tag at pos, skipping quoted attribute values; -1 when not there yet.
	private int tagEnd(int pos) {
		char quote = 0;
		for (int i = pos + 1; i < buffer.length(); i++) {
			char c = buffer.charAt(i);
			if (quote != 0) {
				if (c == quote)
					quote = 0;
			} else if (c == '"' || c == '\'')
				quote = c;
			else if (c == '>')
				return i;
		}
		return -1;
	}

	private void readAttributes(String text) {
		attributes.clear();
		int i = 0;
		while (true) {
			int eq = text.indexOf('=', i);
			if (eq < 0)
				return;
			String name = text.substring(i, eq).trim();
			int q = eq + 1;
			while (q < text.length() && Character.isWhitespace(text.charAt(q)))
				q++;
			if (q >= text.length())
				return;
			char quote = text.charAt(q);
			int close = text.indexOf(quote, q + 1);
			if (close < 0)
				return;
			String value = decode(text.substring(q + 1, close));
			attributes.put(name, value);
			listener.onAttribute(name, value);
			i = close + 1;
		}
	}

	// Text with the predefined and numeric character entities replaced.
	static String decode(String s) {
		if (s.indexOf('&') < 0)
			return s;
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi < 0) {
				out.append(c);
				continue;
			}
			String entity = s.substring(i + 1, semi);
			if (entity.startsWith("#x"))
				out.appendCodePoint(Integer.parseInt(entity.substring(2), 16));
			else if (entity.startsWith("#"))
				out.appendCodePoint(Integer.parseInt(entity.substring(1)));
			else {
				int k = java.util.Arrays.asList("lt", "gt", "amp", "quot", "apos").indexOf(entity);
				if (k < 0) {
					out.append(c);
					continue;
				}
				out.append("<>&\"'".charAt(k));
			}
			i = semi;
		}
		return out.toString();
	}
}
