package MelroLor;

/*
 * Gives the columns of a block unique names over the tables in scope. What it
 * changes is not known: it leaves the block unchanged.
 */
class UniqueNameRewriter implements ExpressionVisitor {

	UniqueNameRewriter(ObjectList<Formatter> tables) {
	}

	/** Gives one column of a comparison its unique name over two table sets; unchanged here. */
	static void a(ColumnReference column, ObjectList<Formatter> firstSet, ObjectList<Formatter> secondSet) {
	}

	@Override
	public void visit(Formatter table) throws OlapException {
	}

	@Override
	public void visit(SqlStatement statement) throws OlapException {
	}

	@Override
	public void visit(ColumnReference column) throws OlapException {
	}

	@Override
	public void visit(TerminalExpression terminal) throws OlapException {
	}

	@Override
	public void visit(LiteralNode literal) throws OlapException {
	}
}
