package MelroLor;

/*
 * Base of the DDL statements: the statement kind and its options.
 */
public abstract class BaseStatement extends Statement2 {

	private final StatementType type;
	private final ObjectList<StatementOption> options;

	protected BaseStatement(StatementType type, ObjectList<StatementOption> options, boolean flag1, boolean flag2, boolean flag3) {
		this.type = type;
		this.options = options;
	}
}
