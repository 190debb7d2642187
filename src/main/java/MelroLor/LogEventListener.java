/*
 * Logging callbacks for messages, details and log-file selection, extending BaseCatalogSink.
 */
package MelroLor;

public interface LogEventListener
   extends BaseCatalogSink
{
	void logMessage(int type, String property);
    
	void logDetail(int type, String string, String string2);
    
	void setLogFile(String filePath, boolean[] logTypes);
}
