package MelroLor;

/*
 * Gets each row a sub-command commits; the row is also the caller's current output row.
 */
public interface RestrictionAware {
	void processRow(MetadataRow row) throws OlapException;
}
