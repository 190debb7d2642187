package MelroLor;

/* Extra data attached to a positioned node. */
class NodeExtra {
}
