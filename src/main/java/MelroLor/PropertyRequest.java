package MelroLor;

/* One get or set of a named component setting. */
class PropertyRequest {
	private final String name;
	private final String value;
	private final boolean get;

	/* A get of the setting. */
	public PropertyRequest(String name) {
		this.name = name;
		this.value = null;
		this.get = true;
	}

	/* A set of the setting to the value. */
	public PropertyRequest(String name, String value) {
		this.name = name;
		this.value = value;
		this.get = false;
	}

	public String getName() {
		return name;
	}

	/* Names this setting, ignoring case. */
	public boolean is(String setting) {
		return name.equalsIgnoreCase(setting);
	}

	public boolean isGet() {
		return get;
	}

	public String getValue() {
		return value;
	}

	public boolean getBooleanValue() {
		return Boolean.parseBoolean(value);
	}

	public int getIntValue() throws ConfigException {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException ex) {
			throw new ConfigException("Not a number for " + name + ": " + value + ".");
		}
	}
}
