package MelroLor;

/* Options handed on with a statement or an event. */
public class Options {
}
