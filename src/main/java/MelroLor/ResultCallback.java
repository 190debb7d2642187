/*
 * Declares the callbacks that receive result metadata, column flags, row values, errors, index and
 * sequence definitions and counts. Every method returns void, so data flows only into the
 * implementer. Every method except defineSequence takes a node string as its first argument.
 */
package MelroLor;

/**
 * Receives result metadata and row data.
 */
public interface ResultCallback
{

  public void setBooleanFlags( String node, int max, boolean[] flags );

  public void describeColumns(String node, int index, String kind, int[] ordinals, String[] names, String[] types, String[] labels);

  public void setTextProperty(String node, int max, String extid);

  public void bindString( String node, String column );

  public void bindBytes( String node, String column, byte[] pichrs );

  public void notifyName( String node, String column );

  public void addBinaryRow(String node, String column, String label, byte[] buffers, boolean[] flags);

  public void addBinaryValue(String node, String column, String label, byte[] buffers, boolean[] flags);

  public void addBytes(String node, String column, String label, byte[] buffers);

  public void setNullable( String node, String column );

  public void setDefault( String node, String column );

  public void setFlagged( String node, String column, boolean[] flags );

  public void setKeyed( String node, String column );

  /**
   * The column here is an int, unlike the String column taken by the other per-column methods.
   */
  public void recordError( String node, int column, String code, String description );

  public void defineIndex( String node, String column,
                           String owner, 
                           String schema, 
                           String table, 
                           boolean[] unique, 
                           boolean[] ascending, 
                           String[] text,
                           String type );
  
  /**
   * Here the node comes second, after tableId, and the column is an int.
   */
  public void defineSequence( String tableId, int columnId, String node, int[] bytes, boolean[] flags );
  
  public void setCount( String node, String table, int i64 );
  
}
