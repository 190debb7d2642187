package MelroLor;

/*
 * Reads a MySQL account name: user or user@host.
 */
public class UserNameParser {

	private final TokenStream tokens;
	private String name;
	private String host;

	public UserNameParser(TokenStream tokens) {
		this.tokens = tokens;
	}

	public void parse() {
		name = tokens.next().text;
		if (tokens.peek().matchesText("@")) {
			tokens.next();
			host = tokens.next().text;
		}
	}

	public String getName() {
		return name;
	}

	/** The host the account may connect from, or null for any. */
	public String getAuthentication() {
		return host;
	}
}
