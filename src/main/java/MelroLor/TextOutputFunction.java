/*
 * Column script function that returns empty text for an empty column name and otherwise the name
 * passed through StringUtils.convertText.
 */
package MelroLor;

public class TextOutputFunction extends ColumnFunctionBase implements ScriptFunction {

	@Override
	public String evaluateColumn(String colname, String[] row) throws OlapException {
		if (StringUtils.isEmpty(colname)) {
			return "";
		} else {
			return StringUtils.convertText(colname);
		}
	}
}
