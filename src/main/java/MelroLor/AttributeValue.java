package MelroLor;

/*
 * The value of a script attribute: literal text in which [name] stands for an
 * attribute of the current item and [item.name] for one of a named item.
 */
public class AttributeValue {
	private final String text;
	private final ElementNode node;

	public AttributeValue(String text, ElementNode node) {
		this.text = text;
		this.node = node;
	}

	public String resolve(ExecutionContext context) throws OlapException {
		StringBuilder result = new StringBuilder();
		int pos = 0;
		int open;
		while ((open = text.indexOf('[', pos)) >= 0) {
			int close = text.indexOf(']', open);
			if (close < 0)
				throw new BuildException("rsb:value", "Missing ] in '" + text + "'.", node);
			result.append(text, pos, open);
			String name = text.substring(open + 1, close).trim();
			int dot = name.indexOf('.');
			Variables item = dot < 0 ? context.getCurrentItem() : context.getItem(name.substring(0, dot));
			String value = item == null ? null : item.getValue(name.substring(dot + 1));
			if (value != null)
				result.append(value);
			pos = close + 1;
		}
		return result.append(text.substring(pos)).toString();
	}

	@Override
	public String toString() {
		return text;
	}
}
