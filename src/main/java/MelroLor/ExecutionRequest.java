package MelroLor;

/*
 * A request handed to a data source to run, with its execution mode.
 */
public class ExecutionRequest {

	private final RequestHolder request;
	private final int mode;

	public ExecutionRequest(RequestHolder request, int mode) {
		this.request = request;
		this.mode = mode;
	}

	public RequestHolder getRequest() {
		return request;
	}

	public String getSql() {
		return request.getText();
	}
}
