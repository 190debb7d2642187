package MelroLor;

/*
 * One ORDER() wrapper: a sort expression, or the member set and level whose
 * captions are sorted; the direction is BASC or BDESC.
 */
public class SortSpec {

	public String expression;
	public MemberSet memberSet;
	public int level;
	public String direction;
}
