package MelroLor;

/*
 * A LEFT JOIN statement.
 */
public interface LeftJoinStatement {
}
