package MelroLor;

/*
 * A calculated member of WITH MEMBER: its name, the aggregate function, the
 * MDX expression, and for COUNT the table or level set it counts over.
 */
public class MeasureSpec {

	public String name;
	public String function;
	public String expression;
	public Formatter table;
	public MemberSet memberSet;

	public MeasureSpec(String function, String expression, String name) {
		this.function = function;
		this.expression = expression;
		this.name = name;
	}
}
