package MelroLor;

import java.util.Vector;

class ValueHolder
{
  public Vector<ValueEntry> entries = null;
  public TaggedValue singleEntry = null;

  // tag 160 selects the single-value form, anything else a list of entries
  public void read(CompressedStreamReader reader) {
    if (reader.peekTag() == 160) {
      this.singleEntry = new TaggedValue();
      this.singleEntry.read(reader, 160);
    }
    else {
      this.entries = new Vector<>();
      ValueEntry.readAll(reader, this.entries);
    }
  }
}
