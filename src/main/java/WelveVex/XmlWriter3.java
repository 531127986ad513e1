/*
 * Puts an XmlParser and an XmlWriter behind one object of settings and operations, and forwards
 * schema change callbacks to an optional ParameterBinder. readInputFile feeds the parser from a
 * file path, else a supplied input stream, else the content string. Writing is lazy: each write
 * method calls ensureOpen, which on the first write gives the writer its path, stream and close
 * flag and may emit the declaration. flushOutput flushes and makes the next write set up again.
 * getOptionValue serves named options, reading when no value is given and setting otherwise.
 */
package WelveVex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class XmlWriter3 extends Constants implements DdlWriter, StatusListener5 {

	/**
	 * Parser side: most getters, setters and option handlers read or change state here.
	 */
	private XmlParser settings;
	/**
	 * Output side: each write method reaches it only after ensureOpen.
	 */
	private XmlWriter writer;
	
	/**
	 * Supplies version, encoding and standalone for the declaration written in ensureOpen.
	 * resetDefaults resets this object in place, so one installed through setDocType is the one
	 * reset.
	 */
	private XmlDeclaration docType  = new XmlDeclaration();
	/**
	 * Fed to the parser by readInputFile only when neither an input stream nor a file path is set.
	 */
	private String content="";
	private StringBuilder buffer=new StringBuilder();
	/**
	 * A non-empty path takes precedence over inputStream in readInputFile.
	 */
	private String filePath="";
	/**
	 * Checked against overwrite in ensureOpen and then passed to the writer; when empty, no
	 * existence check is made.
	 */
	private String outputPath="";
	
	
	/** The overwrite. */
	private boolean overwrite = false;

	/** The length of a text, 0 for null. */
	private static int lengthOf(String text) {
		return text == null ? 0 : text.length();
	}

	

	/**
	 * Tells readInputFile's finally block to close inputStream. It is set for a file opened there,
	 * or copied from closeInputAfterProcess for a caller's stream.
	 */
	private boolean isFileOpen = false;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	 /**
	  * Both close options default to true and are changed through getOptionValue; the output one
	  * reaches the writer in ensureOpen.
	  */
	 private boolean closeInputAfterProcess = true;
	private boolean closeOutputAfterProcess = true;

	/**
	 * False means the next write must set up the writer first; flushOutput and resetDefaults clear
	 * it.
	 */
	private boolean bFileWriterOpen = false;
	/**
	 * With a non-empty DocType version, decides whether ensureOpen writes the declaration.
	 */
	private boolean includeXmlDeclaration = true;
	/** The listener. */
	private ParameterBinder listener = null;
	/** Set by the owning wrapper while it applies the defaults. */
	public boolean initializing = false;

	/**
	 * Any listener that is not a ParameterBinder is ignored, which leaves every callback below
	 * doing nothing. The parser and writer are created before resetDefaults, which resets both; a
	 * SqlException from that reset is swallowed so construction still completes.
	 */
	public XmlWriter3(Object listener, Object provider) {
		super(provider);
		if (listener instanceof ParameterBinder)
			this.listener = (ParameterBinder) listener;
		settings=new XmlParser(this, provider);
		writer=new XmlWriter(this, provider);
		try {
			this.resetDefaults();
		} catch (SqlException e) {
		}
	
	}
	/**
	 * Passes the flag to the parser and the writer before calling the base implementation.
	 */
	@Override
	public void setFlushEnabled(boolean value) {
		settings.release(value);
		writer.release(value);
		super.setFlushEnabled(value);
	}
	public boolean isBuffering() {
		return settings.isBuildDom();
	}
	public void setBuffering(boolean buffering) {
		settings.setBuildDom(buffering);
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		 this.content=content;
	}
	
	public String getEncodedOutput() {
		return TextCodec.bytesToStringTrimNul(writer.getBytes());
	}
	public void setBufferText(String text) {
		buffer=new StringBuilder();
		buffer.append(text);
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getOutputPath() {
		return outputPath;
	}
	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}
	public boolean isOverwrite() {
		return overwrite;
	}
	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}
	public boolean isIndenting() {
		return settings.isNamespaceAware();
	}
	public void setIndenting(boolean indenting) {
		settings.setNamespaceAware(indenting);
	}
	public int getIndentSize() {
		return settings.getNodeIndex();
	}
	public Vector getWarnings() {

		return settings.getChildren();
	}
	/**
	 * A new empty Vector on each call, with no state behind it.
	 */
	public Vector getPendingItems() {
		 return new Vector();
	}
	public String getRootName(){
		return settings.getCurrentText();
	}
	public void setRootName(String rootName){
		if(!TextCodec.isNullOrEmpty(rootName)){
		throw new SqlException(702, "Not yet implemented."); 
		}
	}
	public String getVersion(){
		return settings.getParentText();
	}
	public void setVersion(String version) throws SqlException{
		settings.selectPathStrict(version);
		
	}
	public String getEncoding() {
		return settings.getCurrentXPath();
	}

	public void setEncoding(String encoding) {
		if(!TextCodec.isNullOrEmpty(encoding)){
			throw new SqlException(702, "Not yet implemented."); 
		}
	}

	public String getStandalone() {
		return settings.getCurrentTag();
	}

	public void setStandalone(String standalone) {
		if(!TextCodec.isNullOrEmpty(standalone)){
			throw new SqlException(702, "Not yet implemented."); 
		}
	}

	public String getDoctypeName() {
		return settings.getCurrentTextBuffer();
	}

	public void setDoctypeName(String doctypeName) {
		if(!TextCodec.isNullOrEmpty(doctypeName)){
			throw new SqlException(702, "Not yet implemented."); 
		}
	}

	public String getDoctypeSystemId() {
		return settings.getCurrentPrefix();
		}
	

	public String getDoctypePublicId() {
		return settings.getCurrentNamespace();
	}

	public Vector getNamespaces() {

		return settings.getNamespaces();
	}
	/**
	 * The URI declared for the prefix in the namespace list; a prefix that is not declared is an
	 * error.
	 */
	public String lookupValue(String prefix) {
		Vector namespaces = getNamespaces();
		// Linear scan of the parser's namespace list in order; the first entry whose prefix equals
		// the argument wins. If none matches, ApiException 401 is thrown, so callers never get
		// null for an undeclared prefix.
		for (int i = 0; i < namespaces.size(); i++) {
			XmlNamespace ns = (XmlNamespace) namespaces.elementAt(i);
			if (ns.getPrefix().equals(prefix))
				return ns.getUri();
		}
		throw new ApiException(401, "The prefix \"" + prefix + "\" is not mapped to a namespace.");
	}
	public Vector getAttributes() {

		return settings.getAttributes();
	}
	
	public XmlDeclaration getDocType() {
		return docType;
		}


	public void setDocType(XmlDeclaration docType) {
		this.docType = docType;
	}

	
	
	/**
	 * Leaves inputStream, outputStream, both close options and the listener untouched, so streams
	 * and close settings survive a reset.
	 */
	public void resetDefaults() throws SqlException{		
		content="";
		buffer=new StringBuilder();
		filePath="";
		outputPath="";
		docType.reset();
		
		overwrite = false;
		isFileOpen = false;
		
		bFileWriterOpen = false;
		includeXmlDeclaration=true;
		settings.resetParser();
		writer.reset();
	}
	

	public void readInputFile() throws SqlException{
	// A non-empty filePath opens a FileInputStream even if inputStream is set; a lone inputStream
	// is read as given; with neither, content is fed in one call.
	if (inputStream != null || lengthOf(filePath) > 0) {
		BufferedReader reader = null;
		try {
			// The parser is reset only on this stream path; the content path below feeds without a
			// reset.
			settings.resetParser();
			if (lengthOf(filePath) > 0) {
				inputStream = new FileInputStream(filePath);
				isFileOpen = true;
			} else {
				// For a caller's stream, closing follows the CloseInputStreamAfterProcess option.
				isFileOpen = closeInputAfterProcess;
			}
			// Decoded with ByteEncoder.defaultEncoding(), not an encoding taken from the document.
			reader = CoreUtils.openReader(inputStream, ByteEncoder.defaultEncoding());
			// Reads up to 0x20000 chars at a time and feeds each chunk to the parser as it
			// arrives.
			char[] cBuff = new char[0x20000];
			int lengthRead;
			while ((lengthRead = reader.read(cBuff, 0, cBuff.length)) > 0) {
				String sBuff = new String(cBuff, 0, lengthRead);
				// A U+FEFF byte order mark is dropped from the front of a chunk; the check runs on
				// every chunk, not only the first.
				if (sBuff.startsWith("\ufeff")) {
					sBuff = sBuff.substring(1);
				}
				settings.feedString(sBuff);
			}
		}
		catch (IOException ioex) {
			// IO failures become SqlException 305 naming filePath, which is empty when a caller's
			// stream was being read.
			throw new SqlException(305,"Can't read file \"" + filePath + "\": " + SqlException.getMessageText(ioex));
		}
		finally {
			// After a close the field is nulled, so a later call with no filePath falls through to
			// content unless a new stream is set.
			if (isFileOpen && inputStream != null) {
				try {
					inputStream.close();
				}
				catch (IOException e) {}
				inputStream = null;
			}
		}
	}else{
		settings.feedString(content);
	}
	}
	

	/**
	 * Writes what the writer has buffered to its output stream.
	 */
	public void flush() {
		writer.flush();
	}

	/**
	 * Because bFileWriterOpen is cleared, the next write runs ensureOpen's full setup again,
	 * including the overwrite check and possibly another declaration.
	 */
	public void flushOutput() throws SqlException{
		
		writer.flushAll();
		bFileWriterOpen=false;
	}
	

	
	/**
	 * This and the write methods below call ensureOpen first, so the first write of a document
	 * fixes the output target and whether a declaration is written.
	 */
	public void writeElement(String localName,String value) throws SqlException{
		
		ensureOpen();
		writer.writeStartElement(localName, value);
	}
	public void endDocument() throws SqlException{
		ensureOpen();
		writer.writeEndElement();
	}
	public void writeProcessingInstruction(String target,String data,String localName ) throws SqlException{
		ensureOpen();
		writer.writeAttribute(target, data, localName);
	}
	public void writeText(String data) throws SqlException{
		ensureOpen();
		writer.writeCData(data);
	}

	public void writeCdata(String data) throws SqlException{
		ensureOpen();
		writer.writeComment(data);
	}
	public void writeDocTypeDecl(String rootName,String parentName,String attributeLocalName) throws SqlException{
		ensureOpen();
		writer.writeElement(rootName, parentName, attributeLocalName);

	}
	public void writeRaw(String data) throws SqlException{
		ensureOpen();
		writer.writeRaw(data);

	}
	public void writeCharacters(String data) throws SqlException{
		ensureOpen();
		writer.writeCharacters(data);
	}
	
	
	
	public void setDtdFile(String path) throws SqlException{
		throw new SqlException(702, "Not yet implemented."); 
	}
	public void enableValidation() throws SqlException{
		settings.moveUp(true);
	}
	public void disableValidation() throws SqlException{
		settings.moveUp(false);
	}
	public void setSchemaLocation(String schemaLocation) throws SqlException{
		throw new SqlException(702, "Not yet implemented."); 
	}
	public void setIgnorePrefix(String value) throws SqlException{
		settings.parseResource(value);
	}
	public void setCustomPrefix(String value) throws SqlException{
		settings.writeDom(value);
	}
	/**
	 * Used by readInputFile only when filePath is empty; after a read that closes it the field is
	 * null and must be set again.
	 */
	public void setInputStream(InputStream value) {

		this.inputStream=value;
	}
	

	/**
	 * Read only during ensureOpen's setup, so a change after the first write takes effect only
	 * after flushOutput or resetDefaults.
	 */
	public void setOutputStream(OutputStream value) {
		this.outputStream= value;
	}
	
	public boolean isNamespaceValid(String namespaceUri){
		return settings.hasPath(namespaceUri);
	}

	public boolean isValidChar(String name){
		return settings.isValidName(name);
	}
	public String escapeText(String name){
		return settings.getAttributeValue(name);
	}
	public void clearAll(){
		 settings.endDocument();
		 
	}
	
	@Override
	protected String getOptionValue(AttributeParser t2) throws SqlException {
		
		// These six names are handled entirely by the parser's handleProperty, both for reading
		// and for setting.
		if (t2.matchesName("HTMLComments") || t2.matchesName("ErrorOnEmptyAttr")|| t2.matchesName("CheckPendingException")
		
				|| t2.matchesName("CurrentElementOffset")|| t2.matchesName("ValidateLessThanSign")|| t2.matchesName("AllowReservedCharacters")){
			return settings.handleProperty(t2);
		}
		// Pattern for the options below: with no value the current setting comes back as text,
		// with a value it is applied and an empty string is returned. Unmatched names, and the
		// HasXPath, XContents and RawText cases that do not return, go to the base implementation.
		if (t2.matchesName("IgnoreBadAttributePrefixes")) {
			if (t2.isValueless())
				return ("" + settings.isIgnoreBadAttributePrefixes());
			settings.setIgnoreBadAttributePrefixes(t2.getBooleanValue());
			return "";
		}
		else if (t2.matchesName("IgnoreBadElementPrefixes")) {
			if (t2.isValueless())
				return ("" + settings.isIgnoreBadElementPrefixes());
			settings.setIgnoreBadElementPrefixes(t2.getBooleanValue());
			return "";
		}

		else if (t2.matchesName("CacheContent")) {
			if (t2.isValueless())
				return ("" + settings.isCacheContent());
			settings.setCacheContent(t2.getBooleanValue());
			return "";
		}
		else if (t2.matchesName("ResolveXPathOnSet")) {
			if (t2.isValueless())
				return ("" + settings.isResolveXPath());
			settings.setResolveXPath(t2.getBooleanValue());
			return "";
		}
		else if (t2.matchesName("CustomNamespace")) {
			// Reading gives an empty string; each set hands one value to addNamespace.
			if (t2.isValueless())
				return ("");
			settings.addNamespace(t2.getValue());
			return "";
		}
		else if (t2.matchesName("PreserveWhitespace")) {
			if (t2.isValueless())
				return ("" + settings.isPreserveWhitespace());
			settings.setPreserveWhitespace(t2.getBooleanValue());
			return "";
		}
		else if (t2.matchesName("HasXPath")) {
			// HasXPath needs a value: given one, it reports whether the parser has that path;
			// without one it goes to the base class.
			if (!t2.isValueless())
				return ("" + settings.hasPath(t2.getValue()));
			
		}
		else if (t2.matchesName("AllowLeadingDigit")) {
			if (t2.isValueless())
				return ("" + settings.isAllowLeadingDigit());
			settings.setAllowLeadingDigit(t2.getBooleanValue());
			return "";
		}
		else if (t2.matchesName("FlushOnEOL")) {
			if (t2.isValueless())
				return ("" + settings.isNormalizeNewlines());
			settings.setNormalizeNewlines(t2.getBooleanValue());
			return "";
		}
		else if (t2.matchesName("XContents")) {
			// XContents and, further down, RawText can only be read; a supplied value goes to the
			// base class.
			if (t2.isValueless())
				return (settings.getCurrentContent());
			
			
		}
		else if (t2.matchesName("CloseInputStreamAfterProcess")) {
			// Affects only later reads of a caller's input stream; a file opened by readInputFile
			// is closed regardless.
			if (t2.isValueless())
				return ("" + closeInputAfterProcess);
			closeInputAfterProcess = t2.getBooleanValue();
			return "";
		}
		else if (t2.matchesName("CloseStream") || t2.matchesName("CloseOutputStreamAfterProcess")) {
			if (t2.isValueless())
				return "" + closeOutputAfterProcess;
			// Takes effect on the writer at the next ensureOpen setup.
			closeOutputAfterProcess = t2.getBooleanValue();
			return "";
		}
		else if (t2.matchesName("QuoteChar")) {
			if (t2.isValueless())
				return ("" + writer.getQuoteChar());
			// Only the first character is used, e.g. "'x" sets a single quote; an empty value
			// throws StringIndexOutOfBoundsException.
			writer.setQuoteChar(t2.getValue().charAt(0));
			return "";
		}
		else if (t2.matchesName("EOL")) {
			if (t2.isValueless())
				return ("" + writer.getNewLineString());
			writer.setNewLineString(t2.getValue());
			return "";
		}
		else if (t2.matchesName("IncludeXMLDeclaration")) {
			if (t2.isValueless())
				return ("" + includeXmlDeclaration);
			// Read by ensureOpen at setup, so it has to be set before the first write to matter.
			includeXmlDeclaration = t2.getBooleanValue();
			return "";
		}
		else if (t2.matchesName("Indent")) {
			if (t2.isValueless())
				return ("" + writer.getIndentString());
			writer.setIndentString(t2.getValue());
			return "";
		}
		
		else if (t2.matchesName("ExtraSpaceChars")) {
			if (t2.isValueless())
				return ("" + settings.getExtraWhitespaceChars());
			settings.setExtraWhitespaceChars(t2.getValue());
			return "";
		}
		
		else if (t2.matchesName("ExtraNameChars")) {
			if (t2.isValueless())
				return ("" + settings.getExtraNameChars());
			settings.setExtraNameChars(t2.getValue());
			return "";
		}
		else if (t2.matchesName("Offset")) {
			// A supplied value is accepted and ignored; only reading returns the parser position.
			if (t2.isValueless())
				return ("" + settings.getPosition());
			return "";
		}
		else if (t2.matchesName("IncludeElementPrefix")) {
			if (t2.isValueless())
				return ("" + settings.isUseFullNames());
			settings.setUseFullNames(t2.getBooleanValue());
			return "";
		}
		else if (t2.matchesName("DisableEvalEntityEvent")) {
			if (t2.isValueless())
				return ("" + settings.isDisableEvalEntityEvent());
			settings.setDisableEvalEntityEvent(t2.getBooleanValue());
			return "";
		}
		else if (t2.matchesName("FireAttributeEvent")) {
			if (t2.isValueless())
				return ("" + settings.isCollectAttributes());
			settings.setCollectAttributes(t2.getBooleanValue());
			return "";
		}
		else if (t2.matchesName("StringProcessingOptions")) {
			if (t2.isValueless())
				return ("" + settings.getStringProcessingMode());
			settings.setStringProcessingMode(t2.getIntegerValue());
			return "";
		}
		else if (t2.matchesName("RawText")) {
			if (t2.isValueless())
				return settings.getRawText();
			
		}

			return super.getOptionValue(t2);
	}
	

	/**
	 * Does its work once per open cycle. With a non-empty outputPath it throws SqlException 304 if
	 * the file exists and overwrite is false, before the writer is touched. The writer then gets
	 * the path, stream and close flag. The declaration needs a non-empty DocType version and
	 * includeXmlDeclaration, and its encoding argument only says whether an encoding is set.
	 */
	private void ensureOpen() {
		if (!bFileWriterOpen) {
			if (lengthOf(outputPath) > 0) {
				File outFile = new File(outputPath);
				if (!overwrite && outFile.exists())
					throw new SqlException(304, "OutputFile already exists and Overwrite is False.");
			}
			writer.setFileName(outputPath);
			writer.setOutputStream(outputStream);
			writer.setCloseStream(closeOutputAfterProcess);
			if(!docType.isVersionEmpty()&& includeXmlDeclaration)
			writer.writeDeclaration(docType.getVersion(), !TextCodec.isNullOrEmpty(docType.getEncoding()), docType.isStandalone());
			// Set last, so an exception above leaves it false and the next write retries the whole
			// setup.
			bFileWriterOpen = true;
		}
		
	}
	
	
	/**
	 * Drop listener.
	 */
	@Override
	public void dropObject(String cTable) {
		// Each DDL callback from here on forwards its arguments to one ParameterBinder method when
		// a listener was supplied, and otherwise does nothing.
		if (listener != null)
			listener.bindName(cTable);
	}
	
	/**
	 * Sets the default listener.
	 */
	@Override
	public void setDefault(String cColumn, String cDefValue) {
		
		if (listener != null)
			listener.bindKeyValue(cColumn, cDefValue);
	}
	
	/**
	 * Rename listener.
	 */
	@Override
	public void renameObject(String cTable) {
		if (listener != null)
			listener.bindCount(cTable);
	}
	
	/**
	 * Sets the schema listener.
	 */
	@Override
	public void setSchema(String cTable) {
		if (listener != null)
			listener.bindDate(cTable);
	}

	/**
	 * Adds the index listener.
	 */
	@Override
	public void addIndex(String cName, String[] aColumnNames) {
		if (listener != null)
			listener.bindList(cName, aColumnNames);
	}
	
	/**
	 * Alter colum listener.
	 */
	@Override
	public void alterColumn(String cColumn, String cProviderType, String cLen, boolean nSacle) {
		if (listener != null)
			listener.bindOptional(cColumn, cProviderType, cLen, nSacle);
	}
	
	/**
	 * Adds the column listener.
	 */
	@Override
	public void addColumn(String cColumn, String cProviderType, String nLen, boolean nSacle) {
		if (listener != null)
			listener.bindValue(cColumn, cProviderType, nLen, nSacle);
	}
	
	/**
	 * Sets the char set listener.
	 */
	@Override
	public void setCharset(String cName) {
		if (listener != null)
			listener.bindFlag(cName);
	}
	
	/**
	 * Creates the table listener.
	 */
	@Override
	public void createObject(String cTable) {
		if (listener != null)
			listener.bindNull(cTable);
	}
	
	/**
	 * Sets the option listener.
	 */
	@Override
	public void setOption(String cMeta, String cDesc) {
		if (listener != null)
			listener.bindPair(cMeta, cDesc);
	}
	
	/**
	 * Sets the comment listener.
	 */
	@Override
	public void setComment(String cComments) {
		if (listener != null)
			listener.bindTime(cComments);
	}
	
	@Override
	public void setKeyName(int i, String cKeyName) {
		if (listener != null) {
			listener.bindIndexed(i, cKeyName);
		}
	}
}
