package MelroLor;

import java.util.ArrayList;

/*
 * The filters on a request's output rows (Request.getRestrictions): once
 * enabled, the values a command filters the current row on (its catalog, its
 * cube) are kept; the filter on a column is the value the current output row
 * holds there (TableName: the table a split measure was put in).
 */
public class Restrictions {
	private final Request request;
	private final ArrayList<String> values = new ArrayList<>();
	private boolean enabled;

	public Restrictions(Request request) {
		this.request = request;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setFilter(String value) {
		if (enabled)
			values.add(value);
	}

	public String getFilter(String column) {
		return request.getRow().getValue(column);
	}
}
