package MelroLor;

/*
 * The buffer a collector's reader fills.
 */
public class RowBuffer {
}
