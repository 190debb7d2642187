package MelroLor;

/*
 * A table named in a join definition.
 */
public interface TableReference {
}
