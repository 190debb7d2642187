package MelroLor;

/* The payload field of a record, read from its raw value. */
class PayloadRecord extends RecordBase {
	public Object raw;

	public void setRaw(Object raw) {
		this.raw = raw;
	}
}
