package MelroLor;

/*
 * Runs the temp-table steps of a load on a data source: create the temp
 * table (dropping an old one first when asked), merge it into the target,
 * and drop it unless it is kept.
 */
public class TempTableHelper {

	private final BaseDataSource source;
	private final boolean keep;
	private final boolean dropFirst;

	public TempTableHelper(BaseDataSource source, boolean keep, boolean dropFirst) {
		this.source = source;
		this.keep = keep;
		this.dropFirst = dropFirst;
	}

	public Formatter prepare(Formatter target, Formatter temp, OpContext context) throws Exception {
		return source.createTempTable(target, temp, dropFirst, context);
	}

	public void finish(Formatter temp, Formatter target, OpContext context) throws Exception {
		try {
			source.mergeTempTable(temp, target, context);
		} finally {
			if (!keep) {
				source.execute(new ExecutionRequest(RequestHolder.of("DROP TABLE " + source.quoteTable(temp)), 1), null, 0).close();
			}
		}
	}
}
