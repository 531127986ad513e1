/*
 * Turns streamed XML into rows for a RecordStore. startParse builds a parser wrapper whose element
 * and text callbacks land here. Those callbacks track the current path in pathBuilder, detect row
 * elements by rowElementPath, and pair column names and values found at columnNamePath and
 * columnValuePath into rowBuilder. Finished rows are written into the sink's current table, then
 * flushed or handed to rowHandler. Callers set the three paths, call startParse, feed parseXml,
 * parseChars or write, and end with finishParse. Callback failures are stored in error, and later
 * callbacks return at once while it is set.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

public class XmlStreamTable
	extends XmlParserBase 
	implements TextEventSink, CharWriter 
{ 

	protected Vector<String> columnNames; 
	protected String rowElementPath; 
	protected String columnNamePath; 
	protected String columnValuePath; 
	protected Hashtable columnMap; 
	protected Hashtable columnDefaults; 
	private String rootName; 
	private boolean preserveWhitespace; 
	protected boolean autoFlush; 
	protected Hashtable pathAliases; 
	protected JsonWriter rowBuilder; 
	protected StringBuffer textBuffer; 
	/**
	 * Taken from the isNull flag of the current start element, so the end element records null
	 * instead of text. It is cleared at every end element.
	 */
	protected boolean elementIsNil; 
	private WelveVex.ElementStack columnTracker; 
	protected StringInterner parseLimits; 
	protected PathBuilder pathBuilder; 
	protected StringBuilder pathBuffer; 
	protected String localName; 
	protected boolean hasColumnMap; 
	protected boolean hasValueMap; 
	/**
	 * Set when the matching path has the wildcard after position 0. That switches matching from
	 * exact samePath to pattern matching.
	 */
	private boolean rowPrefixed; 
	private boolean columnPrefixed; 
	private boolean valuePrefixed; 
	/**
	 * One column being assembled from separate name and value elements. A second value before a
	 * new name emits the earlier pair, and a new name emits whatever is pending.
	 */
	private String pendingName; 
	private String pendingValue; 
	private String pendingBase; 
	/**
	 * -1 outside a matched value element, 0 at the element itself, and one higher for each level
	 * nested below it.
	 */
	private int depth; 
	protected String currentRowPath; 
	protected Hashtable resolvedPaths; 

/////////////////////////////////////////////////////////////////////////// 
// Parsing member variables 
/////////////////////////////////////////////////////////////////////////// 

	protected RecordStore sink; 
	protected ConnectionPropertiesWrapper xmlParser; 
	protected RecordStoreVisitor rowHandler; 

	public XmlStreamTable(RecordStore sink) 
		throws DatabaseException 
	{ 
		super(); 
		this.columnNames = new Vector<String>(); 
		this.rowElementPath = null; 
		this.columnNamePath = null; 
		this.columnValuePath = null; 
		this.columnMap = null; 
		this.columnDefaults = null; 
		this.rootName = null; 
		this.preserveWhitespace = true; 
		this.autoFlush = true; 
		this.pathAliases = new Hashtable(); 
		this.rowBuilder = new JsonWriter(); 
		this.textBuffer = new StringBuffer(); 
		this.elementIsNil = false; 
		this.columnTracker = new WelveVex.ElementStack(); 
		this.parseLimits = new StringInterner(2, 1); 
		this.localName = null; 
		this.hasColumnMap = false; 
		this.hasValueMap = false; 
		this.rowPrefixed = false; 
		this.columnPrefixed = false; 
		this.valuePrefixed = false; 
		this.pendingName = null; 
		this.pendingValue = null; 
		this.pendingBase = null; 
		this.depth = -1; 
		this.currentRowPath = null; 
		this.resolvedPaths = new Hashtable(); 

		// The sink is checked after the field defaults are set, so a null sink fails before the
		// path builder is created.
		if (sink == null) 
		{ 
			throw new DatabaseException("XmlStreamTable", 
				"The context must be specified for XmlStreamTable " + 
				"to create items."); 

		} 

		this.sink = sink; 
		this.pathBuilder = new PathBuilder(parseLimits); 
		this.pathBuffer = pathBuilder.getPath(); 
	} 

	public void parseRow(String xml) throws DatabaseException
	{ 
		startParse(); 
		parseXml(xml); 
		finishParse(); 
	} 

	public void startParse() throws DatabaseException
	{ 
		// A new parser is created for each parse, and its options are set as name=value strings.
		// The configured encoding and whitespace setting go into those strings.
		xmlParser = new ConnectionPropertiesWrapper(this); 
		xmlParser.setAvailable(false); 
		xmlParser.quoteValue("CacheContent=False"); 
		xmlParser.quoteValue("Charset=" + encoding); 
		xmlParser.quoteValue("StringProcessingOptions=1"); 
		xmlParser.quoteValue("DisableEvalEntityEvent=True"); 
		xmlParser.quoteValue("PreserveWhitespace=" + preserveWhitespace); 

		// The three paths are checked only after the parser is built. A missing one fails before
		// rowBuilder is reset.
		if (StringUtil2.isNullOrEmpty(rowElementPath)) 
		{ 
			throw new DatabaseException("XmlStreamTable", 
				"A row repeat element must be specified"); 

		} 

		if (StringUtil2.isNullOrEmpty(columnNamePath)) 
		{ 
			throw new DatabaseException("XmlStreamTable", 
				"A column name path must be specified"); 

		} 

		if (StringUtil2.isNullOrEmpty(columnValuePath)) 
		{ 
			throw new DatabaseException("XmlStreamTable", 
				"A column value path must be specified"); 

		} 

		rowBuilder.reset(); 
		// Recomputed here so that a map changed since setColumnMap is reflected.
		hasColumnMap = (columnMap != null && columnMap.size() > 0); 
	} 

	public void parseXml(String xml) throws DatabaseException
	{ 
		throwIfError(); 
		checkXmlMarkup(); 

		try
		{
			xmlParser.appendText(xml); 
		} 
		catch (Exception ex) 
		{ 
			String msg = StringUtil2.getMessage(ex); 
			// Parser messages containing "Invalid XML" get a localized wrapper. All others are
			// rethrown under code 500 with their own text.
			if (msg.contains("Invalid XML"))
			{ 
				throw LocalizedMessages2.formatError("500", 
					"{0} Expected xml, but could not parse the response.", new Object[]{ 
						msg}); 

			} 
			else
			{ 
				throw new DatabaseException("500", msg); 
			} 
		} 
	} 

	public void parseChars(char chars[], int off, int len)
		throws DatabaseException
	{ 
		throwIfError(); 
		checkXmlMarkup(); 

		try
		{
			xmlParser.writeChars(chars, off, len); 
		} 
		catch (Exception ex) 
		{ 
			String msg = StringUtil2.getMessage(ex); 
			if (msg.contains("Invalid XML"))
			{ 
				throw LocalizedMessages2.formatError("500", 
					"{0} Expected json, but could not parse the response.", new Object[]{ 
						msg}); 

			} 
			else
			{ 
				throw new DatabaseException("500", msg); 
			} 
		} 
	} 

	public void finishParse() throws DatabaseException
	{ 
		// Resets rowBuilder first, then reports any failure recorded during parsing.
		rowBuilder.reset(); 
		throwIfError(); 
	} 

	public void setFixedValues(Hashtable values) throws DatabaseException
	{ 
		this.columnDefaults = values; 		
		hasValueMap = (columnDefaults != null && columnDefaults.size() > 0); 
	} 

	public void setRowElementPath(String value)
	{ 
		this.rowElementPath = toXPath(value); 
		// Position 0 does not count. For example, "/json/row/%" sets the flag, but a path that is
		// only "%" does not.
		this.rowPrefixed = (rowElementPath.indexOf(wildcard) > 0); 
	} 

	public void setColumnNamePath(String value)
	{ 
		this.columnNamePath = toXPath(value); 
		this.columnPrefixed = (columnNamePath.indexOf(wildcard) > 0); 
	} 

	public void setColumnValuePath(String value)
	{ 
		this.columnValuePath = toXPath(value); 
		this.valuePrefixed = (columnValuePath.indexOf(wildcard) > 0); 
	} 

	public void setColumnMap(Hashtable map) throws DatabaseException
	{ 
		this.columnMap = normalizeAttributes(map); 
		// The flag uses the size of the map as given, not of the normalized copy.
		hasColumnMap = (map != null && map.size() > 0); 
	} 

	public void setRowHandler(RecordStoreVisitor handler) 
	{ 
		this.rowHandler = handler; 		
	} 

	public void setRootName(String root)
	{ 
		this.rootName = root; 
	} 

	public void setCacheContent(boolean value)
	{ 
		rowBuilder.setCacheContent(value); 
	} 

	public void setIntValue(int value)
	{ 
		rowBuilder.setIntValue(value); 
	} 

	public void setStringValue(String value)
	{ 
		rowBuilder.setStringValue(value); 
	} 

	public void setIntOption(int value)
	{ 
		rowBuilder.setIntOption(value); 
	} 

	public void setLongOption(int value)
	{ 
		rowBuilder.setLongOption(value); 
	} 

	public void setDepthOption(int value)
	{ 
		rowBuilder.setDepthOption(value); 
	} 

	public void setCharValue(char ch)
	{ 
		rowBuilder.setCharValue(ch); 
	} 

	public void setNameValue(String value)
	{ 
		rowBuilder.setNameValue(value); 
	} 

	public void setAutoFlush(boolean value)
	{ 
		this.autoFlush = value; 
	} 

	public void setTrackColumns(boolean value)
	{ 
		columnTracker.setEnabled(value); 
	} 

	@Override
	public void onText(String text)
	{ 
		if (error != null) 
		{ 
			return; 
		} 

		try
		{
			// Text split across several callbacks builds up until the next start or end element
			// clears it.
			textBuffer.append(text); 
		} 
		catch (Exception ex) 
		{ 
			error = ex; 
		} 
	} 

	@Override
	public void onSpecialSection(String name, String value)
	{ 
		// Only the section's text is buffered; its name is dropped.
		onText(value); 
	} 

	/**
	 * For example "ns:item" gives "item". A colon at position 0 leaves the name whole.
	 */
	private void stripPrefix(String name)
	{ 
		int pos = name.indexOf(':'); 

		if (pos > 0) 
		{ 
			this.localName = name.substring(pos + 1); 

		} 
		else 
		{ 
			this.localName = name; 
		} 
	} 

	private void processColumns() throws DatabaseException
	{ 
		// When tracking is active, each attribute is also passed to the tracker before it is
		// recorded under its own path.
		boolean pending = !columnTracker.isEmpty(); 
		int count = xmlParser.getColumnCount(); 

		for (int i = 0; i < count; i++) 
		{ 
			String name = xmlParser.getColumnName(i); 
			String value = xmlParser.getColumnSize(i); 

			if (pending) 
			{ 
				columnTracker.replaceAll(name, value); 
			} 

			// Each attribute is recorded under the element path plus the attribute step, and the
			// position is restored for the next one.
			pathBuilder.appendAttribute(name); 
			recordColumn(pathBuilder.toString(), value); 
			pathBuilder.restorePosition(); 
		} 
	} 

	@Override
	public void onStartElement(String ns, String uqName, String qualName, boolean isNull)
	{ 
		if (error != null) 
		{ 
			return; 
		} 

		// Clearing text here means a parent records only the text after its last child. For
		// <a>x<b>y</b>z</a>, b records "y" and a records "z".
		textBuffer.setLength(0); 
		elementIsNil = isNull; 

		try
		{
			this.stripPrefix(uqName); 
			pathBuilder.appendKey(localName); 
			String path = pathBuilder.toString(); 

			if (rowBuilder.isInRow()) 
			{ 
				// Inside a row, reaching the value path resets depth to 0. Deeper elements count
				// up from there.
				boolean hits = (valuePrefixed && 
					StringUtil2.matchesPattern(columnValuePath, path, true)); 

				boolean match = hits || PathBuilder.samePath(path, columnValuePath); 

				if (match) 
				{ 
					currentRowPath = localName; 
					depth = 0; 

				} 
				else if (depth >= 0) 
				{ 
					depth++; 
				} 

				// The first element nested under a matched value element starts column tracking.
				// Content below that point is then collected by the tracker instead of being
				// recorded directly.
				if (columnTracker.isEmpty() && depth > 0) 
				{ 
					columnTracker.push(path); 
					columnTracker.appendAll(currentRowPath); 
				} 

			} 
			else // Not inside a row yet
			{ 
				boolean match; 

				if (rowPrefixed) 
				{ 
					// resolveRowName returns either rowElementPath itself or "", so the comparison
					// below becomes an equality test.
					path = resolveRowName(path); 
					match = (PathBuilder.samePath(path, rowElementPath)); 
				} 
				else
				{ 
					match = (PathBuilder.samePath(path, rowElementPath)); 
				} 

				if (match) 
				{ 
					// Rows completed earlier are flushed before the new row starts.
					flushRows(); 
					rowBuilder.startRow(path); 
					depth = -1; 
				} 
			} 

			if (!columnTracker.isEmpty()) 
				columnTracker.appendAll(uqName); 

			// With autoFlush off, element attributes are not recorded.
			if (autoFlush) 
				processColumns(); 
		} 
		catch (Exception ex) 
		{ 
			error = ex; 
		} 
	} 

	@Override
	public void onEndElement(String ns, String uqName, String qualName, boolean isNull)
	{ 
		if (error != null) 
		{ 
			return; 
		} 

		try
		{
			String nsUri = null; 

			// If the tracker's top entry is still open after this element's text is applied, its
			// collected text becomes this element's value and the entry is popped.
			if (!columnTracker.isEmpty()) 
			{ 
				columnTracker.removeFromAll(textBuffer.toString()); 
				columnTracker.finishAll(); 

				if (columnTracker.isTopOpen())
				{ 
					nsUri = columnTracker.peekText(); 
					columnTracker.pop(); 
				} 
			} 

			// The full path is read before restorePosition drops this element's step.
			String qname = pathBuilder.toString(); 
			this.stripPrefix(uqName); 

			// The order of precedence is tracked text first, then null for a nil element, then the
			// buffered text.
			if (nsUri != null) 
			{ 
				recordColumn(qname, nsUri); 
			} 
			else if (elementIsNil) 
			{ 
				recordColumn(qname, null); 
			} 
			else
			{ 
				recordColumn(qname, textBuffer.toString()); 

			} 

			// Row matching
			if (rowBuilder.isInRow()) 
			{ 
				// With a wildcard row path, a row ends at any element at the same depth that
				// resolves to the pattern.
				boolean hits = (rowPrefixed && PathBuilder.sameDepth(rowBuilder.getRowPath(), 
					resolveRowName(qname), false)); 

				boolean match = hits || PathBuilder.samePath(rowBuilder.getRowPath(), qname); 

				if (match) 
				{ 
					// Passing true emits the last column even if its value never arrived, in which
					// case the value is null.
					emitPendingColumn(true); 
					rowBuilder.endRow(); 
					flushRows(); 
					depth = -1; 
				}
				else if (depth >= 0) 
				{ 
					depth--; 
				} 
			} 

			elementIsNil = false; 
			textBuffer.setLength(0); 
			pathBuilder.restorePosition(); 
		} 
		catch (Exception ex) 
		{ 
			error = ex; 
		} 
	} 

	@Override
	public void onError(int severity, String message)
	{ 
	} // Do nothing

	@Override
	public void onEntityReference(String name, String[] value)
	{ 
	} // Do nothing

	@Override
	public void onIgnorableWhitespace(String text)
	{ 
	} // Do nothing

	@Override
	public void onProcessingInstruction(String text)
	{ 
	} // Do nothing

	@Override
	public void onDeclaration(String text)
	{ 
	} // Do nothing

	@Override
	public void onComment(String text)
	{ 
	} // Do nothing

	@Override
	public void onEndPrefixMapping(String uri)
	{ 
	} // Do nothing

	@Override
	public void onStartPrefixMapping(String prefix, String uri)
	{ 
	} // Do nothing

	public void onDocumentStart()
	{ 
	} // Do nothing

	public void onDocumentEnd()
	{ 
	} // Do nothing

	protected void emitPendingColumn(boolean hasValue)
	throws DatabaseException
	{ 
		// A pair is emitted when a name is pending and either a value is present or hasValue
		// forces it. Its key is pendingBase + "/" + name; for example, base "/json/row/v" with
		// name "price" gives "/json/row/v/price".
		boolean have = (pendingValue != null || hasValue); 

		if (pendingName != null && have) 
		{ 
			rowBuilder.addColumn(
				pendingBase + "/" + pendingName, 
				pendingName, 
				pendingValue); 

			pendingName = null; 
			pendingValue = null; 
		} 
	} 

	protected void emitCurrentValue() throws DatabaseException
	{ 
		String qname = pathBuilder.toString(); 
		String value = (elementIsNil ? null : textBuffer.toString()); 
		recordColumn(qname, value); 
	} 

	protected void recordColumn(String qname, String value) throws DatabaseException
	{ 
		// Paths in the column map take precedence and are added under their mapped column name.
		// Otherwise only paths inside a row are considered, and only while tracking is idle or its
		// top entry is open.
		if (hasColumnMap && columnMap.containsKey(qname)) 
		{ 
			rowBuilder.addColumn(qname, (String)columnMap.get(qname), value); 

		}
		else if (rowBuilder.isInRow() && (columnTracker.isEmpty() || 
			columnTracker.isTopOpen())) 
		{ 
			boolean isName = ((columnPrefixed && StringUtil2.matchesPattern(columnNamePath, 
				qname, true)) || PathBuilder.samePath(qname, columnNamePath)); 

			boolean isValue = ((valuePrefixed && StringUtil2.matchesPattern(
				columnValuePath, qname, true)) || PathBuilder.samePath(qname, columnValuePath)); 

			if (isName) 
			{ 
				emitPendingColumn(true); 
				pendingName = value; 
				// With a wildcard value path, the pattern itself becomes the key base; otherwise
				// the name element's own path does.
				pendingBase = (valuePrefixed ? columnValuePath : qname); 

			}
			else if (isValue) 
			{ 
				emitPendingColumn(false); 
				pendingValue = value; 
			} 
		} 
	} 

	private void flushRows() throws DatabaseException
	{ 
		// Each finished row's keys and values are written into the sink's current table with its
		// flag set. The row is then flushed, or passed to rowHandler when one is set.
		while (rowBuilder.hasNextRow()) 
		{ 
			MetadataTable row = sink.getCurrent(); 
			row.setFlag(true); 
			row.setMap(rowBuilder.currentKeys());	
			row.setVector(rowBuilder.currentValues());	

			if (rowHandler == null) 
			{ 
				sink.flush(); 

			}
			else
			{ 
				rowHandler.visit(sink); 
			} 
		} 
	} 

	private String resolveRowName(String path) throws Exception
	{ 
		// Only matches are cached. A path that does not match is tested again each time it occurs.
		if (resolvedPaths.containsKey(path)) 
		{ 
			return (String)resolvedPaths.get(path); 
		} 

		// A pattern that ends in the wildcard must also match the path's depth, so deeper elements
		// below a matching row do not count as rows.
		if (StringUtil2.matchesPattern(rowElementPath, path, true) && 
			(!(rowElementPath.endsWith(wildcard)) || 
			(PathBuilder.sameDepth(path, rowElementPath, false)))) 
		{ 
			resolvedPaths.put(path, rowElementPath); 
			return rowElementPath; 

		}
		else
		{ 
			return ""; 
		} 
	} 

// Methods implementing CharWriter 

	@Override
	public void write(char[] text) throws Exception
	{ 
		parseChars(text, 0, text.length);	
	} 

	@Override
	public void write4(char[] text, int off, int len) throws Exception
	{ 
		parseChars(text, off, len);	
	} 

	@Override
	public void flush(){} // Do nothing

	@Override
	public void close() throws Exception
	{ 
		// Closing the writer ends the parse through finishParse.
		finishParse();	
	} 
}
