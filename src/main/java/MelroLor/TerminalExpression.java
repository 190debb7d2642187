package MelroLor;

/*
 * A node an ExpressionVisitor stops at (a comparison).
 */
public interface TerminalExpression {
}
