/*
 * Returns "" for values that StringUtils.isEmpty flags, otherwise the StringUtils.normalize
 * result; parms is ignored.
 */
package MelroLor;

public class EmptyIfNullFormatter extends FormatterBase implements ValueFormatter
{
    @Override
    public String format(String value, String[] parms) throws OlapException
    {
        if (StringUtils.isEmpty(value))
        {
            return "";
        }

        return StringUtils.normalize(value);
    }
}
