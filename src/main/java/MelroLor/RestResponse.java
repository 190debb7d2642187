package MelroLor;

/*
 * The response of a web request being served.
 */
public interface RestResponse {
	void sendError(int status, String message) throws Exception;
}
