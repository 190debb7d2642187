package MelroLor;

/* A frame queued on a channel, under the serial id the channel gives it. */
public class ChannelFrame {
	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
