package MelroLor;

import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;

public class ComponentAdaptersTest {

	static final Class<?>[] ADAPTERS = { ForwardingClient.class, ParserDelegate.class, ForwardingListener.class,
			XmlEngineAdapter.class, CallbackForwarder.class, SshSessionAdapter.class, ProtocolLoggerAdapter.class,
			FormatterWrapper.class };

	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/* The adapter's engine: its one field besides the listener. */
	static Object engineOf(Object adapter) throws Exception {
		for (Field f : adapter.getClass().getDeclaredFields())
			if (!f.getName().equals("listener"))
				return field(adapter, f.getName());
		return null;
	}

	static Object recorder(Class<?> type, List<Object[]> calls) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			calls.add(new Object[] { m.getName(), a });
			return null;
		});
	}

	/* A value per parameter that differs from every other parameter's. */
	static Object[] argsFor(Class<?>[] types) {
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			Class<?> t = types[i];
			args[i] = t == int.class ? (Object) (i + 1) : t == long.class ? (Object) (i + 100L)
					: t == boolean.class ? (Object) (i % 2 == 0) : t == String.class ? "s" + i
					: t == byte[].class ? new byte[] { (byte) i } : t == boolean[].class ? new boolean[i + 1]
					: t == int[].class ? new int[] { i } : new String[] { "a" + i };
		}
		return args;
	}

	@Test
	public void eachEngineEventReachesTheUserListenerWithItsArguments() throws Exception {
		for (Class<?> c : ADAPTERS) {
			Constructor<?> ctor = Arrays.stream(c.getConstructors()).filter(k -> k.getParameterCount() == 1).findFirst().get();
			List<Object[]> calls = new ArrayList<>();
			Object adapter = ctor.newInstance(recorder(ctor.getParameterTypes()[0], calls));
			Object events = field(engineOf(adapter), "listener");
			assertSame(c.getName(), adapter, events);
			Object quiet = field(engineOf(c.getConstructor().newInstance()), "listener");
			Method[] methods = c.getInterfaces()[0].getMethods();
			for (Method m : methods) {
				Object[] args = argsFor(m.getParameterTypes());
				m.invoke(events, args);
				Object[] call = calls.get(calls.size() - 1);
				assertEquals(m.getName().replaceFirst("^log", "on"), call[0]);
				assertArrayEquals(c.getName() + "." + m.getName(), args, (Object[]) call[1]);
				m.invoke(quiet, args);
			}
			assertEquals(methods.length, calls.size());
		}
	}

	@Test
	public void enginesHoldTheDefaultsTheAdaptersSet() {
		List<Object[]> calls = new ArrayList<>();
		ForwardingClient client = new ForwardingClient((ClientListener) recorder(ClientListener.class, calls), "owner");
		assertEquals("60", client.getString("Timeout"));
		assertEquals("false", client.getString("Compression"));
		assertEquals("0", new ForwardingClient().getString("Retries"));
		assertEquals("", new ParserDelegate().getValue("Host"));
		assertEquals("60", new ParserDelegate((ClientListener) recorder(ClientListener.class, calls)).getValue("Timeout"));
		assertEquals("3305", new ForwardingListener().getOption("Port"));
		assertEquals("false", new ForwardingListener().getOption("Secure"));
		assertEquals("0", new CallbackForwarder().query("AuthScheme"));
		assertEquals("60", new CallbackForwarder().query("Timeout"));
		SshSessionAdapter ssh = new SshSessionAdapter((SshLogger) recorder(SshLogger.class, calls));
		assertEquals("22", ssh.getString("Port"));
		assertEquals("none,zlib", ssh.getString("CompressionAlgorithms"));
		assertEquals("", ssh.getString("MacAlgorithms"));
		assertEquals("0", ssh.getString("RekeyLimit"));
		assertEquals("0", new ProtocolLoggerAdapter().getString("Timeout"));
		assertEquals("", new ProtocolLoggerAdapter().getString("Certificate"));
		assertEquals("x", new FormatterWrapper().convert("x"));
		assertEquals("", new FormatterWrapper().convert(null));
		assertEquals("x", new XmlEngineAdapter().formatText("x"));
		assertTrue(calls.isEmpty());
	}

	@Test
	public void anUnknownPropertyIsTheEnginesErrorWrapped() {
		List<Function<String, String>> getters = Arrays.asList(new ForwardingClient()::getString, new ParserDelegate()::getValue,
				new ForwardingListener()::getOption, new CallbackForwarder()::query, new SshSessionAdapter()::getString,
				new ProtocolLoggerAdapter()::getString);
		for (Function<String, String> getter : getters) {
			try {
				getter.apply("NoSuchProperty");
				fail();
			} catch (RuntimeWrapperException ex) {
				assertEquals(201, ((ContentException) ex.getCause()).getCode());
			}
		}
	}

	static void assertEntries(Object adapter, String command) throws Exception {
		List<ContentEntry> entries = ((ComponentEngine) engineOf(adapter)).entries;
		assertEquals(2, entries.size());
		assertArrayEquals(new String[] { command }, entries.get(0).fields);
		assertEquals(7, entries.get(1).code);
		assertArrayEquals(new String[] { "a", "b", "c" }, entries.get(1).fields);
	}

	@Test
	public void commandsAndRowsReachTheEngine() throws Exception {
		ForwardingClient client = new ForwardingClient();
		client.sendCommand("LIST");
		client.sendCommandFields(7, "a", "b", "c");
		assertEntries(client, "LIST");
		ParserDelegate twin = new ParserDelegate();
		twin.addText("text");
		twin.addEntry(7, "a", "b", "c");
		assertEntries(twin, "text");
		CallbackForwarder forwarder = new CallbackForwarder();
		forwarder.sendCommand("NOOP");
		forwarder.sendRow(7, "a", "b", "c");
		assertEntries(forwarder, "NOOP");
	}

	@Test
	public void onValueHandsTheOrdinalsToTheSink() {
		List<String> got = new ArrayList<>();
		CellSetCallback callback = new CallbackAdapter((source, axis) -> got.add(source + "/" + axis));
		callback.onValue(new byte[] { 1 }, "12.5", 40000000000L, 3);
		assertEquals(Arrays.asList("40000000000/3"), got);
		new CallbackAdapter(null).onValue(null, null, 1L, 2);
	}
}
