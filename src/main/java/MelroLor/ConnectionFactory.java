package MelroLor;

/*
 * Opens further connections of a data source.
 */
public interface ConnectionFactory {
}
