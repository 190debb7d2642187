package MelroLor;

/*
 * One level of a hierarchy: its number (depth), cardinality and unique name.
 */
public class LevelRef {

	public int number;
	public int cardinality;
	public String uniqueName;
}
