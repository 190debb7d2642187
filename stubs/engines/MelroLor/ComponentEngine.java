package MelroLor;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in (stubs/engines): the base of the stand-ins for the outside component
 * engines the adapters wrap. What the adapters' engines share: the settings they were given, read back
 * as text under the setter's name ("Host" for setHost), and the entries
 * handed to them, in order. initializing is set while an adapter applies
 * its defaults.
 */
public abstract class ComponentEngine {

	public boolean initializing;

	public final List<ContentEntry> entries = new ArrayList<>();

	protected final Object owner;

	private final Map<String, Object> settings = new HashMap<>();

	protected ComponentEngine(Object owner) {
		this.owner = owner;
	}

	protected void set(String name, Object value) {
		settings.put(name, value);
	}

	protected String text(String name) {
		if (!settings.containsKey(name))
			throw new ContentException(201, "Unknown property: " + name);
		Object value = settings.get(name);
		return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.ISO_8859_1) : String.valueOf(value);
	}
}
