package MelroLor;

/*
 * Base of the DDL statements (the kind and options handed in are not kept).
 */
public abstract class BaseStatement extends SqlStatement {

	protected BaseStatement(StatementType type, ObjectList<StatementOption> options, boolean flag1, boolean flag2, boolean flag3) {
	}
}
