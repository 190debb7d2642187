package MelroLor;

/*
 * The options of a rule run over one statement.
 */
public class Options {

	private final Statement2 statement;

	private Options(Statement2 statement) {
		this.statement = statement;
	}

	public static Options of(Statement2 statement) {
		return new Options(statement);
	}
}
