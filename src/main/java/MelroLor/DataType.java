package MelroLor;

/*
 * A data type named in SQL text.
 */
public interface DataType {
}
