package MelroLor;

/*
 * One collected row.
 */
public class RowRecord {
}
