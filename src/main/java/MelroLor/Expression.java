package MelroLor;

/*
 * Root of all nodes of a parsed SQL expression. toString() gives the node as
 * SQL text.
 */
public abstract class Expression {
}
