package MelroLor;

/*
 * Description of an error: its numeric code and message. The category and the
 * named properties handed in are not kept: nothing reads them.
 */
public class ErrorInfo {

	private final int code;
	private final String message;

	public ErrorInfo(String message) {
		this(null, 0, message);
	}

	public ErrorInfo(ErrorCategory category, String message) {
		this(category, 0, message);
	}

	public ErrorInfo(ErrorCategory category, int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/** Builds an ErrorInfo step by step. */
	public static class Builder {
		private ErrorCategory category;
		private int code;
		private String message;

		public Builder category(ErrorCategory category) {
			this.category = category;
			return this;
		}

		public Builder code(int code) {
			this.code = code;
			return this;
		}

		public Builder message(String message) {
			this.message = message;
			return this;
		}

		/* Nothing reads an error's named properties, so none is kept. */
		public Builder property(String name, String value) {
			return this;
		}

		public ErrorInfo build() {
			return new ErrorInfo(category, code, message);
		}
	}
}
