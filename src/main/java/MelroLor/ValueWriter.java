package MelroLor;

/*
 * Base of the value writers a data source uses for bound parameters.
 */
public class ValueWriter {
}
