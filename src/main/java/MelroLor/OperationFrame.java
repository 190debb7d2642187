package MelroLor;

/*
 * One op being called, on the session's call stack.
 */
public class OperationFrame {
	private final Executor executor;

	public OperationFrame(Executor executor) {
		this.executor = executor;
	}

	public Executor getExecutor() {
		return executor;
	}
}
