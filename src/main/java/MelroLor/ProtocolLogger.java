package MelroLor;

/*
 * User listener of ProtocolLoggerAdapter: LogListener's events, named on* for log*.
 */
public interface ProtocolLogger {

	void onInfo(String file, String function, int traceId);

	void onError(int traceId, String msg);

	void onWarning(String file, String function, int traceId);

	void onDebug(String function, String msg);

	void onTrace(String function, String msg);
}
