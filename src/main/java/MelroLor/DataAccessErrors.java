package MelroLor;

/*
 * Errors of a data source: the source name is the error's code.
 */
public final class DataAccessErrors {

	private DataAccessErrors() {
	}

	public static OlapException create(String source, String template, Object[] args) {
		return new OlapException(source, StringUtils.format(template, args));
	}
}
