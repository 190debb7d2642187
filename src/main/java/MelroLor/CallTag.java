package MelroLor;

/*
 * rsb:call op="name" [in="item"] (and rsb:push op="name"): runs the op on the input
 * item (_input by default). Each output row becomes the current item while the
 * statements inside run; a push op pushes each row itself. rsb:last statements
 * run once after the last row. rsb:if action="continue" skips to the next row,
 * action="break" ends the rows.
 */
public class CallTag extends BlockTag {
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("call", "rsb:call", "api:call", "arc:call");

	private AttributeValue op;
	private AttributeValue in;
	private boolean fromPush;

	public CallTag(ElementNode node) throws BuildException {
		super(node);
		for (XmlAttribute attribute : node.attributes) {
			String name = attribute.getName().toLowerCase();
			if (name.startsWith("op"))
				op = new AttributeValue(attribute.getValue(), node);
			else if (name.equals("in"))
				in = new AttributeValue(attribute.getValue(), node);
			else
				throw new BuildException(node.getQualifiedName(), "Unknown attribute " + attribute.getName() + ".", node);
		}
		if (op == null)
			throw new BuildException(node.getQualifiedName(), "Attribute 'op' must be specified for " + node.getQualifiedName() + ".", node);
	}

	public void setFromPush(boolean fromPush) {
		this.fromPush = fromPush;
	}

	@Override
	protected void executeBody(ExecutionContext context) throws OlapException {
		String name = op.resolve(context);
		Executor executor = context.session.operations.get(name);
		if (executor == null)
			throw new OlapException("rsb:unknown_operation", "The operation '" + name + "' does not exist.");
		String inName = in == null ? "_input" : in.resolve(context);
		Variables input = context.getItem(inName);
		if (input == null)
			throw new BuildException(node.getQualifiedName(), "No such item " + inName, node);

		Variables[] last = { null };
		context.session.callStack.push(new OperationFrame(executor));
		try {
			executor.run(input, context, row -> {
				last[0] = row;
				context.enterItem(row);
				try {
					executeChildren(context, false);
					if (fromPush)
						context.pushItem(row);
				} catch (ContinueException ex) {
				} finally {
					context.exitItem();
				}
			});
		} catch (BreakException ex) {
		} finally {
			context.session.callStack.pop();
		}
		if (last[0] != null) {
			context.enterItem(last[0]);
			try {
				executeChildren(context, true);
			} finally {
				context.exitItem();
			}
		}
	}

	private void executeChildren(ExecutionContext context, boolean lastTags) throws OlapException {
		for (ElementNode child : node.getChildren())
			if (child.tag != null && (child.tag instanceof LastElement) == lastTags)
				((Tag) child.tag).execute(context);
	}
}
