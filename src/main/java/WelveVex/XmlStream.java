/*
 * Turns streamed XML into records written to a RecordStore. configure builds a parser wrapper
 * given this object, and the callback methods track the current element path in a PathBuilder.
 * They open a JsonWriter object when an element's path equals a root path or matches a wildcard
 * repeat path, and write text and attributes as columns keyed by path, renamed through
 * attributeMap. emitItems copies each finished object into the store's current MetadataTable and
 * flushes it or hands it to the listener. Callers configure first, feed text with writeXml,
 * writeChars or write, then call flushItem or close; callback failures are kept in error and
 * rethrown by throwIfError on the next feed or flush.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * XML path-driven emitter backed by XmlParserBase.
 */
public class XmlStream extends XmlParserBase implements TextEventSink, CharWriter {

  public static int FORMAT_PRIMARY = JsonWriter.FORMAT_PRIMARY;
  public static int FORMAT_SECONDARY = JsonWriter.FORMAT_SECONDARY;
        
  /**
   * Maps normalized xpaths to output column names; when a path is a key, its value is written
   * under the mapped name instead of the raw path.
   */
  protected Hashtable attributeMap = null;
  /**
   * When false, text and attributes whose path is not in attributeMap are dropped.
   */
  protected boolean preserveText = true;
  protected ArrayList<String> rootPaths = new ArrayList<String>();
  protected ArrayList<String> repeatPaths = new ArrayList<String>();
  protected boolean includeAttributes = true;
  private boolean preserveWhitespace = true;
  /**
   * When true, each opened object gets _repeatpath columns recording the path that opened it.
   */
  private boolean repeatPathEnabled = false;

  /**
   * Format applied to pageValue by emitPage; setTemplate restores {0} for null or empty input.
   */
  protected String template = "{0}";
  protected String aggregateKey = null;
  protected boolean emitOuterValue = false;
  /**
   * Local names of the open elements, pushed at each start tag and popped at each end tag, used to
   * rebuild the concrete path for _repeatpath.
   */
  protected XmlParserBase.ElementStack pathStack = new XmlParserBase.ElementStack();

  protected RecordStore context;
  protected ConnectionPropertiesWrapper parser;
  protected JsonWriter writer = new JsonWriter();
  protected StringBuffer textBuffer = new StringBuffer();
  /**
   * Parent text seen before a child's start tag is parked here and put back into textBuffer after
   * the next end tag, so it is not written as the child's value.
   */
  protected String pendingText = null;
  /**
   * Takes the open_tag argument of the latest start tag; while it is true, mapped columns get null
   * instead of the buffered text. Each end tag resets it.
   */
  protected boolean textFlag = false;
  protected StringInterner interner = new StringInterner(2, 1);
  protected PathBuilder path;
  protected StringBuilder pathText;
  protected RecordStoreVisitor listener;

  protected String currentPath = null;
  protected String lastElementName = null;
  protected String localName = null;

  protected XmlParserBase.AttributeIndex attributeIndex = new XmlParserBase.AttributeIndex();
  protected boolean hasAttributes = false;
  protected boolean hasRepeatPaths = false;
  protected boolean useAttributeIndex = false;
  /**
   * Element paths taken from attributeMap keys whose last step carries a [@ predicate;
   * buildPathMap creates the table on first need.
   */
  protected Hashtable attributePaths = null;
  /**
   * Holds successful repeat-path matches only, so misses are rescanned each time; configure clears
   * it because the repeat paths change.
   */
  protected Hashtable repeatPathCache = new Hashtable();
  /**
   * Used as a set with "" values; onEndElement consults it to decide whether an element's text
   * should be skipped.
   */
  protected Hashtable emittedPaths = new Hashtable();
    
  /**
   * Set when a root path is one character long, such as "/"; the "/" object then opens at the
   * first element.
   */
  protected boolean rootMode = false;
  protected String pageValue = null;
  /**
   * pageValue is captured once from the aggregateKey element, and pageEmitted stops it being sent
   * twice; configure resets neither.
   */
  protected boolean pageEmitted = false;
  protected boolean outerValueSeen = false;

  /**
   * A null context is rejected at once because emitItems writes every record into it.
   */
  public XmlStream(RecordStore cxtx) throws DatabaseException {
    super();
    if (cxtx == null) {
      throw new DatabaseException("XmlStream", "The context must be specified for XmlStream to create items.");
    }
    context = cxtx;
    path = new PathBuilder(interner);
    pathText = path.getPath();
    writer.setStyle(JsonWriter.INITIAL_STYLE);
  }
    
  public void startRootPath(String xml) throws DatabaseException {
    startRoot(xml, "/");
  }
  
  /**
   * An empty root_path gives an empty list, which configure treats as "/" with rootMode on.
   */
  public void startRoot(String xml, String root_path) throws DatabaseException {
    ArrayList list = new ArrayList();
    if (root_path.length() > 0) {
      list.add(root_path);
    }
    startStream(xml, list);
  }

  /**
   * Order matters: configure must create the parser before writeXml feeds it, and flushItem then
   * writes whatever object is still open.
   */
  public void startStream(String xml, ArrayList<String> root_paths) throws DatabaseException {
    configure(root_paths);
    writeXml(xml);
    flushItem();
  }

  /**
   * Configures without input; the caller then feeds chunks through write or writeChars and
   * finishes with close.
   */
  public void startPath(String root_path) throws DatabaseException {
    ArrayList list = new ArrayList();
    if (root_path.length() > 0) {
      list.add(root_path);
    }
    configure(list);
  }

  /**
   * Parser options are set before any input is fed. Paths containing the wildcard after the first
   * character become repeat paths. A one-character path such as "/" turns on rootMode. The paths
   * of an earlier call are dropped.
   */
  public void configure(ArrayList<String> root_paths) throws DatabaseException {
    // A new parser is built on every call and handed this object; parser options are passed as
    // Name=Value strings.
    parser = new ConnectionPropertiesWrapper(this);
    parser.setAvailable(false);
    parser.setReady(false);
    parser.quoteValue("CacheContent=False");
    parser.quoteValue("Charset=" + encoding);
    parser.quoteValue("StringProcessingOptions=1");
    parser.quoteValue("DisableEvalEntityEvent=True");
    parser.quoteValue("PreserveWhitespace=" + preserveWhitespace);
    rootPaths.clear();
    repeatPaths.clear();
    repeatPathCache.clear();
    rootMode = false;

    // No paths means the whole document is read as one object rooted at "/".
    if (root_paths.size() == 0) {
      rootPaths.add("/");
      rootMode = true;
    } else {
      for (String path_name : root_paths) {
        String xpath = buildXPath(path_name, true);
        if (xpath.indexOf(wildcard) > 0) {
          repeatPaths.add(xpath);
        } else {
          rootPaths.add(xpath);
          if (xpath.length() == 1) {
            rootMode = true;
          }
        }
      }
    }
    // Writer and path start empty so a reconfigured stream does not carry the previous document's
    // state.
    writer.reset();
    path.clear();

    // The flags are computed once here, so the per-element callbacks can test a boolean instead of
    // the collections.
    hasAttributes = attributeMap != null && attributeMap.size() > 0;
    hasRepeatPaths = repeatPaths != null && repeatPaths.size() > 0;
  }

  public void finishParsing() {
    parser.reset();
  }

  /**
   * throwIfError runs first, so a failure recorded by a callback during earlier input surfaces
   * before more text is fed. Parser exceptions become DatabaseException with code 500, using the
   * localized format when the message mentions Invalid XML.
   */
  public void writeChars(char[] in, int offset, int Length) throws DatabaseException {
    throwIfError();
    checkXmlMarkup();
    try {
      parser.writeChars(in, offset, Length);
    } catch (Exception e) {
      if (StringUtils2.errorMessage(e).contains("Invalid XML")) {
        throw LocalizedMessages2.formatError((("500")), "{0} Expected xml, but could not parse the response.",
         new Object[]{StringUtils2.errorMessage(e)});
      } else {
        throw new DatabaseException("500", StringUtils2.errorMessage(e));
      }
    }
  }
  
  public void writeXml(String xml_text) throws DatabaseException {
    throwIfError();
    checkXmlMarkup();
    try {
      parser.appendText(xml_text);
    } catch (Exception e) {
      if (StringUtils2.errorMessage(e).contains("Invalid XML")) {
        throw LocalizedMessages2.formatError((("500")), "{0} Expected xml, but could not parse the response.",
         new Object[]{StringUtils2.errorMessage(e)});
      } else {
        throw new DatabaseException("500", StringUtils2.errorMessage(e));
      }
    }
  }

  /**
   * An open object or pending items are closed and emitted. Otherwise, when emitOuterValue is set,
   * the outer value is closed and emitted only the first time. The writer is then reset, and a
   * stored callback error is thrown last.
   */
  public void flushItem() throws DatabaseException {
    if (writer.hasObject() || writer.hasPendingItems()) {
      writer.closeObject();
      emitItems();
    } else if (emitOuterValue && !outerValueSeen) {
      outerValueSeen = true;
      writer.closeOuterValue();
      emitItems();
    }

    writer.reset();
    throwIfError();
  }

  /**
   * All three flatten methods always throw.
   */
  public Hashtable<String, String> flattenKeys() throws DatabaseException {
    throw new DatabaseException("XmlStream", "Use XmlStreamFlatten for flattening functionality.");
  }
  public Hashtable<String, String> flattenValues() throws DatabaseException {
    throw new DatabaseException("XmlStream", "Use XmlStreamFlatten for flattening functionality.");
  }
  public Hashtable<String, String> flattenAll() throws DatabaseException {
    throw new DatabaseException("XmlStream", "Use XmlStreamFlatten for flattening functionality.");
  }
  
  public void setListener(RecordStoreVisitor cb) {
    listener = cb;
  }
    
  public void setAttributeMap(Hashtable map) throws DatabaseException {
    buildPathMap(map, true);
  }
  
  protected void buildPathMap(Hashtable map, boolean use_xpath) throws DatabaseException {
    attributeMap = normalizeAttributeMap(map, lowerCaseValues, use_xpath);
    hasAttributes = map != null && map.size() > 0;
    if (hasAttributes) {  //Skim for predicate rules
      for (Enumeration keys = attributeMap.keys(); keys.hasMoreElements();) {
        String edge = (String) keys.nextElement();
        if (edge.contains("[@")) {
          int pos = edge.lastIndexOf('/');
          int predicate_offset = edge.substring(pos).indexOf("[@");
          if (predicate_offset > 0) {
            useAttributeIndex = true;
            if (attributePaths == null) {  //Lazy init.
              attributePaths = new Hashtable();
            }
            attributePaths.put(edge.substring(0, pos + predicate_offset), "");
          }
        }
      }
    }
  }
    
  public void setPreserveText(boolean preserve) {
    preserveText = preserve;
  }
    
  /**
   * Applied to the live parser if one exists; otherwise configure picks it up.
   */
  public void setPreserveWhitespace(boolean preserve) {
    preserveWhitespace = preserve;
    if (parser != null) {
      parser.quoteValue("PreserveWhitespace=" + preserve);
    }
  }

  public void setWriterFlag(boolean output_array) {
    writer.setOutputArray(output_array);
  }
  
  public void setWriterLevel(int max_level) {
    writer.setMaxLevel(max_level);
  }
  public void setWriterName(String var_name) {
    writer.setVariableName(var_name);
  }
  public void setWriterMode(int json_batch_mode) {
    writer.setBatchMode(json_batch_mode);
  }
  public void setWriterCount(int max_batch_size) {
    writer.setMaxBatchSize(max_batch_size);
  }
  public void setWriterDepth(int depth) {
    writer.setDepth(depth);
  }
  public void setWriterChar(char quote_char) {
    writer.setQuoteChar(quote_char);
  }
  public void setWriterIndent(String indent) {
    writer.setIndent(indent);
  }
  
  public void setIncludeAttributes(boolean include) {
    includeAttributes = include;
  }

  public void setNamespacePrefix(String prefix) {
    namespacePrefix = prefix;
  }

  public void setRepeatPathEnabled(boolean enabled) {
    repeatPathEnabled = enabled;
  }

  public void setEmitOuterValue(boolean emit) {
    emitOuterValue = emit;
  }

  public void setTemplate(String tmplt) {
    if (StringUtils2.isNullOrEmpty(tmplt)) {
      template = "{0}";
    } else {
      template  = tmplt;
    }
  }
    
  /**
   * Stored as an xpath so emitValue can compare it with the current element path.
   */
  public void setAggregateKey(String page_anchor_column) {
    aggregateKey = toXPath(page_anchor_column);
  }

  public void setAggregateEnabled(boolean enabled) throws DatabaseException {
    throw new DatabaseException("XmlStream", "Use XmlStreamAggregate for aggregate functionality.");
  }

  public void setAggregateMap(Hashtable map) throws DatabaseException {
    throw new DatabaseException("XmlStream", "Use XmlStreamAggregate for aggregate functionality.");
  }
  
  public void setWriterMap(HashMap json_alias_map) {
    writer.setAliasMap(json_alias_map);
  }

  //Implements TextEventSink, CharWriter

  @Override
  public void onText(String text) {
    if (error != null) {
      return;
    }
    try {
      textBuffer.append(text);
    } catch (Exception e) {
      error = e;
    }
  }

  @Override
  public void onStartElement(String prefix, String name, String value, boolean open_tag) {
    if (error != null) {
      return;   //fail fast
    }
    // Text already buffered belongs to the parent, so it is moved aside before the child starts.
    if (textBuffer.length() > 0) {
      pendingText = textBuffer.toString();
      textBuffer.setLength(0);  //truncate
      textFlag = false;
    }
    textFlag = open_tag;
    
    try {
      // Drops a namespace prefix, so ns:item gives item; a colon at index 0 is kept because pos
      // must be above 0.
      int pos = name.indexOf(':');
      if (pos > 0) {
        localName = name.substring(pos + 1);
      } else {
        localName = name;
      }

      pathStack.push(localName);
      Object attrs = null;
      if (pendingText == null) {
        // path has not been extended yet, so currentPath is the parent's path.
        currentPath = path.toString();
        if (!emittedPaths.contains(currentPath)) {
          emittedPaths.put(currentPath, "");
        }
        if (hasRepeatPaths) {
          // When the open object belongs to this parent and PathBuilder.endsWithSlash holds, the
          // parent path minus its last character plus lastElementName is marked as emitted for
          // onEndElement to find.
          if (PathBuilder.samePath(writer.getObjectPath(), currentPath) && PathBuilder.endsWithSlash(currentPath, false)) {
            String wildcard_path = currentPath.substring(0, currentPath.length() - 1) + lastElementName;
            emittedPaths.put(wildcard_path, "");
          }
        }
      } else if (open_tag) {
        if (emittedPaths.containsKey(path.toString())) {
          emittedPaths.remove(path.toString());
        }
      }
      if (rootMode) {
        // Only while path is still empty and no object is open does the "/" object open.
        if (!writer.hasObject() && path.length() == 0) {
          writer.openObject("/");
        }
      }
      path.appendKey(localName);
      String element_path = path.toString();

      // Attributes are read from the parser at the start tag and kept until the end tag, where
      // emitAggregates uses them.
      if (useAttributeIndex) {
        if (attributePaths.containsKey(element_path)) {
          attributeIndex.putAttributes(element_path, parser);
        }
      }

      if (hasRepeatPaths) {
        String repeat_key = matchRepeatPath(element_path);
        if (!StringUtils2.isNullOrEmpty(repeat_key)) {
          // A new object opens only when the matched repeat path differs from the open object's
          // path, and earlier pending items are emitted first. path is then set to the repeat path
          // itself, so children build their paths from the wildcard form.
          if (!PathBuilder.samePath(writer.getObjectPath(), repeat_key)) {
            emitItems();
            writer.openObject(repeat_key);
            if (repeatPathEnabled) {
              // Record the concrete element path that matched the repeat path.
              StringBuilder row_xpath = new StringBuilder();
              // Rebuilds the concrete path from the open element names; for example, a, b, c gives
              // /a/b/c.
              for (int n = 0; n < pathStack.size(); n++) {
                row_xpath.append("/").append(pathStack.nameAt(n));
              }
              writer.putColumn(repeat_key + "[_repeatpath]", "_repeatpath", row_xpath.toString());
              writer.putColumn(repeat_key + "[_wildcardrepeatpath]", "_wildcardrepeatpath", StringUtils2.replace(repeat_key, "%", "*"));
            }
            path.setPath(repeat_key);
            lastElementName = localName;
          }
        }
      }
      // An exact root-path match ends the previous record and opens a new object. With
      // repeatPathEnabled and no object already open at this path, a _repeatpath column records
      // the path.
      if (rootPaths.contains(element_path)) {  //Start of new object
        //Finish with an object before emit one
        emitItems();
        if (repeatPathEnabled && !PathBuilder.samePath(writer.getObjectPath(), element_path)) {
          writer.openObject(element_path);
          writer.putColumn(element_path + "[_repeatpath]", "_repeatpath", element_path);
        } else {
          writer.openObject(element_path);
        }
      }
      // Attributes are written at the start tag, before any child content.
      if (includeAttributes) {
        emitPending();
      }
    } catch (Exception e) {
      error = e;
    }
  }

  @Override
  public void onError(int err_code, String err_msg) {
  }
    
  @Override
  public void write(char[] buffer) throws Exception {
    writeChars(buffer, 0, buffer.length);
  }

  @Override
  public void write4(char[] cbuf, int off, int len) throws Exception {
    writeChars(cbuf, off, len);
  }

  /**
   * flush only resets the parser and writes nothing; close writes the last object through
   * flushItem.
   */
  @Override
  public void flush() {
    finishParsing();
  }
  
  @Override
  public void close() throws Exception {
    flushItem();
  }

  @Override
  public void onEntityReference(String name, String[] args) {
  }

  @Override
  public void onEndPrefixMapping(String uri) {
  }

  @Override
  public void onStartPrefixMapping(String prefix, String uri) {
  }

  @Override
  public void onComment(String text) {
  }

  @Override
  public void onDeclaration(String text) {
  }
        
  @Override
  public void onProcessingInstruction(String text) {
  }

  @Override
  public void onIgnorableWhitespace(String text) {
  }

  public void onIgnored(String ignored_code) {
  }

  //Add each attribute to the current row/col

  protected void emitPending() throws DatabaseException {
    for (int n = 0; n < parser.getColumnCount(); n++) {
      path.appendAttribute(parser.getColumnName(n));
      String xpath = path.toString();
      path.restorePosition();
      emitAttributeVariants(xpath, n);
      emitColumn(xpath, parser.getColumnName(n), parser.getColumnSize(n));
    }
  }
  
  protected void emitAttributeVariants(String xpath, int index) throws DatabaseException {
    if (useAttributeIndex && attributePaths.containsKey(xpath)) {
      for (int k = 0; k < parser.getColumnCount(); k++) {
        if (index != k) {
          String predicate = "[@" + parser.getColumnName(k) + "=" + parser.getColumnSize(k) + "]";
          String match = xpath + predicate;
          if (attributeMap.containsKey(match)) {
            emitColumnAt(match, parser.getColumnName(index), parser.getColumnSize(index), true);
          }
        }
      }
    }
  }

  protected void emitLocalValue(String key) throws DatabaseException {
    emitValue(key, false);
  }
  
  /**
   * Writes the element's text, and takes the page value here when the path equals aggregateKey. A
   * mapped path writes under its mapped name, or writes null while textFlag is set. An unmapped
   * path needs preserveText, an open object and single_tag_only false; a repeat path passing
   * endsWithSlash gets the key appended.
   */
  protected void emitValue(String key, boolean single_tag_only) throws DatabaseException {
    String xpath = path.toString();
    if (!pageEmitted && !StringUtils2.isNullOrEmpty(aggregateKey)) {
      if (PathBuilder.samePath(aggregateKey, xpath)) {
        pageValue = textBuffer.toString();
      }
    }
    if (hasAttributes && attributeMap.containsKey(xpath)) {
      writer.putColumn(xpath, (String) attributeMap.get(xpath), textFlag ? null: textBuffer.toString());
    } else if (preserveText && !single_tag_only && writer.hasObject()) {
      if (hasRepeatPaths && repeatPaths.contains(xpath) && PathBuilder.endsWithSlash(xpath, false)) {
        xpath = PathBuilder.appendEscaped(xpath, key, false);
      }
      writer.putValue(xpath, textBuffer.toString());
     }
  }

  protected void emitColumn(String xpath, String name, String value) throws DatabaseException {
    emitColumnAt(xpath, name, value, false);
  }

  /**
   * Mapped paths always write; unmapped ones need preserveText, an open object and single_tag_only
   * false. Wildcards are stripped from unmapped paths, and the column name is kept only when the
   * path starts with the open object's path plus @; otherwise null is passed.
   */
  protected void emitColumnAt(String xpath, String name, String value, boolean single_tag_only) throws DatabaseException {
    String column_name = null;
    if (hasAttributes && attributeMap.containsKey(xpath)) {
      writer.putColumn(xpath, (String) attributeMap.get(xpath), value);
    } else if (preserveText && !single_tag_only && writer.hasObject()) {
      if (hasRepeatPaths && xpath.contains(wildcard)) {
        if (xpath.startsWith(writer.getObjectPath() + "@")) {
          column_name = name;
        }
        xpath = StringUtils2.replace(xpath, wildcard, "");
      }
      writer.putColumn(xpath, column_name, value);
    }
  }

  protected void emitItems() throws DatabaseException {
    boolean is_emitted = false;
    while (writer.hasPendingItems()) {
      emitPage();
      MetadataTable current = context.getCurrent();
      current.setFlag(true);
      current.setVector(writer.getData());
      current.setMap(writer.getColumns());
      is_emitted = true;

      if (listener == null) {
        context.flush();
      } else {
        listener.visit(context);
      }
    }
    if (!is_emitted && outerValueSeen && emitOuterValue) {
      MetadataTable current = context.getCurrent();
      writer.putColumn("/@isoutervalue", "@isoutervalue", "true");
      writer.closeOuterValue();
      current.setFlag(true);
      current.setMap(writer.getColumns());
      current.setVector(writer.getData());
      if (listener == null) {
        context.flush();
      } else {
        listener.visit(context);
      }
    }
  }

  protected void emitPage() throws DatabaseException {
    if (!pageEmitted && !StringUtils2.isNullOrEmpty(pageValue)) {
      // The pager is looked up under PAGEPROVIDER and must be a Sink; the formatted template is
      // sent once per instance.
      Sink pager = (Sink) context.getObjectValue("PAGEPROVIDER");
      pager.accept(StringUtils2.format(template, pageValue));
      pageEmitted = true;
    }
  }

  /**
   * Returns the first repeat path that StringUtils2.matchesPath accepts, or null if none does. A
   * repeat path ending in the wildcard must also have the same number of slashes as xpath, so one
   * with two slashes can match /a/b but not /a/b/c.
   */
  private String matchRepeatPath(String xpath) throws Exception {
    if (repeatPathCache.containsKey(xpath)) {
      return (String) repeatPathCache.get(xpath);
    }
    for (int n = 0; n < repeatPaths.size(); n++) {
      if (StringUtils2.matchesPath(repeatPaths.get(n), xpath)) {
        if (!repeatPaths.get(n).endsWith(wildcard) || samePathDepth(xpath, repeatPaths.get(n))) {
          repeatPathCache.put(xpath, repeatPaths.get(n));
          return repeatPaths.get(n);
        }
      }
    }
    return null;
  }
  
  private boolean samePathDepth(String xpath, String repeat_path) throws DatabaseException {
    int count = -1;
    int wildcard_count = -1;
    for (int k = 0; k < xpath.length(); k++) {
      if (xpath.charAt(k) == '/') {
        count++;
      }
    }
    for (int k = 0; k < repeat_path.length(); k++) {
      if (repeat_path.charAt(k) == '/') {
        wildcard_count++;
      }
    }
    return count == wildcard_count;
  }
  
  /**
   * At an element's end, writes its text under every stored attribute path that attributeMap maps,
   * or writes null while textFlag is set. Nothing happens without stored attributes.
   */
  private void emitAggregates(String xpath) throws DatabaseException {
    if (hasAttributes && useAttributeIndex) {
      if (attributePaths.containsKey(xpath)) {
        String[] attrs = attributeIndex.getAttributes(xpath);
        if (attrs == null) {
          return;
        }
        for (String xpath2 : attrs) {
          if (attributeMap.containsKey(xpath2)) {
            writer.putColumn(xpath2, (String) attributeMap.get(xpath2), textFlag ? null : textBuffer.toString());
          }
        }
      }
    }
  }

  @Override
  public void onEndElement(String prefx, String name, String qname, boolean single_tag_only) {
    if (error != null) {
      return;   //fail fast
    }

    int pos = name.indexOf(':');
    if (pos > 0) {
      localName = name.substring(pos + 1);
    } else {
      localName = name;
    }

    // Read before restorePosition, so xpath names the closing element.
    String xpath = path.toString();
    boolean object_closed = false;
    // The closing element's path is the open object's path. Its own text is written unless the
    // path is marked emitted, and then the object closes; object_closed keeps the text from being
    // written again below.
    if (writer.hasObject() && PathBuilder.samePath(xpath, writer.getObjectPath())) {  //end of an object
      try {
        if (!emittedPaths.containsKey(xpath)) {
          emitLocalValue(localName);
          emitAggregates(xpath);
        }
        writer.closeObject();
        object_closed = true;
      } catch (Exception e) {
        error = e;
      }
    }
    // When path.positionCount() is 1: in rootMode with an object open the text is written, and
    // otherwise outerValueSeen is set and pending items are emitted. State is then unwound and the
    // method returns early, so pendingText is not restored.
    if (path.positionCount() == 1) {
      try {
        if (rootMode && writer.hasObject()) {
          emitLocalValue(localName);
          emitAggregates(xpath);
        } else {
          outerValueSeen = true;
          emitItems();
        }
        this.textFlag = false;
        textBuffer.setLength(0);  //truncate buffer
        pathStack.pop();
        if (useAttributeIndex) {
          if (attributePaths.containsKey(xpath)) {
            attributeIndex.removeAttributes(xpath);
          }
        }
        path.restorePosition();
        return;
      } catch (Exception e) {
        error = e;
      }
    } else if (hasRepeatPaths && PathBuilder.endsWithSlash(xpath, false)) {
      String repeat_path = PathBuilder.appendEscaped(xpath, localName, false);
      if (emittedPaths.containsKey(repeat_path)) {
        pathStack.pop();
        if (useAttributeIndex) {
          if (attributePaths.containsKey(xpath)) {
            attributeIndex.removeAttributes(xpath);
          }
        }
        path.restorePosition();
        return;
      }
    } else if (emittedPaths.containsKey(xpath)) {
      if (textBuffer.length() == 0) {  //empty element
        pathStack.pop();
        if (useAttributeIndex) {
          if (attributePaths.containsKey(xpath)) {
            attributeIndex.removeAttributes(xpath);
          }
        }
        path.restorePosition();
        return;
      } else {
        emittedPaths.remove(xpath);
      }
    }

    try {
      if (!object_closed) {
        emitLocalValue(localName);
        emitAggregates(xpath);
      }
    } catch (Exception e) {
      error = e;
    }
    // Clears this element's text, then restores parent text parked at the child's start tag.
    this.textFlag = false;
    textBuffer.setLength(0);  //truncate buffer
    if (pendingText != null) {
      textBuffer.append(pendingText);
      pendingText = null;
    }

    // Every exit unwinds the same three things in this order, keeping pathStack, attributeIndex
    // and path in step with the open elements.
    pathStack.pop();
    if (useAttributeIndex) {  //Clean index
      if (attributePaths.containsKey(xpath)) {
        attributeIndex.removeAttributes(xpath);
      }
    }
    path.restorePosition();
  }

  @Override
  public void onSpecialSection(String name, String value) {
    if (error != null) {
      return;   //fail fast
    }
    textBuffer.append(value);
  }
}
