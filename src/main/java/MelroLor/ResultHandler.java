package MelroLor;

/*
 * Base of the handlers of SQL results.
 */
public interface ResultHandler {
}
