package MelroLor;

import java.util.ArrayList;

/*
 * The worker thread of an EventDispatcher: takes the queued events in order and
 * runs each through the op the engine registers under the event's name, the rows
 * going to the event's console. An event no op handles is dropped. A failing run
 * queues the registry's error event, unless the failing event is the error event.
 */
class EventWorker implements Runnable {
	public boolean stopped;

	private final OperationRegistry engine;
	private final ArrayList<QueuedEvent> queue;

	public EventWorker(OperationRegistry engine, ArrayList<QueuedEvent> queue) {
		this.engine = engine;
		this.queue = queue;
	}

	@Override
	public void run() {
		while (true) {
			QueuedEvent evt;
			synchronized (queue) {
				try {
					while (queue.isEmpty() && !stopped)
						queue.wait();
				} catch (InterruptedException ex) {
					return;
				}
				if (stopped)
					return;
				evt = queue.remove(0);
			}
			Executor op = engine.getOperations().get(evt.event);
			if (op == null)
				continue;
			Variables args = evt.args != null ? evt.args : new Variables();
			try {
				op.run(args, new ExecutionContext(null, args), evt.console != null ? evt.console : row -> {});
			} catch (Throwable th) {
				String error = OperationRegistry.errorEvent;
				if (!StringUtils.isEmpty(error) && !evt.event.equalsIgnoreCase(error)) {
					Variables ev = new Variables();
					ev.set("message", "Exception caused when trying to execute the event " + evt.event + ".\n" + ThrowableFormatter.format(th));
					ev.set("script", evt.event);
					ev.set("type", "error");
					ev.set("timestamp", ProviderLogger.currentTimestamp());
					synchronized (queue) {
						queue.add(new QueuedEvent(error, ev, evt.console, null, null, null));
					}
				}
			}
		}
	}
}
