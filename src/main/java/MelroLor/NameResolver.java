package MelroLor;

/*
 * Name look-up handed to a VisitorChain.
 */
class NameResolver {
}
