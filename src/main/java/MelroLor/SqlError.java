package MelroLor;

/* A MySQL error: error code, SQLSTATE and message. */
final class SqlError {
	// ER_UNKNOWN_ERROR
	static final SqlError GENERIC = new SqlError(1105, "HY000", "Unknown error");

	final int code;
	final String sqlState;
	final String message;

	SqlError(int code, String sqlState, String message) {
		this.code = code;
		this.sqlState = sqlState;
		this.message = message;
	}

	SqlError withMessage(String text) {
		return new SqlError(code, sqlState, text);
	}
}
