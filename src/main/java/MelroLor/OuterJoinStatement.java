package MelroLor;

/*
 * An OUTER JOIN statement.
 */
public interface OuterJoinStatement {
}
