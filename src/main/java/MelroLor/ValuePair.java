package MelroLor;

/* Two values and the kind of the pair. */
public class ValuePair {
	protected Object first;
	protected Object second;
	protected int kind;

	public ValuePair(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}
}
