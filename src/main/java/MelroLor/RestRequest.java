package MelroLor;

/*
 * A web request being served.
 */
public interface RestRequest {
	RestResponse getResponse();
}
