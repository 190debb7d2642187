package MelroLor;

/*
 * How a table source is copied and used in a kind of place.
 */
public interface SourcePolicy {

	Formatter copyWithFlags(Formatter source, SqlSourceKind kind);

	boolean isEnabled(Formatter source, SqlSourceKind kind);

	boolean shouldApply(Formatter source, SqlSourceKind kind);
}
