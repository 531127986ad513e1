package WelveVex;

import java.io.InputStream;

/**
 * EDI reader that wraps the parser and forwards its events to a listener.
 */
public class OdetteReaderFacade implements EdiEventListener {

	/**
	 * The filter scope value.
	 */
	public static final int SCOPE_ENTIRE_DOCUMENT = 0;
	
	/**
	 * The filter scope value.
	 */
	public static final int SCOPE_INTERCHANGE = 1;
	
	/**
	 * The filter scope value.
	 */
	public static final int SCOPE_TRANSACTION = 2;
	
	/**
	 * The filter scope value.
	 */
	public static final int SCOPE_NONE = 3;

	
	
	/**
	 * The format value.
	 */
	public static final int FORMAT_AUTOMATIC = 0;
	
	/**
	 * The format value.
	 */
	public static final int FORMAT_BINARY = 1;
	
	/**
	 * The format value.
	 */
	public static final int FORMAT_BIZ_TALK = 2;
	
	/**
	 * The format value.
	 */
	public static final int FORMAT_SEF = 3;
	
	/**
	 * The format value.
	 */
	public static final int FORMAT_BOTS = 4;
	
	/**
	 * The format value.
	 */
	public static final int FORMAT_ALTOVA = 5;
	
	/**
	 * The format value.
	 */
	public static final int FORMAT_JSON = 6;

	
	
	/**
	 * The envelope level value.
	 */
	public static final int LEVEL_NONE = 0;
	
	/**
	 * The envelope level value.
	 */
	public static final int LEVEL_INTERCHANGE = 1;
	
	/**
	 * The envelope level value.
	 */
	public static final int LEVEL_FUNCTIONAL_GROUP = 2;
	
	/**
	 * The envelope level value.
	 */
	public static final int LEVEL_TRANSACTION = 3;
	
	/**
	 * The envelope level value.
	 */
	public static final int LEVEL_INTERCHANGE_HEADER = 4;
	
	/**
	 * The envelope level value.
	 */
	public static final int LEVEL_FUNCTIONAL_GROUP_HEADER = 5;
	
	/**
	 * The envelope level value.
	 */
	public static final int LEVEL_TRANSACTION_HEADER = 6;
	
	/**
	 * The envelope level value.
	 */
	public static final int LEVEL_TRANSACTION_SEGMENT = 7;
	
	/**
	 * The envelope level value.
	 */
	public static final int LEVEL_TRANSACTION_LOOP = 8;
	
	/**
	 * The envelope level value.
	 */
	public static final int LEVEL_TRANSACTION_FOOTER = 9;
	
	/**
	 * The envelope level value.
	 */
	public static final int LEVEL_FUNCTIONAL_GROUP_FOOTER = 10;
	
	/**
	 * The envelope level value.
	 */
	public static final int LEVEL_INTERCHANGE_FOOTER = 11;

	
	/**
	 * Created once in the constructor and never reassigned, so every accessor below assumes it is
	 * non-null.
	 */
	private OdetteReader parser = null;

	/**
	 * May be null; every parser callback checks it before forwarding, so events are dropped while
	 * no listener is set.
	 */
	private MetaDataSink2 listener = null;

	/**
	 * Creates a reader without a listener.
	 */
	public OdetteReaderFacade() {
		// A null listener is allowed; parser events are discarded until setListener supplies one.
		this(null);
	}

	/**
	 * Creates a reader with the given listener.
	 */
	public OdetteReaderFacade(MetaDataSink2 listener) {
		// Passing null as parent makes the reader act as the parser's parent.
		this(listener, null);
	}

	/**
	 * Creates a reader with the given listener and parent; the reader itself is
	 * used as parent when none is given.
	 */
	public OdetteReaderFacade(MetaDataSink2 listener, Object parent) {
		this.listener = listener;
		try {
			// The reader is passed as the parser's event handler, so parser events come back
			// through the on* methods below.
			parser = new OdetteReader(this, parent == null ? this : parent);
			// The flag is raised while defaults are applied and lowered after the try block, even
			// when a setter throws.
			parser.initializing = true;
			parser.setActive(false);
			// 0 is SCOPE_ENTIRE_DOCUMENT and 0 for the format below is FORMAT_AUTOMATIC.
			parser.setScope(0);
			parser.setInputData("");
			parser.setSchemaFormat(0);
			parser.setXPath("");
		} catch (SqlException ignored) { }
		// This runs after the catch, so initialization ends even if a default setter failed. A
		// failure in the constructor itself is not caught and leaves parser null.
		parser.initializing = false;
	}

	/**
	 * Sets the listener.
	 */
	public void setListener(MetaDataSink2 listener) {
		// Can be changed or cleared at any time; only events raised after the change reach the new
		// listener.
		this.listener = listener;
	}

	
	
	
	/**
	 * The filter scope property.
	 */
	public int getScope() {
		return parser.getScope();
	}
	
	/**
	 * The filter scope property.
	 */
	public String getScopeName() {
		try {
			int scope = getScope();
			// Names match the SCOPE_* constants one for one. Any other value the parser reports
			// raises an unchecked WrappedDriverException, not a checked one.
			switch (scope) {
				case SCOPE_ENTIRE_DOCUMENT:
					return "ENTIRE_DOCUMENT";
				case SCOPE_INTERCHANGE:
					return "INTERCHANGE";
				case SCOPE_TRANSACTION:
					return "TRANSACTION";
				case SCOPE_NONE:
					return "NONE";
			}
			// Reached only when no case matched, because every case returns.
			throw new SqlException("The Enum value '" + scope + "' is invalid.");
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}
	
	/**
	 * The filter scope property.
	 */
	public void setScope(final int scope) {
		try {
			parser.setScope(scope);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}
	
	/**
	 * The filter scope property.
	 */
	public void setScopeName(final String scopeStr) {
		try {
			// Null is rejected explicitly so the equalsIgnoreCase calls below never run on null.
			if (scopeStr == null) {
				throw new SqlException("The Enum string value can't be null.");
			} else if (scopeStr.equalsIgnoreCase("ENTIRE_DOCUMENT")) {
				setScope(SCOPE_ENTIRE_DOCUMENT);
			} else if (scopeStr.equalsIgnoreCase("INTERCHANGE")) {
				setScope(SCOPE_INTERCHANGE);
			} else if (scopeStr.equalsIgnoreCase("TRANSACTION")) {
				setScope(SCOPE_TRANSACTION);
			} else if (scopeStr.equalsIgnoreCase("NONE")) {
				setScope(SCOPE_NONE);
			} else {
				throw new SqlException("The Enum string value '" + scopeStr + "' is invalid.");
			}
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}
	
	

	/**
	 *  The segment terminator property.
	 */
	public String getSegmentTerminator() {
		return parser.getSummary();
	}

	/**
	 *  The field separator property.
	 */
	public String getFieldSeparator() {
		return parser.getRemainingData();
	}

	/**
	 *  The component separator property.
	 */
	public String getComponentSeparator() {
		return parser.getInputData();
	}

	/**
	 *  The segment terminator property.
	 */
	public void setSegmentTerminator(final String segmentTerminator) {
		try {
			parser.setInputData(segmentTerminator);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 *  The release char property.
	 */
	public String getReleaseChar() {
		return parser.getFilePath();
	}

	/**
	 *  The field separator property.
	 */
	public void setFieldSeparator(final String fieldSeparator) {
		try {
			parser.setFilePath(fieldSeparator);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * The source size.
	 */
	public long getSize() {
		return parser.getCharsRead();
	}

	
	
	/**
	 * The format property.
	 */
	public int getFormat() {
		return parser.getSchemaFormat();
	}

	/**
	 * The format property.
	 */
	public String getFormatName() {
		try {
			int format = getFormat();
			// Names match the FORMAT_* constants 0 to 6; any other value raises
			// WrappedDriverException.
			switch (format) {
				case FORMAT_AUTOMATIC:
					return "AUTOMATIC";
				case FORMAT_BINARY:
					return "BINARY";
				case FORMAT_BIZ_TALK:
					return "BIZ_TALK";
				case FORMAT_SEF:
					return "SEF";
				case FORMAT_BOTS:
					return "BOTS";
				case FORMAT_ALTOVA:
					return "ALTOVA";
				case FORMAT_JSON:
					return "JSON";
			}
			throw new SqlException("The Enum value '" + format + "' is invalid.");
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * The format property.
	 */
	public void setFormat(final int format) {
		try {
			parser.setSchemaFormat(format);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * The format property.
	 */
	public void setFormatName(final String formatStr) {
		try {
			if (formatStr == null) {
				throw new SqlException("The Enum string value can't be null.");
			} else if (formatStr.equalsIgnoreCase("AUTOMATIC")) {
				setFormat(FORMAT_AUTOMATIC);
			} else if (formatStr.equalsIgnoreCase("BINARY")) {
				setFormat(FORMAT_BINARY);
			} else if (formatStr.equalsIgnoreCase("BIZ_TALK")) {
				setFormat(FORMAT_BIZ_TALK);
			} else if (formatStr.equalsIgnoreCase("SEF")) {
				setFormat(FORMAT_SEF);
			} else if (formatStr.equalsIgnoreCase("BOTS")) {
				setFormat(FORMAT_BOTS);
			} else if (formatStr.equalsIgnoreCase("ALTOVA")) {
				setFormat(FORMAT_ALTOVA);
			} else if (formatStr.equalsIgnoreCase("JSON")) {
				setFormat(FORMAT_JSON);
			} else {
				throw new SqlException("The Enum string value '" + formatStr + "' is invalid.");
			}
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}


	
	/**
	 * The version.
	 */
	public int getVersion() {
		return parser.getCurrentElementCount();
	}

	
	
	/**
	 * The group element count.
	 */
	public int getGroupCount() {
		// Group accessors below index this same collection; an index outside 0 to
		// getGroupCount()-1 fails in elementAt.
		return parser.getElements().size();
	}
	
	/**
	 * The child count of the group at the given index.
	 */
	public int getChildCountAt(final int index) {
		// Every element of the group collection is assumed to be a RepeatingField; anything else
		// makes this cast throw.
		return ((RepeatingField) parser.getElements().elementAt(index)).getChildCount();
	}
	
	/**
	 * The current index of the group at the given index.
	 */
	public int getCurrentIndexAt(final int index) {
		return ((RepeatingField) parser.getElements().elementAt(index)).getCurrentIndex();
	}
	
	/**
	 * Sets the current index of the group at the given index.
	 */
	public void setCurrentIndexAt(final int index, final int value) {
		try {
			((RepeatingField) parser.getElements().elementAt(index)).setCurrentIndex(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}
	
	/**
	 * Returns the current value of the group at the given index.
	 */
	public String getCurrentValueAt(final int index) {
		return ((RepeatingField) parser.getElements().elementAt(index)).getCurrentChildValue();
	}
	
	/**
	 * Field Schema type name.
	 */
	public String getSchemaTypeNameAt(final int index) {
		return ((RepeatingField) parser.getElements().elementAt(index)).getSchemaTypeName();
	}
	
	/**
	 * Field or node schema name space.
	 */
	public String getSchemaNamespaceAt(final int index) {
		return ((RepeatingField) parser.getElements().elementAt(index)).getSchemaNamespace();
	}
	
	/**
	 * Returns the kind of the group at the given index.
	 */
	public String getKindAt(final int index) {
		return ((RepeatingField) parser.getElements().elementAt(index)).getCurrentChildKind();
	}
	
	/**
	 * Returns the current child text of the group at the given index.
	 */
	public String getCurrentChildTextAt(final int index) {
		return ((RepeatingField) parser.getElements().elementAt(index)).getCurrentChildText();
	}
	
	/**
	 * Returns the type label of the group at the given index.
	 */
	public String getTypeLabelAt(final int index) {
		return ((RepeatingField) parser.getElements().elementAt(index)).getTypeLabel();
	}
	
	/**
	 * The child name.
	 */
	public String getNameAt(final int index) {
		return ((RepeatingField) parser.getElements().elementAt(index)).getDisplayName();
	}
	
	/**
	 * Returns the repeat count of the group at the given index.
	 */
	public int getRepeatCountAt(final int index) {
		return ((RepeatingField) parser.getElements().elementAt(index)).getRepeatCount();
	}
	
	/**
	 * Returns the repeat index of the group at the given index.
	 */
	public int getRepeatIndexAt(final int index) {
		return ((RepeatingField) parser.getElements().elementAt(index)).getRepeatIndex();
	}
	
	/**
	 * Sets the repeat index of the group at the given index.
	 */
	public void setRepeatIndexAt(final int index, final int value) {
		try {
			((RepeatingField) parser.getElements().elementAt(index)).setRepeatIndex(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}
	
	/**
	 * Returns the schema annotation of the group at the given index.
	 */
	public String getSchemaAnnotationAt(final int index) {
		return ((RepeatingField) parser.getElements().elementAt(index)).getSchemaAnnotation();
	}
	
	/**
	 * Returns the schema prefix of the group at the given index.
	 */
	public String getSchemaPrefixAt(final int index) {
		return ((RepeatingField) parser.getElements().elementAt(index)).getSchemaPrefix();
	}
	
	/**
	 * Returns the text of the group at the given index.
	 */
	public String getTextAt(final int index) {
		return ((RepeatingField) parser.getElements().elementAt(index)).getText();
	}
	
	/**
	 * Returns field repetition separator.
	 */
	public String getRepetitionSeparator() {
		return parser.getCurrentPath();
	}
	
	/**
	 * Sets format specific parameters.
	 */
	public void setFormatSpecific(final String formatSpecificStr) {
		try {
			parser.setXPath(formatSpecificStr);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}
	
	/**
	 * Returns the date format.
	 */
	public String getDateFormat() {
		return parser.getCurrentName();
	}
	
	/**
	 * Returns the syntax version.
	 */
	public int getSyntaxVersion() {
		return parser.getCurrentIndex();
	}
	
	/**
	 * Returns the envelope level.
	 */
	public int getEnvelopeLevel() {
		return parser.getCurrentType();
	}
	
	/**
	 * Returns the envelope level name.
	 */
	public String getEnvelopeLevelName() {
		try {
			int level = getEnvelopeLevel();
			// Names match the LEVEL_* constants 0 to 11; any other value raises
			// WrappedDriverException.
			switch (level) {
				case LEVEL_NONE:
					return "NONE";
				case LEVEL_INTERCHANGE:
					return "INTERCHANGE";
				case LEVEL_FUNCTIONAL_GROUP:
					return "FUNCTIONAL_GROUP";
				case LEVEL_TRANSACTION:
					return "TRANSACTION";
				case LEVEL_INTERCHANGE_HEADER:
					return "INTERCHANGE_HEADER";
				case LEVEL_FUNCTIONAL_GROUP_HEADER:
					return "FUNCTIONAL_GROUP_HEADER";
				case LEVEL_TRANSACTION_HEADER:
					return "TRANSACTION_HEADER";
				case LEVEL_TRANSACTION_SEGMENT:
					return "TRANSACTION_SEGMENT";
				case LEVEL_TRANSACTION_LOOP:
					return "TRANSACTION_LOOP";
				case LEVEL_TRANSACTION_FOOTER:
					return "TRANSACTION_FOOTER";
				case LEVEL_FUNCTIONAL_GROUP_FOOTER:
					return "FUNCTIONAL_GROUP_FOOTER";
				case LEVEL_INTERCHANGE_FOOTER:
					return "INTERCHANGE_FOOTER";
			}
			throw new SqlException("The Enum value '" + level + "' is invalid.");
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}
	
	/**
	 * Returns sub element separator.
	 */
	public String getSubElementSeparator() {
		return parser.getCurrentValue();
	}
	
	/**
	 * Returns the authorization value.
	 */
	public String getAuthorization() {
		return parser.getCurrentText();
	}

	/**
	 * Sets the option value.
	 */
	public void setOption(final String name, final String value) {
		try {
			parser.exportSchema(name, value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Returns the option value.
	 */
	public String getOption(final String name) {
		try {
			return parser.config(name);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Returns the control number.
	 */
	public String getControlNumber() {
		try {
			return parser.getPrintedSchemas();
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Returns the security information.
	 */
	public String getSecurityInfo() {
		try {
			return parser.getXmlDocument();
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Resets the parser state.
	 */
	public void reset() {
		try {
			parser.validateComplete();
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	
	
	/**
	 * Returns the password.
	 */
	public String getPassword() {
		try {
			return parser.getXmlOutput();
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}
	
	/**
	 * Returns whether the parser has the given XPath.
	 */
	public boolean hasXPath(final String xpath) {
		try {
			return parser.hasXPath(xpath);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}
	
	/**
	 * The filter XPath property.
	 */
	public void setXPath(final String xpath) {
		try {
			parser.loadSchema(xpath);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}
	
	/**
	 * Sets the input stream.
	 */
	public void setInputStream(final InputStream input) {
		try {
			parser.loadSchema(input);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Parses the source.
	 */
	public void parse() {
		try {
			parser.parse();
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Resets the parser.
	 */
	public void resetParser() {
		try {
			parser.reset();
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}
	
	/**
	 * Parses the given input stream.
	 */
	public void parseInput(final InputStream input) {
		try {
			parser.setInputStream(input);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}
	
	/**
	 * Tries to set the given XPath.
	 */
	public boolean trySetXPath(final String xpath) {
		try {
			return parser.trySetXPath(xpath);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}
	
	/**
	 * Closes the reader.
	 */
	public void close() {
		try {
			// The null check lets close be called on a reader whose parser was never created.
			if (parser != null) {
				parser.dispose();
			}
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}
	
	
	
	// Parser callbacks, forwarded to the listener when one is set.

	@Override
	public void reportComposite(String name, String path, int repeat, String label) {
		if (listener != null) {
			listener.addIndex(name, path, repeat, label);
		}
	}

	@Override
	public void reportElementValue(String name, String kind, String language) {
		if (listener != null) {
			listener.addRow(name, kind, language);
		}
	}
	
	@Override
	public void reportSegmentEnd() {
		if (listener != null) {
			listener.flush();
		}
	}
	
	@Override
	public void reportElement(String label, String kind, int repeat, String language) {
		if (listener != null) {
			listener.updateIndex(label, kind, repeat, language);
		}
	}
	
	@Override
	public void reportError(int repeat, String text) {
		if (listener != null) {
			listener.setRow(repeat, text);
		}
	}
	
	@Override
	public void reportInfo(String segmentValue, String segmentTerminator) {
		if (listener != null) {
			listener.addKey(segmentValue, segmentTerminator);
		}
	}
	
	@Override
	public void reportSubElement(String kind, String path, String separator, String value) {
		if (listener != null) {
			listener.addForeignKey(kind, path, separator, value);
		}
	}
	
	@Override
	public void reportGroup(String header, String data, String language) {
		if (listener != null) {
			listener.updateRow(header, data, language);
		}
	}
	
	@Override
	public void reportSegment(String segmentName, String value, String language) {
		if (listener != null) {
			listener.deleteRow(segmentName, value, language);
		}
	}
	
	@Override
	public void reportSegmentName(String name) {
		if (listener != null) {
			listener.addName(name);
		}
	}
	
	@Override
	public void reportTransaction(String xmlSnippet, String contentType, String encoding, String startTag) {
		if (listener != null) {
			listener.updateForeignKey(xmlSnippet, contentType, encoding, startTag);
		}
	}
	
	@Override
	public void reportSyntaxError(int envelopeType, String uid, int segmentCount, String startTag,
			String endTag, String format, String filter, int version) {
		if (listener != null) {
			listener.addColumn(envelopeType, uid, segmentCount, startTag, endTag, format,
					filter, version);
		}
	}

}
