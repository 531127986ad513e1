/*
 * Base for XML parsing, with shared settings and helpers. buildXPath turns a schema path into an
 * XPath-like string: it normalizes separators and wildcards, cuts namespace prefixes, and strips
 * whitespace and &quot; from a final predicate. normalizeAttributeMap applies buildXPath to every
 * key of an attribute table and can lower-case the values. Errors are kept in the public error
 * field and raised later by throwIfError. AttributeIndex maps a path to predicate strings built
 * from column metadata. ElementStack records the open elements and each one's position among
 * same-named siblings.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class XmlParserBase
{
  protected String encoding = "utf-8";
  /**
   * The field is public and static, so changing it affects every later buildXPath call in the
   * process. Each '*' in a path is replaced by this value, which is "%" by default.
   */
  public static String wildcard = "%";
  /**
   * Default used by normalizeAttributes, which lower-cases values unless this is cleared.
   */
  protected boolean lowerCaseValues = true;
  /**
   * Set by setMarkup and consumed by checkXmlMarkup, which clears it after a passing check.
   */
  protected String markup = null;
  protected String namespacePrefix = "";
  public Exception error;

  public void setEncoding(String encoding)
  {
    this.encoding = encoding;
  }

  public void setMarkup(String markup)
  {
    this.markup = markup;
  }
  
  public XmlParserBase() {}
  
  public void throwIfError() throws DatabaseException
  {
    // A stored DatabaseException is rethrown as it is; any other exception is wrapped with its
    // message. The field is never cleared, so repeated calls throw again.
    if (error != null) {
      if ((error instanceof DatabaseException)) {
        throw ((DatabaseException)error);
      }
      throw new DatabaseException("XML parsing error.", StringUtils2.messageOf(error));
    }
  }
  
  public static String toXPath(String schemaPathRaw)
  {
    return buildXPath(schemaPathRaw, false);
  }
  
  public static String buildXPath(String schemaPathRaw, boolean zero_index)
  {
    // Null or empty input gives an empty string. Example with zero_index false:
    // "ns:root\ns:item[@id=1]" becomes "/ns:root/ns:item[@id=1]" once the backslash is turned into
    // a slash and a leading slash is added. Each step then loses its prefix, giving
    // "/root/item[@id=1]".
    if (StringUtils2.isNullOrEmpty(schemaPathRaw)) return "";
    String schemaPath = schemaPathRaw.replaceAll("\\\\", "/").replaceAll("\\*", wildcard);
    if (!schemaPath.startsWith("/")) schemaPath = "/" + schemaPath;
    if (schemaPath.endsWith("/")) {
      // A path that is only "/", for example from the input "\", is returned as it is, before the
      // trailing slash would be cut.
      if (schemaPath.length() == 1) { return schemaPath;
      }
      schemaPath = schemaPath.substring(0, schemaPath.length() - 1);
    }
    
    if (zero_index) {
      // With zero_index, every "[0]" is removed, so "item[0]" becomes "item"; other indexes stay.
      schemaPath = schemaPath.replaceAll("\\[0\\]", "");
    }
    
    String[] xPathParts = StringUtils2.splitPath(schemaPath, "/");
    String result = "";
    for (int i = 0; i < xPathParts.length; i++) {
      if (!StringUtils2.isNullOrEmpty(xPathParts[i])) {
        // drop any namespace prefix; only the last part keeps its predicate
        int len = xPathParts[i].indexOf(':');
        String pathPart = xPathParts[i];
        // A '[' at position 0 does not count. A colon found after the '[' lies inside the
        // predicate, so len is reset to -1 and the whole name before the bracket is kept.
        if ((i == xPathParts.length - 1) && (xPathParts[i].indexOf('[') > 0)) {
          int p2 = xPathParts[i].indexOf('[');
          if (len > p2) len = -1;
          String t = result + "/" + pathPart.substring(len + 1, p2);
          String remaining = StringUtils2.replacePattern(pathPart.substring(p2), "\\s+|&quot;", "");
          result = t + remaining;
        } else {
          // Earlier steps keep any bracket text as it is, without whitespace removal, and are cut
          // at the first colon anywhere in the step.
          result = result + "/" + pathPart.substring(len + 1, pathPart.length());
        }
      }
    }
    return result;
  }
  
  public Hashtable normalizeAttributes(Hashtable original) {
    return normalizeAttributeMap(original, lowerCaseValues, true);
  }

  public Hashtable normalizeAttributeMap(Hashtable original, boolean lowerCaseValues, boolean zero_index)
  {
    // A null table yields an empty Hashtable, never null.
    if (original == null) return new Hashtable(1);
    // Capacity is the first listed size above twice the entry count. Example: 7 entries give 14,
    // and the first size above 14 is 23. From 201 entries on no listed size qualifies, so twice
    // the count is used.
    int capacity = original.size() * 2;
    for (int i = 0; i < hashSizes.length; i++) {
      if (hashSizes[i] > capacity) {
        capacity = hashSizes[i];
        break;
      }
    }
    Hashtable result = new Hashtable(capacity);
    Enumeration names = original.keys();
    // The for-update clause runs after each body pass, so each key and value read in the body are
    // stored under the key's XPath form. Keys and values are cast to String. When two keys
    // normalize to the same path, the one enumerated last wins.
    String name; String value; for (; names.hasMoreElements(); 
        result.put(buildXPath(name, zero_index), lowerCaseValues ? value.toLowerCase() : value))
    {
      name = (String)names.nextElement();
      value = (String)original.get(name);
    }
    
    return result;
  }
  
  // candidate capacities for the normalized table
  static int[] hashSizes = { 11, 23, 31, 43, 61, 83, 101, 127, 149, 163, 181, 211, 233, 251, 271, 293, 313, 347, 373, 401 };

  protected void checkXmlMarkup()
    throws DatabaseException
  {
    // The markup must contain the name xml combined with namespacePrefix by prefixName. A null
    // markup skips the check.
    if ((markup != null) && (!markup.contains(StringUtils2.prefixName(namespacePrefix, "xml")))) {
      throw LocalizedMessages2.formatError("500", "Invalid XML markup. Expected xml, but instead found [{0}].", new Object[] { markup });
    }

    // Because the markup is cleared after a pass, a second call checks nothing until setMarkup is
    // called again.
    if (markup != null) markup = null;
  }

  /**
   * An inner, non-static class, so each instance needs an enclosing XmlParserBase. It maps a path
   * to a list of attribute predicate strings.
   */
  public class AttributeIndex
  {
    private HashMap<String, String[]> attributes;

    public AttributeIndex()
    {
      attributes = new HashMap();
    }
    
    public void putAttributes(String path, ConnectionPropertiesWrapper metaData) {
      int columnCount = metaData.getColumnCount();
      if (columnCount == 0) return;
      int i = 0;
      String[] attrs = new String[columnCount];
      for (i = 0; i < columnCount; i++) {
        String colName = metaData.getColumnName(i);
        attrs[i] = ("[@" + colName + "=" + metaData.getColumnSize(i) + "]");
      }
      attributes.put(path, attrs);
    }
    
    public void removeAttributes(String path) {
      attributes.remove(path);
    }
    
    public String[] getAttributes(String prefix) {
      if (!attributes.containsKey(prefix)) return null;
      String[] attrs = attributes.get(prefix);
      String[] result = new String[attrs.length];
      for (int i = 0; i < attrs.length; i++) {
        result[i] = (prefix + attrs[i]);
      }
      return result;
    }
  }

  /**
   * For each depth, keeps the open element's name and its sibling index. It also keeps per-depth
   * lists of the names seen and their counts, which are used to number repeated siblings.
   */
  public class ElementStack
  {
    private String[] elementNames;
    private int[] indexes;
    private ArrayList[] keyLists;
    private ArrayList[] countLists;
    private int capacity;
    private int depth;

    public ElementStack()
    {
      elementNames = new String[16];
      indexes = new int[16];
      keyLists = new ArrayList[16];
      countLists = new ArrayList[16];
      capacity = 16;
      depth = 0;
    }
    
    /**
     * Only depth is reset. Names, indexes and the per-level name lists stay, so sibling counts can
     * carry over into the next use.
     */
    public void reset() { depth = 0; }
    
    public void push(String name) {
      // When full, capacity doubles, and the first depth entries of all four arrays are copied so
      // the arrays stay aligned.
      if (depth == capacity) {
        capacity *= 2;
        String[] newNames = new String[capacity];
        System.arraycopy(elementNames, 0, newNames, 0, depth);
        elementNames = newNames;
        int[] newIndexes = new int[capacity];
        System.arraycopy(indexes, 0, newIndexes, 0, depth);
        indexes = newIndexes;
        ArrayList[] newKeyLists = new ArrayList[capacity];
        System.arraycopy(keyLists, 0, newKeyLists, 0, depth);
        keyLists = newKeyLists;
        ArrayList[] newCountLists = new ArrayList[capacity];
        System.arraycopy(countLists, 0, newCountLists, 0, depth);
        countLists = newCountLists;
      }
      // A level's name lists are created when that level is first entered, and dropped when its
      // parent element is popped, so sibling counts restart under each new parent.
      if (keyLists[depth] == null) {
        keyLists[depth] = new ArrayList();
        countLists[depth] = new ArrayList();
      }
      // index of this name among its siblings at the current depth
      int index = 0;
      // The first occurrence of a name gets 0. Each repeat gets the stored count plus one, which
      // is saved back. Example: pushing item, popping it, then pushing item again at the same
      // level gives indexes 0 and then 1.
      int keyIndex = keyLists[depth].indexOf(name);
      if (keyIndex >= 0) {
        index = ((Integer)countLists[depth].get(keyIndex)).intValue();
        countLists[depth].set(keyIndex, ++index);
      } else {
        keyLists[depth].add(name);
        countLists[depth].add(0);
      }
      elementNames[depth] = name;
      // The index is stored at the old depth before depth is increased.
      indexes[(depth++)] = index;
    }
    
    public void pop() {
      if (depth <= 0) return;
      // Clears the lists one level below the top, which belong to the popped element's children.
      // The bound check avoids indexing past the arrays when the stack is full.
      if (depth < keyLists.length) {
        keyLists[depth] = null;
        countLists[depth] = null;
      }
      depth -= 1;
    }
    
    /**
     * peek, setIndex and increment need a depth of at least 1; on an empty stack they index -1 and
     * throw.
     */
    public String peek() { return elementNames[(depth - 1)]; }
    
    /**
     * nameAt and indexAt take a level from 0 to size()-1; the parameter shadows the depth field.
     */
    public String nameAt(int depth) {
      return elementNames[depth];
    }
    
    /**
     * Overrides the top element's sibling index without changing the per-name counts in the lists.
     */
    public void setIndex(int index)
    {
      indexes[(depth - 1)] = index;
    }
    
    public int currentIndex() {
      // An empty stack gives -1 instead of throwing.
      if (depth == 0) return -1;
      return indexes[(depth - 1)];
    }
    
    public int indexAt(int depth) {
      return indexes[depth];
    }
    
    public void increment() {
      indexes[(depth - 1)] += 1;
    }
    
    public int size() {
      return depth;
    }
  }
}
