package MelroLor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * The levels of one hierarchy used on the rows axis or in the slicer: the
 * level range selected (fromLevel, toLevel) or the filtered levels (levels,
 * levelNames keyed by unique name). The label of a marker set (INVALID,
 * MEASURE) is not kept: nothing reads it.
 */
public class MemberSet {

	public String hierarchy;
	public String dimension;
	public boolean onAxis;
	public LevelRef fromLevel;
	public LevelRef toLevel;
	public List<LevelRef> levels = new ArrayList<LevelRef>();
	public Map<String, String> levelNames = new HashMap<String, String>();

	public MemberSet() {
	}

	public MemberSet(String label) {
	}
}
