package MelroLor;

/*
 * Base of every parsed SQL statement. The statement tree is handed in by the
 * caller; the builders read its parts through the subclasses.
 */
public abstract class Statement2 {
}
