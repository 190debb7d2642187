package MelroLor;

/* Monitor helpers. */
class Monitors {
	/* Wakes every thread waiting on the object; the caller holds its monitor. */
	public static void wakeAll(Object monitor) {
		monitor.notifyAll();
	}
}
