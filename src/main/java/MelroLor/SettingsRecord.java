package MelroLor;

//  RECORD : 21
class SettingsRecord extends RecordBase {
  public long getStartTime() {
    return readValue(readRaw(1), 0L);
  }

  public long getEndTime() {
    return readValue(readRaw(2), 0L);
  }

  public boolean isEnabled() {
    return readValue(readRaw(0), false);
  }

  public PayloadRecord getPayload() {
    PayloadRecord temp = new PayloadRecord();
    temp.setRaw(readRaw(4));
    return temp;
  }

  public boolean hasExtra() {
    return hasField(2);
  }

  public void setVisible(boolean visible) {
    writeRaw(boolValue(visible), 3);
  }

  public void setEnabled(boolean enabled) {
    writeRaw(boolValue(enabled), 0);
  }

  public void setStartTime(long value) {
    writeRaw(longValue(value), 1);
  }

  public void setPayloadRecord(PayloadRecord value) {
    writeRaw(value, 4);
  }

  public void setLocked(boolean locked) {
    writeRaw(boolValue(locked), 5);
  }

  public SettingsRecord() {
    writeTag(encodeLong(21L));
    writeFlags((3 << 6));

    setLocked(true);
  }
}
