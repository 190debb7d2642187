package MelroLor;

/*
 * IF ... ELSE: the block run when the condition holds and the other one (the
 * else block may be null).
 */
public class ConditionalBlock extends BlockMarker {

	private final SqlStatement thenBlock;
	private final SqlStatement elseBlock;

	public ConditionalBlock(SqlStatement thenBlock, SqlStatement elseBlock) {
		this.thenBlock = thenBlock;
		this.elseBlock = elseBlock;
	}

	public SqlStatement getThenBlock() {
		return thenBlock;
	}

	public SqlStatement getElseBlock() {
		return elseBlock;
	}
}
