package MelroLor;

/*
 * What an ALTER TABLE statement changes.
 */
public enum AlterationKind {
	RENAME_TABLE
}
