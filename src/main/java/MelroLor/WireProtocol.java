package MelroLor;

/* A protocol listener that clients connect to. */
interface WireProtocol {
}
