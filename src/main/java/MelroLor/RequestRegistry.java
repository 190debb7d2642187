package MelroLor;

/*
 * The web request served on this thread. This program serves none: the scripts run
 * from the command line.
 */
public class RequestRegistry {
	public static RestRequest current() {
		return null;
	}
}
