package MelroLor;

/*
 * Base of the sinks of a statement's and a log's events.
 */
public interface BaseCatalogSink {
}
