package MelroLor;

/*
 * IF ... ELSE: the block run when the condition holds and the other one (the
 * else block may be null).
 */
public class ConditionalBlock extends BlockMarker {

	private final Statement2 thenBlock;
	private final Statement2 elseBlock;

	public ConditionalBlock(Statement2 thenBlock, Statement2 elseBlock) {
		this.thenBlock = thenBlock;
		this.elseBlock = elseBlock;
	}

	public Statement2 getThenBlock() {
		return thenBlock;
	}

	public Statement2 getElseBlock() {
		return elseBlock;
	}
}
