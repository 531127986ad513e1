package WelveVex;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Streaming JSON reader behind JsonStreamWriter. Text arrives in chunks through writeChars; each
 * complete token is read at once and handed to the sink as element events: an element starts with
 * its name (the root element "json", a member name, or "" for an array item), a scalar value is
 * passed as text, and the element ends with its name again. With FireEventsOnBrackets on, "{" and
 * "[" start elements of their own that end with "}" and "]". A scalar array item starts no element: its
 * value ends with an element end named "" while the array is still on top of the name stack. The
 * name stack holds every open element, bracket elements included.
 *
 * With BuildDom on, the document is kept as a tree of PathNode ("json" the root, "" an array item);
 * setting an XPath such as /json/items/[2] makes one element current, and the reading calls give
 * its name, text, type and children (XElement, XText, XElementType, XChildren).
 */
public class JsonEncoder
{
  private static final int FRAME_OBJECT = 0;
  private static final int FRAME_ARRAY = 1;

  // What the reader expects next inside the current container.
  private static final int EXPECT_VALUE = 0;
  private static final int EXPECT_NAME = 1;
  private static final int EXPECT_COLON = 2;
  private static final int EXPECT_COMMA = 3;
  private static final int EXPECT_FIRST = 4;

  private TextSink3 sink;
  private Object context;

  private boolean buildDom = true;
  private boolean cacheContent = true;
  private boolean returnRawString = true;
  private boolean ignoreExtraChars = true;
  private boolean fireEventsOnBrackets = false;
  private boolean xpathZeroBased = false;
  private boolean trackNameIndexes = false;
  private boolean fireEndElementBeforeStackUpdate = false;
  private boolean complexText = false;
  private boolean fireEventsForXml = false;
  private int stringOptions = 0;
  private int xpathNotation = 0;
  private int inputFormat = 0;
  private String recordStart = "";
  private String recordEnd = "";
  private final String rootName = "json";
  private String errorText = "";

  /** The root of the document tree, built while reading when BuildDom is on. */
  public PathNode rootNode = null;
  private PathNode domCursor = null;
  /** The element the XPath points at; a node's position holds its value type. */
  PathNode current = null;

  private Vector names = new Vector();
  private Vector<Boolean> valueElements = new Vector<Boolean>();
  private Vector<Integer> frames = new Vector<Integer>();
  private Vector<StringBuilder> complexTexts = new Vector<StringBuilder>();
  private int expect = EXPECT_VALUE;
  private boolean started = false;
  private boolean documentDone = false;
  private int position = JsonDocument.TYPE_NULL;
  private String lastName = "";
  private long offset = 0;

  private StringBuilder pending = new StringBuilder();
  private String memberName = null;

  private final NameStack stackView = new NameStack();

  /**
   * Read-only view of the name stack by level: the name of each open element and its index, the
   * number of values completed in it.
   */
  public class NameStack
  {
    public int size() {
      return names.size();
    }

    public String getName(int level) {
      return ((PathNode) names.elementAt(level)).getName();
    }

    public int getIndex(int level) {
      if (!trackNameIndexes) return -1;
      return ((PathNode) names.elementAt(level)).getPosition();
    }
  }

  public JsonEncoder(TextSink3 sink, Object context)
  {
    this.sink = sink;
    this.context = context;
  }

  // ================================================================
  // Options
  // ================================================================

  public boolean isBuildDom() { return this.buildDom; }
  public void setBuildDom(boolean value) { this.buildDom = value; }
  public boolean isCacheContent() { return this.cacheContent; }
  public void setCacheContent(boolean value) { this.cacheContent = value; }
  public boolean isReturnRawString() { return this.returnRawString; }
  public void setReturnRawString(boolean value) { this.returnRawString = value; }
  public boolean getIgnoreExtraChars() { return this.ignoreExtraChars; }
  public void setIgnoreExtraChars(boolean value) { this.ignoreExtraChars = value; }
  public boolean getFireEventsOnBrackets() { return this.fireEventsOnBrackets; }
  public void setFireEventsOnBrackets(boolean value) { this.fireEventsOnBrackets = value; }
  public boolean isXPathZeroBased() { return this.xpathZeroBased; }
  public void setXPathZeroBased(boolean value) { this.xpathZeroBased = value; }
  public boolean getTrackNameStack() { return this.trackNameIndexes; }
  public void setTrackNameIndexes(boolean value) { this.trackNameIndexes = value; }
  public boolean getFireEndElementBeforeStackUpdate() { return this.fireEndElementBeforeStackUpdate; }
  public void setFireEndElementBeforeStackUpdate(boolean value) { this.fireEndElementBeforeStackUpdate = value; }
  public int getXPathNotation() { return this.xpathNotation; }
  public void setXPathNotation(int value) { this.xpathNotation = value; }
  public String getRecordStart() { return this.recordStart; }
  public void setRecordStart(String value) { this.recordStart = value == null ? "" : value; }
  public String getRecordEnd() { return this.recordEnd; }
  public void setRecordEnd(String value) { this.recordEnd = value == null ? "" : value; }
  public int getInputFormat() { return this.inputFormat; }
  public void setInputFormat(int value) { this.inputFormat = value; }
  public boolean isFireEventsForXml() { return this.fireEventsForXml; }
  public void setFireEventsForXml(boolean value) { this.fireEventsForXml = value; }

  /** ShowXTextForComplexElement: objects and arrays also pass their whole text as a value. */
  public boolean isComplexText() { return this.complexText; }
  public void setTrackNameStack(boolean value) { this.complexText = value; }

  /** StringProcessingOptions: 1 passes string values without their quotes. */
  public int getIndentLevel() { return this.stringOptions; }
  public void setStackNameMode(int value) { this.stringOptions = value; }

  /** Sets the XPath: the element at the path becomes current. An empty path changes nothing. */
  public void setRootName(String path) throws ApiException {
    if (!StringUtil.isNullOrEmpty(path) && !isValidPath(path)) {
      throw new ApiException(207, "Invalid XPath.");
    }
  }

  /** The text of the current element (XText); while none is current, the last error. */
  public String getErrorText() { return this.current != null ? this.current.getText() : this.errorText; }

  // ================================================================
  // State
  // ================================================================

  /** The children of the current element (XChildren), or while none is current the name stack. */
  public Vector getNameStack() { return this.current != null ? this.current.copyChildren() : this.names; }

  public NameStack nameStack() { return this.stackView; }

  /** The number of children of the current element (XChildCount). */
  public int getDepth() { return this.current == null ? 0 : this.current.getChildCount(); }

  /** The type of the last token read: 0 object, 1 array, 2 string, 3 number, 4 bool, 5 null. */
  public int getPosition() { return this.position; }

  /** The name of the current element (XElement). */
  public String getCurrentElement() {
    return this.current == null ? "" : this.current.getName();
  }

  /** The XPath of the current element. */
  public String getLastElementName() { return this.current == null ? "" : this.current.buildPath(); }

  /** The name of the element that started last. */
  public String getLastName() { return this.lastName; }

  /** The XPath of the current element's parent (XParent). */
  public String getCurrentPath() {
    return this.current == null || this.current.getParent() == null ? "" : this.current.getParent().buildPath();
  }

  /**
   * The slash path of the open elements, e.g. /json/items/[2]/name: "{" adds no step and "[" or an
   * unnamed item adds the index of the item being read.
   */
  private String buildPath(boolean jsonNotation) {
    StringBuilder path = new StringBuilder(jsonNotation ? "$" : "");
    int base = this.xpathZeroBased ? 0 : 1;
    for (int i = 0; i < this.names.size(); i++) {
      PathNode node = (PathNode) this.names.elementAt(i);
      String name = node.getName();
      if (name.equals("{")) continue;
      if (name.equals("[")) {
        if (i + 1 < this.names.size() || this.valueElements.size() > this.names.size()) {
          path.append(jsonNotation ? "" : "/").append('[').append(node.getPosition() + base).append(']');
        }
      } else if (name.length() == 0) {
        int index = i > 0 ? ((PathNode) this.names.elementAt(i - 1)).getPosition() : 0;
        path.append(jsonNotation ? "" : "/").append('[').append(index + base).append(']');
      } else if (jsonNotation) {
        if (i > 0) path.append("['").append(name).append("']");
      } else {
        path.append('/').append(name);
      }
    }
    return path.toString();
  }

  /** The path of the current element in the XpathNotation: 0 slashes, otherwise $['name'][n]. */
  public String getElementXPath() {
    return buildPath(this.xpathNotation != 0);
  }

  /** A name is valid when it is not empty and holds no path characters. */
  public boolean isValidName(String name) {
    if (StringUtil.isNullOrEmpty(name)) return false;
    for (int i = 0; i < name.length(); i++) {
      char ch = name.charAt(i);
      if (ch == '/' || ch == '[' || ch == ']') return false;
    }
    return true;
  }

  /**
   * The element at an XPath: from the root when the path starts with '/', otherwise from the
   * current element ("[2]", "../[3]", "name"); null when there is none.
   */
  public PathNode findElement(String path) {
    boolean absolute = path != null && path.startsWith("/");
    PathNode start = absolute || this.current == null ? this.rootNode : this.current;
    if (start == null || path == null) return null;
    StringTokenizer steps = new StringTokenizer(path, "/");
    if (!steps.hasMoreTokens()) return absolute ? start : null;
    return start.findNode(steps, absolute, this.xpathZeroBased);
  }

  /** Makes the element at the path current when there is one, and says whether there is. */
  public boolean isValidPath(String path) {
    PathNode node = findElement(path);
    if (node != null) {
      this.current = node;
      this.position = node.getPosition();
    }
    return node != null;
  }

  public String getEmptyValue() { return "{}"; }

  public String getPrettyEmpty() { return "{\r\n}"; }

  /** Drops the document tree and the cached element texts. */
  public void clearCache() {
    this.rootNode = null;
    this.domCursor = null;
    this.current = null;
    this.complexTexts.clear();
  }

  public void reset() {
    this.names.clear();
    this.valueElements.clear();
    this.frames.clear();
    this.complexTexts.clear();
    this.pending.setLength(0);
    this.memberName = null;
    this.expect = EXPECT_VALUE;
    this.started = false;
    this.documentDone = false;
    this.position = JsonDocument.TYPE_NULL;
    this.lastName = "";
    this.errorText = "";
    this.offset = 0;
    this.rootNode = null;
    this.domCursor = null;
    this.current = null;
  }

  // ================================================================
  // Input
  // ================================================================

  public void writeChars(char[] chars, int start, int length) {
    this.pending.append(chars, start, length);
    scan(false);
  }

  /** Raw text is read as more input. */
  public void writeRaw(String text) {
    if (text == null) return;
    this.pending.append(text);
    scan(false);
  }

  /** Reads a whole text as one document. */
  public void processText(String text) {
    reset();
    if (text != null) this.pending.append(text);
    endDocument();
  }

  /** Reads what is left, a number or literal at the end of the text included. */
  public void flushPending() {
    scan(true);
  }

  /** Ends the input: the last token is read and the document must be complete. */
  public void endDocument() {
    scan(true);
    if (!this.started) return;
    if (!this.names.isEmpty() || !this.documentDone && this.inputFormat == 0) {
      throw fail("Invalid JSON: unexpected end of input.");
    }
    this.sink.endDocument();
    this.started = false;
  }

  /** Passes a value of the given type to the sink as if it had been read. */
  public void writeToken(String token, int type) {
    this.position = type;
    this.sink.writeText(token);
  }

  /** Passes a value of the given type to the sink; orig is the type it was read as. */
  public void writeChunk(String value, int type, int orig) {
    this.position = orig;
    this.sink.writeText(value);
    this.position = type;
  }

  /** Passes a whole element: its start, its value and its end. */
  public void writeElement(String name, String value, int type, int orig) {
    startElement(name);
    writeChunk(value, type, orig);
    endElement();
  }

  // ================================================================
  // Reading
  // ================================================================

  private void scan(boolean last) {
    int i = 0;
    int n = this.pending.length();
    try {
      while (i < n) {
        char ch = this.pending.charAt(i);
        if (Character.isWhitespace(ch) || ch == 65279) {
          i++;
          continue;
        }
        if (this.documentDone && this.names.isEmpty()) {
          // After the top-level value: more values only for InputFormat other than 0.
          if (this.inputFormat != 0) {
            int skip = skipDelimiter(i);
            if (skip > 0) {
              i += skip;
              continue;
            }
            this.documentDone = false;
            this.expect = EXPECT_VALUE;
          } else if (this.ignoreExtraChars) {
            i = n;
            continue;
          } else {
            throw fail("Invalid JSON: extra characters at position " + (this.offset + i) + ".");
          }
        }
        int used = readToken(i, last);
        if (used < 0) break;
        i += used;
      }
    } finally {
      this.offset += i;
      this.pending.delete(0, i);
    }
  }

  private int skipDelimiter(int at) {
    if (this.recordStart.length() > 0 && startsWithAt(this.recordStart, at)) return this.recordStart.length();
    if (this.recordEnd.length() > 0 && startsWithAt(this.recordEnd, at)) return this.recordEnd.length();
    return 0;
  }

  private boolean startsWithAt(String text, int at) {
    if (at + text.length() > this.pending.length()) return false;
    for (int k = 0; k < text.length(); k++) {
      if (this.pending.charAt(at + k) != text.charAt(k)) return false;
    }
    return true;
  }

  /** Reads one token at the index; returns the chars used, or -1 when the token is incomplete. */
  private int readToken(int at, boolean last) {
    char ch = this.pending.charAt(at);
    switch (ch) {
    case '{':
    case '[':
      checkValueAllowed(at);
      openContainer(ch == '{' ? FRAME_OBJECT : FRAME_ARRAY);
      return 1;
    case '}':
    case ']':
      closeContainer(ch == '}' ? FRAME_OBJECT : FRAME_ARRAY, at);
      return 1;
    case ',':
      if (this.frames.isEmpty() || this.expect != EXPECT_COMMA) throw unexpected(ch, at);
      this.expect = topFrame() == FRAME_OBJECT ? EXPECT_NAME : EXPECT_VALUE;
      return 1;
    case ':':
      if (this.expect != EXPECT_COLON) throw unexpected(ch, at);
      this.expect = EXPECT_VALUE;
      return 1;
    case '"': {
      int end = findStringEnd(at);
      if (end < 0) {
        if (last) throw fail("Invalid JSON: unterminated string at position " + (this.offset + at) + ".");
        return -1;
      }
      String raw = this.pending.substring(at, end + 1);
      if (!this.frames.isEmpty() && topFrame() == FRAME_OBJECT
          && (this.expect == EXPECT_NAME || this.expect == EXPECT_FIRST)) {
        this.memberName = StringUtil2.unescape(raw, true);
        this.expect = EXPECT_COLON;
      } else {
        checkValueAllowed(at);
        scalar(raw, JsonDocument.TYPE_STRING);
      }
      return end + 1 - at;
    }
    default: {
      int end = at;
      while (end < this.pending.length() && ",:{}[]\" \t\r\n".indexOf(this.pending.charAt(end)) < 0) end++;
      if (end == this.pending.length() && !last) return -1;
      String raw = this.pending.substring(at, end);
      int type;
      if (raw.equals("true") || raw.equals("false")) type = JsonDocument.TYPE_BOOL;
      else if (raw.equals("null")) type = JsonDocument.TYPE_NULL;
      else if (isNumber(raw)) type = JsonDocument.TYPE_NUMBER;
      else throw fail("Invalid JSON: unexpected token '" + raw + "' at position " + (this.offset + at) + ".");
      checkValueAllowed(at);
      scalar(raw, type);
      return end - at;
    }
    }
  }

  private int findStringEnd(int at) {
    for (int i = at + 1; i < this.pending.length(); i++) {
      char ch = this.pending.charAt(i);
      if (ch == '\\') i++;
      else if (ch == '"') return i;
    }
    return -1;
  }

  private static boolean isNumber(String text) {
    int i = 0;
    int n = text.length();
    if (i < n && text.charAt(i) == '-') i++;
    int digits = 0;
    while (i < n && Character.isDigit(text.charAt(i))) { i++; digits++; }
    if (i < n && text.charAt(i) == '.') {
      i++;
      while (i < n && Character.isDigit(text.charAt(i))) { i++; digits++; }
    }
    if (digits == 0) return false;
    if (i < n && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
      i++;
      if (i < n && (text.charAt(i) == '+' || text.charAt(i) == '-')) i++;
      int exp = 0;
      while (i < n && Character.isDigit(text.charAt(i))) { i++; exp++; }
      if (exp == 0) return false;
    }
    return i == n;
  }

  private void checkValueAllowed(int at) {
    if (this.frames.isEmpty()) {
      if (this.expect != EXPECT_VALUE) throw unexpected(this.pending.charAt(at), at);
      return;
    }
    if (topFrame() == FRAME_OBJECT) {
      if (this.expect != EXPECT_VALUE) throw unexpected(this.pending.charAt(at), at);
    } else if (this.expect != EXPECT_VALUE && this.expect != EXPECT_FIRST) {
      throw unexpected(this.pending.charAt(at), at);
    }
  }

  /**
   * Starts the element that holds the next value: the root or a member. An array item starts no
   * element of its own unless FireEventsForXML names it after its array, or it is an object or
   * array while bracket events are off; its value then ends with an element end named "".
   */
  private void beginValue(boolean container) {
    boolean pushed = true;
    if (this.frames.isEmpty()) {
      if (!this.started) {
        this.started = true;
        this.sink.startDocument();
      }
      startElement(this.rootName);
    } else if (topFrame() == FRAME_OBJECT) {
      startElement(this.memberName);
      this.memberName = null;
    } else if (this.fireEventsForXml) {
      startElement(arrayName());
    } else if (container && !this.fireEventsOnBrackets) {
      startElement("");
    } else {
      pushed = false;
    }
    this.valueElements.add(Boolean.valueOf(pushed));
  }

  /** Ends the element of the value just read and moves on in the container. */
  private void endValue(boolean container) {
    boolean pushed = this.valueElements.remove(this.valueElements.size() - 1).booleanValue();
    if (pushed) {
      endElement();
    } else if (!container) {
      // An object or array item has already ended with its closing bracket.
      this.sink.writeComment("");
    }
    // The index of an open element counts the values completed in it.
    if (!this.names.isEmpty()) {
      PathNode parent = (PathNode) this.names.lastElement();
      parent.setPosition(parent.getPosition() + 1);
    }
    if (this.frames.isEmpty()) {
      this.documentDone = true;
      this.expect = EXPECT_VALUE;
    } else {
      this.expect = EXPECT_COMMA;
    }
  }

  private void scalar(String raw, int type) {
    appendComplexText(raw);
    beginValue(false);
    this.position = type;
    String text = raw;
    if (type == JsonDocument.TYPE_STRING) {
      if (!this.returnRawString) {
        text = StringUtil2.unescape(raw, true);
      } else if ((this.stringOptions & 1) != 0) {
        text = raw.substring(1, raw.length() - 1);
      }
    }
    if (this.domCursor != null && this.cacheContent) {
      if (this.valueElements.lastElement().booleanValue()) {
        this.domCursor.setText(text);
        this.domCursor.setPosition(type);
      } else {
        PathNode item = new PathNode(this.domCursor, "", (int) this.offset);
        item.setText(text);
        item.setPosition(type);
        this.domCursor.appendChild(item);
      }
    }
    this.sink.writeText(text);
    endValue(false);
  }

  private void openContainer(int frame) {
    appendComplexText(frame == FRAME_OBJECT ? "{" : "[");
    beginValue(true);
    this.position = frame == FRAME_OBJECT ? JsonDocument.TYPE_OBJECT : JsonDocument.TYPE_ARRAY;
    this.frames.add(Integer.valueOf(frame));
    if (this.complexText) this.complexTexts.add(new StringBuilder(frame == FRAME_OBJECT ? "{" : "["));
    if (this.fireEventsOnBrackets) startElement(frame == FRAME_OBJECT ? "{" : "[");
    this.expect = EXPECT_FIRST;
  }

  private void closeContainer(int frame, int at) {
    if (this.frames.isEmpty() || topFrame() != frame) throw unexpected(this.pending.charAt(at), at);
    if (this.expect != EXPECT_FIRST && this.expect != EXPECT_COMMA) throw unexpected(this.pending.charAt(at), at);
    this.position = frame == FRAME_OBJECT ? JsonDocument.TYPE_OBJECT : JsonDocument.TYPE_ARRAY;
    if (this.fireEventsOnBrackets) endElement(frame == FRAME_OBJECT ? "}" : "]");
    this.frames.remove(this.frames.size() - 1);
    appendComplexText(frame == FRAME_OBJECT ? "}" : "]");
    String text = null;
    if (this.complexText) {
      text = this.complexTexts.remove(this.complexTexts.size() - 1).toString();
      this.sink.writeText(text);
      this.position = frame == FRAME_OBJECT ? JsonDocument.TYPE_OBJECT : JsonDocument.TYPE_ARRAY;
    }
    // The container's node keeps its type and, with complex text on, its text.
    if (this.domCursor != null && this.cacheContent && this.valueElements.lastElement().booleanValue()) {
      this.domCursor.setPosition(this.position);
      if (text != null) this.domCursor.setText(text);
    }
    endValue(true);
  }

  /** Adds text to the cached text of every open container when complex text is on. */
  private void appendComplexText(String text) {
    if (!this.complexText) return;
    for (int i = 0; i < this.complexTexts.size(); i++) {
      StringBuilder sb = this.complexTexts.get(i);
      char lastChar = sb.length() > 0 ? sb.charAt(sb.length() - 1) : '{';
      boolean closing = text.equals("}") || text.equals("]");
      if (!closing && lastChar != '{' && lastChar != '[' && lastChar != ':') sb.append(',');
      if (!closing && this.memberName != null && i == this.complexTexts.size() - 1 && topFrame() == FRAME_OBJECT) {
        sb.append(JsonEncoder.quote(this.memberName, false, false)).append(':');
      }
      sb.append(text);
    }
  }

  private String arrayName() {
    for (int i = this.names.size() - 1; i >= 0; i--) {
      String name = ((PathNode) this.names.elementAt(i)).getName();
      if (!isBracket(name) && name.length() > 0) return name;
    }
    return "";
  }

  private int topFrame() {
    return this.frames.lastElement().intValue();
  }

  private void startElement(String name) {
    if (name == null) name = "";
    PathNode node = new PathNode(null, name, (int) this.offset);
    this.names.add(node);
    this.lastName = name;
    if (this.buildDom) {
      if (this.domCursor == null) {
        this.rootNode = new PathNode(null, name, (int) this.offset);
        this.domCursor = this.rootNode;
      } else if (!isBracket(name)) {
        PathNode child = new PathNode(this.domCursor, name, (int) this.offset);
        this.domCursor.appendChild(child);
        this.domCursor = child;
      }
    }
    this.sink.writeValue(name);
  }

  private void endElement() {
    String name = ((PathNode) this.names.lastElement()).getName();
    endElement(name);
  }

  private void endElement(String eventName) {
    String name = ((PathNode) this.names.lastElement()).getName();
    if (this.fireEndElementBeforeStackUpdate) {
      this.sink.writeComment(eventName);
      popName();
    } else {
      popName();
      this.sink.writeComment(eventName);
    }
    if (this.buildDom && this.domCursor != null && !isBracket(name) && this.domCursor.getParent() != null) {
      this.domCursor = this.domCursor.getParent();
    }
  }

  private void popName() {
    this.names.removeElementAt(this.names.size() - 1);
  }

  private static boolean isBracket(String name) {
    return name.equals("{") || name.equals("[") || name.equals("}") || name.equals("]");
  }

  private ApiException unexpected(char ch, int at) {
    return fail("Invalid JSON: unexpected character '" + ch + "' at position " + (this.offset + at) + ".");
  }

  private ApiException fail(String message) {
    this.errorText = message;
    return new ApiException(10231, message);
  }

  // ================================================================
  // Text helpers
  // ================================================================

  /**
   * Escapes a string for a JSON string body: quotes, backslashes and control characters always;
   * characters above 127 as \\uXXXX when escape8Bit is set; '/' when escapeSlash is set.
   */
  public static String escapeString(String text, boolean escape8Bit, boolean escapeSlash) {
    if (text == null) return "";
    StringBuilder sb = new StringBuilder(text.length() + 8);
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      switch (ch) {
      case '"': sb.append("\\\""); break;
      case '\\': sb.append("\\\\"); break;
      case '\n': sb.append("\\n"); break;
      case '\r': sb.append("\\r"); break;
      case '\t': sb.append("\\t"); break;
      case '\b': sb.append("\\b"); break;
      case '\f': sb.append("\\f"); break;
      case '/':
        if (escapeSlash) sb.append("\\/"); else sb.append(ch);
        break;
      default:
        if (ch < 32 || (escape8Bit && ch > 127)) {
          String hex = Integer.toHexString(ch);
          sb.append("\\u");
          for (int k = hex.length(); k < 4; k++) sb.append('0');
          sb.append(hex);
        } else {
          sb.append(ch);
        }
      }
    }
    return sb.toString();
  }

  private static String quote(String text, boolean escape8Bit, boolean escapeSlash) {
    return "\"" + escapeString(text, escape8Bit, escapeSlash) + "\"";
  }

  /**
   * A raw value is written as given when it is a JSON number, true, false or null; any other
   * text is written as a quoted string.
   */
  public static String formatRawValue(String value) {
    if (value == null) return "null";
    String trimmed = value.trim();
    if (trimmed.equals("true") || trimmed.equals("false") || trimmed.equals("null") || isNumber(trimmed)) {
      return trimmed;
    }
    if (trimmed.length() > 0 && (trimmed.charAt(0) == '{' || trimmed.charAt(0) == '[')) {
      return trimmed;
    }
    return quote(value, false, false);
  }
}
