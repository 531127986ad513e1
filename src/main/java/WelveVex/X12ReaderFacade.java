/*
 * Drives an X12Reader engine and exposes its state through setters and getters that mostly
 * delegate one call to one engine call, translating integer scope, format and segment-kind codes
 * to and from names. The facade hands itself to the engine as the event sink, and also as the
 * engine's second constructor argument when none is given, so engine callbacks arrive in the
 * report methods and are relayed to the optional listener. Per-segment accessors take an index
 * into the engine's element list and read one RepeatingField from it. Input reaches the engine
 * through parse, which only sets the input stream, or through load and setValue, which call
 * loadSchema; open is what invokes the engine's parse.
 */
package WelveVex;

import java.io.InputStream;

/**
 * Facade over an X12Reader engine that also acts as the engine's event sink. Every SqlException
 * from the engine is rethrown as an unchecked WrappedDriverException, so callers never handle
 * checked exceptions.
 */
public class X12ReaderFacade
    implements EdiEventListener
{

    /**
     * Creates a facade with no listener, so engine events are dropped until setListener is called.
     */
    public X12ReaderFacade()
    {
        this(null);
    }

    /**
     * A null second argument makes the full constructor use the facade itself in that role.
     */
    public X12ReaderFacade(EdiEventListener ediEventHandler)
    {
        this(ediEventHandler, null);
    }

    /**
     * The engine is built with this facade as event sink, and a null mysqlObject is replaced by
     * the facade as well. Defaults are applied while initializing is true: inactive, scope 0,
     * empty input data, format 0 and an empty XPath. A SqlException from any of these steps is
     * caught and not passed on, and the defaults after the failing step are not applied.
     */
    public X12ReaderFacade(EdiEventListener ediEventHandler, Object mysqlObject)
    {
        listener = null;
        listener = ediEventHandler;
        try
        {
            engine = new X12Reader(this, mysqlObject == null ? this : mysqlObject);
            engine.initializing = true;
            engine.setActive(false);
            engine.setScope(0);
            engine.setInputData("");
            engine.setSchemaFormat(0);
            engine.setXPath("");
        }
        catch(SqlException e)
        {
        }
        // Cleared once setup ends, so later setter calls see initializing as false.
        engine.initializing = false;
    }

    /**
     * Replaces the event target at any time; passing null silences every report method.
     */
    public void setListener(EdiEventListener ediEventHandler)
    {
        listener = ediEventHandler;
    }

    /**
     * Returns the engine's raw scope code; getScopeName turns it into text.
     */
    public int getScope()
    {
        return engine.getScope();
    }

    /**
     * Maps the engine's scope code to its name, for example 1 to INTERCHANGE; a code outside 0 to
     * 3 raises a SqlException that leaves as WrappedDriverException.
     */
    public String getScopeName()
    {
        try
        {
            int scope = getScope();
            switch(scope)
            {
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
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Passes the code straight to the engine, which decides whether it is acceptable; a
     * SqlException from the engine is wrapped.
     */
    public void setScope(int scope)
    {
        try
        {
            engine.setScope(scope);
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Matches without regard to case, so interchange and Interchange both call setScope(1). Null
     * and unknown names are rejected with a SqlException, wrapped like the engine's own errors.
     */
    public void setScopeName(String name)
    {
        try
        {
            if(name == null)
                throw new SqlException("The Enum string value can't be null.");
            if(name.equalsIgnoreCase("ENTIRE_DOCUMENT"))
                setScope(0);
            else
            if(name.equalsIgnoreCase("INTERCHANGE"))
                setScope(1);
            else
            if(name.equalsIgnoreCase("TRANSACTION"))
                setScope(2);
            else
            if(name.equalsIgnoreCase("NONE"))
                setScope(3);
            else
                throw new SqlException("The Enum string value '" + name + "' is invalid.");
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    public String getVersion()
    {
        return engine.getSummary();
    }

    /**
     * The sender is read from the engine's remaining data, while setSender writes the engine's
     * input data, the same value getReceiver reads back.
     */
    public String getSender()
    {
        return engine.getRemainingData();
    }

    public String getReceiver()
    {
        return engine.getInputData();
    }

    public void setSender(String sender)
    {
        try
        {
            engine.setInputData(sender);
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * The control number is stored in and read from the engine's file path setting.
     */
    public String getControlNumber()
    {
        return engine.getFilePath();
    }

    public void setControlNumber(String controlNumber)
    {
        try
        {
            engine.setFilePath(controlNumber);
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the engine's count of characters read, as a long.
     */
    public long getDate()
    {
        return engine.getCharsRead();
    }

    public int getFormat()
    {
        return engine.getSchemaFormat();
    }

    /**
     * Maps format codes 0 to 6 to names, for example 6 to JSON; any other code raises a wrapped
     * SqlException.
     */
    public String getFormatName()
    {
        try
        {
            int format = getFormat();
            switch(format)
            {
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
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    public void setFormat(int format)
    {
        try
        {
            engine.setSchemaFormat(format);
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Case-insensitive inverse of getFormatName: bots selects format 4, while null or unknown
     * names raise a wrapped SqlException.
     */
    public void setFormatName(String name)
    {
        try
        {
            if(name == null)
                throw new SqlException("The Enum string value can't be null.");
            if(name.equalsIgnoreCase("AUTOMATIC"))
                setFormat(0);
            else
            if(name.equalsIgnoreCase("BINARY"))
                setFormat(1);
            else
            if(name.equalsIgnoreCase("BIZ_TALK"))
                setFormat(2);
            else
            if(name.equalsIgnoreCase("SEF"))
                setFormat(3);
            else
            if(name.equalsIgnoreCase("BOTS"))
                setFormat(4);
            else
            if(name.equalsIgnoreCase("ALTOVA"))
                setFormat(5);
            else
            if(name.equalsIgnoreCase("JSON"))
                setFormat(6);
            else
                throw new SqlException("The Enum string value '" + name + "' is invalid.");
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Comes from the engine's current element count, a separate call from getSegmentTotal, which
     * counts the element list.
     */
    public int getSegmentCount()
    {
        return engine.getCurrentElementCount();
    }

    /**
     * Size of the element list; the indexed getSegment and setSegment methods read entries of this
     * same list.
     */
    public int getSegmentTotal()
    {
        return engine.getElements().size();
    }

    /**
     * Each indexed accessor fetches entry i and casts it to RepeatingField, so an entry of another
     * type fails with ClassCastException. This one returns the field's child count.
     */
    public int getSegmentType(int i)
    {
        return ((RepeatingField)engine.getElements().elementAt(i)).getChildCount();
    }

    /**
     * Reads the field's current index, the value setSegmentLength writes.
     */
    public int getSegmentLength(int i)
    {
        return ((RepeatingField)engine.getElements().elementAt(i)).getCurrentIndex();
    }

    /**
     * Sets the current index on entry i; a SqlException from the field is wrapped.
     */
    public void setSegmentLength(int i, int length)
    {
        try
        {
            ((RepeatingField)engine.getElements().elementAt(i)).setCurrentIndex(length);
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Id, name and tag read the value, kind and text of the current child of entry i.
     */
    public String getSegmentId(int i)
    {
        return ((RepeatingField)engine.getElements().elementAt(i)).getCurrentChildValue();
    }

    /**
     * Value, text, raw and source read the schema type name, namespace, annotation and prefix of
     * entry i.
     */
    public String getSegmentValue(int i)
    {
        return ((RepeatingField)engine.getElements().elementAt(i)).getSchemaTypeName();
    }

    public String getSegmentText(int i)
    {
        return ((RepeatingField)engine.getElements().elementAt(i)).getSchemaNamespace();
    }

    public String getSegmentName(int i)
    {
        return ((RepeatingField)engine.getElements().elementAt(i)).getCurrentChildKind();
    }

    public String getSegmentTag(int i)
    {
        return ((RepeatingField)engine.getElements().elementAt(i)).getCurrentChildText();
    }

    public String getSegmentData(int i)
    {
        return ((RepeatingField)engine.getElements().elementAt(i)).getTypeLabel();
    }

    public String getSegmentCode(int i)
    {
        return ((RepeatingField)engine.getElements().elementAt(i)).getDisplayName();
    }

    /**
     * Level and position read the repeat count and repeat index of entry i; setSegmentPosition
     * writes the repeat index.
     */
    public int getSegmentLevel(int i)
    {
        return ((RepeatingField)engine.getElements().elementAt(i)).getRepeatCount();
    }

    public int getSegmentPosition(int i)
    {
        return ((RepeatingField)engine.getElements().elementAt(i)).getRepeatIndex();
    }

    /**
     * Moves entry i to another repeat index; errors raised by the field are wrapped.
     */
    public void setSegmentPosition(int i, int position)
    {
        try
        {
            ((RepeatingField)engine.getElements().elementAt(i)).setRepeatIndex(position);
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    public String getSegmentRaw(int i)
    {
        return ((RepeatingField)engine.getElements().elementAt(i)).getSchemaAnnotation();
    }

    public String getSegmentSource(int i)
    {
        return ((RepeatingField)engine.getElements().elementAt(i)).getSchemaPrefix();
    }

    public String getSegmentDescription(int i)
    {
        return ((RepeatingField)engine.getElements().elementAt(i)).getText();
    }

    /**
     * The separator is read from the engine's current path but setSeparator writes its XPath
     * setting.
     */
    public String getSeparator()
    {
        return engine.getCurrentPath();
    }

    public void setSeparator(String separator)
    {
        try
        {
            engine.setXPath(separator);
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    public String getDelimiter()
    {
        return engine.getCurrentName();
    }

    /**
     * Returns the engine's current index.
     */
    public int getLineCount()
    {
        return engine.getCurrentIndex();
    }

    /**
     * Names the code from getSegmentKind, 0 to 11, for example 8 as TRANSACTION_LOOP; any other
     * code raises a wrapped SqlException.
     */
    public String getSegmentKindName()
    {
        try
        {
            int kind = getSegmentKind();
            switch(kind)
            {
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
                throw new SqlException("The Enum value '" + kind + "' is invalid.");
            }
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Taken from the engine's current type.
     */
    public int getSegmentKind()
    {
        return engine.getCurrentType();
    }

    /**
     * The ack code and ack text come from the engine's current value and current text.
     */
    public String getAckCode()
    {
        return engine.getCurrentValue();
    }

    public String getAckText()
    {
        return engine.getCurrentText();
    }

    /**
     * Hands the name and value pair to the engine's exportSchema call.
     */
    public void setHeaderPair(String name, String value)
    {
        try
        {
            engine.exportSchema(name, value);
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Looks the name up through the engine's config call and returns its result.
     */
    public String getHeaderValue(String name)
    {
        try
        {
            return engine.config(name);
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the engine's printed schemas text.
     */
    public String getLastError()
    {
        try
        {
            return engine.getPrintedSchemas();
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the engine's XML document text.
     */
    public String getErrorText()
    {
        try
        {
            return engine.getXmlDocument();
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Runs the engine's validateComplete; any SqlException it raises is wrapped.
     */
    public void clearBuffer()
    {
        try
        {
            engine.validateComplete();
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the engine's XML output.
     */
    public String getBuffer()
    {
        try
        {
            return engine.getXmlOutput();
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the engine's hasXPath answer for the given name.
     */
    public boolean hasValue(String name)
    {
        try
        {
            return engine.hasXPath(name);
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Loads a schema from the given string; load does the same from a stream.
     */
    public void setValue(String value)
    {
        try
        {
            engine.loadSchema(value);
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    public void load(InputStream inputstream)
    {
        try
        {
            engine.loadSchema(inputstream);
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Starts the engine's parse over whatever input was supplied before; the parse method of this
     * class only sets the stream.
     */
    public void open()
    {
        try
        {
            engine.parse();
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Calls the engine's reset; errors are wrapped.
     */
    public void close()
    {
        try
        {
            engine.reset();
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Only hands the stream to the engine; parsing itself starts in open.
     */
    public void parse(InputStream inputstream)
    {
        try
        {
            engine.setInputStream(inputstream);
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns whether the engine's trySetXPath accepted the text.
     */
    public boolean isValid(String text)
    {
        try
        {
            return engine.trySetXPath(text);
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * The null guard is needed because engine can still be null if the X12Reader constructor
     * failed.
     */
    public void dispose()
    {
        try
        {
            if(engine != null)
                engine.dispose();
        }
        catch(SqlException e)
        {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Each report method relays the engine callback unchanged to the listener, or drops it when no
     * listener is set.
     */
    @Override
    public void reportComposite(String tag, String name, int index, String value)
    {
        if(listener != null)
            listener.reportComposite(tag, name, index, value);
    }

    @Override
    public void reportElementValue(String tag, String name, String value)
    {
        if(listener != null)
            listener.reportElementValue(tag, name, value);
    }

    @Override
    public void reportSegmentEnd()
    {
        if(listener != null)
            listener.reportSegmentEnd();
    }

    @Override
    public void reportElement(String tag, String name, int index, String value)
    {
        if(listener != null)
            listener.reportElement(tag, name, index, value);
    }

    @Override
    public void reportError(int code, String message)
    {
        if(listener != null)
            listener.reportError(code, message);
    }

    @Override
    public void reportInfo(String name, String value)
    {
        if(listener != null)
            listener.reportInfo(name, value);
    }

    @Override
    public void reportSubElement(String tag, String name, String qualifier, String value)
    {
        if(listener != null)
            listener.reportSubElement(tag, name, qualifier, value);
    }

    @Override
    public void reportGroup(String tag, String name, String value)
    {
        if(listener != null)
            listener.reportGroup(tag, name, value);
    }

    @Override
    public void reportSegment(String tag, String name, String value)
    {
        if(listener != null)
            listener.reportSegment(tag, name, value);
    }

    @Override
    public void reportSegmentName(String name)
    {
        if(listener != null)
            listener.reportSegmentName(name);
    }

    @Override
    public void reportTransaction(String tag, String name, String qualifier, String value)
    {
        if(listener != null)
            listener.reportTransaction(tag, name, qualifier, value);
    }

    /**
     * Relays a syntax error with its code, message, position, location fields and index unchanged.
     */
    @Override
    public void reportSyntaxError(int code, String message, int position, String tag, String name, String qualifier, String value, 
            int index)
    {
        if(listener != null)
            listener.reportSyntaxError(code, message, position, tag, name, qualifier, value, index);
    }

    /**
     * Scope codes, matching the cases in getScopeName and setScopeName.
     */
    public static final int SCOPE_ENTIRE_DOCUMENT = 0;
    public static final int SCOPE_INTERCHANGE = 1;
    public static final int SCOPE_TRANSACTION = 2;
    public static final int SCOPE_NONE = 3;
    /**
     * Format codes, matching getFormatName and setFormatName.
     */
    public static final int FORMAT_AUTOMATIC = 0;
    public static final int FORMAT_BINARY = 1;
    public static final int FORMAT_BIZ_TALK = 2;
    public static final int FORMAT_SEF = 3;
    public static final int FORMAT_BOTS = 4;
    public static final int FORMAT_ALTOVA = 5;
    public static final int FORMAT_JSON = 6;
    /**
     * Segment kind codes returned by getSegmentKind and named by getSegmentKindName.
     */
    public static final int KIND_NONE = 0;
    public static final int KIND_INTERCHANGE = 1;
    public static final int KIND_FUNCTIONAL_GROUP = 2;
    public static final int KIND_TRANSACTION = 3;
    public static final int KIND_INTERCHANGE_HEADER = 4;
    public static final int KIND_FUNCTIONAL_GROUP_HEADER = 5;
    public static final int KIND_TRANSACTION_HEADER = 6;
    public static final int KIND_TRANSACTION_SEGMENT = 7;
    public static final int KIND_TRANSACTION_LOOP = 8;
    public static final int KIND_TRANSACTION_FOOTER = 9;
    public static final int KIND_FUNCTIONAL_GROUP_FOOTER = 10;
    public static final int KIND_INTERCHANGE_FOOTER = 11;
    /**
     * Engine that every accessor delegates to; created once in the constructor.
     */
    private X12Reader engine;
    /**
     * Optional receiver of relayed events; null means events are dropped.
     */
    private EdiEventListener listener;
}
