/*
 * A ValuePair of the two given objects, with its kind set to 5.
 */
package MelroLor;

public class FixedWidthRecord extends ValuePair
{
    public FixedWidthRecord(Object p_first, Object p_second)
    {
        super(p_first, p_second);
        setKind(5);
    }
}
