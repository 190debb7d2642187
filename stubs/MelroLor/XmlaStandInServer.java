package MelroLor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/*
 * Stands in for an XMLA server (SQL Server Analysis Services, Power BI, SAP BW),
 * which cannot be had here. HTTP on 127.0.0.1, SOAP 1.1: Execute of a DMV
 * statement (select ... from $system.<rowset> [where ...] [order by ...]) or a DAX
 * INFO function (INFO.TABLES, INFO.VIEW.COLUMNS with an optional FILTER on [Table],
 * INFO.MEASURES), and Discover of the same rowsets plus SAP_VARIABLES with
 * equality restrictions. Sessions: BeginSession gives a new id, a known id is
 * kept, an unknown one gets the session-expired fault. Every answer is computed
 * from the cube model read from a data file (stubs/xmla-model.txt).
 *
 *   java -cp target/classes:target/test-classes MelroLor.XmlaStandInServer [model file] [port]
 */
public class XmlaStandInServer {
	static final String NS = "urn:schemas-microsoft-com:xml-analysis";

	private final Map<String, List<Map<String, String>>> model = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Set<String> sessions = Collections.synchronizedSet(new HashSet<>());
	private HttpServer server;

	public XmlaStandInServer(String modelFile) throws IOException {
		List<Map<String, String>> rows = null;
		String[] header = null;
		for (String line : Files.readAllLines(Paths.get(modelFile), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty())
				continue;
			if (line.startsWith("[") && line.endsWith("]") && !line.contains("|")) {
				model.put(line.substring(1, line.length() - 1), rows = new ArrayList<>());
				header = null;
			} else if (header == null)
				header = line.split("\\|", -1);
			else {
				String[] cells = line.split("\\|", -1);
				Map<String, String> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
				for (int i = 0; i < header.length; i++)
					row.put(header[i], i < cells.length && !cells[i].isEmpty() ? cells[i] : null);
				rows.add(row);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		XmlaStandInServer server = new XmlaStandInServer(args.length > 0 ? args[0] : "stubs/xmla-model.txt");
		server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("XMLA stand-in server at " + server.getUrl());
	}

	// Starts on 127.0.0.1 (port 0 picks a free one); each request on its own thread.
	public XmlaStandInServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return this;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/xmla";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body;
		try {
			body = answer(exchange.getRequestBody().readAllBytes());
		} catch (Exception ex) {
			body = envelope(null, "<soap:Fault><faultcode>XMLAnalysisError</faultcode><faultstring>" + StringUtils.escapeXml(ex.getMessage())
					+ "</faultstring><detail><Error Description=\"" + StringUtils.escapeXml(ex.getMessage()) + "\"/></detail></soap:Fault>");
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String answer(byte[] request) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
		String session = null;
		for (Element e : children(child(envelope, "Header")))
			if (e.getLocalName().equals("BeginSession"))
				sessions.add(session = UUID.randomUUID().toString());
			else if (e.getLocalName().equals("Session")) {
				session = e.getAttribute("SessionId");
				if (!sessions.contains(session))
					throw new IllegalStateException("Either the session does not exist or it has already expired.");
			}
		Element call = children(child(envelope, "Body")).get(0);
		String catalog = text(child(child(child(call, "Properties"), "PropertyList"), "Catalog"));
		List<String> columns = new ArrayList<>();
		List<Map<String, String>> rows;
		if (call.getLocalName().equals("Discover")) {
			rows = rowset(text(child(call, "RequestType")), catalog);
			for (Element r : children(child(child(call, "Restrictions"), "RestrictionList")))
				rows.removeIf(row -> !text(r).equalsIgnoreCase(String.valueOf(row.get(r.getLocalName()))));
			if (!rows.isEmpty())
				columns.addAll(rows.get(0).keySet());
		} else {
			String statement = text(child(child(call, "Command"), "Statement")).trim();
			rows = statement.toLowerCase().startsWith("select") ? select(statement, catalog, columns) : dax(statement, catalog, columns);
		}
		String response = call.getLocalName() + "Response";
		return envelope(session, "<" + response + " xmlns=\"" + NS + "\"><return>" + rowsetXml(columns, rows) + "</return></" + response + ">");
	}

	private static String envelope(String session, String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ (session == null ? "" : "<soap:Header><Session xmlns=\"" + NS + "\" SessionId=\"" + session + "\"/></soap:Header>")
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	// The Tabular rowset: an inline schema naming each element and its field, then one row per result row.
	private static String rowsetXml(List<String> columns, List<Map<String, String>> rows) {
		StringBuilder xml = new StringBuilder("<root xmlns=\"" + NS + ":rowset\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:sql=\"urn:schemas-microsoft-com:xml-sql\">"
				+ "<xsd:schema><xsd:complexType name=\"row\"><xsd:sequence>");
		for (String column : columns)
			xml.append("<xsd:element name=\"").append(encode(column)).append("\" sql:field=\"").append(StringUtils.escapeXml(column))
					.append("\" type=\"xsd:").append(type(column, rows)).append("\" minOccurs=\"0\"/>");
		xml.append("</xsd:sequence></xsd:complexType></xsd:schema>");
		for (Map<String, String> row : rows) {
			xml.append("<row>");
			for (String column : columns)
				if (row.get(column) != null)
					xml.append('<').append(encode(column)).append('>').append(StringUtils.escapeXml(row.get(column))).append("</").append(encode(column)).append('>');
			xml.append("</row>");
		}
		return xml.append("</root>").toString();
	}

	// The XML element name of a field, as real servers write it: [Table] is _x005B_Table_x005D_.
	static String encode(String field) {
		StringBuilder out = new StringBuilder();
		for (char c : field.toCharArray())
			out.append(Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '-' ? String.valueOf(c) : String.format("_x%04X_", (int) c));
		return out.toString();
	}

	private static String type(String column, List<Map<String, String>> rows) {
		String type = null;
		for (Map<String, String> row : rows) {
			String v = row.get(column);
			if (v == null)
				continue;
			String t = v.matches("-?\\d{1,9}") ? "int" : v.matches("-?\\d+(\\.\\d+)?") ? "double" : v.matches("true|false") ? "boolean" : "string";
			type = type == null || type.equals(t) ? t : type.equals("int") && t.equals("double") || t.equals("int") && type.equals("double") ? "double" : "string";
		}
		return type == null ? "string" : type;
	}

	// The rows of a rowset, copies, limited to the catalog when one is given; derived rowsets are computed.
	List<Map<String, String>> rowset(String name, String catalog) {
		if (!StringUtils.isEmpty(catalog) && !name.equalsIgnoreCase("dbschema_catalogs")
				&& model.get("dbschema_catalogs").stream().noneMatch(r -> catalog.equalsIgnoreCase(r.get("CATALOG_NAME"))))
			throw new IllegalArgumentException("Either the user does not have permission to access the '" + catalog + "' database, or the database does not exist.");
		if (!model.containsKey(name) && !name.equalsIgnoreCase("mdschema_members"))
			throw new IllegalArgumentException("The '" + name + "' rowset is not known to the server.");
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> row : model.getOrDefault(name.equalsIgnoreCase("mdschema_members") ? "" : name, Collections.emptyList()))
			rows.add(new TreeMap<>(row));
		if (name.equalsIgnoreCase("mdschema_dimensions"))
			for (Map<String, String> cube : model.get("mdschema_cubes"))
				rows.add(row("CATALOG_NAME", cube.get("CATALOG_NAME"), "CUBE_NAME", cube.get("CUBE_NAME"), "DIMENSION_UNIQUE_NAME", "[Measures]",
						"DIMENSION_CAPTION", "Measures", "DIMENSION_IS_VISIBLE", "true"));
		if (name.equalsIgnoreCase("mdschema_members"))
			rows.addAll(members());
		if (name.equalsIgnoreCase("mdschema_levels"))
			for (Map<String, String> level : rows)
				level.put("LEVEL_CARDINALITY", String.valueOf(members().stream().filter(m -> m.get("LEVEL_UNIQUE_NAME").equals(level.get("LEVEL_UNIQUE_NAME"))
						&& m.get("CUBE_NAME").equals(level.get("CUBE_NAME"))).count()));
		if (!StringUtils.isEmpty(catalog) && !name.equalsIgnoreCase("dbschema_catalogs"))
			rows.removeIf(r -> r.containsKey("CATALOG_NAME") && !catalog.equalsIgnoreCase(r.get("CATALOG_NAME")));
		return rows;
	}

	// One member per distinct caption of a level column in the fact rows of its cube.
	private List<Map<String, String>> members() {
		Map<String, Map<String, String>> members = new LinkedHashMap<>();
		for (Map<String, String> level : model.get("mdschema_levels"))
			for (Map<String, String> fact : model.get("facts")) {
				String caption = fact.get(level.get("LEVEL_UNIQUE_NAME"));
				if (caption != null && fact.get("CUBE_NAME").equals(level.get("CUBE_NAME"))) {
					String unique = level.get("LEVEL_UNIQUE_NAME") + ".&[" + caption + "]";
					members.putIfAbsent(level.get("CUBE_NAME") + unique, row("CATALOG_NAME", level.get("CATALOG_NAME"), "CUBE_NAME", level.get("CUBE_NAME"),
							"DIMENSION_UNIQUE_NAME", level.get("DIMENSION_UNIQUE_NAME"), "HIERARCHY_UNIQUE_NAME", level.get("HIERARCHY_UNIQUE_NAME"),
							"LEVEL_UNIQUE_NAME", level.get("LEVEL_UNIQUE_NAME"), "LEVEL_NUMBER", level.get("LEVEL_NUMBER"), "MEMBER_NAME", caption,
							"MEMBER_UNIQUE_NAME", unique, "MEMBER_CAPTION", caption));
				}
			}
		return new ArrayList<>(members.values());
	}

	private static Map<String, String> row(String... pairs) {
		Map<String, String> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (int i = 0; i < pairs.length; i += 2)
			row.put(pairs[i], pairs[i + 1]);
		return row;
	}

	private static final Pattern TOKEN = Pattern.compile("\\s*(\\[(?:[^\\]]|\\]\\])*\\]|'(?:[^']|'')*'|<>|[(),=-]|[\\w$.]+)");

	// select [distinct] ITEM, ... from $system.ROWSET [where COND {and COND}] [order by [COL]]
	List<Map<String, String>> select(String statement, String catalog, List<String> columns) {
		List<String> tokens = new ArrayList<>();
		Matcher m = TOKEN.matcher(statement);
		for (int at = 0; at < statement.trim().length() && m.find(at) && m.start() == at; at = m.end())
			tokens.add(m.group(1));
		int[] pos = { 1 };
		boolean distinct = tokens.get(1).equalsIgnoreCase("distinct");
		if (distinct)
			pos[0]++;
		List<String[]> items = new ArrayList<>(); // name, column or null, constant or offset
		while (!tokens.get(pos[0]).equalsIgnoreCase("from")) {
			String t = tokens.get(pos[0]++);
			if (t.equals(","))
				continue;
			if (t.startsWith("'")) {
				pos[0]++; // AS
				items.add(new String[] { name(tokens.get(pos[0]++)), null, unquote(t) });
			} else if (t.equals("(")) { // ([COL]-1) AS COL
				String column = name(tokens.get(pos[0]));
				String offset = tokens.get(pos[0] + 2);
				pos[0] += 5;
				items.add(new String[] { name(tokens.get(pos[0]++)), column, "-" + offset });
			} else
				items.add(new String[] { name(t), name(t), null });
		}
		String from = tokens.get(pos[0] + 1);
		if (!from.toLowerCase().startsWith("$system."))
			throw new IllegalArgumentException("Query (1, 1) The table '" + from + "' is not a $system rowset.");
		List<Map<String, String>> rows = rowset(from.substring(8), catalog);
		// SSAS names a level's SQL column after the level (the SAP BW Discover has no such column)
		for (Map<String, String> r : rows)
			if (r.containsKey("LEVEL_NAME"))
				r.putIfAbsent("LEVEL_NAME_SQL_COLUMN_NAME", r.get("LEVEL_NAME"));
		pos[0] += 2;
		String order = null;
		while (pos[0] < tokens.size()) {
			String t = tokens.get(pos[0]++);
			if (t.equalsIgnoreCase("order")) {
				order = name(tokens.get(pos[0] + 1));
				break;
			}
			if (t.equalsIgnoreCase("where") || t.equalsIgnoreCase("and")) {
				String column = name(tokens.get(pos[0]++));
				String op = pos[0] < tokens.size() ? tokens.get(pos[0]) : "";
				if (op.equals("=") || op.equals("<>")) {
					String value = unquote(tokens.get(pos[0] + 1));
					pos[0] += 2;
					rows.removeIf(r -> value.equalsIgnoreCase(String.valueOf(r.get(column))) != op.equals("="));
				} else
					rows.removeIf(r -> !"true".equalsIgnoreCase(r.get(column)));
			}
		}
		if (order != null) {
			String key = order;
			rows.sort((a, b) -> String.valueOf(a.get(key)).compareTo(String.valueOf(b.get(key))));
		}
		Set<List<String>> seen = new HashSet<>();
		List<Map<String, String>> result = new ArrayList<>();
		for (Map<String, String> row : rows) {
			Map<String, String> out = new LinkedHashMap<>();
			for (String[] item : items)
				out.put(item[0], item[1] == null ? item[2] : item[2] == null || row.get(item[1]) == null ? row.get(item[1])
						: String.valueOf(Long.parseLong(row.get(item[1])) + Long.parseLong(item[2])));
			if (!distinct || seen.add(new ArrayList<>(out.values())))
				result.add(out);
		}
		for (String[] item : items)
			columns.add(item[0]);
		return result;
	}

	private static final Pattern INFO = Pattern.compile("(?is)EVALUATE\\s+(FILTER\\s*\\(\\s*)?INFO\\.([A-Z.]+)\\s*\\(\\s*\\)(?:\\s*,\\s*(\\[[^\\]]+\\])\\s*=\\s*\"((?:[^\"]|\"\")*)\"\\s*\\))?\\s*");

	// EVALUATE INFO.TABLES() | INFO.VIEW.COLUMNS() | INFO.MEASURES(), optionally inside FILTER(.., [Field] = "text").
	List<Map<String, String>> dax(String statement, String catalog, List<String> columns) {
		Matcher m = INFO.matcher(statement);
		if (!m.matches())
			throw new IllegalArgumentException("Query (1, 1) The syntax of '" + statement + "' is not supported by this server.");
		String function = m.group(2).toUpperCase();
		List<Map<String, String>> source = rowset(function.equals("TABLES") ? "info_tables" : function.equals("MEASURES") ? "info_measures" : "info_columns", catalog);
		List<String> fields = Arrays.asList(function.equals("TABLES") ? new String[] { "ID", "Name", "Description" }
				: function.equals("MEASURES") ? new String[] { "TableID", "Name", "DataType", "Expression", "DisplayFolder", "Description" }
						: new String[] { "Table", "Name", "DataType", "IsKey", "IsNullable", "Description" });
		List<Map<String, String>> result = new ArrayList<>();
		for (Map<String, String> row : source) {
			Map<String, String> out = new LinkedHashMap<>();
			for (String field : fields)
				out.put("[" + field + "]", field.equals("Table") ? tableName(row.get("TableID")) : row.get(field));
			if (m.group(3) == null || m.group(4).replace("\"\"", "\"").equals(out.get(m.group(3))))
				result.add(out);
		}
		for (String field : fields)
			columns.add("[" + field + "]");
		return result;
	}

	private String tableName(String id) {
		for (Map<String, String> table : model.get("info_tables"))
			if (table.get("ID").equals(id))
				return table.get("Name");
		return null;
	}

	private static String name(String token) {
		return token.startsWith("[") ? token.substring(1, token.length() - 1).replace("]]", "]") : token;
	}

	private static String unquote(String token) {
		return token.substring(1, token.length() - 1).replace("''", "'");
	}

	private static Element child(Element parent, String localName) {
		if (parent != null)
			for (Element e : children(parent))
				if (e.getLocalName().equals(localName))
					return e;
		return null;
	}

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<>();
		if (parent != null)
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					list.add((Element) n);
		return list;
	}

	private static String text(Element e) {
		return e == null ? "" : e.getTextContent();
	}
}
