/*
 * Holds a byte array and an int, both read inside one structure from a compressed stream reader.
 */
package MelroLor;

 class BinaryValue {

     public byte[] data = new byte[0];
     public int length = 0;

     public void readFrom(final CompressedStreamReader reader)
     {
        reader.beginStructure();
            data = reader.readBytes();
         length =
             reader.readInt();
            reader.endStructure();
     }
 }
