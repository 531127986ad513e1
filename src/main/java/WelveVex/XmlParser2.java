/*
 * Tokenizes XML and lenient HTML-like markup one character at a time with a state machine,
 * reporting each construct to a ParserListener and, with buildDom on, building an XmlTreeNode
 * tree. The parse and feed methods pass characters through feedChar, which records raw input and
 * counters, to processChar, which gathers text in textBuffer and names or values in nameBuffer and
 * calls a handler at each boundary. Handlers flush pending text, resolve prefixes through
 * namespaceStack and nameCache, and notify the listener. While parsing, rootNode is the innermost
 * open element, and endElement moves it back to its parent. After finish, setXPath moves
 * currentNode and points attributes and namespaces at that node's lists.
 */
package WelveVex;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class XmlParser2 extends ConnectionBase {
  public static final int ERROR_BASE = 10000;
  /**
   * Codes carried by the ErrorCodeException instances thrown here. ERR_INVALID_INDEX also serves
   * for an unknown element prefix, and endElement throws the literal 201 for a mismatched end tag.
   */
  public static final int ERR_UNBALANCED_TAG = 201;
  public static final int ERR_INVALID_INDEX = 202;
  public static final int ERR_UNKNOWN_ATTR_PREFIX = 203;
  public static final int ERR_INVALID_MARKUP = 204;
  public static final int ERR_INVALID_END_STATE = 205;
  public static final int ERR_UNBALANCED_ELEMENTS = 206;
  public static final int ERR_INVALID_XPATH = 207;
  public static final int ERR_RESERVED_208 = 208;
  public static final int ERR_RESERVED_209 = 209;
  public static final int ERR_NO_DOM = 210;
  public static final int ERR_ATTR_NOT_FOUND = 107;
  public static final int ERR_RESERVED_10201 = 10201;
 
  
  // Internal states.
  private static final int STATE_IDLE = 0;
  private static final int STATE_RUNNING = 1;
  private static final int STATE_DONE = 2;
  private static final int STATE_ERROR = 3;
  /**
   * Values of the tokenizer field state. They are not in numeric order: STATE_END_TAG_CLOSE is 29
   * and the two comment-closing states are 30 and 31. Only the numbers matter to the switch in
   * processChar, so a new state needs a value no other tokenizer state uses.
   */
  private static final int STATE_CONTENT = 0;
  private static final int STATE_TAG_NAME = 1;
  private static final int STATE_TAG_OPEN = 2;
  private static final int STATE_AFTER_TAG_NAME = 3;
  private static final int STATE_ATTR_NAME = 4;
  private static final int STATE_AFTER_ATTR_NAME = 5;
  private static final int STATE_BEFORE_ATTR_VALUE = 6;
  private static final int STATE_UNQUOTED_VALUE = 7;
  private static final int STATE_AFTER_TAG = 8;
  private static final int STATE_RESERVED_9 = 9;
  private static final int STATE_RESERVED_10 = 10;
  private static final int STATE_SINGLE_QUOTED_VALUE = 11;
  private static final int STATE_DOUBLE_QUOTED_VALUE = 12;
  private static final int STATE_END_TAG_NAME = 13;
  private static final int STATE_END_TAG_CLOSE = 29;
  private static final int STATE_TEXT_ENTITY = 14;
  private static final int STATE_UNQUOTED_ENTITY = 15;
  private static final int STATE_SINGLE_ENTITY = 16;
  private static final int STATE_DOUBLE_ENTITY = 17;
  private static final int STATE_SKIP_MARKUP = 18;
  private static final int STATE_COMMENT_DASH = 19;
  private static final int STATE_COMMENT_BODY = 20;
  private static final int STATE_COMMENT_DASH2 = 30;
  private static final int STATE_COMMENT_END = 31;
  private static final int STATE_PI = 21;
  private static final int STATE_BANG = 22;
  private static final int STATE_DECLARATION = 23;
  private static final int STATE_CDATA_BODY = 24;
  private static final int STATE_CDATA_START = 25;
  private static final int STATE_DECL_SINGLE = 26;
  private static final int STATE_DECL_DOUBLE = 27;
  private static final int STATE_DECL_BRACKET = 28;
  
  // Parser flags (bitmask)
  private static final int FLAG_IGNORE_BAD_ATTR_PREFIX = 1;
  /**
   * Bits of the flags field. Both are set by default, so an unknown element or attribute prefix
   * goes to reportStatus and does not throw.
   */
  private static final int FLAG_IGNORE_BAD_ELEMENT_PREFIX = 2;
  
  private static final boolean FLAG_ON = true;
  private static final boolean FLAG_OFF = false;
  
  /**
   * Reads name=value pairs from processing-instruction text. Group 1 is the name. Group 2 is an
   * optional opening quote. Group 3 is the value: after a quote the lookbehind picks the branch
   * that runs up to the same quote character, otherwise it takes word characters. The trailing \2?
   * consumes the closing quote. For example, version="1.0" encoding='utf-8' yields version=1.0 and
   * encoding=utf-8.
   */
  private static Regex ATTR_PATTERN = new Regex(
      "(\\w*)=(\"|')?((?:(?<=')[^']*)|(?:(?<=\")[^\"]*)|[\\w]*)\\2?");
  
  /**
   * Default for currentNamespace, which resetState restores.
   */
  private Namespace2 EMPTY_NAMESPACE = new Namespace2("", "");
  
  private int state = XmlParser2.STATE_CONTENT;
  /**
   * Holds the character processed just before the current one, because processChar stores ch here
   * only at its end. Two-character endings such as "/>", "?>" and "--" are detected by reading
   * this field.
   */
  private char currentChar = '\0';
  /**
   * The character before currentChar. The CDATA state needs it to see both brackets of "]]>".
   */
  private char previousPrevChar = '\0';
  /**
   * Pending character data, and the body of a CDATA section. flushTextMode empties it into
   * listener calls.
   */
  private StringBuffer textBuffer = null;
  private StringBuffer entityNameBuffer = null;
  /**
   * Shared scratch buffer that holds, in turn, a tag name, an attribute name, an attribute value,
   * or the text of a comment, processing instruction or declaration. Each handler clears it once
   * it has used the contents.
   */
  private StringBuffer nameBuffer = null;
  /**
   * Replacement text built by handleEntity. The listener may rewrite it, and the caller then
   * appends it to text or to an attribute value.
   */
  private StringBuffer entityValueBuffer = null;
  /**
   * Raw characters since the last drainSourceBuffer. While it exists, entities in text and
   * single-quoted values stay literal, and comments are emitted only at their closing '>'.
   */
  private StringBuffer sourceBuffer = null;
  /**
   * Every character fed since the last reset. The tagStart, contentStart, contentEnd and
   * endTagStart offsets on nodes index into it, so node content is available only if this buffer
   * existed during parsing.
   */
  protected StringBuffer documentBuffer = null;
  private String currentTagName = null;
  private String currentAttrName = null;
  private boolean namespaceAware = false;
  private boolean buildDom = false;
  private boolean htmlComments = false;
  /**
   * Open element names, kept only in namespace-aware mode, so endElement can require the end tag
   * to match the most recent start tag.
   */
  protected Vector elementStack = null;
  /**
   * One slot per open element, pushed in openElement and popped in endElement. A slot stays null
   * until that element declares a namespace, and then it holds a Vector of Namespace2.
   */
  protected Vector namespaceStack = null;
  /**
   * Declared namespaces, kept as a flat list when declareNamespaces is set. setXPath replaces this
   * reference with the selected node's list.
   */
  protected Vector namespaces = null;
  /**
   * Maps a qualified name, or "qname:uri" when the URI is non-empty, to its NodeInfo. resetState
   * does not clear it, so it lasts for the lifetime of the parser.
   */
  protected Hashtable nameCache = new Hashtable();
  private boolean declareNamespaces = true;
  private String currentXPath = "";
  private boolean resolveXPathOnSet = true;
  /**
   * Attributes of the start tag being read. startElement hands this Vector to the new tree node
   * and then starts a fresh one, so the node keeps the old list.
   */
  protected Vector attributes = null;
  /**
   * While parsing, the most recently opened element that has not been closed; after the last end
   * tag, the top element.
   */
  protected XmlTreeNode rootNode = null;
  /**
   * Node chosen by setXPath; null until a selection succeeds.
   */
  protected XmlTreeNode currentNode = null;
  private Namespace2 currentNamespace = null;
  private String extraNameChars = "";
  private String extraWhitespaceChars = "";
  /**
   * Bitmask of FLAG_IGNORE_BAD_ATTR_PREFIX and FLAG_IGNORE_BAD_ELEMENT_PREFIX.
   */
  private int flags = FLAG_IGNORE_BAD_ATTR_PREFIX
      | FLAG_IGNORE_BAD_ELEMENT_PREFIX;
  /**
   * When set, each newline in content flushes the line's text with its trailing whitespace held
   * back.
   */
  private boolean trimText = true;
  /**
   * Set by a SCRIPT start tag in any letter case. While it is set, a '<' that starts anything but
   * an end tag is treated as text.
   */
  private boolean inScript = false;
  private boolean preserveWhitespace = false;
  private boolean errorOnEmptyAttr = false;
  /**
   * Number of characters fed since the last reset. feedChar increments it before processChar, so
   * inside processChar charCount - 1 is the offset of the current character.
   */
  int charCount = 0;
  /**
   * Offset of the '<' that opened the tag being read; becomes a node's tagStart or endTagStart.
   */
  private int tagStartIndex = 0;
  private ParserListener listener = null;
  /**
   * When set, throwPendingErrors runs after every character. Exposed as the CheckPendingException
   * property.
   */
  private boolean notifyOnChar = true;
  /**
   * Starts at 1 and grows on each '\n'. resetState leaves it unchanged, so it counts across
   * resets.
   */
  int lineCount = 1;
  int nodeCounter = 0;
  int elementCounter = 0;
  String defaultDataType = "string-data";
  String lastEncoding = "";
  /**
   * Prefixes checked by acceptsPrefix. When the list is non-empty, only tags whose names start
   * with one of these prefixes are parsed as markup, and all other tags are passed through as
   * text.
   */
  private Vector<String> ignoredPrefixes = new Vector<String>();
  
  
  /**
   * Only a ParserListener is kept. For any other object the listener stays null and every notify
   * method does nothing. init must run before any parsing because it creates the buffers and
   * stacks.
   */
  public XmlParser2(Object listener, Object connection) {
    super(connection);
    if (listener instanceof ParserListener) {
      this.listener = (ParserListener) listener;
    }
    
    init();
  }
  
  /**
   * A non-ParserListener argument leaves the current listener in place.
   */
  public void setListener(Object listener) {
    if (listener instanceof ParserListener) {
      this.listener = (ParserListener) listener;
    }
  }
  
  /**
   * Handles named settings. A bare name returns the current value as a string, and a name with a
   * value sets it and returns "". HasXPath acts only with a value and returns whether that path
   * exists. CustomNamespace returns "" when read. Names not matched here go to the superclass.
   */
  @Override
  protected String processProperty(PropertyEntry property) throws ErrorCodeException {
    if (property.nameMatches("IgnoreBadAttributePrefixes")) {
      if (property.isNoValue()) {
        return "" + isIgnoreBadAttributePrefixes();
      }
      else {
        setIgnoreBadAttributePrefixes(
            property.getBooleanValue());
      }
    }
    else if (property.nameMatches("IgnoreBadElementPrefixes")) {
      if (property.isNoValue()) {
        return "" + isIgnoreBadElementPrefixes();
      }
      else {
        setIgnoreBadElementPrefixes(
            property.getBooleanValue());
      }
    }
    else if (property.nameMatches("CacheContent")) {
      if (property.isNoValue()) {
        return "" + hasDocumentBuffer();
      }
      else {
        // Always replaces the document buffer, so text already cached is dropped even when caching
        // is switched on again.
        setLargeDocumentBuffer(property.getBooleanValue());
      }
    }
    else if (property.nameMatches("HTMLComments")) {
      if (property.isNoValue()) {
        return "" + htmlComments;
      }
      htmlComments = property.getBooleanValue();
    }
    else if (property.nameMatches("ResolveXPathOnSet")) {
      if (property.isNoValue()) {
        return "" + resolveXPathOnSet;
      }
      resolveXPathOnSet = property.getBooleanValue();
    }
    else if (property.nameMatches("CustomNamespace")) {
      if (property.isNoValue()) {
        return "";
      }
      addNamespaceDeclaration(property.getValue());
    }
    else if (property.nameMatches("PreserveWhitespace")) {
      if (property.isNoValue()) {
        return "" + preserveWhitespace;
      }
      preserveWhitespace = property.getBooleanValue();
    }
    else if (property.nameMatches("ErrorOnEmptyAttr")) {
      if (property.isNoValue()) {
        return "" + errorOnEmptyAttr;
      }
      errorOnEmptyAttr = property.getBooleanValue();
    }
    else if (property.nameMatches("HasXPath") && !property.isNoValue()) {
      return "" + hasXPathNode(property.getValue());
    }
    else if (property.nameMatches("CheckPendingException")) {
      if (property.isNoValue()) {
        return "" + notifyOnChar;
      }
      notifyOnChar = property.getBooleanValue();
    }
    else {
      return super.processProperty(property);
    }
    return "";
  }

  public boolean isDocumentBuffered() {
    return documentBuffer != null;
  }
  
  /**
   * Unlike setLargeDocumentBuffer, turning buffering on keeps an existing buffer and its content.
   */
  public void setDocumentBuffered(boolean buffered) {
    if (buffered && documentBuffer == null) {
      documentBuffer = new StringBuffer();
    }
    else if (!buffered) {
      documentBuffer = null;
    }
  }
  
  protected boolean isPreserveWhitespace() {
    return preserveWhitespace;
  }
  
  protected void setPreserveWhitespace(boolean preserveWhitespace) {
    this.preserveWhitespace = preserveWhitespace;
  }
  
  /**
   * Splits "prefix:uri" at the first colon, so "ns:urn:a:b" gives prefix "ns" and URI "urn:a:b".
   * Text without a colon is ignored. If names are already cached, cached entries with this prefix
   * and no URI are given the URI and no scope is changed. Otherwise the namespace is added to the
   * innermost scope, and an empty stack first gets a bottom slot. resetState clears both stacks,
   * so declarations must be added after reset.
   */
  public void addNamespaceDeclaration(String declaration) {
    int colonIndex = declaration.indexOf(":");
    if (colonIndex > -1) {
      String prefix = declaration.substring(0, colonIndex);
      String uri = declaration.substring(colonIndex + 1);
      Namespace2 namespace = new Namespace2(uri, prefix);
      if (declareNamespaces) {
        namespaces.add(namespace);
      }
      if (Util.mapSize(nameCache) > 0) {
        Valued keys = Util.keyIterator(nameCache);
        while (keys.isSet()) {
          String key = (String) keys.getValue();
          NodeInfo location = (NodeInfo) Util.mapGet(nameCache, key);
          if (location.prefix.equals(prefix) && location.namespaceUri.equals("")) {
            location.namespaceUri = uri;
          }
        }
      }
      else {
        if (namespaceStack.size() == 0) {
          namespaceStack.add(null);
        }
        int top = namespaceStack.size() - 1;
        Vector scope = (Vector) namespaceStack.get(top);
        if (scope == null) {
          scope = new Vector();
          namespaceStack.setElementAt(scope, top);
        }
        scope.add(namespace);
      }
    }
  }
  
  public boolean isResolveXPathOnSet() {
    return resolveXPathOnSet;
  }
  
  public void setResolveXPathOnSet(boolean resolveXPathOnSet) {
    this.resolveXPathOnSet = resolveXPathOnSet;
  }
  
  /**
   * Replaces the URI of currentNamespace; it does not append to it.
   */
  public void appendNamespace(String text) {
    currentNamespace.setUri(text);
  }
  
  public void setIgnoreBadAttributePrefixes(boolean ignore) {
    // Sets or clears only this bit and leaves the element bit unchanged.
    flags = ignore ? flags | FLAG_IGNORE_BAD_ATTR_PREFIX
        : flags & ~FLAG_IGNORE_BAD_ATTR_PREFIX;
  }
  
  public boolean isIgnoreBadAttributePrefixes() {
    return (flags & FLAG_IGNORE_BAD_ATTR_PREFIX) != 0;
  }
  
  public void setIgnoreBadElementPrefixes(boolean ignore) {
    flags = ignore ? flags | FLAG_IGNORE_BAD_ELEMENT_PREFIX
        : flags & ~FLAG_IGNORE_BAD_ELEMENT_PREFIX;
  }
  
  public boolean isIgnoreBadElementPrefixes() {
    return (flags & FLAG_IGNORE_BAD_ELEMENT_PREFIX) != 0;
  }
  
  public boolean isSourceBuffered() {
    return sourceBuffer != null;
  }
  
  public void setSourceBuffered(boolean buffered) {
    // Always starts a new buffer, so turning it on again discards undrained text.
    sourceBuffer = buffered ? new StringBuffer() : null;
  }
  
  /**
   * Returns the raw characters gathered since the last call and empties the buffer. In
   * STATE_CONTENT or STATE_AFTER_TAG, a trailing '<' is kept back in the buffer so the next drain
   * starts with the whole tag.
   */
  public String drainSourceBuffer() {
    String text = sourceBuffer.toString();
    int length = getLength(text);
    sourceBuffer.setLength(0);
    if (state == STATE_AFTER_TAG || state == STATE_CONTENT) {
      if (length >= 1 && text.charAt(length - 1) == '<') {
        text = text.substring(0, length - 1);
        sourceBuffer.append('<');
      }
    }
    return text;
  }
  
  public void setDeclareNamespaces(boolean declareNamespaces) {
    this.declareNamespaces = declareNamespaces;
  }
  
  /**
   * The buffers and stacks must exist before resetState, because resetState only clears them.
   */
  private void init() {
    textBuffer = new StringBuffer();
    entityNameBuffer = new StringBuffer(16);
    nameBuffer = new StringBuffer(16);
    entityValueBuffer = new StringBuffer(16);
    elementStack = new Vector();
    namespaceStack = new Vector();
    attributes = new Vector();
    namespaces = new Vector();
    resetState();
  }
  
  /**
   * Returns the tokenizer to content state and clears pending text, stacks, tree and buffers.
   * Options, the listener, nameCache and lineCount are kept. currentChar is set to a space so that
   * a stale '/', '?' or ']' cannot complete a tag ending on the next input. After setXPath,
   * attributes and namespaces refer to a node's own lists, so clearing them here also empties
   * those lists.
   */
  private void resetState() {
    state = XmlParser2.STATE_CONTENT;
    currentChar = ' ';
    previousPrevChar = ' ';
    inScript = false;
    textBuffer.setLength(0);
    entityNameBuffer.setLength(0);
    nameBuffer.setLength(0);
    entityValueBuffer.setLength(0);
    currentTagName = "";
    currentAttrName = "";
    charCount = 0;
    tagStartIndex = 0;
    elementStack.clear();
    namespaceStack.clear();
    rootNode = null;
    currentNode = null;
    attributes.clear();
    namespaces.clear();
    currentNamespace = EMPTY_NAMESPACE;
    if (documentBuffer != null) {
      documentBuffer.setLength(0);
    }
    if (sourceBuffer != null) {
      sourceBuffer.setLength(0);
    }
    setCharset("utf-8");
  }
  
  int getAttributeCount() throws ErrorCodeException {
    return attributes.size();
  }
  
  /**
   * No bounds check: an index out of range throws the Vector's own exception, not
   * ERR_INVALID_INDEX.
   */
  String getAttributeName(int index) throws ErrorCodeException {
    return ((XmlAttribute2) attributes.elementAt(index)).getName();
  }
  
  String getAttributeValue(int index) throws ErrorCodeException {
    return ((XmlAttribute2) attributes.elementAt(index)).getValue();
  }
  
  /**
   * Returns the first exact match. Names are stored by commitAttribute as local names, so
   * "xml:lang" is found under "lang". A missing name gives "" unless errorOnEmptyAttr is set, and
   * then it throws ERR_ATTR_NOT_FOUND.
   */
  String findAttributeValue(String name) throws ErrorCodeException {
    for (int i = 0; i < attributes.size(); i++) {
      XmlAttribute2 attribute = (XmlAttribute2) attributes.elementAt(i);
      if (attribute.getName().equals(name)) {
        return attribute.getValue();
      }
    }
    if (errorOnEmptyAttr) {
      throw new ErrorCodeException(ERR_ATTR_NOT_FOUND, "Attribute does not exist.");
    }
    return "";
  }

  public String getAttribute(String name) throws ErrorCodeException {
    return findAttributeValue(name);
  }
  
  public void finish() throws ErrorCodeException {
    validateEnd(true);
  }

  /**
   * Neither resets nor validates, so it can be called repeatedly with consecutive chunks of one
   * document before finish.
   */
  public void parseString(String text) throws ErrorCodeException {
    feedString(text);
  }
  
  /**
   * Asks the selected node, or the tree's top node if none is selected. Returns "" when there is
   * no tree.
   */
  public String getNodeAttribute(String xpath) throws ErrorCodeException {
    if (currentNode != null) {
      return currentNode.getAttributeValue(xpath);
    }
    else if (rootNode != null) {
      return rootNode.getAttributeValue(xpath);
    }
    return "";
  }

  /**
   * The reader is created once with the charset current at entry, so an encoding declaration found
   * later does not change decoding of this stream. The stream is not closed, and the document is
   * not validated.
   */
  public void parseStream(InputStream stream) {
    try {
      InputStreamReader reader = new InputStreamReader(stream, getCharset());
      char[] buffer = new char[4096];
      int offset = 0;
      int count;
      while ((count = reader.read(buffer, 0, buffer.length)) > 0)
        feedChars(buffer, 0, count); 
    } catch (IOException ex) {
      throw new ErrorCodeException(ex, 305, ErrorCodeException.messageOf(ex));
    } 
  }
  
  /**
   * Feeds the file in chunks of up to 10000 characters. When notifyOnChar is set, pending errors
   * are checked after each chunk as well as after each character. The top node is selected if a
   * tree was built. The reader is closed in every case, and an IOException becomes code 303.
   */
  public void parseFile(String path) throws ErrorCodeException {
    BufferedReader reader = null;
    try {
      reader = Util.toBufferedReader(new FileInputStream(path));
      char[] buffer = new char[10000];
      int offset = 0;
      int count;
      while ((count = reader.read(buffer, 0, buffer.length)) > 0) {
        int idx = 0;
        for (idx = 0; idx < count; idx++) {
          feedChar(buffer[idx]);
        }
        if (notifyOnChar) {
          throwPendingErrors();
        }
      }
      if (rootNode != null) {
        selectNode("/");
      }
    }
    catch (IOException ex) {
      throw new ErrorCodeException(ex, 303, "Could not parse XML file: "
          + ErrorCodeException.messageOf(ex));
    }
    finally {
      if (reader != null) {
        try {
          reader.close();
        }
        catch (IOException ignored) {
        }
      }
    }
  }
  
  public void end() throws ErrorCodeException {
    reset();
  }

  /**
   * Applies a "Name=value" setting, or reads one when given a bare name; same as
   * getConfigProperty.
   */
  public String config(String setting) throws ErrorCodeException {
    return getConfigProperty(setting);
  }

  public void loadFromPath(String path) throws ErrorCodeException {
    new ObjectTreeReader().load(this, path);
  }
  
  public boolean hasNode(String xpath) throws ErrorCodeException {
    return hasXPathNode(xpath);
  }

  /**
   * Needs both buildDom and a built tree, otherwise it fails with code 210 before anything is
   * written.
   */
  public void buildDomFromPath(String path) throws ErrorCodeException {
    if (buildDom && rootNode != null) {
      new BinaryFileWriter().writeToFile(this, path);
    }
    else {
      throw new ErrorCodeException(210, "BuildDOM must have been enabled when parsing the file");
    }
  }
  
  public void setLargeDocumentBuffer(boolean large) {
    // Starts a new buffer with 64K capacity or drops it, and discards any cached text either way.
    documentBuffer = large ? new StringBuffer(65536) : null;
  }
  
  public boolean hasDocumentBuffer() {
    return documentBuffer != null;
  }
  
  /**
   * Returns the selected node's attributes, or the list being filled for the current start tag
   * when no node is selected.
   */
  public Vector getCurrentAttributes() {
    return currentNode != null ? currentNode.attributes : attributes;
  }
  
  public String getCurrentAttributeName(int index) {
    return ((XmlAttribute2) getCurrentAttributes().get(index)).getName();
  }
  
  public String getCurrentAttributeValue(int index) {
    return ((XmlAttribute2) getCurrentAttributes().get(index)).getValue();
  }
  
  void addAttribute(String name, String prefix, String uri, String value) {
    attributes.add(new XmlAttribute2(name, prefix, uri, value));
  }

  public XmlTreeNode getChildNode(int index) throws ErrorCodeException {
    checkChildIndex(index);
    return currentNode.getChild(index);
  }
  
  /**
   * Valid indexes run from 0 to getChildCount() - 1. With three children, index 3 throws
   * ERR_INVALID_INDEX.
   */
  void checkChildIndex(int index) throws ErrorCodeException {
    if (index < 0 || index >= currentNode.getChildCount()) {
      throw new ErrorCodeException(ERR_INVALID_INDEX, "Invalid ElementIndex.");
    }
  }
  
  /**
   * Returns a new empty Vector when nothing is selected, so callers can iterate without a null
   * check.
   */
  public Vector getNodeChildren() {
    if (currentNode == null)
      return new Vector(); 
    return currentNode.getChildren();
  }
  
  public int getChildCount() {
    if (currentNode == null) {
      return 0;
    }
    return currentNode.getChildCount();
  }

  public Namespace2 getNamespaceAt(int index) throws ErrorCodeException {
    checkNamespaceIndex(index);
    return (Namespace2)namespaces.elementAt(index);
  }

  void checkNamespaceIndex(int index) throws ErrorCodeException {
    if (index < 0 || index >= namespaces.size()) {
      throw new ErrorCodeException(ERR_INVALID_INDEX, "Invalid NamespaceIndex.");
    }
  }

  /**
   * Returns the live list; after setXPath this is the selected node's list.
   */
  public Vector getNamespaces() {
    return namespaces;
  }

  public int getNamespaceCount() {
    return namespaces.size();
  }
  
  public String getNameChars() {
    return extraNameChars;
  }

  /**
   * The added characters are accepted inside names, but isNameStartChar ignores them, so they
   * cannot begin a name. They accumulate until the parser is discarded, and null is ignored.
   */
  public void addNameChars(String text) {
    if (text == null) {
      return;
    }
    extraNameChars = extraNameChars + text;
  }
  
  public String getWhitespaceChars() {
    return extraWhitespaceChars;
  }

  /**
   * Adds to the set tested by isWhitespace, which affects text trimming and the whitespace checks
   * inside tags.
   */
  public void addWhitespaceChars(String text) {
    if (text == null) {
      return;
    }
    extraWhitespaceChars = extraWhitespaceChars + text;
  }
  
  public int getFlags() {
    return flags;
  }
  
  /**
   * Replaces the whole bitmask, both prefix bits included.
   */
  public void setFlags(int flags) {
    this.flags = flags;
  }
  
  public boolean isTrimText() {
    return trimText;
  }
  
  public void setTrimText(boolean trimText) {
    this.trimText = trimText;
  }

  public boolean isBuildDom() {
    return buildDom;
  }
  
  /**
   * Turning the tree on also turns namespace awareness on, which enables element balance checks.
   * Turning it off leaves namespace awareness as it was.
   */
  public void setBuildDom(boolean buildDom) {
    this.buildDom = buildDom;
    if (buildDom) {
      namespaceAware = true;
    }
  }

  public boolean isNamespaceAware() {
    return namespaceAware;
  }

  public void setNamespaceAware(boolean namespaceAware) {
    this.namespaceAware = namespaceAware;
  }

  public int getCharCount() {
    return charCount;
  }

  public void parseChecked(String text, boolean validate) throws ErrorCodeException {
    parseOptionallyReset(text, validate, true);
  }
  
  /**
   * Always enables buildDom. When reset is false, the text continues whatever state and tree are
   * already present. The final selectNode("/") throws code 210 from setXPath when no element was
   * found, even if validate is false.
   */
  public void parseOptionallyReset(String text, boolean validate, boolean reset) throws ErrorCodeException {
    if (reset) {
      reset();
    }
    setBuildDom(true);
    feedString(text);
    validateEnd(validate);
    selectNode("/");
  }

  public void feedString(String text) throws ErrorCodeException {
    int length = text.length();
    for (int i = 0; i < length; i++)
      feedChar(text.charAt(i)); 
  }

  /**
   * A null array or a negative start feeds nothing. The count is clipped to the array's end: with
   * length 10, start 8 and count 5, only indexes 8 and 9 are fed.
   */
  public void feedChars(char[] chars, int start, int count) throws ErrorCodeException {
    if (chars == null || start < 0) {
      return;
    }
    if (start + count > chars.length) {
      count = chars.length - start;
    }
    int idx = 0;
    for (idx = start; idx < count + start; idx++) {
      feedChar(chars[idx]);
    }
  }

  public void flushText(boolean flush) {
    if (flush) {
      flushTextMode(0);
    }
  }
  
  /**
   * Optionally delivers pending text first, then clears parse state but keeps currentXPath and any
   * stored exception, unlike reset.
   */
  public void resetFlush(boolean flush) {
    if (flush) {
      flushTextMode(0);
    }
    resetState();
  }
  
  /**
   * Pending text reaches the listener before the state is cleared, and then the XPath and stored
   * exception are cleared as well.
   */
  public void reset() {
    flushTextMode(0);
    resetState();
    currentXPath = "";
    setException(null);
  }

  /**
   * Mode 2 sends trailing whitespace as ignorable. The checks run in order: open elements remain
   * (namespace-aware mode only), no tree when validating, and input ending inside a tag, comment
   * or other construct.
   */
  void validateEnd(boolean validate) throws ErrorCodeException {
    flushTextMode(2);
    if (namespaceAware && elementStack.size() > 0) {
      throw new ErrorCodeException(ERR_UNBALANCED_ELEMENTS, "Document contains unbalanced elements.");
    }
    if (buildDom && validate && rootNode == null) {
      throw new ErrorCodeException(ERR_NO_DOM, "DOM tree unavailable: no XML markup was found in input text.");
    }
    if (state != STATE_CONTENT && state != STATE_AFTER_TAG) {
      throw new ErrorCodeException(ERR_INVALID_END_STATE, "Invalid end state for parser.");
    }
  }

  public String getNodeContent() {
    if (currentNode != null && documentBuffer != null) {
      // contentStart and contentEnd are character offsets into documentBuffer recorded while the
      // node was parsed.
      return getSourceSubstring(currentNode.contentStart, currentNode.contentEnd);
    }
    return "";
  }

  public String getNodeRawContent() {
    if (currentNode != null && documentBuffer != null) {
      // Runs from the node's '<' to its end tag's '<'. For an empty element endTagStart equals
      // tagStart, which gives an empty string.
      return getSourceSubstring(currentNode.tagStart, currentNode.endTagStart);
    }
    return "";
  }

  public String getSourceSubstring(int start, int end) {
    return CodecUtil.substringBuffer(documentBuffer, start, end);
  }
  
  public String getNodeName() {
    if (currentNode == null) {
      return "";
    }
    return currentNode.getName();
  }

  public String getNodeValue() {
    if (currentNode == null) {
      return "";
    }
    return currentNode.getValue();
  }
  
  public String getNodeLocalName() {
    if (currentNode == null) {
      return "";
    }
    return currentNode.getLocalName();
  }

  public String getNodeNamespace() {
    if (currentNode == null) {
      return "";
    }
    return currentNode.getNamespace();
  }
  
  /**
   * Returns the parent's value, not its name.
   */
  public String getParentName() {
    if (currentNode != null && currentNode.getParent() != null) {
      return currentNode.getParent().getValue();
    }
    return "";
  }

  public int getNodeChildCount() {
    if (currentNode == null) {
      return 0;
    }
    return currentNode.getNodeCount();
  }

  public String getNodeNamespaceUri() {
    if (currentNode == null) {
      return "";
    }
    return currentNode.getNamespaceUri();
  }

  public String getNodeSource() {
    if (currentNode == null) {
      return "";
    }
    // Holds the character data and CDATA appended to this node by flushTextMode and emitCdata
    // while it was the innermost open element.
    return currentNode.text.toString();
  }

  public String getCurrentXPath() {
    return currentXPath;
  }

  /**
   * Null, "" and "." count as absent, as does any path before a tree exists.
   */
  public boolean hasXPathNode(String xpath) {
    if (xpath == null || xpath.equals("") || xpath.equals(".")) {
      return false;
    }
    if (rootNode == null) {
      return false;
    }
    return (findNode(xpath) != null);
  }
  
  /**
   * A leading "/" starts at the tree's top node; otherwise the search starts at the selected node,
   * or the top node if none is selected. Steps are split on "/", so empty steps vanish, and "/" or
   * "//" returns the start node itself. For "/a/b" the search is given steps a and b with absolute
   * set.
   */
  public XmlTreeNode findNode(String xpath) {
    boolean absolute = false;
    if (xpath.startsWith("/")) {
      absolute = true;
      xpath = xpath.substring(1);
    }
    XmlTreeNode start = null;
    if (absolute || currentNode == null) {
      start = rootNode;
    }
    else {
      start = currentNode; 
    }
    StringTokenizer tokenizer = new StringTokenizer(xpath, "/");
    if (tokenizer.hasMoreTokens() && start != null) {
      start = start.findPath(tokenizer, absolute);
    }
    return start;
  }

  /**
   * Null, "" and "." are ignored without error. A path that matches nothing throws
   * ERR_INVALID_XPATH.
   */
  public void selectNode(String xpath) throws ErrorCodeException {
    if (xpath == null || xpath.equals("") || xpath.equals(".")) {
      return;
    }
    if (!setXPath(xpath)) {
      throw new ErrorCodeException(ERR_INVALID_XPATH, "Invalid XPath.");
    }
  }
  
  /**
   * With no tree it throws code 210 rather than returning false. On success attributes and
   * namespaces become the found node's own lists. The stored path is the node's canonical path
   * when resolveXPathOnSet is set, and otherwise the text passed in.
   */
  public boolean setXPath(String xpath) {
    if (xpath == null || xpath.equals("") || xpath.equals(".")) {
      return false;
    }
    if (rootNode == null) {
      throw new ErrorCodeException(210, "DOM tree unavailable (set BuildDOM to true and reparse).");
    }
    XmlTreeNode found = findNode(xpath);
    if (found != null) {
      currentNode = found;
      attributes = currentNode.attributes;
      namespaces = currentNode.namespaces;
      if (resolveXPathOnSet) {
        xpath = found.getXPath();
      }
      currentXPath = xpath;
    }
    return (found != null);
  }

  public void addIgnoredPrefix(String prefix) {
    ignoredPrefixes.add(prefix);
  }
  
  /**
   * Selecting the node moves currentNode as a side effect. Any failure, including a missing
   * attribute under errorOnEmptyAttr, gives "".
   */
  public String getAttributeValueAt(String xpath, String attributeName) {
    try {
      if (!hasXPathNode(xpath)) {
        return "";
      }
      selectNode(xpath);
      return findAttributeValue(attributeName);
    }
    catch (Exception ignored) {
      return "";
    }
  }
  
  /**
   * Also moves currentNode. Returns the node's collected text, or "" on any failure.
   */
  public String getNodeXmlAt(String xpath) {
    try {
      if (!hasXPathNode(xpath)) {
        return "";
      }
      selectNode(xpath);
      return getNodeSource();
    }
    catch (Exception ignored) {
      return "";
    }
  }

  protected boolean isWhitespace(char ch) {
    return (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' || ch == '\f' || extraWhitespaceChars.indexOf(ch) != -1);
  }

  /**
   * Follows the XML name-character ranges plus extraNameChars. ':' is a name start character, so a
   * prefix stays part of the tag or attribute name until it is resolved.
   */
  protected boolean isNameChar(char ch) {
    return (isNameStartChar(ch) || ch == '-' || ch == '.' || (ch >= '0' && ch <= '9')
        || ch == 183 || (ch >= '\u0300' && ch <= '\u036f') || (ch >= '\u203f' && ch <= '\u2040') || extraNameChars
        .indexOf(ch) != -1);
  }
  
  protected boolean isNameStartChar(char ch) {
    return (ch == ':' || (ch >= 'A' && ch <= 'Z') || ch == '_' || (ch >= 'a' && ch <= 'z') 
        || (ch >= '\u00c0' && ch <= '\u00d6') || (ch >= '\u00d8' && ch <= '\u00f6') || (ch >= '\u00f8' && ch <= '\u02ff')
        || (ch >= '\u0370' && ch <= '\u037d') || (ch >= '\u037f' && ch <= '\u1fff') || (ch >= '\u200c' && ch <= '\u200d')
        || (ch >= '\u2070' && ch <= '\u218f') || (ch >= '\u2c00' && ch <= '\u2fef') || (ch >= '\u3001' && ch <= '\ud7ff')
        || (ch >= '\uf900' && ch <= '\ufdcf') || (ch >= '\ufdf0' && ch <= '\ufffd'));
  }
  
  /**
   * With an empty list every name is accepted. Otherwise a name must start with one listed prefix;
   * "svg" admits "svg:rect" and also "svgx".
   */
  private boolean acceptsPrefix(StringBuffer buffer) {
    if (ignoredPrefixes != null && ignoredPrefixes.size() > 0) {
      String text = buffer.toString();
      Iterator it = ignoredPrefixes.iterator();
      while (it.hasNext()) {
        String prefix = (String)it.next();
        if (text.startsWith(prefix)) {
          return true;
        }
      }
      return false;
    } else {
      return true;
    }
  }

  private void appendTextChar(char ch) {
    textBuffer.append(ch);
  }

  private void appendRawText(String text) {
    textBuffer.append(text);
  }

  /**
   * Does nothing when no text is pending. Mode 0 sends everything as text and mode 1 everything as
   * ignorable whitespace. Mode 2 splits off trailing whitespace as ignorable unless
   * preserveWhitespace is set. Mode 3 sends text up to the last non-whitespace character and keeps
   * the trailing whitespace pending. Text sent as text is also appended to the innermost open node
   * when building a tree.
   */
  private void flushTextMode(int mode) {
    if (textBuffer.length() == 0) {
      return;
    }
    switch (mode) {
    case 0:
      String text = textBuffer.toString();
      notifyText(text);
      if (buildDom && rootNode != null) {
        rootNode.text.append(text);
      }
      break;

    case 1:
      notifyIgnorableWhitespace(textBuffer.toString());
      break;

    case 2:
      // Scans back to the last non-whitespace character. For "ab \n" the loop stops at 'b' with
      // length 2, so "ab" is text and " \n" is ignorable. All-whitespace text ends with length 0
      // and goes out entirely as ignorable.
      int length = textBuffer.length();
      while (length > 0) {
        if (!isWhitespace(CodecUtil.charAtBuffer(textBuffer, --length))) {
          length++;
          break;
        }
      }
      if (preserveWhitespace) {
        length = textBuffer.length();
      }
      String text2;
      if (length > 0) {
        text2 = CodecUtil.substringBuffer(textBuffer, 0, length);
        notifyText(text2);
        if (buildDom && rootNode != null) {
          rootNode.text.append(text2);
        }
      }
      if (length < textBuffer.length()) {
        notifyIgnorableWhitespace(CodecUtil.substringFromBuffer(textBuffer, length));
      }
      break;

    case 3:
      int ix = textBuffer.length();
      while (ix > 0) {
        if (!isWhitespace(CodecUtil.charAtBuffer(textBuffer, --ix))) {
          ix++;
          break;
        }
      }
      String text3;
      if (ix > 0) {
        text3 = CodecUtil.substringBuffer(textBuffer, 0, ix);
        notifyText(text3);
        if (buildDom && rootNode != null) {
          rootNode.text.append(text3);
        }
      }
      // A new buffer holding only the trailing whitespace, which joins the next text. For "ab \n",
      // "ab" is sent and " \n" stays pending.
      textBuffer = new StringBuffer(CodecUtil.substringFromBuffer(textBuffer, ix));
      return;
    }
    textBuffer.setLength(0);
  }

  /**
   * Text before the entity is flushed first so events keep document order. Entities are resolved
   * only when building a tree: the five predefined names and numeric references, where "#x41" is
   * read as hex and "#65" as decimal, both giving 'A'. Values are cast to char, keeping the low 16
   * bits. A bad number or unknown name leaves the literal "&name", with ';' only if that ended the
   * reference, so "&copy;" stays "&copy;".
   */
  private void handleEntity(char terminator) {
    flushTextMode(0);
    entityValueBuffer.setLength(0);
    String name = entityNameBuffer.toString();
    if (buildDom) {
      if (name.equals("lt")) {
        entityValueBuffer.append("<");
      }
      else if (name.equals("gt")) {
        entityValueBuffer.append(">");
      }
      else if (name.equals("amp")) {
        entityValueBuffer.append("&");
      }
      else if (name.equals("apos")) {
        entityValueBuffer.append("'");
      }
      else if (name.equals("quot")) {
        entityValueBuffer.append("\"");
      }
      else if (name.startsWith("#")) {
        try {
          char ch;
          if (name.startsWith("#x")) {
            ch = (char) CodecUtil.parseHexInt(CodecUtil.substringFrom(name, 2));
          }
          else {
            ch = (char) Integer.parseInt(CodecUtil.substringFrom(name, 1));
          }
          entityValueBuffer.append(ch);
        }
        catch (Exception ignored) {
        }
      }
    }
    if (entityValueBuffer.length() == 0) {
      entityValueBuffer.append('&');
      entityValueBuffer.append(name);
      if (terminator == ';') {
        entityValueBuffer.append(terminator);
      }
    }
    notifyEntityReference(name, entityValueBuffer);
    entityNameBuffer.setLength(0);
  }

  /**
   * Every start tag pushes a namespace scope, even without namespace awareness, so that
   * endElement's pop stays paired. Attribute declarations go into this new scope.
   */
  private void openElement() {
    flushTextMode(0);
    currentTagName = nameBuffer.toString();
    nameBuffer.setLength(0);
    currentAttrName = "";
    pushNamespaceScope();
    if (namespaceAware) {
      elementStack.addElement(currentTagName);
    }
  }

  private void captureAttributeName() {
    currentAttrName = nameBuffer.toString();
    nameBuffer.setLength(0);
  }

  /**
   * When this runs, nameBuffer holds the value. In namespace-aware mode any name beginning "xmlns"
   * declares a namespace: "xmlns" binds the empty prefix and "xmlns:p" binds p, scoped to the
   * element being opened. Other attributes get their prefix resolved. If resolution throws, the
   * unresolved name is used, so an unknown attribute prefix never stops parsing here.
   */
  private void commitAttribute() {
    if (namespaceAware && currentAttrName.startsWith("xmlns")) {
      String prefix = "";
      String uri = null;
      int colon = currentAttrName.indexOf(':');
      if (colon > 0) {
        prefix = currentAttrName.substring(colon + 1);
      }
      uri = nameBuffer.toString();
      Namespace2 namespace = new Namespace2(uri, prefix);
      if (prefix.equals("xmlns")) {
        currentNamespace = namespace;
      }
      if (declareNamespaces) {
        namespaces.add(namespace);
      }
      addNamespaceToScope(namespace);
      notifyPrefixMapping(prefix, uri);
    }
    else {
      NodeInfo location = null;
      try {
        location = resolveAttributeName(currentAttrName);
      }
      catch (ErrorCodeException err) {
        location = new NodeInfo(currentAttrName);
      }
      addAttribute(location.localName, location.namespaceUri, location.prefix, nameBuffer.toString());
    }
    currentAttrName = "";
    nameBuffer.setLength(0);
  }

  /**
   * endElement reads the tag name from nameBuffer and startElement clears currentTagName, so the
   * name is copied back before the start and end events that an empty element produces together.
   */
  private void closeEmptyElement() throws ErrorCodeException {
    nameBuffer.setLength(0);
    nameBuffer.append(currentTagName);
    startElement(true);
    endElement(true);
  }

  /**
   * With buildDom the new node becomes a child-in-progress of the current innermost node and takes
   * the attribute Vector, which is then replaced so later tags do not add to it.
   */
  private void startElement(boolean empty) throws ErrorCodeException {
    NodeInfo location = null;
    if (namespaceAware) {
      location = resolveElementName(currentTagName);
    }
    else {
      location = new NodeInfo(currentTagName);
    }
    if (currentTagName.length() == 6 && currentTagName.equalsIgnoreCase("SCRIPT")) {
      inScript = true;
    }
    notifyStartTag(location.namespaceUri, location.localName, currentTagName, empty);
    if (buildDom) {
      String path = location.namespaceUri;
      rootNode = new XmlTreeNode(rootNode, location, attributes, namespaces, tagStartIndex, 
    		  charCount, this, lineCount);
    }
    attributes = new Vector();
    currentTagName = "";
  }

  /**
   * The tree is updated before the balance check, so a mismatch still moves rootNode up a level.
   * In namespace-aware mode each namespace declared on this element gets an end-mapping event
   * before its scope is popped.
   */
  private void endElement(boolean empty) throws ErrorCodeException {
    flushTextMode(0);
    String tag = nameBuffer.toString();
    Object unused = null;
    NodeInfo location = null;
    if (namespaceAware)
      location = resolveElementName(tag); 
    else {
      location = new NodeInfo(tag);
    } 
    if (inScript && tag.equalsIgnoreCase("SCRIPT")) {
      inScript = false;
    }
    notifyEndTag(location.namespaceUri, location.localName, tag, empty);
    if (buildDom && rootNode != null) {
      rootNode.contentEnd = charCount;
      if (empty)
        rootNode.endTagStart = rootNode.tagStart; 
      else {
        rootNode.endTagStart = tagStartIndex; 
      }
	if (rootNode.getParent() != null) {
        rootNode.getParent().addChild(rootNode);
        rootNode = rootNode.getParent();
      } 
    } 
    if (namespaceAware) {
      if (this.elementStack.isEmpty() || !tag.equals(this.elementStack.lastElement()))
        throw new ErrorCodeException(201, "Unbalanced element tag: " + tag); 
      this.elementStack.setSize(this.elementStack.size() - 1);
      getNamespaceCount();
      Vector scope = (Vector)this.namespaceStack.get(this.namespaceStack.size() - 1);
      if (scope != null)
        for (int i = 0; i < scope.size(); i++)
          notifyEndPrefixMapping(((Namespace2)scope.get(i)).getUri());  
    } 
    popNamespaceScope();
    // Becomes the nearest remaining default namespace, or null when none is in scope.
    currentNamespace = findNamespace("");
    nameBuffer.setLength(0);
  }

  private void emitComment() {
    flushTextMode(0);
    notifyComment(nameBuffer.toString());
    nameBuffer.setLength(0);
  }
  
  /**
   * Gets the instruction text without the closing '?'. Pairs after the first space are parsed with
   * ATTR_PATTERN and held in attributes only while the listener runs, so getAttribute works inside
   * the callback. An encoding pair changes the charset; for xml version="1.0" encoding="utf-8" it
   * sets utf-8.
   */
  private void processInstruction() {
    flushTextMode(0);
    String content = nameBuffer.toString();
    int space = content.indexOf(' ');
    if (space > -1) {
      String attrText = content.substring(space + 1);
      RegexMatch match = ATTR_PATTERN.matcher(attrText);
        if (match.isFound()) {
          do {
            String attrName = match.group(1);
            String attrValue = match.group(3);
            if (attrName.equalsIgnoreCase("encoding"))
              setCharset(attrValue); 
            attributes.add(new XmlAttribute2(attrName, "", "", attrValue));
          } while (match.findNext());
        }
    } 
    notifyProcessingInstruction(content);
    attributes.clear();
    nameBuffer.setLength(0);
  }

  /**
   * Receives the text of any "<!" construct that is neither a comment nor a bracketed section.
   */
  private void emitDoctype() {
    flushTextMode(0);
    notifyDoctype(nameBuffer.toString());
    nameBuffer.setLength(0);
  }
  
  /**
   * textBuffer holds the section body here; text before the section was already flushed at "<!".
   * Only a section named exactly CDATA is added to the node's text.
   */
  private void emitCdata() {
    notifySpecialSection(nameBuffer.toString().trim(), textBuffer.toString());
    if (buildDom && 
      nameBuffer.toString().equals("CDATA") && rootNode != null) {
      rootNode.text.append(textBuffer);
    }
    nameBuffer.setLength(0);
    textBuffer.setLength(0);
  }

  private void emitEmptyText() {
    notifyIgnorableWhitespace("");
  }

  /**
   * A cached name is checked against the scopes now open, because the same prefix can be bound to
   * another URI elsewhere. A mismatch creates a new cache entry. A new name is split at its first
   * colon: "p:item" gives prefix p and local name item, and ":x" gives an empty prefix and local
   * name x.
   */
  private NodeInfo resolveElementName(String name) throws ErrorCodeException {
    NodeInfo location = lookupCachedName(name);
    if (location != null) {
      String uri = resolveElementNamespace(location.prefix);
      if (uri == null || !uri.equals(location.namespaceUri)) {
        location = createName(name, location.prefix, location.localName, uri);
      }
    }
    else {
      String fullName = name;
      int colon = fullName.indexOf(':');
      String localName = fullName.substring(colon + 1);
      String prefix = "";
      if (colon > 0) {
        prefix = fullName.substring(0, colon);
      }
      String uri = resolveElementNamespace(prefix);
      location = createName(name, prefix, localName, uri);
    }
    return location;
  }
  
  /**
   * A bound prefix, including the empty default prefix, yields its URI. An unbound empty prefix
   * gives "". An unbound named prefix produces ERR_INVALID_INDEX, which is reported or thrown
   * according to FLAG_IGNORE_BAD_ELEMENT_PREFIX, and resolves to "" when reported.
   */
  private String resolveElementNamespace(String prefix) {
    Namespace2 namespace = findNamespace(prefix);
    if (namespace != null) {
      return namespace.getUri();
    }
    if (prefix == null || prefix.length() == 0) {
      return "";
    }
    ErrorCodeException err = new ErrorCodeException(ERR_INVALID_INDEX,
        "Unknown element prefix (can't find namespace).");
    if (isIgnoreBadElementPrefixes())
      reportStatus(err); 
    else {
      throw err;
    } 
    return "";
  } 

  /**
   * Unprefixed attributes get "" without checking the default namespace, unlike element names.
   */
  private String resolveAttributeNamespace(String prefix) {
    if (prefix == null || prefix.length() == 0) {
      return "";
    }
    Namespace2 namespace = findNamespace(prefix);
    if (namespace != null) {
      return namespace.getUri();
    }
    ErrorCodeException err = new ErrorCodeException(ERR_UNKNOWN_ATTR_PREFIX, 
        "Unknown attribute prefix (can't find namespace).");
    if (isIgnoreBadAttributePrefixes()) {
      reportStatus(err);
      return "";
    }
    else {
      throw err;
    }
  }

  private NodeInfo lookupCachedName(String name) {
    return (NodeInfo)Util.mapGet(nameCache, name);
  }
  
  /**
   * Entries with a URI are cached twice. "p:item" bound to "urn:a" is stored under "p:item:urn:a"
   * and under "p:item", so the next lookup by qualified name finds the latest binding.
   */
  NodeInfo createName(String name, String user, String localName, String uri) {
    String key = name;
    if (uri != null && uri.length() > 0) {
      key = key + ":" + uri;
    }
    NodeInfo location = (NodeInfo)Util.mapGet(nameCache, key);
    if (location == null) {
      location = new NodeInfo(user, localName, uri, name);
      Util.mapPut(nameCache, key, location);
      if (uri != null && uri.length() > 0) {
        Util.mapPut(nameCache, name, location);
      }
    }
    return location;
  }

  private void popNamespaceScope() {
    if (namespaceStack.size() > 0) {
      namespaceStack.setSize(namespaceStack.size() - 1);
    }
  }
  
  private void pushNamespaceScope() {
    namespaceStack.add(null);
  }
  
  /**
   * A scope slot always exists at this point, because openElement pushed one before the tag's
   * attributes were read.
   */
  private void addNamespaceToScope(Namespace2 namespace) {
    int top = namespaceStack.size() - 1;
    Vector scope = (Vector) namespaceStack.get(top);
    if (scope == null) {
      scope = new Vector();
      namespaceStack.setElementAt(scope, top);
    }
    scope.add(namespace);
  }
  
  /**
   * Searches from the innermost scope outward and returns the first match, so an inner declaration
   * hides an outer one with the same prefix. A null prefix means the default namespace.
   */
  private Namespace2 findNamespace(String prefix) {
    String wanted = prefix == null ? "" : prefix;
    for (int i = namespaceStack.size() - 1; i >= 0; i--) {
      Vector scope = (Vector)namespaceStack.get(i);
      if (scope != null) {
        for (int idx = 0; idx < scope.size(); idx++) {
          Namespace2 namespace = (Namespace2)scope.get(idx);
          if (wanted.equals(namespace.getPrefix())) {
            return namespace;
          }
        }
      }
    }
    return null;
  }

  /**
   * The xml prefix takes its fixed namespace without any scope lookup, and a cached xml name keeps
   * its URI. Other prefixes go through resolveAttributeNamespace.
   */
  private NodeInfo resolveAttributeName(String name) throws ErrorCodeException {
    NodeInfo location = lookupCachedName(name);
    if (location != null) {
      String uri = location.prefix.equals("xml") ? location.namespaceUri : resolveAttributeNamespace(location.prefix);
      if (uri == null || !uri.equals(location.namespaceUri)) {
        location = createName(name, location.prefix, location.localName, uri);
      }
    }
    else {
      String localName = name;
      String prefix = "";
      String uriPart = "";
      int colon = name.indexOf(':');
      if (colon > 0) {
        prefix = name.substring(0, colon);
        if (prefix.equals("xml")) {
          uriPart = "http://www.w3.org/XML/1998/namespace";
        }
        localName = name.substring(colon + 1);
      }
      String uri = uriPart.length() > 0 ? uriPart : resolveAttributeNamespace(prefix);
      location = createName(name, prefix, localName, uri);
    }
    return location;
  }

  /**
   * Raw capture and counting come before tokenizing, so offsets recorded while handling this
   * character already include it.
   */
  protected void feedChar(char ch) throws ErrorCodeException {
    if (documentBuffer != null) {
      documentBuffer.append(ch); 
    }
    if (sourceBuffer != null) {
      sourceBuffer.append(ch); 
    }
    if (ch == '\n') {
      lineCount++; 
    }
    charCount++;
    processChar(ch);
  }
  
  private void processChar(char ch) throws ErrorCodeException {
    switch (state) {
    // Whitespace right after a tag is held back. At the first other character, that whitespace is
    // sent as ignorable, except when preserveWhitespace is set and the character is not '<', in
    // which case it stays as text. Control then falls through into STATE_CONTENT with the same
    // character.
    case STATE_AFTER_TAG:
      if (isWhitespace(ch)) {
        appendTextChar(ch);
        break;
      }
      if (ch == '<' || !preserveWhitespace) {
        flushTextMode(1);
      }
      state = STATE_CONTENT;
    case STATE_CONTENT:
      switch (ch) {
        case '\n':
          appendTextChar(ch);
          // Sends the line's text without its trailing whitespace, which stays pending and is sent
          // as ignorable if a tag follows.
          if (trimText) {
            flushTextMode(3); 
          }
          break;

        case '<':
          // charCount already includes this '<', so subtracting one gives its offset.
          tagStartIndex = this.charCount - 1;
          flushTextMode(2);
          nameBuffer.setLength(0);
          state = STATE_TAG_OPEN;
          break;

        case '&':
          entityNameBuffer.setLength(0);
          state = STATE_TEXT_ENTITY;
          break;

        default:
          appendTextChar(ch);
          break;
      } 
      break;

    // First character after '<'. The offset is set again from the previous character, which is the
    // '<'. Anything that cannot begin a tag makes the '<' literal text and is handled again as
    // content, as in "a < b". A valid character falls through into STATE_TAG_NAME to be read
    // there.
    case STATE_TAG_OPEN:
      tagStartIndex = this.charCount - 2;
      if (isNameStartChar(ch) || ch == '/' || ch == '?' || ch == '!') {
        state = STATE_TAG_NAME;
      }else {
        appendTextChar('<');
        state = STATE_CONTENT;
        processChar(ch);
        return;
      } 
    case STATE_TAG_NAME:
      if (isNameChar(ch)) {
        nameBuffer.append(ch);
        break;
      } 
      if (ch == '!') {
        nameBuffer.setLength(0);
        flushTextMode(0);
        state = STATE_BANG;
        break;
      } 
      if (ch == '?') {
        nameBuffer.setLength(0);
        flushTextMode(0);
        state = STATE_PI;
        break;
      } 
      // '/' starts an end tag only right after '<'. After a name, as in "<a/>", it drops to
      // openElement and is skipped as attribute whitespace.
      if (ch == '/' && this.currentChar == '<') {
        state = STATE_END_TAG_NAME;
        break;
      } 
      // Inside a script, a start tag is put back as literal text and the current character is
      // handled again as content. End tags branch off earlier, so "</script>" still closes the
      // script.
      if (this.inScript) {
        appendTextChar('<');
        appendRawText(nameBuffer.toString());
        state = STATE_CONTENT;
        processChar(ch);
        return;
      } 
      if (!acceptsPrefix(nameBuffer)) {
        appendTextChar('<');
        appendRawText(nameBuffer.toString());
        state = STATE_CONTENT;
        processChar(ch);
        return;
      } 
      openElement();
      if (ch == '>') {
        if (this.currentChar == '/') {
          closeEmptyElement();
        } else {
          startElement(false);
        } 
        state = STATE_AFTER_TAG;
        break;
      } 
      state = STATE_AFTER_TAG_NAME;
      break;

    // '/' is skipped like whitespace and matters only as the character before '>', where
    // closeEmptyElement reads it through currentChar.
    case STATE_AFTER_TAG_NAME:
      if (isWhitespace(ch) || ch == '/') {
        break;
      } 
      if (ch == '>') {
        if (this.currentChar == '/') {
          closeEmptyElement();
        } else {
          startElement(false);
        } 
        state = STATE_AFTER_TAG;
        break;
      } 
      nameBuffer.append(ch);
      state = STATE_ATTR_NAME;
      break;

    case STATE_ATTR_NAME:
      // A name ended by '>' or '/' is committed with an empty value, because captureAttributeName
      // cleared nameBuffer. "<input disabled>" gets disabled="".
      if (isWhitespace(ch) || ch == '>' || ch == '=' || ch == '/') {
        captureAttributeName();
        if (isWhitespace(ch)) {
          state = STATE_AFTER_ATTR_NAME;
          break;
        } 
        if (ch != '=') {
          commitAttribute();
        }
        if (ch == '>') {
          if (this.currentChar == '/') {
            closeEmptyElement();
          } else {
            startElement(false);
          } 
          state = STATE_AFTER_TAG;
          break;
        } 
        state = (ch == '=') ? STATE_BEFORE_ATTR_VALUE : STATE_AFTER_ATTR_NAME;
        break;
      } 
      nameBuffer.append(ch);
      break;

    case STATE_AFTER_ATTR_NAME:
      if (isWhitespace(ch)) {
        break;
      }
      switch (ch) {
        case '=':
          state = STATE_BEFORE_ATTR_VALUE;
          break;

        case '>':
          commitAttribute();
          if (this.currentChar == '/') {
            closeEmptyElement();
          } else {
            startElement(false);
          } 
          state = STATE_AFTER_TAG;
          break;

        default:
          // An attribute name with no '=' is committed with an empty value before the next name
          // starts, as in "<a x y=1>".
          commitAttribute();
          nameBuffer.append(ch);
          state = STATE_ATTR_NAME;
          break;
      } 
      break;

    case STATE_BEFORE_ATTR_VALUE:
      if (isWhitespace(ch)) {
        break;
      }
      switch (ch) {
        case '\'':
          state = STATE_SINGLE_QUOTED_VALUE;
          break;

        case '"':
          state = STATE_DOUBLE_QUOTED_VALUE;
          break;

        case '&':
          entityNameBuffer.setLength(0);
          state = STATE_UNQUOTED_ENTITY;
          break;

        case '>':
          // "<a x=>" is an error in namespace-aware mode. Otherwise x is committed with an empty
          // value.
          if (namespaceAware) {
            throw new ErrorCodeException(ERR_INVALID_MARKUP, "Invalid XML markup.");
          }
          commitAttribute();
          if (this.currentChar == '/') {
            closeEmptyElement();
          } else {
            startElement(false);
          } 
          state = STATE_AFTER_TAG;
          break;

        default:
          nameBuffer.append(ch);
          state = STATE_UNQUOTED_VALUE;
          break;
      } 
      break;

    case STATE_UNQUOTED_VALUE:
      if (ch == '&') {
        entityNameBuffer.setLength(0);
        state = STATE_UNQUOTED_ENTITY;
        break;
      } 
      if (isWhitespace(ch) || ch == '>') {
        // The '/' was appended to the value, so "<a x=1/>" first has "1/" and drops the '/' before
        // the empty element closes.
        if (ch == '>' && this.currentChar == '/') {
          nameBuffer.setLength(nameBuffer.length() - 1);
        }
        commitAttribute();
        if (ch == '>') {
          if (this.currentChar == '/') {
            closeEmptyElement();
          } else {
            startElement(false);
          }
          state = STATE_AFTER_TAG; break;
        } 
        state = STATE_AFTER_TAG_NAME;
        break;
      } 
      nameBuffer.append(ch);
      break;

    case STATE_SINGLE_QUOTED_VALUE:
      switch (ch) {
        case '\'':
          // A closing quote returns to STATE_AFTER_TAG_NAME, so whitespace, more attributes or the
          // closing '>' can follow.
          commitAttribute();
          state = STATE_AFTER_TAG_NAME;
          break;

        case '&':
          entityNameBuffer.setLength(0);
          state = STATE_SINGLE_ENTITY;
          break;

        default:
          nameBuffer.append(ch);
          break;
      } 
      break;

    case STATE_DOUBLE_QUOTED_VALUE:
      switch (ch) {
        case '"':
          commitAttribute();
          state = STATE_AFTER_TAG_NAME;
          break;

        case '&':
          entityNameBuffer.setLength(0);
          state = STATE_DOUBLE_ENTITY;
          break;

        default:
          nameBuffer.append(ch);
          break;
      } 
      break;

    case STATE_END_TAG_NAME:
      // currentChar is '/' only for the first character after "</". If that cannot start a name,
      // "</" becomes literal text and the character is handled again as content.
      if (this.currentChar == '/' && !isNameStartChar(ch)) {
        appendRawText("</");
        state = STATE_CONTENT;
        processChar(ch);
        break;
      } 
      if (isNameChar(ch)) {
        nameBuffer.append(ch);
        break;
      } 
      state = STATE_END_TAG_CLOSE;
      processChar(ch);
      break;

    case STATE_TEXT_ENTITY:
      if (isNameChar(ch) || ch == '#') {
        entityNameBuffer.append(ch);
      } else {
        // With source buffering the reference stays literal in the text and is neither resolved
        // nor reported.
        if (!isSourceBuffered()) {
          handleEntity(ch);
          appendRawText(entityValueBuffer.toString());
        } else {
          appendTextChar('&');
          appendRawText(entityNameBuffer.toString());
          appendTextChar(ch);
          entityNameBuffer.setLength(0);
        } 
        state = STATE_CONTENT;
        // The terminator is consumed only when it is ';'. Any other char, as in "&amp<", is then
        // processed as content.
        if (ch != ';') {
          processChar(ch);
          return;
        } 
      } 
      break;

    case STATE_UNQUOTED_ENTITY:
      // Unquoted and double-quoted values always resolve the entity, with no source-buffer branch.
      if (isNameChar(ch) || ch == '#') {
        entityNameBuffer.append(ch);
      } else {
        handleEntity(ch);
        nameBuffer.append(entityValueBuffer.toString());
        state = STATE_UNQUOTED_VALUE;
        if (ch != ';') {
          processChar(ch);
          return;
        } 
      } 
      break;

    case STATE_SINGLE_ENTITY:
      if (isNameChar(ch) || ch == '#') {
        entityNameBuffer.append(ch);
      } else {
        if (!isSourceBuffered()) {
          handleEntity(ch);
          nameBuffer.append(entityValueBuffer.toString());
        } else {
          nameBuffer.append("&");
          nameBuffer.append(entityNameBuffer.toString());
          nameBuffer.append(ch);
          entityNameBuffer.setLength(0);
        } 
        state = STATE_SINGLE_QUOTED_VALUE;
        if (ch != ';') {
          processChar(ch);
          return;
        } 
      } 
      break;

    case STATE_DOUBLE_ENTITY:
      if (isNameChar(ch) || ch == '#') {
        entityNameBuffer.append(ch);
      } else {
        handleEntity(ch);
        nameBuffer.append(entityValueBuffer.toString());
        state = STATE_DOUBLE_QUOTED_VALUE;
        if (ch != ';') {
          processChar(ch);
          return;
        } 
      } 
      break;

    // Reached after an end tag name followed by other characters, as in "</a x>". The element is
    // already closed. Lenient mode discards everything up to '>', and namespace-aware mode throws
    // on the first such character.
    case STATE_SKIP_MARKUP:
      if (namespaceAware) {
        throw new ErrorCodeException(ERR_INVALID_MARKUP, "Invalid XML markup.");
      }
      if (ch == '>') {
        state = STATE_CONTENT;
      }
      break;

    case STATE_COMMENT_DASH:
      // "<!--" opens a comment and clears the first dash. "<!-x" becomes a declaration whose text
      // starts "-x".
      if (ch == '-') {
        nameBuffer.setLength(0);
        state = STATE_COMMENT_BODY;
      } else {
        state = STATE_DECLARATION;
        nameBuffer.append(ch);
      } 
      break;

    case STATE_COMMENT_BODY:
      if (ch == '-') {
        state = STATE_COMMENT_DASH2;
        break;
      } 
      nameBuffer.append(ch);
      break;

    case STATE_PI:
      // Ends at "?>". The '?' was already appended, so it is removed: <?xml version="1.0"?> leaves
      // xml version="1.0".
      if (ch == '>' && this.currentChar == '?') {
        if (nameBuffer.length() > 0) {
          nameBuffer.setLength(nameBuffer.length() - 1);
        }
        processInstruction();
        state = STATE_AFTER_TAG;
        break;
      } 
      nameBuffer.append(ch);
      break;

    case STATE_BANG:
      // "<![" begins a bracketed section, "<!-" a possible comment, and "<!>" is skipped with no
      // event. Any other character begins a declaration such as DOCTYPE.
      if (ch == '[') {
        state = STATE_CDATA_START;
        break;
      } else if (ch == '-') {
        nameBuffer.append(ch);
        state = STATE_COMMENT_DASH;
      } else if (ch == '>') {
        state = STATE_AFTER_TAG;
      }else {
        state = STATE_DECLARATION;
        nameBuffer.append(ch);
      } 
      break;

    case STATE_DECLARATION:
      if (ch == '>') {
        state = STATE_AFTER_TAG;
        emitDoctype();
        break;
      } else if (ch == '[') {
        state = STATE_DECL_BRACKET;
      } else if (ch == '"') {
        state = STATE_DECL_DOUBLE;
      } else if (ch == '\'') {
        state = STATE_DECL_SINGLE;
      } 
      nameBuffer.append(ch);
      break;

    case STATE_CDATA_BODY:
      // Ends only at "]]>". The two ']' already added to textBuffer are removed before the section
      // is emitted.
      if (ch == '>' && this.currentChar == ']' && this.previousPrevChar == ']') {
        textBuffer.setLength(textBuffer.length() - 2);
        emitCdata();
        state = STATE_CONTENT;
        break;
      } 
      textBuffer.append(ch);
      break;

    case STATE_CDATA_START:
      if (ch == '[') {
        state = STATE_CDATA_BODY;
        break;
      } 
      // Collects the section name between "<![" and the second '['. "<![name]>" drops the ']' and
      // emits the section with an empty body.
      if (ch == '>' && this.currentChar == ']') {
        nameBuffer.setLength(nameBuffer.length() - 1);
        emitCdata();
        state = STATE_CONTENT;
        break;
      } 
      nameBuffer.append(ch);
      break;

    case STATE_DECL_SINGLE:
      if (ch == '\'') {
        state = STATE_DECLARATION;
      }
      nameBuffer.append(ch);
      break;

    case STATE_DECL_DOUBLE:
      if (ch == '"') {
        state = STATE_DECLARATION;
      }
      nameBuffer.append(ch);
      break;

    case STATE_DECL_BRACKET:
      if (ch == ']') {
        state = STATE_DECLARATION;
      }
      nameBuffer.append(ch);
      break;

    case STATE_END_TAG_CLOSE:
      // Whitespace after an end tag name is skipped, as in "</a  >". A name rejected by
      // acceptsPrefix is put back as literal text, matching how start tags with that name are
      // handled.
      if (!isWhitespace(ch)) {
        if (!acceptsPrefix(nameBuffer)) {
          appendRawText("</");
          appendRawText(nameBuffer.toString());
          state = STATE_CONTENT;
          processChar(ch);
          return;
        } 
        endElement(false);
        state = (ch != '>') ? STATE_SKIP_MARKUP : STATE_AFTER_TAG;
      } 
      break;

    case STATE_COMMENT_DASH2:
      // "--" ends the body. Without source buffering the comment is emitted now; with it, emission
      // waits for the closing '>'. A single dash is put back into the body along with the current
      // character.
      if (ch == '-') {
          if (!isSourceBuffered()) {
            emitComment();
          }
        state = STATE_COMMENT_END;
        break;
      } 
      nameBuffer.append(this.currentChar);
      nameBuffer.append(ch);
      state = STATE_COMMENT_BODY;
      break;

    case STATE_COMMENT_END:
      // In htmlComments mode whitespace after "--" is skipped, and a further '-' goes back to
      // STATE_COMMENT_DASH, where a second '-' starts a new comment body. Any character other than
      // '>' after that is an error.
      if (htmlComments) {
        if (ch == '-') {
          state = STATE_COMMENT_DASH;
          break;
        } 
        if (Character.isWhitespace(ch)) 
          break; 
      } 
      if (ch != '>') {
        throw new ErrorCodeException(ERR_INVALID_MARKUP, "Invalid XML: extra characters in comment declaration.");
      }
      if (isSourceBuffered()) {
        emitComment();
      }
      state = STATE_AFTER_TAG;
      break;
    } 
    // Updates the two-character history after every state. Branches that handle a character again
    // return right after the nested call, because that call has already done this update.
    this.previousPrevChar = this.currentChar;
    this.currentChar = ch;
    if(notifyOnChar) {
      throwPendingErrors(); 
    }
  }

  // Eventlisteners
  
  public void notifyText(String text) {
    if(listener != null) {
      listener.onText(text);
    }
  }

  public void notifyPrefixMapping(String prefix, String uri) {
    if(listener != null) {
      listener.onStartPrefixMapping(prefix, uri);
    }
  }
  
  public void notifyEndPrefixMapping(String uri) {
    if(listener != null) {
      listener.onEndPrefixMapping(uri);
    }
  }
  
  public void notifyIgnorableWhitespace(String text) {
    if(listener != null) {
      listener.onIgnorableWhitespace(text);
    }
  }
  
  /**
   * Without a listener the buffer is left as handleEntity built it. With one, the listener's
   * replacement is written back into the same buffer, which the tokenizer then appends to the text
   * or attribute value.
   */
  public void notifyEntityReference(String name, StringBuffer buffer) {
    if(listener != null) {
      // A one-element array lets the listener replace the entity text
      String[] values = new String[]{buffer.toString()};
      listener.onEntityReference(name, values);
      buffer.setLength(0);
      buffer.append(values[0]);
    }
  }
  
  public void notifyStartTag(String uri, String localName, String qName, boolean empty) {
    if(listener != null) {
      listener.onStartElement(uri, localName, qName, empty);
    }
  }
  
  public void notifyEndTag(String uri, String localName, String qName, boolean empty) {
    if(listener != null) {
      listener.onEndElement(uri, localName, qName, empty);
    }
  }
  
  public void notifyProcessingInstruction(String text) {
    if(listener != null) {
      listener.onProcessingInstruction(text);
    }
  }
  
  public void notifyComment(String text) {
    if(listener != null) {
      listener.onComment(text);
    }
  }
  
  public void notifySpecialSection(String name, String value) {
    if(listener != null) {
      listener.onSpecialSection(name, value);
    }
  }
  
  public void notifyDoctype(String text) {
    if(listener != null) {
      listener.onDeclaration(text);
    }
  }

  /**
   * Forwards status events to the listener, if there is one.
   */
  @Override
  public void onStatus(int code, String text) {
    if(listener != null) {
      listener.onStatus(code, text);
    }
  }
  
  public void onFinish() {}
  
}
