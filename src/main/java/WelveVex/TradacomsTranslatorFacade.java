/*
 * Exposes a TradacomsTranslator through a property-style API and relays its event callbacks.
 * Setters and actions forward to the single core instance created in the constructor, and integer
 * modes come with paired name accessors. These accessors translate between the public constants
 * and case-insensitive names and reject anything else. The facade passes itself to the
 * translator's constructor as the receiver argument. Its EdiEventReceiver overrides forward each
 * event to the listener field, which can be replaced at any time or left null so that events go
 * nowhere.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps a TradacomsTranslator and relays its callbacks to an optional LogSink3; checked ApiException
 * from the translator is rethrown as the unchecked ConnectionClosedException by every setter and action.
 */
public class TradacomsTranslatorFacade
    implements EdiEventReceiver
{
    /**
     * Input format codes are not contiguous. Only 0, 1 and 4 have names, so a value of 2 or 3 from
     * the translator makes getInputFormatName throw.
     */
    public final static int INPUT_FORMAT_XML        = 0;
    public final static int INPUT_FORMAT_JSON       = 1;
    public final static int INPUT_FORMAT_TRADACOMS  = 4;

    /**
     * Output codes use the same numbering, and getOutputFormatName turns any other value into a
     * ConnectionClosedException.
     */
    public final static int OUTPUT_FORMAT_XML        = 0;
    public final static int OUTPUT_FORMAT_JSON       = 1;
    public final static int OUTPUT_FORMAT_TRADACOMS  = 4;

    /**
     * Split codes run from 0 to 6 with no gap. Each name form is the constant name without the
     * SPLIT_ prefix, matched case-insensitively, so setSplitModeName("biz_talk") selects 2.
     */
    public final static int SPLIT_AUTOMATIC = 0;
    public final static int SPLIT_BINARY = 1;
    public final static int SPLIT_BIZ_TALK = 2;
    public final static int SPLIT_SEF = 3;
    public final static int SPLIT_BOTS = 4;
    public final static int SPLIT_ALTOVA = 5;
    public final static int SPLIT_JSON = 6;

    /**
     * Newline codes 0 to 3 correspond to the names NONE, CR, LF and CRLF in the name accessors.
     */
    public final static int NEWLINE_NONE = 0;
    public final static int NEWLINE_CR = 1;
    public final static int NEWLINE_LF = 2;
    public final static int NEWLINE_CRLF = 3;

    /**
     * Stays null only if the TradacomsTranslator constructor itself throws; then the line that clears
     * initializing throws a NullPointerException.
     */
    private TradacomsTranslator core = null;
    /**
     * Read at each callback rather than captured, so setListener takes effect from the next event,
     * and null drops events.
     */
    private LogSink3 listener = null;

    public TradacomsTranslatorFacade()
    {
        // Starts with no listener, so events are dropped until setListener is called.
        this(null);
    }

    public TradacomsTranslatorFacade(LogSink3 listener)
    {
        // A null owner later makes the facade pass itself as the translator's owner argument too.
        this(listener, null);
    }

    public TradacomsTranslatorFacade(LogSink3 listener, Object owner)
    {
        // Assigned before the translator is built, so an event raised while the constructor's
        // setters run already reaches this listener.
        this.listener = listener;
        try
        {
            core = new TradacomsTranslator(this, (owner == null) ? this : owner);
            // The defaults below are applied while initializing is true, and the flag is lowered
            // after the try even when a setter's ApiException is swallowed. In that case the
            // setters after the failing one are skipped and their defaults are not applied.
            core.initializing = true;
            core.setActive(false);
            core.setOverwrite(false);
            core.setSchemaFormat(0);
            core.setUseSchemaId(false);
        }
        catch (ApiException ex) { }
        core.initializing = false;
    }

    public void setListener(LogSink3 listener)
    {
        this.listener = listener;
    }

    /**
     * The root element is stored as the translator's input text.
     */
    public String getRootElement()
    {
        return core.getInputText();
    }

    public void setRootElement(String rootElement)
    {
        try
        {
            core.setInputText(rootElement);
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * The namespace is stored as the translator's input file name.
     */
    public String getNamespace()
    {
        return core.getInputFileName();
    }

    public void setNamespace(String qualifiedPath)
    {
        try
        {
            core.setInputFileName(qualifiedPath);
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Returned as the translator holds it, with no check against the three constants;
     * getInputFormatName does that check.
     */
    public int getInputFormat()
    {
        return core.getInputFormat();
    }

    /**
     * An unknown code raises an ApiException inside the try, so it leaves as a
     * ConnectionClosedException like setter failures do; a core value of 2 gives the message The
     * Enum value '2' is invalid.
     */
    public String getInputFormatName()
    {
        try
        {
            int value = getInputFormat();
            switch (value)
            {
                case INPUT_FORMAT_XML:
                    return "XML";
                case INPUT_FORMAT_JSON:
                    return "JSON";
                case INPUT_FORMAT_TRADACOMS:
                    return "TRADACOMS";
            }
            throw new ApiException("The Enum value '" + value + "' is invalid.");
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    public void setInputFormat(int value)
    {
        try
        {
            core.setInputFormat(value);
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * A null or unrecognised name throws an ApiException inside the try and surfaces as a
     * ConnectionClosedException. A recognised name goes through setInputFormat, which already
     * wraps translator failures, and that unchecked exception passes this catch untouched.
     */
    public void setInputFormatName(String enumName)
    {
        try
        {
            if (enumName == null)
                throw new ApiException("The Enum string value can't be null.");
            
            if (enumName.equalsIgnoreCase("XML"))
                setInputFormat(INPUT_FORMAT_XML);
            else if (enumName.equalsIgnoreCase("JSON"))
                setInputFormat(INPUT_FORMAT_JSON);
            else if (enumName.equalsIgnoreCase("TRADACOMS"))
                setInputFormat(INPUT_FORMAT_TRADACOMS);
            else
                throw new ApiException("The Enum string value '" + enumName + "' is invalid.");
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Encoding is stored as the translator's output text.
     */
    public String getEncoding()
    {
        return core.getOutputText();
    }

    public void setEncoding(String encoding)
    {
        try
        {
            core.setOutputText(encoding);
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * The delimiter is stored as the translator's output file name.
     */
    public String getDelimiter()
    {
        return core.getOutputFileName();
    }

    public void setDelimiter(String delimiter)
    {
        try
        {
            core.setOutputFileName(delimiter);
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    public int getOutputFormat()
    {
        return core.getOutputFormat();
    }

    /**
     * Uses the same lookup as getInputFormatName, over the output constants.
     */
    public String getOutputFormatName()
    {
        try
        {
            int value = getOutputFormat();
            switch (value)
            {
                case OUTPUT_FORMAT_XML:
                    return "XML";
                case OUTPUT_FORMAT_JSON:
                    return "JSON";
                case OUTPUT_FORMAT_TRADACOMS:
                    return "TRADACOMS";
            }
            throw new ApiException("The Enum value '" + value + "' is invalid.");
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    public void setOutputFormat(int value)
    {
        try
        {
            core.setOutputFormat(value);
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Accepts the same three names as setInputFormatName and routes them through setOutputFormat.
     */
    public void setOutputFormatName(String enumName)
    {
        try
        {
            if (enumName == null)
                throw new ApiException("The Enum string value can't be null.");
            
            if (enumName.equalsIgnoreCase("XML"))
                setOutputFormat(OUTPUT_FORMAT_XML);
            else if (enumName.equalsIgnoreCase("JSON"))
                setOutputFormat(OUTPUT_FORMAT_JSON);
            else if (enumName.equalsIgnoreCase("TRADACOMS"))
                setOutputFormat(OUTPUT_FORMAT_TRADACOMS);
            else
                throw new ApiException("The Enum string value '" + enumName + "' is invalid.");
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Indentation is the translator's overwrite flag, which is false after construction.
     */
    public boolean isIndented()
    {
        return core.isOverwrite();
    }

    public void setIndented(boolean state)
    {
        try
        {
            core.setOverwrite(state);
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the translator's current rule, the same value that setDateFormat writes.
     */
    public String getLocale()
    {
        return core.getCurrentRule();
    }

    public void setDateFormat(String format)
    {
        try
        {
            core.setCurrentRule(format);
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Width and length map onto two different rule values. getIndentWidth returns the rule count
     * and getMaxLength the current rule index, while setIndentWidth writes that current index,
     * which is the value getMaxLength reports.
     */
    public int getIndentWidth()
    {
        return core.getRuleCount();
    }

    public int getMaxLength()
    {
        return core.getCurrentRuleIndex();
    }

    public void setIndentWidth(int width)
    {
        try
        {
            core.setCurrentRuleIndex(width);
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Split mode is the translator's schema format, which the constructor sets to 0,
     * SPLIT_AUTOMATIC.
     */
    public int getSplitMode()
    {
        return core.getSchemaFormat();
    }

    /**
     * Schema format 5 returns ALTOVA, and any value above 6 or below 0 throws.
     */
    public String getSplitModeName()
    {
        try
        {
            int value = getSplitMode();
            switch (value)
            {
                case SPLIT_AUTOMATIC:
                    return "AUTOMATIC";
                case SPLIT_BINARY:
                    return "BINARY";
                case SPLIT_BIZ_TALK:
                    return "BIZ_TALK";
                case SPLIT_SEF:
                    return "SEF";
                case SPLIT_BOTS:
                    return "BOTS";
                case SPLIT_ALTOVA:
                    return "ALTOVA";
                case SPLIT_JSON:
                    return "JSON";
            }
            throw new ApiException("The Enum value '" + value + "' is invalid.");
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    public void setSplitMode(int value)
    {
        try
        {
            core.setSchemaFormat(value);
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * A null name throws before any comparison; otherwise the names are tried in constant order,
     * and the first case-insensitive match sets the mode.
     */
    public void setSplitModeName(String enumName)
    {
        try
        {
            if (enumName == null)
                throw new ApiException("The Enum string value can't be null.");
            
            if (enumName.equalsIgnoreCase("AUTOMATIC"))
                setSplitMode(SPLIT_AUTOMATIC);
            else if (enumName.equalsIgnoreCase("BINARY"))
                setSplitMode(SPLIT_BINARY);
            else if (enumName.equalsIgnoreCase("BIZ_TALK"))
                setSplitMode(SPLIT_BIZ_TALK);
            else if (enumName.equalsIgnoreCase("SEF"))
                setSplitMode(SPLIT_SEF);
            else if (enumName.equalsIgnoreCase("BOTS"))
                setSplitMode(SPLIT_BOTS);
            else if (enumName.equalsIgnoreCase("ALTOVA"))
                setSplitMode(SPLIT_ALTOVA);
            else if (enumName.equalsIgnoreCase("JSON"))
                setSplitMode(SPLIT_JSON);
            else
                throw new ApiException("The Enum string value '" + enumName + "' is invalid.");
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Newline mode is stored as the translator's suffix.
     */
    public int getNewlineMode()
    {
        return core.getSuffix();
    }

    /**
     * Suffix 3 returns CRLF, and any value outside 0 to 3 throws.
     */
    public String getNewlineModeName()
    {
        try
        {
            int value = getNewlineMode();
            switch (value)
            {
                case NEWLINE_NONE:
                    return "NONE";
                case NEWLINE_CR:
                    return "CR";
                case NEWLINE_LF:
                    return "LF";
                case NEWLINE_CRLF:
                    return "CRLF";
            }
            throw new ApiException("The Enum value '" + value + "' is invalid.");
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    public void setNewlineMode(int value)
    {
        try
        {
            core.setSuffix(value);
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    public void setNewlineModeName(String enumName)
    {
        try
        {
            if (enumName == null)
                throw new ApiException("The Enum string value can't be null.");
            
            if (enumName.equalsIgnoreCase("NONE"))
                setNewlineMode(NEWLINE_NONE);
            else if (enumName.equalsIgnoreCase("CR"))
                setNewlineMode(NEWLINE_CR);
            else if (enumName.equalsIgnoreCase("LF"))
                setNewlineMode(NEWLINE_LF);
            else if (enumName.equalsIgnoreCase("CRLF"))
                setNewlineMode(NEWLINE_CRLF);
            else
                throw new ApiException("The Enum string value '" + enumName + "' is invalid.");
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Strict mode is the translator's use-schema-id flag, which is false after construction.
     */
    public boolean isStrict()
    {
        return core.isUseSchemaId();
    }

    public void setStrict(boolean state)
    {
        try
        {
            core.setUseSchemaId(state);
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Goes to addRule rather than to the current-rule setter that getLocale reads.
     */
    public void setLocale(String name)
    {
        try
        {
            core.addRule(name);
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Passes the code to config and returns its result. Unlike the plain getters, this and the
     * next two queries also wrap ApiException.
     */
    public String lookupMessage(String code)
    {
        try
        {
            return core.config(code);
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getValidationMessage()
    {
        try
        {
            return core.getPrintedSchemas();
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Calls exportSchema with the value. setHeader loads renaming rules from its string and
     * setTrailer loads a schema from its string.
     */
    public void setFooter(String value)
    {
        try
        {
            core.exportSchema(value);
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getTemplate()
    {
        try
        {
            return core.getXmlSchema();
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    public void setHeader(String value)
    {
        try
        {
            core.loadRenamingRules(value);
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    public void setTrailer(String value)
    {
        try
        {
            core.loadSchema(value);
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Uses the InputStream overload of loadSchema, while setTrailer uses the String overload.
     */
    public void loadFromStream(InputStream input)
    {
        try
        {
            core.loadSchema(input);
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reset clears the translator's rules, buffers and parser state; the loaded schemas stay.
     */
    public void reset()
    {
        try
        {
            core.reset();
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Saves the renaming rules using the given value.
     */
    public void setSchemaPath(String value)
    {
        try
        {
            core.saveRenamingRules(value);
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Only hands the stream to the translator as its input. Within this class, translate is
     * reached only from close.
     */
    public void parseStream(InputStream input)
    {
        try
        {
            core.setInputStream(input);
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    public void writeToStream(OutputStream output)
    {
        try
        {
            core.setOutputStream(output);
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Runs the translation rather than releasing anything, so the input and output settings above
     * have to be in place first; release is the method that reaches core.release.
     */
    public void close()
    {
        try
        {
            core.translate();
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * The only method here that checks core for null before using it.
     */
    public void release()
    {
        try
        {
            if (core != null)
                core.release();
        }
        catch (ApiException ex)
        {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Each callback below checks listener per call and forwards its arguments unchanged, in the
     * same order, to one LogSink3 method.
     */
    @Override
    public void notifyIndexedAlt(String parent, String name, int type, String path)
    {
        if (listener != null)
            listener.logWithLevel(parent, name, type, path);
    }

    @Override
    public void notifyTriple(String name, String enumSpec, String value)
    {
        if (listener != null)
            listener.logAlert(name, enumSpec, value);
    }

    /**
     * The end notification becomes a flush of the listener.
     */
    @Override
    public void notifyEnd()
    {
        if (listener != null)
            listener.flush();
    }

    @Override
    public void notifyIndexed(String parent, String path, int type, String kind)
    {
        if (listener != null)
            listener.logDetailed(parent, path, type, kind);
    }

    /**
     * Translator messages reach logCode with the numeric code first.
     */
    @Override
    public void onMessage(int errorCode, String errorMessage)
    {
        if (listener != null)
            listener.logCode(errorCode, errorMessage);
    }

    @Override
    public void notifyStatus(String name, String value)
    {
        if (listener != null)
            listener.logPair(name, value);
    }

    @Override
    public void notifyQuad(String path, String type, String value, String status)
    {
        if (listener != null)
            listener.logQuad(path, type, value, status);
    }

    @Override
    public void notifyEventAlt(String path, String type, String value)
    {
        if (listener != null)
            listener.logTriple(path, type, value);
    }

    @Override
    public void notifyEvent(String name, String value, String status)
    {
        if (listener != null)
            listener.logMessage(name, value, status);
    }

    @Override
    public void notifyText(String value)
    {
        if (listener != null)
            listener.logText(value);
    }

    @Override
    public void notifyFull(String path, String type, String value, String variant)
    {
        if (listener != null)
            listener.logFull(path, type, value, variant);
    }

    /**
     * All eight error details pass through in declaration order.
     */
    @Override
    public void emitError(int type, String table, int level, String option, String particle, String edi, String pattern, int size)
    {
        if (listener != null)
            listener.logRecord(type, table, level, option, particle, edi, pattern, size);
    }

}
