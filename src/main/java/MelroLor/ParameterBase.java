package MelroLor;

/*
 * Common base of parameter objects.
 */
public class ParameterBase {

	/* Copies the base's parameters from another object; the base itself holds none. */
	public void copyParameters(ParameterBase other) {
	}
}
