package MelroLor;

/*
 * The product's checked error: a code and a message. Thrown by the script
 * engine, the SQL model and the XMLA layer alike. It may carry the ErrorInfo it
 * was made from and the exception it wraps; one that is not recoverable is not
 * retried by the caller.
 */
public class OlapException extends Exception {

	private static final long serialVersionUID = 1L;

	private String code;
	private ErrorInfo errorInfo;
	private boolean recoverable = true;

	public OlapException(String code, String message) {
		super(message);
		this.code = code;
	}

	public OlapException(ErrorInfo info, String message, Throwable cause) {
		super(message, cause);
		this.code = info == null ? null : String.valueOf(info.getCode());
		this.errorInfo = info;
	}

	public String getCode() {
		return code;
	}

	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}

	public Throwable getNestedCause() {
		return getCause();
	}

	public boolean isRecoverable() {
		return recoverable;
	}

	public OlapException setRecoverable(boolean recoverable) {
		this.recoverable = recoverable;
		return this;
	}
}
