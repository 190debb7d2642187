package MelroLor;

/*
 * The description of an error, turned into an exception by ErrorFactory.
 */
public class ErrorInfo {
	private int code;
	private String message;

	public ErrorInfo(String message) {
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
