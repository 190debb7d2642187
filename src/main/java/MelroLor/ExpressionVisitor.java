package MelroLor;

/*
 * Visits the parts of a statement: tables, statements, select items,
 * comparisons and literals.
 */
public interface ExpressionVisitor {

	void visit(Formatter table) throws OlapException;

	void visit(SqlStatement statement) throws OlapException;

	void visit(ColumnReference column) throws OlapException;

	void visit(TerminalExpression terminal) throws OlapException;

	void visit(LiteralNode literal) throws OlapException;
}
