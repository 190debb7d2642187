package MelroLor;

/*
 * Description of an error: its category, numeric code and message.
 */
public class ErrorInfo {

	private final ErrorCategory category;
	private final int code;
	private final String message;

	public ErrorInfo(String message) {
		this(null, 0, message);
	}

	public ErrorInfo(ErrorCategory category, int code, String message) {
		this.category = category;
		this.code = code;
		this.message = message;
	}

	public ErrorInfo(ErrorCategory category, String message) {
		this(category, 0, message);
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
