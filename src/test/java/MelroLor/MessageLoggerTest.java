package MelroLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MessageLoggerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// A delegate that writes down the events it gets.
	static class Recorder implements TraceListener {
		final ArrayList<String> events = new ArrayList<>();

		public void onStatus(String text) { events.add("status " + text); }
		public void onHeaders(String direction, String sender, String receiver, String[] headers) { events.add("headers " + direction + " from " + sender + " to " + receiver + " " + headers.length); }
		public void onTransactionEnd(String type, String result, String text) { events.add("end " + type + " " + result + " " + text); }
		public void onMessage(String direction, String sender, String receiver, String text) { events.add("message " + direction + " from " + sender + " to " + receiver + " " + text); }
		public void onProgress(String partner, String text, int percent) { events.add("progress " + partner + " " + percent); }
		public void onDataTrace(long id, int offset, int length, boolean[] flags) { events.add("data " + id + " " + offset + " " + length); }
		public void onEvent(int type, String text) { events.add("event " + type + " " + text); }
		public void onData(String name, byte[] data) { events.add("bytes " + name + " " + data.length); }
	}

	static String get(MessageLogger logger, String name) throws ConfigException {
		return logger.handleProperty(new PropertyRequest(name));
	}

	static void set(MessageLogger logger, String name, String value) throws ConfigException {
		logger.handleProperty(new PropertyRequest(name, value));
	}

	@Test
	public void settingsAreReadAndWrittenByName() throws Exception {
		MessageLogger logger = new MessageLogger(null, null);
		set(logger, "loglevel", "3");
		set(logger, "LogOptions", "Status,Payload");
		set(logger, "RequireSignature", "true");
		set(logger, "VerifyHeaders", "TRUE");
		set(logger, "TimeCFormat", "yyMMdd");
		set(logger, "LogFilename", "msg1");
		assertEquals("3", get(logger, "LogLevel"));
		assertEquals(3, logger.getLogLevel());
		assertEquals("status,payload", get(logger, "LogOptions"));
		assertEquals("true", get(logger, "RequireSignature"));
		assertTrue(logger.isRequireSignature());
		assertEquals("false", get(logger, "RequireEncryption"));
		assertEquals("true", get(logger, "VerifyHeaders"));
		assertEquals("yyMMdd", get(logger, "TimeCFormat"));
		assertEquals("msg1", logger.getLogFilename());
		assertEquals("", logger.handleProperty(new PropertyRequest("ValidatePGPParams", "true")));
	}

	@Test
	public void unknownSettingOrBadNumberIsAConfigError() {
		MessageLogger logger = new MessageLogger(null, null);
		for (String[] s : new String[][] { { "NoSuchSetting", "1" }, { "LogLevel", "high" } }) {
			try {
				set(logger, s[0], s[1]);
				fail(s[0]);
			} catch (ConfigException expected) {
				assertTrue(expected.getMessage().contains(s[0]));
			}
		}
	}

	@Test
	public void transactionIdVariableIsResolved() {
		MessageLogger logger = new MessageLogger(null, null);
		logger.setTransactionId("T-17");
		StringBuffer sb = new StringBuffer("id=");
		assertTrue(logger.resolveVariable(sb, "transactionid"));
		assertFalse(logger.resolveVariable(sb, "ReceiptId"));
		assertEquals("id=T-17", sb.toString());
	}

	@Test
	public void traceEventsReachTheDelegate() {
		Recorder rec = new Recorder();
		MessageLogger logger = new MessageLogger(rec, null);
		logger.onHeaders("out", "alice", "bob", new String[] { "a", "b" });
		logger.onMessage("in", "bob", "alice", "hi");
		logger.onTransactionEnd("send", "ok", "done");
		logger.onProgress("bob", "x", 50);
		logger.onDataTrace(7L, 2, 3, new boolean[0]);
		logger.onEvent(1, "queued");
		logger.onData("part", new byte[4]);
		logger.onStatus("ready");
		assertEquals("[headers out from alice to bob 2, message in from bob to alice hi, end send ok done, progress bob 50, data 7 2 3, event 1 queued, bytes part 4, status ready]", rec.events.toString());
	}

	@Test
	public void statusLinesAreLoggedOnlyWhenLogOptionsAskForThem() throws Exception {
		File dir = folder.newFolder();
		File log = new File(dir, "m1.log");
		MessageLogger logger = new MessageLogger(null, null);
		logger.setLogDirectory(dir.getPath());
		logger.setLogFilename("m1");
		logger.onStatus("one");
		logger.setLogOptions("errors");
		logger.onStatus("two");
		logger.setLogOptions("all");
		logger.onStatus("three");
		assertEquals("one\r\nthree\r\n", new String(Files.readAllBytes(log.toPath()), "UTF-8"));
		try {
			logger.setLogDirectory(new File(dir, "missing").getPath());
			fail();
		} catch (ConfigException expected) {
		}
	}
}
