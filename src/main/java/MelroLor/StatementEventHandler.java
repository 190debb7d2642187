/*
 * Callback contract, extending BaseCatalogSink, through which statement processing reports status
 * and error text, a return code, a flag, named and indexed values, connection details, log events
 * and binary data blocks; it declares signatures only.
 */
package MelroLor;

public interface StatementEventHandler extends BaseCatalogSink {
    void setStatusText(int index, String text);

    void logEvent(String source, int severity, String message);

    void setErrorText(int index, String text);

    void setReturnCode(int code);

    void setNamedInt(int index, String name);

    void setNamedString(String name, String value);

    void setIndexedString(int index, String name, String value);

    void setBooleanArray(String name, boolean[] values);

    void setConnectionInfo(String server, String catalog, String cube, String user, String password, boolean secure);

    void setNamedIndexed(String name, int index, String value);

    void setFlag(int flag);

    /**
     * The offset is a long but the length is an int, so one call carries at most Integer.MAX_VALUE
     * bytes while its offset may lie beyond that range.
     */
    void setBinaryBlock(int index, long offset, int length, byte[] data);
}
