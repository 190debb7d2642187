package MelroLor;

/*
 * The change an ALTER TABLE statement makes.
 */
public abstract class TableAlteration {

	public abstract AlterationKind getKind();
}
