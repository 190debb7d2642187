package MelroLor;

import java.util.ArrayList;

/*
 * Ordered list of nodes (select items, arguments, ORDER BY items, tables).
 * clone() is the shallow copy of ArrayList.
 */
public class ObjectList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;
}
