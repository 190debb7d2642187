package MelroLor;

/*
 * The source tag a log line carries: by default the program, or one connection.
 */
public class LogSource {

	public static final LogSource DEFAULT = new LogSource(null, null);

	private final String connectionId;
	private final String mode;

	private LogSource(String connectionId, String mode) {
		this.connectionId = connectionId;
		this.mode = mode;
	}

	public LogSource forConnection(String id) {
		return new LogSource(id, mode);
	}

	/** This source inside a mode of work, e.g. "[Insert Temporary Table Mode]". */
	public LogSource withMode(String mode) {
		return new LogSource(connectionId, mode);
	}

	@Override
	public String toString() {
		return (connectionId == null ? "" : "[" + connectionId + "] ") + (mode == null ? "" : mode + " ");
	}
}
