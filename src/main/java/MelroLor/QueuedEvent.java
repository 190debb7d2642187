package MelroLor;

/* An event waiting for the EventWorker: its name, arguments, console and text items. */
class QueuedEvent {
	public final String event;
	public final Variables args;
	public final CommandListener console;
	public final Variables textContent;
	public final Variables textTag;
	public final Options nodeContent;

	public QueuedEvent(String event, Variables args, CommandListener console, Variables textContent, Variables textTag, Options nodeContent) {
		this.event = event;
		this.args = args;
		this.console = console;
		this.textContent = textContent;
		this.textTag = textTag;
		this.nodeContent = nodeContent;
	}
}
