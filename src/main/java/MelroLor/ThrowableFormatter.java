package MelroLor;

import java.io.PrintWriter;
import java.io.StringWriter;

/* The text of a throwable for a report. */
class ThrowableFormatter {
	/* The throwable with its stack trace and causes. */
	public static String format(Throwable th) {
		StringWriter out = new StringWriter();
		th.printStackTrace(new PrintWriter(out));
		return out.toString();
	}
}
