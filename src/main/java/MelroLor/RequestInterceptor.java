package MelroLor;

/*
 * Sees (and may rewrite) a request before a data source sends it.
 */
public interface RequestInterceptor {

	void intercept(RequestHolder request) throws Exception;
}
