package MelroLor;

/* Text accumulator of a register set. */
class Register {

	private StringBuilder text = new StringBuilder();

	public void clear() {
		text.setLength(0);
	}

	public String getText() {
		return text.toString();
	}
}
