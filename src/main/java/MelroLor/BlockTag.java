package MelroLor;

/*
 * The base of the script statements: keeps the run's line and tag bookkeeping
 * around the statement's body. A keyword whose body this program does not run
 * ends the run with an error when it is reached.
 */
public class BlockTag implements Tag {
	protected final ElementNode node;

	public BlockTag(ElementNode node) throws BuildException {
		this.node = node;
	}

	@Override
	public void execute(ExecutionContext context) throws OlapException {
		context.setLineNumber(node.lineNumber);
		context.pushTag(this);
		try {
			executeBody(context);
		} catch (OlapException ex) {
			context.reportError(this, ex);
			throw ex;
		} finally {
			context.popTag(this);
		}
	}

	protected void executeBody(ExecutionContext context) throws OlapException {
		throw new BuildException(node.getQualifiedName(), node.getQualifiedName() + " is not supported.", node);
	}

	protected void executeChildren(ExecutionContext context) throws OlapException {
		for (ElementNode child : node.getChildren())
			if (child.tag != null)
				((Tag) child.tag).execute(context);
	}
}
