package MelroLor;

/*
 * What the host knows of a statement besides its SQL model (request attribute
 * "statement"); the pass-through test reads the connection's UseMDX setting.
 */
public class ParsedStatement {
}
