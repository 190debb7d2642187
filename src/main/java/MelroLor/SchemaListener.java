package MelroLor;

/*
 * User listener of ForwardingListener: the catalogue events, forwarded (the same events as SchemaSink).
 */
public interface SchemaListener extends SchemaSink {
}
