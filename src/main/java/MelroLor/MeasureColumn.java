package MelroLor;

/*
 * A selected measure: its value is [Measures].[label] of each row.
 */
public class MeasureColumn extends AttributeRef {

	public MeasureColumn(Formatter formatter, String name) {
		super(formatter, name);
	}
}
