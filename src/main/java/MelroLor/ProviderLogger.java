package MelroLor;

import java.text.SimpleDateFormat;
import java.util.Date;

/* Log helpers of the provider. */
class ProviderLogger {
	/* The current local time, e.g. 2026-12-10T23:15:02.123. */
	public static String currentTimestamp() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
	}
}
