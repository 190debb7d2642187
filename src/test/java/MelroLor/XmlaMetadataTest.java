package MelroLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class XmlaMetadataTest {
	static XmlaStandInServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new XmlaStandInServer("stubs/xmla-model.txt").start(0);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	static ConnectionProperties connection(String... settings) {
		ConnectionProperties c = new ConnectionProperties();
		c.setOrRemoveProperty("Url", server.getUrl());
		for (String s : settings)
			c.setOrRemoveProperty(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
		return c;
	}

	static MetadataRow row(String... pairs) {
		MetadataRow row = new MetadataRow();
		for (String s : pairs)
			row.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
		return row;
	}

	// Runs a statement through XmlaExecuteCommand; each row as "col=value;..." in column order.
	static List<String> execute(Request request, String statement, String catalog, XmlaExecuteCommand command) throws OlapException {
		List<String> rows = new ArrayList<>();
		request.execute(command, row("command_statement=" + statement, "catalog=" + catalog, "_sessionid=" + request.getInput().getValue("_sessionid")), r -> {
			StringBuilder text = new StringBuilder();
			for (String n : r.toVariables().getNames("*"))
				text.append(n).append('=').append(r.getValue(n)).append(';');
			rows.add(text.toString());
		});
		return rows;
	}

	static String run(String script, String... settings) throws OlapException {
		Variables input = new Variables();
		input.set("Url", server.getUrl());
		for (String s : settings)
			input.set(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		boolean ok = ScriptRunner.run(ScriptCatalog.getDefault().getScript(script), input, out);
		return (ok ? "" : "FAILED") + out.toString(StandardCharsets.UTF_8);
	}

	@Test
	public void executeSendsStatementAndReturnsRowsAndSession() throws Exception {
		Request request = new Request(new MetadataRow(), connection());
		XmlaExecuteCommand command = new XmlaExecuteCommand();
		assertEquals("", command.getResult());
		List<String> rows = execute(request, "select [CUBE_NAME], ([LEVEL_NUMBER]-1) AS DEPTH from $system.mdschema_levels where [CUBE_NAME] = 'Sales' and [LEVEL_NAME] <> 'City'",
				"Sales", command);
		assertEquals("[cube_name=Sales;depth=0;, cube_name=Sales;depth=0;]", rows.toString());
		// a Catalog among the properties wins over the catalog value
		List<String> cubes = new ArrayList<>();
		request.execute(command, row("command_statement=select [CUBE_NAME] from $system.mdschema_cubes", "catalog=Sales", "properties=Catalog=Finance;LocaleIdentifier=1033"),
				r -> cubes.add(r.getValue("CUBE_NAME")));
		assertEquals("[Budget, Owner's [Plan]]", cubes.toString());
		assertTrue(command.getResult().length() > 10);
	}

	@Test
	public void faultsAndExpiredSessions() throws Exception {
		Request request = new Request(row("_sessionid=gone"), connection());
		XmlaExecuteCommand command = new XmlaExecuteCommand();
		// an unknown session is retried once with a new one
		assertEquals(1, execute(request, "select [CUBE_NAME] from $system.mdschema_cubes where [CUBE_NAME] = 'Budget'", "", command).size());
		assertTrue(!command.getResult().equals("gone") && command.getResult().length() > 10);
		try {
			execute(request, "select [X] from $system.nothing", "", new XmlaExecuteCommand());
			fail();
		} catch (OlapException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("'nothing' rowset is not known"));
		}
	}

	@Test
	public void cubesOfAllCatalogsOrOne() throws Exception {
		String all = run("SYS_SCHEMAS.RSD");
		assertEquals(6, all.split("<item>").length - 1);
		assertTrue(all.contains("<baseschemaname>Budget</baseschemaname>\n<BaseCatalogName>Finance</BaseCatalogName>"));
		assertTrue(!all.contains("$Geo"));
		String one = run("SYS_SCHEMAS.RSD", "CatalogName=Sales");
		assertEquals(2, one.split("<item>").length - 1);
		assertTrue(one.contains("Inventory") && !one.contains("Budget"));
		// quotes and brackets in a name are escaped in the DMV
		assertEquals(1, run("SYS_SCHEMAS.RSD", "SchemaName=Owner's [Plan]").split("<item>").length - 1);
		assertTrue(run("SYS_CATALOGS.RSD").contains("<item>\n<CatalogName>Finance</CatalogName>\n</item>"));
	}

	@Test
	public void connectionTestIndexesAndCacheClearingScripts() throws Exception {
		// a round trip with the connection's settings; a closed port ends the run with rsb:ecode
		String connect = run("SYS_CONNECT.RSD", "User=u", "Password=p");
		assertTrue(connect, connect.startsWith("<?xml") && !connect.contains("<item>"));
		java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		closed.close();
		connect = run("SYS_CONNECT.RSD", "Url=http://127.0.0.1:" + closed.getLocalPort() + "/xmla");
		assertTrue(connect, connect.startsWith("FAILED") && connect.contains("java.net.ConnectException</rsb:emessage>"));
		// the primary key of Measures is its own MeasuresId; a dimension table only references it
		String indexes = run("SYS_INDEXES.RSD", "CatalogName=Sales", "SchemaName=Sales", "TableName=Measures");
		assertTrue(indexes, indexes.endsWith("<generator>FeedServer - http://www.feedserver.example</generator>\n<item>\n<IndexName>PK_Measures</IndexName>\n"
				+ "<ColumnName>MeasuresId</ColumnName>\n<CatalogName>Sales</CatalogName>\n<SchemaName>Sales</SchemaName>\n<TableName>Measures</TableName>\n"
				+ "<IsUnique>true</IsUnique>\n<IsPrimary>true</IsPrimary>\n</item>\n</channel>\n</rss>\n"));
		indexes = run("SYS_INDEXES.RSD", "CatalogName=Sales", "SchemaName=Sales", "TableName=Geography");
		assertTrue(indexes, indexes.startsWith("<?xml") && !indexes.contains("<item>"));
		// the catalogs read per connection are read again after the cache is cleared
		Request request = new Request(new MetadataRow(), connection());
		MetadataReader cached = MetadataReader.forConnection(request, null, true);
		assertTrue(cached == MetadataReader.forConnection(request, null, true));
		String clear = run("SYS_CLEARMETADATACACHE.RSB", "CacheType=Tables");
		assertTrue(clear, clear.startsWith("<?xml") && !clear.contains("<item>"));
		assertTrue(cached != MetadataReader.forConnection(request, null, true));
	}

	// The rows of a metadata command as "TableName/BaseSchemaName/other:uniquename" (with the Description when asked).
	static List<String> tables(CatalogAware command, String input, String... settings) throws OlapException {
		Request request = new Request(row(input.split(",")), connection(settings));
		command.execute(request);
		List<String> names = new ArrayList<>();
		for (MetadataRow r : request.getRows())
			names.add(r.getValue("TableName") + "/" + r.getValue("BaseSchemaName") + "/" + r.getValue("other:uniquename") + "/" + r.getValue("TableType"));
		return names;
	}

	@Test
	public void tablesOfACube() throws Exception {
		assertEquals("[Geography/Sales/[Geo]/VIEW, Product/Sales/[Product]/VIEW, Orders/Sales/[Orders]/VIEW, Measures/Sales/[Measures]/VIEW]",
				tables(new CubeTablesReader(), "schemaname=Sales,catalogname=Sales").toString());
	}

	@Test
	public void hiddenDimensionsSplitMeasuresAndDaxTables() throws Exception {
		assertTrue(tables(new CubeTablesReader(), "schemaname=Sales", "ShowHiddenEntities=true").contains("Internal/Sales/[Internal]/VIEW"));
		// one table per measure group, renamed where a dimension has its name; hidden measures left out
		List<String> groups = tables(new CubeTablesReader(), "schemaname=Sales", "SplitMeasures=true");
		assertEquals("[MeasureGroup_Orders/Sales/[Measures]/VIEW, Returns/Sales/[Measures]/VIEW]", groups.subList(3, groups.size()).toString());
		List<String> folders = tables(new CubeTablesReader(), "schemaname=Sales", "SplitMeasures=true", "SplitMeasuresOn=DisplayFolder");
		assertEquals("[Money/Sales/[Measures]/VIEW, Measures/Sales/[Measures]/VIEW]", folders.subList(3, folders.size()).toString());
		assertEquals("[Stores/Model/null/VIEW, Sales/Model/null/VIEW, Clerk's Desk/Model/null/VIEW, Measures/Model/[Measures]/VIEW]",
				tables(new CubeTablesReader(), "catalogname=Retail", "QueryMode=DAX").toString());
	}

	// The column rows of the DAX metadata job as "TableName.ColumnName=other:leveluniquename".
	static List<String> daxColumns(String input, String... settings) throws OlapException {
		Request request = new Request(row(input.split(",")), connection(settings));
		new DaxMetadataReader().execute(request);
		List<String> columns = new ArrayList<>();
		for (MetadataRow r : request.getRows())
			columns.add(r.getValue("TableName") + "." + r.getValue("ColumnName") + "=" + r.getValue("other:leveluniquename"));
		return columns;
	}

	@Test
	public void columnsAndMeasuresOfATabularModel() throws Exception {
		assertEquals("[Stores.Store Id='Stores'[Store Id], Stores.Store Name='Stores'[Store Name], Sales.Amount='Sales'[Amount], Sales.Sold On='Sales'[Sold On], "
				+ "Clerk's Desk.Desk Id='Clerk''s Desk'[Desk Id], Measures.Total Sales=[Total Sales], Measures.Line Count=[Line Count], Stores.MeasuresId=CDATA_REFERENCE, "
				+ "Sales.MeasuresId=CDATA_REFERENCE, Clerk's Desk.MeasuresId=CDATA_REFERENCE, Measures.MeasuresId=CDATA_REFERENCE]",
				daxColumns("catalogname=Retail", "QueryMode=DAX").toString());
	}

	@Test
	public void splitMeasuresGoToTheirTableWithoutSplitMeasuresOn() throws Exception {
		assertEquals("[Sales.Amount='Sales'[Amount], Sales.Sold On='Sales'[Sold On], Sales.Total Sales=[Total Sales], Sales.Line Count=[Line Count], Sales.MeasuresId=CDATA_REFERENCE]",
				daxColumns("catalogname=Retail,tablename=Sales", "QueryMode=DAX", "SplitMeasures=true").toString());
	}

	// The variables of a cube as "Name Type/Entry/Selection Caption Required [ValidValues]".
	static List<String> variables(String catalog, String cube, String... settings) throws OlapException {
		Request request = new Request(new MetadataRow(), connection(settings));
		request.setProperty("query", new RequestHolder(new QueryRequest(new ObjectList<ColumnReference>(), Formatter.builder(catalog, cube, "SAPVARIABLES").build())));
		new VariableMetadataWriter().execute(request);
		List<String> rows = new ArrayList<>();
		for (MetadataRow r : request.getRows())
			rows.add(r.getValue("Name") + " " + r.getValue("VariableType") + "/" + r.getValue("VariableEntryType") + "/" + r.getValue("VariableSelectionType") + " "
					+ r.getValue("VariableCaption") + " " + r.getValue("ReferenceHierarchy") + " " + r.getValue("IsRequired") + " [" + r.getValue("ValidValues") + "]");
		return rows;
	}

	@Test
	public void sapVariablesOfACube() throws Exception {
		List<String> rows = variables("Sales", "Sales");
		assertEquals(3, rows.size());
		// a member variable's valid values are the members of every level of its dimension
		String[] values = rows.get(0).substring(rows.get(0).lastIndexOf(" [") + 1 + 1, rows.get(0).length() - 1).split(", ");
		java.util.Arrays.sort(values);
		assertEquals("[!V000001] Member/Mandatory/Value Region [Geo].[Region] true [Bergen, North, Oslo, Rome, South]",
				rows.get(0).substring(0, rows.get(0).lastIndexOf(" [") + 1) + java.util.Arrays.toString(values));
		assertEquals("[!V000002] Hierarchy/Optional/Complex Category [Product].[Category] false [Category]", rows.get(1));
		assertEquals("[!V000003] Numeric/MandatoryNotInitial/Interval Threshold null true []", rows.get(2));
		// the cube of a query without one is the first cube of the catalog's tables
		assertEquals(rows, variables("Sales", null));
	}

	static String fault(String text) {
		return "<soap:Envelope><soap:Body><soap:Fault><faultcode>XMLAnalysisError</faultcode><faultstring>" + text + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
	}

	@Test
	public void httpErrorsNonXmlAnswersAndRetriedFaults() throws Exception {
		int[] calls = { 0 };
		com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String body = path.equals("/moved") ? fault("The session was cancelled because the session's current owning core service has changed")
					: path.equals("/internal") && calls[0]++ == 0 ? fault("Internal error: An unexpected error occurred (file '', line , function '').")
							: path.equals("/internal") ? "<soap:Envelope><soap:Body><root><row><CUBE_NAME>C1</CUBE_NAME></row></root></soap:Body></soap:Envelope>" : "nope";
			exchange.getResponseHeaders().set("Content-Type", body.equals("nope") ? "text/plain" : "text/xml");
			exchange.sendResponseHeaders(path.equals("/denied") ? 401 : 200, body.length());
			exchange.getResponseBody().write(body.getBytes());
			exchange.close();
		});
		http.start();
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		String[] expected = { "/denied", "401", "/plain", "Invalid XML markup. Expected xml, but instead found [text/plain].", "/moved", "1000" };
		try {
			for (int i = 0; i < expected.length; i += 2)
				try {
					execute(new Request(new MetadataRow(), connection("Url=" + base + expected[i])), "select [X] from $system.mdschema_cubes", "", new XmlaExecuteCommand());
					fail(expected[i]);
				} catch (OlapException ex) {
					assertEquals(expected[i + 1], i == 0 ? ex.getCode() : i == 2 ? ex.getMessage() : "" + ((RetryException) ex).getDelay());
				}
			// an internal error is sent once more, as it was
			Request request = new Request(new MetadataRow(), connection("Url=" + base + "/internal"));
			request.setProperty("renamemap", new Hashtable<>(java.util.Collections.singletonMap("CUBE_NAME", "Cube")));
			assertEquals("[cube=C1;]", execute(request, "select [CUBE_NAME] from $system.mdschema_cubes", "", new XmlaExecuteCommand()).toString());
			assertEquals(2, calls[0]);
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void parserRenamesFieldsBlanksNaAndKeepsErrors() throws Exception {
		Request request = new Request(new MetadataRow(), new ConnectionProperties());
		SoapResponseParser parser = new SoapResponseParser(request);
		Hashtable<String, String> fields = new Hashtable<>();
		fields.put("[Measures].[Amount]", "Amount");
		parser.setFieldMap(fields);
		String answer = "<soap:Envelope xmlns:soap=\"s\"><soap:Header><Session SessionId=\"S1\"/></soap:Header><soap:Body><root>"
				+ "<xsd:schema><xsd:complexType name=\"row\"><xsd:element name=\"_x005B_Measures_x005D_._x005B_Amount_x005D_\" sql:field=\"[Measures].[Amount]\"/>"
				+ "</xsd:complexType></xsd:schema><row><_x005B_Measures_x005D_._x005B_Amount_x005D_>NA</_x005B_Measures_x005D_._x005B_Amount_x005D_></row>"
				+ "<row><_x005B_Measures_x005D_._x005B_Amount_x005D_>1 &amp; 2</_x005B_Measures_x005D_._x005B_Amount_x005D_></row></root></soap:Body></soap:Envelope>";
		for (int i = 0; i < answer.length(); i += 7)
			parser.characters(answer.toCharArray(), i, Math.min(7, answer.length() - i));
		parser.throwIfError();
		assertEquals("S1", parser.getSessionId());
		assertEquals("", request.getRows().get(0).getValue("amount"));
		assertEquals("1 & 2", request.getRows().get(1).getValue("Amount"));
		SoapResponseParser failing = new SoapResponseParser(request);
		String error = "<soap:Envelope><soap:Body><Messages><Error Description=\"Bad cube\"/></Messages></soap:Body></soap:Envelope>";
		failing.characters(error.toCharArray(), 0, error.length());
		try {
			failing.throwIfError();
			fail();
		} catch (OlapException ex) {
			assertEquals("Bad cube", ex.getMessage());
		}
	}
}
