package MelroLor;

/*
 * The context a statement rule runs in; handed through.
 */
public class Context {
}
