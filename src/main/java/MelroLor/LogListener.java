package MelroLor;

/*
 * Log events a ProtocolClient raises to ProtocolLoggerAdapter.
 */
public interface LogListener {

	void logInfo(String file, String function, int traceId);

	void logError(int traceId, String msg);

	void logWarning(String file, String function, int traceId);

	void logDebug(String function, String msg);

	void logTrace(String function, String msg);
}
