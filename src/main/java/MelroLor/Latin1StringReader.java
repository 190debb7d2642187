package MelroLor;

import java.nio.charset.StandardCharsets;

class Latin1StringReader extends BinaryRecord {
  public String text = "";

  /*  Public Class Methods    */

  public Latin1StringReader() {
    tag = 0x30;
  }

  /*  Protected Methods       */

  @Override
  protected int decodeFrom(byte[] buffer, int index) {
    // Only super advances the index. The nested records below just rewrap data, so the index
    // returned is the one super gave.
    index = super.decodeFrom(buffer, index);

    BinaryRecord check = new BinaryRecord();
    check.setFlag(false);
    check.setData(data);

    BinaryRecord clientID = new BinaryRecord();
    clientID.setFlag(false);
    clientID.setData(check.data);

    BinaryRecord clientType = new BinaryRecord();
    clientType.setFlag(false);
    clientType.setData(clientID.data);

    try {
      // ISO-8859-1 maps every byte to exactly one char. Any exception leaves text empty.
      text = new String(clientType.data, StandardCharsets.ISO_8859_1);
    } catch (Exception ignore) {
      text = "";
    }
    return index;
  }
}
