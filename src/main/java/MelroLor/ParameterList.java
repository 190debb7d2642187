package MelroLor;

import java.util.ArrayList;

/*
 * The parameters of a SQL request, in the order of its "?" marks.
 */
public class ParameterList extends ArrayList<QueryParameter> {

	private static final long serialVersionUID = 1L;
}
