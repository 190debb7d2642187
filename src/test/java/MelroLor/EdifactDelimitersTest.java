package MelroLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class EdifactDelimitersTest {
	// The UNA set: segment ', element +, component :, release ?, decimal mark .
	static EdifactDelimiters una() {
		EdifactDelimiters d = new EdifactDelimiters();
		d.setRowDelimiter('\'');
		d.setFieldDelimiter('+');
		d.setSubDelimiter(':');
		d.setReleaseCharacter('?');
		d.setDecimalMark('.');
		return d;
	}

	@Test
	public void predicatesFollowTheDelimiterSet() {
		EdifactDelimiters d = una();
		assertTrue(d.isRowDelimiter('\''));
		assertFalse(d.isRowDelimiter('\n'));
		assertTrue(d.isFieldSeparator('+') && d.isFieldSeparator(':') && d.isFieldSeparator('\''));
		assertFalse(d.isFieldSeparator('.'));
		assertEquals('+', d.getAlternateFieldDelimiter());
		d.setAlternateFieldDelimiter('*');
		assertTrue(d.isFieldSeparator('*'));
		d.setGroupDelimiter('^');
		assertTrue(d.isGroupOrField('^') && !d.isGroupOrField('.'));
		assertTrue(d.isAnyDelimiterOrRow('.') && !d.isAnyDelimiterOrRow('a'));
		assertTrue(d.isSpecialCharacter('?') && !d.isSpecialCharacter('a'));
	}

	@Test
	public void withoutRowDelimiterCrAndLfEndRows() {
		EdifactDelimiters d = new EdifactDelimiters();
		assertTrue(d.isEmpty());
		assertTrue(d.isRowDelimiter('\r') && d.isRowDelimiter('\n'));
		d.setFieldDelimiter('+');
		assertFalse(d.isEmpty());
		assertFalse(d.isRowDelimiter('+'));
	}

	@Test
	public void escapeValuePutsTheReleaseCharacterBeforeSpecials() {
		StringBuilder buf = new StringBuilder();
		una().escapeValue("A+B:C?D'E F", buf);
		assertEquals("A?+B?:C??D?'E F", buf.toString());
	}

	@Test
	public void escapeWithoutReleaseCharacterIsError1099() {
		EdifactDelimiters d = una();
		d.setReleaseCharacter('\0');
		StringBuilder buf = new StringBuilder();
		d.escapeValue("plain", buf);
		assertEquals("plain", buf.toString());
		try {
			d.escapeValue("a+b", buf);
			fail();
		} catch (ContentException ex) {
			assertEquals(1099, ex.getCode());
			assertTrue(ex.getMessage().contains("(+)"));
		}
	}
}
