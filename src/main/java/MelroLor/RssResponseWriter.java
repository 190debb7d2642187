/*
 * Streams query results as an RSS 2.0 document. The first call to writeRow, writeFooter or
 * writeError writes the XML declaration, the rss root with its namespace declarations and the
 * channel preamble; each writeRow then adds one item, and writeFooter closes channel and rss. Text
 * collects in a buffer that flushOutput encodes as UTF-8, writes and clears after every call.
 * initialize should run first, because it fills responseInfo and picks the operation whose channel
 * XML the header emits. nsDeclarations, shared by header and items, maps each prefix declared on
 * the root to its declaration.
 */
package MelroLor;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class RssResponseWriter implements ResultWriter {
	private boolean headerWritten = false;
	public Variables responseInfo = null;
	public OutputStream outputStream = null;
	private StringBuffer buffer = new StringBuffer();
	private Executor operation = null;
	private NamespaceDeclaration nsTracker = new NamespaceDeclaration();
	private Hashtable nsDeclarations = new Hashtable();

	private void appendListInfo(Variables row) {
		if (row == null) {
			return;
		}

		buffer.append("<ls:treatAs>list</ls:treatAs>\n");
		buffer.append("<ls:listinfo>\n");

		// Only names with a prefix that the row can resolve get a sort entry. For example,
		// "dc:title" with dc known yields ns set to that URI and label "title", while "title" or
		// "zz:title" with an unknown zz are skipped.
		Vector names = row.getNames("*");
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.elementAt(i);
			int pos = name.indexOf(':');
			if (pos == -1) {
				continue;
			}
			String ns = row.getNamespace(name.substring(0, pos));
			if (ns == null) {
				continue;
			}
			String label = name.substring(pos + 1);
			buffer.append("<ls:sort ns=\"" + ns + "\" label=\"" + label + "\" RSBCXMLElement=\"" + label + "\"/>\n");
		}

		buffer.append("</ls:listinfo>\n");
	}

	private void writeHeader(ExecutionContext ctx, Variables data) {
		headerWritten = true;
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

		buffer.append("<rss version=\"2.0\" ");
		buffer.append("xmlns:rsb=\"http://www.feedserver.example/ns?FeedOps/v2/\" ");
		buffer.append("xmlns:ls=\"http://www.microsoft.com/schemas/rss/core/2005\" ");
		buffer.append("xmlns:dc=\"http://purl.org/dc/elements/1.1/\" ");

		nsDeclarations.put("rsb", "xmlns:rsb=\"http://www.feedserver.example/ns?FeedOps/v2/\"");
		buffer.append("xmlns:x=\"http://www.feedserver.example/ns?FeedOps/v2/anonymous/\" ");
		nsDeclarations.put("x", "xmlns:x=\"http://www.feedserver.example/ns?FeedOps/v2/anonymous/\"");
		nsDeclarations.put("ls", "xmlns:ls=\"http://www.microsoft.com/schemas/rss/core/2005\"");
		nsDeclarations.put("dc", "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"");

		// A responseInfo already set by initialize takes precedence; the context's variables are
		// only a fallback.
		if (ctx != null && responseInfo == null) {
			responseInfo = ctx.getVariables();
		}
		if (responseInfo != null) {
			responseInfo.set("rss:generator", QueryResolver.escapeXml("FeedServer - http://www.feedserver.example"));

			HashMap nsmap = responseInfo.getNamespaces();
			Enumeration nsenum = QueryResolver.keys(nsmap);
			// A prefix already in nsDeclarations, such as one of the four fixed ones, is not
			// declared again, so the root never repeats an attribute for a prefix.
			while (nsenum.hasMoreElements()) {
				String name = (String) nsenum.nextElement();
				String value = (String) nsmap.get(name);
				nsTracker.set(name, value);
				if (nsDeclarations.get(name) == null) {
					nsDeclarations.put(name, nsTracker.declaration);
					buffer.append(" " + nsTracker.declaration);
				}
			}

			buffer.append(QueryResolver.namespaceAttributes(responseInfo, nsDeclarations, false));
		}

		if (data != null) {
			buffer.append(QueryResolver.namespaceAttributes(data, nsDeclarations, false));
		}

		buffer.append(">");

		buffer.append("<channel>\n");

		// When rss:treatas is present, list info is written only if its value is "list", and the
		// variable is removed from responseInfo before the channel elements are built from it.
		// When it is absent, list info is always written.
		if (responseInfo != null && responseInfo.getValue("rss:treatas") != null) {
			if (responseInfo.getValue("rss:treatas").equals("list")) {
				appendListInfo(data);
			}
			responseInfo.remove("rss:treatas");
		} else {
			appendListInfo(data);
		}

		if (operation != null) {
			buffer.append(operation.getChannelXml());
		}

		if (responseInfo != null) {
			// Channel elements come from responseInfo, including the rss:generator set above;
			// namespaces are turned off because the root already declares them.
			RssItemBuilder row = new RssItemBuilder(nsDeclarations, true, responseInfo);

			row.writeNamespaces = false;

			buffer.append(row.build());
		} else {
			buffer.append("<generator>" + QueryResolver.escapeXml("FeedServer - http://www.feedserver.example") + "</generator>");
		}
	}

	@Override
	public void writeRow(ExecutionContext ctx, Variables data) throws OlapException {
		if (headerWritten == false) {
			writeHeader(ctx, data);
			headerWritten = true;
		}

		RssItemBuilder row = new RssItemBuilder(nsDeclarations, false, data);
		// Items carry their own namespace attributes unless the session disables them.
		if (ctx != null && ctx.session.namespacesEnabled == false) {
			row.writeNamespaces = false;
		}
		buffer.append(row.build());

		flushOutput(ctx);
	}

	public void writeFooter(ExecutionContext ctx) throws OlapException {
		if (headerWritten == false) {
			writeHeader(ctx, null);
			headerWritten = true;
		}

		buffer.append("</channel>\n");
		buffer.append("</rss>\n");
		flushOutput(ctx);
	}

	private void flushOutput(ExecutionContext ctx) throws OlapException {
		try {
			OutputStream outputstream = outputStream;

			byte returnbytes[] = Utf8.encode(buffer.toString());

			// The writer's own outputStream wins over the context's. When neither exists, the text
			// is dropped by the reset below.
			if (outputstream == null && ctx != null && ctx.outputStream != null) {
				outputstream = ctx.outputStream;
			}

			if (outputstream != null) {
				outputstream.write(returnbytes);
				outputstream.flush();
			}

			// The buffer is cleared only after a successful write, so on an exception the unsent
			// text stays in it.
			buffer = new StringBuffer();
		} catch (Exception e) {
			throw new OlapException("rsb:rss_repsonse", "Unable to write RSS to the response." + "The write failed because of the following error." + StringUtils.getErrorMessage(e));
		}
	}

	public void writeError(ExecutionContext ctx, OlapException e) throws OlapException {
		String emessage = "" + e.getMessage();

		if (headerWritten == false) {
			{
				boolean validwebreq = false;
				RestRequest restreq = RequestRegistry.current();
				if (restreq != null && validwebreq)
					try {
						restreq.getResponse().sendError(501, emessage);
					} catch (Exception ex) {
					} // just ignore any exception here
			}
			if (ctx != null && responseInfo == null)
				responseInfo = ctx.getVariables();
			// Title and description are set before writeHeader so that the channel built from
			// responseInfo reports the error.
			if (responseInfo != null) {
				responseInfo.set("rss:title", "Error: " + emessage);
				responseInfo.set("rss:description", "Error Code: " + e.getCode() + " -- " + "Error Description: " + emessage);
			}
			writeHeader(ctx, null);
			headerWritten = true;
		}

		// The escaped error code and message follow the header or earlier items; the channel is
		// not closed here.
		buffer.append("<rsb:ecode>" + QueryResolver.escapeXml(e.getCode()) + "</rsb:ecode>");
		buffer.append("<rsb:emessage>" + QueryResolver.escapeXml(emessage) + "</rsb:emessage>");

		flushOutput(ctx);
	}

	@Override
	public void initialize(ExecutionContext ctx) throws OlapException {
		if (responseInfo == null) {
			responseInfo = ctx.getVariables();
		}

		// A non-empty call stack supplies the executor of its top frame. Otherwise the operation
		// is looked up by the _opname variable, and stays null if that variable is absent.
		if (ctx.session.callStack.size() > 0) {
			OperationFrame e = (OperationFrame) ctx.session.callStack.peek();
			if (e != null) {
				operation = e.getExecutor();
			}
		} else {
			String opname = responseInfo.getValue("_opname");
			if (opname != null) {
				operation = (Executor) ctx.session.operations.get(opname);
			}
		}
	}
}
