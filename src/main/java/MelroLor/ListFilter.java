package MelroLor;

import java.util.List;

/*
 * caption IN (values), or NOT IN.
 */
public class ListFilter extends Filter {
	private final List<String> values;
	private final boolean in;

	public ListFilter(List<String> values, boolean in) {
		this.values = values;
		this.in = in;
	}

	@Override
	public boolean matches(String caption) {
		for (String value : values)
			if (caption != null && compare(caption, value) == 0)
				return in;
		return !in;
	}
}
