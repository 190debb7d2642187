package MelroLor;

/*
 * User listener of SshSessionAdapter: SshListener's events, named on* for log*.
 */
public interface SshLogger {

	void onStatus(int statusId, String statusMsg);

	void onConnection(String hostId, int status, String msg);

	void onAuthentication(String method, String username, boolean auth, long frameRef, String error, boolean finished);

	void onError(int errorId, String errorMsg);

	void onErrorDetail(int errorId, String errorMsg, String details);

	void onProblem(int errorId, String errorMsg, String details, String furtherDetails);

	void onWarning(int warningId, String warningMsg, String details);

	void onAlgorithms(String[] algorithms);

	void onKeyExchange(String hardware, String algorithm, String clerk, String[] comments, boolean compression);

	void onKeyAgreement(byte[] metaData, String sessionId, String clerk, String hardware, String station, String user, boolean[] blockedIncoming);

	void onBanner(String banner);

	void onSessionInfo(int sessionId, String user, String station);

	void onPacket(int channelId, String sessionId, String clerk, long length, int position, byte[] metaData, boolean[] blockedIncoming);
}
