package MelroLor;

/*
 * A copy of a paged query's property row (its row window is in it), to run the
 * query again when a page fails. Where the failed page started is not read
 * back, so it is not kept.
 */
public class RetryState {
	private final MetadataRow properties = new MetadataRow();

	public RetryState(MetadataRow properties, int offset, int limit) {
		StringUtils.copyRow(properties, this.properties, true);
	}

	// Puts the saved properties back into the row.
	public void restore(MetadataRow target) {
		StringUtils.copyRow(properties, target, true);
	}

	public void setOffset(int offset) {
	}
}
