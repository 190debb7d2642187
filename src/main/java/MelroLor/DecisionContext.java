package MelroLor;

/* What a DecisionHandler decides on. */
class DecisionContext {
}
