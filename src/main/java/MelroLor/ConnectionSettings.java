package MelroLor;

/*
 * What a data source can do: its operations, the names of its connection
 * properties and the temp-table switches.
 */
public class ConnectionSettings {

	/** Operations the data source supports (CREATE, INSERT, MERGE, ...). */
	public String[] operations;
	/** Names of the connection properties it reads. */
	public String[] propertyNames;
	public boolean useTempTables;
	public boolean createLikeSupported;
}
