package MelroLor;

/*
 * A query block: a statement that can stand as a subquery (a SELECT, a
 * conditional block).
 */
public abstract class BlockMarker extends SqlStatement {
}
