/*
 * Yields a name only for an AliasSource whose expression is an identifier Element with a name
 * starting "@@", and returns that name unchanged; every other node gives null.
 */
package MelroLor;

class ExpressionNameResolver extends QueryContext
{
    public static ExpressionNameResolver INSTANCE = new ExpressionNameResolver();

    @Override
    public String resolveName(Expression astNode) throws Exception
    {
        if (astNode instanceof AliasSource)
        {
            AliasSource fieldNode = (AliasSource)astNode;
            String value = null;
            
            if (fieldNode.getExpression() instanceof Element)
            {
                Element dataValueExp = (Element)fieldNode.getExpression();

                // getName is called, and its result assigned, only after isIdentifier returns
                // true.
                if (dataValueExp.isIdentifier() &&
                    (value = dataValueExp.getName()).startsWith("@@"))
                {
                    return value;
                }
            }
            
        }
        
        return null;
    }
}
