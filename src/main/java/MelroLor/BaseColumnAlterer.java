package MelroLor;

/*
 * A column alterer that runs its statements on a query engine; subclasses
 * write the statement of their database.
 */
public abstract class BaseColumnAlterer implements ColumnAlterer {

	protected final QueryEngine engine;
	protected final LevelLogger logger;
	/** Factor the new length is multiplied by. */
	protected final int precisionToAdd;

	public BaseColumnAlterer(QueryEngine engine, LevelLogger logger, int precisionToAdd) {
		this.engine = engine;
		this.logger = logger;
		this.precisionToAdd = precisionToAdd;
	}

	@Override
	public void alter(Formatter table, ColumnMetadata oldColumn, ColumnMetadata newColumn) throws Exception {
		alterColumnType(table, oldColumn, newColumn, precisionToAdd);
	}

	protected abstract void alterColumnType(Formatter table, ColumnMetadata oldColumn, ColumnMetadata newColumn, int precisionToAdd) throws Exception;

	protected void log(LevelLogger logger, int level, String message, Object[] args) {
		logger.log(level, StringUtils.format(message, args));
	}
}
