/*
 * Streams JSON text, given whole or in character chunks, through a JsonDocument that fires events
 * instead of building a tree, and turns each match of the configured paths into one item in the
 * RecordStore. The parser calls writeComment when a name or opening bracket starts and
 * writeAttribute when one ends. writeComment extends the PathBuilder path, and matchPath opens a
 * JsonWriter group when that path equals a root path or fits a wildcard nested path.
 * writeAttribute records values through emitNamedValue, closes groups, restores the path, and
 * hands completed rows to flushItems. Callbacks store exceptions in parseError instead of
 * throwing, and configurePaths must run before any input because it creates the parser.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

// Streams JSON text through a JsonDocument parser and emits an item for each
// match of the configured root paths, with optional value and name mappings,
// wildcard paths and page naming.
public class JsonStream extends JsonPaths implements CharWriter, TextHandler {
  public static int OBJECT_TYPE = JsonWriter.OBJECT_TYPE;
  public static int ARRAY_TYPE = JsonWriter.ARRAY_TYPE;

  /**
   * Maps a path to an output column name; keys are converted with the ignoreCase setting in force
   * when the mappings were set, and a mapped path is recorded under that column instead of as a
   * plain value.
   */
  protected Hashtable valueMappings = null;
  protected boolean recordValues = true;
  protected ArrayList<String> rootPaths = new ArrayList<String>();
  protected ArrayList<String> nestedPaths = new ArrayList<String>();
  protected ArrayList<String> pendingPaths = new ArrayList<String>();
  protected Hashtable nameMappings = null;
  /**
   * When set, each group opened by matchPath also gets a "_repeatpath" column holding the matched
   * path.
   */
  private boolean repeatPathEnabled = false;
  protected int format = 0;
  protected boolean rawValues = false;
  private TextAppender listener = null;
  protected String pageNamePattern = "{0}";
  protected String pagePath = null;
  protected boolean pageProviderEnabled = true;
  protected boolean ignoreCase = false;
  protected boolean emitOuterValue = false;
  protected boolean flushOnEnd = true;
  protected JsonWriter outputBuilder = new JsonWriter();
  /**
   * Set by beginElement and cleared to null whenever a name or bracket starts or a name ends, so a
   * non-null value in writeAttribute means a scalar was read for the entry now ending.
   */
  protected String currentValue = null;
  protected StringInterner pathLimits = new StringInterner(2, 1);
  protected PathBuilder pathTracker;
  /**
   * Obtained once in the constructor and passed to the listener each time a name starts or ends.
   */
  protected StringBuilder pathBuffer;
  protected boolean hasValueMappings = false;
  protected boolean hasNestedPaths = false;
  protected boolean wildcardEnabled = false;
  /**
   * Maps a concrete path to the nested pattern it matched; only hits are stored, so a path with no
   * match is rescanned against every nested path each time.
   */
  protected Hashtable resolvedPathCache = new Hashtable();
  private boolean hasNameMappings = false;
  protected String wildcardPrefix = "";
  /**
   * True right after "[" starts and cleared by any value or name, so if it is still set when a
   * closing bracket arrives, the array was empty and an empty value is recorded.
   */
  protected boolean pendingArray = false;
  /**
   * Captured from the value at pagePath and overwritten by later matches until emitPage passes it
   * on once.
   */
  protected String resultPage = null;
  protected boolean pageEmitted = false;
  /**
   * Set when the depth-one value ends; flushItems emits the outer-value item only after this.
   */
  protected boolean rootReached = false;

  protected RecordStore context;
  protected JsonDocument parser;
  protected RecordStoreVisitor streamHandler;

  protected boolean objectOpen = false;
  protected boolean arrayOpen = false;

  /**
   * Rejects a null context, because every emitted item is written into the context's current
   * column.
   */
  public JsonStream(RecordStore context) throws DatabaseException {
    if (context == null) {
      throw new DatabaseException("JsonStream",
          "The context must be specified for JsonStream to create items.");
    }
    this.context = context;
    // The tracker shares pathLimits, and pathBuffer is taken from it once, so both must exist
    // before any callback runs.
    this.pathTracker = new PathBuilder(this.pathLimits);
    this.pathBuffer = this.pathTracker.getPath();
  }

  // ================================================================
  // API
  // ================================================================

  // Parses the text with the default "/json" root path.
  public void parseJson(String jsonText) throws DatabaseException {
    parseWithPath(jsonText, "/json");
  }

  /**
   * An empty rootPath gives an empty list, which configurePaths replaces with "/json", so
   * parseWithPath(text, "") behaves like parseJson(text).
   */
  public void parseWithPath(String jsonText, String rootPath) throws DatabaseException {
    ArrayList paths = new ArrayList();
    if (rootPath.length() > 0) {
      paths.add(rootPath);
    }
    parseWithPaths(jsonText, paths);
  }

  public void parseWithPaths(String jsonText, ArrayList<String> rootPaths) throws DatabaseException {
    // Must come first, because configurePaths creates the parser that parseString feeds.
    configurePaths(rootPaths);
    parseString(jsonText);
    finishParse();
  }

  /**
   * Configures the paths without parsing, for callers that then stream chunks through write or
   * write4 and end with close.
   */
  public void setRootPath(String rootPath) throws DatabaseException {
    ArrayList paths = new ArrayList();
    if (rootPath.length() > 0) {
      paths.add(rootPath);
    }
    configurePaths(paths);
  }

  // ================================================================
  // Root/nested path registration.
  // ================================================================

  // Paths containing the wildcard are kept as nested paths, all others as root paths.
  public void configurePaths(ArrayList<String> rootPaths) throws DatabaseException {
    // Instantiate the JsonDocument parser and apply its options.
    this.parser = new JsonDocument(this);
    // Options apply only to the parser just created, so anything set before this call, such as
    // format, takes effect here.
    configureParser();
    this.rootPaths.clear();
    this.nestedPaths.clear();
    this.resolvedPathCache.clear();
    // With no paths given, the whole document under "/json" is the only root path.
    if (rootPaths.size() == 0) {
      this.rootPaths.add("/json");
    } else {
      Iterator pathIter = rootPaths.iterator();
      while (pathIter.hasNext()) {
        String path = (String) pathIter.next();
        // Paths are converted with the current ignoreCase, so setIgnoreCase must be called before
        // this method for the setting to affect matching.
        String compatibilityPath = toJsonPathOptions(path, this.ignoreCase);
        if (compatibilityPath.indexOf(this.wildcard) > 0) {
          nestedPaths.add(compatibilityPath);
        } else {
          this.rootPaths.add(compatibilityPath);
        }
      }
    }
    this.outputBuilder.reset();
    // Recomputed here because valueMappings may have been set before the paths were configured.
    this.hasValueMappings = valueMappings != null && valueMappings.size() > 0;
    this.hasNestedPaths = nestedPaths != null && nestedPaths.size() > 0;
  }

  private void configureParser() {
    this.parser.setBuildDom(false);
    this.parser.config("CacheContent=False");
    this.parser.config("TrackNameStackIndexes=True");
    this.parser.config("FireEndElementBeforeStackUpdate=True");
    // Charset and input format come from fields, so a setFormat call reaches the parser only
    // through configurePaths or resetParser.
    this.parser.config("Charset=" + encoding);
    this.parser.config("InputFormat=" + format);
    this.parser.config("FireEventsOnBrackets=True");
  }

  /**
   * Reapplies the options after the reset, so the parser keeps the event settings the callbacks
   * rely on.
   */
  public void resetParser() {
    this.parser.reset();
    configureParser();
  }

  public void parseString(String text) throws DatabaseException {
    // Surfaces any error stored by an earlier callback before new input is accepted.
    throwIfError();
    checkMarkup();
    this.parser.setInput(text);
    // Reject content whose declared type is not json.
    if (this.markupType != null
        && !this.markupType.contains(StringUtil2.concat(this.namespacePrefix, "json"))) {
      throw LocalizedMessages2.formatError("500",
          "Invalid JSON markup. Expected json, but instead found [{0}].",
          new Object[] { this.markupType });
    }
    try {
      this.parser.parse();
    } catch (Exception e) {
      // Errors are told apart only by message text: a message containing "Invalid JSON" becomes
      // the localized parse error, and anything else becomes a plain DatabaseException with the
      // same message.
      if (StringUtil2.getMessage(e).contains("Invalid JSON")) {
        throw LocalizedMessages2.formatError("500",
            "{0} Expected json, but could not parse the response.",
            new Object[] { StringUtil2.getMessage(e) });
      } else {
        throw new DatabaseException("500", StringUtil2.getMessage(e));
      }
    }
  }

  /**
   * Feeds one chunk to the parser's incremental input, so consecutive calls continue the same
   * document; the markup-type check done by parseString is not repeated here.
   */
  public void parseChars(char[] chars, int start, int length) throws DatabaseException {
    throwIfError();
    checkMarkup();
    try {
      this.parser.writeChars(chars, start, length);
    } catch (Exception e) {
      if (StringUtil2.getMessage(e).contains("Invalid JSON")) {
        throw LocalizedMessages2.formatError("500",
            "{0} Expected json, but could not parse the response.",
            new Object[] { StringUtil2.getMessage(e) });
      } else {
        throw new DatabaseException("500", StringUtil2.getMessage(e));
      }
    }
  }

  public void finishParse() throws DatabaseException {
    // Reset the output builder, then rethrow any error trapped while parsing.
    this.outputBuilder.reset();
    throwIfError();
  }

  // Not supported here; flattening is done by JsonStreamFlatten.
  public Hashtable<String, String> getFlattenedValues() throws DatabaseException {
    throw new DatabaseException("JsonStream",
        "Use JsonStreamFlatten for flattening functionality.");
  }

  // ================================================================
  // Configuration API
  // ================================================================

  public void setStreamHandler(RecordStoreVisitor handler) {
    this.streamHandler = handler;
  }

  public void setValueMappings(Hashtable mappings) throws DatabaseException {
    // Keys are converted with the current ignoreCase, so that flag must be set first; the presence
    // flag is taken from the unconverted table.
    this.valueMappings = convertKeysWithOptions(mappings, lowerValues, this.ignoreCase);
    this.hasValueMappings = mappings != null && mappings.size() > 0;
  }

  public void setRecordValues(boolean enabled) {
    this.recordValues = enabled;
  }

  public void setPrettyPrint(boolean enabled) {
    this.outputBuilder.setPrettyPrint(enabled);
  }

  public void setIndentSize(int size) {
    this.outputBuilder.setIndentSize(size);
  }

  public void setIndentString(String indentString) {
    this.outputBuilder.setIndentString(indentString);
  }

  public void setLineWidth(int chars) {
    this.outputBuilder.setLineWidth(chars);
  }

  public void setTabSize(int chars) {
    this.outputBuilder.setTabSize(chars);
  }

  public void setBufferSize(int size) {
    this.outputBuilder.setBufferSize(size);
  }

  public void setSeparator(char separator) {
    this.outputBuilder.setSeparator(separator);
  }

  public void setLineEnd(String value) {
    this.outputBuilder.setLineEnd(value);
  }

  public void setNameMappings(Hashtable mappings) throws DatabaseException {
    this.nameMappings = convertKeysWithOptions(mappings, lowerValues, this.ignoreCase);
    this.hasNameMappings = mappings != null && mappings.size() > 0;
  }

  public void setRepeatPath(boolean enabled) {
    this.repeatPathEnabled = enabled;
  }

  /**
   * The four names are compared ignoring case, so "NDJSON" and "jsonl" both select formatModeAlt;
   * any other value selects formatModeDefault, and the choice reaches the parser only on the next
   * configureParser.
   */
  public void setFormat(String format) {
    if (format.equalsIgnoreCase("ldjson") || format.equalsIgnoreCase("ndjson")
        || format.equalsIgnoreCase("jsonl") || format.equalsIgnoreCase("jsonlines")) {
      this.format = formatModeAlt;
    } else {
      this.format = formatModeDefault;
    }
  }

  public void setIgnoreCase(boolean enabled) {
    this.ignoreCase = enabled;
    // Also switches the path tracker's escaping; paths, page path and mappings already converted
    // keep their earlier form.
    this.pathTracker.setEscaping(enabled);
  }

  /**
   * An empty or missing pattern falls back to "{0}".
   */
  public void setPageNamePattern(String pattern) {
    if (StringUtil2.isEmpty(pattern)) {
      this.pageNamePattern = "{0}";
    } else {
      this.pageNamePattern = pattern;
    }
  }

  public void setPagePath(String path) {
    this.pagePath = toJsonPathOptions(path, this.ignoreCase);
  }

  public void setPageProviderEnabled(boolean enabled) {
    this.pageProviderEnabled = enabled;
  }

  public String getResultPage() {
    return this.resultPage;
  }

  public void setRawValues(boolean enabled) {
    this.rawValues = enabled;
  }

  public void setOuterValue(boolean enabled) {
    this.emitOuterValue = enabled;
  }

  public void setFlushOnEnd(boolean enabled) {
    this.flushOnEnd = enabled;
  }

  public void setReplacements(HashMap map) {
    this.outputBuilder.setReplacements(map);
  }

  public void setIntegerMappings(Hashtable<String, Integer> map) {
    this.outputBuilder.setIntegerMappings(map);
  }

  public void setListener(TextAppender listener) {
    this.listener = listener;
  }

  // ================================================================
  // JsonDocument callbacks
  // ================================================================

  // Stores the current scalar value; unescaped unless raw values are requested.
  @Override
  public void beginElement(String text) {
  	// Once an error is stored, every later callback returns at once, so parsing runs on without
  	// producing output until the error is rethrown.
  	if(parseError != null) return;
    try {
      // Parser type 5 leaves no value, type 2 text is unescaped unless rawValues is set, and every
      // other type is kept verbatim.
      if (this.parser.getType() == 5) {
        this.currentValue = null;
      } else if (this.parser.getType() == 2) {
        if (this.rawValues) {
          this.currentValue = text;
        } else {
          this.currentValue = StringUtil2.unescape(text, true);
        }
      } else {
        this.currentValue = text;
      }
      // A value after "[" means the array is not empty.
      this.pendingArray = false;
    } catch (Exception e) {
    	parseError = e;
    }
  }

  // Called when a name or an opening bracket starts.
  @Override
  public void writeComment(String text) {
    if(parseError != null) return;
    this.pendingArray = false;
    // An empty callback text is resolved from the parser at the current depth.
    String name = currentName(text);
    try {
      if (this.wildcardEnabled) {
        this.wildcardPrefix = this.pathTracker.toString() + "/*";
      }
      this.objectOpen = false;
      this.arrayOpen = false;
      // Brackets do not extend the path, only names do, so after "items" and then "[" the path
      // still ends in "/items" and matchPath compares that path.
      if (name.equals("{")) {
        this.objectOpen = true;
      } else if (name.equals("[")) {
        this.arrayOpen = true;
        this.pendingArray = true;
      } else {
        this.pathTracker.appendKey(name);
      }
      if (this.objectOpen || this.arrayOpen) {
        // Groups are opened here only at an opening bracket, so a plain scalar name does not start
        // an item from this callback.
        matchPath(name);
      }
      if (this.listener != null) {
        this.listener.appendTo(this.pathBuffer);
      }
      // Prevents a value read before this name from being recorded against it.
      this.currentValue = null;
    } catch (Exception e) {
    	parseError = e;
    }
  }

  // Called when a name or a closing bracket ends; records values, closes groups
  // and flushes the items when the root value ends.
  @Override
  public void writeAttribute(String text) {
    if(parseError != null) return;
    if (this.listener != null) {
      // The listener sees the path and value before the path is restored below.
      this.listener.appendTo(this.pathBuffer, this.currentValue);
    }
    String name = currentName(text);
    boolean hasName = false;
    // endIndex 0 means the root value itself is ending.
    int endIndex = parser.depth() - 1;
    // Closing brackets and the root end take this branch and return without recording a named
    // value.
    if (name.equals("}") || name.equals("]") || endIndex == 0) {
      // Still pending means "[" was followed directly by "]", so an empty value is recorded for
      // the array path.
      if (this.pendingArray
          && (this.pathTracker.matchesPath(this.outputBuilder.groupPath()) == false || isArrayStart(parser, endIndex))) {
        try {
          emitValue("");
        } catch (Exception e) {
        	parseError = e;
        }
      }
      // The group closes only when the tracker is back at the group's path; for "]" it also
      // requires the entry two back not to be an array start.
      if (this.outputBuilder.hasOpenGroup()
          && this.pathTracker.matchesPath(this.outputBuilder.groupPath())
          && (name.equals("}") || isArrayStartTwoBack(parser, endIndex) == false)) {
        try {
          this.outputBuilder.closeGroup();
          if (this.pendingArray
              && this.outputBuilder.hasOpenGroup() == false
              && this.outputBuilder.hasRows()
              && isArrayStart(parser, endIndex) == false) {
            this.outputBuilder.takeRow();
          }
        } catch (Exception e) {
        	parseError = e;
        }
      }
      this.pendingArray = false;
      // The root value just ended; emit the remaining items.
      if (endIndex == 0) {
        try {
          this.rootReached = true;
          if (this.outputBuilder.hasOpenGroup()) {
            this.outputBuilder.closeGroup();
          }
          flushItems();
          this.pathTracker.restorePosition();
        } catch (Exception e) {
        	parseError = e;
        }
      }
      return;
    }
    // hasName is true exactly when the resolved name is empty.
    if (StringUtil2.isEmpty(name)) {
      hasName = true;
    }
    try {
      // For a named entry of parser type 0 or 1, the path is restored and nothing is recorded.
      if (!hasName && (parser.getType() == 1 || parser.getType() == 0)) {
        this.pathTracker.restorePosition();
        return;
      }
      // A value is recorded when a scalar was read, the entry is nameless, or its path opens no
      // group; otherwise the ending entry was a matched container and its group is closed.
      if (this.currentValue != null || hasName || !matchPath(pathAt(parser.depth() - 1, null))) {
        if (hasName
            && (!isArrayStart(parser, endIndex) || parser.getStackIndex(endIndex) == 0)
            && matchPath(name)) {
          onPathMatched();
        }
        emitValue(name);
      } else {
        // The onPathMatched hook runs here only when flushOnEnd is set.
        if (this.flushOnEnd) {
          onPathMatched();
        }
        this.outputBuilder.closeGroup();
        if (!this.flushOnEnd && this.outputBuilder.hasOpenGroup() == false) {
          this.outputBuilder.takeRow();
        }
        this.pathTracker.restorePosition();
        return;
      }
    } catch (Exception e) {
    	parseError = e;
    }
    // A nameless entry closes the group when the tracker's path is as long as the group path and
    // the entry is not an array start.
    if (hasName && this.pathTracker.length() == this.outputBuilder.groupPath().length()
        && isArrayStart(parser, endIndex) == false) {
      try {
        this.outputBuilder.closeGroup();
      } catch (Exception e) {
      	parseError = e;
      }
    }
    this.currentValue = null;
    // The path is kept after a nameless entry inside "[" so the next element reuses the array's
    // path.
    if (!hasName || !parser.getNameAt(endIndex).equals("[")) {
      this.pathTracker.restorePosition();
    }
  }

  /**
   * Only beginElement, writeComment and writeAttribute do work; the parser's other events are
   * ignored.
   */
  @Override
  public void writeValue(int type, String content) {
  }

  @Override
  public void writeText(String text) {
  }

  @Override
  public void writeCdata(String content) {
  }

  @Override
  public void endElement() {
  }

  @Override
  public void endDocument() {
  }

  // Opens an output group when the current path matches a configured path.
  private boolean matchPath(String name) throws Exception {
    // Nested patterns are checked before root paths, so a path matching both is grouped under the
    // pattern.
    String currentPath = this.pathTracker.toString();
    String matchPath = null;
    if (this.hasNestedPaths) {
      matchPath = findPathMatch(currentPath);
    }
    if (this.hasNestedPaths && StringUtil2.isEmpty(matchPath) == false) {
      // A match equal to the open group opens nothing, so repeated elements under one wildcard
      // pattern do not nest groups.
      if (PathBuilder.samePath(this.outputBuilder.groupPath(), matchPath)) {
        return false;
      }
      // With no group open, rows completed earlier are emitted before the new group starts.
      if (this.outputBuilder.hasOpenGroup() == false) {
        flushItems();
      }
      if (this.repeatPathEnabled && PathBuilder.samePath(this.outputBuilder.groupPath(), matchPath) == false) {
        this.outputBuilder.openGroup(matchPath);
        this.outputBuilder.addMapped(
            matchPath + "[_repeatpath]",
            "_repeatpath",
            matchPath);
      } else {
        this.outputBuilder.openGroup(matchPath);
      }
      // The tracker is switched to the pattern, so values inside are recorded under pattern-based
      // paths.
      this.pathTracker.setPath(matchPath);
      // Record the enclosing element name under the mapped name.
      if (this.hasNameMappings && this.nameMappings.containsKey(matchPath)) {
        // Walks back from the parent depth past "[" and "{" entries to the nearest real name,
        // which is recorded under the mapped column.
        int nameScan = this.parser.depth() - 2;
        String nameElement = this.parser.getNameAt(nameScan);
        while (nameElement.equals("[") || nameElement.equals("{")) {
          nameScan--;
          nameElement = pathAt(nameScan, null);
        }
        this.outputBuilder.addMapped(
            matchPath + "[nameElement]",
            (String) this.nameMappings.get(matchPath),
            nameElement);
        return true;
      } else {
      	return true;  
      }
    } else if (this.rootPaths.contains(currentPath)) {
      if (this.outputBuilder.hasOpenGroup() == false) {
        flushItems();
      }
      if (this.repeatPathEnabled && PathBuilder.samePath(this.outputBuilder.groupPath(), currentPath) == false) {
        this.outputBuilder.openGroup(currentPath);
        this.outputBuilder.addMapped(
            currentPath + "[_repeatpath]",
            "_repeatpath",
            currentPath);
      } else {
        this.outputBuilder.openGroup(currentPath);
      }
      if (this.hasNameMappings && this.nameMappings.containsKey(currentPath)) {
        String nameElement = name;
        this.outputBuilder.addMapped(currentPath, (String) this.nameMappings.get(currentPath), nameElement);
      }
      return true;
    }
    return false;
  }

  protected void emitValue(String name) throws DatabaseException {
    emitNamedValue(name, false);
  }

  // Records the current value for the current path, applying value and name mappings.
  protected void emitNamedValue(String name, boolean fromLookup) throws DatabaseException {
    // Steps run in a fixed order: page capture, value mapping, wildcard name mapping, then plain
    // value; each mapping branch returns early, so a value is stored at most once.
    String path = pathTracker.toString();
    // Capture stops once the page has been emitted.
    if (this.pageEmitted == false && StringUtil2.isEmpty(this.pagePath) == false) {
      if (PathBuilder.samePath(this.pagePath, path)) {
        this.resultPage = this.currentValue;
      }
    }
    if (this.hasValueMappings && this.valueMappings.containsKey(path)) {
      // Map value using the valueMappings lookup table.
      this.outputBuilder.addMapped(path, (String) this.valueMappings.get(path), this.currentValue);
      return;
    }
    // When the group has a name mapping for its wildcard child, the element's name is recorded
    // under that column, plus its value if the wildcard path also has a value mapping; a group is
    // opened around both only if the wildcard path is also a nested path.
    if (this.hasNameMappings
        && PathBuilder.endsWithSlash(this.outputBuilder.groupPath(), this.ignoreCase)
        && this.nameMappings.containsKey(
            this.outputBuilder.groupPath() + "/" + this.wildcard)) {
      String wildcardPath = this.outputBuilder.groupPath() + "/" + this.wildcard;
      boolean pushedScope = false;
      if (this.hasNestedPaths && this.nestedPaths.contains(wildcardPath)) {
        this.outputBuilder.openGroup(wildcardPath);
        pushedScope = true;
      }
      this.outputBuilder.addMapped(
          wildcardPath + "[nameElement]",
          (String) this.nameMappings.get(wildcardPath),
          name);
      if (this.valueMappings != null && this.valueMappings.containsKey(wildcardPath)) {
        this.outputBuilder.addMapped(
            wildcardPath, (String) this.valueMappings.get(wildcardPath), this.currentValue);
      }
      if (pushedScope) {
        this.outputBuilder.closeGroup();
      }
      return;
    }
    // Plain values are kept only inside an open group and while recordValues is on; emitValue
    // always passes false for fromLookup.
    if (this.recordValues && fromLookup == false && this.outputBuilder.hasOpenGroup()) {
      this.outputBuilder.addValue(path, this.currentValue);
    }
  }

  // Emits one item per completed row; when none was emitted at the end of the
  // root value, optionally emits the outer value as an item.
  protected void flushItems() throws DatabaseException {
    // Each completed row becomes one item: it is written into the context's current column and
    // then either flushed by the context or given to the stream handler.
    boolean emitted = false;
    while (this.outputBuilder.hasRows()) {
      // Runs before the first item, so the page provider receives the page name before any item is
      // emitted.
      emitPage();
      Column3 visitColumn = this.context.getCurrent();
      visitColumn.setFlag(true);
      visitColumn.setVector(this.outputBuilder.takeRow());
      visitColumn.setMap(this.outputBuilder.getColumns());
      emitted = true;
      if (this.streamHandler == null) {
        this.context.flush();
      } else {
        this.streamHandler.visit(this.context);
      }
    }
    // The outer-value item is emitted only when this call emitted no row, the root has ended and
    // setOuterValue was enabled; it carries "@isoutervalue" set to "true".
    if (emitted == false && this.rootReached && this.emitOuterValue) {
      Column3 visitColumn = this.context.getCurrent();
      this.outputBuilder.addMapped(
          "/json/@isoutervalue", "@isoutervalue", "true");
      this.outputBuilder.completeRow();
      visitColumn.setFlag(true);
      visitColumn.setMap(this.outputBuilder.getColumns());
      visitColumn.setVector(this.outputBuilder.takeRow());
      if (this.streamHandler == null) {
        this.context.flush();
      } else {
        this.streamHandler.visit(this.context);
      }
    }
  }

  protected String currentName(String currentName) {
    if (StringUtil2.isEmpty(currentName) == false) {
      return currentName;
    }
    return JsonPaths.resolveNullValue(parser, parser.depth() - 1, currentName);
  }

  /**
   * Resolves the name at the given parser depth, falling back to preset.
   */
  protected String pathAt(int position, String preset) {
    return JsonPaths.resolveNullValue(parser, position, preset);
  }

  // Passes the page name to the page provider once.
  protected void emitPage() throws DatabaseException {
    // pageEmitted is set even when the provider is disabled, so the page is offered at most once
    // per stream.
    if (this.pageEmitted == false && StringUtil2.isEmpty(this.resultPage) == false) {
      this.pageEmitted = true;
      if (this.pageProviderEnabled) {
        // The provider is read from the context under "PAGEPROVIDER" and receives the page pattern
        // formatted with resultPage.
        Sink provider = (Sink) this.context.getObjectValue("PAGEPROVIDER");
        provider.accept(StringUtil2.format(this.pageNamePattern, this.resultPage));
      }
    }
  }

  // Finds the nested path matching the given path, caching the result.
  private String findPathMatch(String currentPath) throws Exception {
    if (this.resolvedPathCache.containsKey(currentPath)) {
      return (String) this.resolvedPathCache.get(currentPath);
    }
    // The first pattern in list order wins; a pattern ending in the wildcard must also pass
    // PathBuilder.sameDepth against the path.
    for (int i = 0; i < this.nestedPaths.size(); i++) {
      if (StringUtil2.wildcardMatch(this.nestedPaths.get(i), currentPath, true)) {
        if (!this.nestedPaths.get(i).endsWith(this.wildcard)
            || PathBuilder.sameDepth(
                currentPath, this.nestedPaths.get(i), this.ignoreCase)) {
          this.resolvedPathCache.put(currentPath, this.nestedPaths.get(i));
          return this.nestedPaths.get(i);
        }
      }
    }
    return null;
  }

  // Hook for subclasses; does nothing here.
  protected void onPathMatched() throws Exception {
  }

  // ================================================================
  // CharWriter interface
  // ================================================================

  @Override
  public void write(char[] chars) throws Exception {
    // The whole array is parsed as one chunk.
    parseChars(chars, 0, chars.length);
  }

  @Override
  public void write4(char[] chars, int start, int length) throws Exception {
    parseChars(chars, start, length);
  }

  @Override
  public void flush() {
    // Emits nothing; it only resets the parser and reapplies its options.
    resetParser();
  }

  @Override
  public void close() throws Exception {
    // Ending the stream rethrows any error stored by a callback.
    finishParse();
  }
}
