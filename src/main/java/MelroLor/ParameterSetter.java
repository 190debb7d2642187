/*
 * Interface extending ProtocolHandler that declares setter methods for string values, each keyed
 * by an int position, a column name, or both. Variants add a length, precision, label, nullable
 * flags, date, time, raw bytes, or schema and table qualifiers. No implementation appears here, so
 * each method's effect depends on the implementing class.
 */
package MelroLor;

public interface ParameterSetter extends ProtocolHandler {

    public void setString(int priority, String catname);

    public void setStringByName(String colname, int priority, String colval);

    public void setText(int priority, String pval);

    public void setVarchar(int paramindex, String profileName);

    public void setStringWithLength(int paramindex, String colName, int priority, String colval);

    public void setStringWithPrecision(int order, String colname, int priority, String colval);

    public void setStringWithLabel(int priority, String colname, String colvalue);

    /**
     * Takes a boolean array next to the position, name, priority and value arguments.
     */
    public void setNullableStrings(int o, String na, int pr, String va, boolean[] is);

    public void setDate(int paramindex, String date1);

    public void setTime(int paramindex, String date1);

    /**
     * Only setter that takes a byte array as well as the string arguments.
     */
    public void setBinary(int paramindex, String colname, int priority, String colvalue, String collabel, byte[] cdata);

    /**
     * Unlike setStringByName, the priority here is a String rather than an int.
     */
    public void setStringByNames(String colname, String priority, String colval);

    public void setQualifiedString(String schemaName, String tableName, String rsName, String colname, String colvalue);

    /**
     * Same qualifiers as setQualifiedString, but the column is identified by an int.
     */
    public void setQualifiedStringWithType(String schemaName, String tableName, String rsName, int colname, String colvalue);

}
