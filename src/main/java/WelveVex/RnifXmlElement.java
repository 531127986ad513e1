/*
 * Shares parsing and rendering for RNIF header elements built on XmlParser. matchElement loads
 * text into a DOM, and subclasses read fields through readHeaderField and writeFieldContent.
 * Setting a field through writeText marks the cached text stale, and emitCdata rebuilds it from
 * the subclass's resetState only then. emitCdata, matchElement, readHeaderField and endInit hold
 * the inherited syncRoot monitor. The write helpers append tags indented two spaces per level,
 * with CRLF line ends.
 */
package WelveVex;

/**
 * Base class for the RNIF XML elements.
 */
public abstract class RnifXmlElement extends XmlParser
{
	protected String value = "";
	/**
	 * Set by writeText and cleared by matchElement, emitCdata and endInit; while it is set,
	 * emitCdata rebuilds value.
	 */
	protected boolean stale = false;

	private String headerName = "";
	private int version = 1; 


	public RnifXmlElement(Object owner, String headerName)
	{
		super(null, owner);
		this.headerName = headerName;
	}

	/**
	 * Called before the text is rendered; does nothing by default.
	 */
	protected void emitDoctype()
	{
	}

	/**
	 * Render the cDATA stream, rebuilding it when stale.
	 */
	public String emitCdata()
	{
		synchronized(syncRoot)
		{	
			// emitDoctype runs on every render, even when the cached text is reused.
			emitDoctype();

			if (stale == true)
			{
				value = resetState();
				stale = false;
			}
			
			return value;
		}
	}

	/**
	 * Render the cDATA stream as bytes.
	 */
	public byte[] compactBuffer()
	{
		return StringUtil.stringToUtf8Bytes(emitCdata());
	}

	protected int copyCharTable()
		throws SqlException
	{
		// The stored version is checked before it is returned, so a value rejected earlier by
		// scanUpTo throws here too.
		init();
		return version;
	}

	/**
	 * Set the version to RnifXmlElement.
	 * 
	 * @param version
	 * @throws SqlException 
	 */
	public void scanUpTo(int version)
		throws SqlException
	{
		// The field is assigned before init checks it; with 2, the field already holds 2 when the
		// exception is thrown.
		this.version = version;
		init();
	}

	private void init()
		throws SqlException
	{
		// Only 0 and 1 pass; for example -1 and 2 both throw error 3004.
		if (version < 0 || version >= 2)
		{
			throw new SqlException(3004, "Invalid RNIF version value.");
		}
	}

	/**
	 * Parse the XML text into the DOM.
	 * @param xmlText
	 * @throws SqlException 
	 */
	public void matchElement(String xmlText, boolean closeStream)
		throws SqlException
	{
		synchronized(syncRoot)
		{	
			resetParser();
			setBuildDom(true);
			// The parsed text becomes the cached rendering, and stale is cleared at the end, so
			// emitCdata returns this text until a field is written.
			value = xmlText;
			appendInput(value);
			isUnescapedAllowed();

			// With closeStream true, the base class resetParse also runs, after the subclass hook.
			if (closeStream == true)
				super.resetParse();

			stale = false;
		}
	}

	protected boolean readHeaderField(String xpath, boolean a)
		throws SqlException
	{
		synchronized(syncRoot)
		{	
			// A found path becomes the current selection, which writeFieldContent then reads
			// through getCurrentTextBuffer.
			if (hasPath(xpath) == true)
			{
				selectPathStrict(xpath); 
				return true;
			}
			
			// A missing path throws error 3007 naming the header only when the field is required;
			// otherwise the caller gets false.
			if (a == true)
			{
				throw new SqlException(3007, headerName + " header is missing the required field \"" + xpath + "\".");
			}
			
			return false;
		}
	}

	protected void writeFieldContent(TextBuffer target, String xpath, boolean a)
		throws SqlException
	{
		String value = "";

		if (readHeaderField(xpath, a) == true)
			value = getCurrentTextBuffer(); 

		target.setText(value);
	}
	
	protected void writeFieldContentChecked(TextBuffer target, String xpath, String acceptedWithModificationsXpath, boolean a)
		throws SqlException
	{
		writeFieldContent(target, xpath, a);
		// The second path is always required, so its absence throws 3007 even when the first field
		// was optional.
		readHeaderField(acceptedWithModificationsXpath, true);
	}

	/**
	 * Same as readHeaderField: selects the path when it is present.
	 */
	protected boolean moveTo(String xpath, boolean required)
		throws SqlException
	{
		return readHeaderField(xpath, required);
	}

	/**
	 * Same as writeFieldContentChecked: reads the field, then moves by the second path.
	 */
	protected void readValue(TextBuffer target, String xpath, String backPath, boolean required)
		throws SqlException
	{
		writeFieldContentChecked(target, xpath, backPath, required);
	}

	/**
	 * Same as matchElement: parses the XML text into the DOM.
	 */
	public void loadXml(String xmlText, boolean closeStream)
		throws SqlException
	{
		matchElement(xmlText, closeStream);
	}

	protected boolean readYesNo(TextBuffer source)
	{
		// An empty buffer is false; otherwise the result is true only when textEquals matches Yes.
		if (source.length() == 0)
			return false;

		return source.textEquals("Yes");
	}

	protected void writeText(TextBuffer target, String content)
	{
		target.setText(content);
		stale = true;
	}	

	protected void writeYesNo(TextBuffer target, boolean content)
	{
		writeText(target, (content == true ? "Yes" : "No"));
	}

	protected void writeStartTag(TextBuffer target, String tagName, int indentCount, boolean a)
	{
		writeStartTagWithAttributes(target, tagName, "", indentCount, a);  
	}

	protected void writeStartTagWithAttributes(TextBuffer target, String tagName, String attributes, int indentCount, boolean a)
	{
		for (int i = 0; i < indentCount; i++)
			target.append("  ");

		target.append("<" + tagName);

		// Attributes follow a single space only when non-empty; an empty string gives a bare tag
		// name.
		if (stringLength(attributes) > 0)
			target.append(" " + attributes);

		target.append(">" + (a == true ? "\r\n" : ""));
	}

	protected void writeEndTag(TextBuffer target, String tagName, int indentCount)
	{
		// A CRLF follows the end tag only for indented tags; at indent 0 the tag ends without one.
		writeEndTagOptionalNewline(target, tagName, indentCount, indentCount > 0);
	}

	protected void writeEndTagOptionalNewline(TextBuffer target, String tagName, int indentCount, boolean a)
	{
		for (int i = 0; i < indentCount; i++)
			target.append("  ");

		target.append("</" + tagName + ">");

		if (a == true)
			target.append("\r\n");
	}	

	protected void writeElement(TextBuffer target, String tagName, TextBuffer source, int indentCount)
	{
		writeElementText(target, tagName, source.getText(), indentCount);
	}

	protected void writeElementText(TextBuffer target, String tagName, String source, int indentCount)
	{
		writeNamedElement(target, tagName, "", source, indentCount);
	}

	protected void writeNamedElement(TextBuffer target, String tagName, String attrSpec, String source, int indentCount)
	{
		// The start tag is indented, but the end tag is written at indent 0 with CRLF, so the
		// element sits on one line: tag A, text x and indent 1 give two spaces, <A>x</A>, CRLF.
		writeStartTagWithAttributes(target, tagName, attrSpec, indentCount, false);
		target.append(source);
		writeEndTagOptionalNewline(target, tagName, 0, true);
	}

	protected void writeNestedElement(TextBuffer target, String parentTagName, String childTagName, TextBuffer source, int indentCount)
	{
		writeNestedElementWithAttributes(target, parentTagName, childTagName, "", source, indentCount);
	}

	protected void writeNestedElementWithAttributes(TextBuffer target, String parentTagName, String childTagName, String childAttrSpec, TextBuffer source, int indentCount)
	{
		writeStartTag(target, parentTagName, indentCount, true);
		// The child goes one level deeper than the parent, whose start tag ends with CRLF.
		writeNamedElement(target, childTagName, childAttrSpec, source.getText(), indentCount + 1);
		writeEndTag(target, parentTagName, indentCount);
	}

	/**
	 * Ends the setting of the defaults: they do not count as changes, so the text is not rebuilt
	 * until a field is set or a document is parsed.
	 */
	protected void endInit()
	{
		synchronized(syncRoot)
		{
			stale = false;
		}
	}

	protected abstract void isUnescapedAllowed() throws SqlException;

	protected abstract String resetState(); 	
}
