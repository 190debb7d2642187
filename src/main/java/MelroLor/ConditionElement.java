package MelroLor;

import java.util.Enumeration;

/**
 * <p>The ConditionElement class evaluates an if tag.</p>
 * <p>The condition is either an expression given in the <CODE>exp</CODE> attribute, or a check of an
 * attribute of an item, which is compared against a value using the given operator.</p>
 */
public class ConditionElement implements ParentElement, Tag {

    static final ExtensionSpec ifTagNames = new ExtensionSpec("if", "rsb:if", "api:if", "arc:if");

    private String tagName = null;
    protected ElementNode element;
    protected AttributeValue attrSource;
    protected AttributeValue itemSource;
    protected AttributeValue valueSource;
    protected AttributeValue expSource;
    protected String operator = "notnull";
    protected String action;

    protected Tag otherwise;

    private final static ExpressionCache<String, Boolean> resultCache = new ExpressionCache<String, Boolean>();

    public ConditionElement() {
        this.tagName = ifTagNames.resolveName("");
    }

    /**
    * Constructs and initializes a <CODE>ConditionElement</CODE> object.
    *
    * @param newElement The element whose attributes describe the condition.
    * @exception BuildException
    *   -if an attribute other than "attr", "value", "action", "item", "operator" or "exp" is given
    *   -if neither "attr" nor "exp" is given.
    */
    public ConditionElement(ElementNode newElement) throws BuildException {
        element = newElement;
        tagName = ifTagNames.resolveSource(element);
        XmlAttribute ele;
        otherwise = null;
        int i = 0;
        Enumeration attrList = element.attributes.elements();

        while (attrList.hasMoreElements())
        {
            ele = (XmlAttribute) attrList.nextElement();
            String attr = ele.getName();
            String value = ele.getValue();

            if (attr.equalsIgnoreCase("attr"))
                attrSource = new AttributeValue(value, element);
            else if (attr.equalsIgnoreCase("value"))
                valueSource = new AttributeValue(value, element);
            else if (attr.equalsIgnoreCase("action"))
                action = value;
            else if (attr.equalsIgnoreCase("item"))
                itemSource = new AttributeValue(value, element);
            else if (attr.equalsIgnoreCase("operator"))
                operator = StringUtils.toLowerCase(value);
            else if (attr.equalsIgnoreCase("exp"))
                expSource = new AttributeValue(value, element);
            else
                throw new BuildException(tagName, "Unknown attribute " + attr + ".", element);

            i++;
        }

        if (attrSource == null && expSource == null)
            throw new BuildException(tagName, "Attribute 'attr' or 'exp' must be specified for " + tagName + ".", element);
    }

    /**
    * Returns the boolean answer on the result of comparing strings or numbers.
    *
    * @param str1 The first string which has to be compared.
    * @param str2 The second string with which the first has to be compared to.
    * @return The result of applying the operator; lessthan and greaterthan compare numerically
    *               when both strings are numbers.
    */
    private boolean compareValues(String str1, String str2)
    {
        boolean result = false;

        if (operator.equals("equals"))
            return str1.equals(str2);

        if (operator.equals("equalsignorecase"))
            return str1.equalsIgnoreCase(str2);

        if (operator.equals("notequals"))
            return !str1.equals(str2);

        if (operator.equals("notequalsignorecase"))
            return !str1.equalsIgnoreCase(str2);

        try
        {
            double num1 = Double.parseDouble(str1);
            double num2 = Double.parseDouble(str2);

            if (operator.equals("lessthan"))
            {
                if (num1 < num2)
                    result = true;
            }
            else if (operator.equals("greaterthan"))
            {
                if (num1 > num2)
                    result = true;
            }
        }
        catch (Exception e)
        {
            if (operator.equals("lessthan"))
            {
                if (str1.compareTo(str2) < 0)
                    result = true;
            }
            else if (operator.equals("greaterthan"))
            {
                if (str1.compareTo(str2) > 0)
                    result = true;
            }
        }
        return result;
    }

    /**
    * <p>This method executes the elements present inside the if tag if the condition is true,
    * and then raises a break or continue if such an action is set.</p>
    *
    * <p>If the condition is false and the else element is set, just the else element is executed.</p>
    *
    * @param context An instance of the <CODE>ExecutionContext</CODE> object.
    * @exception ExecutionException
    *   -if the condition can't be checked
    *   -if a contained element fails.
    */
    @Override
    public void execute(ExecutionContext context) throws OlapException
    {
        ElementNode sub;
        Tag te;

        context.setLineNumber(element.lineNumber);
        context.pushTag(this);

        try
        {
            if (checkCondition(context)) {
                Enumeration enSubs = element.getChildren().elements();

                while (enSubs.hasMoreElements()) {
                    sub = (ElementNode) enSubs.nextElement();
                    te = (Tag) sub.tag;
                    if (te != null)
                        te.execute(context);
                }
                if (action != null) {
                    if (action.equalsIgnoreCase("break"))
                        throw new BreakException(element);
                    if (action.equalsIgnoreCase("continue"))
                        throw new ContinueException(element);
                }
            } else {
            if (otherwise != null)
                    otherwise.execute(context);
            }
        } catch (OlapException ex) {
            context.reportError(this, ex);
            throw ex;
        } finally {
            context.popTag(this);
        }
    }

    /**
    * Evaluates the condition of this element.
    *
    * @param context An instance of <CODE>ExecutionContext</CODE>.
    * @return The condition is checked.
    * @exception ExecutionException
    * - if the expression can't be parsed or evaluated<br>
    * - if the item or attribute does not exist for an operator other than null and notnull
    */
    protected boolean checkCondition(ExecutionContext context) throws OlapException
    {
        return evaluate(this, context);
    }

    public static boolean evaluate(ConditionElement cond, ExecutionContext context) throws OlapException
    {
        Variables atrVector = null;
        boolean result = false;
        String expResult;
        int exCount;
        String attrName = null;

        if (cond.expSource != null) {
            expResult = cond.expSource.resolve(context);
            if (StringUtils.isEmpty(expResult))
                return false;

            Boolean[] aResult = new Boolean[] { false };
            if (resultCache.tryGet(expResult, aResult))
                return aResult[0].booleanValue();

            ParsedExpression expression = null;
            try {
                expression = ParsedExpression.parse(expResult, 1);
            } catch (ExpressionException ex) {
                throw new BuildException(cond.getTagName(), "Cannot parse expression: " + expResult + ". Error: " + StringUtils.getErrorMessage(ex), cond.element);
            }

            if (expression == null)
                return result;

            String value = null;
            try {
                value = expression.evaluate(null);    // Evaluate the expression
            } catch (ExpressionException ex) {
                throw new BuildException(cond.getTagName(), "Failed to eval expression: " + expResult + ". Error: " + StringUtils.getErrorMessage(ex), cond.element);
            }

            try {
                result = StringUtils.parseBoolean(value, false);
            } catch (ConversionException ex) {
                // expression value is not a boolean, check for null/notnull
                result = !StringUtils.isEmpty(value);
            }
            resultCache.put(expResult, result);
            return result;
        }

        // === Get Right Item
        if (cond.itemSource != null)
            atrVector = context.getItem(cond.itemSource.resolve(context));

        // == Get Attr
        if (cond.attrSource != null) {
            int dotpos = -1;
            if ((dotpos = cond.attrSource.resolve(context).indexOf('.')) != -1) {
                atrVector = context.getItem(cond.attrSource.resolve(context).substring(0, dotpos));
                attrName = cond.attrSource.resolve(context).substring(dotpos + 1);
            } else {
                attrName = cond.attrSource.resolve(context);
                if (cond.itemSource == null)
                    atrVector = context.getCurrentItem();
            }
        }

        if (atrVector == null) {
            if (cond.operator.equals("null")) {
                result = true;
            } else if (cond.operator.equals("hasvalue")) {
                result = false;
            } else if (cond.operator.equals("notnull")) {
                result = false;
            } else {
                String objectType = "";
                if (cond.itemSource != null) {
                    objectType = "Item " + cond.itemSource.resolve(context);
                } else if (cond.attrSource != null) {
                    objectType = "Attribute " + cond.attrSource.resolve(context);
                }

                throw new BuildException(cond.getTagName(), objectType + " does not exist, only null and notnull operators can be evaluated.", cond.element);
            }
        } else if (attrName != null) {
            Variables resultContext = null;
            exCount = atrVector.getCount(attrName);
            String value = null;

            if (cond.valueSource != null)
                value = cond.valueSource.resolve(context);

            if (exCount > 0 && value != null) {
                String attrValue = atrVector.getValue(attrName);
                result = cond.compareValues(attrValue, value);
            } else {
                if (cond.operator.equals("null"))
                    result = (exCount == 0);
                else if (cond.operator.equals("notnull"))
                    result = (exCount > 0);
                else if (cond.operator.equals("hasvalue")) {
                    String attrValue = atrVector.getValue(attrName);
                    result = (attrValue != null && !attrValue.equals("")) ? true : false;
                }
                else
                {
                    if (exCount > 1)
                        throw new BuildException(cond.getTagName(), "The attribute '" + attrName + "' has more than one value. It cannot be compared with a single value.", cond.element);

                    if (exCount == 0)
                        throw new BuildException(cond.getTagName(), "The attribute '" + attrName + "' does not exist.", cond.element);
                    else
                        throw new BuildException(cond.getTagName(), "The value '" + cond.valueSource + "' against which the attribute '" + attrName + "' was being compared evaluates to null.", cond.element);
                }
            }
        } else {
            if (cond.operator.equals("notnull"))
                result=true;
            else if (!cond.operator.equals("null"))
                throw new BuildException(cond.getTagName(), "Only null and notnull operators can be evaluated on items, attribute must be specifed for other operators.", cond.element);
        }

        return result;
    }

    @Override
    public void addChild(ElementNode child) {
        if (child.tag instanceof ElseTag) {
            element.removeChild(child);
            otherwise = (ElseTag)child.tag;
        }
    }

    public String getTagName() {
        return tagName;
    }

}
