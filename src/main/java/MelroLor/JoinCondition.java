package MelroLor;

/*
 * A condition joining two tables.
 */
public interface JoinCondition {
}
