package MelroLor;

/* The data-source connection that a protocol's queries run on. */
class ServerConnection {
}
