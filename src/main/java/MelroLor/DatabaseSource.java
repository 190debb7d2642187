package MelroLor;

/*
 * A source of databases (the resolver of a connection's databases).
 */
public interface DatabaseSource {
}
