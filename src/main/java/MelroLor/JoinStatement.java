package MelroLor;

/*
 * A join statement.
 */
public interface JoinStatement {
}
