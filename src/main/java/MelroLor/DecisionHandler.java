package MelroLor;

/* A policy that decides on a context and is told the decisions taken. */
abstract class DecisionHandler {
	protected final String description;

	public DecisionHandler(String description) {
		this.description = description;
	}

	public abstract void record(DecisionContext context, Decision kind);

	public abstract Decision decide(DecisionContext context);
}
