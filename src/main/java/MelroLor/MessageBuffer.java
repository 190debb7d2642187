package MelroLor;

class MessageBuffer {
  /*  Public Class Methods    */

  public void encode(CompressedStreamReader reader) {
    reader.open();
    buffer.write(reader);
    payload = reader.toByteArray();
    reader.close();
  }

  /*  Public Class Fields     */

  public MessageEncoder buffer = new MessageEncoder();
  public byte[] payload = CryptoConfig.EMPTY_BYTES;
}
