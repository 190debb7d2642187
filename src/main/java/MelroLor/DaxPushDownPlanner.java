package MelroLor;

/*
 * The push-down planner of DAX query mode: the DAX translation answers the
 * whole statement, so the base hooks push everything down.
 */
public class DaxPushDownPlanner extends PushDownPlanner {

	public void setConnection(ConnectionProperties connection) {
		this.connection = connection;
	}
}
