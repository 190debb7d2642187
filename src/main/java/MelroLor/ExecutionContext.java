package MelroLor;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Stack;

/*
 * The state of one script run: the named items (_input holds the run's input
 * values), the current item, the ResultWriter that pushed items go to, the
 * output stream, options, flags and the session with the op call stack.
 */
public class ExecutionContext {
	public OutputStream outputStream;
	public final ExecutionOptions options = new ExecutionOptions();
	public final ScriptSession session = new ScriptSession();
	public int flags;
	// What the host hands to the requests of the ops (query, statement, behavior, statestore, pageprovider).
	public final HashMap<String, Object> attributes = new HashMap<>();

	private final ResultWriter writer;
	private final Variables variables = new Variables();
	private final HashMap<String, Variables> items = new HashMap<>();
	private final Stack<Variables> currentItems = new Stack<>();
	private final Stack<Variables> metaItems = new Stack<>();
	private final Stack<Integer> tagLines = new Stack<>();
	private int lineNumber;
	private int errorLine;

	public ExecutionContext(ResultWriter writer, Variables input) {
		this.writer = writer;
		items.put("_input", input);
		currentItems.push(input);
	}

	// The response's own values (rss:title, rss:generator, _opname ...).
	public Variables getVariables() {
		return variables;
	}

	public Variables getItem(String name) {
		return items.get(name.toLowerCase());
	}

	public Variables getCurrentItem() {
		return currentItems.peek();
	}

	public void enterItem(Variables item) {
		currentItems.push(item);
	}

	public void exitItem() {
		currentItems.pop();
	}

	public void enterMeta(Variables meta) {
		metaItems.push(meta);
	}

	public void exitMeta() {
		metaItems.pop();
	}

	// Hands an item to the run's ResultWriter as one row.
	public void pushItem(Variables item) throws OlapException {
		writer.writeRow(this, item);
	}

	public boolean isFlagSet(int flag) {
		return (flags & flag) != 0;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public void pushTag(Tag tag) {
		tagLines.push(lineNumber);
	}

	public void popTag(Tag tag) {
		lineNumber = tagLines.pop();
	}

	// Keeps the line of the innermost tag an error passed through; loop control is no error.
	public void reportError(Tag tag, OlapException ex) {
		if (errorLine == 0 && !(ex instanceof BreakException) && !(ex instanceof ContinueException))
			errorLine = tagLines.peek();
	}

	public int getErrorLine() {
		return errorLine;
	}
}
