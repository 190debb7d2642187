package MelroLor;

/*
 * Visits the parts of a statement: tables, statements, select items,
 * comparisons and literals.
 */
public interface ExpressionVisitor {

	void a(Formatter table) throws OlapException;

	void a(Statement2 statement) throws OlapException;

	void a(ColumnReference column) throws OlapException;

	void a(TerminalExpression terminal) throws OlapException;

	void a(LiteralNode literal) throws OlapException;
}
