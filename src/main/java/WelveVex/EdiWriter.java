package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Writes an EDI document from translator events. The mode picks the standard the output follows
 * (the codes of EdiSchemaSettings.setMode): EDI text for 0, 1, 3, 4, 5 and 7, XML (XmlSyntax) for 2
 * and JSON (JsonSyntax) for 6.
 *
 * Envelope headers are built from the fields written while no element is open: the interchange
 * header after the interchange starts, the group header after reset, the transaction header after
 * setElementText. A header is written once the next event shows it is complete. Trailers the
 * events do not supply are made by the standard from the header and the counts.
 *
 * Output goes to the listener as bytes in the output charset, after each event that writes.
 */
public class EdiWriter {
	private static final int FLAG_REPETITION_SEPARATOR = 1;
	private static final int FLAG_SPACE_DELIMITER = 2;
	private static final int FLAG_CHECK_QUALIFIERS = 4;
	private static final int FLAG_JSON_COMMENTS = 8;

	private ResultListener4 listener;
	private Object owner;

	private int mode;
	private EdiSyntax standard;
	private String writerOptions;
	private int writerFlags;
	private DelimiterSet delimiters;

	private String encoding;
	private boolean prettyPrint;
	private int suffix = 3;
	private int indent;
	private int depth;
	private boolean emitRoot;
	private boolean useSchemaId;
	private boolean expandQualifiers;
	private boolean includeUna;
	private boolean includeEmpty;
	private int useXmlComments;

	private SchemaLoader2 settings;
	private SchemaLoader2 ownSchemas;
	private String loopIdentifier = "Loop";
	private String rootElement = "";
	private String schemaDictionaryFile = "";

	// document state
	private boolean documentStarted;
	private boolean active;
	private boolean unaMarked;
	private String sourceName;
	private String controlValue;
	private boolean syntheticGroup;

	private Segment ixHeader;
	private Segment groupHeader;
	private Segment txHeader;
	private boolean ixWritten;
	private boolean groupOpen;
	private boolean groupWritten;
	private boolean txOpen;
	private boolean txWritten;
	private boolean ixTrailerGiven;
	private boolean groupTrailerGiven;
	private boolean txTrailerGiven;
	private int groupCount;
	private int ixTransactionCount;
	private int groupTransactionCount;
	private int segmentCount;
	private EdiTransactionDef txSchema;

	private Segment element;
	private String elementName;
	private boolean elementIsTrailer;
	private Vector loops = new Vector();

	private StringBuilder out = new StringBuilder();
	private JsonStreamWriter json;

	// where the output goes when a writer component drives this: a stream, else a file, else
	// outputData
	public boolean initializing = false;
	private int fileMode;
	private String outputFile = "";
	private OutputStream outputStream;
	private OutputStream fileStream;
	private ByteArrayOutputStream outputData = new ByteArrayOutputStream();
	private int schemaFormat;
	private RepeatingField composite;

	public EdiWriter(Object listener, Object owner) {
		if (listener instanceof ResultListener4)
			this.listener = (ResultListener4) listener;
		this.owner = owner;
		this.mode = -1;
		this.writerOptions = "";
		this.writerFlags = FLAG_REPETITION_SEPARATOR | FLAG_SPACE_DELIMITER | FLAG_CHECK_QUALIFIERS
				| FLAG_JSON_COMMENTS;
		this.encoding = "";
		this.indent = 3;
		this.prettyPrint = true;
		this.emitRoot = true;
		this.ownSchemas = new SchemaLoader2();
		this.settings = null;
		clearAll();
		setMode(0);
	}

	/**
	 * Drops the document state and the custom delimiters; the mode, options and schemas are kept.
	 */
	public void clearAll() {
		delimiters = null;
		depth = 0;
		useSchemaId = false;
		StringUtil3.truncate(out, 0);
		outputData.reset();
		json = null;
		documentStarted = false;
		controlValue = "";
		resetInterchange();
		if (standard != null)
			standard.clear();
	}

	/**
	 * Builds the standard for a mode with the writer flags and options, as EdiSchemaSettings does
	 * for its parser. Any other value stores the mode and keeps the standard.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		boolean repetition = (writerFlags & FLAG_REPETITION_SEPARATOR) != 0;
		boolean space = (writerFlags & FLAG_SPACE_DELIMITER) != 0;
		boolean check = (writerFlags & FLAG_CHECK_QUALIFIERS) != 0;

		switch (mode) {
			case 0:
				standard = new X12Parser(repetition);
				((X12Parser) standard).setKeepSpaceDelimiter(space);
				standard.setRetryOnFailure(check);
				break;
			case 1:
				standard = new EdifactSyntax();
				standard.setRetryOnFailure(check);
				break;
			case 2:
				standard = new XmlSyntax(repetition);
				((XmlSyntax) standard).setKeepSpaceDelimiter(space);
				((XmlSyntax) standard).setUseXmlComments(useXmlComments);
				standard.setRetryOnFailure(check);
				break;
			case 3:
				standard = new TradacomsSyntax();
				break;
			case 4:
				standard = new OdetteSyntax();
				break;
			case 5:
				standard = new Hl7Parser();
				break;
			case 6:
				JsonSyntax jsonSyntax = new JsonSyntax();
				jsonSyntax.setCompact(repetition);
				jsonSyntax.setIndented(space);
				jsonSyntax.setTagPrefix(writerOptions);
				jsonSyntax.setUseValues((writerFlags & FLAG_JSON_COMMENTS) != 0);
				jsonSyntax.setRetryOnFailure(check);
				standard = jsonSyntax;
				break;
			case 7:
				standard = new DxsSegmentHandler();
				break;
			default:
				break;
		}
	}

	public EdiSyntax getStandard() {
		return standard;
	}

	/**
	 * The JSON element prefix that mode 6 passes to its standard.
	 */
	public void setWriterOptions(String options) {
		writerOptions = (options == null) ? "" : options;
	}

	/**
	 * Bits of the standard settings: 1 repetition separator (ISA11), 2 space as component
	 * delimiter, 4 check qualifiers, 8 descriptions in JSON.
	 */
	public void setWriterFlags(int flags) {
		writerFlags = flags;
	}

	/**
	 * Custom delimiters replace the standard's own.
	 */
	public void setDelimiters(DelimiterSet delims) {
		if (delims == null) {
			delimiters = null;
			return;
		}
		delimiters = new DelimiterSet();
		delimiters.copyFrom(delims);
		if (standard != null)
			standard.loadProperties(delimiters);
	}

	public void setEncoding(String value) {
		encoding = (value == null) ? "" : value;
	}

	public String getOutputCharset() {
		return (encoding.length() > 0) ? encoding : "UTF-8";
	}

	/**
	 * With pretty print, XML and JSON output is laid out on indented lines, and EDI segments each
	 * end a line.
	 */
	public void setPrettyPrint(boolean value) {
		prettyPrint = value;
	}

	/**
	 * The line end written after each EDI segment: 0 none, 1 CR, 2 LF, 3 CRLF.
	 */
	public int getSuffix() {
		return suffix;
	}

	public void setSuffix(int value) {
		suffix = value;
	}

	public void setIndent(int value) {
		indent = Math.max(value, 0);
	}

	/**
	 * The nesting depth the XML output starts at.
	 */
	public void setDepth(int value) {
		depth = Math.max(value, 0);
	}

	/**
	 * Whether XML output starts with the XML declaration.
	 */
	public void setEmitRoot(boolean value) {
		emitRoot = value;
	}

	/**
	 * Whether XML elements are named by the schema id (alias) of their field.
	 */
	public void setUseSchemaId(boolean value) {
		useSchemaId = value;
	}

	public void setExpandQualifiers(boolean value) {
		expandQualifiers = value;
	}

	/**
	 * Uses another component's schemas; schemas loaded here are still searched after them.
	 */
	public void setSettings(SchemaLoader2 loader) {
		settings = loader;
	}

	public void loadSchema(String fileName) throws SqlException {
		ownSchemas.setRootName(loopIdentifier);
		ownSchemas.setNamespaceUri(rootElement);
		ownSchemas.setDefaultNamespace(schemaDictionaryFile);
		ownSchemas.loadSchema(fileName, 0);
	}

	public String handleProperty(AttributeParser attr) throws SqlException {
		if (attr.matchesName("XsdLoopIdentifier")) {
			if (attr.isValueless())
				return loopIdentifier;
			loopIdentifier = attr.getValue();
		} else if (attr.matchesName("XsdRootElement")) {
			if (attr.isValueless())
				return rootElement;
			rootElement = attr.getValue();
		} else if (attr.matchesName("SchemaDictionaryFile")) {
			if (attr.isValueless())
				return schemaDictionaryFile;
			schemaDictionaryFile = attr.getValue();
		} else if (attr.matchesName("UseXMLComments")) {
			if (attr.isValueless())
				return useXmlComments == 1 ? "True" : "False";
			// Same reading as EdiSchemaSettings: "2" is kept as a number, anything else is a
			// boolean.
			if (attr.getValue().trim().equals("2"))
				useXmlComments = attr.getIntegerValue();
			else
				useXmlComments = attr.getBooleanValue() ? 1 : 0;
			if (standard != null && standard.getFieldCount() == 2)
				((XmlSyntax) standard).setUseXmlComments(useXmlComments);
		} else if (attr.matchesName("IncludeUNA")) {
			if (attr.isValueless())
				return "" + includeUna;
			includeUna = attr.getBooleanValue();
		} else if (attr.matchesName("IncludeEmptyElements")) {
			if (attr.isValueless())
				return "" + includeEmpty;
			includeEmpty = attr.getBooleanValue();
		}
		return "";
	}

	/**
	 * True while the current interchange header has not been written.
	 */
	public boolean isPending() {
		return !ixWritten;
	}

	/**
	 * Marks that the interchange came with a service string advice (UNA), which is then written
	 * before the interchange header.
	 */
	public void markInterchange(boolean value) {
		unaMarked = value;
	}

	/**
	 * The name of the transaction set being written; cleared when an interchange starts.
	 */
	public void setSourceName(String name) {
		sourceName = (name == null) ? "" : name;
	}

	/**
	 * The controlling agency of the input message (UNH S009), used for the EDIFACT transaction
	 * headers written after it. An empty value keeps the standard's own.
	 */
	public void setControlValue(String value) {
		controlValue = (value == null) ? "" : value;
	}

	/**
	 * The interchange is open while true; setting false ends it so the next fields start a new
	 * one.
	 */
	public void setActive(boolean value) {
		if (value)
			ensureInterchange();
		else
			resetInterchange();
	}

	/**
	 * Starts a functional group. The fields written next form its header.
	 */
	public void reset() {
		ensureInterchange();
		writeHeaders();
		closeTransaction();
		closeGroup();
		groupOpen = true;
		groupWritten = false;
		groupTrailerGiven = false;
		groupTransactionCount = 0;
		groupHeader = new Segment();
		flush();
	}

	/**
	 * Opens (true) or closes (false) a functional group that the input does not have, so the
	 * output always has one.
	 */
	public void setGroupMarker(boolean value) {
		if (value) {
			reset();
			syntheticGroup = true;
		} else if (syntheticGroup) {
			endLoop();
		}
	}

	/**
	 * Ends the functional group: its header if still pending, then its trailer.
	 */
	public void endLoop() {
		writeHeaders();
		closeTransaction();
		closeGroup();
		flush();
	}

	/**
	 * Starts a transaction set with the given transaction code. The fields written next form its
	 * header.
	 */
	public void setElementText(String name) {
		ensureInterchange();
		writeHeaders();
		closeTransaction();
		sourceName = (name == null) ? "" : name;
		txOpen = true;
		txWritten = false;
		txTrailerGiven = false;
		segmentCount = 0;
		txHeader = new Segment();
		txSchema = findSchema(sourceName);
		flush();
	}

	public void endTransaction() {
		writeHeaders();
		closeTransaction();
		flush();
	}

	/**
	 * Ends the interchange: pending headers, open levels, then its trailer.
	 */
	public void flushGroup() {
		if (!active) return;
		writeHeaders();
		closeTransaction();
		closeGroup();
		if (!ixTrailerGiven) {
			Segment trailer = new Segment();
			standard.writeColumnValue(ixHeader, trailer, groupCount > 0 ? groupCount : ixTransactionCount);
			writeSegment(trailer, null, true);
		} else if (!isEdi()) {
			writeCloser(ixHeader, 0);
		}
		ixTrailerGiven = true;
		flush();
	}

	public void pushLoop(String name) {
		writeHeaders();
		loops.add(name);
		if (isXml())
			((XmlSyntax) standard).writeLoop(name, false, out);
		flush();
	}

	public void popLoop() {
		if (loops.size() <= 0) return;
		String name = (String) loops.remove(loops.size() - 1);
		if (isXml())
			((XmlSyntax) standard).writeLoop(name, true, out);
		flush();
	}

	/**
	 * Starts a segment. path ends with the segment's name; mapped, when set, is the name to write
	 * in place of original. A trailer segment ends the innermost open level.
	 */
	public void beginElement(String path, String mapped, String original, boolean trailer) {
		ensureInterchange();
		writeHeaders();
		String name = path;
		int slash = (path == null) ? -1 : path.lastIndexOf('/');
		if (slash >= 0)
			name = path.substring(slash + 1);

		element = new Segment();
		element.setSegmentName((original != null) ? original : name);
		elementName = (mapped != null) ? mapped : name;
		elementIsTrailer = trailer;
	}

	/**
	 * Adds a field to the open segment, or to the header being built when none is open. A name,
	 * when given, renames the field in XML and JSON output.
	 */
	public void writeField(RepeatingField field, String name) {
		if (name != null && !name.equals(field.getDisplayName()))
			field.setName(name);

		if (element != null) {
			element.addElement(field);
			return;
		}
		ensureInterchange();
		Segment header = currentHeader();
		if (header != null)
			header.addElement(field);
	}

	public void endElement() {
		if (element == null) return;
		Segment seg = element;
		element = null;

		if (elementIsTrailer) {
			// The given trailer replaces the one the standard would make.
			if (txOpen)
				txTrailerGiven = true;
			else if (groupOpen)
				groupTrailerGiven = true;
			else
				ixTrailerGiven = true;
		} else if (txOpen) {
			segmentCount++;
		}
		writeSegment(seg, elementName, false);
		flush();
	}

	//
	// internal
	//

	private boolean isXml() {
		return standard != null && standard.getFieldCount() == 2;
	}

	private boolean isJson() {
		return standard != null && standard.getFieldCount() == 6;
	}

	private boolean isEdi() {
		return !isXml() && !isJson();
	}

	private void resetInterchange() {
		active = false;
		unaMarked = false;
		sourceName = "";
		syntheticGroup = false;
		ixHeader = null;
		groupHeader = null;
		txHeader = null;
		ixWritten = false;
		groupOpen = false;
		groupWritten = false;
		txOpen = false;
		txWritten = false;
		ixTrailerGiven = false;
		groupTrailerGiven = false;
		txTrailerGiven = false;
		groupCount = 0;
		ixTransactionCount = 0;
		groupTransactionCount = 0;
		segmentCount = 0;
		txSchema = null;
		element = null;
		loops.clear();
	}

	private void ensureInterchange() {
		if (active) return;
		resetInterchange();
		active = true;
		ixHeader = new Segment();
	}

	private Segment currentHeader() {
		if (txOpen && !txWritten) return txHeader;
		if (groupOpen && !groupWritten && !txOpen) return groupHeader;
		if (!ixWritten && !groupOpen && !txOpen) return ixHeader;
		return null;
	}

	/**
	 * Writes the headers that are complete and not yet written, outermost first.
	 */
	private void writeHeaders() {
		if (!active) return;
		if (!ixWritten) {
			ixWritten = true;
			if (isEdi() && (includeUna || unaMarked)) {
				String una = standard.getProductName();
				if (una.length() > 0) {
					out.append(una);
					lineEnd(una.charAt(una.length() - 1));
				}
			}
			ixHeader = buildHeader(ixHeader, 0);
			writeSegment(ixHeader, null, true);
		}
		if (groupOpen && !groupWritten) {
			groupWritten = true;
			groupCount++;
			groupHeader = buildHeader(groupHeader, 1);
			writeSegment(groupHeader, null, true);
		}
		if (txOpen && !txWritten) {
			txWritten = true;
			if (groupOpen)
				groupTransactionCount++;
			else
				ixTransactionCount++;
			segmentCount = 1;
			if (isXml()) {
				String name = (txSchema != null) ? XmlSyntax.elementNameOf2(txSchema)
						: XmlSyntax.elementNameOf(standard.getToken(), sourceName);
				((XmlSyntax) standard).setTransactionElement(name);
			}
			txHeader = buildHeader(txHeader, 2);
			writeSegment(txHeader, null, true);
		}
	}

	/**
	 * Makes a header with the standard (kind 0 interchange, 1 group, 2 transaction) and puts the
	 * collected fields into it. The values the standard sets fill the fields the input left empty;
	 * in an EDI interchange header they win, since they describe the delimiters actually written.
	 */
	private Segment buildHeader(Segment collected, int kind) {
		Segment header = new Segment();
		if (kind == 0) {
			standard.updateRow(header);
		} else if (kind == 1) {
			standard.deleteRow(header);
		} else {
			EdiSyntax syntax = (standard.getFallback() != null) ? standard.getFallback() : standard;
			if (controlValue.length() > 0 && syntax instanceof EdifactSyntax)
				((EdifactSyntax) syntax).setSyntaxId(controlValue);
			standard.bindParameter(txSchema, sourceName, header);
		}

		Vector preset = new Vector(header.getElements());
		header.getElements().clear();
		for (int i = 0; i < collected.getElementCount(); i++)
			header.addElement(collected.getElement(i));

		boolean presetWins = (kind == 0) && isEdi();
		for (int i = 0; i < preset.size(); i++) {
			RepeatingField value = (RepeatingField) preset.get(i);
			if (isEmptyField(value)) continue;
			if (i >= header.getElementCount()) {
				while (header.getElementCount() < i)
					header.addElement(new RepeatingField());
				header.addElement(value);
			} else if (presetWins || isEmptyField(header.getElement(i))) {
				header.getElements().set(i, value);
			}
		}
		standard.insertRow(header);
		return header;
	}

	private static boolean isEmptyField(RepeatingField field) {
		if (field.isComplex())
			return field.countNonEmptyChildren() <= 0;
		return StringUtil3.isEmpty(field.currentValue());
	}

	private void closeTransaction() {
		if (!txOpen) return;
		if (!txTrailerGiven) {
			Segment trailer = new Segment();
			standard.writeParameterClause(txSchema, txHeader, trailer, segmentCount + 1);
			writeSegment(trailer, null, true);
		} else if (!isEdi()) {
			writeCloser(txHeader, 2);
		}
		txOpen = false;
		txTrailerGiven = false;
		txHeader = null;
		txSchema = null;
		loops.clear();
	}

	private void closeGroup() {
		if (!groupOpen) return;
		if (!groupTrailerGiven) {
			Segment trailer = new Segment();
			standard.writeColumnName(groupHeader, trailer, groupTransactionCount);
			writeSegment(trailer, null, true);
		} else if (!isEdi()) {
			writeCloser(groupHeader, 1);
		}
		groupOpen = false;
		groupTrailerGiven = false;
		syntheticGroup = false;
		groupHeader = null;
	}

	/**
	 * In XML and JSON a given trailer is written as a segment, and the level still has to be
	 * closed by the standard's closing name (kind 0 interchange, 1 group, 2 transaction).
	 */
	private void writeCloser(Segment header, int kind) {
		Segment closer = new Segment();
		closer.setSegmentName(kind == 0 ? standard.getSetting5()
				: kind == 1 ? standard.getSetting4() : standard.getSetting3());
		writeSegment(closer, null, true);
	}

	private void writeSegment(Segment seg, String name, boolean envelope) {
		startDocument();
		if (isXml()) {
			((XmlSyntax) standard).writeSegment(seg, name, includeEmpty, expandQualifiers, useSchemaId, out);
		} else if (isJson()) {
			if (name != null && !envelope)
				seg.setSegmentName(name);
			StringBuilder sb = new StringBuilder();
			((JsonSyntax) standard).writeSegment(seg, includeEmpty, expandQualifiers, sb, json);
			out.append(sb);
		} else {
			DelimiterSet props = (delimiters != null) ? delimiters : standard.getProperties();
			seg.writeTo(props, 0, includeEmpty, out);
			lineEnd(props.getSegmentTerminator());
		}
	}

	private void lineEnd(char terminator) {
		// A standard without a terminator ends its segments with the line break itself.
		String eol = (suffix == 1) ? "\r" : (suffix == 2) ? "\n" : (suffix == 3) ? "\r\n" : "";
		if (terminator == 0)
			out.append(eol);
		else if (prettyPrint && terminator != '\r' && terminator != '\n')
			out.append(eol);
	}

	private void startDocument() {
		if (documentStarted) return;
		documentStarted = true;
		if (isXml()) {
			String step = "";
			for (int i = 0; prettyPrint && i < indent; i++)
				step += " ";
			String eol = prettyPrint ? "\r\n" : "";
			((XmlSyntax) standard).setLayout(depth, step, eol);
			if (emitRoot)
				out.append("<?xml version=\"1.0\" encoding=\"" + getOutputCharset() + "\"?>" + eol);
		} else if (isJson()) {
			json = new JsonStreamWriter(this, owner);
			json.config("PrettyPrint=" + prettyPrint);
		}
	}

	private EdiTransactionDef findSchema(String code) {
		EdiTransactionDef def = null;
		if (settings != null)
			def = settings.findSchema(standard, code);
		if (def == null)
			def = ownSchemas.findSchema(standard, code);
		return def;
	}

	private void flush() {
		if (out.length() <= 0) return;
		String text = out.toString();
		StringUtil3.truncate(out, 0);
		byte[] bytes = TextCodec.getBytesWithCharset(text, getOutputCharset());
		try {
			if (outputStream != null)
				outputStream.write(bytes);
			else if (outputFile.length() > 0)
				openFile().write(bytes);
			else
				outputData.write(bytes);
		} catch (IOException e) {
			throw new SqlException(e, 303, "Could not write the output: " + SqlException.getMessageText(e));
		}
		if (listener != null)
			listener.onBlob(bytes);
	}

	/**
	 * Opens the output file on the first write: file mode 0 refuses an existing file, 1 overwrites
	 * it and 2 appends to it.
	 */
	private OutputStream openFile() throws IOException {
		if (fileStream == null) {
			File file = new File(outputFile);
			if (fileMode == 0 && file.exists())
				throw new SqlException(303, "File already exists: " + outputFile + ".");
			fileStream = new FileOutputStream(file, fileMode == 2);
		}
		return fileStream;
	}

	//
	// writer component
	//

	/**
	 * What the first write does with an existing output file: 0 fails, 1 overwrites, 2 appends.
	 */
	public int getFileMode() {
		return fileMode;
	}

	public void setFileMode(int value) {
		fileMode = value;
	}

	/**
	 * The bytes written since the last reset while neither an output stream nor a file was set.
	 */
	public byte[] getOutputData() {
		return outputData.toByteArray();
	}

	public String getOutputFile() {
		return outputFile;
	}

	public void setOutputFile(String name) throws SqlException {
		closeOutput();
		outputFile = (name == null) ? "" : name;
	}

	public void setOutputStream(OutputStream stream) {
		outputStream = stream;
	}

	/**
	 * The format loadSchema reads (the codes of SchemaLoader2.loadSchema; 0 tells it by the file).
	 */
	public int getSchemaFormat() {
		return schemaFormat;
	}

	public void setSchemaFormat(int value) {
		schemaFormat = value;
	}

	public void loadSchema(InputStream stream) throws SqlException {
		ownSchemas.setRootName(loopIdentifier);
		ownSchemas.setNamespaceUri(rootElement);
		ownSchemas.setDefaultNamespace(schemaDictionaryFile);
		ownSchemas.loadStreamFormat(stream, schemaFormat);
	}

	/**
	 * Reads a schema file and writes it out again as the document the second name gives.
	 */
	public void compileSchema(String schemaFile, String targetFile) throws SqlException {
		SchemaParser parser = new SchemaParser();
		parser.setLoopMarker(loopIdentifier);
		parser.setRootElement(rootElement);
		parser.parse(schemaFile).createEmptyNode().writeDom(targetFile);
	}

	/**
	 * A setting "Name=Value" sets it, a plain "Name" asks for it.
	 */
	public String config(String setting) throws SqlException {
		return handleProperty(new AttributeParser(setting));
	}

	/**
	 * The names of the transaction schemas loaded here, one a line.
	 */
	public String getSchemaInfo() {
		StringBuilder sb = new StringBuilder();
		Vector schemas = ownSchemas.getSchemas();
		for (int i = 0; i < schemas.size(); i++) {
			if (schemas.get(i) instanceof EdiTransactionDef)
				sb.append(((EdiTransactionDef) schemas.get(i)).getName()).append("\r\n");
		}
		return sb.toString();
	}

	/**
	 * Ends the open interchange, if any, and starts a new one. A version, when given, is the
	 * standard's version the headers and transaction names are written for.
	 */
	public void startInterchange(String version) {
		flushGroup();
		resetInterchange();
		ensureInterchange();
		if (version != null && version.length() > 0)
			standard.setToken(version);
	}

	public void startSegment(String name) {
		beginElement(name, null, null, false);
	}

	/**
	 * Adds a simple element with the value to the open segment or header.
	 */
	public void writeElement(String value) {
		RepeatingField field = new RepeatingField();
		field.setCurrentValue(value);
		writeField(field, null);
	}

	public void skipElement() {
		writeField(new RepeatingField(), null);
	}

	/**
	 * Starts a composite element; its components follow, and endComposite adds it.
	 */
	public void startComposite() {
		composite = new RepeatingField();
	}

	public void writeComponent(String value) {
		if (composite == null)
			startComposite();
		DocumentNode component = new DocumentNode();
		component.setValue(value);
		composite.addChild(component);
	}

	public void skipComponent() {
		writeComponent("");
	}

	public void endComposite() {
		if (composite == null) return;
		RepeatingField field = composite;
		composite = null;
		writeField(field, null);
	}

	/**
	 * Writes a whole segment given as EDI text in the output's delimiters, ended by the segment
	 * terminator.
	 */
	public void writeSegment(String text) {
		ensureInterchange();
		writeHeaders();
		startDocument();
		DelimiterSet props = (delimiters != null) ? delimiters : standard.getProperties();
		char terminator = props.getSegmentTerminator();
		out.append(text);
		if (terminator != 0 && (text.length() == 0 || text.charAt(text.length() - 1) != terminator))
			out.append(terminator);
		lineEnd(terminator);
		if (txOpen)
			segmentCount++;
		flush();
	}

	/**
	 * Writes what is pending to the output, and flushes the output stream or file.
	 */
	public void flushOutput() throws SqlException {
		flush();
		try {
			if (outputStream != null)
				outputStream.flush();
			else if (fileStream != null)
				fileStream.flush();
		} catch (IOException e) {
			throw new SqlException(e, 303, SqlException.getMessageText(e));
		}
	}

	/**
	 * Writes what is pending and closes the output file; a stream the caller set stays open.
	 */
	public void closeOutput() throws SqlException {
		flushOutput();
		if (fileStream != null) {
			try {
				fileStream.close();
			} catch (IOException e) {
				throw new SqlException(e, 303, SqlException.getMessageText(e));
			} finally {
				fileStream = null;
			}
		}
	}

	/**
	 * Closes the output and drops the document, so the next interchange starts afresh.
	 */
	public void resetWriter() throws SqlException {
		closeOutput();
		composite = null;
		clearAll();
	}

	public void dispose() throws SqlException {
		resetWriter();
	}
}
