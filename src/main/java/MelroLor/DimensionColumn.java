package MelroLor;

/*
 * A selected level column of a dimension table: its rows are the members' captions.
 */
public class DimensionColumn extends AttributeRef {

	public DimensionColumn(Formatter formatter, String name) {
		super(formatter, name);
	}
}
