package MelroLor;

import java.util.Enumeration;

public class LastElement implements Tag{
	static final ExtensionSpec KEYWORDS = new ExtensionSpec("last", "rsb:last", "api:last", "arc:last");
	
	private ElementNode elementNode = null;
	private String lastName         = null;
	  
	public LastElement(ElementNode elementNode) throws BuildException {
		this.elementNode = elementNode;
		
		lastName = KEYWORDS.resolveSource(elementNode);
		Validator.parseStatement(this.elementNode.getParent());
		
		if(!(this.elementNode.getParent().tag instanceof CallTag) && !(this.elementNode.getParent().tag instanceof EnumTag))			
			throw new BuildException(getLastName(),getLastName() + " can only be within " + ExtensionSpec.withPrefix(getLastName(), "call") + " or " + ExtensionSpec.withPrefix(getLastName(), "enum") + ".", this.elementNode);
		
		if(elementNode.attributes != null && elementNode.attributes.size() != 0 )
			throw new BuildException(getLastName(), getLastName() + " should not have any attributes.", this.elementNode);
	}
	
	@Override
	public void execute(ExecutionContext context) throws OlapException {
		ElementNode sub;
		Tag         te;

		context.setLineNumber(elementNode.lineNumber);
		context.pushTag(this);

		try {
			Enumeration enSubs = elementNode.getChildren().elements();

			while(enSubs.hasMoreElements()) {
				sub = (ElementNode)enSubs.nextElement();
				te = (Tag)sub.tag;
				
				if(te != null)
					te.execute(context);
			}
		} catch(OlapException ee) {
			context.reportError(this, ee);
			throw ee;
		} finally {
			context.popTag(this);
		}
	}
	
	public String getLastName() {
		return lastName;
	}
}
