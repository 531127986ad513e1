/*
 * Implements a validation keyword in a script tree. The first constructor reads item, attr, code
 * and message expressions from the node's attributes. write5 evaluates them against the execution
 * context and throws a CodeLocationException when the named item, or its named attribute, is
 * missing or empty. writeItem emits equivalent call code into a CodeBuilder.
 */
package WelveVex;

import java.util.Enumeration;

public class ValidateKeyword implements ContentWriter
{
  static final SchemeResolver KEYWORD = new SchemeResolver("validate", "rsb:validate", "api:validate", "arc:validate", "assert");

  /**
   * The keyword name.
   */
  private String name = null;

  /** The name of the item 'validate="item"' or the item name of 'attr="item_name.attribute"'. May be null. */
  protected FormatStringParser itemExpr = null;

  /** The attribute name of the item. May be null. */
  protected FormatStringParser attrExpr = null;

  /** The code to return to the error handler if the validation fails. */
  protected FormatStringParser codeExpr = null;

  /** A message to return if the validation fails. */
  protected FormatStringParser messageExpr = null;

  /**
   * The context pointer.
   */
  protected TreeNode context;

  public ValidateKeyword(TreeNode pContext) throws CodeLocationException
  {
    context = pContext;

    name = KEYWORD.buildName(context);

    Enumeration attributes = context.filters.elements();

    while (attributes.hasMoreElements()) {
      XmlAttribute2 attribute = (XmlAttribute2)attributes.nextElement();
      String attrName = attribute.getName();
      String value = attribute.getValue();
      // Attribute names are compared in lower case, and several are matched by prefix: any name
      // starting with "attr" sets the attribute expression, and any starting with "desc" or "mes"
      // sets the message. Any other name throws.
      attrName = attrName.toLowerCase();
      if (attrName.equals("item"))
        itemExpr = new FormatStringParser(value, context);
      else if (attrName.startsWith("attr"))
        attrExpr = new FormatStringParser(value, context);
      else if (attrName.equals("code"))
        codeExpr = new FormatStringParser(value, context);
      else if (attrName.startsWith("desc") || attrName.startsWith("mes"))
        messageExpr = new FormatStringParser(value, context);
      else
        throw new CodeLocationException(getContent(), "Unknown attribute " + attrName +".", context);
    }

    // At least one of item or attr is required; code and message are optional.
    if ((attrExpr == null) && (itemExpr == null))
      throw new CodeLocationException(getContent(), "Attribute 'item' or 'attr' must be specified for " + getContent() + ".", context);
  }

  /**
   * Begins processing of the keyword.
   *
   * @param payload The execution context.
   * @throws DatabaseException
   */
  @Override
  public void write5(ScriptExecutionContext payload) throws DatabaseException
  {
    payload.getStringValue(context.kind);

    // The keyword stays registered as a listener only while validation runs; the finally block
    // removes it. A DatabaseException is reported through notifyError before it is rethrown.
    payload.addListener(this);

    try
    {
      validate(this, payload);
    }
    catch (DatabaseException ex)
    {
      payload.notifyError(this, ex);
      throw ex;
    }
    finally
    {
      payload.removeListener(this);
    }
  }

  public static void validate(ValidateKeyword keyword, ScriptExecutionContext payload) throws DatabaseException
  {
    boolean isValid = true;

    String attributeName = "";
    String context = "";
    Appender contextItem = null;

    if (keyword.itemExpr != null)
    {
      context = keyword.itemExpr.evaluateToString(payload);
      contextItem = payload.findItem(context);
    }

    if (keyword.attrExpr != null)
    {
      attributeName = keyword.attrExpr.evaluateToString(payload);

      // The attr value splits at its first dot: "user.email" looks up item "user" and checks
      // attribute "email", and it overrides any item expression. Without a dot, the item found
      // through item is used, or else the current context.
      int indexOfDot = attributeName.indexOf('.');

      if (indexOfDot >= 0)
      {
        context = attributeName.substring(0, indexOfDot);

        contextItem = payload.findItem(context);

        attributeName = attributeName.substring(indexOfDot + 1);
      }
      else
      {
        if (keyword.itemExpr == null)
          contextItem = payload.currentContext();
      }
    }

    // A missing item fails validation. When an attribute is named, it must occur at least once and
    // its value must be non-empty.
    if (isValid && contextItem == null)
    {
      isValid = false;
    }

    if (isValid && !StringUtil.isNullOrEmpty(attributeName))
    {
      // Now check the item for the named attribute and make sure there is at least one of them.
      if (isValid)
        isValid = contextItem.getAttributeCount(attributeName) > 0;

      if (isValid)
      {
        String attrValue = contextItem.getAttribute(attributeName);

        isValid = !StringUtil.isNullOrEmpty(attrValue);
      }
    }

    if (!isValid)
    {
      String code = keyword.getContent();

      if (keyword.codeExpr != null)
      {
        code = keyword.codeExpr.evaluateToString(payload);
      }

      // The default message names the attribute if one was given, otherwise the item, e.g. "The
      // email setting is required.". A message expression replaces this text, and a code
      // expression replaces the default code, which is the keyword name.
      String message = "The ";

      if (StringUtil.isNullOrEmpty(attributeName))
      {
        message += context;
      }
      else
      {
        message += attributeName;
      }

      message += " setting is required.";

      if (keyword.messageExpr != null)
      {
        message = keyword.messageExpr.evaluateToString(payload);
      }

      throw new CodeLocationException(code, message, keyword.context);
    }
  }

  @Override
  public String getContent()
  {
    return this.name;
  }

  /**
   * Builds the keyword from plain strings, with parsers that have no tree context. It skips the
   * attribute loop and the item-or-attr check, and context stays null, so emitKeyword writes no
   * literal.
   */
  public ValidateKeyword(String name, String context, String attributeName, String code, String message) throws CodeLocationException
  {
    this.name = name;

    if (context != null)
    {
      itemExpr = new FormatStringParser(context, null);
    }

    if (attributeName != null)
    {
      attrExpr = new FormatStringParser(attributeName, null);
    }

    if (code != null)
    {
      codeExpr = new FormatStringParser(code, null);
    }

    if (message != null)
    {
      messageExpr = new FormatStringParser(message, null);
    }
  }

  @Override
  public void writeItem(CodeWriter writer) throws DatabaseException
  {
    // Only a CodeBuilder receives code; any other writer is told that this keyword name is
    // unsupported.
    if (writer instanceof CodeBuilder)
      emitKeyword((CodeBuilder)writer);
    else
      writer.unsupported(getContent());
  }

  /**
   * Emits code for the Validate keyword.
   * @param builder The builder that receives the generated code.
   * @throws DatabaseException
   */
  private void emitKeyword(CodeBuilder builder) throws DatabaseException
  {
    if (context != null)
      builder.appendLiteral(context).newLine();

    builder.append2("RSBValidateKeyWord.Exec(");
    // The emitted call constructs the keyword from its name and its four expressions, which may be
    // null, and passes the current context as the second argument.
    builder.newInstance("RSBValidateKeyWord", getContent(), itemExpr, attrExpr, codeExpr, messageExpr)
           .append2(", ");
    builder.appendContext()
           .append2(")")
           .endStatement();
  }

}
