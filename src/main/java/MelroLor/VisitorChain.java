package MelroLor;

/*
 * The name-resolving visitor run over a query block with the tables in scope.
 * What it changes is not known: it leaves the block unchanged.
 */
class VisitorChain implements ExpressionVisitor {

	VisitorChain(ObjectList<Formatter> tables, NameResolver resolver) {
	}

	@Override
	public void a(Formatter table) throws OlapException {
	}

	@Override
	public void a(Statement2 statement) throws OlapException {
	}

	@Override
	public void a(ColumnReference column) throws OlapException {
	}

	@Override
	public void a(TerminalExpression terminal) throws OlapException {
	}

	@Override
	public void a(LiteralNode literal) throws OlapException {
	}
}
