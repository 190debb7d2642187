package MelroLor;

/*
 * User listener of CallbackForwarder: the transfer events, forwarded.
 */
public interface CallbackListener {

	void onStartTransfer(int direction);

	void onError(int code, String description);

	void onLog(int level, String message, String type);

	void onProgress(int direction, long bytesDone, long bytesTotal, int percent);

	void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

	void onStatus(String message);

	void onEndTransfer(int direction);

	void onTransfer(int direction, long bytesTransferred, int percent, byte[] data);
}
