package MelroLor;

/*
 * Common base of parameter objects.
 */
public class ParameterBase {
}
