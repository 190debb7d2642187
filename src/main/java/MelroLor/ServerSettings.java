package MelroLor;

import java.util.EnumMap;

/* The settings of a protocol server. */
class ServerSettings extends EnumMap<Setting, Integer> {
	private static final long serialVersionUID = 1L;

	ServerSettings() {
		super(Setting.class);
	}

	int getInt(Setting key, int defaultValue) {
		Integer value = get(key);
		return value == null ? defaultValue : value;
	}
}
