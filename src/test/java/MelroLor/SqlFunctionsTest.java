package MelroLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SqlFunctionsTest {

	static final EvalContext CASELESS = new EvalContext(false);

	static Object call(BuiltinFunction f, Object... args) throws Exception {
		return f.evaluate(CASELESS, args);
	}

	static void assertFails(String message, BuiltinFunction f, Object... args) throws Exception {
		try {
			call(f, args);
			fail(message);
		} catch (OlapException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void makeDate() throws Exception {
		MakeDateFunction f = new MakeDateFunction();
		assertEquals("2011-01-31", call(f, 2011, 31).toString());
		assertEquals("2012-12-31", call(f, "2012", "366").toString());
		assertEquals("2011-01-01 1975-02-01 2000-01-01", call(f, 11, 1) + " " + call(f, 75, 32) + " " + call(f, 0, 1));
		assertEquals("9999-12-31", call(f, 9999, 365).toString());
		Object[][] nulls = { { null, 1 }, { 2011, null }, { 2011, 0 }, { -1, 1 }, { 10000, 1 }, { 9999, 366 } };
		for (Object[] args : nulls) {
			assertNull(call(f, args));
		}
		assertFails("MAKEDATE: The function takes 2 to 2 arguments, not 1.", f, 2011);
	}

	@Test
	public void textFunctions() throws Exception {
		assertEquals("cba", call(new ReverseFunction(), "abc"));
		assertEquals("321", call(new ReverseFunction(), 123));
		assertNull(call(new ReverseFunction(), (Object) null));
		RightFunction right = new RightFunction();
		assertEquals("llo|hi||", call(right, "hello", 3) + "|" + call(right, "hi", 5) + "|" + call(right, "hi", 0) + "|");
		assertNull(call(right, null, 1));
		assertFails("Function: You must provide a positive number for the characters to count.", right, "hi", -1);
	}

	@Test
	public void sinAndTan() throws Exception {
		assertEquals(1.0, (Double) call(new SinFunction(), Math.PI / 2), 1e-12);
		assertEquals(1.0, (Double) call(new TanFunction(), "0.7853981633974483"), 1e-12);
		assertNull(call(new SinFunction(), (Object) null));
		assertFails("TAN: The function takes 1 to 1 arguments, not 2.", new TanFunction(), 1, 2);
	}

	@Test
	public void soundexCollapsesAdjacentCodes() throws Exception {
		String[][] cases = { { "Lloyd", "L300" }, { "Pfister", "P236" }, { "Jackson", "J250" }, { "Robert", "R163" },
				{ "Ashcraft", "A261" }, { "Tymczak", "T522" }, { "lee", "L000" }, { "", "0000" } };
		for (String[] c : cases) {
			assertEquals(c[0], c[1], call(new SoundexFunction(), c[0]));
		}
		assertNull(call(new SoundexFunction(), (Object) null));
	}

	@Test
	public void startsWithFollowsTheCaseRule() throws Exception {
		StartsWithFunction f = new StartsWithFunction();
		assertEquals(1, f.evaluate(CASELESS, new Object[] { "Hello", "hE" }));
		assertEquals(0, f.evaluate(new EvalContext(true), new Object[] { "Hello", "hE" }));
		assertEquals(1, f.evaluate(new EvalContext(true), new Object[] { "Hello", "He" }));
		assertEquals(0, f.evaluate(CASELESS, new Object[] { "Hello", "lo" }));
		assertNull(f.evaluate(CASELESS, new Object[] { "Hello", null }));
	}

	@Test
	public void scriptDateAndTextOutput() throws Exception {
		DateFunction date = new DateFunction();
		assertEquals("2020-02-29", date.evaluate(new String[] { "2020", "2", "29" }));
		String[][] bad = { { "2020", "2" }, { "2020" }, { "2020", "1", "2", "3" }, { "x", "1", "1" }, { "2020", "m", "1" },
				{ "2020", "1", "" }, { "2020", "13", "1" }, { "2021", "2", "29" } };
		String[] messages = { "You must set three parameters.", "You must set three parameters.", "You must set three parameters.",
				"Year is not a valid value.", "Month is not a valid value.", "Day is not a valid value.", "Month is not a valid value.",
				"Day is not a valid value." };
		for (int i = 0; i < bad.length; i++) {
			try {
				date.evaluate(bad[i]);
				fail(messages[i]);
			} catch (OlapException e) {
				assertEquals("DateFunction: " + messages[i], e.getMessage());
			}
		}
		TextOutputFunction text = new TextOutputFunction();
		assertEquals("", text.evaluateColumn(null, new String[0]));
		assertEquals("Name", text.evaluateColumn("Name", new String[] { "x" }));
	}
}
