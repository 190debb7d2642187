package MelroLor;

/*
 * A literal node handed to an ExpressionVisitor.
 */
public interface LiteralNode {
}
