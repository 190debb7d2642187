package MelroLor;

/*
 * An event waiting for the EventWorker: its name, arguments and console. The text
 * items and node content EventDispatcher hands on are not kept: the worker reads none.
 */
class QueuedEvent {
	public final String event;
	public final Variables args;
	public final CommandListener console;

	public QueuedEvent(String event, Variables args, CommandListener console, Variables textContent, Variables textTag, Options nodeContent) {
		this.event = event;
		this.args = args;
		this.console = console;
	}
}
