package MelroLor;

/*
 * A command the request framework runs on a request.
 */
public interface CatalogAware {
	String getName();

	void execute(Request request) throws OlapException;
}
