package MelroLor;

/*
 * Base of the listeners of table row events.
 */
public interface TableListenerBase {
}
