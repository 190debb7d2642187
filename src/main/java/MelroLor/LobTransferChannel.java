/*
 * A CallbackChannel for large-object transfer. It reports info, warning and error notices as a
 * code with text, and reports fields by name, code and text. begin, end, open and close each take
 * a single string; writeChunk sends a byte array with a boolean flag, the two read methods fill a
 * byte array and a boolean array, and writeValue sends a whole value.
 */
package MelroLor;

public interface LobTransferChannel extends CallbackChannel
{
      void notifyInfo(int paramInt, String paramString);
      
      void notifyField(String paramString1, int paramInt, String paramString2);
      
      void notifyWarning(int paramInt, String paramString);
      
      void notifyError(int paramInt, String paramString);
      
      void begin(String paramString);
      
      void writeChunk(String paramString, byte[] paramArrayOfByte, boolean paramBoolean);
      
      void readChunk(String paramString1, String paramString2, byte[] paramArrayOfByte, boolean[] paramArrayOfBoolean);
      
      void end(String paramString);
      
      void readNextChunk(String paramString1, String paramString2, byte[] paramArrayOfByte, boolean[] paramArrayOfBoolean);
      
      void writeValue(String paramString1, String paramString2, byte[] paramArrayOfByte);
      
      void open(String paramString);
      
      void close(String paramString);
}
