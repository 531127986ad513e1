/*
 * Exposes one TradacomsReader through named getters and setters, integer code constants with name
 * conversions, per-segment accessors and lifecycle calls. The engine is created in the constructor
 * and shared by every method. Accessor names often differ from the engine calls they make, so each
 * comment names the call. Segment accessors index the engine's element vector and cast the entry
 * to RepeatingField. Events go the other way: the engine reports to this facade, which forwards
 * each one to the current listener or drops it when none is set.
 */
package WelveVex;

import java.io.InputStream;

/**
 * Wraps TradacomsReader, turning its SqlException into WrappedDriverException, and passes engine events
 * on to an optional listener.
 */
public class TradacomsReaderFacade implements EdiEventListener
{

    /**
     * Scope codes 0 to 3; getScopeName and setScopeName convert them to and from names such as
     * "ENTIRE_DOCUMENT".
     */
    public static final int ENTIRE_DOCUMENT_MODE = 0;
    public static final int INTERCHANGE_MODE = 1;
    public static final int TRANSACTION_MODE = 2;
    public static final int NONE_MODE = 3;
    /**
     * Schema format codes 0 to 6, converted by getFormatName and setFormatName.
     */
    public static final int AUTOMATIC_FORMAT = 0;
    public static final int BINARY_FORMAT = 1;
    public static final int BIZ_TALK_FORMAT = 2;
    public static final int SEF_FORMAT = 3;
    public static final int BOTS_FORMAT = 4;
    public static final int ALTOVA_FORMAT = 5;
    public static final int JSON_FORMAT = 6;
    /**
     * Type codes 0 to 11 returned by getState; getStateName gives each one's name and throws for
     * any other value.
     */
    public static final int NONE_TYPE = 0;
    public static final int INTERCHANGE_TYPE = 1;
    public static final int FUNCTIONAL_GROUP_TYPE = 2;
    public static final int TRANSACTION_TYPE = 3;
    public static final int INTERCHANGE_HEADER_TYPE = 4;
    public static final int FUNCTIONAL_GROUP_HEADER_TYPE = 5;
    public static final int TRANSACTION_HEADER_TYPE = 6;
    public static final int TRANSACTION_SEGMENT_TYPE = 7;
    public static final int TRANSACTION_LOOP_TYPE = 8;
    public static final int TRANSACTION_FOOTER_TYPE = 9;
    public static final int FUNCTIONAL_GROUP_FOOTER_TYPE = 10;
    public static final int INTERCHANGE_FOOTER_TYPE = 11;
    /**
     * Built once in the constructor; finish is the only method that checks it for null.
     */
    private TradacomsReader engine = null;

    /**
     * May be null, in which case every report method discards its event.
     */
    private EdiEventListener listener = null;

    public TradacomsReaderFacade()
    {
        this((EdiEventListener) null);
    }

    public TradacomsReaderFacade(EdiEventListener parserEvents)
    {
        this(parserEvents, null);
    }

    /**
     * The facade passes itself to the engine as the first argument, so engine events come back
     * through the report methods below. A null userData is replaced by the facade itself.
     */
    public TradacomsReaderFacade(EdiEventListener parserEvents, Object userData)
    {
        listener = parserEvents;
        try
        {
            engine = new TradacomsReader(this, (userData == null) ? this : userData);
            // Default setup runs with initializing raised: scope 0, empty input data, automatic
            // format and empty XPath. A SqlException here is dropped, and initializing is lowered
            // outside the try so it is cleared either way.
            engine.initializing = true;
            engine.setActive(false);
            engine.setScope(ENTIRE_DOCUMENT_MODE);
            engine.setInputData("");
            engine.setSchemaFormat(AUTOMATIC_FORMAT);
            engine.setXPath("");
        }
        catch (SqlException ex)
        {
            // Suppress
        }

        engine.initializing = false;
    }

    /**
     * Can swap or clear the listener at any time; only events reported after the call reach the
     * new one.
     */
    public void setListener(EdiEventListener parserEvents)
    {
        listener = parserEvents;
    }

    /**
     * Returns the raw engine code with no range check; getScopeName is the call that rejects codes
     * outside 0 to 3.
     */
    public int getScope()
    {
        return engine.getScope();
    }

    public String getScopeName()
    {
        try
        {
            int scope = getScope();
            // For example, 2 gives "TRANSACTION". Any other code throws a SqlException that the
            // catch below rewraps as WrappedDriverException.
            switch (scope)
            {
                case ENTIRE_DOCUMENT_MODE:
                    return "ENTIRE_DOCUMENT";
                case INTERCHANGE_MODE:
                    return "INTERCHANGE";
                case TRANSACTION_MODE:
                    return "TRANSACTION";
                case NONE_MODE:
                    return "NONE";
                default:
                    throw new SqlException("The Enum value '" + scope + "' is invalid.");
            }
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Passes the code to the engine unchanged; any checking of its range is left to the engine.
     */
    public void setScope(int scope)
    {
        try
        {
            engine.setScope(scope);
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Matching ignores case, so "interchange" sets code 1. A null or unknown name throws.
     */
    public void setScopeName(String scopeName)
    {
        try
        {
            if (scopeName == null)
            {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (scopeName.equalsIgnoreCase("ENTIRE_DOCUMENT"))
            {
                setScope(ENTIRE_DOCUMENT_MODE);
            }
            else if (scopeName.equalsIgnoreCase("INTERCHANGE"))
            {
                setScope(INTERCHANGE_MODE);
            }
            else if (scopeName.equalsIgnoreCase("TRANSACTION"))
            {
                setScope(TRANSACTION_MODE);
            }
            else if (scopeName.equalsIgnoreCase("NONE"))
            {
                setScope(NONE_MODE);
            }
            else
            {
                throw new SqlException("The Enum string value '" + scopeName + "' is invalid.");
            }
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns engine.getSummary().
     */
    public String getDescription()
    {
        return engine.getSummary();
    }

    /**
     * Returns engine.getRemainingData().
     */
    public String getName()
    {
        return engine.getRemainingData();
    }

    /**
     * Reads the engine's input data, the same value setSourcePath writes; the constructor starts
     * it as "".
     */
    public String getSourcePath()
    {
        return engine.getInputData();
    }

    public void setSourcePath(String sourcePath)
    {
        try
        {
            engine.setInputData(sourcePath);
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Reads engine.getFilePath(), the value setTitle writes.
     */
    public String getTitle()
    {
        return engine.getFilePath();
    }

    public void setTitle(String title)
    {
        try
        {
            engine.setFilePath(title);
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns engine.getCharsRead().
     */
    public long getSize()
    {
        return engine.getCharsRead();
    }

    /**
     * Returns the schema format code that setFormat writes and getFormatName converts.
     */
    public int getLimit()
    {
        return engine.getSchemaFormat();
    }

    public String getFormatName()
    {
        try
        {
            int format = getLimit();
            // For example, 6 gives "JSON"; any code outside 0 to 6 throws.
            switch (format)
            {
                case AUTOMATIC_FORMAT:
                    return "AUTOMATIC";
                case BINARY_FORMAT:
                    return "BINARY";
                case BIZ_TALK_FORMAT:
                    return "BIZ_TALK";
                case SEF_FORMAT:
                    return "SEF";
                case BOTS_FORMAT:
                    return "BOTS";
                case ALTOVA_FORMAT:
                    return "ALTOVA";
                case JSON_FORMAT:
                    return "JSON";
                default:
                    throw new SqlException("The Enum value '" + format + "' is invalid.");
            }
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    public void setFormat(int format)
    {
        try
        {
            engine.setSchemaFormat(format);
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Matching ignores case but needs the underscore: "biz_talk" sets code 2, while "BIZTALK"
     * throws.
     */
    public void setFormatName(String formatName)
    {
        try
        {
            if (formatName == null)
            {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (formatName.equalsIgnoreCase("AUTOMATIC"))
            {
                setFormat(AUTOMATIC_FORMAT);
            }
            else if (formatName.equalsIgnoreCase("BINARY"))
            {
                setFormat(BINARY_FORMAT);
            }
            else if (formatName.equalsIgnoreCase("BIZ_TALK"))
            {
                setFormat(BIZ_TALK_FORMAT);
            }
            else if (formatName.equalsIgnoreCase("SEF"))
            {
                setFormat(SEF_FORMAT);
            }
            else if (formatName.equalsIgnoreCase("BOTS"))
            {
                setFormat(BOTS_FORMAT);
            }
            else if (formatName.equalsIgnoreCase("ALTOVA"))
            {
                setFormat(ALTOVA_FORMAT);
            }
            else if (formatName.equalsIgnoreCase("JSON"))
            {
                setFormat(JSON_FORMAT);
            }
            else
            {
                throw new SqlException("The Enum string value '" + formatName + "' is invalid.");
            }
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns engine.getCurrentElementCount().
     */
    public int getFlags()
    {
        return engine.getCurrentElementCount();
    }

    /**
     * Size of the engine's element vector; valid segment indexes run from 0 to this value minus 1.
     */
    public int getSegmentCount()
    {
        return engine.getElements().size();
    }

    /**
     * Like every segment accessor, this fetches the entry with Vector.elementAt and casts it to
     * RepeatingField. An index out of range throws ArrayIndexOutOfBoundsException unwrapped, since
     * only SqlException is caught, and only the setters catch it. This one returns the child
     * count.
     */
    public int getSegmentLevel(int segment)
    {
        return ((RepeatingField)engine.getElements().elementAt(segment)).getChildCount();
    }

    /**
     * Returns the entry's current index, the value setSegmentPosition writes.
     */
    public int getSegmentPosition(int segment)
    {
        return ((RepeatingField)engine.getElements().elementAt(segment)).getCurrentIndex();
    }

    public void setSegmentPosition(int segment, int position)
    {
        try
        {
            ((RepeatingField)engine.getElements().elementAt(segment)).setCurrentIndex(position);
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the entry's current child value.
     */
    public String getSegmentTag(int segment)
    {
        return ((RepeatingField)engine.getElements().elementAt(segment)).getCurrentChildValue();
    }

    /**
     * Returns the entry's schema type name; the next accessor returns its schema namespace.
     */
    public String getSegmentName(int segment)
    {
        return ((RepeatingField)engine.getElements().elementAt(segment)).getSchemaTypeName();
    }

    public String getSegmentDescription(int segment)
    {
        return ((RepeatingField)engine.getElements().elementAt(segment)).getSchemaNamespace();
    }

    /**
     * Returns the entry's current child kind; the next accessor returns its current child text.
     */
    public String getSegmentVersion(int segment)
    {
        return ((RepeatingField)engine.getElements().elementAt(segment)).getCurrentChildKind();
    }

    public String getSegmentRelease(int segment)
    {
        return ((RepeatingField)engine.getElements().elementAt(segment)).getCurrentChildText();
    }

    /**
     * Returns the entry's type label; the next accessor returns its display name.
     */
    public String getSegmentId(int segment)
    {
        return ((RepeatingField)engine.getElements().elementAt(segment)).getTypeLabel();
    }

    public String getSegmentCode(int segment)
    {
        return ((RepeatingField)engine.getElements().elementAt(segment)).getDisplayName();
    }

    /**
     * Returns the entry's repeat index, the value setSegmentMinOccurs writes; the next accessor
     * returns the repeat count.
     */
    public int getSegmentMinOccurs(int segment)
    {
        return ((RepeatingField)engine.getElements().elementAt(segment)).getRepeatIndex();
    }

    public int getSegmentMaxOccurs(int segment)
    {
        return ((RepeatingField)engine.getElements().elementAt(segment)).getRepeatCount();
    }

    public void setSegmentMinOccurs(int segment, int minOccurs)
    {
        try
        {
            ((RepeatingField)engine.getElements().elementAt(segment)).setRepeatIndex(minOccurs);
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the entry's schema annotation; the next two return its schema prefix and its text.
     */
    public String getSegmentText(int segment)
    {
        return ((RepeatingField)engine.getElements().elementAt(segment)).getSchemaAnnotation();
    }

    public String getSegmentNote(int segment)
    {
        return ((RepeatingField)engine.getElements().elementAt(segment)).getSchemaPrefix();
    }

    public String getSegmentOwner(int segment)
    {
        return ((RepeatingField)engine.getElements().elementAt(segment)).getText();
    }

    /**
     * Reads engine.getCurrentPath(), while the setter below writes through engine.setXPath.
     */
    public String getDefaultNamespace()
    {
        return engine.getCurrentPath();
    }

    public void setDefaultNamespace(String nameSpace)
    {
        try
        {
            engine.setXPath(nameSpace);
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * The three getters here return the engine's current name, index and type.
     */
    public String getEncoding()
    {
        return engine.getCurrentName();
    }

    public int getIndent()
    {
        return engine.getCurrentIndex();
    }

    public int getState()
    {
        return engine.getCurrentType();
    }

    /**
     * For example, 8 gives "TRANSACTION_LOOP"; any code outside 0 to 11 throws.
     */
    public String getStateName()
    {
        try
        {
            int state = getState();
            switch (state)
            {
                case NONE_TYPE:
                    return "NONE";
                case INTERCHANGE_TYPE:
                    return "INTERCHANGE";
                case FUNCTIONAL_GROUP_TYPE:
                    return "FUNCTIONAL_GROUP";
                case TRANSACTION_TYPE:
                    return "TRANSACTION";
                case INTERCHANGE_HEADER_TYPE:
                    return "INTERCHANGE_HEADER";
                case FUNCTIONAL_GROUP_HEADER_TYPE:
                    return "FUNCTIONAL_GROUP_HEADER";
                case TRANSACTION_HEADER_TYPE:
                    return "TRANSACTION_HEADER";
                case TRANSACTION_SEGMENT_TYPE:
                    return "TRANSACTION_SEGMENT";
                case TRANSACTION_LOOP_TYPE:
                    return "TRANSACTION_LOOP";
                case TRANSACTION_FOOTER_TYPE:
                    return "TRANSACTION_FOOTER";
                case FUNCTIONAL_GROUP_FOOTER_TYPE:
                    return "FUNCTIONAL_GROUP_FOOTER";
                case INTERCHANGE_FOOTER_TYPE:
                    return "INTERCHANGE_FOOTER";
                default:
                    throw new SqlException("The Enum value '" + state + "' is invalid.");
            }
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the engine's current value; getVersion below returns its current text.
     */
    public String getLanguage()
    {
        return engine.getCurrentValue();
    }

    public String getVersion()
    {
        return engine.getCurrentText();
    }

    /**
     * Writes through engine.exportSchema(name, value); getAttribute reads through
     * engine.config(name).
     */
    public void setAttribute(String name, String value)
    {
        try
        {
            engine.exportSchema(name, value);
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    public String getAttribute(String name)
    {
        try
        {
            return engine.config(name);
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns engine.getPrintedSchemas(); getContent below returns engine.getXmlDocument().
     */
    public String getText()
    {
        try
        {
            return engine.getPrintedSchemas();
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    public String getContent()
    {
        try
        {
            return engine.getXmlDocument();
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Calls engine.validateComplete(), not engine.reset(); close is the method that calls
     * engine.reset().
     */
    public void reset()
    {
        try
        {
            engine.validateComplete();
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    public String getOutput()
    {
        try
        {
            return engine.getXmlOutput();
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns engine.hasXPath(feature).
     */
    public boolean hasFeature(String feature)
    {
        try
        {
            return engine.hasXPath(feature);
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Loads a schema named by the string; setInputStream loads one from a stream, while
     * parseStream sets the engine's input stream.
     */
    public void setFeature(String feature)
    {
        try
        {
            engine.loadSchema(feature);
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    public void setInputStream(InputStream inputStream)
    {
        try
        {
            engine.loadSchema(inputStream);
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Starts engine.parse(); events raised during it arrive through the report methods.
     */
    public void open()
    {
        try
        {
            engine.parse();
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    public void close()
    {
        try
        {
            engine.reset();
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    public void parseStream(InputStream inputStream)
    {
        try
        {
            engine.setInputStream(inputStream);
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns engine.trySetXPath(option).
     */
    public boolean isEnabled(String option)
    {
        try
        {
            return engine.trySetXPath(option);
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * The one lifecycle call that tolerates a null engine; it calls engine.dispose().
     */
    public void finish()
    {
        try
        {
            if (engine != null)
            {
                engine.dispose();
            }
        }
        catch (SqlException ex)
        {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Each report method forwards its arguments unchanged to the listener as set at the time of
     * the event.
     */
    @Override
	public void reportComposite(String text, String name, int value, String type)
    {
        if (listener != null)
        {
            listener.reportComposite(text, name, value, type);
        }
    }

    @Override
	public void reportElementValue(String name, String segment, String data)
    {
        if (listener != null)
        {
            listener.reportElementValue(name, segment, data);
        }
    }

    @Override
	public void reportSegmentEnd()
    {
        if (listener != null)
        {
            listener.reportSegmentEnd();
        }
    }

    @Override
	public void reportElement(String name, String segment, int code, String data)
    {
        if (listener != null)
        {
            listener.reportElement(name, segment, code, data);
        }
    }

    @Override
	public void reportError(int minLevel, String id)
    {
        if (listener != null)
        {
            listener.reportError(minLevel, id);
        }
    }

    @Override
	public void reportInfo(String name, String segment)
    {
        if (listener != null)
        {
            listener.reportInfo(name, segment);
        }
    }

    @Override
	public void reportSubElement(String name, String segment, String id, String data)
    {
        if (listener != null)
        {
            listener.reportSubElement(name, segment, id, data);
        }
    }

    @Override
	public void reportGroup(String name, String segment, String data)
    {
        if (listener != null)
        {
            listener.reportGroup(name, segment, data);
        }
    }

    @Override
	public void reportSegment(String name, String segment, String data)
    {
        if (listener != null)
        {
            listener.reportSegment(name, segment, data);
        }
    }

    @Override
	public void reportSegmentName(String name)
    {
        if (listener != null)
        {
            listener.reportSegmentName(name);
        }
    }

    @Override
	public void reportTransaction(String name, String segment, String id, String data)
    {
        if (listener != null)
        {
            listener.reportTransaction(name, segment, id, data);
        }
    }

    /**
     * All eight arguments are passed on in the order received.
     */
    @Override
	public void reportSyntaxError(int version, String name, int totalLength, String release, String segment, String type, String qualifier, int segmentCount)
    {
        if (listener != null)
        {
            listener.reportSyntaxError(version, name, totalLength, release, segment, type, qualifier, segmentCount);
        }
    }
}
