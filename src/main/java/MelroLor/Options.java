package MelroLor;

/*
 * The options of a rule run over one statement.
 */
public class Options {

	private Options(Statement2 statement) {
	}

	public static Options of(Statement2 statement) {
		return new Options(statement);
	}
}
