package MelroLor;

import java.sql.Types;

/*
 * Value types of literals and evaluation results, as java.sql.Types codes.
 */
public final class ValueType {

	public static final int STRING = Types.VARCHAR;
	public static final int BOOLEAN = Types.BOOLEAN;
	public static final int NUMBER = Types.NUMERIC;
	/** A name written where a literal may stand (@@version). */
	public static final int IDENTIFIER = Types.OTHER;

	private ValueType() {
	}
}
