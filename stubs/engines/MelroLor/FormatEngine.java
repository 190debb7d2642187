package MelroLor;

/*
 * Stand-in (stubs/engines) for the outside formatting component engine.
 * Engine of FormatterWrapper: formats a text as prefix + text + suffix. A null
 * text gives the null text, and a text that does not match the pattern (a
 * regular expression; none when empty) gives the error text; in strict mode
 * both are errors instead. Its listener takes its BaseMarker events.
 */
public class FormatEngine extends ComponentEngine {

	public boolean suppressEvents;

	final BaseMarker listener;

	public FormatEngine(BaseMarker listener, Object owner) {
		super(owner);
		this.listener = listener;
	}

	public void setStrict(boolean value) {
		set("Strict", value);
	}

	public void setMode(int value) {
		set("Mode", value);
	}

	public void setPattern(String value) {
		set("Pattern", value);
	}

	public void setPrefix(String value) {
		set("Prefix", value);
	}

	public void setSuffix(String value) {
		set("Suffix", value);
	}

	public void setNullText(String value) {
		set("NullText", value);
	}

	public void setErrorText(String value) {
		set("ErrorText", value);
	}

	public String format(String text) {
		boolean strict = Boolean.parseBoolean(text("Strict"));
		if (text == null) {
			if (strict)
				throw new ContentException(202, "No text to format.");
			return text("NullText");
		}
		String pattern = text("Pattern");
		if (!pattern.isEmpty() && !text.matches(pattern)) {
			if (strict)
				throw new ContentException(203, "Text does not match the pattern " + pattern + ": " + text);
			return text("ErrorText");
		}
		return text("Prefix") + text + text("Suffix");
	}
}
