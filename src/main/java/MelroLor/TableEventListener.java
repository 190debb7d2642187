/*
 * Listener callback that receives one row-level table event, with its IDs, primary key, database
 * and date.
 */
package MelroLor;

interface TableEventListener extends TableListenerBase {
	public void onRowEvent(int eventType, String eventID, String tableName, long autoID, String primaryKey, String databaseName, String eventDate);
}
