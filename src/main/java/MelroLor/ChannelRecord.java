package MelroLor;

/* A record of a channel; its status becomes 1 when the channel window is used up. */
public class ChannelRecord {
	private final long id;
	private int status;

	public ChannelRecord(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
