package MelroLor;

/*
 * One join step of a FROM chain: the join kind, the joined table, whose own
 * getJoin() continues the chain, and the ON condition (null for none).
 */
public class JoinClause {

	private final JoinType joinType;
	private final Formatter table;
	private final Expression condition;

	public JoinClause(JoinType joinType, Formatter table) {
		this(joinType, table, null);
	}

	public JoinClause(JoinType joinType, Formatter table, Expression condition) {
		this.joinType = joinType;
		this.table = table;
		this.condition = condition;
	}

	public Expression getCondition() {
		return condition;
	}

	public JoinType getJoinType() {
		return joinType;
	}

	public Formatter getTable() {
		return table;
	}
}
