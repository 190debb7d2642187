package MelroLor;

/* Told of the errors met while serving a client session. */
interface ErrorListener {
	void onError(int code, int sessionId, String message);
}
