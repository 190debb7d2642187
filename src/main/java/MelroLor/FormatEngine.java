package MelroLor;

/*
 * Engine of FormatterWrapper: formats a text as prefix + text + suffix. A null
 * text gives the null text, and a text that does not match the pattern (a
 * regular expression; none when empty) gives the error text; in strict mode
 * both are errors instead. Its listener takes its BaseMarker events.
 */
public class FormatEngine {

	public boolean suppressEvents;

	final BaseMarker listener;

	final Object owner;

	private boolean strict;

	private int mode;

	private String pattern = "", prefix = "", suffix = "", nullText = "", errorText = "";

	public FormatEngine(BaseMarker listener, Object owner) {
		this.listener = listener;
		this.owner = owner;
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void setNullText(String nullText) {
		this.nullText = nullText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	public String format(String text) {
		if (text == null) {
			if (strict)
				throw new ContentException(202, "No text to format.");
			return nullText;
		}
		if (!pattern.isEmpty() && !text.matches(pattern)) {
			if (strict)
				throw new ContentException(203, "Text does not match the pattern " + pattern + ": " + text);
			return errorText;
		}
		return prefix + text + suffix;
	}
}
