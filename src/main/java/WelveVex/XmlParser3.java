/*
 * Parses XML or HTML-like text one character at a time with a hand-written state machine, and
 * reports text, elements, attributes, entities, comments, processing instructions, declarations
 * and bracketed sections to an XmlParserListener as each one ends. Input enters through
 * writeString, writeChars, parse or parseFile, which all pass each character to feedChar; feedChar
 * copies it into the optional raw caches, counts lines and characters, and hands it to handleChar.
 * In namespace-aware mode, two stacks track open element names and per-element namespace scopes,
 * so end tags can be checked and prefixes resolved through a name cache. With buildDom set, a
 * TreeNode tree grows as elements open and close, and findNode and selectXPath then move a current
 * node that the attribute, text and raw-content getters read. resetAll clears per-document state
 * between inputs, and checkEndState (through finishDocument or parseDocument) flushes trailing
 * text and detects unfinished markup.
 */
package WelveVex;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The superclass supplies the property fallback, stringLength and the error helpers setError,
 * applyError and throwPending used here.
 */
public class XmlParser3 extends ScriptParserBase {
   /**
    * Error codes for SqlException2. The throwing code below writes the numbers as literals, so a
    * search for a constant's name will not find where its code is raised.
    */
   public static final int ERR_BASE = 10000;
   public static final int ERR_UNBALANCED_TAG = 201;
   public static final int ERR_INVALID_INDEX = 202;
   public static final int ERR_UNKNOWN_ATTR_PREFIX = 203;
   public static final int ERR_INVALID_MARKUP = 204;
   public static final int ERR_INVALID_END_STATE = 205;
   public static final int ERR_UNBALANCED_ELEMENTS = 206;
   public static final int ERR_INVALID_XPATH = 207;
   public static final int ERR_INVALID_ARGUMENT = 208;
   public static final int ERR_UNKNOWN_PREFIX = 209;
   public static final int ERR_DOM_UNAVAILABLE = 210;
   public static final int ERR_ATTRIBUTE_NOT_FOUND = 107;
   public static final int ERR_PARSER_STATE = 10201;
   /**
    * Mode numbers for flushText, which is called only with the literal values 0 to 3.
    */
   private static final int FLUSH_TEXT = 0;
   private static final int FLUSH_ATTR_VALUE = 1;
   private static final int FLUSH_TRIMMED = 2;
   private static final int FLUSH_KEEP_TAIL = 3;
   /**
    * States of handleChar. Each entity state from 14 to 17 returns to the state it interrupted:
    * text (0), unquoted value (7), single-quoted value (11) and double-quoted value (12).
    */
   private static final int STATE_TEXT = 0;
   private static final int STATE_TAG_NAME = 1;
   private static final int STATE_AFTER_LT = 2;
   private static final int STATE_ATTR_SPACE = 3;
   private static final int STATE_ATTR_NAME = 4;
   private static final int STATE_AFTER_ATTR_NAME = 5;
   private static final int STATE_BEFORE_ATTR_VALUE = 6;
   private static final int STATE_UNQUOTED_VALUE = 7;
   private static final int STATE_AFTER_TAG = 8;
   private static final int STATE_TAG_END = 9;
   private static final int STATE_TAG_SLASH = 10;
   private static final int STATE_SINGLE_QUOTED = 11;
   private static final int STATE_DOUBLE_QUOTED = 12;
   private static final int STATE_END_TAG_NAME = 13;
   private static final int STATE_END_TAG_CHECK = 29;
   private static final int STATE_TEXT_ENTITY = 14;
   private static final int STATE_ATTR_ENTITY = 15;
   private static final int STATE_SQ_ENTITY = 16;
   private static final int STATE_DQ_ENTITY = 17;
   private static final int STATE_SKIP_MARKUP = 18;
   private static final int STATE_COMMENT_DASH = 19;
   private static final int STATE_COMMENT = 20;
   private static final int STATE_COMMENT_END_DASH = 30;
   private static final int STATE_COMMENT_END = 31;
   private static final int STATE_PROCESSING_INSTRUCTION = 21;
   private static final int STATE_DECLARATION = 22;
   private static final int STATE_DECLARATION_BODY = 23;
   private static final int STATE_CDATA_END = 24;
   private static final int STATE_CDATA_BRACKET = 25;
   private static final int STATE_DECL_SQ_QUOTE = 26;
   private static final int STATE_DECL_DQ_QUOTE = 27;
   private static final int STATE_DECL_BRACKET = 28;
   /**
    * Bit values within flags: 1 lets unknown attribute prefixes pass, 2 lets unknown element
    * prefixes pass.
    */
   private static final int FLAG_ONE = 1;
   private static final int FLAG_TWO = 2;
   private static final boolean DEFAULT_TRUE = true;
   private static final boolean DEFAULT_FALSE = false;
   /**
    * Matches name=value pairs in processing-instruction text: group 1 is the name, group 2 an
    * optional opening quote, and group 3 the value up to the matching quote (the lookbehinds pick
    * which one) or a run of word characters when unquoted; for example version='1.0' gives name
    * "version" and value "1.0".
    */
   private static RegexPattern ATTRIBUTE_PATTERN = new RegexPattern("(\\w*)=(\"|')?((?:(?<=')[^']*)|(?:(?<=\")[^\"]*)|[\\w]*)\\2?");
   /**
    * A Namespace2 with empty URI and prefix, used as defaultNamespace whenever no default
    * declaration is in scope.
    */
   private Namespace2 EMPTY_NAMESPACE;
   /**
    * Current handleChar state; 0 inside text, 8 just after a tag has closed.
    */
   private int state;
   /**
    * These hold the last character handleChar finished with and the one before it. Branches read
    * them while handling the next character, which lets them spot sequences such as "/>", "?>",
    * "--" and "]]>".
    */
   private char currentChar;
   private char previousChar;
   /**
    * Character data not yet reported; it also holds the body of a bracketed section until its
    * closing "]]>".
    */
   private StringBuffer textBuffer;
   /**
    * Name collected after '&', up to the first character that is neither a name character nor '#'.
    */
   private StringBuffer entityNameBuffer;
   /**
    * Multi-purpose scratch buffer that holds, in turn, a start or end tag name, an attribute name,
    * an attribute value, comment, processing-instruction or declaration text, or a section name;
    * each handler empties it after use.
    */
   private StringBuffer nameBuffer;
   /**
    * Replacement text built by handleEntity, which the handler may rewrite.
    */
   private StringBuffer entityValueBuffer;
   /**
    * Copy of the input since the last takeOutputBuffer call; null when output buffering is off.
    * While it exists, entities in text and single-quoted values stay literal, and comments are
    * reported at their closing '>' rather than at "--".
    */
   private StringBuffer rawBuffer;
   /**
    * Every character fed since the last reset, sliced by getRawSubstring; null unless content
    * caching is on.
    */
   protected StringBuffer rawContent;
   /**
    * Qualified name of the start tag being read. openElement resolves it only once the attributes,
    * and any xmlns declarations among them, are known.
    */
   private String elementName;
   private String attributeName;
   /**
    * Turns on the open-element stack, element prefix resolution, xmlns declaration handling and
    * the stricter markup errors; setBuildDom forces it on.
    */
   private boolean namespaceAware;
   /**
    * When set, openElement and closeElement build a TreeNode tree, and flushed text goes into the
    * innermost open node.
    */
   private boolean buildDom;
   /**
    * Allows whitespace and further '-' after "--" inside a comment instead of raising error 204.
    */
   private boolean htmlComments;
   /**
    * Names of open elements, filled only in namespace-aware mode; closeElement requires each end
    * tag to match the top entry.
    */
   protected Vector elementStack;
   /**
    * Normally one entry per open start tag, pushed in handleStartTagName and popped in
    * closeElement; an entry stays null until a declaration is added to that element's scope.
    */
   protected Vector namespaceStack;
   /**
    * Flat list of declarations seen while addNamespacesToList is set; selectXPath replaces it with
    * the selected node's list.
    */
   protected Vector namespaces;
   /**
    * Maps a qualified name, and that name joined to its URI, to the resolved NodeInfo; resetState
    * does not clear it.
    */
   protected Hashtable tagCache;
   private boolean addNamespacesToList;
   /**
    * Path of the node last chosen by selectXPath; resetAll empties it.
    */
   private String xpath;
   private boolean resolveXPathOnSet;
   /**
    * Attributes of the start tag being read. openElement passes this list to the new TreeNode and
    * starts a fresh one; after selectXPath it is the selected node's list.
    */
   protected Vector attributes;
   /**
    * While a tree is being built, the innermost open element. closeElement moves it to the parent,
    * so once every element has closed it rests on the first element created.
    */
   protected TreeNode rootNode;
   /**
    * Node chosen by selectXPath; the getCurrent methods read it and return empty values while it
    * is null.
    */
   protected TreeNode currentNode;
   private Namespace2 defaultNamespace;
   /**
    * Characters added through addExtraNameChars; they extend isNameChar but not isNameStartChar.
    */
   private String extraNameChars;
   /**
    * Characters added through addExtraWhitespaceChars; isWhitespace accepts them.
    */
   private String extraWhitespaceChars;
   /**
    * Bits 1 and 2 (see FLAG_ONE and FLAG_TWO).
    */
   private int flags;
   /**
    * When set, each newline in text reports the text before it and keeps that text's trailing
    * whitespace buffered (flushText mode 3).
    */
   private boolean trimWhitespace;
   /**
    * True between a SCRIPT start tag and its end tag; start tags seen meanwhile are passed through
    * as text.
    */
   private boolean inScript;
   private boolean preserveWhitespace;
   /**
    * Makes lookupAttribute throw error 107 for a missing attribute instead of returning an empty
    * string.
    */
   private boolean errorOnEmptyAttr;
   /**
    * Characters fed since the last reset. feedChar raises it before handling, so the current
    * character's zero-based offset is charCount - 1.
    */
   int charCount;
   /**
    * Zero-based input offset of the '<' that began the most recent tag.
    */
   private int tagStart;
   private XmlParserListener handler;
   /**
    * When set, throwPending runs after every character, and parseFile also runs it after each
    * chunk.
    */
   private boolean checkPendingException;
   /**
    * One-based line count, raised on each newline; resetState leaves it unchanged.
    */
   int lineNumber;
   int columnNumber;
   int depth;
   String stringDataMarker;
   String emptyString;
   /** The path of the script file being parsed; null for text that has no file. */
   String info;
   /** The directory the relative paths of the script resolve against. */
   String directory;
   /** Offset taken off the parser's line numbers to give the line in the script file; 0 when they match. */
   int childCount;
   /**
    * Tag-name prefixes that matchesPrefixFilter accepts; while the list is empty, every tag is
    * parsed.
    */
   private Vector<String> ignoredPrefixes;

   /**
    * A listener that is not an XmlParserListener is ignored, which leaves handler null so that
    * every notify method does nothing. initBuffers runs last, after every field has its default.
    */
   public XmlParser3(Object listener, Object owner) {
      super(owner);
      this.EMPTY_NAMESPACE = new Namespace2("", "");
      this.state = 0;
      this.currentChar = 0;
      this.previousChar = 0;
      this.textBuffer = null;
      this.entityNameBuffer = null;
      this.nameBuffer = null;
      this.entityValueBuffer = null;
      this.rawBuffer = null;
      this.rawContent = null;
      this.elementName = null;
      this.attributeName = null;
      this.namespaceAware = false;
      this.buildDom = false;
      this.htmlComments = false;
      this.elementStack = null;
      this.namespaceStack = null;
      this.namespaces = null;
      this.tagCache = new Hashtable();
      this.addNamespacesToList = true;
      this.xpath = "";
      this.resolveXPathOnSet = true;
      this.attributes = null;
      this.rootNode = null;
      this.currentNode = null;
      this.defaultNamespace = null;
      this.extraNameChars = "";
      this.extraWhitespaceChars = "";
      // The value 3 sets both ignore bits, so by default unknown prefixes go through applyError
      // instead of being thrown.
      this.flags = 3;
      this.trimWhitespace = true;
      this.inScript = false;
      this.preserveWhitespace = false;
      this.errorOnEmptyAttr = false;
      this.charCount = 0;
      this.tagStart = 0;
      this.handler = null;
      this.checkPendingException = true;
      this.lineNumber = 1;
      this.columnNumber = 0;
      this.depth = 0;
      this.stringDataMarker = "string-data";
      this.emptyString = "";
      this.ignoredPrefixes = new Vector();
      if (listener instanceof XmlParserListener) {
         this.handler = (XmlParserListener)listener;
      }

      this.initBuffers();
   }

   /**
    * Unlike the constructor, this keeps the existing handler when the argument is not a listener.
    */
   public void setHandler(Object listener) {
      if (listener instanceof XmlParserListener) {
         this.handler = (XmlParserListener)listener;
      }

   }

   @Override
   protected String resolveProperty(PropertyRequest property) throws SqlException2 {
      if (property.isNamed("IgnoreBadAttributePrefixes")) {
         if (property.isRead()) {
            return "" + this.isIgnoreBadAttributePrefixes();
         }

         this.setIgnoreBadAttributePrefixes(property.getBooleanValue());
      } else if (property.isNamed("IgnoreBadElementPrefixes")) {
         if (property.isRead()) {
            return "" + this.isIgnoreBadElementPrefixes();
         }

         this.setIgnoreBadElementPrefixes(property.getBooleanValue());
      } else if (property.isNamed("CacheContent")) {
         if (property.isRead()) {
            return "" + this.isCacheContent();
         }

         this.setContentCaching(property.getBooleanValue());
      } else if (property.isNamed("HTMLComments")) {
         if (property.isRead()) {
            return "" + this.htmlComments;
         }

         this.htmlComments = property.getBooleanValue();
      } else if (property.isNamed("ResolveXPathOnSet")) {
         if (property.isRead()) {
            return "" + this.resolveXPathOnSet;
         }

         this.resolveXPathOnSet = property.getBooleanValue();
      } else if (property.isNamed("CustomNamespace")) {
         if (property.isRead()) {
            return "";
         }

         this.addNamespace(property.getStringValue());
      } else if (property.isNamed("PreserveWhitespace")) {
         if (property.isRead()) {
            return "" + this.preserveWhitespace;
         }

         this.preserveWhitespace = property.getBooleanValue();
      } else if (property.isNamed("ErrorOnEmptyAttr")) {
         if (property.isRead()) {
            return "" + this.errorOnEmptyAttr;
         }

         this.errorOnEmptyAttr = property.getBooleanValue();
      } else {
         if (property.isNamed("HasXPath") && !property.isRead()) {
            return "" + this.nodeExists(property.getStringValue());
         }

         if (!property.isNamed("CheckPendingException")) {
            return super.resolveProperty(property);
         }

         if (property.isRead()) {
            return "" + this.checkPendingException;
         }

         this.checkPendingException = property.getBooleanValue();
      }

      return "";
   }

   public boolean hasCachedContent() {
      return this.rawContent != null;
   }

   /**
    * Unlike setContentCaching, enabling here keeps an existing cache and its contents; disabling
    * drops the cache.
    */
   public void setCachedContent(boolean enabled) {
      if (enabled && this.rawContent == null) {
         this.rawContent = new StringBuffer();
      } else if (!enabled) {
         this.rawContent = null;
      }

   }

   protected boolean isPreserveWhitespace() {
      return this.preserveWhitespace;
   }

   protected void setPreserveWhitespace(boolean preserveWhitespace) {
      this.preserveWhitespace = preserveWhitespace;
   }

   // Expects "prefix:uri".
   public void addNamespace(String declaration) {
      // Splits at the first ':', so "a:urn:x" gives prefix "a" and URI "urn:x"; a string without
      // ':' is ignored.
      int separator = declaration.indexOf(":");
      if (separator > -1) {
         String prefix = declaration.substring(0, separator);
         String uri = declaration.substring(separator + 1);
         Namespace2 namespace = new Namespace2(uri, prefix);
         if (this.addNamespacesToList) {
            this.namespaces.add(namespace);
         }

         // Once any name is cached, the declaration only fills in the URI of cached entries that
         // have this prefix and no URI yet; it is not added to the scope stack.
         if (SystemUtils.mapSize(this.tagCache) > 0) {
            Enumeration keys = StringUtil2.mapKeys(this.tagCache);

            while(keys.hasMoreElements()) {
               String key = (String)keys.nextElement();
               NodeInfo info = (NodeInfo)SystemUtils.mapGet(this.tagCache, key);
               if (info.prefix.equals(prefix) && info.namespaceUri.equals("")) {
                  info.namespaceUri = uri;
               }
            }
         } else {
            // While the cache is empty, the declaration goes into the innermost scope, and a
            // bottom scope is created first when no tag is open.
            if (this.namespaceStack.size() == 0) {
               this.namespaceStack.add((Object)null);
            }

            int top = this.namespaceStack.size() - 1;
            Vector scope = (Vector)this.namespaceStack.get(top);
            if (scope == null) {
               scope = new Vector();
               this.namespaceStack.setElementAt(scope, top);
            }

            scope.add(namespace);
         }
      }

   }

   public boolean isResolveXPathOnSet() {
      return this.resolveXPathOnSet;
   }

   public void setResolveXPathOnSet(boolean resolveXPathOnSet) {
      this.resolveXPathOnSet = resolveXPathOnSet;
   }

   public void setDefaultNamespace(String uri) {
      this.defaultNamespace.setUri(uri);
   }

   public void setIgnoreBadAttributePrefixes(boolean ignore) {
      // -2 has every bit set except 1, so this clears only the attribute bit; for example, flags 3
      // becomes 2.
      this.flags = ignore ? this.flags | 1 : this.flags & -2;
   }

   public boolean isIgnoreBadAttributePrefixes() {
      return (this.flags & 1) != 0;
   }

   public void setIgnoreBadElementPrefixes(boolean ignore) {
      // -3 clears only bit 2; for example, flags 3 becomes 1.
      this.flags = ignore ? this.flags | 2 : this.flags & -3;
   }

   public boolean isIgnoreBadElementPrefixes() {
      return (this.flags & 2) != 0;
   }

   public boolean hasOutputBuffer() {
      return this.rawBuffer != null;
   }

   /**
    * Enabling always starts a new empty buffer, which discards anything not yet taken.
    */
   public void setOutputBuffered(boolean enabled) {
      this.rawBuffer = enabled ? new StringBuffer() : null;
   }

   // Returns the buffered input; a trailing '<' outside markup is kept for the next call.
   public String takeOutputBuffer() {
      String text = this.rawBuffer.toString();
      int length = super.stringLength(text);
      this.rawBuffer.setLength(0);
      // Example: in state 0 with "ab<" buffered, "ab" is returned and the buffer is left holding
      // "<".
      if ((this.state == 8 || this.state == 0) && length >= 1 && text.charAt(length - 1) == '<') {
         text = text.substring(0, length - 1);
         this.rawBuffer.append('<');
      }

      return text;
   }

   /**
    * When cleared, declarations still enter scopes and reach the handler but are not added to the
    * namespaces list, so getNamespace and getNamespaceCount do not see them.
    */
   public void setAddNamespacesToList(boolean addNamespacesToList) {
      this.addNamespacesToList = addNamespacesToList;
   }

   /**
    * Creates every buffer and collection before resetState runs, because resetState clears them
    * and needs them to exist.
    */
   private void initBuffers() {
      this.textBuffer = new StringBuffer();
      this.entityNameBuffer = new StringBuffer(16);
      this.nameBuffer = new StringBuffer(16);
      this.entityValueBuffer = new StringBuffer(16);
      this.elementStack = new Vector();
      this.namespaceStack = new Vector();
      this.attributes = new Vector();
      this.namespaces = new Vector();
      this.resetState();
   }

   /**
    * Returns the machine to text state and empties the per-document buffers, both stacks, the tree
    * and the attribute and namespace lists. It empties rawContent and rawBuffer without switching
    * them off, and keeps the tag cache, lineNumber, handler, flags and prefix filters.
    */
   private void resetState() {
      this.state = 0;
      this.currentChar = ' ';
      this.previousChar = ' ';
      this.inScript = false;
      this.textBuffer.setLength(0);
      this.entityNameBuffer.setLength(0);
      this.nameBuffer.setLength(0);
      this.entityValueBuffer.setLength(0);
      this.elementName = "";
      this.attributeName = "";
      this.charCount = 0;
      this.tagStart = 0;
      this.elementStack.clear();
      this.namespaceStack.clear();
      this.rootNode = null;
      this.currentNode = null;
      this.attributes.clear();
      this.namespaces.clear();
      this.defaultNamespace = this.EMPTY_NAMESPACE;
      if (this.rawContent != null) {
         this.rawContent.setLength(0);
      }

      if (this.rawBuffer != null) {
         this.rawBuffer.setLength(0);
      }

   }

   /**
    * During onStartElement this counts the start tag's attributes, during onProcessingInstruction
    * the pseudo-attributes, and after selectXPath the selected node's attributes.
    */
   int getAttributeCount() throws SqlException2 {
      return this.attributes.size();
   }

   String getAttributeName(int index) throws SqlException2 {
      return ((XmlAttribute2)this.attributes.elementAt(index)).getName();
   }

   String getAttributeValue(int index) throws SqlException2 {
      return ((XmlAttribute2)this.attributes.elementAt(index)).getValue();
   }

   /**
    * Compares XmlAttribute2.getName with String.equals, so matching is case-sensitive and the
    * first match wins.
    */
   String lookupAttribute(String name) throws SqlException2 {
      for(int i = 0; i < this.attributes.size(); ++i) {
         XmlAttribute2 attribute = (XmlAttribute2)this.attributes.elementAt(i);
         if (attribute.getName().equals(name)) {
            return attribute.getValue();
         }
      }

      if (this.errorOnEmptyAttr) {
         throw new SqlException2(107, "Attribute does not exist.");
      } else {
         return "";
      }
   }

   public String getAttributeValueByName(String name) throws SqlException2 {
      return this.lookupAttribute(name);
   }

   /**
    * Requires markup: with buildDom on and no element seen, this throws 210.
    */
   public void finishDocument() throws SqlException2 {
      this.checkEndState(true);
   }

   /**
    * Feeds text without resetting or checking the end state, so one document can arrive across
    * several calls.
    */
   public void parse(String text) throws SqlException2 {
      this.writeString(text);
   }

   /**
    * Asks the current node, or the root when none is selected, through TreeNode.resolveAttribute;
    * returns an empty string when no tree exists.
    */
   public String selectValue(String name) throws SqlException2 {
      if (this.currentNode != null) {
         return this.currentNode.resolveAttribute(name);
      } else {
         return this.rootNode != null ? this.rootNode.resolveAttribute(name) : "";
      }
   }

   /**
    * Reads the file through SystemUtils.toReader in chunks of 10000 characters and feeds each
    * character; with checkPendingException set, pending errors also surface after each chunk. It
    * neither resets first nor calls checkEndState, but it selects "/" when a tree was built. I/O
    * failures become error 303, and failures on close are ignored.
    */
   public void parseFile(String fileName) throws SqlException2 {
      BufferedReader reader = null;

      try {
         reader = SystemUtils.toReader(new FileInputStream(fileName));
         char[] chunk = new char[10000];
         int total = 0;

         int read;
         while((read = reader.read(chunk, 0, chunk.length)) > 0) {
            for(int i = 0; i < read; ++i) {
               this.feedChar(chunk[i]);
            }

            if (this.checkPendingException) {
               this.throwPending();
            }
         }

         if (this.rootNode != null) {
            this.selectNode("/");
         }
      } catch (IOException e) {
         throw new SqlException2(e, 303, "Could not parse XML file: " + SqlException2.messageOf(e));
      } finally {
         if (reader != null) {
            try {
               reader.close();
            } catch (IOException e) {
            }
         }

      }

   }

   public void reset() throws SqlException2 {
      this.resetAll();
   }

   public boolean hasNode(String path) throws SqlException2 {
      return this.nodeExists(path);
   }

   /**
    * Always replaces the cache with a new empty one of initial capacity 65536, unlike
    * setCachedContent.
    */
   public void setContentCaching(boolean enabled) {
      this.rawContent = enabled ? new StringBuffer(65536) : null;
   }

   public boolean isCacheContent() {
      return this.rawContent != null;
   }

   /**
    * Uses the selected node's filters list when a node is selected, and the parser's own attribute
    * list otherwise.
    */
   public Vector getCurrentAttributes() {
      return this.currentNode != null ? this.currentNode.filters : this.attributes;
   }

   public String getCurrentAttributeName(int index) {
      return ((XmlAttribute2)this.getCurrentAttributes().get(index)).getName();
   }

   public String getCurrentAttributeValue(int index) {
      return ((XmlAttribute2)this.getCurrentAttributes().get(index)).getValue();
   }

   void addAttribute(String name, String namespaceUri, String prefix, String value) {
      this.attributes.add(new XmlAttribute2(name, namespaceUri, prefix, value));
   }

   /**
    * The index must lie within the current node's child count, or error 202 is thrown.
    */
   public TreeNode getElement(int index) throws SqlException2 {
      this.checkElementIndex(index);
      return this.currentNode.getChildAt(index);
   }

   void checkElementIndex(int index) throws SqlException2 {
      if (index >= 0 && index < this.currentNode.getChildCount()) {
         return;
      }

      throw new SqlException2(202, "Invalid ElementIndex.");
   }

   public Vector getChildren() {
      return this.currentNode != null ? this.currentNode.getChildren() : new Vector();
   }

   public int getChildCount() {
      return this.currentNode != null ? this.currentNode.getChildCount() : 0;
   }

   public Namespace2 getNamespace(int index) throws SqlException2 {
      this.checkNamespaceIndex(index);
      return (Namespace2)this.namespaces.elementAt(index);
   }

   void checkNamespaceIndex(int index) throws SqlException2 {
      if (index >= 0 && index < this.namespaces.size()) {
         return;
      }

      throw new SqlException2(202, "Invalid NamespaceIndex.");
   }

   public Vector getNamespaces() {
      return this.namespaces;
   }

   public int getNamespaceCount() {
      return this.namespaces.size();
   }

   public String getExtraNameChars() {
      return this.extraNameChars;
   }

   /**
    * Appends to the set; null is ignored, and added characters cannot be removed again.
    */
   public void addExtraNameChars(String chars) {
      if (chars == null) {
         return;
      }

      this.extraNameChars = this.extraNameChars + chars;
   }

   public String getExtraWhitespaceChars() {
      return this.extraWhitespaceChars;
   }

   public void addExtraWhitespaceChars(String chars) {
      if (chars == null) {
         return;
      }

      this.extraWhitespaceChars = this.extraWhitespaceChars + chars;
   }

   public int getFlags() {
      return this.flags;
   }

   /**
    * Replaces both ignore bits at once; for example, 0 makes unknown element and attribute
    * prefixes throw.
    */
   public void setFlags(int flags) {
      this.flags = flags;
   }

   public boolean isTrimWhitespace() {
      return this.trimWhitespace;
   }

   public void setTrimWhitespace(boolean trimWhitespace) {
      this.trimWhitespace = trimWhitespace;
   }

   public boolean isBuildDom() {
      return this.buildDom;
   }

   /**
    * Enabling also turns on namespaceAware, but disabling leaves namespaceAware as it was.
    */
   public void setBuildDom(boolean buildDom) {
      this.buildDom = buildDom;
      if (buildDom) {
         this.namespaceAware = true;
      }

   }

   public boolean isNamespaceAware() {
      return this.namespaceAware;
   }

   public void setNamespaceAware(boolean namespaceAware) {
      this.namespaceAware = namespaceAware;
   }

   public int getCharCount() {
      return this.charCount;
   }

   /**
    * Always resets before parsing.
    */
   public void parseDocument(String text, boolean requireMarkup) throws SqlException2 {
      this.parseDocumentChecked(text, requireMarkup, true);
   }

   /**
    * Handles a whole document in one call: optional reset, forced tree building (and with it
    * namespace awareness), feeding, end checks, then selection of "/" so that the getters start
    * from the document element. With requireMarkup false, input holding no element passes
    * checkEndState, but selectNode("/") then throws 210.
    */
   public void parseDocumentChecked(String text, boolean requireMarkup, boolean resetFirst) throws SqlException2 {
      if (resetFirst) {
         this.resetAll();
      }

      this.setBuildDom(true);
      this.writeString(text);
      this.checkEndState(requireMarkup);
      this.selectNode("/");
   }

   public void writeString(String text) throws SqlException2 {
      int length = text.length();

      for(int i = 0; i < length; ++i) {
         this.feedChar(text.charAt(i));
      }

   }

   /**
    * Null arrays and negative offsets are ignored, and count is cut at the end of the array: with
    * length 10, offset 8 and count 5, indexes 8 and 9 are fed. A negative count feeds nothing.
    */
   public void writeChars(char[] chars, int offset, int count) throws SqlException2 {
      if (chars != null && offset >= 0) {
         if (offset + count > chars.length) {
            count = chars.length - offset;
         }

         for(int i = offset; i < count + offset; ++i) {
            this.feedChar(chars[i]);
         }

      }
   }

   /**
    * Reports pending text as one text event (mode 0) and leaves the parser state alone.
    */
   public void flushIf(boolean flush) {
      if (flush) {
         this.flushText(0);
      }

   }

   public void flushAndReset(boolean flush) {
      if (flush) {
         this.flushText(0);
      }

      this.resetState();
   }

   /**
    * Reports pending text to the handler before discarding state, then clears the selected path
    * and the stored error.
    */
   public void resetAll() {
      this.flushText(0);
      this.resetState();
      this.xpath = "";
      super.setError((Exception)null);
   }

   /**
    * Flushes pending text, reporting its trailing whitespace as ignorable, then checks in order
    * for: open elements left (only in namespace-aware mode), no tree built when one is required,
    * and a machine stopped inside markup. For example, input ending in "<a" leaves state 1 and
    * raises 205 unless an earlier check fires first.
    */
   void checkEndState(boolean requireMarkup) throws SqlException2 {
      this.flushText(2);
      if (this.namespaceAware && this.elementStack.size() > 0) {
         throw new SqlException2(206, "Document contains unbalanced elements.");
      } else if (this.buildDom && requireMarkup && this.rootNode == null) {
         throw new SqlException2(210, "DOM tree unavailable: no XML markup was found in input text.");
      } else if (this.state != 0 && this.state != 8) {
         throw new SqlException2(205, "Invalid end state for parser.");
      }
   }

   /**
    * Slices the cached input between the node's type and depth fields; closeElement sets depth to
    * the character count reached at closing. Returns an empty string when caching is off or no
    * node is selected.
    */
   public String getCurrentRawText() {
      return this.currentNode != null && this.rawContent != null ? this.getRawSubstring(this.currentNode.type, this.currentNode.depth) : "";
   }

   /**
    * Slices between level and order. closeElement sets order to the offset of the end tag's '<',
    * or to level for an empty element, which makes this slice empty.
    */
   public String getCurrentRawTail() {
      return this.currentNode != null && this.rawContent != null ? this.getRawSubstring(this.currentNode.level, this.currentNode.order) : "";
   }

   public String getRawSubstring(int start, int end) {
      return ByteStrings.substring(this.rawContent, start, end);
   }

   public String getCurrentNodeValue() {
      return this.currentNode == null ? "" : this.currentNode.getFullName();
   }

   public String getCurrentNodeName() {
      return this.currentNode == null ? "" : this.currentNode.getName();
   }

   public String getCurrentNodeData() {
      return this.currentNode == null ? "" : this.currentNode.getUri();
   }

   public String getCurrentNodeType() {
      return this.currentNode == null ? "" : this.currentNode.getLabel();
   }

   public String getCurrentParentName() {
      return this.currentNode != null && this.currentNode.getParent() != null ? this.currentNode.getParent().getName() : "";
   }

   public int getCurrentChildCount() {
      return this.currentNode == null ? 0 : this.currentNode.getNodeCount();
   }

   public String getCurrentNodeText() {
      return this.currentNode == null ? "" : this.currentNode.getPrefix();
   }

   /**
    * The node's value buffer collects the text flushed while the node was the innermost open
    * element, plus the text of CDATA sections inside it.
    */
   public String getCurrentNodeContent() {
      return this.currentNode == null ? "" : this.currentNode.value.toString();
   }

   public String getXPath() {
      return this.xpath;
   }

   /**
    * Null, empty and "." paths, or a missing tree, give false without any search.
    */
   public boolean nodeExists(String path) {
      if (path != null && !path.equals("") && !path.equals(".")) {
         if (this.rootNode == null) {
            return false;
         } else {
            return this.findNode(path) != null;
         }
      } else {
         return false;
      }
   }

   /**
    * A leading '/' starts the search at the tree root; otherwise it starts at the current node, or
    * at the root when none is selected. The rest of the path is split on '/' and walked by
    * TreeNode.resolveSegment; a path with no segments, such as "/", returns the starting node
    * itself.
    */
   public TreeNode findNode(String path) {
      boolean absolute = false;
      if (path.startsWith("/")) {
         absolute = true;
         path = path.substring(1);
      }

      Object unused = null;
      TreeNode node;
      if (!absolute && this.currentNode != null) {
         node = this.currentNode;
      } else {
         node = this.rootNode;
      }

      StringTokenizer tokenizer = new StringTokenizer(path, "/");
      if (tokenizer.hasMoreTokens() && node != null) {
         node = node.resolveSegment(tokenizer, absolute);
      }

      return node;
   }

   /**
    * Null, empty and "." are accepted as no-ops; any other path that matches nothing throws 207.
    */
   public void selectNode(String path) throws SqlException2 {
      if (path != null && !path.equals("") && !path.equals(".")) {
         if (!this.selectXPath(path)) {
            throw new SqlException2(207, "Invalid XPath.");
         }
      }
   }

   /**
    * On a match, the node becomes current, and the parser's attribute and namespace lists are
    * pointed at the node's own, so later getters read that node. The stored path is the node's
    * getPath when resolveXPathOnSet is set, and the path as given otherwise. On no match nothing
    * changes and false is returned; with no tree, it throws 210 instead.
    */
   public boolean selectXPath(String path) {
      if (path != null && !path.equals("") && !path.equals(".")) {
         if (this.rootNode == null) {
            throw new SqlException2(210, "DOM tree unavailable (set BuildDOM to true and reparse).");
         } else {
            TreeNode node = this.findNode(path);
            if (node != null) {
               this.currentNode = node;
               this.attributes = this.currentNode.filters;
               this.namespaces = this.currentNode.attributes;
               if (this.resolveXPathOnSet) {
                  path = node.getPath();
               }

               this.xpath = path;
            }

            return node != null;
         }
      } else {
         return false;
      }
   }

   /**
    * Once any prefix is added, start and end tags whose names begin with none of the prefixes are
    * passed through as text.
    */
   public void addPrefixFilter(String prefix) {
      this.ignoredPrefixes.add(prefix);
   }

   /**
    * The node selection is a side effect: the current node and xpath stay changed after return.
    * Any exception, including a missing attribute under errorOnEmptyAttr, gives an empty string.
    */
   public String getValue(String path, String name) {
      try {
         if (!this.nodeExists(path)) {
            return "";
         }

         this.selectNode(path);
         return this.lookupAttribute(name);
      } catch (Exception e) {
         return "";
      }
   }

   /**
    * The node selection here also persists after the call; failures give an empty string.
    */
   public String getText(String path) {
      try {
         if (!this.nodeExists(path)) {
            return "";
         }

         this.selectNode(path);
         return this.getCurrentNodeContent();
      } catch (Exception e) {
         return "";
      }
   }

   /**
    * Accepts the five ASCII whitespace characters plus anything added by addExtraWhitespaceChars.
    */
   protected boolean isWhitespace(char c) {
      return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f' || this.extraWhitespaceChars.indexOf(c) != -1;
   }

   /**
    * Adds the XML 1.0 name-character extras (digits, '-', '.', the middle dot and two combining
    * ranges) to the start characters, plus any extra name characters.
    */
   protected boolean isNameChar(char c) {
      return this.isNameStartChar(c) || c == '-' || c == '.' || c >= '0' && c <= '9' || c == '\u00b7' || c >= '\u0300' && c <= '\u036f' || c >= '\u203f' && c <= '\u2040' || this.extraNameChars.indexOf(c) != -1;
   }

   /**
    * The ranges follow the XML 1.0 NameStartChar production up to U+FFFD. Surrogate chars fall
    * outside every range, so a supplementary character ends a name.
    */
   protected boolean isNameStartChar(char c) {
      return c == ':' || c >= 'A' && c <= 'Z' || c == '_' || c >= 'a' && c <= 'z' || c >= '\u00c0' && c <= '\u00d6' || c >= '\u00d8' && c <= '\u00f6' || c >= '\u00f8' && c <= '\u02ff' || c >= '\u0370' && c <= '\u037d' || c >= '\u037f' && c <= '\u1fff' || c >= '\u200c' && c <= '\u200d' || c >= '\u2070' && c <= '\u218f' || c >= '\u2c00' && c <= '\u2fef' || c >= '\u3001' && c <= '\ud7ff' || c >= '\uf900' && c <= '\ufdcf' || c >= '\ufdf0' && c <= '\ufffd';
   }

   // With no filters every tag name matches; otherwise it must start with one of them.
   private boolean matchesPrefixFilter(StringBuffer name) {
      if (this.ignoredPrefixes != null && this.ignoredPrefixes.size() > 0) {
         String text = name.toString();

         for (String prefix : this.ignoredPrefixes) {
            if (text.startsWith(prefix)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   private void appendChar(char c) {
      this.textBuffer.append(c);
   }

   private void appendText(String text) {
      this.textBuffer.append(text);
   }

   // Modes: 0 all as text, 1 all as whitespace, 2 text with trailing whitespace split off, 3 text with trailing whitespace kept buffered.
   private void flushText(int mode) {
      // An empty buffer produces no events in any mode.
      if (this.textBuffer.length() == 0) {
         return;
      }

      switch (mode) {
         // Text also goes into the innermost open node when a tree is built; text before the first
         // element is not stored anywhere.
         case 0: {
            String text = this.textBuffer.toString();
            this.notifyText(text);
            if (this.buildDom && this.rootNode != null) {
               this.rootNode.value.append(text);
            }
            break;
         }
         case 1:
            this.notifyIgnorableWhitespace(this.textBuffer.toString());
            break;
         // Scans back to the last non-whitespace character: for "ab \n" the length stops at 2,
         // giving text "ab" and ignorable whitespace " \n". An all-whitespace buffer ends at
         // length 0, so only the ignorable event fires.
         case 2: {
            int length = this.textBuffer.length();

            while(length > 0) {
               if (!this.isWhitespace(ByteStrings.charAt(this.textBuffer, --length))) {
                  ++length;
                  break;
               }
            }

            // preserveWhitespace sends the whole buffer as text, with no ignorable event.
            if (this.preserveWhitespace) {
               length = this.textBuffer.length();
            }

            if (length > 0) {
               String text = ByteStrings.substring(this.textBuffer, 0, length);
               this.notifyText(text);
               if (this.buildDom && this.rootNode != null) {
                  this.rootNode.value.append(text);
               }
            }

            if (length < this.textBuffer.length()) {
               this.notifyIgnorableWhitespace(ByteStrings.substring(this.textBuffer, length));
            }
            break;
         }
         // Splits the same way as mode 2, but the trailing whitespace becomes the new buffer: "ab
         // \n" reports "ab" and keeps "  \n" to join the following text. The return skips the
         // clearing at the end.
         case 3: {
            int length = this.textBuffer.length();

            while(length > 0) {
               if (!this.isWhitespace(ByteStrings.charAt(this.textBuffer, --length))) {
                  ++length;
                  break;
               }
            }

            if (length > 0) {
               String text = ByteStrings.substring(this.textBuffer, 0, length);
               this.notifyText(text);
               if (this.buildDom && this.rootNode != null) {
                  this.rootNode.value.append(text);
               }
            }

            this.textBuffer = new StringBuffer(ByteStrings.substring(this.textBuffer, length));
            return;
         }
         default:
            break;
      }

      this.textBuffer.setLength(0);
   }

   /**
    * Reports pending text first, so an entity always splits text into separate events. The five
    * predefined names and numeric references are decoded only when buildDom is set. Otherwise, or
    * when decoding fails, the value is the reference written back as "&name", plus ';' when that
    * was the terminator. For example, "#65" gives 'A', and "foo" ended by ';' gives "&foo;".
    */
   private void handleEntity(char terminator) {
      this.flushText(0);
      this.entityValueBuffer.setLength(0);
      String name = this.entityNameBuffer.toString();
      if (this.buildDom) {
         if (name.equals("lt")) {
            this.entityValueBuffer.append("<");
         } else if (name.equals("gt")) {
            this.entityValueBuffer.append(">");
         } else if (name.equals("amp")) {
            this.entityValueBuffer.append("&");
         } else if (name.equals("apos")) {
            this.entityValueBuffer.append("'");
         } else if (name.equals("quot")) {
            this.entityValueBuffer.append("\"");
         } else if (name.startsWith("#")) {
            try {
               char decoded;
               if (name.startsWith("#x")) {
                  decoded = (char)((int)ByteStrings.parseHexInt(ByteStrings.substring(name, 2)));
               } else {
                  // A parse failure is swallowed below, which leaves the value empty so the
                  // literal form is used; the char cast keeps only the low 16 bits of larger
                  // numbers.
                  decoded = (char)Integer.parseInt(ByteStrings.substring(name, 1));
               }

               this.entityValueBuffer.append(decoded);
            } catch (Exception e) {
            }
         }
      }

      if (this.entityValueBuffer.length() == 0) {
         this.entityValueBuffer.append('&');
         this.entityValueBuffer.append(name);
         if (terminator == ';') {
            this.entityValueBuffer.append(terminator);
         }
      }

      this.notifyEntity(name, this.entityValueBuffer);
      this.entityNameBuffer.setLength(0);
   }

   /**
    * Pushes a namespace scope now, before any attribute is read, so this tag's xmlns attributes
    * land in its own scope and are popped with it.
    */
   private void handleStartTagName() {
      this.flushText(0);
      this.elementName = this.nameBuffer.toString();
      this.nameBuffer.setLength(0);
      this.attributeName = "";
      this.pushNamespaceScope();
      // closeElement compares each end tag's name with the entry pushed here.
      if (this.namespaceAware) {
         this.elementStack.addElement(this.elementName);
      }

   }

   /**
    * Clearing nameBuffer lets it collect the attribute value next.
    */
   private void handleAttributeName() {
      this.attributeName = this.nameBuffer.toString();
      this.nameBuffer.setLength(0);
   }

   /**
    * In namespace-aware mode, xmlns attributes become declarations: "xmlns:a" declares prefix "a",
    * and plain "xmlns" declares the empty prefix. Each declaration goes to the list, the current
    * scope and the handler, and is not stored as an attribute.
    */
   private void finishAttribute() {
      if (this.namespaceAware && this.attributeName.startsWith("xmlns")) {
         String prefix = "";
         int separator = this.attributeName.indexOf(58);
         if (separator > 0) {
            prefix = this.attributeName.substring(separator + 1);
         }

         String uri = this.nameBuffer.toString();
         Namespace2 namespace = new Namespace2(uri, prefix);
         if (prefix.equals("xmlns")) {
            this.defaultNamespace = namespace;
         }

         if (this.addNamespacesToList) {
            this.namespaces.add(namespace);
         }

         this.addNamespaceDecl(namespace);
         this.notifyStartPrefixMapping(prefix, uri);
      } else {
         Object unused = null;

         NodeInfo info;
         // Resolution errors are caught here, so the attribute is still recorded under a NodeInfo
         // built from the raw name; this path also runs when not namespace-aware.
         try {
            info = this.resolveAttributeName(this.attributeName);
         } catch (SqlException2 e) {
            info = new NodeInfo(this.attributeName);
         }

         this.addAttribute(info.localName, info.namespaceUri, info.prefix, this.nameBuffer.toString());
      }

      this.attributeName = "";
      this.nameBuffer.setLength(0);
   }

   /**
    * Puts the element name back into nameBuffer, because closeElement reads the name to close from
    * there, then opens and closes the element in one step with empty set.
    */
   private void endEmptyElement() throws SqlException2 {
      this.nameBuffer.setLength(0);
      this.nameBuffer.append(this.elementName);
      this.openElement(true);
      this.closeElement(true);
   }

   /**
    * Resolves the name only at the tag's '>', so prefixes declared on the same tag apply. The
    * handler sees the attributes while they are still in the parser's list; that list is then
    * passed to the new TreeNode constructor and replaced with a fresh one.
    */
   private void openElement(boolean empty) throws SqlException2 {
      Object unused = null;
      NodeInfo info;
      if (this.namespaceAware) {
         info = this.resolveElementName(this.elementName);
      } else {
         info = new NodeInfo(this.elementName);
      }

      // Matches SCRIPT in any letter case; the length test skips the comparison for names of other
      // lengths.
      if (this.elementName.length() == 6 && this.elementName.equalsIgnoreCase("SCRIPT")) {
         this.inScript = true;
      }

      this.notifyStartElement(info.namespaceUri, info.localName, this.elementName, empty);
      if (this.buildDom) {
         String namespaceUri = info.namespaceUri;
         // The new node takes the innermost open node as parent and becomes the innermost node
         // itself; it receives tagStart, charCount at '>' and the line number.
         this.rootNode = new TreeNode(this.rootNode, info, this.attributes, this.namespaces, this.tagStart, this.charCount, this, this.lineNumber);
      }

      this.attributes = new Vector();
      this.elementName = "";
   }

   /**
    * Closes the element named in nameBuffer: pending text is reported, the handler is notified,
    * the tree position moves to the parent, and in namespace-aware mode the name is checked
    * against the top of elementStack. Each declaration of the closing scope then gets an
    * end-prefix-mapping call with its URI, after which the scope is popped and the default
    * namespace is looked up again.
    */
   private void closeElement(boolean empty) throws SqlException2 {
      this.flushText(0);
      String name = this.nameBuffer.toString();
      Object unused = null;
      NodeInfo info;
      if (this.namespaceAware) {
         info = this.resolveElementName(name);
      } else {
         info = new NodeInfo(name);
      }

      if (this.inScript && name.equalsIgnoreCase("SCRIPT")) {
         this.inScript = false;
      }

      this.notifyEndTag(info.namespaceUri, info.localName, name, empty);
      if (this.buildDom && this.rootNode != null) {
         // depth receives the character count at the moment of closing, which getCurrentRawText
         // uses as its end.
         this.rootNode.depth = this.charCount;
         if (empty) {
            this.rootNode.order = this.rootNode.level;
         } else {
            this.rootNode.order = this.tagStart;
         }

         // A node with no parent is the top element: it is not appended anywhere and stays as
         // rootNode.
         if (this.rootNode.getParent() != null) {
            this.rootNode.getParent().appendChild(this.rootNode);
            this.rootNode = this.rootNode.getParent();
         }
      }

      if (this.namespaceAware) {
         if (!this.elementStack.isEmpty() && name.equals(this.elementStack.lastElement())) {
            this.elementStack.setSize(this.elementStack.size() - 1);
            this.getNamespaceCount();
            Vector scope = (Vector)this.namespaceStack.get(this.namespaceStack.size() - 1);
            if (scope != null) {
               for(int i = 0; i < scope.size(); ++i) {
                  this.notifyEndPrefixMapping(((Namespace2)scope.get(i)).getUri());
               }
            }
         } else {
            // Error 201 is raised after the handler has been notified and the tree has already
            // moved up.
            throw new SqlException2(201, "Unbalanced element tag: " + name);
         }
      }

      this.popNamespaceScope();
      // Looked up again after the pop, since the closed element may have declared the default.
      this.defaultNamespace = this.findNamespace("") != null ? this.findNamespace("") : this.EMPTY_NAMESPACE;
      this.nameBuffer.setLength(0);
   }

   private void handleComment() {
      this.flushText(0);
      this.notifyComment(this.nameBuffer.toString());
      this.nameBuffer.setLength(0);
   }

   /**
    * Scans the text after the first space with ATTRIBUTE_PATTERN and puts each name=value pair
    * into attributes only for the duration of the handler call; for example, "xml version='1.0'"
    * yields version = 1.0. The list is cleared afterwards.
    */
   private void handleProcessingInstruction() {
      this.flushText(0);
      String text = this.nameBuffer.toString();
      int space = text.indexOf(32);
      if (space > -1) {
         String pseudoAttributes = text.substring(space + 1);
         RegexScanner matcher = ATTRIBUTE_PATTERN.matcher(pseudoAttributes);
         if (matcher.isMatched()) {
            do {
               String name = matcher.group(1);
               String value = matcher.group(3);
               if (name.equalsIgnoreCase("encoding")) {
               }

               this.attributes.add(new XmlAttribute2(name, "", "", value));
            } while(matcher.find());
         }
      }

      this.notifyProcessingInstruction(text);
      this.attributes.clear();
      this.nameBuffer.setLength(0);
   }

   private void handleDeclaration() {
      this.flushText(0);
      this.notifyDeclaration(this.nameBuffer.toString());
      this.nameBuffer.setLength(0);
   }

   /**
    * Reports the section name, trimmed, together with its body. Only a section named exactly
    * "CDATA" adds its text to the innermost open node. Both buffers are cleared, so the section's
    * text is never reported again as ordinary text.
    */
   private void handleCData() {
      this.notifySpecialSection(this.nameBuffer.toString().trim(), this.textBuffer.toString());
      if (this.buildDom && this.nameBuffer.toString().equals("CDATA") && this.rootNode != null) {
         this.rootNode.value.append(this.textBuffer);
      }

      this.nameBuffer.setLength(0);
      this.textBuffer.setLength(0);
   }

   private void flushEmptyText() {
      this.notifyIgnorableWhitespace("");
   }

   /**
    * Uses the cached NodeInfo when the name was seen before, re-reading its prefix's URI from the
    * current scopes; a new entry is cached when that URI is not the same String object as the
    * cached one. A new name is split at the first ':', and gets a prefix only when ':' is not its
    * first character, so ":x" gets prefix "" and local name "x".
    */
   private NodeInfo resolveElementName(String name) throws SqlException2 {
      NodeInfo info = this.lookupTag(name);
      if (info != null) {
         String namespaceUri = this.getElementNamespace(info.prefix);
         if (namespaceUri != info.namespaceUri) {
            info = this.cacheTag(name, info.prefix, info.localName, namespaceUri);
         }
      } else {
         String qualifiedName = name;
         int separator = qualifiedName.indexOf(58);
         String localName = qualifiedName.substring(separator + 1);
         String prefix = "";
         if (separator > 0) {
            prefix = qualifiedName.substring(0, separator);
         }

         info = this.cacheTag(name, prefix, localName, this.getElementNamespace(prefix));
      }

      return info;
   }

   private String getElementNamespace(String prefix) {
      Namespace2 namespace = this.findNamespace(prefix);
      // An undeclared element prefix is an error unless bad element prefixes are ignored, in which
      // case the error is stored and the URI is empty. Unprefixed elements with no default
      // namespace declared have an empty URI.
      if (namespace == null && (prefix == null || prefix.length() == 0)) {
         return "";
      } else if (namespace == null) {
         SqlException2 error = new SqlException2(202, "Unknown element prefix (can't find namespace).");
         if (!this.isIgnoreBadElementPrefixes()) {
            throw error;
         } else {
            super.applyError(error);
            return "";
         }
      } else {
         return namespace.getUri();
      }
   }

   /**
    * Unprefixed attributes always get an empty URI; the default namespace does not apply to them.
    */
   private String getAttributeNamespace(String prefix) {
      if (prefix != null && prefix.length() != 0) {
         Namespace2 namespace = this.findNamespace(prefix);
         if (namespace == null) {
            SqlException2 error = new SqlException2(203, "Unknown attribute prefix (can't find namespace).");
            if (!this.isIgnoreBadAttributePrefixes()) {
               throw error;
            } else {
               super.applyError(error);
               return "";
            }
         } else {
            return namespace.getUri();
         }
      } else {
         return "";
      }
   }

   private NodeInfo lookupTag(String name) {
      return (NodeInfo)SystemUtils.mapGet(this.tagCache, name);
   }

   /**
    * The key is the qualified name alone, or the name joined to a non-empty URI. For example,
    * "a:x" in "urn:1" is stored as "a:x:urn:1" and also under "a:x" when created, so a later
    * lookupTag by bare name finds that entry. An existing entry under the key is returned
    * unchanged.
    */
   NodeInfo cacheTag(String qualifiedName, String prefix, String localName, String namespaceUri) {
      String key = qualifiedName;
      if (namespaceUri != null && namespaceUri.length() > 0) {
         key = key + ":" + namespaceUri;
      }

      NodeInfo info = (NodeInfo)SystemUtils.mapGet(this.tagCache, key);
      if (info == null) {
         info = new NodeInfo(prefix, localName, namespaceUri, qualifiedName);
         SystemUtils.mapPut(this.tagCache, key, info);
         if (namespaceUri != null && namespaceUri.length() > 0) {
            SystemUtils.mapPut(this.tagCache, qualifiedName, info);
         }
      }

      return info;
   }

   /**
    * Does nothing on an empty stack.
    */
   private void popNamespaceScope() {
      if (this.namespaceStack.size() > 0) {
         this.namespaceStack.setSize(this.namespaceStack.size() - 1);
      }

   }

   /**
    * A null placeholder keeps one entry per open tag without allocating a scope for tags that
    * declare nothing.
    */
   private void pushNamespaceScope() {
      this.namespaceStack.add((Object)null);
   }

   /**
    * Expects a scope pushed by handleStartTagName; the null placeholder is replaced by a real list
    * at the first declaration.
    */
   private void addNamespaceDecl(Namespace2 namespace) {
      int top = this.namespaceStack.size() - 1;
      Vector scope = (Vector)this.namespaceStack.get(top);
      if (scope == null) {
         scope = new Vector();
         this.namespaceStack.setElementAt(scope, top);
      }

      scope.add(namespace);
   }

   /**
    * Searches from the innermost scope outward, and within one scope in declaration order, so an
    * inner declaration of a prefix hides an outer one. A null prefix is looked up as the empty
    * prefix.
    */
   private Namespace2 findNamespace(String prefix) {
      String wanted = prefix == null ? "" : prefix;

      for(int i = this.namespaceStack.size() - 1; i >= 0; --i) {
         Vector scope = (Vector)this.namespaceStack.get(i);
         if (scope != null) {
            for(int j = 0; j < scope.size(); ++j) {
               Namespace2 namespace = (Namespace2)scope.get(j);
               if (wanted.equals(namespace.getPrefix())) {
                  return namespace;
               }
            }
         }
      }

      return null;
   }

   /**
    * Uses the same cache logic as resolveElementName, with attribute rules for the URI; a prefix
    * is taken only when ':' comes after the first character.
    */
   private NodeInfo resolveAttributeName(String name) throws SqlException2 {
      NodeInfo info = this.lookupTag(name);
      if (info != null) {
         String namespaceUri = this.getAttributeNamespace(info.prefix);
         if (namespaceUri != info.namespaceUri) {
            info = this.cacheTag(name, info.prefix, info.localName, namespaceUri);
         }
      } else {
         String localName = name;
         String unusedValue = "";
         String prefix = "";
         int separator = name.indexOf(58);
         if (separator > 0) {
            prefix = name.substring(0, separator);
            if (prefix.equals("xml")) {
               String xmlNamespace = "http://www.w3.org/XML/1998/namespace";
            }

            localName = name.substring(separator + 1);
         }

         info = this.cacheTag(name, prefix, localName, this.getAttributeNamespace(prefix));
      }

      return info;
   }

   /**
    * Every character passes through here. It is copied to the caches before handling, so raw
    * slices and the output buffer include markup. charCount rises before handleChar, so offsets
    * computed there include the current character.
    */
   protected void feedChar(char c) throws SqlException2 {
      if (this.rawContent != null) {
         this.rawContent.append(c);
      }

      if (this.rawBuffer != null) {
         this.rawBuffer.append(c);
      }

      if (c == '\n') {
         ++this.lineNumber;
      }

      ++this.charCount;
      this.handleChar(c);
   }

   // Character-driven state machine; the state values match the STATE_ constants.
   private void handleChar(char c) throws SqlException2 {
      switch (this.state) {
         // After a tag, whitespace is held. The first other character reports it as ignorable
         // whitespace, unless preserveWhitespace is set and the character is not '<', in which
         // case the whitespace stays to lead the text; the character is then handled as text.
         case 8:
            if (this.isWhitespace(c)) {
               this.appendChar(c);
               break;
            }

            if (c == '<' || !this.preserveWhitespace) {
               this.flushText(1);
            }

            this.state = 0;
            // falls through to text handling
         case 0:
            switch (c) {
               // With trimWhitespace, each newline reports the text up to it and keeps the
               // trailing whitespace buffered; for example, "ab \n" reports "ab".
               case '\n':
                  this.appendChar(c);
                  if (this.trimWhitespace) {
                     this.flushText(3);
                  }
                  break;
               case '&':
                  this.entityNameBuffer.setLength(0);
                  this.state = 14;
                  break;
               // Text before a tag is reported now, with its trailing whitespace as ignorable.
               case '<':
                  this.tagStart = this.charCount - 1;
                  this.flushText(2);
                  this.nameBuffer.setLength(0);
                  this.state = 2;
                  break;
               default:
                  this.appendChar(c);
                  break;
            }
            break;
         // Just after '<'. A character that is not a name start, '/', '?' or '!' means the '<' was
         // plain text: the '<' joins the text and the character is handled again in state 0, so "a
         // < b" keeps "<" as text.
         case 2:
            // charCount now counts the character after '<', so minus 2 again gives the '<' offset;
            // for "ab<c" it is 2.
            this.tagStart = this.charCount - 2;
            if (!this.isNameStartChar(c) && c != '/' && c != '?' && c != '!') {
               this.appendChar('<');
               this.state = 0;
               this.handleChar(c);
               return;
            }

            this.state = 1;
            // falls through to tag name handling
         case 1:
            // Tag name. '!' and '?' switch to declaration and processing-instruction handling and
            // discard any name read so far; '/' directly after '<' starts an end tag.
            if (this.isNameChar(c)) {
               this.nameBuffer.append(c);
               break;
            }

            if (c == '!') {
               this.nameBuffer.setLength(0);
               this.flushText(0);
               this.state = 22;
               break;
            }

            if (c == '?') {
               this.nameBuffer.setLength(0);
               this.flushText(0);
               this.state = 21;
               break;
            }

            if (c == '/' && this.currentChar == '<') {
               this.state = 13;
               break;
            }

            // Inside SCRIPT, start tags are not parsed: "<" and the name go back into the text,
            // and the current character is handled as text. End tags were diverted above, so
            // "</script>" still closes the element.
            if (this.inScript) {
               this.appendChar('<');
               this.appendText(this.nameBuffer.toString());
               this.state = 0;
               this.handleChar(c);
               return;
            }

            // Tags outside the prefix filter are passed through as text the same way.
            if (!this.matchesPrefixFilter(this.nameBuffer)) {
               this.appendChar('<');
               this.appendText(this.nameBuffer.toString());
               this.state = 0;
               this.handleChar(c);
               return;
            }

            this.handleStartTagName();
            // '>' ends a tag that has no attributes; otherwise the name ended at whitespace or
            // '/', and attributes may follow.
            if (c == '>') {
               if (this.currentChar == '/') {
                  this.endEmptyElement();
               } else {
                  this.openElement(false);
               }

               this.state = 8;
               break;
            }

            this.state = 3;
            break;
         // Between attributes: whitespace and '/' are skipped, '>' ends the tag (as an empty
         // element when the previous character was '/', as in "<br/>"), and any other character
         // starts an attribute name.
         case 3:
            if (!this.isWhitespace(c) && c != '/') {
               if (c == '>') {
                  if (this.currentChar == '/') {
                     this.endEmptyElement();
                  } else {
                     this.openElement(false);
                  }

                  this.state = 8;
                  break;
               }

               this.nameBuffer.append(c);
               this.state = 4;
            }
            break;
         // Attribute name. Ending on whitespace defers the decision to state 5. Ending on any
         // other character except '=' records the attribute with an empty value, since
         // handleAttributeName has just emptied nameBuffer.
         case 4:
            if (!this.isWhitespace(c) && c != '>' && c != '=' && c != '/') {
               this.nameBuffer.append(c);
               break;
            }

            this.handleAttributeName();
            if (this.isWhitespace(c)) {
               this.state = 5;
               break;
            }

            if (c != '=') {
               this.finishAttribute();
            }

            if (c == '>') {
               if (this.currentChar == '/') {
                  this.endEmptyElement();
               } else {
                  this.openElement(false);
               }

               this.state = 8;
               break;
            }

            this.state = c == '=' ? 6 : 5;
            break;
         // After a name and whitespace: '=' leads to the value, while '>' or the start of another
         // name records the previous attribute without a value, as in "<input checked>".
         case 5:
            if (this.isWhitespace(c)) {
               break;
            }

            switch (c) {
               case '=':
                  this.state = 6;
                  break;
               case '>':
                  this.finishAttribute();
                  if (this.currentChar == '/') {
                     this.endEmptyElement();
                  } else {
                     this.openElement(false);
                  }

                  this.state = 8;
                  break;
               default:
                  this.finishAttribute();
                  this.nameBuffer.append(c);
                  this.state = 4;
                  break;
            }
            break;
         // Before a value: a quote selects a quoted state, '&' begins an entity at the start of an
         // unquoted value, and '>' is error 204 in namespace-aware mode but otherwise records an
         // empty value.
         case 6:
            if (this.isWhitespace(c)) {
               break;
            }

            switch (c) {
               case '"':
                  this.state = 12;
                  break;
               case '&':
                  this.entityNameBuffer.setLength(0);
                  this.state = 15;
                  break;
               case '\'':
                  this.state = 11;
                  break;
               case '>':
                  if (this.namespaceAware) {
                     throw new SqlException2(204, "Invalid XML markup.");
                  }

                  this.finishAttribute();
                  if (this.currentChar == '/') {
                     this.endEmptyElement();
                  } else {
                     this.openElement(false);
                  }

                  this.state = 8;
                  break;
               default:
                  this.nameBuffer.append(c);
                  this.state = 7;
                  break;
            }
            break;
         // Unquoted value, ended by whitespace or '>'. For "<a b=c/>" the value collects "c/", and
         // the '/' is dropped at '>', so the value is "c" and the element is empty.
         case 7:
            if (c == '&') {
               this.entityNameBuffer.setLength(0);
               this.state = 15;
               break;
            }

            if (!this.isWhitespace(c) && c != '>') {
               this.nameBuffer.append(c);
               break;
            }

            if (c == '>' && this.currentChar == '/') {
               this.nameBuffer.setLength(this.nameBuffer.length() - 1);
            }

            this.finishAttribute();
            if (c == '>') {
               if (this.currentChar == '/') {
                  this.endEmptyElement();
               } else {
                  this.openElement(false);
               }

               this.state = 8;
               break;
            }

            this.state = 3;
            break;
         // Single-quoted value; the closing quote records the attribute, and double quotes and '>'
         // inside it are kept as data.
         case 11:
            switch (c) {
               case '&':
                  this.entityNameBuffer.setLength(0);
                  this.state = 16;
                  break;
               case '\'':
                  this.finishAttribute();
                  this.state = 3;
                  break;
               default:
                  this.nameBuffer.append(c);
                  break;
            }
            break;
         // Double-quoted value; the closing quote records the attribute, and single quotes and '>'
         // inside it are kept as data.
         case 12:
            switch (c) {
               case '"':
                  this.finishAttribute();
                  this.state = 3;
                  break;
               case '&':
                  this.entityNameBuffer.setLength(0);
                  this.state = 17;
                  break;
               default:
                  this.nameBuffer.append(c);
                  break;
            }
            break;
         // End tag name. When the character after "</" cannot start a name, "</" is treated as
         // text and the character is handled again. Otherwise the name ends at the first non-name
         // character, which is handled again in state 29.
         case 13:
            if (this.currentChar == '/' && !this.isNameStartChar(c)) {
               this.appendText("</");
               this.state = 0;
               this.handleChar(c);
               break;
            }

            if (this.isNameChar(c)) {
               this.nameBuffer.append(c);
               break;
            }

            this.state = 29;
            this.handleChar(c);
            break;
         // Entity in text, ended by any character that is neither a name character nor '#'. The
         // decoded value joins the text, or, with output buffering, the reference stays literal. A
         // terminator other than ';' is then handled again as text, so "&amp<b>" still opens b.
         case 14:
            if (!this.isNameChar(c) && c != '#') {
               if (!this.hasOutputBuffer()) {
                  this.handleEntity(c);
                  this.appendText(this.entityValueBuffer.toString());
               } else {
                  this.appendChar('&');
                  this.appendText(this.entityNameBuffer.toString());
                  this.appendChar(c);
                  this.entityNameBuffer.setLength(0);
               }

               this.state = 0;
               if (c != ';') {
                  this.handleChar(c);
                  return;
               }
               break;
            }

            this.entityNameBuffer.append(c);
            break;
         // Entity inside an unquoted value; the decoded text joins the value whether or not output
         // buffering is on.
         case 15:
            if (!this.isNameChar(c) && c != '#') {
               this.handleEntity(c);
               this.nameBuffer.append(this.entityValueBuffer.toString());
               this.state = 7;
               if (c != ';') {
                  this.handleChar(c);
                  return;
               }
               break;
            }

            this.entityNameBuffer.append(c);
            break;
         // Entity in a single-quoted value; follows the same output-buffering rule as state 14.
         case 16:
            if (!this.isNameChar(c) && c != '#') {
               if (!this.hasOutputBuffer()) {
                  this.handleEntity(c);
                  this.nameBuffer.append(this.entityValueBuffer.toString());
               } else {
                  this.nameBuffer.append("&");
                  this.nameBuffer.append(this.entityNameBuffer.toString());
                  this.nameBuffer.append(c);
                  this.entityNameBuffer.setLength(0);
               }

               this.state = 11;
               if (c != ';') {
                  this.handleChar(c);
                  return;
               }
               break;
            }

            this.entityNameBuffer.append(c);
            break;
         // Entity in a double-quoted value; always decoded, like state 15.
         case 17:
            if (!this.isNameChar(c) && c != '#') {
               this.handleEntity(c);
               this.nameBuffer.append(this.entityValueBuffer.toString());
               this.state = 12;
               if (c != ';') {
                  this.handleChar(c);
                  return;
               }
               break;
            }

            this.entityNameBuffer.append(c);
            break;
         // Reached when an end tag has extra characters after its name, as in "</a b>". The
         // element is already closed: namespace-aware mode rejects the extra characters, otherwise
         // they are skipped up to '>'.
         case 18:
            if (this.namespaceAware) {
               throw new SqlException2(204, "Invalid XML markup.");
            }

            if (c == '>') {
               this.state = 0;
            }
            break;
         // After "<!-": a second '-' opens a comment with an emptied buffer, and anything else
         // continues as a declaration whose text starts with "-".
         case 19:
            if (c == '-') {
               this.nameBuffer.setLength(0);
               this.state = 20;
               break;
            }

            this.state = 23;
            this.nameBuffer.append(c);
            break;
         case 20:
            if (c == '-') {
               this.state = 30;
               break;
            }

            this.nameBuffer.append(c);
            break;
         // Processing instruction, ended by "?>"; the '?' already appended is removed, so "<?pi
         // data?>" reports "pi data".
         case 21:
            if (c == '>' && this.currentChar == '?') {
               if (this.nameBuffer.length() > 0) {
                  this.nameBuffer.setLength(this.nameBuffer.length() - 1);
               }

               this.handleProcessingInstruction();
               this.state = 8;
               break;
            }

            this.nameBuffer.append(c);
            break;
         // After "<!": '[' starts a section name, '-' a possible comment, and '>' ends an empty
         // "<!>" with no event; anything else begins a declaration such as DOCTYPE.
         case 22:
            if (c == '[') {
               this.state = 25;
               break;
            }

            if (c == '-') {
               this.nameBuffer.append(c);
               this.state = 19;
               break;
            }

            if (c == '>') {
               this.state = 8;
               break;
            }

            this.state = 23;
            this.nameBuffer.append(c);
            break;
         // Declaration body, reported at '>'. Quoted strings and a bracketed subset are tracked by
         // states 26 to 28, so a '>' inside them does not end the declaration.
         case 23:
            if (c == '>') {
               this.state = 8;
               this.handleDeclaration();
               break;
            }

            if (c == '[') {
               this.state = 28;
            } else if (c == '"') {
               this.state = 27;
            } else if (c == '\'') {
               this.state = 26;
            }

            this.nameBuffer.append(c);
            break;
         // Section content, collected in textBuffer (empty here, because text was flushed when the
         // markup began) until "]]>"; the two ']' already appended are removed. For example,
         // "<![CDATA[a]b]]>" gives "a]b".
         case 24:
            if (c == '>' && this.currentChar == ']' && this.previousChar == ']') {
               this.textBuffer.setLength(this.textBuffer.length() - 2);
               this.handleCData();
               this.state = 0;
               break;
            }

            this.textBuffer.append(c);
            break;
         // Section name after "<![": the next '[' starts the content, as in "CDATA"; "]>" ends a
         // section that has no content, dropping the ']'.
         case 25:
            if (c == '[') {
               this.state = 24;
               break;
            }

            if (c == '>' && this.currentChar == ']') {
               this.nameBuffer.setLength(this.nameBuffer.length() - 1);
               this.handleCData();
               this.state = 0;
               break;
            }

            this.nameBuffer.append(c);
            break;
         // Inside a quoted string or bracketed subset of a declaration; the closing character
         // returns to state 23, and every character is kept in the declaration text.
         case 26:
            if (c == '\'') {
               this.state = 23;
            }

            this.nameBuffer.append(c);
            break;
         case 27:
            if (c == '"') {
               this.state = 23;
            }

            this.nameBuffer.append(c);
            break;
         case 28:
            if (c == ']') {
               this.state = 23;
            }

            this.nameBuffer.append(c);
            break;
         // After an end-tag name, whitespace is skipped. The first other character closes the
         // element, after a prefix-filter check that can turn "</name" back into text; characters
         // other than '>' lead to state 18.
         case 29:
            if (!this.isWhitespace(c)) {
               if (!this.matchesPrefixFilter(this.nameBuffer)) {
                  this.appendText("</");
                  this.appendText(this.nameBuffer.toString());
                  this.state = 0;
                  this.handleChar(c);
                  return;
               }

               this.closeElement(false);
               this.state = c != '>' ? 18 : 8;
            }
            break;
         // One '-' seen in a comment. A second '-' ends the comment text and waits for '>';
         // otherwise the held '-' and this character both go back into the text, so "a-b" stays
         // intact.
         case 30:
            if (c == '-') {
               if (!this.hasOutputBuffer()) {
                  this.handleComment();
               }

               this.state = 31;
               break;
            }

            this.nameBuffer.append(this.currentChar);
            this.nameBuffer.append(c);
            this.state = 20;
            break;
         // After "--", only '>' is allowed, else error 204; with htmlComments, whitespace is
         // skipped and another '-' goes back to state 19. With output buffering, the comment is
         // reported here rather than at "--".
         case 31:
            if (this.htmlComments) {
               if (c == '-') {
                  this.state = 19;
                  break;
               }

               if (Character.isWhitespace(c)) {
                  break;
               }
            }

            if (c != '>') {
               throw new SqlException2(204, "Invalid XML: extra characters in comment declaration.");
            }

            if (this.hasOutputBuffer()) {
               this.handleComment();
            }

            this.state = 8;
            break;
         default:
            break;
      }

      // Shifted only after the state has handled c, so every branch above sees the two characters
      // before c.
      this.previousChar = this.currentChar;
      this.currentChar = c;
      if (this.checkPendingException) {
         this.throwPending();
      }

   }

   /**
    * Each notify method forwards to the handler and does nothing when no handler is set.
    */
   public void notifyText(String text) {
      if (this.handler != null) {
         this.handler.onText(text);
      }

   }

   public void notifyStartPrefixMapping(String prefix, String uri) {
      if (this.handler != null) {
         this.handler.onStartPrefixMapping(prefix, uri);
      }

   }

   public void notifyEndPrefixMapping(String uri) {
      if (this.handler != null) {
         this.handler.onEndPrefixMapping(uri);
      }

   }

   public void notifyIgnorableWhitespace(String text) {
      if (this.handler != null) {
         this.handler.onIgnorableWhitespace(text);
      }

   }

   // The handler may replace the entity's value.
   public void notifyEntity(String name, StringBuffer value) {
      // The value travels in a one-element array; whatever the handler leaves there replaces the
      // buffer, and a null there is appended as the text "null".
      if (this.handler != null) {
         String[] holder = new String[]{value.toString()};
         this.handler.onEntityReference(name, holder);
         value.setLength(0);
         value.append(holder[0]);
      }

   }

   public void notifyStartElement(String namespaceUri, String localName, String qualifiedName, boolean empty) {
      if (this.handler != null) {
         this.handler.onStartElement(namespaceUri, localName, qualifiedName, empty);
      }

   }

   public void notifyEndTag(String namespaceUri, String localName, String qualifiedName, boolean empty) {
      if (this.handler != null) {
         this.handler.onEndElement(namespaceUri, localName, qualifiedName, empty);
      }

   }

   public void notifyProcessingInstruction(String text) {
      if (this.handler != null) {
         this.handler.onProcessingInstruction(text);
      }

   }

   public void notifyComment(String text) {
      if (this.handler != null) {
         this.handler.onComment(text);
      }

   }

   public void notifySpecialSection(String name, String text) {
      if (this.handler != null) {
         this.handler.onSpecialSection(name, text);
      }

   }

   public void notifyDeclaration(String text) {
      if (this.handler != null) {
         this.handler.onDeclaration(text);
      }

   }

   @Override
   public void setStatus(int code, String message) {
      if (this.handler != null) {
         this.handler.onError(code, message);
      }

   }

   public void noop() {
   }
}
