package WelveVex;

import java.util.Vector;

/**
 * JSON Streaming row-level parser that extracts data from a JSON stream based on defined paths.
 *
 * <p>This class implements a streaming JSON parser that extracts data from a JSON document
 * based on specified JSON paths, row repeat elements, and column mappings. It supports
 * various configuration options including root paths, row paths, column repeat elements,
 * and column name maps.
 */
public class JsonStreamRow extends JsonPaths implements CharWriter, TextHandler {
    /** Initial value of {@link #defaultColumn}. */
    public static String defaultColumnName = "columnname";
    /** Row/column tracking mode: initial state. */
    public static int MODE_NONE = 0;
    /** Row/column tracking mode: the root path was found while the column names were not yet known. */
    public static int MODE_COLUMNS = 1;
    /** Column names of the streamed rows. */
    protected java.util.Vector<String> columnNames = new java.util.Vector<String>();
    /**
     * JSON path of each individual value that belongs to a single row.
     */
    protected String columnRepeatElement = null;
    /**
     * JSON path for the Row element which is the starting point of a row.
     * Defaults to the {@link #columnRepeatElement}.
     */
    protected String rowRepeatElement = null;
    /**
     * JSON path designating the part of the JSON which lists the rows. Defaults to "/json".
     */
    protected String rootPath = null;
    /**
     * Path which points to a single row, independent from the row repeat element.
     */
    protected String rowPath = null;
    /**
     * Maps a value path to the column name to write it under.
     */
    protected java.util.Hashtable columnIndexMap = null;
    /**
     * Used as a lookup to convert columns names by mapping the original
     * column name to the new column name.
     */
    protected java.util.Hashtable columnNameMap = null;
    /** The name passed along with each generated column name. */
    private String defaultColumn = defaultColumnName;
    /** Prefix added to generated column names that are not mapped. */
    private String rootPathName = null;
    /** The current format mode to be parsed by the JSON reader.*/
    protected int format = 0;
    /** Used to switch into case sensitive mode. */
    protected boolean caseSensitive = false;
    /** The current row path stack. */
    protected JsonWriter rowPathStack = new JsonWriter();
    /** The list of all values that have been collected, plus an index for streamed writes. */
    protected JsonWriter valueStack = new JsonWriter();
    /** The current value associated with the current topic path. */
    protected String currentValue = null;
    /** Stack that can generate temporary columns names. [array, member] */
    private JsonBuilderStack nameStack = new JsonBuilderStack();
    /** Holds the active name prior to the value being written. */
    private String pendingName = null;
    /** Settings for the path buffer. */
    protected StringInterner bufferSpec = new StringInterner(2, 1);
    /** The current topic tracking buffers. */
    protected PathBuilder jsonBuffer;
    /** The current topic tracking buffer. */
    protected StringBuilder jsonBuilder;
    /** If true then a map from value paths to column names has been provided. */
    protected boolean hasIndexMap = false;
    /** If true then an named list of names for the columns has been provided. */
    protected boolean hasNameMap = false;
    /**
     * The current operating modes.
     */
    private int mode = MODE_NONE;

    /**
     * If true, the column names are known and values are written by column index.
     */
    boolean useColumnList = false;
    /**
     * Index of the current column, or -1 when no column is open.
     */
    int columnIndex = -1;
    /**
     * The parser depth at the start of the current row.
     */
    int savedDepth = 0;
    /**
     * Indicates whether the root path contains a wildcard.
     */
    boolean rowWildcard = false;
    /** Map to cache already parsed row paths. */
    protected java.util.Hashtable resolvedPaths = new java.util.Hashtable();
    /**
     * Describes whether the previous event was an array.
     */
    protected boolean lastWasArray = false;
    /** context to attach to the value */
    protected RecordStore context;
    /** The JSON document being read */
    protected JsonDocument jsonParser;
    /** handler for data flush */
    protected EdiVisitor handler;
    /** flag to determine that we are inside an object context **/
    protected boolean isObjectOpen = false;
    /** flag to determine that we are inside an array context **/
    protected boolean isArrayOpen = false;

    /**
     * The constructor needs a {@link WelveVex.RecordStore} to create a row to hold the values.
     * @param c A non-null {@link WelveVex.RecordStore} context to create the row.
     * @throws WelveVex.DatabaseException if there is no context supplied.
     */
    public JsonStreamRow(final RecordStore c) throws DatabaseException {
        // A null context is rejected because rows are built and flushed through it.
        if (c == null) {
            throw new DatabaseException("JsonStreamRow",
                    "The context must be specified for JsonStreamRow to create items.");
        }
        this.context = c;
        // The path builder uses the shared buffer settings, and jsonBuilder is its underlying
        // path.
        this.jsonBuffer = new PathBuilder(bufferSpec);
        this.jsonBuilder = jsonBuffer.getPath();
    }

    /**
     * Takes one piece of the input JSON data and raises events to the context.
     * @param v The String of data to process.
     * @throws WelveVex.DatabaseException if a write error occurs or if the JSON is invalid.
     */
    public void parseText(final String v) throws DatabaseException {
        // Each call builds a new parser, so state kept inside the parser does not carry between
        // calls.
        initParser();
        parseInput(v);
        finishParse();
    }

    /**
     * Initializes the {@link JsonDocument} as a streaming JSON parser.
     * @throws WelveVex.DatabaseException if there are no valid settings to declare. 
     */
    public void initParser() throws DatabaseException {
        this.jsonParser = new JsonDocument(this);
        // No tree is built, so values are seen only through the callbacks below and must be
        // captured there.
        this.jsonParser.setBuildDom(false);
        this.jsonParser.config("CacheContent=False");
        this.jsonParser.config("TrackNameStackIndexes=True");
        // End events fire before the parser's name stack is updated, so getDepth() and getNameAt()
        // in writeAttribute still describe the scope being closed.
        this.jsonParser.config("FireEndElementBeforeStackUpdate=True");

        this.jsonParser.config("Charset=" + this.encoding);
        this.jsonParser.config("InputFormat=" + this.format);

        // At least one source of columns is required: a column repeat element, or a non-empty list
        // of column names.
        if (StringUtils2.isNullOrEmpty(columnRepeatElement)) {
            if (columnNames.size() == 0) {
                throw new DatabaseException("JsonStreamRow",
                        "Either a ColumnRepeatElement or the Column Name Vector must be specified.");
            }
        } else if (StringUtils2.isNullOrEmpty(rowRepeatElement)) {
            // When only a column repeat element is given, rows repeat at the same path.
            rowRepeatElement = columnRepeatElement;
        }
        if (StringUtils2.isNullOrEmpty(rootPath)) {
            // With no root path set, the default root is "/json".
            rootPath = "/json";
        }
        // Clear both stacks.
        this.rowPathStack.reset();
        this.valueStack.reset();
        // Names supplied in advance switch to writing by column index from the start.
        if (columnNames.size() > 0) {
            useColumnList = true;
        }
        // Report brackets as events.
        this.jsonParser.config("FireEventsOnBrackets=True");

        // This is recomputed from the map itself, so a map that was set but left empty counts as
        // absent.
        this.hasIndexMap = columnIndexMap != null && columnIndexMap.size() > 0;
    }

    /**
     * Use to set a large portion of input JSON into the {@link WelveVex.RecordStore}.
     * @param v the input JSON to parse.
     * @throws WelveVex.DatabaseException if the JSON is invalid.
     */
    public void parseInput(final String v) throws DatabaseException {
        // An error captured in an earlier callback is raised here before more input is fed in.
        throwIfError();
        checkMarkup();
        this.jsonParser.setInput(v);
        try {
            this.jsonParser.parse();
        } catch (Exception ex) {
            // Parser errors whose message contains "Invalid JSON" get the localized "expected
            // json" text; all others are wrapped with code "500".
            if (StringUtils2.messageOf(ex).contains("Invalid JSON")) {
                throw LocalizedMessages2.formatError("500",
                        "{0} Expected json, but could not parse the response.",
                        new Object[] {
                            StringUtils2.messageOf(ex)
                        });
            } else {
                throw new DatabaseException("500", StringUtils2.messageOf(ex));
            }
        }
    }

    /**
     * See {@link #parseInput(String)}. Parses any array of characters for JSON.
     */
    public void write(final char[] v, final int offset, final int totalLen)
            throws DatabaseException {
        // Same error handling as parseInput, but this feeds a chunk to the running parser, so
        // initParser() must have been called first.
        throwIfError();
        checkMarkup();
        try {
            jsonParser.writeChars(v, offset, totalLen);
        } catch (Exception ex) {
            if (StringUtils2.messageOf(ex).contains("Invalid JSON")) {
                throw LocalizedMessages2.formatError("500",
                        "{0} Expected json, but could not parse the response.",
                        new Object[] {
                            StringUtils2.messageOf(ex)
                        });
            } else {
                throw new DatabaseException("500", StringUtils2.messageOf(ex));
            }
        }
    }

    /**
     * Finish the handling of the row events as the end of the input stream has been reached.
     * @throws WelveVex.DatabaseException if a write error occurs.
     */
    public void finishParse() throws DatabaseException {
        // Leftover values are discarded rather than flushed; only the error from the callbacks is
        // still raised.
        valueStack.reset();
        throwIfError();
    }

    /**
     * Sets the handler that receives the streamed rows.
     * @param c the handler for event based rows.
     */
    public void setHandler(final EdiVisitor c) {
        handler = c;
    }

    /**
     * Sets the path that represents the column elements.
     * @param v the ColumnRepeatElement JSONPath string chunk.
     */
    public void setColumnRepeatElement(final String v) {
        // Paths are normalised with the case setting in force at call time, so setCaseSensitive
        // must come first to apply to them.
        columnRepeatElement = toJsonPathOptions(v, caseSensitive);
    }

    /**
     * Sets the path that represents the row elements.
     * By default, this is the same as the column repeat element.
     * @param v the RowRepeatElement JSONPath string chunk.
     */
    public void setRowRepeatElement(final String v) {
        rowRepeatElement = toJsonPathOptions(v, caseSensitive);
    }

    /**
     * Set the name passed along with each generated column name.
     * @param v the default name to use.
     */
    public void setDefaultColumnName(final String v) {
        defaultColumn = v;
    }

    /**
     * Sets the prefix for generated column names that are not mapped.
     * @param v the prefix to use.
     */
    public void setRootPathName(final String v) {
        rootPathName = v;
    }

    /**
     * Map the current column names [keys] to the values associated with each column
     * which become the new column names.
     * @param v the Hashtable where <b>keys</b> are old column names and <b>values</b> are the new column names.
     * @throws WelveVex.DatabaseException a write error occurs.
     */
    public void setColumnNameMap(final java.util.Hashtable v)
            throws DatabaseException {
        this.columnNameMap = v;
        this.hasNameMap = v != null && v.size() > 0;
    }

    /**
     * Sets the column names.
     * @param v names to represent the columns.
     */
    public void setColumnNames(final Vector<String> v) {
        columnNames = v;
        if (this.columnNames != null && this.columnNames.size() > 0) {
            useColumnList = true;
        }
    }

    /**
     * Root path of the row information. A path with a wildcard is also used as the row path,
     * and the root path is cut after the last wildcard.
     * @param v path chunk.
     */
    public void setRootPath(final String v) {
        rootPath = toJsonPathOptions(v, caseSensitive);
        if (rootPath.indexOf(wildcard) > 0) {
            setRowPath(rootPath);
            rootPath = rootPath.substring(0, rootPath.lastIndexOf(wildcard) + 1);
            rowWildcard = true;
        } else {
            rowWildcard = false;
        }
    }

    /**
     * Sets the row path.
     * @param v the row path JSON path.
     */
    public void setRowPath(final String v) {
        rowPath = toJsonPathOptions(v, caseSensitive);
    }

    /**
     * Sets the map from value paths to column names.
     * @param v a map where the key is the value path and the value is the column name.
     */
    public void setColumnIndexMap(final java.util.Hashtable v)
            throws DatabaseException {
        // Keys are converted using the case options; the flag checks the map passed in, so an
        // empty map disables lookups.
        columnIndexMap = convertKeysWithOptions(v, lowerValues, caseSensitive);
        this.hasIndexMap = v != null && v.size() > 0;
    }

    /**
     * Sets the flag on the {@link #valueStack}.
     * @param v the flag.
     */
    public void setValueFlag(final boolean v) {
        this.valueStack.setFlag(v);
    }

    /**
     * Sets the current {@link #valueStack} index.
     * @param v the index to use for writing.
     */
    public void setValueIndex(final int v) {
        this.valueStack.setIndex(v);
    }

    /** Append text to the {@link #valueStack}.
     * @param v the text to append.
     */
    public void appendValueText(final String v) {
        this.valueStack.appendText(v);
    }

    /**
     * Sets the current {@link #valueStack} nesting level.
     * @param v the level.
     */
    public void setValueLevel(final int v) {
        this.valueStack.setLevel(v);
    }

    /**
     * Sets the current {@link #valueStack} record count.
     * @param v the count.
     */
    public void setValueCount(final int v) {
        this.valueStack.setCount(v);
    }

    /**
     * Sets the current {@link #valueStack} depth.
     * @param v the depth.
     */
    public void setValueDepth(final int v) {
        this.valueStack.setDepth(v);
    }

    /**
     * Append a character to the {@link #valueStack}.
     * @param v the character to append.
     */
    public void appendValueChar(final char v) {
        this.valueStack.appendChar(v);
    }

    /**
     * Appends a key to the {@link #valueStack}.
     * @param v the key.
     */
    public void appendValueKey(final String v) {
        this.valueStack.appendKey(v);
    }

    /**
     * Sets the auto indent option of the name stack.
     * @param v the option value.
     */
    public void setAutoIndent(final boolean v) {
        this.nameStack.setAutoIndent(v);
    }

    /**
     * Switches case sensitive path matching on or off.
     * @param v true for case sensitive matching.
     */
    public void setCaseSensitive(final boolean v) {
        this.caseSensitive = v;
        this.jsonBuffer.setEscaping(v);
    }

    /**
     * Sets the formatting to the specified mode.
     * <p>
     * "LDJSON", "NDJSON", "JSONL" and "JSONLINES" select the line based format,
     * anything else the plain JSON format.
     * @param v the mode to use.
     */
    public void setFormat(final String v) {
        // Comparison ignores case, so "NDJSON" and "ndjson" both select the line based format; a
        // null argument throws.
        if (v.equalsIgnoreCase("ldjson")
                || v.equalsIgnoreCase("ndjson")
                || v.equalsIgnoreCase("jsonl")
                || v.equalsIgnoreCase("jsonlines")) {
            format = formatModeAlt;
        } else {
            format = formatModeDefault;
        }
    }

    /**
     * Stores the value of the current token.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void beginElement(final String name) {
        // Once an error is captured, all later events are ignored until throwIfError raises it.
        if (parseError != null) {
            return;
        }
        try {
            // Token type 5 stores no value, type 2 normalises the name, and any other type keeps
            // the text as given.
            if (this.jsonParser.getType() == 5) {
                this.currentValue = null;
            } else if (this.jsonParser.getType() == 2) {
                this.currentValue = StringUtils2.normalize(name, true);
            } else {
                this.currentValue = name;
            }
            // Keep the raw name for the name stack.
            if (!this.nameStack.isEmpty()) {
                // The raw name is kept only while a name stack scope is active; writeAttribute
                // consumes it and always clears it.
                this.pendingName = name;
            }
            
            lastWasArray = false;
        } catch (Exception ex) {
            parseError = ex;
        }
    }

    /**
     * Handles an opening bracket or a name token.
     */
    @Override
    public void writeComment(final String v) {
        if (parseError != null) {
            return;
        }
        lastWasArray = false;
        try {
            this.isObjectOpen = false;
            this.isArrayOpen = false;
            // Any text other than "{" or "[" is a member name and extends the current path.
            if (v.equals("{")) {
                this.isObjectOpen = true;
            } else if (v.equals("[")) {
                this.isArrayOpen = true;
            } else {
                // Append the name to the current path.
                jsonBuffer.appendKey(v);
            }
            if (this.isObjectOpen || this.isArrayOpen) {
                // Flush what was collected before the new scope opens.
                if (!rowPathStack.isOpen() && !useColumnList) {
                    flushRows();
                } else if (!valueStack.isOpen()) {
                    flushValues();
                }
                final String raw = jsonBuffer.toString();
                // Reaching the column repeat element before column names are known starts a row,
                // whose column names come from its values.
                if ( !useColumnList && PathBuilder.samePath( columnRepeatElement, raw))
                {
                    rowPathStack.push( raw );
                }
                else
                {
                    // Don't evaluate against the defined root when matching a wildcard.
                    final String jsonPath = rowWildcard ? matchRootPath( raw ) : raw;
                    // When the root uses a wildcard, a non-matching path resolves to "", which
                    // never equals the root.
                    if ( PathBuilder.samePath( rootPath, jsonPath ) )
                    {
                        valueStack.push( jsonPath );
                        // The saved depth is the parent level, one lower again for an object, so
                        // it points at the container whose member count bounds columnIndex.
                        savedDepth =  jsonParser.depth()-1;
                        
                        if ( isObjectOpen )
                            --savedDepth;
                        
                        // A name stack scope starts only when nothing is tracked yet and an array
                        // start is found two levels back.
                        if ( nameStack.isEmpty() &&
                             isArrayStartTwoBack( jsonParser, jsonParser.depth()-1 ) )
                        {
                            nameStack.begin( jsonPath );
                            columnIndex += 1;
                        }
                        if (!useColumnList) {
                            mode = MODE_COLUMNS;
                        }
                    }
                }
                if ( isArrayOpen )
                {
                    lastWasArray = true;  
                }
                // Track the opened scope on the name stack.
                if (!nameStack.isEmpty())
                {
                    // The name stack records each nested scope, keyed by the value two levels up.
                    if ( isArrayOpen )
                        nameStack.openArray( resolveNullValue( jsonParser, jsonParser.depth()-2, null ) );
                    else if ( isObjectOpen )
                        nameStack.openObject( resolveNullValue( jsonParser, jsonParser.depth()-2, null ) );
                }
            }
            // A value never carries over into a newly opened scope.
            currentValue = null;             // Reset the value before every open element.
        } catch (Exception ex) {
            parseError = ex;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeAttribute(final String v) {
        if (parseError != null) {
            return;
        }
        boolean isNewColumn = false;
        // Depth 0 after this adjustment means the outermost element is closing.
        final int jsonLevel = jsonParser.depth()-1; // current level
        
        try {
            // Process the closing brackets tracked on the name stack.
            if (!this.nameStack.isEmpty())
            {
                if (v.equals("]")) {
                    this.nameStack.closeArray();
                    // When the outermost tracked scope closes, the collected name and value are
                    // stored as one value and no path handling follows.
                    if (this.nameStack.isComplete()) {
                        storeValue(this.nameStack.getName(), this.nameStack.getValue());
                        this.nameStack.reset();
                        return;
                    }
                } else if (v.equals("}")) {
                    this.nameStack.closeObject();
                    if (this.nameStack.isComplete()) {
                        storeValue(this.nameStack.getName(), this.nameStack.getValue());
                        this.nameStack.reset();
                        return;
                    }
                } else if (StringUtils2.isNullOrEmpty(v)
                        || (this.jsonParser.getType() != 0
                            && this.jsonParser.getType() != 1))  {  
                    if (!this.nameStack.isComplete()) {
                        this.nameStack.addMember(v, pendingName);
                    }
                }
            }
        } catch (Exception ex) {
            parseError = ex;
        } finally {
            // Always clear the pending name.
            pendingName = null;
        }
        // This may be a column or value, or row closing element.
        final String jsonPath = jsonBuffer.toString();
        // Closing brackets, or reaching the top level, end a row or value scope; anything else is
        // a name or value.
        if (v.equals("}")
            || v.equals("]")
            || jsonLevel == 0) // The parent element was just closed.
        {
            try {
                if (rowPathStack.isOpen()
                    && PathBuilder.samePath(jsonPath, rowPathStack.peek()))
                {
                    rowPathStack.pop();
                    // An array that closed with nothing else open and rows pending switches to
                    // writing by column index, and the pending row is dropped.
                    if ( lastWasArray
                         && !rowPathStack.isOpen() && rowPathStack.hasPending()
                         && !isArrayStart( jsonParser, jsonLevel ) )
                    {
                        useColumnList = true;
                        rowPathStack.poll();
                    }
                    flushRows();
                    // When rows and columns share one path, or no row element exists, later values
                    // are written by index.
                    if ( StringUtils2.isNullOrEmpty( rowRepeatElement ) ||
                         PathBuilder.samePath( rowRepeatElement, columnRepeatElement ) )
                    {
                        useColumnList = true;
                    }
                }
                else if (valueStack.isOpen() && 
                		( rowWildcard && StringUtils2.matchesPattern( valueStack.peek(), jsonPath + "/" + wildcard, true ) ||
                          PathBuilder.samePath( valueStack.peek(), jsonPath ) ) )
                {
                    // With a row path, each closing object advances to the next column, but only
                    // while the index is below the member count at the saved depth.
                    if ( !StringUtils2.isNullOrEmpty( rowPath ) && v.equals( "}" ) )
                    {
                        if ( columnIndex < jsonParser.getStackIndex( savedDepth ) )
                        {
                            columnIndex++;
                            storeValue( rowPath, null );
                        }
                    }
                    else
                    {
                        valueStack.pop();
                        // -1 means no column is open; the next value increments it to 0.
                        columnIndex = -1;  // Reset, since the value path is closing.
                        
                        if ( lastWasArray
                             && !valueStack.isOpen() && valueStack.hasPending()
                             && !isArrayStart( jsonParser, jsonLevel ) )
                        {
                            valueStack.poll();
                        }
                    }
                }
                else if (rowPathStack.hasPending()) {
                    flushRows();                        
                }
                lastWasArray = false;
                if ( jsonLevel == 0 ) // The parent element was just closed.
                {
                    // At the end of the document the data can be flushed completely.
                    flushValues();
                    // The last path segment is removed after the final flush, so the buffer stays
                    // in step with the depth.
                    jsonBuffer.restorePosition();
                }
            } catch (Exception ex) {
                parseError = ex;
            }
        }
        else // otherwise the name/value must be a column, or the wrong closing tag
        {
            if (StringUtils2.isNullOrEmpty(v)) {
                isNewColumn = true;
                
                // An empty value at the current row path ends that row: it is flushed, and the
                // path is pushed again for the next row.
                if (rowPathStack.isOpen()
                        && PathBuilder.samePath(jsonPath, rowPathStack.peek())) {
                    try {
                        rowPathStack.pop();
                        flushRows();
                        rowPathStack.push(jsonPath);
                    } catch (Exception ex) {
                        parseError = ex;
                    }
                } else if (valueStack.isOpen()) {
                    columnIndex++;
                }
            } else if (valueStack.isOpen()
                    && !StringUtils2.isNullOrEmpty(rowPath)) {
                // Values outside the row path are dropped, and their name is removed so the path
                // stays balanced.
                if (this.rowWildcard && StringUtils2.matchesPattern(rowPath,jsonPath,true)) {
                    columnIndex++;
                } else if (PathBuilder.samePath(rowPath, jsonPath)) {
                    ++columnIndex;
                } else {
                    // Write nothing. Remove the field name from the path.
                    this.jsonBuffer.restorePosition();
                    return;
                }
            }

            if (!this.useColumnList
                    && !isNewColumn
                    && (PathBuilder.samePath(jsonPath, this.columnRepeatElement))) {
                // Seeing the column repeat element again means names are known when a row is open
                // or names exist; otherwise the element moves up one level, so "/json/a/b" becomes
                // "/json/a", which becomes the row path.
                if (rowPathStack.isOpen() || this.columnNames.size() > 0) {
                    this.useColumnList = true;
                } else {
                    // Move the column repeat element up one level and use it as the row path.
                    this.columnRepeatElement = columnRepeatElement.substring(0, this.columnRepeatElement.lastIndexOf('/'));
                    rowPathStack.push(this.columnRepeatElement);
                }
            }

            // Name tokens (types 0 and 1) only extend the path and carry no value yet.
            if (!isNewColumn && (jsonParser.getType() == 1 || jsonParser.getType() == 0)) {
                // Remove the field name from the path.
                jsonBuffer.restorePosition();
                return;
            }
            try {
                if (hasPendingValue() && !nameStack.isEmpty()) {
                    nameStack.reset();
                }
            } catch (Exception ex) {
                parseError = ex;
            }
            currentValue = null;
            // An empty value inside an array keeps its path segment, so the following array items
            // share it.
            if ( !isNewColumn || !jsonParser.getNameAt( jsonLevel ).equals( "[" ) )
            {
                // Remove the field name from the path, keeping it for arrays.
                jsonBuffer.restorePosition();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeValue(final int type, final String value) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeText(final String v) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeCdata(final String v) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endElement() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endDocument() {
    }

    /**
     * Stores the {@link #currentValue} under the current path.
     * @return {@code true} if the value was stored.
     */
    protected boolean hasPendingValue() throws DatabaseException {
        // Returns false when the value fits neither stack and is therefore dropped.
        return this.storeValue(this.jsonBuffer.toString(),this.currentValue);
    }

    /**
     * Stores a value on the row path stack or the value stack.
     * @param nameToStore the path of the value.
     * @param valueToStore the value.
     * @return {@code true} if the value was stored.
     * @throws WelveVex.DatabaseException if the column index is out of range.
     */
    protected boolean storeValue(final String nameToStore, final String valueToStore)
            throws DatabaseException {
        if ( rowPathStack.isOpen() )
        {
            // At the row repeat element, the passed value becomes a column name, renamed by the
            // name map if it has an entry, otherwise given the root path name prefix, as in
            // "root:id".
            if (PathBuilder.samePath(rowRepeatElement, nameToStore)) {
                // Create a column name from the passed value.
                String colName = valueToStore;
                if (hasNameMap && colName != null && this.columnNameMap.containsKey(colName)) {
                    colName = (String) this.columnNameMap.get(colName);
                } else if (!StringUtils2.isNullOrEmpty(this.rootPathName)) {
                    colName = this.rootPathName + ":" + colName;
                }
                columnNames.add(colName);
                rowPathStack.add(nameToStore,defaultColumn,colName);
            }
            else
            {
                rowPathStack.add(nameToStore,valueToStore);
            }
            return true;
        }
        // Mapped paths are checked before index based storage and are written under the mapped
        // column name.
        if ( hasIndexMap && columnIndexMap.containsKey( nameToStore ) )
        {
            final String nameToWrite = (String) columnIndexMap.get( nameToStore );
            valueStack.add( nameToStore, nameToWrite, valueToStore );
            return true;
        }
        if (valueStack.isOpen() && (this.nameStack.isEmpty() || this.nameStack.isComplete())) {
            // Without known names, the index becomes part of the key; for example "/json/a" with
            // index 2 becomes "/json/a[2]".
            if ( !useColumnList )
            {
                // Without column names the column index is appended to the path.
                valueStack.add( nameToStore + "[" + columnIndex + "]", valueToStore );
            }
            else
            {
                // Writing by index requires 0 <= columnIndex < number of names; with 3 names, an
                // index of 3 throws.
                if (columnIndex < 0 || columnIndex >= columnNames.size())
                {
                    throw new DatabaseException( "JsonStreamRow",
                            "Invalid column index (" + columnIndex + ") for the identified columns (size = " + columnNames.size() + ")." );
                }
                // A wildcard row path keys the value by the row path, so every matched row uses
                // the same keys.
                if (rowWildcard && !StringUtils2.isNullOrEmpty(rowPath)) {
                    valueStack.add(rowPath + "[" + columnIndex + "]", columnNames.get(columnIndex), valueToStore);
                } else {
                    valueStack.add( nameToStore + "[" + columnIndex + "]",
                        columnNames.get( columnIndex), valueToStore );
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Generates the rows from the {@code rowPathStack}.
     * This can generate multiple records from a single path hierarchy so long as it separates rows.
     * @throws WelveVex.DatabaseException if writing a row fails.
     */
    private void flushRows() throws DatabaseException {
        // Emits one row per pending header. Without a handler the context flushes itself;
        // otherwise the handler receives each row.
        while (rowPathStack.hasPending()) {
            final MetadataTable current = context.getCurrent();
            current.setFlag(true);
            current.setVector( rowPathStack.poll() );
            // This will set all values in the row.
            current.setMap(this.rowPathStack.getColumns());
            // Flush to the client if available.
            if (this.handler == null) {
                this.context.flush();
            } else {
                this.handler.enter(this.context);
            }
        }
    }

    /**
     * Generates the values from the {@code valueStack} based on {@link #columnNames} as keys.
     * @throws WelveVex.DatabaseException if writing a row fails.
     */
    private void flushValues() throws DatabaseException {
        // Values are held back until column names are known; nothing is emitted before that.
        if (!this.useColumnList) {
            return;
        }
        while (this.valueStack.hasPending()) {
            final MetadataTable current = this.context.getCurrent();
            current.setFlag(true);
            current.setVector(this.valueStack.poll());
            // The name to index map is rebuilt for each row so that names added later are
            // included.
            if ( mode == MODE_COLUMNS )
            {
                // Map each column name to its index.
                final java.util.HashMap map = new java.util.HashMap();
                for ( int i = 0; i < columnNames.size(); ++i )
                {
                    map.put( columnNames.get( i ), i );
                }
                // Mapped columns are added only when there are more values than names, and only
                // those present in the row, under their own positions.
                if (this.hasIndexMap && this.valueStack.getColumns().size() > this.columnNames.size())
                {
                    // Add the mapped columns that are present in the values.
                    final java.util.Enumeration itr = this.columnIndexMap.keys();
                    while (itr.hasMoreElements()) {
                        final String val = (String)itr.nextElement();
                        // Mapped names are lowercased when lowerValues is set, to match how the
                        // keys were stored.
                        final String fld = this.lowerValues ? ((String)this.columnIndexMap.get(val)).toLowerCase()
                                : (String)this.columnIndexMap.get(val);
                        if (this.valueStack.getColumns().containsKey(fld)) {
                            final Integer index = (Integer)this.valueStack.getColumns().get(fld);
                            map.put( fld, index );
                        }
                    }
                }
                current.setMap( map );
                valueStack.setColumnMap( map );
            }
            current.setMap(this.valueStack.getColumns());
            // Flush to the client if available.
            if (this.handler == null) {
                this.context.flush();
            } else {
                this.handler.leave(this.context);
            }
        }
    }

    /**
     * Matches the input JSON element path to the root path with wildcards.
     * @param pathNotation the JSON element path to evaluate.
     * @return the root path if it matches, otherwise an empty string.
     * @throws Exception if an error occurs.
     */
    private String matchRootPath(final String pathNotation) throws Exception {
        // Results are cached per path; only matches are stored, so a miss is checked again each
        // time.
        if (resolvedPaths.containsKey(pathNotation)) {
            return (String) resolvedPaths.get(pathNotation);
        }
        // A root ending in a wildcard matches only paths at the same depth, so deeper children are
        // not treated as the root.
        if (StringUtils2.matchesPattern(rootPath, pathNotation, true)
                && (!rootPath.endsWith(wildcard)
                || PathBuilder.sameDepth(pathNotation, rootPath, caseSensitive))) {
            resolvedPaths.put(pathNotation, rootPath);
            return rootPath;
        }
        return "";
    }

    @Override
    public void write(final char[] chars) throws Exception {
        write(chars, 0, chars.length);
    }

    @Override
    public void write4(final char[] chars, final int offset, final int length)
            throws Exception {
        write(chars, offset, length);
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() throws Exception {
        // Closing discards unflushed values and raises any captured parse error.
        this.finishParse();
    }
}
