/*
 * Tag built from an element node whose attributes the constructor parses once into AttributeValue
 * fields. execute pushes the tag onto the context, runs renderFeed, reports and rethrows failures,
 * and pops the tag in every case. renderFeed picks a target item and sets rss:title and
 * rss:description on it, with the description captured from the child tags' output when no
 * description attribute exists. It then enters an optional meta item, pushes the target item, and
 * finally restores the earlier title and description values. currentItem is instance state that
 * each renderFeed call writes.
 */
package MelroLor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class RssFeedElement implements Tag
{
  /**
   * The value that resolveSource derives from the element becomes the tag name that getName
   * returns and that error messages use.
   */
  static final ExtensionSpec PUSH_KEYWORDS = new ExtensionSpec("push", "rsb:push", "api:push", "arc:push");

  private ElementNode feedElement = null;

  private Variables currentItem = null;

  private String typeName = null;

  private AttributeValue itemElement = null;
  private AttributeValue titleElement = null;
  private AttributeValue descriptionElement = null;
  private AttributeValue metaElement = null;
  private AttributeValue encodingElement = null;

  public RssFeedElement(ElementNode source)
    throws BuildException
  {
    this.feedElement = source;
    this.typeName = PUSH_KEYWORDS.resolveSource(source);

    // Matching ignores case: item and title must match exactly, while desc, meta and encod are
    // prefixes, so names such as description or encoding also match.
    Enumeration enumeration = this.feedElement.attributes.elements();
    while (enumeration.hasMoreElements()) {
      XmlAttribute attribute = (XmlAttribute)enumeration.nextElement();
      String name = attribute.getName();
      String value = attribute.getValue();

      if (name.equalsIgnoreCase("item")) {
        this.itemElement = new AttributeValue(value, this.feedElement);
      }
      else if (name.equalsIgnoreCase("title")) {
        this.titleElement = new AttributeValue(value, this.feedElement);
      }
      else if (name.toLowerCase().startsWith("desc")) {
        this.descriptionElement = new AttributeValue(value, this.feedElement);
      }
      else if (name.toLowerCase().startsWith("meta")) {
        this.metaElement = new AttributeValue(value, this.feedElement);
      }
      else if (name.toLowerCase().startsWith("encod"))
        this.encodingElement = new AttributeValue(value, this.feedElement);
      else
        throw new BuildException(getName(), "Unknown attribute " + name + ".", this.feedElement);
    }
  }

  @Override
  public void execute(ExecutionContext context)
    throws OlapException
  {
    // The line number is set before pushing so that reported errors point at this element.
    context.setLineNumber(this.feedElement.lineNumber);
    context.pushTag(this);
    try {
      renderFeed(this, context);
    } catch (OlapException ex) {
      context.reportError(this, ex);
      throw ex;
    } finally {
      context.popTag(this);
    }
  }

  public static void renderFeed(RssFeedElement push, ExecutionContext context)
    throws OlapException
  {
    String title = null;
    String description = null;
    Vector oldDescription = null;
    Vector oldTitle = null;
    boolean cdata = false;

    // cdata is turned on only when the encoding attribute resolves to cdata in any letter case,
    // for example CDATA.
    if ((push.encodingElement != null) && 
      (push.encodingElement.resolve(context).toLowerCase().equals("cdata")))
      cdata = true;
    if (push.itemElement != null) {
      push.currentItem = context.getItem(push.itemElement.resolve(context));

      if (push.currentItem == null) {
        throw new BuildException(push.getName(), "No such item " + push.itemElement.resolve(context), push.feedElement);
      }
      // When copyItems is on and feature flags 40 and 41 are both unset, rendering continues on a
      // copy of the named item, and remove("*") is called on the original.
      if ((context.options.copyItems) && 
        (!FeatureFlags.isSet(40)) && (!FeatureFlags.isSet(41))) {
        Variables copy = Variables.copy(push.currentItem, true);
        push.currentItem.remove("*");
        push.currentItem = copy;
      }
    }
    else {
      push.currentItem = context.getCurrentItem();
    }
    // Flag 8 skips all title and description handling; the restore block below checks the same
    // flag.
    if (!context.isFlagSet(8)) {
      if (push.titleElement != null)
        title = push.titleElement.resolve(context);
      if (push.descriptionElement == null) {
        // Without a description attribute, the child tags run with output redirected into a
        // buffer. Any captured bytes are forwarded to the original stream when there is one, and
        // are also decoded into the description.
        OutputStream output = null;
        try {
          ByteArrayOutputStream buffer = new ByteArrayOutputStream();

          output = context.getOutputStream();
          context.setOutputStream(buffer);

          push.renderChildren(context);

          byte[] bytes = buffer.toByteArray();
          if (bytes.length > 0) {
            if (output != null) {
              output.write(bytes);
            }
            description = ByteText.toText(bytes);
          }
        }
        catch (IOException ex) {
          throw new BuildException(push.getName(), "Unable to write to the template stream.", push.feedElement);
        }
        finally {
          // The original stream is restored even on failure, and an empty decoded text counts as
          // no description.
          context.setOutputStream(output);

          if ((description != null) && (description.equals(""))) {
            description = null;
          }
        }
      } else {
        description = push.descriptionElement.resolve(context);
      }
      // The previous values are saved before being overwritten so the finally block can put them
      // back after the item is pushed.
      if (description != null) {
        oldDescription = push.currentItem.getValues("rss:description", false);
        push.currentItem.set("rss:description", description);
      }
      if (title != null) {
        oldTitle = push.currentItem.getValues("rss:title", false);
        push.currentItem.set("rss:title", title);
      }
    }
    // The cdata marker stays on the item; the finally block does not undo it.
    if (cdata) {
      push.currentItem.set("_cdata_description", "true");
    }
    Variables meta = null;
    // The meta attribute names an item to look up; when the lookup returns null, no meta is
    // entered and none is exited.
    if (push.metaElement != null) {
      meta = context.getItem(push.metaElement.resolve(context));
    }

    if (meta != null) {
      context.enterMeta(meta);
    }
    try
    {
      context.pushItem(push.currentItem);
    } finally {
      // Only values that were actually overwritten are restored, for example the title alone when
      // no description was produced.
      if (!context.isFlagSet(8)) {
        if (description != null) {
          push.currentItem.setValues("rss:description", oldDescription);
        }

        if (title != null) {
          push.currentItem.setValues("rss:title", oldTitle);
        }
      }

      if (meta != null)
        context.exitMeta();
    }
  }

  protected void renderChildren(ExecutionContext context)
    throws OlapException
  {
    // Each child's tag runs in document order, and children without a tag are skipped.
    if (this.feedElement == null) return;
    Vector children = this.feedElement.getChildren();
    for (int i = 0; i < children.size(); i++) {
      Tag tag = (Tag)((ElementNode)children.get(i)).tag;
      if (tag != null)
        tag.execute(context);
    }
  }

  public String getName() {
    return this.typeName;
  }
}
