package MelroLor;

/*
 * A function callable from the script engine.
 */
public interface ScriptFunction {
}
