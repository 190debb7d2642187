package MelroLor;

/* Shows a value. */
class ValueDisplay {
}
