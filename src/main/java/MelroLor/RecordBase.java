package MelroLor;

import java.util.HashMap;

/*
 * A record of numbered fields. Each field holds a raw value (a Long, a Boolean or
 * a record); the record's tag and flags say what kind of record it is.
 */
class RecordBase {
	private final HashMap<Integer, Object> fields = new HashMap<>();
	protected Object tag;
	protected int flags;

	protected Object readRaw(int index) {
		return fields.get(index);
	}

	protected void writeRaw(Object raw, int index) {
		fields.put(index, raw);
	}

	public boolean hasField(int index) {
		return fields.containsKey(index);
	}

	/* The field's number, or the default when it is not set. */
	protected long readValue(Object raw, long defaultValue) {
		return raw == null ? defaultValue : (Long) raw;
	}

	protected boolean readValue(Object raw, boolean defaultValue) {
		return raw == null ? defaultValue : (Boolean) raw;
	}

	protected Object boolValue(boolean value) {
		return value;
	}

	protected Object longValue(long value) {
		return value;
	}

	protected Object encodeLong(long value) {
		return value;
	}

	protected void writeTag(Object tag) {
		this.tag = tag;
	}

	protected void writeFlags(int flags) {
		this.flags = flags;
	}
}
