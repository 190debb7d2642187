package MelroLor;

/* Two objects and the mode they are wrapped in. */
public class BaseWrapper {
	protected Object first;
	protected Object second;
	protected int mode;

	public BaseWrapper(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
