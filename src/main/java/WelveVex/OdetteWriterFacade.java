/*
 * Each operation forwards to one OdetteWriter method and rethrows a SqlException from it as
 * WrappedDriverException. Mode, format and line end each have an int accessor and a name accessor;
 * the name forms map the int codes of the constants below to upper-case names and back, matching
 * names without regard to case. The writer is built once in the constructor and shared by every
 * operation, and apart from flush none of them checks it for null, so all expect construction to
 * have succeeded. Writer callbacks arrive through onMessage, onBlob and onRecord and are dropped
 * while no listener is set.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Facade over an OdetteWriter that turns every SqlException into an unchecked
 * WrappedDriverException and forwards status, output and header events to an optional listener.
 */
public class OdetteWriterFacade implements ResultListener4
{
    /**
     * File mode codes for setMode and getMode; getModeName and setModeName translate 0, 1 and 2 to
     * CREATE, OVERWRITE and APPEND.
     */
    public static final int MODE_CREATE = 0;
    public static final int MODE_OVERWRITE = 1;
    public static final int MODE_APPEND = 2;
    /**
     * Schema format codes 0 to 6, in the same order as the names getFormatName returns and
     * setFormatName accepts.
     */
    public static final int FORMAT_AUTOMATIC = 0;
    public static final int FORMAT_BINARY = 1;
    public static final int FORMAT_BIZ_TALK = 2;
    public static final int FORMAT_SEF = 3;
    public static final int FORMAT_BOTS = 4;
    public static final int FORMAT_ALTOVA = 5;
    public static final int FORMAT_JSON = 6;
    /**
     * Line end codes, stored in the writer as its suffix and translated by getLineEndName and
     * setLineEndName.
     */
    public static final int LINE_END_NONE = 0;
    public static final int LINE_END_CR = 1;
    public static final int LINE_END_LF = 2;
    public static final int LINE_END_CRLF = 3;
    /**
     * Null only when the OdetteWriter constructor throws; every other member except flush uses it
     * without a check.
     */
    private OdetteWriter writer;
    /**
     * May be null, and setListener can replace it at any time; each callback reads it again, so a
     * new listener receives all later events.
     */
    private ErrorListener3 listener;

    /**
     * No listener, and the facade itself is passed as the writer's source.
     */
    public OdetteWriterFacade()
    {
        this((ErrorListener3)null);
    }
    
    public OdetteWriterFacade(ErrorListener3 listener)
    {
        this(listener, null);
    }

    public OdetteWriterFacade(ErrorListener3 listener, Object source)
    {
        super();
        this.writer = null;
        this.listener = null;
        this.listener = listener;
        try
        {
            // Without a source the facade passes itself, so events raised by the writer come
            // back through onStatus, onOutput and onHeader.
            this.writer = new OdetteWriter(this, (source == null ? this : source));
            // The writer's initializing flag stays set while the defaults below are applied and is
            // cleared once they are done.
            this.writer.initializing = true;
            this.writer.setActive(false);
            // File mode 0 is MODE_CREATE and schema format 0 is FORMAT_AUTOMATIC, so a new facade
            // reports CREATE and AUTOMATIC.
            this.writer.setFileMode(0);
            this.writer.setOutputFile("");
            this.writer.setSchemaFormat(0);
        }
        catch (SqlException exception)
        {            
        }
        // If the OdetteWriter constructor itself throws, writer stays null and this line fails with
        // a NullPointerException.
        this.writer.initializing = false;
    }
    
    public void setListener(ErrorListener3 listener)
    {
        this.listener = listener;
    }
    
    public int getMode()
    {
        return this.writer.getFileMode();
    }
    
    /**
     * Translates the writer's file mode to a name, for example 1 to OVERWRITE; any code outside 0
     * to 2 becomes a SqlException that leaves wrapped.
     */
    public String getModeName()
    {
        try
        {
            final int mode = this.getMode();
            switch (mode)
            {
                case 0: {
                    return "CREATE";
                }
                case 1: {
                    return "OVERWRITE";
                }
                case 2: {
                    return "APPEND";
                }
                default: {
                    throw new SqlException("The Enum value '" + mode + "' is invalid.");
                }
            }
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Passes the int to the writer unchecked; any range check is left to setFileMode.
     */
    public void setMode(final int mode)
    {
        try
        {
            this.writer.setFileMode(mode);
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Null is rejected before any comparison, so equalsIgnoreCase never runs on null; "append"
     * selects 2, and an unknown name throws without touching the writer.
     */
    public void setModeName(final String modeName)
    {
        try
        {
            if (modeName == null)
            {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (modeName.equalsIgnoreCase("CREATE"))
            {
                this.setMode(0);
            }
            else if (modeName.equalsIgnoreCase("OVERWRITE"))
            {
                this.setMode(1);
            }
            else
            {
                if (!modeName.equalsIgnoreCase("APPEND"))
                {
                    throw new SqlException("The Enum string value '" + modeName + "' is invalid.");
                }
                this.setMode(2);
            }
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Like getMode, getFormat, getLineEnd and getText, this getter has no try block, so whatever
     * the writer throws reaches the caller without wrapping.
     */
    public byte[] getBytes()
    {
        return this.writer.getOutputData();
    }
    
    /**
     * Text here is the writer's output file setting, read back as set by setText or the empty
     * default.
     */
    public String getText()
    {
        return this.writer.getOutputFile();
    }
    
    public void setText(final String text)
    {
        try
        {
            this.writer.setOutputFile(text);
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    public int getFormat()
    {
        return this.writer.getSchemaFormat();
    }
    
    /**
     * For example a stored format of 2 yields BIZ_TALK; codes above 6 or below 0 throw.
     */
    public String getFormatName()
    {
        try
        {
            final int format = this.getFormat();
            switch (format)
            {
                case 0: {
                    return "AUTOMATIC";
                }
                case 1: {
                    return "BINARY";
                }
                case 2: {
                    return "BIZ_TALK";
                }
                case 3: {
                    return "SEF";
                }
                case 4: {
                    return "BOTS";
                }
                case 5: {
                    return "ALTOVA";
                }
                case 6: {
                    return "JSON";
                }
                default: {
                    throw new SqlException("The Enum value '" + format + "' is invalid.");
                }
            }
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    public void setFormat(final int format)
    {
        try
        {
            this.writer.setSchemaFormat(format);
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * The underscore is required, so "biz_talk" selects 2 while "biztalk" is rejected as invalid.
     */
    public void setFormatName(final String formatName)
    {
        try
        {
            if (formatName == null)
            {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (formatName.equalsIgnoreCase("AUTOMATIC"))
            {
                this.setFormat(0);
            }
            else if (formatName.equalsIgnoreCase("BINARY"))
            {
                this.setFormat(1);
            }
            else if (formatName.equalsIgnoreCase("BIZ_TALK"))
            {
                this.setFormat(2);
            }
            else if (formatName.equalsIgnoreCase("SEF"))
            {
                this.setFormat(3);
            }
            else if (formatName.equalsIgnoreCase("BOTS"))
            {
                this.setFormat(4);
            }
            else if (formatName.equalsIgnoreCase("ALTOVA"))
            {
                this.setFormat(5);
            }
            else
            {
                if (!formatName.equalsIgnoreCase("JSON"))
                {
                    throw new SqlException("The Enum string value '" + formatName + "' is invalid.");
                }
                this.setFormat(6);
            }
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    public int getLineEnd()
    {
        return this.writer.getSuffix();
    }
    
    /**
     * For example a suffix of 3 yields CRLF.
     */
    public String getLineEndName()
    {
        try
        {
            final int lineEnd = this.getLineEnd();
            switch (lineEnd)
            {
                case 0: {
                    return "NONE";
                }
                case 1: {
                    return "CR";
                }
                case 2: {
                    return "LF";
                }
                case 3: {
                    return "CRLF";
                }
                default: {
                    throw new SqlException("The Enum value '" + lineEnd + "' is invalid.");
                }
            }
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    public void setLineEnd(final int lineEnd1)
    {
        try
        {
            this.writer.setSuffix(lineEnd1);
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Names must match whole, so "CR" selects 1 and does not match CRLF, which needs the full
     * string to select 3.
     */
    public void setLineEndName(final String lineEndName)
    {
        try
        {
            if (lineEndName == null)
            {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (lineEndName.equalsIgnoreCase("NONE"))
            {
                this.setLineEnd(0);
            }
            else if (lineEndName.equalsIgnoreCase("CR"))
            {
                this.setLineEnd(1);
            }
            else if (lineEndName.equalsIgnoreCase("LF"))
            {
                this.setLineEnd(2);
            }
            else
            {
                if (!lineEndName.equalsIgnoreCase("CRLF"))
                {
                    throw new SqlException("The Enum string value '" + lineEndName + "' is invalid.");
                }
                this.setLineEnd(3);
            }
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Attributes are written through the writer's compileSchema and read back through config, with
     * the name passed unchanged.
     */
    public void setAttribute(final String name, final String value)
    {
        try
        {
            this.writer.compileSchema(name, value);
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    public String getAttribute(final String name)
    {
        try
        {
            return this.writer.config(name);
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Delegates to the writer's endLoop.
     */
    public void beginDocument()
    {
        try
        {
            this.writer.endLoop();
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Delegates to the writer's flushGroup.
     */
    public void endDocument()
    {
        try
        {
            this.writer.flushGroup();
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Delegates to the writer's endTransaction.
     */
    public void beginElement()
    {
        try
        {
            this.writer.endTransaction();
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Returns the writer's getSchemaInfo text.
     */
    public String getXmlString()
    {
        try
        {
            return this.writer.getSchemaInfo();
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Delegates to the writer's endComposite.
     */
    public void endElement()
    {
        try
        {
            this.writer.endComposite();
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Delegates to the writer's endElement, not to the facade's endElement above.
     */
    public void writeEmpty()
    {
        try
        {
            this.writer.endElement();
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Delegates to the writer's flushOutput.
     */
    public void writeNull()
    {
        try
        {
            this.writer.flushOutput();
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Uses the String overload of loadSchema; readFrom below uses the InputStream overload of the
     * same method.
     */
    public void writeName(final String elementName)
    {
        try
        {
            this.writer.loadSchema(elementName);
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    public void readFrom(final InputStream reader)
    {
        try
        {
            this.writer.loadSchema(reader);
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Delegates to the writer's resetWriter.
     */
    public void writeBoolean()
    {
        try
        {
            this.writer.resetWriter();
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Delegates to the writer's closeOutput.
     */
    public void writeNumber()
    {
        try
        {
            this.writer.closeOutput();
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    public void writeTo(final OutputStream writer)
    {
        try
        {
            // The parameter named writer shadows the field, so the this prefix is what reaches the
            // OdetteWriter.
            this.writer.setOutputStream(writer);
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Delegates to the writer's skipComponent.
     */
    public void writeComment()
    {
        try
        {
            this.writer.skipComponent();
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Delegates to the writer's skipElement.
     */
    public void writeCData()
    {
        try
        {
            this.writer.skipElement();
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Delegates to the writer's startComposite.
     */
    public void writeAttributeStart()
    {
        try
        {
            this.writer.startComposite();
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Delegates to the writer's reset.
     */
    public void writeAttributeEnd()
    {
        try
        {
            this.writer.reset();
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Passes the declaration to the writer's startInterchange.
     */
    public void writeDeclaration(final String declaration)
    {
        try
        {
            this.writer.startInterchange(declaration);
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Passes the text to the writer's startSegment.
     */
    public void writeProcessing(final String processing)
    {
        try
        {
            this.writer.startSegment(processing);
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Passes the text to the writer's setElementText.
     */
    public void writeEntity(final String entity)
    {
        try
        {
            this.writer.setElementText(entity);
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Passes the text to the writer's writeComponent.
     */
    public void writeDocType(final String docType)
    {
        try
        {
            this.writer.writeComponent(docType);
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Passes the location to the writer's writeElement.
     */
    public void writeKey(final String location)
    {
        try
        {
            this.writer.writeElement(location);
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Passes the value to the writer's writeSegment.
     */
    public void writeValue(final String value)
    {
        try
        {
            this.writer.writeSegment(value);
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * The one member that checks writer for null, so it does nothing when construction failed;
     * otherwise it disposes the writer, which the other members still reference afterwards.
     */
    public void flush()
    {
        try
        {
            if (this.writer != null)
            {
                this.writer.dispose();
            }
            return;
        }
        catch (SqlException exception)
        {
            throw new WrappedDriverException(exception);
        }
    }
    
    /**
     * Status messages from the writer are relayed to the listener's onError with state and text
     * unchanged.
     */
    @Override
    public void onMessage(final int state, final String newValue)
    {
        if (this.listener != null)
        {
            this.listener.onError(state, newValue);
        }
    }
    
    /**
     * Output bytes from the writer go to the listener's onData.
     */
    @Override
    public void onBlob(final byte[] value)
    {
        if (this.listener != null)
        {
            this.listener.onData(value);
        }
    }
    
    /**
     * Header details are relayed to onErrorDetail with all seven values in the same order.
     */
    @Override
    public void onRecord(final int type, final String url, final int bomType, final String encoding, final String encodingInDeclaration, final String version, final int format)
    {
        if (this.listener != null)
        {
            this.listener.onErrorDetail(type, url, bomType, encoding, encodingInDeclaration, version, format);
        }
    }
}
