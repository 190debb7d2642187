/*
 * Turns a parsed element into its tag handler by testing the element's local name against each
 * handler's keyword set in a fixed order and taking the first match. The chosen handler is stored
 * on the element, so later calls for the same element return null. The element is attached to its
 * parent when the parent's handler is a ParentElement. Names that match no built-in set fall back
 * to registered operations; otherwise a BuildException is thrown. A BuildException is also thrown,
 * before any matching, for qualified names without a known prefix. Push keywords become a CallTag
 * marked as a push when any attribute name starts with "op".
 */
package MelroLor;

import java.util.Enumeration;

public class Validator
{
    /**
     * A null result means the element was already handled, and callers have nothing new to add.
     */
    public static Tag parseStatement(ElementNode sourceInfo) throws BuildException
    {
        // Keywords are matched on the local name only, while the prefix is validated separately
        // from the qualified name below.
        String keyword = sourceInfo.getLocalName();
        Tag statement = null;

        //If the current statement has already been parsed, return null
        if (sourceInfo.tag != null) return null;

        // This runs before any keyword test, so an unknown prefix fails even when the local name
        // is a valid keyword.
        if (!ExtensionSpec.hasKnownPrefix(sourceInfo.getQualifiedName())) throw new BuildException("rsb:parse", "Could not recognize the keyword '" + sourceInfo.getQualifiedName() + "'. Please verify the keyword name.", sourceInfo);

        //Create a tag handler for the statement.
        if (FirstTag.KEYWORDS.matches(keyword))
            statement = new FirstTag(sourceInfo);

        else if (SetTag.KEYWORDS.matches(keyword))
            statement = new SetTag(sourceInfo);

        else if (UnsetTag.KEYWORDS.matches(keyword))
            statement = new UnsetTag(sourceInfo);

        else if (CheckTag.KEYWORDS.matches(keyword))
            statement = new CheckTag(sourceInfo);

        else if (CallTag.KEYWORDS.matches(keyword))
            statement = new CallTag(sourceInfo);

        else if (EqualsTag.KEYWORDS.matches(keyword))
            statement = new EqualsTag(sourceInfo);

        else if (NotEqualsTag.KEYWORDS.matches(keyword))
            statement = new NotEqualsTag(sourceInfo);

        else if (ExistsTag.KEYWORDS.matches(keyword))
            statement = new ExistsTag(sourceInfo);

        else if (LastElement.KEYWORDS.matches(keyword))
            statement = new LastElement(sourceInfo);

        else if (ElseTag.KEYWORDS.matches(keyword))
            statement = new ElseTag(sourceInfo);

        else if (EnumTag.KEYWORDS.matches(keyword))
            statement = new EnumTag(sourceInfo);

        else if (MapTag.KEYWORDS.matches(keyword))
            statement = new MapTag(sourceInfo);

        else if (MatchTag.KEYWORDS.matches(keyword))
            statement = new MatchTag(sourceInfo);

        else if (CaseTag.KEYWORDS.matches(keyword))
            statement = new CaseTag(sourceInfo);

        else if (DefaultTag.KEYWORDS.matches(keyword))
            statement = new DefaultTag(sourceInfo);

        else if (SelectTag.KEYWORDS.matches(keyword))
            statement = new SelectTag(sourceInfo);

        else if (TryTag.KEYWORDS.matches(keyword))
            statement = new TryTag(sourceInfo);

        else if (CatchTag.KEYWORDS.matches(keyword))
            statement = new CatchTag(sourceInfo);

        else if (ThrowTag.KEYWORDS.matches(keyword))
            statement = new ThrowTag(sourceInfo);

        else if (BreakTag.KEYWORDS.matches(keyword))
            statement = new BreakTag(sourceInfo);

        else if (ContinueTag.KEYWORDS.matches(keyword))
            statement = new ContinueTag(sourceInfo);

        else if (ScriptTag.KEYWORDS.matches(keyword))
            statement = new ScriptTag(sourceInfo);

        else if (IncludeTag.KEYWORDS.matches(keyword))
            statement = new IncludeTag(sourceInfo);

        else if (ConditionElement.ifTagNames.matches(keyword))
            statement = new ConditionElement(sourceInfo);

        else if (InfoTag.KEYWORDS.matches(keyword))
            statement = new InfoTag(sourceInfo);

        else if (AttributeTag.KEYWORDS.matches(keyword))
            statement = new AttributeTag(sourceInfo);

        else if (InputTag.KEYWORDS.matches(keyword))
            statement = new InputTag(sourceInfo);

        else if (OutputTag.KEYWORDS.matches(keyword))
            statement = new OutputTag(sourceInfo);

        else if (ValidateTag.KEYWORDS.matches(keyword))
            statement = new ValidateTag(sourceInfo);

        else if (RenderTag.KEYWORDS.matches(keyword))
            statement = new RenderTag(sourceInfo);

        else if (RssFeedElement.PUSH_KEYWORDS.matches(keyword))
        {
            // Set when any attribute name begins with "op" in any letter case, such as "operation"
            // or "OP"; such elements become calls instead of feed elements.
            boolean ds_op_found = false;

            for (Enumeration e = sourceInfo.attributes.elements(); e.hasMoreElements(); )
                if (((XmlAttribute)e.nextElement()).getName().toLowerCase().startsWith("op"))
                {
                    ds_op_found = true;
                    // The first matching attribute settles the choice, so the scan stops there.
                    break;
                }

            if (ds_op_found)
            {
                CallTag push = new CallTag(sourceInfo);
                // Marks the CallTag as created from a push keyword rather than a plain call
                // keyword.
                push.setFromPush(true);

                statement = push;
            }
            else
                statement = new RssFeedElement(sourceInfo);
        }

        else if (NullTag.KEYWORDS.matches(keyword))
            statement = new NullTag(sourceInfo);

        else if (NotNullTag.KEYWORDS.matches(keyword))
            statement = new NotNullTag(sourceInfo);

        else if (LoopTag.KEYWORDS.matches(keyword))
            statement = new LoopTag(sourceInfo);

        else if (WhileTag.KEYWORDS.matches(keyword))
            statement = new WhileTag(sourceInfo);

        else if (ImportTagHandler.IMPORT_SPEC.matches(keyword))
            statement = new ImportTagHandler(sourceInfo);

        else if (CommentTag.KEYWORDS.matches(keyword))
            statement = new CommentTag(sourceInfo);


        //Verify if the userscript operation exists.
        else if (OperationRegistry.getOperations().containsKey(keyword))
            statement = new OperationCallTag(sourceInfo);

        else
            throw new BuildException("rsb:parse", "Could not recognize the keyword '" + keyword + "'. Please verify the keyword name.", sourceInfo);

        // The handler is stored before parent attachment, and it is the marker the early null
        // check reads, so a repeat call returns null instead of creating a second handler. A child
        // parsed before its parent is not attached here, because the parent's tag is still null at
        // that point.
        sourceInfo.tag = statement;

        //Check if the parent tag was already created and, if it was, add this
        //statement to it.
        if (sourceInfo.getParent() != null && sourceInfo.getParent().tag instanceof ParentElement)
            ((ParentElement)sourceInfo.getParent().tag).addChild(sourceInfo);


        return statement;
    }
}
