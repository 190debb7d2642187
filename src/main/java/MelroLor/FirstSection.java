package MelroLor;

/* The optional first section of a record: the content of one tagged element. */
class FirstSection extends Section {
}
