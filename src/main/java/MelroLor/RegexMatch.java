package MelroLor;

import java.util.regex.Matcher;

/* The matcher of a RegexMatcherFactory's pattern on one input. */
class RegexMatch {
	public final String input;
	public final Matcher matcher;

	public RegexMatch(String input, Matcher matcher) {
		this.input = input;
		this.matcher = matcher;
	}
}
