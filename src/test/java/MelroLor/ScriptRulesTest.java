package MelroLor;

import static MelroLor.ScriptEngineTest.items;
import static MelroLor.ScriptEngineTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ScriptRulesTest {

	@Before
	public void setUp() {
		ScriptEngineTest.registerRowsOp();
	}

	@After
	public void tearDown() {
		OperationRegistry.getOperations().remove("testRows");
	}

	private static boolean holds(String conditionAttributes, String... settings) {
		return items(run("<rsb:if " + conditionAttributes + "><rsb:push/></rsb:if>", settings)) == 1;
	}

	private static void fails(String body, String message) {
		String rss = run(body).replace("&apos;", "'");
		assertTrue(rss, rss.startsWith("FAILED") && rss.contains(message));
	}

	@Test
	public void conditionOperators() {
		assertTrue(holds("attr=\"a\" value=\"x\" operator=\"equals\"", "a=x"));
		assertTrue(!holds("attr=\"a\" value=\"X\" operator=\"equals\"", "a=x"));
		assertTrue(holds("attr=\"a\" value=\"X\" operator=\"equalsignorecase\"", "a=x"));
		assertTrue(holds("attr=\"a\" value=\"y\" operator=\"notequals\"", "a=x"));
		assertTrue(!holds("attr=\"a\" value=\"X\" operator=\"notequalsignorecase\"", "a=x"));
		assertTrue(holds("attr=\"a\" value=\"10\" operator=\"lessthan\"", "a=9"));
		assertTrue(holds("attr=\"a\" value=\"a\" operator=\"greaterthan\"", "a=b"));
		assertTrue(holds("attr=\"b\" operator=\"null\"", "a=x"));
		assertTrue(holds("attr=\"a\"", "a=x"));
		assertTrue(!holds("attr=\"a\" operator=\"hasvalue\"", "a="));
		assertTrue(holds("attr=\"_input.a\" value=\"x\" operator=\"equals\"", "a=x"));
		assertTrue(holds("exp=\"!([a] == 'y') &amp;&amp; (1 &lt; 2 || false)\"", "a=x"));
	}

	@Test
	public void conditionErrors() {
		fails("<rsb:if attr=\"b\" value=\"x\" operator=\"equals\"/>", "The attribute 'b' does not exist.");
		fails("<rsb:if item=\"none\" attr=\"a\" operator=\"equals\"/>", "Item none does not exist");
		assertTrue(run("<rsb:if attr=\"a\" operator=\"equals\"/>", "a=x").contains("evaluates to null"));
		fails("<rsb:if attr=\"a\" colour=\"red\"/>", "Unknown attribute colour.");
		fails("<rsb:if value=\"x\"/>", "Attribute 'attr' or 'exp' must be specified");
		fails("<rsb:if exp=\"1 ==\"/>", "Cannot parse expression");
	}

	@Test
	public void elseRunsWhenTheConditionFails() {
		String rss = run("<rsb:if attr=\"a\" value=\"y\" operator=\"equals\"><rsb:push title=\"then\"/><rsb:else><rsb:push title=\"else\"/></rsb:else></rsb:if>", "a=x");
		assertEquals(1, items(rss));
		assertTrue(rss.contains("<title>else</title>"));
	}

	@Test
	public void continueSkipsARowAndBreakEndsTheRows() {
		String skip = run("<rsb:call op=\"testRows\"><rsb:if attr=\"n\" value=\"1\" operator=\"equals\" action=\"continue\"/><rsb:push/></rsb:call>", "count=3");
		assertEquals(2, items(skip));
		assertTrue(!skip.contains("<n>1</n>"));
		assertEquals(1, items(run("<rsb:call op=\"testRows\"><rsb:if attr=\"n\" value=\"1\" operator=\"equals\" action=\"break\"/><rsb:push/></rsb:call>", "count=3")));
	}

	@Test
	public void pushWithAnOpPushesEachRow() {
		assertEquals(2, items(run("<rsb:push op=\"testRows\"/>", "count=2")));
	}

	@Test
	public void lastIsRefusedOutsideCallOrWithAttributes() {
		fails("<rsb:if attr=\"a\"><rsb:last/></rsb:if>", "rsb:last can only be within rsb:call or rsb:enum.");
		fails("<rsb:call op=\"testRows\"><rsb:last when=\"now\"/></rsb:call>", "rsb:last should not have any attributes.");
	}

	@Test
	public void buildErrors() {
		fails("<rsb:nothing/>", "Could not recognize the keyword 'nothing'");
		fails("<foo:push/>", "Could not recognize the keyword 'foo:push'");
		fails("<rsb:push item=\"none\"/>", "No such item none");
		fails("<rsb:call in=\"_input\"/>", "Attribute 'op' must be specified");
		fails("<rsb:set attr=\"a\"/>", "rsb:set is not supported.");
	}
}
