package MelroLor;

/*
 * The name-resolving visitor run over a query block with the tables in scope.
 * What it changes is not known: it leaves the block unchanged.
 */
class VisitorChain implements ExpressionVisitor {

	VisitorChain(ObjectList<Formatter> tables, NameResolver resolver) {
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
