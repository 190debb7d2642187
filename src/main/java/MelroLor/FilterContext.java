package MelroLor;

import java.util.ArrayList;
import java.util.List;

/*
 * One side of an examined comparison (see AccessChecker.analyzeComparison):
 * for the column side its metadata and a property of it, for the value side
 * the literal text or the IN list.
 */
public class FilterContext {

	public ColumnMetadata member;
	public String value;
	public List<String> values = new ArrayList<String>();
	public AccessChecker.Kind kind;
}
