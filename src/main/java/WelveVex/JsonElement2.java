/*
 * Generic tree node holding a node type, name, string value, value type, child list and owner,
 * which renders its value as JSON text. Every constructor funnels into the five-argument one. That
 * constructor validates both type codes through the setters, normalizes the name and builds a
 * fresh child vector, passing each supplied child through the subclass's adoptChild. Child
 * operations act on that one vector; appendTo reads only the value, value type, node type and
 * quote character.
 */
package WelveVex;

import java.util.Vector;

public abstract class JsonElement2<T> {

  public static final char SINGLE_QUOTE = '\'';
  public static final char DOUBLE_QUOTE = '"';

  public static int DEFAULT_NODE_TYPE = 0;
  public static int SECOND_NODE_TYPE = 1;
  public static int THIRD_NODE_TYPE = 2;
  public static int NODE_TYPE_END = 3;
  public static int DEFAULT_VALUE_TYPE = 3;
  public static int STRING_VALUE_TYPE = 2;
  public static int EXTRA_VALUE_TYPE = 6;
  public static int MAX_TYPE = 6;

  public static int LITERAL_VALUE_TYPE = 4;
  public static int NULL_VALUE_TYPE = 5;
  public static int RESERVED_TYPE = 1;

  // Node types: a value, an object or an array; value types follow the JsonDocument token types.
  public static int TYPE_VALUE = DEFAULT_NODE_TYPE;
  public static int TYPE_OBJECT = SECOND_NODE_TYPE;
  public static int TYPE_ARRAY = THIRD_NODE_TYPE;
  public static int STRING_TYPE = STRING_VALUE_TYPE;
  /**
   * Quote written around string values by appendTo; setQuoteChar or a subclass can change it.
   */
  protected char quoteChar = DOUBLE_QUOTE;

  private int nodeType;
  private String name;
  private String value;
  private int valueType;
  private Vector<T> children;
  private T owner;

  public JsonElement2() throws DatabaseException {
    this(DEFAULT_NODE_TYPE, null, null, DEFAULT_VALUE_TYPE);
  }

  public JsonElement2(int node_type) throws DatabaseException {
    this(node_type, null, null, DEFAULT_VALUE_TYPE);
  }

  public JsonElement2(int node_type, String name) throws DatabaseException {
    this(node_type, name, null, DEFAULT_VALUE_TYPE);
  }

  public JsonElement2(int node_type, String name, String value) throws DatabaseException {
    this(node_type, name, value, DEFAULT_VALUE_TYPE);
  }

  public JsonElement2(int node_type, String name, String value, int value_type) throws DatabaseException {
    this(node_type, name, value, value_type, null);
  }

  /**
   * Type codes are checked through the setters, so an out-of-range code makes construction throw
   * DatabaseException. Either branch leaves children non-null, which the child methods rely on.
   */
  public JsonElement2(int node_type, String name, String value, int value_type, Vector<T> node_children) throws DatabaseException {
    setNodeType(node_type);
    setName(name);
    setValue(value);
    setValueType(value_type);
    if (node_children != null) {
      children = new Vector<T>(node_children.size());
      for (int n = 0; n < node_children.size(); n++) {
        T node_child = node_children.get(n);
        // The stored element is whatever adoptChild returns, so the subclass decides whether a
        // child is copied or reused; the caller's vector itself is never stored.
        T child_copy = adoptChild(node_child);
        children.add(child_copy);
      }
    } else {
      children = new Vector<T>();
    }
  }

  public abstract T adoptChild(T node_child) throws DatabaseException;

  /**
   * Returns the live vector, not a copy, so changes made through it are seen by getChild and the
   * other child methods.
   */
  public Vector<T> getChildren() {
    return children;
  }

  public T getChild(int index) {
    return children.get(index);
  }

  /**
   * Only appends; the child's owner is not touched here.
   */
  public void addChild(T child) throws DatabaseException {
    getChildren().add(child);
  }

  public void removeChild(int index) throws DatabaseException {
    getChildren().remove(index);
  }

  public void clearChildren() throws DatabaseException {
    getChildren().clear();
  }

  public void setOwner(T lhs) throws DatabaseException {
    owner = lhs;
  }

  public T getOwner() {
    return owner;
  }

  public int getNodeType() {
    return nodeType;
  }

  public void setNodeType(int node_type) throws DatabaseException {
    // && binds tighter than ||. The first clause accepts 0 to 6 except RESERVED_TYPE and the
    // second accepts 0 to 2, so with the default constants every code from 0 to 6 passes. For
    // example, 1 fails the first clause but passes the second, while 7 or -1 throw.
    if (node_type >= 0 && node_type <= MAX_TYPE && node_type != RESERVED_TYPE || node_type >= DEFAULT_NODE_TYPE && node_type < NODE_TYPE_END) {
      nodeType = node_type;
    } else {
      throw new DatabaseException("JsonElement Error", "Invalid JsonElement node type.");
    }
  }

  public String getName() {
    return name;
  }

  public void setName(String name) throws DatabaseException {
    // Null and empty both become "", so getName never returns null.
    if (StringUtils2.isNullOrEmpty(name)) {
      this.name = "";
    } else {
      this.name = name;
    }
  }

  public String getValue() {
    return value;
  }

  /**
   * Output is chosen by precedence. A null type or null value gives null, and a non-empty string
   * value is quoted and escaped. An empty value that is a string or belongs to a value node gives
   * two quote characters, and anything else is written bare. For example, a literal value "TRUE"
   * is written as true, and a value "12" of the default type as 12.
   */
  public void appendTo(StringBuilder output) {
    if (valueType == NULL_VALUE_TYPE || value == null) {
      output.append("null");
    } else if (valueType == STRING_VALUE_TYPE && !StringUtils2.isNullOrEmpty(value)) {
      output.append(quoteChar);
      StringUtils2.escapeTo(value, false, output);
      output.append(quoteChar);
    } else if ((valueType == STRING_VALUE_TYPE || nodeType == DEFAULT_NODE_TYPE) && "".equals(value)) {
      output.append(quoteChar).append(quoteChar);
    } else {
      if (valueType == LITERAL_VALUE_TYPE) {
        output.append(value.toLowerCase());
      } else {
        output.append(value);
      }
    }
  }

  public void setValue(String value) {
    this.value = value;
  }

  public int getValueType() {
    return valueType;
  }

  public void setValueType(int value_type) throws DatabaseException {
    // Same rule as setNodeType, so value codes 0 to 6 are accepted with the default constants.
    if (value_type >= 0 && value_type <= MAX_TYPE && value_type != RESERVED_TYPE || value_type >= DEFAULT_NODE_TYPE && value_type < NODE_TYPE_END) {
      valueType = value_type;
    } else {
      throw new DatabaseException("JsonElement Error", "Invalid JsonElement value type.");
    }
  }

  public void setQuoteChar(char ch) {
    quoteChar = ch;
  }
}
