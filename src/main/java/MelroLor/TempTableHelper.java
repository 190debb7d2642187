package MelroLor;

/*
 * The temp-table steps of a load on a data source (create the temp table,
 * dropping an old one first when asked, merge it into the target, drop it
 * unless it is kept); the data sources only construct it.
 */
public class TempTableHelper {

	public TempTableHelper(BaseDataSource source, boolean keep, boolean dropFirst) {
	}
}
