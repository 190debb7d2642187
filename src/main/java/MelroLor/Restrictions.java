package MelroLor;

/*
 * The filters on a request's output rows (Request.getRestrictions): the filter
 * on a column is the value the current output row holds there (TableName: the
 * table a split measure was put in). The values a command filters the current
 * row on (its catalog, its cube) are not read back, so they are not kept.
 */
public class Restrictions {
	private final Request request;

	public Restrictions(Request request) {
		this.request = request;
	}

	public void setEnabled(boolean enabled) {
	}

	public void setFilter(String value) {
	}

	public String getFilter(String column) {
		return request.getRow().getValue(column);
	}
}
