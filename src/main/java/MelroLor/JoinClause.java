package MelroLor;

/*
 * One join step of a FROM chain: the join kind and the joined table, whose own
 * getJoin() continues the chain.
 */
public class JoinClause {

	private final JoinType joinType;
	private final Formatter table;

	public JoinClause(JoinType joinType, Formatter table) {
		this.joinType = joinType;
		this.table = table;
	}

	public JoinType getJoinType() {
		return joinType;
	}

	public Formatter getTable() {
		return table;
	}
}
