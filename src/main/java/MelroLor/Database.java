package MelroLor;

/*
 * One database of the engine's catalog.
 */
public class Database {
}
