package MelroLor;

import java.util.Map;
import java.util.Stack;

/*
 * The session of a script run: the ops it may call and the ops being called.
 */
public class ScriptSession {
	public boolean namespacesEnabled = true;
	public final Stack<OperationFrame> callStack = new Stack<>();
	public Map<String, Executor> operations = OperationRegistry.getOperations();
}
