package MelroLor;

/*
 * Base of a component whose settings are read and written by name. A subclass
 * handles the names it knows and hands the others to super, where they are an error.
 */
abstract class ConfigurableComponent implements CryptoConfig {
	protected Object container;

	public ConfigurableComponent(Object container) {
		this.container = container;
	}

	public abstract int getLogLevel();

	public abstract void setLogLevel(int level);

	/* Gets (the value returned) or sets the setting the request names. */
	protected String handleProperty(PropertyRequest p) throws ConfigException {
		throw new ConfigException("Unknown setting: " + p.getName() + ".");
	}
}
