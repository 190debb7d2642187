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
				rows = model.computeIfAbsent(line.substring(1, line.length() - 1), k -> new ArrayList<>());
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
			Map<String, String> parameters = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			for (Element p : children(child(call, "Parameters")))
				parameters.put(text(child(p, "Name")), text(child(p, "Value")));
			rows = MDX_AXIS.matcher(statement).find() ? mdx(statement, catalog, parameters, columns)
					: statement.toLowerCase().startsWith("select") ? select(statement, catalog, columns) : dax(statement, catalog, columns);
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
		if (name.equalsIgnoreCase("mdschema_levels")) {
			List<Map<String, String>> members = members();
			for (Map<String, String> level : rows)
				level.putIfAbsent("LEVEL_CARDINALITY", String.valueOf(members.stream().filter(m -> m.get("LEVEL_UNIQUE_NAME").equals(level.get("LEVEL_UNIQUE_NAME"))
						&& m.get("CUBE_NAME").equals(level.get("CUBE_NAME"))).count()));
		}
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
				items.add(new String[] { StringUtils.toAlias(tokens.get(pos[0]++)), null, StringUtils.unquote(t) });
			} else if (t.equals("(")) { // ([COL]-1) AS COL
				String column = StringUtils.toAlias(tokens.get(pos[0]));
				String offset = tokens.get(pos[0] + 2);
				pos[0] += 5;
				items.add(new String[] { StringUtils.toAlias(tokens.get(pos[0]++)), column, "-" + offset });
			} else
				items.add(new String[] { StringUtils.toAlias(t), StringUtils.toAlias(t), null });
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
				order = StringUtils.toAlias(tokens.get(pos[0] + 1));
				break;
			}
			if (t.equalsIgnoreCase("where") || t.equalsIgnoreCase("and")) {
				String column = StringUtils.toAlias(tokens.get(pos[0]++));
				String op = pos[0] < tokens.size() ? tokens.get(pos[0]) : "";
				if (op.equals("=") || op.equals("<>")) {
					String value = StringUtils.unquote(tokens.get(pos[0] + 1));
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

	private static final Pattern MDX_AXIS = Pattern.compile("(?i)\\bON\\s+0\\b");
	private static final String NAME = "\\[(?:[^\\]]|\\]\\])*\\]";
	private static final Pattern MEMBER = Pattern.compile("((?:" + NAME + "\\.)*" + NAME + ")\\.&\\[((?:[^\\]]|\\]\\])*)\\]");
	private static final Pattern VARIABLE = Pattern.compile("(" + NAME + ")\\s+INCLUDING\\s+(.*)", Pattern.CASE_INSENSITIVE);
	private static final Pattern MDX_TOKEN = Pattern.compile("\\s*(" + NAME + "|'(?:[^']|'')*'|<>|<=|>=|-?\\d+(?:\\.\\d+)?|@?\\w+|[{}(),.&<>=])");

	/*
	 * The MDX of MdxBuilder/SapVariableClauseBuilder over the cube's fact rows:
	 * [WITH MEMBER m AS number | ([Measures].[x]) ...] SELECT {measures} [HAVING COND] ON 0 [, [NON EMPTY] SET [HAVING COND]
	 * [PROPERTIES MEMBER_CAPTION] ON 1] FROM [cube] [WHERE SET] [CELL PROPERTIES VALUE] [SAP VARIABLES v INCLUDING x, ...].
	 * SET: {SET, ...}, level.ALLMEMBERS|MEMBERS, level.&[caption], CROSSJOIN(SET, SET), NONEMPTY(SET[, {measures}]), SUBSET(SET, from[, count]),
	 * ORDER(SET, VALUE, BASC|BDESC|ASC|DESC), FILTER(SET, COND), DESCENDANTS(SET, level[, SELF|LEAVES]), ADDCALCULATEDMEMBERS(SET);
	 * VALUE: [Measures].[m], hierarchy.CurrentMember[.Parent ...].MEMBER_CAPTION, number, 'text'; COND: VALUE op VALUE [AND ...].
	 * The SAP variables and the WHERE set keep the facts that match them; a tuple is a combination of members some kept fact has, with
	 * the captions of the levels above them (one column each); a measure is summed over the tuple's facts. Anything else is a fault.
	 */
	List<Map<String, String>> mdx(String statement, String catalog, Map<String, String> parameters, List<String> columns) {
		Mdx query = new Mdx(statement, catalog, parameters);
		try {
			return query.evaluate(columns);
		} catch (IndexOutOfBoundsException | NumberFormatException ex) {
			throw query.fault();
		}
	}

	private class Mdx {
		private final List<String> tokens = new ArrayList<>();
		private final String statement, catalog;
		private final Map<String, String> parameters;
		private final Map<String, String> members = new LinkedHashMap<>(); // WITH MEMBER name -> number, or the measure it stands for
		private final List<String> measures = new ArrayList<>();
		private List<Map<String, String>> facts = new ArrayList<>(), levels = new ArrayList<>();
		private int pos;

		Mdx(String statement, String catalog, Map<String, String> parameters) {
			this.statement = statement;
			this.catalog = catalog;
			this.parameters = parameters;
			String text = statement.split("(?i)\\bSAP\\s+VARIABLES\\b")[0];
			Matcher m = MDX_TOKEN.matcher(text);
			for (int at = 0; at < text.trim().length() && m.find(at) && m.start() == at; at = m.end())
				tokens.add(m.group(1));
		}

		List<Map<String, String>> evaluate(List<String> columns) {
			while (!tokens.get(pos).equalsIgnoreCase("FROM"))
				pos++;
			pos++;
			String cube = name();
			cube = cube.substring(1, cube.length() - 1).replace("]]", "]");
			for (Map<String, String> fact : model.get("facts"))
				if (cube.equalsIgnoreCase(fact.get("CUBE_NAME")) && (StringUtils.isEmpty(catalog) || catalog.equalsIgnoreCase(fact.get("CATALOG_NAME"))))
					facts.add(fact);
			if (facts.isEmpty())
				throw new IllegalArgumentException("Query (1, 1) The cube '" + cube + "' either does not exist or has not been processed.");
			for (Map<String, String> level : model.get("mdschema_levels"))
				if (cube.equalsIgnoreCase(level.get("CUBE_NAME")) && facts.get(0).get("CATALOG_NAME").equals(level.get("CATALOG_NAME")))
					levels.add(level);
			int sap = statement.toUpperCase().indexOf("SAP VARIABLES");
			if (sap >= 0)
				for (String clause : statement.substring(sap + 13).trim().split(",\n")) {
					Matcher v = VARIABLE.matcher(clause.trim());
					if (!v.matches())
						throw new IllegalArgumentException("Query (1, 1) The SAP VARIABLES clause '" + clause + "' is not supported by this server.");
					restrict(facts, cube, v.group(1), Arrays.asList(v.group(2).trim().split("\\s*,\\s*")));
				}
			if (accept("WHERE")) {
				List<Map<String, String>> slicer = set();
				facts.removeIf(fact -> slicer.stream().noneMatch(t -> matches(fact, t)));
			}
			if (accept("CELL")) {
				expect("PROPERTIES");
				expect("VALUE");
			}
			if (pos < tokens.size())
				throw fault();
			pos = 0;
			if (accept("WITH"))
				while (accept("MEMBER")) {
					String member = measure(name());
					expect("AS");
					if (accept("(")) {
						members.put(member, known(measure(name())));
						expect(")");
					} else
						members.put(member, number(Double.parseDouble(tokens.get(pos++))));
				}
			expect("SELECT");
			measures.addAll(measureSet());
			List<Map<String, String>> rows = new ArrayList<>(Arrays.asList(new LinkedHashMap<>()));
			if (accept("HAVING"))
				rows.removeIf(condition().negate());
			expect("ON");
			expect("0");
			if (accept(",")) {
				boolean nonEmpty = accept("NON") && expect("EMPTY");
				rows = set();
				if (nonEmpty)
					rows.removeIf(t -> empty(t, measures));
				if (accept("HAVING"))
					rows.removeIf(condition().negate());
				if (accept("PROPERTIES"))
					expect("MEMBER_CAPTION");
				expect("ON");
				expect("1");
			}
			expect("FROM");
			for (Map<String, String> tuple : rows)
				for (String level : tuple.keySet())
					if (!columns.contains(level + ".[MEMBER_CAPTION]"))
						columns.add(level + ".[MEMBER_CAPTION]");
			List<Map<String, String>> result = new ArrayList<>();
			for (Map<String, String> tuple : rows) {
				Map<String, String> row = new LinkedHashMap<>();
				for (Map.Entry<String, String> level : tuple.entrySet())
					row.put(level.getKey() + ".[MEMBER_CAPTION]", level.getValue());
				for (String measure : measures)
					row.put("[Measures].[" + measure + "]", value(tuple, measure));
				result.add(row);
			}
			for (String measure : measures)
				columns.add("[Measures].[" + measure + "]");
			return result;
		}

		private List<Map<String, String>> set() {
			String t = tokens.get(pos++).toUpperCase();
			Set<Map<String, String>> set = new java.util.LinkedHashSet<>();
			if (t.equals("{")) {
				do
					set.addAll(set());
				while (accept(","));
				expect("}");
				return new ArrayList<>(set);
			}
			if (t.startsWith("[")) {
				pos--;
				Map<String, String> level = level(name());
				expect(".");
				String caption = accept("&") ? tokens.get(pos++) : null;
				if (caption == null && !accept("ALLMEMBERS") && !accept("MEMBERS"))
					throw fault();
				for (Map<String, String> fact : facts)
					if (fact.get(level.get("LEVEL_UNIQUE_NAME")) != null && (caption == null || caption.equals("[" + fact.get(level.get("LEVEL_UNIQUE_NAME")).replace("]", "]]") + "]")))
						set.add(tuple(fact, level));
				return new ArrayList<>(set);
			}
			expect("(");
			List<Map<String, String>> rows = set();
			if (t.equals("CROSSJOIN")) {
				expect(",");
				List<Map<String, String>> second = set();
				for (Map<String, String> left : rows)
					for (Map<String, String> right : second) {
						Map<String, String> tuple = new LinkedHashMap<>(left);
						tuple.putAll(right);
						if (facts.stream().anyMatch(fact -> matches(fact, tuple)))
							set.add(tuple);
					}
				rows = new ArrayList<>(set);
			} else if (t.equals("NONEMPTY")) {
				List<String> by = accept(",") ? measureSet() : measures;
				rows.removeIf(tuple -> empty(tuple, by));
			} else if (t.equals("SUBSET")) {
				expect(",");
				int from = integer(), count = accept(",") ? integer() : 0;
				rows = new ArrayList<>(rows.subList(Math.min(from, rows.size()), count == 0 ? rows.size() : Math.min(rows.size(), from + count)));
			} else if (t.equals("ORDER")) {
				expect(",");
				java.util.function.Function<Map<String, String>, String> by = operand();
				expect(",");
				String direction = tokens.get(pos++).toUpperCase();
				if (!direction.matches("B?(ASC|DESC)"))
					throw fault();
				java.util.Comparator<Map<String, String>> order = (a, b) -> compare(by.apply(a), by.apply(b));
				rows.sort(direction.endsWith("DESC") ? order.reversed() : order);
			} else if (t.equals("FILTER")) {
				expect(",");
				rows.removeIf(condition().negate());
			} else if (t.equals("DESCENDANTS")) {
				expect(",");
				Map<String, String> level = level(name());
				if (accept(",") && !accept("SELF") && !accept("LEAVES"))
					throw fault();
				for (Map<String, String> tuple : rows)
					for (Map<String, String> fact : facts)
						if (matches(fact, tuple) && fact.get(level.get("LEVEL_UNIQUE_NAME")) != null)
							set.add(tuple(fact, level));
				rows = new ArrayList<>(set);
			} else if (!t.equals("ADDCALCULATEDMEMBERS"))
				throw fault();
			expect(")");
			return rows;
		}

		// The member of a level in a fact, with the members above it in its hierarchy.
		private Map<String, String> tuple(Map<String, String> fact, Map<String, String> level) {
			Map<String, String> tuple = new LinkedHashMap<>();
			for (Map<String, String> l : levels)
				if (l.get("HIERARCHY_UNIQUE_NAME").equals(level.get("HIERARCHY_UNIQUE_NAME"))
						&& Integer.parseInt(l.get("LEVEL_NUMBER")) <= Integer.parseInt(level.get("LEVEL_NUMBER")))
					tuple.put(l.get("LEVEL_UNIQUE_NAME"), fact.get(l.get("LEVEL_UNIQUE_NAME")));
			return tuple;
		}

		private boolean matches(Map<String, String> fact, Map<String, String> tuple) {
			return tuple.entrySet().stream().allMatch(e -> java.util.Objects.equals(e.getValue(), fact.get(e.getKey())));
		}

		private boolean empty(Map<String, String> tuple, List<String> by) {
			return by.stream().allMatch(measure -> value(tuple, measure) == null);
		}

		// A measure of a tuple: a WITH MEMBER's number or measure, or the sum over the tuple's facts.
		private String value(Map<String, String> tuple, String measure) {
			String member = members.get(measure);
			if (member != null)
				return member.matches("-?[\\d.]+") ? member : value(tuple, member);
			Double sum = null;
			for (Map<String, String> fact : facts)
				if (matches(fact, tuple) && fact.get("[Measures].[" + measure + "]") != null)
					sum = (sum == null ? 0 : sum) + Double.parseDouble(fact.get("[Measures].[" + measure + "]"));
			return sum == null ? null : number(sum);
		}

		// {[Measures].[m], ...}: the measure names.
		private List<String> measureSet() {
			List<String> names = new ArrayList<>();
			expect("{");
			do
				names.add(known(measure(name())));
			while (accept(","));
			expect("}");
			return names;
		}

		private String measure(String name) {
			if (!name.toLowerCase().startsWith("[measures].["))
				throw fault();
			return name.substring(12, name.length() - 1).replace("]]", "]");
		}

		private String known(String measure) {
			if (!members.containsKey(measure) && model.get("facts").stream().noneMatch(fact -> fact.containsKey("[Measures].[" + measure + "]")))
				throw new IllegalArgumentException("Query (1, 1) The member '[Measures].[" + measure + "]' was not found in the cube.");
			return measure;
		}

		private java.util.function.Predicate<Map<String, String>> condition() {
			java.util.function.Function<Map<String, String>, String> left = operand();
			String op = tokens.get(pos++);
			java.util.function.Function<Map<String, String>, String> right = operand();
			if (!op.matches("<>|<=|>=|[<>=]"))
				throw fault();
			java.util.function.Predicate<Map<String, String>> p = t -> {
				int c = compare(left.apply(t), right.apply(t));
				return op.equals("=") ? c == 0 : op.equals("<>") ? c != 0 : op.equals("<") ? c < 0 : op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0 : c >= 0;
			};
			return accept("AND") ? p.and(condition()) : p;
		}

		// [Measures].[m], hierarchy.CurrentMember[.Parent ...].MEMBER_CAPTION, a number or 'text'.
		private java.util.function.Function<Map<String, String>, String> operand() {
			String t = tokens.get(pos);
			if (t.startsWith("'") || t.matches("-?\\d.*")) {
				pos++;
				return tuple -> StringUtils.unquote(t);
			}
			String name = name();
			if (name.toLowerCase().startsWith("[measures].[")) {
				String measure = known(measure(name));
				return tuple -> value(tuple, measure);
			}
			expect(".");
			expect("CurrentMember");
			int up = 0;
			while (accept(".") && accept("Parent"))
				up++;
			expect("MEMBER_CAPTION");
			List<String> path = new ArrayList<>();
			for (Map<String, String> l : levels)
				if (l.get("HIERARCHY_UNIQUE_NAME").equalsIgnoreCase(name))
					path.add(l.get("LEVEL_UNIQUE_NAME"));
			int parents = up;
			return tuple -> {
				List<String> in = new ArrayList<>(path);
				in.retainAll(tuple.keySet());
				return in.size() > parents ? tuple.get(in.get(in.size() - 1 - parents)) : null;
			};
		}

		// [a].[b]... (or Measures.[m]) as one name.
		private String name() {
			StringBuilder name = new StringBuilder(tokens.get(pos++));
			if (name.toString().equalsIgnoreCase("Measures"))
				name = new StringBuilder("[Measures]");
			else if (!name.toString().startsWith("["))
				throw fault();
			while (pos + 1 < tokens.size() && tokens.get(pos).equals(".") && tokens.get(pos + 1).startsWith("["))
				name.append('.').append(tokens.get((pos += 2) - 1));
			return name.toString();
		}

		private Map<String, String> level(String name) {
			for (Map<String, String> level : levels)
				if (level.get("LEVEL_UNIQUE_NAME").equalsIgnoreCase(name))
					return level;
			throw new IllegalArgumentException("Query (1, 1) The level '" + name + "' was not found in the cube.");
		}

		private int integer() {
			String t = tokens.get(pos++);
			return Integer.parseInt(t.startsWith("@") ? parameters.getOrDefault(t.substring(1), "0") : t);
		}

		private boolean accept(String token) {
			if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(token)) {
				pos++;
				return true;
			}
			return false;
		}

		private boolean expect(String token) {
			if (!accept(token))
				throw fault();
			return true;
		}

		private IllegalArgumentException fault() {
			return new IllegalArgumentException("Query (1, " + (pos + 1) + ") The syntax of '" + statement + "' is not supported by this server.");
		}
	}

	private static String number(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}

	// SAP VARIABLES v INCLUDING values: keeps the facts whose level of the variable's reference dimension has one of the values.
	private void restrict(List<Map<String, String>> facts, String cube, String variable, List<String> values) {
		Map<String, String> definition = model.get("sap_variables").stream()
				.filter(r -> r.get("VARIABLE_NAME").equals(variable) && cube.equalsIgnoreCase(r.get("CUBE_NAME"))).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("Query (1, 1) The variable '" + variable + "' was not found in the cube."));
		String dimension = definition.get("REFERENCE_DIMENSION");
		if (dimension == null)
			return;
		Set<String> captions = new HashSet<>();
		for (String value : values) {
			Matcher member = MEMBER.matcher(value);
			captions.add(member.matches() ? member.group(2).replace("]]", "]") : value);
		}
		facts.removeIf(fact -> fact.entrySet().stream().noneMatch(e -> e.getKey().startsWith(dimension + ".") && captions.contains(e.getValue())));
	}

	private static final Pattern INFO = Pattern.compile("(?is)EVALUATE\\s+(FILTER\\s*\\(\\s*)?INFO\\.([A-Z.]+)\\s*\\(\\s*\\)(?:\\s*,\\s*(\\[[^\\]]+\\])\\s*=\\s*\"((?:[^\"]|\"\")*)\"\\s*\\))?\\s*");

	// EVALUATE INFO.TABLES() | INFO.VIEW.COLUMNS() | INFO.MEASURES(), optionally inside FILTER(.., [Field] = "text").
	List<Map<String, String>> dax(String statement, String catalog, List<String> columns) {
		Matcher m = INFO.matcher(statement);
		if (!m.matches())
			return new DaxQuery(statement, catalog).evaluate(columns);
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
			if (m.group(3) == null || m.group(4).replace("\"\"", "\"").equalsIgnoreCase(out.get(m.group(3))))
				result.add(out);
		}
		for (String field : fields)
			columns.add("[" + field + "]");
		return result;
	}

	private static final Pattern DAX_TOKEN = Pattern.compile("\\s*('(?:[^']|'')*'|\\[(?:[^\\]]|\\]\\])*\\]|\"(?:[^\"]|\"\")*\"|&&|\\|\\||<>|<=|>=|[(),=<>{}]|-?\\d+(?:\\.\\d+)?|\\w+)");

	/*
	 * The projection shape of DaxQueryBuilder over the model's tabular rows:
	 * EVALUATE [TOPN(n,] [DISTINCT(] SELECTCOLUMNS('T' | FILTER('T', COND), "name", 'T'[c], ...) [)] [, [name], ASC|DESC ...)]
	 * [ORDER BY [name] ASC|DESC, ...]; COND: 'T'[c] OP literal joined by && and ||, NOT(..), parentheses; literal "text", number, BLANK().
	 */
	private class DaxQuery {
		private final List<String> tokens = new ArrayList<>();
		private final String catalog;
		private int pos;

		DaxQuery(String statement, String catalog) {
			this.catalog = catalog;
			Matcher m = DAX_TOKEN.matcher(statement);
			for (int at = 0; at < statement.trim().length() && m.find(at) && m.start() == at; at = m.end())
				tokens.add(m.group(1));
		}

		List<Map<String, String>> evaluate(List<String> columns) {
			try {
				expect("EVALUATE");
				List<Map<String, String>> rows = table(columns);
				if (pos < tokens.size()) {
					expect("ORDER");
					expect("BY");
					sort(rows);
				}
				return rows;
			} catch (RuntimeException ex) {
				if (String.valueOf(ex.getMessage()).startsWith("Query"))
					throw ex;
				throw new IllegalArgumentException("Query (1, " + (pos + 1) + ") The syntax of the DAX query is not supported by this server.");
			}
		}

		private List<Map<String, String>> table(List<String> columns) {
			String f = tokens.get(pos++).toUpperCase();
			expect("(");
			List<Map<String, String>> rows;
			if (f.equals("TOPN")) {
				int n = Integer.parseInt(tokens.get(pos++));
				expect(",");
				rows = table(columns);
				if (tokens.get(pos).equals(",")) {
					pos++;
					sort(rows);
				}
				rows = new ArrayList<>(rows.subList(0, Math.min(n, rows.size())));
			} else if (f.equals("DISTINCT")) {
				rows = new ArrayList<>(new java.util.LinkedHashSet<>(table(columns)));
			} else if (f.equals("SELECTCOLUMNS")) {
				List<Map<String, String>> source = new ArrayList<>();
				boolean filter = tokens.get(pos).equalsIgnoreCase("FILTER");
				if (filter) {
					pos++;
					expect("(");
				}
				String table = StringUtils.unquote(tokens.get(pos++));
				for (Map<String, String> row : rowset("tabular_rows", catalog))
					if (table.equals(row.get("TABLE_NAME")))
						source.add(row);
				if (filter) {
					expect(",");
					int start = pos;
					source.removeIf(row -> {
						pos = start;
						return !condition(row);
					});
					if (pos == start)
						condition(new TreeMap<>());
					expect(")");
				}
				Map<String, String> items = new LinkedHashMap<>();
				while (tokens.get(pos).equals(",")) {
					String name = "[" + tokens.get(pos + 1).substring(1, tokens.get(pos + 1).length() - 1).replace("\"\"", "\"") + "]";
					pos += 2;
					expect(",");
					items.put(name, column());
				}
				columns.addAll(items.keySet());
				rows = new ArrayList<>();
				for (Map<String, String> row : source) {
					Map<String, String> out = new LinkedHashMap<>();
					for (Map.Entry<String, String> item : items.entrySet())
						out.put(item.getKey(), row.get(item.getValue()));
					rows.add(out);
				}
			} else
				throw new IllegalArgumentException(f);
			expect(")");
			return rows;
		}

		// [name] [,] ASC|DESC, ... (TOPN writes the comma): sorts the rows, numbers as numbers.
		private void sort(List<Map<String, String>> rows) {
			java.util.Comparator<Map<String, String>> order = null;
			do {
				String name = tokens.get(pos++);
				if (pos + 1 < tokens.size() && tokens.get(pos).equals(",") && tokens.get(pos + 1).matches("(?i)ASC|DESC"))
					pos++;
				boolean desc = pos < tokens.size() && tokens.get(pos).equalsIgnoreCase("DESC");
				if (pos < tokens.size() && (desc || tokens.get(pos).equalsIgnoreCase("ASC")))
					pos++;
				java.util.Comparator<Map<String, String>> c = (a, b) -> compare(a.get(name), b.get(name));
				c = desc ? c.reversed() : c;
				order = order == null ? c : order.thenComparing(c);
			} while (pos < tokens.size() && tokens.get(pos).equals(",") && tokens.get(pos + 1).startsWith("[") && pos++ > 0);
			rows.sort(order);
		}

		// 'T'[c]: the name of a column the table has.
		private String column() {
			String table = StringUtils.unquote(tokens.get(pos++)), c = tokens.get(pos++), name = c.substring(1, c.length() - 1).replace("]]", "]");
			if (rowset("info_columns", catalog).stream().noneMatch(r -> name.equals(r.get("Name")) && table.equals(tableName(r.get("TableID")))))
				throw new IllegalArgumentException("Query (1, " + pos + ") The column '" + name + "' was not found in table '" + table + "'.");
			return name;
		}

		private boolean condition(Map<String, String> row) {
			boolean value = and(row);
			while (pos < tokens.size() && tokens.get(pos).equals("||")) {
				pos++;
				value |= and(row);
			}
			return value;
		}

		private boolean and(Map<String, String> row) {
			boolean value = unary(row);
			while (pos < tokens.size() && tokens.get(pos).equals("&&")) {
				pos++;
				value &= unary(row);
			}
			return value;
		}

		private boolean unary(Map<String, String> row) {
			if (tokens.get(pos).equalsIgnoreCase("NOT") || tokens.get(pos).equals("(")) {
				boolean not = tokens.get(pos).equalsIgnoreCase("NOT");
				pos += not ? 2 : 1;
				boolean value = condition(row);
				expect(")");
				return value != not;
			}
			String left = row.get(column()), op = tokens.get(pos++);
			if (op.equalsIgnoreCase("IN")) {
				expect("{");
				boolean in = false;
				String next;
				do {
					in |= compare(left, literal()) == 0;
					next = tokens.get(pos++);
				} while (next.equals(","));
				if (!next.equals("}"))
					throw new IllegalArgumentException(next);
				return in;
			}
			if (!op.matches("<>|<=|>=|[<>=]"))
				throw new IllegalArgumentException(op);
			int c = compare(left, literal());
			return op.equals("=") ? c == 0 : op.equals("<>") ? c != 0 : op.equals("<") ? c < 0 : op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0 : c >= 0;
		}

		// "text", a number or BLANK() (null).
		private String literal() {
			String literal = tokens.get(pos++);
			if (literal.equalsIgnoreCase("BLANK")) {
				expect("(");
				expect(")");
				return null;
			}
			if (!literal.startsWith("\"") && !literal.matches("-?\\d+(\\.\\d+)?"))
				throw new IllegalArgumentException(literal);
			return literal.startsWith("\"") ? literal.substring(1, literal.length() - 1).replace("\"\"", "\"") : literal;
		}

		private void expect(String token) {
			if (!tokens.get(pos++).equalsIgnoreCase(token))
				throw new IllegalArgumentException(token);
		}
	}

	private static int compare(String a, String b) {
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		if (a.matches("-?\\d+(\\.\\d+)?") && b.matches("-?\\d+(\\.\\d+)?"))
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		return a.compareTo(b);
	}

	private String tableName(String id) {
		for (Map<String, String> table : model.get("info_tables"))
			if (table.get("ID").equals(id))
				return table.get("Name");
		return null;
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
