package MelroLor;

/* A condition that is pending until something ends; the stop handler is told when it stops. */
abstract class ConditionCheck {
	protected final StopHandler stopHandler;

	public ConditionCheck(StopHandler stopHandler) {
		this.stopHandler = stopHandler;
	}

	protected abstract boolean isPending();
}
