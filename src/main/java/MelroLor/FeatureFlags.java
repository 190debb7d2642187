package MelroLor;

import java.util.BitSet;

/*
 * Process-wide switches, by number; none is set unless a caller sets it.
 */
public class FeatureFlags {
	public static final BitSet SET = new BitSet();

	public static boolean isSet(int flag) {
		return SET.get(flag);
	}
}
