package MelroLor;

import java.util.ArrayList;
import java.util.List;

/*
 * The members found for one level by member discovery: the level's unique
 * name and the unique names of its members.
 */
public class AxisMemberList {

	public String levelName;
	public List<String> members = new ArrayList<String>();
}
