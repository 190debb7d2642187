package MelroLor;

/* One get-or-set request for a named configuration setting. */
class ConfigRequest {

	private String name;

	/* null for a get */
	private String value;

	public ConfigRequest(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public boolean is(String key) {
		return name.equalsIgnoreCase(key);
	}

	public boolean isGet() {
		return value == null;
	}

	public String getValue() {
		return value;
	}

	public boolean getBoolean() {
		return "true".equalsIgnoreCase(value);
	}
}
