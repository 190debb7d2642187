package MelroLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

public class ScriptEngineTest {

	// Runs the statements inside an rsb:script; returns the RSS text, prefixed "FAILED" when the run failed.
	static String run(String body, String... settings) {
		Variables input = new Variables();
		for (String s : settings)
			input.set(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		boolean ok = ScriptRunner.run("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n" + body + "</rsb:script>", input, out);
		return (ok ? "" : "FAILED") + out.toString(StandardCharsets.UTF_8);
	}

	static int items(String rss) {
		return rss.split("<item>", -1).length - 1;
	}

	static Document xml(String rss) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(rss.getBytes(StandardCharsets.UTF_8)));
	}

	// An op for the tests: one row per number below the input's count, with attribute n.
	@Before
	public void setUp() {
		registerRowsOp();
	}

	static void registerRowsOp() {
		OperationRegistry.getOperations().put("testRows", (input, context, rows) -> {
			for (int i = 0; i < Integer.parseInt(input.getValue("count")); i++) {
				Variables row = new Variables();
				row.set("n", String.valueOf(i));
				rows.row(row);
			}
		});
	}

	@After
	public void tearDown() {
		OperationRegistry.getOperations().remove("testRows");
	}

	@Test
	public void catalogFindsScriptsIgnoringCase() throws Exception {
		ScriptCatalog catalog = ScriptCatalog.getDefault();
		assertEquals(11, catalog.getScriptNames().length);
		assertTrue(catalog.getScript("sys_tables.rsd").contains("sapbusinesswarehouseadoListViews"));
		assertTrue(catalog.hasScript("Sys_Connect.RSD"));
		assertFalse(catalog.hasScript("SYS_NONE.RSD"));
		assertEquals(0, ScriptCatalog.forCatalog("Other").getScriptNames().length);
	}

	@Test
	public void everyCatalogScriptBuildsAndAnUnregisteredOpEndsWithTheUnknownOperationError() throws Exception {
		ScriptCatalog catalog = ScriptCatalog.getDefault();
		for (String name : catalog.getScriptNames()) {
			ElementNode root = ScriptRunner.parse(catalog.getScript(name));
			ScriptRunner.build(root);
			assertTrue(name, root.tag instanceof ScriptTag);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Variables input = new Variables();
		assertFalse(ScriptRunner.run(catalog.getScript("SYS_ACTIVATELICENSE.RSB"), input, out));
		Document rss = xml(out.toString(StandardCharsets.UTF_8));
		assertEquals("rsb:unknown_operation", rss.getElementsByTagName("rsb:ecode").item(0).getTextContent());
		assertTrue(rss.getElementsByTagName("rsb:emessage").item(0).getTextContent().contains("coreInstallLicense"));
	}

	@Test
	public void anOpsRuntimeErrorAndOddColumnNamesStillGiveWellFormedRss() throws Exception {
		// SYS_DATA without the query a caller builds: the op's NullPointerException ends the run as rsb:ecode
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertFalse(ScriptRunner.run(ScriptCatalog.getDefault().getScript("SYS_DATA.RSD"), new Variables(), out));
		assertTrue(xml(out.toString(StandardCharsets.UTF_8)).getElementsByTagName("rsb:emessage").item(0).getTextContent().contains("RequestHolder"));
		// names that are no element names are encoded as _xHHHH_
		Document rss = xml(run("<rsb:push/>", "Store Id=1", "[Measures].[Amount]=2", "@isschema=true"));
		assertEquals("1", rss.getElementsByTagName("Store_x0020_Id").item(0).getTextContent());
		assertEquals("2", rss.getElementsByTagName("_x005B_Measures_x005D_._x005B_Amount_x005D_").item(0).getTextContent());
		assertEquals("true", rss.getElementsByTagName("_x0040_isschema").item(0).getTextContent());
	}

	@Test
	public void pushWritesTheInputItemWithTitleAndDescription() throws Exception {
		String rss = run("<rsb:push title=\"Catalog [CatalogName]\" description=\"all\"/>", "CatalogName=Sales");
		Document doc = xml(rss);
		assertEquals(1, doc.getElementsByTagName("item").getLength());
		assertEquals("Catalog Sales", doc.getElementsByTagName("title").item(0).getTextContent());
		assertEquals("all", doc.getElementsByTagName("description").item(0).getTextContent());
		assertEquals("Sales", doc.getElementsByTagName("CatalogName").item(0).getTextContent());
	}

	@Test
	public void ifRunsItsChildrenOnlyWhenTheConditionHolds() {
		assertEquals(1, items(run("<rsb:if attr=\"CatalogName\" value=\"Sales\" operator=\"equals\"><rsb:push/></rsb:if>", "CatalogName=Sales")));
		assertEquals(0, items(run("<rsb:if attr=\"CatalogName\" value=\"Other\" operator=\"equals\"><rsb:push/></rsb:if>", "CatalogName=Sales")));
		assertEquals(1, items(run("<rsb:if exp=\"[n] &gt; 2 &amp;&amp; [CatalogName] == 'Sales'\"><rsb:push/></rsb:if>", "n=10", "CatalogName=Sales")));
		assertEquals(0, items(run("<rsb:if exp=\"[n] &gt; 2\"><rsb:push/></rsb:if>", "n=1")));
	}

	@Test
	public void lastRunsOnceAfterTheLastRow() {
		String rss = run("<rsb:call op=\"testRows\"><rsb:push/><rsb:last><rsb:push title=\"end\"/></rsb:last></rsb:call>", "count=3");
		assertEquals(4, items(rss));
		assertTrue(rss.endsWith("<item>\n<n>2</n>\n<title>end</title>\n</item>\n</channel>\n</rss>\n"));
	}
}
