package MelroLor;

/*
 * Events an SshClient raises to SshSessionAdapter.
 */
public interface SshListener {

	void logStatus(int statusId, String statusMsg);

	void logConnection(String hostId, int status, String msg);

	void logAuthentication(String method, String username, boolean auth, long frameRef, String error, boolean finished);

	void logError(int errorId, String errorMsg);

	void logErrorDetail(int errorId, String errorMsg, String details);

	void logProblem(int errorId, String errorMsg, String details, String furtherDetails);

	void logWarning(int warningId, String warningMsg, String details);

	void logAlgorithms(String[] algorithms);

	void logKeyExchange(String hardware, String algorithm, String clerk, String[] comments, boolean compression);

	void logKeyAgreement(byte[] metaData, String sessionId, String clerk, String hardware, String station, String user, boolean[] blockedIncoming);

	void logBanner(String banner);

	void logSessionInfo(int sessionId, String user, String station);

	void logPacket(int channelId, String sessionId, String clerk, long length, int position, byte[] metaData, boolean[] blockedIncoming);
}
