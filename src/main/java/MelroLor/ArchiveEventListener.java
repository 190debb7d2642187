/*
 * Declares four callbacks, each taking a key string, that deliver byte data, text, per-name
 * boolean flags or a message.
 */
package MelroLor;

public abstract interface ArchiveEventListener
{
  public abstract void onFileData(String key, String name, String type, byte[] data);

  public abstract void onFileText(String key, String name, String type, String text);

  public abstract void onEntryFlags(String key, String[] names, String type, boolean[] flags);

  public abstract void onMessage(String key, String message);
}
