/*
 * Builds one EdifactReader with itself as the reader's event target, applies defaults in the
 * constructor, and then exposes the reader's state through getters and setters. The scope, schema
 * format and current level are plain int codes, each with a pair of methods that translate between
 * code and name. Item methods index the reader's element list and cast each entry to
 * RepeatingField. Events the reader raises come back through the report methods, and close
 * disposes the reader.
 */
package WelveVex;

import java.io.InputStream;

/**
 * Facade over an EdifactReader that turns its checked SqlException into the unchecked
 * ConnectionClosedException and forwards parse events to an optional listener.
 */
public class EdifactReaderFacade implements EdiEventListener
{
	/**
	 * Scope codes used by getScopeName and setScopeByName; for example SCOPE_TRANSACTION is 2,
	 * which getScopeName reports as "TRANSACTION".
	 */
	public static final int SCOPE_ENTIRE_DOCUMENT = 0;
	public static final int SCOPE_INTERCHANGE = 1;
	public static final int SCOPE_TRANSACTION = 2;
	public static final int SCOPE_NONE = 3;
	/**
	 * Schema format codes used by getFormatLabel and setFormatByName; FORMAT_AUTOMATIC, 0, is the
	 * constructor's default.
	 */
	public static final int FORMAT_AUTOMATIC = 0;
	public static final int FORMAT_BINARY = 1;
	public static final int FORMAT_BIZ_TALK = 2;
	public static final int FORMAT_SEF = 3;
	public static final int FORMAT_BOTS = 4;
	public static final int FORMAT_ALTOVA = 5;
	public static final int FORMAT_JSON = 6;
	/**
	 * Level codes returned by getLevel and named by getLevelName, from LEVEL_NONE at 0 to
	 * LEVEL_INTERCHANGE_FOOTER at 11.
	 */
	public static final int LEVEL_NONE = 0;
	public static final int LEVEL_INTERCHANGE = 1;
	public static final int LEVEL_FUNCTIONAL_GROUP = 2;
	public static final int LEVEL_TRANSACTION = 3;
	public static final int LEVEL_INTERCHANGE_HEADER = 4;
	public static final int LEVEL_FUNCTIONAL_GROUP_HEADER = 5;
	public static final int LEVEL_TRANSACTION_HEADER = 6;
	public static final int LEVEL_TRANSACTION_SEGMENT = 7;
	public static final int LEVEL_TRANSACTION_LOOP = 8;
	public static final int LEVEL_TRANSACTION_FOOTER = 9;
	public static final int LEVEL_FUNCTIONAL_GROUP_FOOTER = 10;
	public static final int LEVEL_INTERCHANGE_FOOTER = 11;
	/**
	 * Created once in the constructor and never replaced; every accessor calls straight into it.
	 */
	private EdifactReader reader = null;
	/**
	 * Read on each event, so setListener can swap or clear it at any time; while null, events are
	 * dropped.
	 */
	private EdiEventListener listener = null;

	public EdifactReaderFacade()
	{
		// Same as passing a null listener and a null owner.
		this((EdiEventListener)null);
	}

	public EdifactReaderFacade(EdiEventListener listener)
	{
		this(listener, (Object)null);
	}

	public EdifactReaderFacade(EdiEventListener listener, Object owner)
	{
		this.listener = listener;

		// building is true only while defaults are applied; the reader can use it to tell setup
		// from later calls.
		try {
			// The facade is the reader's event target and, when owner is null, its owner as well.
			this.reader = new EdifactReader(this, owner == null ? this : owner);
			this.reader.initializing = true;
			// Defaults go in this order: inactive, scope 0 (ENTIRE_DOCUMENT), empty input, format
			// 0 (AUTOMATIC), empty XPath; if one throws, the rest are skipped and the error is
			// dropped.
			this.reader.setActive(false);
			this.reader.setScope(0);
			this.reader.setInputData("");
			this.reader.setSchemaFormat(0);
			this.reader.setXPath("");
		} catch (SqlException e) {
		}

		// This runs even after a failed setup, so building never stays true; a throw from the
		// EdifactReader constructor would leave reader null here and fail this line.
		this.reader.initializing = false;
	}

	public void setListener(EdiEventListener value)
	{
		this.listener = value;
	}

	public int getScope()
	{
		return this.reader.getScope();
	}

	/**
	 * Translates the reader's scope code; a code outside 0 to 3 becomes ConnectionClosedException
	 * wrapping an SqlException that names the value.
	 */
	public String getScopeName()
	{
		try {
			int scope = this.getScope();
			switch (scope) {
				case 0:
					return "ENTIRE_DOCUMENT";
				case 1:
					return "INTERCHANGE";
				case 2:
					return "TRANSACTION";
				case 3:
					return "NONE";
				default:
					throw new SqlException("The Enum value '" + scope + "' is invalid.");
			}
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public void setScope(int mode)
	{
		try {
			this.reader.setScope(mode);
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Matching ignores case, so "transaction" selects 2; null or an unknown name throws
	 * ConnectionClosedException before setScope is called.
	 */
	public void setScopeByName(String text)
	{
		try {
			if (text == null) {
				throw new SqlException("The Enum string value can't be null.");
			}

			if (text.equalsIgnoreCase("ENTIRE_DOCUMENT")) {
				this.setScope(0);
			} else if (text.equalsIgnoreCase("INTERCHANGE")) {
				this.setScope(1);
			} else if (text.equalsIgnoreCase("TRANSACTION")) {
				this.setScope(2);
			} else {
				if (!text.equalsIgnoreCase("NONE")) {
					throw new SqlException("The Enum string value '" + text + "' is invalid.");
				}

				this.setScope(3);
			}
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getHeaderText()
	{
		// Returns the reader's summary.
		return this.reader.getSummary();
	}

	public String getDescription()
	{
		// Returns the reader's remaining data.
		return this.reader.getRemainingData();
	}

	public String getIdentifier()
	{
		// getIdentifier and setIdentifier read and write the reader's input data, which the
		// constructor sets to an empty string.
		return this.reader.getInputData();
	}

	public void setIdentifier(String value)
	{
		try {
			this.reader.setInputData(value);
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getFormatName()
	{
		// getFormatName and setDescription read and write the reader's file path.
		return this.reader.getFilePath();
	}

	public void setDescription(String enumText)
	{
		try {
			this.reader.setFilePath(enumText);
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public long getSize()
	{
		// Number of characters the reader has read.
		return this.reader.getCharsRead();
	}

	public int getFormatCode()
	{
		return this.reader.getSchemaFormat();
	}

	/**
	 * Translates the format code; for example 6 gives "JSON", and a code outside 0 to 6 throws
	 * ConnectionClosedException.
	 */
	public String getFormatLabel()
	{
		try {
			int format = this.getFormatCode();
			switch (format) {
				case 0:
					return "AUTOMATIC";
				case 1:
					return "BINARY";
				case 2:
					return "BIZ_TALK";
				case 3:
					return "SEF";
				case 4:
					return "BOTS";
				case 5:
					return "ALTOVA";
				case 6:
					return "JSON";
				default:
					throw new SqlException("The Enum value '" + format + "' is invalid.");
			}
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public void setFormatCode(int value)
	{
		try {
			this.reader.setSchemaFormat(value);
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Matching ignores case, so "bots" selects 4; null or an unknown name throws before
	 * setFormatCode is called.
	 */
	public void setFormatByName(String name)
	{
		try {
			if (name == null) {
				throw new SqlException("The Enum string value can't be null.");
			}

			if (name.equalsIgnoreCase("AUTOMATIC")) {
				this.setFormatCode(0);
			} else if (name.equalsIgnoreCase("BINARY")) {
				this.setFormatCode(1);
			} else if (name.equalsIgnoreCase("BIZ_TALK")) {
				this.setFormatCode(2);
			} else if (name.equalsIgnoreCase("SEF")) {
				this.setFormatCode(3);
			} else if (name.equalsIgnoreCase("BOTS")) {
				this.setFormatCode(4);
			} else if (name.equalsIgnoreCase("ALTOVA")) {
				this.setFormatCode(5);
			} else {
				if (!name.equalsIgnoreCase("JSON")) {
					throw new SqlException("The Enum string value '" + name + "' is invalid.");
				}

				this.setFormatCode(6);
			}
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public int getVersionCode()
	{
		// Returns the reader's current element count.
		return this.reader.getCurrentElementCount();
	}

	public int getItemCount()
	{
		// Size of the reader's element list; the item methods take indexes from 0 to this count
		// minus one.
		return this.reader.getElements().size();
	}

	/**
	 * The item methods index the reader's item list directly, so a bad index throws
	 * ArrayIndexOutOfBoundsException, and a non-RepeatingField item throws ClassCastException.
	 */
	public int getItemChildCount(int index)
	{
		return ((RepeatingField)this.reader.getElements().elementAt(index)).getChildCount();
	}

	public int getItemCurrentIndex(int index)
	{
		return ((RepeatingField)this.reader.getElements().elementAt(index)).getCurrentIndex();
	}

	/**
	 * Sets the current child index of the item at index; an SqlException from the item arrives as
	 * ConnectionClosedException.
	 */
	public void setItemCurrentIndex(int index, int value)
	{
		try {
			((RepeatingField)this.reader.getElements().elementAt(index)).setCurrentIndex(value);
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getItemCurrentValue(int index)
	{
		return ((RepeatingField)this.reader.getElements().elementAt(index)).getCurrentChildValue();
	}

	public String getItemSchemaTypeName(int index)
	{
		return ((RepeatingField)this.reader.getElements().elementAt(index)).getSchemaTypeName();
	}

	public String getItemSchemaNamespace(int index)
	{
		return ((RepeatingField)this.reader.getElements().elementAt(index)).getSchemaNamespace();
	}

	public String getItemChildKind(int index)
	{
		return ((RepeatingField)this.reader.getElements().elementAt(index)).getCurrentChildKind();
	}

	public String getItemChildText(int index)
	{
		return ((RepeatingField)this.reader.getElements().elementAt(index)).getCurrentChildText();
	}

	public String getItemTypeLabel(int index)
	{
		return ((RepeatingField)this.reader.getElements().elementAt(index)).getTypeLabel();
	}

	public String getItemDisplayName(int index)
	{
		return ((RepeatingField)this.reader.getElements().elementAt(index)).getDisplayName();
	}

	public int getItemRepeatCount(int position)
	{
		return ((RepeatingField)this.reader.getElements().elementAt(position)).getRepeatCount();
	}

	public int getItemRepeatIndex(int index)
	{
		return ((RepeatingField)this.reader.getElements().elementAt(index)).getRepeatIndex();
	}

	/**
	 * Sets the repeat index of the item at index, with SqlException wrapped the same way.
	 */
	public void setItemRepeatIndex(int index, int value)
	{
		try {
			((RepeatingField)this.reader.getElements().elementAt(index)).setRepeatIndex(value);
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getItemSchemaAnnotation(int index)
	{
		return ((RepeatingField)this.reader.getElements().elementAt(index)).getSchemaAnnotation();
	}

	public String getItemSchemaPrefix(int index)
	{
		return ((RepeatingField)this.reader.getElements().elementAt(index)).getSchemaPrefix();
	}

	public String getItemText(int index)
	{
		return ((RepeatingField)this.reader.getElements().elementAt(index)).getText();
	}

	public String getSourcePath()
	{
		// Returns the reader's current path.
		return this.reader.getCurrentPath();
	}

	public void setPath(String value)
	{
		try {
			// Sets the reader's XPath, throwing on failure; hasFormat tries the same through
			// trySetXPath and returns a boolean instead.
			this.reader.setXPath(value);
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getPathValue()
	{
		// Returns the reader's current name.
		return this.reader.getCurrentName();
	}

	public int getErrorCount()
	{
		// Returns the reader's current index.
		return this.reader.getCurrentIndex();
	}

	public int getLevel()
	{
		// Returns the reader's current type, whose LEVEL_ name getLevelName gives.
		return this.reader.getCurrentType();
	}

	public String getLevelName()
	{
		// For example 4 gives "INTERCHANGE_HEADER"; a code outside 0 to 11 throws
		// ConnectionClosedException.
		try {
			int level = this.getLevel();
			switch (level) {
				case 0:
					return "NONE";
				case 1:
					return "INTERCHANGE";
				case 2:
					return "FUNCTIONAL_GROUP";
				case 3:
					return "TRANSACTION";
				case 4:
					return "INTERCHANGE_HEADER";
				case 5:
					return "FUNCTIONAL_GROUP_HEADER";
				case 6:
					return "TRANSACTION_HEADER";
				case 7:
					return "TRANSACTION_SEGMENT";
				case 8:
					return "TRANSACTION_LOOP";
				case 9:
					return "TRANSACTION_FOOTER";
				case 10:
					return "FUNCTIONAL_GROUP_FOOTER";
				case 11:
					return "INTERCHANGE_FOOTER";
				default:
					throw new SqlException("The Enum value '" + level + "' is invalid.");
			}
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getFormatSpec()
	{
		// getFormatSpec and getLabel return the reader's current value and current text.
		return this.reader.getCurrentValue();
	}

	public String getLabel()
	{
		return this.reader.getCurrentText();
	}

	public void setNamedValue(String name, String value)
	{
		try {
			// Passes name and value to the reader's exportSchema.
			this.reader.exportSchema(name, value);
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getNamedValue(String name)
	{
		try {
			// Passes name to the reader's config and returns its answer.
			return this.reader.config(name);
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getSourceText()
	{
		try {
			// getSourceText, getSourceName and getRawText return the reader's printed schemas, XML
			// document and XML output.
			return this.reader.getPrintedSchemas();
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getSourceName()
	{
		try {
			return this.reader.getXmlDocument();
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public void reset()
	{
		try {
			// Calls the reader's validateComplete; finishParse is the method that calls the
			// reader's reset.
			this.reader.validateComplete();
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getRawText()
	{
		try {
			return this.reader.getXmlOutput();
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public boolean hasNamedValue(String name)
	{
		try {
			return this.reader.hasXPath(name);
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public void setSourcePath(String value)
	{
		try {
			// Loads a schema from the given string through the reader's loadSchema.
			this.reader.loadSchema(value);
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public void setInputStream(InputStream stream)
	{
		try {
			// Passes the stream to the reader's loadSchema; loadSchema(InputStream) below is the
			// method that calls the reader's setInputStream.
			this.reader.loadSchema(stream);
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public void parse()
	{
		try {
			// Events the reader raises while parsing come back through the report methods below.
			this.reader.parse();
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public void finishParse()
	{
		try {
			this.reader.reset();
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public void loadSchema(InputStream stream)
	{
		try {
			// Sets the reader's input stream.
			this.reader.setInputStream(stream);
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public boolean hasFormat(String name)
	{
		try {
			return this.reader.trySetXPath(name);
		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * The null check lets close run safely even when setup failed before the reader was made.
	 */
	public void close()
	{
		try {
			if (this.reader != null) {
				this.reader.dispose();
			}

		} catch (SqlException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Each report method passes its arguments unchanged and in the same order to the listener
	 * method of the same name.
	 */
	@Override
	public void reportElement(String path, String elementId, int position, String rawValueLiteral)
	{
		if (this.listener != null) {
			this.listener.reportElement(path, elementId, position, rawValueLiteral);
		}

	}

	@Override
	public void reportSegment(String path, String segmentName, String rawSegmentText)
	{
		if (this.listener != null) {
			this.listener.reportSegment(path, segmentName, rawSegmentText);
		}

	}

	@Override
	public void reportSegmentEnd()
	{
		if (this.listener != null) {
			this.listener.reportSegmentEnd();
		}

	}

	@Override
	public void reportComposite(String path, String groupId, int position, String quoteChar)
	{
		if (this.listener != null) {
			this.listener.reportComposite(path, groupId, position, quoteChar);
		}

	}

	@Override
	public void reportError(int errorCode, String message)
	{
		if (this.listener != null) {
			this.listener.reportError(errorCode, message);
		}

	}

	@Override
	public void reportInfo(String container, String detail)
	{
		if (this.listener != null) {
			this.listener.reportInfo(container, detail);
		}

	}

	@Override
	public void reportTransaction(String containerId, String transactionName, String branch, String direction)
	{
		if (this.listener != null) {
			this.listener.reportTransaction(containerId, transactionName, branch, direction);
		}

	}

	@Override
	public void reportGroup(String containerId, String groupName, String rawGroupText)
	{
		if (this.listener != null) {
			this.listener.reportGroup(containerId, groupName, rawGroupText);
		}

	}

	@Override
	public void reportElementValue(String targetValue, String messageFragment, String elementName)
	{
		if (this.listener != null) {
			this.listener.reportElementValue(targetValue, messageFragment, elementName);
		}

	}

	@Override
	public void reportSegmentName(String detail)
	{
		if (this.listener != null) {
			this.listener.reportSegmentName(detail);
		}

	}

	@Override
	public void reportSubElement(String target, String xpath, String valueToHandle, String extra)
	{
		if (this.listener != null) {
			this.listener.reportSubElement(target, xpath, valueToHandle, extra);
		}

	}

	@Override
	public void reportSyntaxError(int segIndex, String msg, int elemPos, String subElemName, String elemXPath, String errorLocationPath, String errorDescription, int errorCode)
	{
		if (this.listener != null) {
			this.listener.reportSyntaxError(segIndex, msg, elemPos, subElemName, elemXPath, errorLocationPath, errorDescription, errorCode);
		}

	}
}
