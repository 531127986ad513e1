package WelveVex;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Collects the values read from a document into rows. A group is opened at the path of each
 * object that makes a row and closed at its end; values are added to the innermost open group
 * under a column name. Each column name gets an index the first time it is seen, and a row holds
 * its values at those indexes. Closing a group nested in another completes a row holding the
 * values of both; closing an outermost group that completed no nested row completes a row of its
 * own values. Values added while no group is open are kept as the outer value; completeRow makes
 * a row of them. Fields added with addField are written as a JSON object by toString.
 */
public class JsonWriter
{
  public static int OBJECT_TYPE = JsonNode2.TYPE_OBJECT;
  public static int ARRAY_TYPE = JsonNode2.TYPE_ARRAY;
  public static int FORMAT_PRIMARY = OBJECT_TYPE;
  public static int FORMAT_SECONDARY = ARRAY_TYPE;
  /** The style a writer starts with: toString writes one object. */
  public static int INITIAL_STYLE = FORMAT_PRIMARY;

  /**
   * An open group: its path, its values by column index, the indexes it was given a value for
   * (null included) and whether it completed a row.
   */
  private static class Group
  {
    final String path;
    final Vector values = new Vector();
    final BitSet assigned = new BitSet();
    boolean producedRows = false;

    Group(String path) {
      this.path = path;
    }
  }

  private ArrayList<Group> groups = new ArrayList<Group>();
  private ArrayList<Vector> rows = new ArrayList<Vector>();
  private Group outerValues = new Group("");
  private HashMap columnIndexes = new LinkedHashMap();
  private Vector currentRow = new Vector();
  private LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
  private Hashtable<String, Integer> fieldTypes = new Hashtable<String, Integer>();
  private Hashtable<String, String> replacedKeys = new Hashtable<String, String>();

  private boolean prettyPrint = false;
  private int indentSize = 2;
  private String indentString = " ";
  private int lineWidth = 0;
  private int tabSize = 0;
  private int bufferSize = 256;
  private char separator = ',';
  private String lineEnd = "\r\n";
  private HashMap replacements = null;
  private Hashtable<String, Integer> integerMappings = null;
  private boolean includeNulls = true;
  private int style = INITIAL_STYLE;

  public JsonWriter()
  {
  }

  // ================================================================
  // Options
  // ================================================================

  /** toString writes one member a line, indented by level. */
  public void setPrettyPrint(boolean enabled) { this.prettyPrint = enabled; }

  /** The number of indent strings written for each level. */
  public void setIndentSize(int size) { this.indentSize = size; }

  /** The text written for one indent; null or empty keeps a space. */
  public void setIndentString(String indent) {
    this.indentString = StringUtil2.isEmpty(indent) ? " " : indent;
  }

  /** With pretty print, an object or array that fits in this many chars stays on one line. */
  public void setLineWidth(int chars) { this.lineWidth = chars; }

  /** With a size above 0, each run of that many leading spaces is written as a tab. */
  public void setTabSize(int chars) { this.tabSize = chars; }

  /** The starting capacity of the text toString builds. */
  public void setBufferSize(int size) { this.bufferSize = size > 0 ? size : 256; }

  /** The char written between members and items. */
  public void setSeparator(char separator) { this.separator = separator; }

  /** The line end written by pretty print. */
  public void setLineEnd(String value) { this.lineEnd = value == null ? "" : value; }

  /** Maps a path to the column name its values are stored under. */
  public void setReplacements(HashMap map) { this.replacements = map; }

  /** Maps a path to the JSON type (JsonDocument.TYPE_*) its loose field is written as. */
  public void setIntegerMappings(Hashtable<String, Integer> map) { this.integerMappings = map; }

  /**
   * The style of the text toString writes: FORMAT_PRIMARY writes the fields as one object,
   * FORMAT_SECONDARY as an array holding that object. Unlike the other state, reset keeps it.
   */
  public void setStyle(int style) { this.style = style; }

  /** Whether toString writes fields whose value is null. */
  public void setIncludeNulls(boolean include) { this.includeNulls = include; }

  // The same options under the names the XML reader uses.

  public void setOutputArray(boolean enabled) { setPrettyPrint(enabled); }
  public void setMaxLevel(int size) { setIndentSize(size); }
  public void setVariableName(String indent) { setIndentString(indent); }
  public void setBatchMode(int chars) { setLineWidth(chars); }
  public void setMaxBatchSize(int chars) { setTabSize(chars); }
  public void setDepth(int size) { setBufferSize(size); }
  public void setQuoteChar(char separator) { setSeparator(separator); }
  public void setIndent(String value) { setLineEnd(value); }
  public void setAliasMap(HashMap map) { setReplacements(map); }

  // The same options under the names the row reader uses.

  public void setFlag(boolean enabled) { setPrettyPrint(enabled); }
  public void setIndex(int size) { setIndentSize(size); }
  public void appendText(String indent) { setIndentString(indent); }
  public void setLevel(int chars) { setLineWidth(chars); }
  public void setCount(int chars) { setTabSize(chars); }
  public void appendChar(char separator) { setSeparator(separator); }
  public void appendKey(String value) { setLineEnd(value); }

  // ================================================================
  // Groups and rows
  // ================================================================

  /** Clears the groups, the rows, the columns and the fields. */
  public void reset() {
    this.groups.clear();
    this.rows.clear();
    this.outerValues = new Group("");
    this.columnIndexes = new LinkedHashMap();
    this.currentRow = new Vector();
    this.fields.clear();
    this.fieldTypes.clear();
  }

  public void openGroup(String path) {
    this.groups.add(new Group(path));
  }

  /** Closes the innermost group; a nested group or a childless outer group completes a row. */
  public void closeGroup() {
    if (this.groups.isEmpty()) return;
    Group group = this.groups.remove(this.groups.size() - 1);
    if (!this.groups.isEmpty()) {
      if (!group.producedRows) {
        Vector row = new Vector();
        for (int i = 0; i < this.groups.size(); i++) overlay(row, this.groups.get(i));
        overlay(row, group);
        this.rows.add(row);
      }
      this.groups.get(this.groups.size() - 1).producedRows = true;
    } else if (!group.producedRows) {
      this.rows.add(group.values);
    }
  }

  private static void overlay(Vector row, Group group) {
    for (int i = group.assigned.nextSetBit(0); i >= 0; i = group.assigned.nextSetBit(i + 1)) {
      while (row.size() <= i) row.add(null);
      row.set(i, group.values.get(i));
    }
  }

  public boolean hasOpenGroup() {
    return !this.groups.isEmpty();
  }

  /** The path of the innermost open group, "" when none is open. */
  public String groupPath() {
    if (this.groups.isEmpty()) return "";
    return this.groups.get(this.groups.size() - 1).path;
  }

  public boolean hasRows() {
    return !this.rows.isEmpty();
  }

  /** Makes a row of the outer value. */
  public void completeRow() {
    this.rows.add(this.outerValues.values);
    this.outerValues = new Group("");
  }

  /** Takes out the oldest completed row: its values by column index. */
  public Vector takeRow() {
    this.currentRow = this.rows.isEmpty() ? new Vector() : this.rows.remove(0);
    return this.currentRow;
  }

  /** Moves to the oldest completed row; false when there is none. */
  public boolean nextRow() {
    if (this.rows.isEmpty()) return false;
    takeRow();
    return true;
  }

  /** The values of the row taken last, by column index. */
  public Vector getValues() {
    return this.currentRow;
  }

  /** The index of each column name; the live map, shared by all rows. */
  public HashMap getColumns() {
    return this.columnIndexes;
  }

  /** Replaces the index of each column name. */
  public void setColumnMap(HashMap map) {
    this.columnIndexes = map == null ? new LinkedHashMap() : map;
  }

  /** Adds a value under the given column name; key is the path it was read at. */
  public void addMapped(String key, String name, String value) {
    if (this.replacedKeys.containsKey(key)) target().assigned.clear(indexOf(name));
    put(target(), name, value);
  }

  /** A value added later at this key replaces the one its column holds instead of going to name#2. */
  public void markKey(String key) {
    this.replacedKeys.put(key, "");
  }

  /** Adds a value read at the path; the column is named by the replacements or by the path. */
  public void addValue(String path, String value) {
    put(target(), columnName(path), value);
  }

  /** Adds a field of the given JSON type (JsonDocument.TYPE_*) at the path for toString. */
  public void addField(String path, String value, int type) {
    this.fields.put(path, value);
    this.fieldTypes.put(path, Integer.valueOf(type));
  }

  // The same members under the names the other readers use.

  public void openObject(String path) { openGroup(path); }
  public void closeObject() { closeGroup(); }
  public boolean hasObject() { return hasOpenGroup(); }
  public String getObjectPath() { return groupPath(); }
  public boolean hasPendingItems() { return hasRows(); }
  public Vector getData() { return takeRow(); }
  public void closeOuterValue() { completeRow(); }
  public void putColumn(String key, String name, String value) { addMapped(key, name, value); }
  public void putValue(String path, String value) { addValue(path, value); }

  public boolean isOpen() { return hasOpenGroup(); }
  public void push(String path) { openGroup(path); }
  public void pop() { closeGroup(); }
  public String peek() { return groupPath(); }
  public Vector poll() { return takeRow(); }
  public boolean hasPending() { return hasRows(); }
  public void add(String path, String value) { addValue(path, value); }
  public void add(String key, String name, String value) { addMapped(key, name, value); }

  public boolean isActive() { return hasOpenGroup(); }
  public String getCurrentPath() { return groupPath(); }
  public void addColumn(String key, String name, String value) { addMapped(key, name, value); }
  public void commitRow() { completeRow(); }
  public HashMap getColumnIndexes() { return getColumns(); }

  public void startRow(String path) { openGroup(path); }
  public void endRow() { closeGroup(); }
  public boolean isInRow() { return hasOpenGroup(); }
  public String getRowPath() { return groupPath(); }
  public boolean hasNextRow() { return nextRow(); }
  public HashMap currentKeys() { return getColumns(); }
  public Vector currentValues() { return getValues(); }
  public void setCacheContent(boolean enabled) { setPrettyPrint(enabled); }
  public void setIntValue(int size) { setIndentSize(size); }
  public void setStringValue(String indent) { setIndentString(indent); }
  public void setIntOption(int chars) { setLineWidth(chars); }
  public void setLongOption(int chars) { setTabSize(chars); }
  public void setDepthOption(int size) { setBufferSize(size); }
  public void setCharValue(char separator) { setSeparator(separator); }
  public void setNameValue(String value) { setLineEnd(value); }

  private Group target() {
    if (this.groups.isEmpty()) return this.outerValues;
    return this.groups.get(this.groups.size() - 1);
  }

  private String columnName(String path) {
    if (this.replacements != null && this.replacements.containsKey(path)) {
      return String.valueOf(this.replacements.get(path));
    }
    return path;
  }

  private int indexOf(String name) {
    Integer index = (Integer) this.columnIndexes.get(name);
    if (index == null) {
      index = Integer.valueOf(this.columnIndexes.size());
      this.columnIndexes.put(name, index);
    }
    return index.intValue();
  }

  /** A repeated column keeps each value: the second goes to column name#2, the third to name#3. */
  private void put(Group group, String name, String value) {
    String column = name;
    int n = 2;
    while (true) {
      int index = indexOf(column);
      if (!group.assigned.get(index)) {
        while (group.values.size() <= index) group.values.add(null);
        group.values.set(index, value);
        group.assigned.set(index);
        return;
      }
      column = name + "#" + n++;
    }
  }

  // ================================================================
  // JSON text
  // ================================================================

  /** A JSON member tree: the value of a leaf, or the members of an object. */
  private static class Member
  {
    String value;
    int type = JsonDocument.TYPE_NUMBER;
    boolean leaf = false;
    LinkedHashMap<String, Member> members = new LinkedHashMap<String, Member>();
  }

  /**
   * Writes the loose fields as one JSON object; each path step below the root becomes a member,
   * so "/json/a/b" is written as {"a":{"b":...}}.
   */
  @Override
  public String toString() {
    Member root = new Member();
    for (Iterator<Map.Entry<String, String>> it = this.fields.entrySet().iterator(); it.hasNext();) {
      Map.Entry<String, String> field = it.next();
      String path = field.getKey();
      if (field.getValue() == null && !this.includeNulls) continue;
      String[] steps = path.split("/");
      Member node = root;
      int first = steps.length > 1 && steps[0].length() == 0 ? 2 : 0;
      for (int i = first; i < steps.length; i++) {
        if (steps[i].length() == 0) continue;
        Member next = node.members.get(steps[i]);
        if (next == null) {
          next = new Member();
          node.members.put(steps[i], next);
        }
        node = next;
      }
      node.leaf = true;
      node.value = field.getValue();
      node.type = typeOf(path);
    }
    StringBuilder out = new StringBuilder(this.bufferSize);
    if (this.style == FORMAT_SECONDARY) {
      out.append('[');
      write(root, out, 0);
      out.append(']');
    } else {
      write(root, out, 0);
    }
    return out.toString();
  }

  private int typeOf(String path) {
    Integer type = this.fieldTypes.get(path);
    if (type == null && this.integerMappings != null) type = this.integerMappings.get(path);
    return type == null ? -1 : type.intValue();
  }

  private void write(Member node, StringBuilder out, int level) {
    if (node.leaf) {
      writeValue(node, out);
      return;
    }
    if (node.members.isEmpty()) {
      out.append("{}");
      return;
    }
    if (this.prettyPrint && this.lineWidth > 0) {
      boolean pretty = this.prettyPrint;
      this.prettyPrint = false;
      StringBuilder flat = new StringBuilder();
      write(node, flat, level);
      this.prettyPrint = pretty;
      if (flat.length() <= this.lineWidth) {
        out.append(flat);
        return;
      }
    }
    out.append('{');
    boolean firstMember = true;
    for (Iterator<Map.Entry<String, Member>> it = node.members.entrySet().iterator(); it.hasNext();) {
      Map.Entry<String, Member> member = it.next();
      if (!firstMember) out.append(this.separator);
      firstMember = false;
      if (this.prettyPrint) {
        out.append(this.lineEnd);
        indent(out, level + 1);
      }
      out.append('"').append(JsonEncoder.escapeString(member.getKey(), false, false)).append("\":");
      if (this.prettyPrint) out.append(' ');
      write(member.getValue(), out, level + 1);
    }
    if (this.prettyPrint) {
      out.append(this.lineEnd);
      indent(out, level);
    }
    out.append('}');
  }

  private void writeValue(Member node, StringBuilder out) {
    if (node.value == null || node.type == JsonDocument.TYPE_NULL) {
      out.append("null");
    } else if (node.type == JsonDocument.TYPE_STRING) {
      out.append('"').append(JsonEncoder.escapeString(node.value, false, false)).append('"');
    } else if (node.type == JsonDocument.TYPE_BOOL) {
      out.append(node.value.trim().toLowerCase());
    } else if (node.type == JsonDocument.TYPE_NUMBER || node.type == JsonDocument.TYPE_OBJECT
        || node.type == JsonDocument.TYPE_ARRAY) {
      out.append(node.value);
    } else {
      out.append(JsonEncoder.formatRawValue(node.value));
    }
  }

  private void indent(StringBuilder out, int level) {
    StringBuilder unit = new StringBuilder();
    for (int i = 0; i < level * this.indentSize; i++) unit.append(this.indentString);
    String text = unit.toString();
    if (this.tabSize > 0) {
      StringBuilder spaces = new StringBuilder();
      for (int i = 0; i < this.tabSize; i++) spaces.append(' ');
      text = text.replace(spaces.toString(), "\t");
    }
    out.append(text);
  }
}
