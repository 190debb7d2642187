package MelroLor;

/*
 * A copy of a paged query's property row and row window, to run the query
 * again when a page fails; the offset is where the failed page started.
 */
public class RetryState {
	private final MetadataRow properties = new MetadataRow();
	int offset;
	final int limit;

	public RetryState(MetadataRow properties, int offset, int limit) {
		StringUtils.copyRow(properties, this.properties, true);
		this.offset = offset;
		this.limit = limit;
	}

	// Puts the saved properties back into the row.
	public void restore(MetadataRow target) {
		StringUtils.copyRow(properties, target, true);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
}
