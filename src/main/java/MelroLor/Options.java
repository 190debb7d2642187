package MelroLor;

/*
 * The options of a rule run over one statement.
 */
public class Options {

	private Options(SqlStatement statement) {
	}

	public static Options of(SqlStatement statement) {
		return new Options(statement);
	}
}
