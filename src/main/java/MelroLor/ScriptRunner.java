package MelroLor;

import java.io.OutputStream;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.helpers.DefaultHandler;

/*
 * The program's start: runs a catalog script with Name=Value inputs and writes
 * the RSS response on standard output; exits 1 when the script ends with an error.
 *
 *   java -cp target/classes MelroLor.ScriptRunner SYS_TABLES.RSD CatalogName=Sales
 */
public class ScriptRunner {

	public static void main(String[] args) throws OlapException {
		ScriptCatalog catalog = ScriptCatalog.getDefault();
		String script = args.length == 0 ? null : catalog.getScript(args[0]);
		if (script == null) {
			System.err.println("Usage: ScriptRunner <script> [Name=Value ...]; the scripts: " + String.join(", ", catalog.getScriptNames()));
			System.exit(2);
		}
		Variables input = new Variables();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq <= 0) {
				System.err.println("Not a Name=Value setting: " + args[i]);
				System.exit(2);
			}
			input.set(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		System.exit(run(script, input, System.out) ? 0 : 1);
	}

	// Runs a script on the input item, the RSS response written to out; false when it ended with an error.
	public static boolean run(String script, Variables input, OutputStream out) {
		RssResponseWriter writer = new RssResponseWriter();
		writer.outputStream = out;
		ExecutionContext context = new ExecutionContext(writer, input);
		try {
			writer.initialize(context);
			ElementNode root = parse(script);
			build(root);
			((Tag) root.tag).execute(context);
			writer.writeFooter(context);
			return true;
		} catch (OlapException | RuntimeException failure) {
			OlapException ex = ErrorFactory.wrap(failure);
			System.err.println("Error " + ex.getCode() + (context.getErrorLine() > 0 ? " at line " + context.getErrorLine() : "") + ": " + ex.getMessage());
			try {
				writer.writeError(context, ex);
				writer.writeFooter(context);
			} catch (OlapException ignored) {
			}
			return false;
		}
	}

	// The script's XML as a tree of nodes (prefixes kept in the names, no namespace processing).
	public static ElementNode parse(String script) throws OlapException {
		ElementNode[] top = new ElementNode[2];
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.newSAXParser().parse(new InputSource(new StringReader(script)), new DefaultHandler() {
				private Locator locator;

				@Override
				public void setDocumentLocator(Locator locator) {
					this.locator = locator;
				}

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					ElementNode node = new ElementNode(qName, top[1], locator == null ? 0 : locator.getLineNumber());
					for (int i = 0; i < attributes.getLength(); i++)
						node.attributes.add(new XmlAttribute(attributes.getQName(i), attributes.getValue(i)));
					if (top[0] == null)
						top[0] = node;
					top[1] = node;
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					top[1] = top[1].getParent();
				}
			});
		} catch (Exception ex) {
			throw new OlapException("rsb:parse", "The script is not well-formed XML: " + StringUtils.getErrorMessage(ex));
		}
		return top[0];
	}

	// Builds the tag of every statement through the Validator, parents first.
	public static void build(ElementNode node) throws OlapException {
		Validator.parseStatement(node);
		if (node.tag instanceof InfoTag)
			return;
		for (ElementNode child : new Vector<>(node.getChildren()))
			build(child);
	}
}
