package MelroLor;

/*
 * The source tag a log line carries: by default the program, or one connection.
 */
public class LogSource {

	public static final LogSource DEFAULT = new LogSource(null);

	private final String connectionId;

	private LogSource(String connectionId) {
		this.connectionId = connectionId;
	}

	public LogSource forConnection(String id) {
		return new LogSource(id);
	}

	@Override
	public String toString() {
		return connectionId == null ? "" : "[" + connectionId + "] ";
	}
}
