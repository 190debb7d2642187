package MelroLor;

/*
 * The callback a RowCollector hands its query and row events on to.
 */
public interface RowListener {

	void handleQuery(int what, int written, boolean[] buffer);

	void handleEvent(int eventType, String eventID, String tableName, long autoID, String primaryKey, String databaseName, String eventDate);
}
