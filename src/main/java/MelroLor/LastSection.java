package MelroLor;

/* The optional last section of a record: the content of one tagged element. */
class LastSection extends Section {
}
