package WelveVex;

import java.util.Vector;

/**
 * A JSON tree node that can deep-copy itself and write itself out as text.
 */
public class JsonNode2 extends JsonElement2<JsonNode2>
{
  public static String EMPTY_MARKER = "~empty~";

  public JsonNode2() throws DatabaseException
  {
    this(TYPE_VALUE, null, null, DEFAULT_VALUE_TYPE);
  }
  public JsonNode2(int nodeType) throws DatabaseException
  {
    this(nodeType, null, null, DEFAULT_VALUE_TYPE);
  }
  public JsonNode2(int nodeType, String nodeName) throws DatabaseException
  {
    this(nodeType, nodeName, null, DEFAULT_VALUE_TYPE);
  }
  public JsonNode2(int nodeType, String nodeName, String nodeValue) throws DatabaseException
  {
    this(nodeType, nodeName, nodeValue, DEFAULT_VALUE_TYPE);
  }
  public JsonNode2(int nodeType, String nodeName, String nodeValue, int nodeFormat) throws DatabaseException
  {
    this(nodeType, nodeName, nodeValue, nodeFormat, null);
  }
  public JsonNode2(int nodeType, String nodeName, String nodeValue, int nodeFormat, Vector<JsonNode2> childNodes) throws DatabaseException
  {
    super(nodeType, nodeName, nodeValue, nodeFormat, childNodes);
  }

  /**
   * Children are copied recursively, so the result shares no child nodes with the source.
   */
  @Override
  public JsonNode2 adoptChild(JsonNode2 source) throws DatabaseException
  {
    // duplicate the simple stuff
    JsonNode2 duplicate = new JsonNode2(source.getNodeType(),
                                      source.getName(), source.getValue(), source.getValueType());
    // iterate over the source children and add duplicates to the clone
    for (int index = 0; index < source.getChildren().size(); index++)
    {
      duplicate.addChild(adoptChild(source.getChild(index)));
    }
    // give them the clone
    return duplicate;
  }

  public void appendTo(String tabString, StringBuilder target, boolean displayOutput)
  {
    // whether this node has children
    boolean isEmptyContainer = getChildren().size() > 0;
    // When displayOutput is false, no line breaks are written and children get no extra indent.
    String newLine = displayOutput ? "\r\n" : "";

    // preceded by additional text?
    if (target.length() > 0)
    {
      // start with a line feed
      target.append(newLine);
    }

    // is this an unnamed value?
    if (getNodeType() == TYPE_VALUE && StringUtil2.isNullOrEmpty(getName()))
    {
      // write our value only, using the string helper instead
      target.append(tabString);
      appendTo(target);
    }
    else
    {
      // if we've written anything to the destination
      if (target.length() > 0)
      {
        // if this is just an unnamed child of an enclosing array
        if ((getNodeType() == TYPE_OBJECT || getNodeType() == TYPE_ARRAY) &&
          (getName().length() == 0 ||
            (getOwner() != null && getOwner().getNodeType() == TYPE_ARRAY)))
        {
          // just write the indent
          target.append(tabString);
        }
        else
        {
          // write the tabs, the name, and separator
          target.append(tabString).append(quoteChar);
          // allow writing of empty names
          if (!getName().equals(EMPTY_MARKER))
            target.append(getName());
          target.append(quoteChar).append(":");
          // space after the separator when formatting
          if (displayOutput)
          {
            target.append(" ");
          }
        }
      }
      // if this is an array
      if (getNodeType() == TYPE_ARRAY)
      {
        // open it
        target.append("[");
      }
      // for object type
      else if (getNodeType() == TYPE_OBJECT)
      {
        // open it
        target.append("{");
      }
      // no children?
      if (!isEmptyContainer)
      {
        // write value, if we have one
        if (getNodeType() == TYPE_VALUE || getValue() != null)
        {
          appendTo(target);
        }
        // for arrays
        if (getNodeType() == TYPE_ARRAY &&
          StringUtil2.isNullOrEmpty(getValue()))
        {
          target.append("]");
        }
        // for objects
        else if (getNodeType() == TYPE_OBJECT &&
          (StringUtil2.isNullOrEmpty(getValue()) || getValue().lastIndexOf('}') != getValue().length() - 1))
        {
          target.append("}");
        }
      }
      // has some kids
      else
      {
        // for each child
        for (int childIndex = 0; childIndex < getChildren().size(); childIndex++)
        {
          // if this isn't the first child
          if (childIndex > 0)
          {
            target.append(",");
          }
          if (!displayOutput)
            getChild(childIndex).appendTo("", target, displayOutput);
          else
            getChild(childIndex).appendTo(tabString + "  ", target, displayOutput);
        }
        // array?
        if (getNodeType() == TYPE_ARRAY)
        {
          target.append(newLine).append(tabString).append("]");
        }
        else if (getNodeType() == TYPE_OBJECT || isEmptyContainer)
        {
          target.append(newLine).append(tabString).append("}");
        }
      }
    }
  }
}
