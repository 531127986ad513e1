package WelveVex;

/**
 * Base node for path lookups; subclasses supply children, name, value and attributes, while
 * sibling links are kept here.
 */
class XPathNode extends ResultBase
{
  // tree links
  private XPathNode parent = null;
  private XPathNode nextSibling = null;
  private XPathNode previousSibling = null;

  public XPathNode getParent()
  {
    return parent;
  }
  public void setParent(XPathNode newParent)
  {
    parent = newParent;
  }
  public int getPosition()
  {
    return 0;
  }

  public XPathNode getFirstChild()
  {
    return null;
  }
  public XPathNode getLastChild()
  {
    return null;
  }
  public String getName()
  {
    return "";
  }
  public String getValue()
  {
    return "";
  }
  public int getType()
  {
    return 0;
  }

  public XPathNode getNextSibling()
  {
    return nextSibling;
  }
  /**
   * Links both ways, but the old neighbour keeps its back-link, so replacing a sibling does not
   * unlink it.
   */
  public void setNextSibling(XPathNode other)
  {
    // use it
    nextSibling = other;
    // if we got one, point it at us
    if (nextSibling != null)
      nextSibling.previousSibling = this;
  }
  public void setPreviousSibling(XPathNode other)
  {
    // use it
    previousSibling = other;
    // if we got one, point it at us
    if (previousSibling != null)
      previousSibling.nextSibling = this;
  }
  /**
   * Makes this node the parent of the node and links it after the last child. A node that keeps
   * no child list of its own (see NodeChain) only sets the parent.
   */
  public void appendLast(XPathNode node)
  {
    node.setParent(this);
    XPathNode last = getLastChild();
    if (last != null && last != node)
      last.setNextSibling(node);
  }
  public void insertAt(XPathNode node, int pos)
  {
    appendLast(node);
  }
  public void onChildAttached(XPathNode child)
  {

  }
  public void onChildInserted(XPathNode child, int index)
  {

  }
  public Segment getNamespace()
  {
    return null;
  }
  public Segment getAttributes()
  {
    return null;
  }
  public boolean hasAttribute(String name, String value)
  {
    // get the attributes
    Segment attributes = getAttributes();
    if (attributes == null)
      return false;
    // find the name
    RepeatingField attribute = attributes.findElement(name);
    if (attribute == null)
      return false;
    // compare the values
    return value.equalsIgnoreCase(attribute.currentValue());
  }
  public boolean attributeMatches(String name, String value)
  {
    // get the attributes
    Segment attributes = getAttributes();
    if (attributes == null)
      return false;
    // find the name
    RepeatingField attribute = attributes.findElement(name);
    if (attribute == null)
      return false;
    // compare the values if we were given one
    return (value == null ? true : value.equalsIgnoreCase(attribute.currentValue()));
  }
  /**
   * Null, empty or "*" match any node, and the name may match either getName() or getValue(),
   * ignoring case.
   */
  public boolean matchesName(String name)
  {
    // if they allow anything
    if (name == null || name.length() == 0 || name.equals("*"))
      return true;
    // just check the value first
    if (name.equalsIgnoreCase(getName()))
      return true;
    // also could be a virtual node
    return name.equalsIgnoreCase(getValue());
  }
  /**
   * Takes one path step from tokens and follows the remaining steps from the node found. With
   * existValue set, this node itself is tested and returned; otherwise the match is searched for
   * among its children.
   */
  public XPathNode select(LineReader tokens, boolean existValue)
  {
    // the node we'll return
    XPathNode node = null;
    // grab the node we're after
    String find = tokens.nextToken();
    // if they just want this
    if (find.equals("."))
      node = this;
    // if they want the parent
    else if (find.equals(".."))
      node = parent;
    // they want a child
    else
    {
      // predicate
      String value = "";
      // locators for brackets
      int start = 0;
      int end = 0;
      // check for a predicate
      if ((start = find.indexOf("[")) > -1)
      {
        // get the expression
        value = find.substring(start + 1, find.indexOf("]", start)).trim();
        // set the token value to the check name
        find = find.substring(0, start).trim();
      }
      // we have a name
      if (find.length() > 0)
      {
        // if they just want to make sure it exists
        if (existValue)
        {
          // then we need to be ourself
          if (!matchesName(find))
            return null;
        }
      }
      // we have some predicate
      if (value.length() > 0 &&
        getFirstChild() != null)
      {
        // need to do an offset
        if (isDigits(value))
        {
          // pick out the number
          int offset = parseDigits(value);
          // no match
          if (offset < 1 || offset > getPosition())
            return null;
          // if they aren't just testing
          if (!existValue)
          {
            // scroll the kids
            node = getFirstChild();
            // Counts only children whose name matches, so "[2]" means the second such child. If
            // the list runs out, node is null.
            while (true)
            {
              // check name
              if (node != null && node.matchesName(find))
                offset--;
              // found it?
              if (offset == 0 || node == null)
                break;
              // next node
              node = node.nextSibling;
            }
          }
          // they're after this node
          else if (offset != 1)
            return null;
        }
        // looking for attribute value or offset by name
        else if (value.startsWith("@"))
        {
          // attribute node and value
          String str2 = "";
          String str3 = "";
          start = 0;
          end = 0;
          // look for specific attribute
          if ((end = value.indexOf("=", 1)) > 1)
          {
            // get the attribute name
            str2 = value.substring(1, end).trim();
            // get the value name
            start = end + 1;
            end = value.length() - 1;
            // grab the last char
            char c1 = value.charAt(end);
            // if it is a quote char
            if (c1 == '\"' || c1 == '\'')
            {
              // skip quote characters
              while (value.charAt(start) == c1)
                start++;
            }
            // if it is a quote char
            if (c1 == '\"' || c1 == '\'')
            {
              // skip quote characters
              while (value.charAt(end) == c1)
                end--;
            }
            // what's left is the value
            str3 = value.substring(start, end + 1).trim();
          }
          // just get the name of the attribute
          else
          {
            str2 = value.substring(1).trim();
            str3 = null;
          }
          // if they aren't just testing
          if (!existValue)
          {
            node = getFirstChild();
            // find the node we want
            while (node != null)
            {
              // check the name
              if (!node.matchesName(find) ||
                // and the attribute
                !node.attributeMatches(str2, str3))
              {
                node = node.nextSibling;
              }
              // found it, already attached
              else
                break;
            }
          }
          // check us
          else if (!attributeMatches(str2, str3))
            return null;
        }
        else if (value.startsWith("last()"))
        {
          // "last()-1" gives offset 1, which selects the second-to-last matching child; without a
          // dash the last one is selected.
          int offset = 0;
          // look for an offset
          if ((end = value.indexOf("-")) > -1)
          {
            // get the number
            value = value.substring(end + 1).trim();
            // not a valid number?
            if (!isDigits(value))
              return null;
            else
              offset = parseDigits(value);
          }
          // find the matching node
          for (node = getLastChild(); node != null; node = node.previousSibling)
          {
            // check node name
            if (node.matchesName(find))
            {
              // found it?
              if (offset == 0)
                break;
              else
                offset--;
            }
          }
        }
        // default, check for specific attribute match
        else
        {
          // look for comparison operator
          String str2 = "";
          String str3 = "";
          start = 0;
          end = 0;
          // look for equality token
          if ((end = value.indexOf("=")) > 0)
          {
            // get the name
            str2 = value.substring(0, end).trim();
            // get the value
            start = end + 1;
            end = value.length() - 1;
            // grab the last char
            char c2 = value.charAt(end);
            // if it is a quote char
            if (c2 == '\"' || c2 == '\'')
            {
              // skip quote characters
              while (value.charAt(start) == c2)
                start++;
            }
            // if it is a quote char
            if (c2 == '\"' || c2 == '\'')
            {
              // skip quote characters
              while (value.charAt(end) == c2)
                end--;
            }
            // what's left is the value
            str3 = value.substring(start, end + 1).trim();
          }
          // just the name
          else
          {
            str2 = value.trim();
            str3 = null;
          }
          // if they aren't just testing
          if (!existValue)
          {
            node = getFirstChild();
            // find the node we want
            while (node != null)
            {
              // check the name
              if (!node.matchesName(find) ||
                // and the attribute
                !node.attributeMatches(str2, str3))
              {
                node = node.nextSibling;
              }
              // found it, already attached
              else
                break;
            }
          }
          // check us
          else if (!attributeMatches(str2, str3))
            return null;
        }
      }
      // seek the node
      else if (!existValue)
        // if it's the right name
        for (node = getFirstChild();
             node != null && !node.matchesName(find);
             node = node.nextSibling);
    }
    // if they want the node, we should be it
    if (existValue)
      node = this;
    // more path steps to follow?
    if (tokens.hasMoreTokens() && node != null)
    {
      // continue from the node found
      return node.select(tokens, false);
    }
    else
      return node;
  }

  public String getPath()
  {
    // need a parent
    if (parent != null)
      return parent.buildPath(this);
    // we're a root
    else
      return "";
  }
  /**
   * Builds "/name[n]", where n is the 1-based count among siblings with the same name, ignoring
   * case. If child is not found, only the parent path is returned.
   */
  protected String buildPath(XPathNode child)
  {
    // we might have a path
    String path = getPath();
    // need to start counting the occurrences of the node
    int count = 0;
    String name = child.getName();
    // scroll through our kids to find the node
    for (XPathNode node = getFirstChild(); node != null; node = node.getNextSibling())
    {
      // check the name
      if (name.equalsIgnoreCase(node.getName()))
        count++;
      // did we find it
      if (node == child)
        return path + "/" + name + "[" + count + "]";
    }
    return path;
  }

  private static boolean isDigits(String number)
  {
    int count = number.length();
    for (int index = 0; index < count; index++)
      if (!Character.isDigit(number.charAt(index)))
        return false;
    return true;
  }
  /**
   * No overflow check; call only after isDigits. An empty string gives 0.
   */
  private static int parseDigits(String number)
  {
    // accumulate the digits
    int value = 0;
    int count = number.length();
    // scroll the string
    for (int i = 0; i < count; i++)
    {
      // pull digits out
      value = value * 10 + (number.charAt(i) - '0');
    }
    // return the number
    return value;
  }
}
