package MelroLor;

/*
 * An option of a DDL statement.
 */
public interface StatementOption {
}
