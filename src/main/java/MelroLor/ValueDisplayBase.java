package MelroLor;

/* A value display with its enabled and active flags. */
class ValueDisplayBase {
	protected ValueDisplay display;
	protected boolean enabled;
	protected boolean active;

	public ValueDisplayBase(ValueDisplay display, boolean enabled, boolean active) {
		this.display = display;
		this.enabled = enabled;
		this.active = active;
	}
}
