package MelroLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EventDispatcherTest {
	private final LinkedBlockingQueue<Variables> rows = new LinkedBlockingQueue<>();
	private final CommandListener console = rows::add;
	private EventDispatcher dispatcher;
	private String errorEvent;
	private volatile Thread workerThread;

	@Before
	public void setUp() {
		errorEvent = OperationRegistry.errorEvent;
		OperationRegistry.errorEvent = "test.error";
		// echoes its input with the op's name
		Executor echo = (input, context, sink) -> {
			workerThread = Thread.currentThread();
			Variables row = Variables.copy(input, false);
			row.set("op", "echo");
			sink.row(row);
		};
		OperationRegistry.getOperations().put("test.echo", echo);
		OperationRegistry.getOperations().put("test.error", echo);
		OperationRegistry.getOperations().put("test.fail", (input, context, sink) -> {
			throw new OlapException("42", "disk full");
		});
		dispatcher = new EventDispatcher(new OperationRegistry());
	}

	@After
	public void tearDown() {
		dispatcher.stop();
		OperationRegistry.errorEvent = errorEvent;
		QueryResolver.setSuspended(false);
		for (String op : new String[] { "test.echo", "test.error", "test.fail" })
			OperationRegistry.getOperations().remove(op);
	}

	private Variables next() throws InterruptedException {
		return rows.poll(5, TimeUnit.SECONDS);
	}

	private static Variables args(String name, String value) {
		Variables v = new Variables();
		v.set(name, value);
		return v;
	}

	@Test
	public void firedEventRunsItsOpOnTheWorkerThread() throws Exception {
		dispatcher.fireEvent("test.echo", args("name", "Ann"), console);
		Variables row = next();
		assertEquals("Ann", row.getValue("name"));
		assertEquals("echo", row.getValue("op"));
		assertTrue(workerThread != Thread.currentThread() && workerThread.isDaemon());
	}

	@Test
	public void failingEventFiresTheErrorEvent() throws Exception {
		dispatcher.fireEvent("test.fail", args("name", "Ann"), console);
		Variables error = next();
		assertEquals("test.fail", error.getValue("script"));
		assertEquals("error", error.getValue("type"));
		assertTrue(error.getValue("message").startsWith("Exception caused when trying to execute the event test.fail.\n"));
		assertTrue(error.getValue("message").contains("disk full"));
		assertTrue(error.getValue("timestamp").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
	}

	@Test
	public void failingErrorEventFiresNoOtherErrorEvent() throws Exception {
		OperationRegistry.errorEvent = "test.fail";
		dispatcher.fireEvent("test.fail", null, console);
		dispatcher.fireEvent("test.echo", args("n", "1"), console);
		assertEquals("1", next().getValue("n"));
		dispatcher.fireEvent("test.echo", args("n", "2"), console);
		assertEquals("2", next().getValue("n"));
		assertTrue(rows.isEmpty());
	}

	@Test
	public void nothingIsQueuedWhileSuspendedForAnEmptyNameOrWithoutEngine() throws Exception {
		QueryResolver.setSuspended(true);
		dispatcher.fireEvent("test.echo", args("n", "suspended"), console);
		QueryResolver.setSuspended(false);
		dispatcher.fireEvent("", args("n", "empty"), console);
		dispatcher.fireEvent("test.unknown", args("n", "unknown"), console);
		new EventDispatcher(null).fireEvent("test.echo", args("n", "no engine"), console);
		dispatcher.fireEvent("test.echo", args("n", "last"), console);
		assertEquals("last", next().getValue("n"));
		assertNull(rows.poll(200, TimeUnit.MILLISECONDS));
	}

	@Test
	public void stopEndsTheWaitingWorker() throws Exception {
		dispatcher.fireEvent("test.echo", args("n", "1"), console);
		next();
		while (workerThread.getState() != Thread.State.WAITING)
			Thread.sleep(10);
		dispatcher.stop();
		workerThread.join(5000);
		assertFalse(workerThread.isAlive());
	}
}
