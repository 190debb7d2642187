package MelroLor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 * The JSON counterpart of SoapResponseParser: the body is gathered, and at the
 * end each object found at the path ("/json/value" is the value array of the
 * top object) becomes one row on the request, its simple members the columns.
 */
public class JsonResponseHandler {
	private final Request request;
	private final StringBuilder text = new StringBuilder();
	private String path;
	private boolean trimText;
	private int pos;

	public JsonResponseHandler(Request request) {
		this.request = request;
	}

	public void setStrict(boolean strict) {
	}

	public void setTrimText(boolean trimText) {
		this.trimText = trimText;
	}

	public void start(Hashtable columns, String path, boolean flag) {
		this.path = path;
	}

	public void characters(char[] buf, int start, int len) {
		text.append(buf, start, len);
	}

	public void finish() throws OlapException {
		pos = 0;
		Object node;
		try {
			node = value();
		} catch (IndexOutOfBoundsException e) { // a body that ends inside an object, array or string
			throw ErrorFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, 0, "Invalid JSON: unexpected end."));
		}
		for (String step : StringUtils.split(path, true, '/'))
			if (!step.equals("json"))
				node = node instanceof Map ? ((Map) node).get(step) : null;
		for (Object item : node instanceof ArrayList ? (ArrayList) node : java.util.Collections.singletonList(node)) {
			if (!(item instanceof Map))
				continue;
			for (Object e : ((Map) item).entrySet()) {
				Map.Entry entry = (Map.Entry) e;
				if (entry.getValue() != null && !(entry.getValue() instanceof Map || entry.getValue() instanceof ArrayList))
					request.setParameter((String) entry.getKey(), trimText ? entry.getValue().toString().trim() : entry.getValue().toString());
			}
			request.commitRow();
		}
	}

	private Object value() throws OlapException {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
		if (pos >= text.length())
			throw ErrorFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, 0, "Invalid JSON: unexpected end."));
		char c = text.charAt(pos);
		if (c == '{' || c == '[') {
			pos++;
			Map<String, Object> object = new LinkedHashMap<>();
			ArrayList<Object> list = new ArrayList<>();
			while (true) {
				while (Character.isWhitespace(text.charAt(pos)) || text.charAt(pos) == ',')
					pos++;
				if (text.charAt(pos) == (c == '{' ? '}' : ']')) {
					pos++;
					return c == '{' ? object : list;
				}
				if (c == '[') {
					list.add(value());
					continue;
				}
				String key = (String) value();
				while (text.charAt(pos) != ':')
					pos++;
				pos++;
				object.put(key, value());
			}
		}
		if (c == '"') {
			StringBuilder out = new StringBuilder();
			for (pos++; text.charAt(pos) != '"'; pos++) {
				char ch = text.charAt(pos);
				if (ch == '\\') {
					ch = text.charAt(++pos);
					if (ch == 'u') {
						ch = (char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16);
						pos += 4;
					} else
						ch = "\"\\/\b\f\n\r\t".charAt(Math.max(0, "\"\\/bfnrt".indexOf(ch)));
				}
				out.append(ch);
			}
			pos++;
			return out.toString();
		}
		int start = pos;
		while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0)
			pos++;
		String word = text.substring(start, pos);
		return word.equals("null") ? null : word;
	}
}
