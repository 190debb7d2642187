package MelroLor;

/* The version field of a DER sequence: an INTEGER. */
class AsnVersionField extends AsnIntegerField {
}
