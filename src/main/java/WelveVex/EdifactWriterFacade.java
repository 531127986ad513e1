/*
 * Exposes an EdifactWriter through methods that turn each of its checked SqlException failures
 * into an unchecked WrappedDriverException, and relays the writer's callbacks to an optional
 * ErrorListener3. The constructor creates the writer with this facade as its callback target and
 * applies default settings while the writer's initializing flag is set, then clears the flag.
 * Setting accessors read or write the writer's integer codes directly. Their name forms translate
 * those codes to and from fixed names, matched without regard to case. The remaining methods each
 * forward to one writer method under the same exception wrapping, and the facade keeps no state
 * besides the writer and the listener.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wrapper around an EdifactWriter that turns its checked SqlException into WrappedDriverException
 * and forwards callbacks to an optional listener.
 */
public class EdifactWriterFacade implements RandomSourceType {
    /**
     * Codes accepted and reported by setMode, getMode and the mode name methods.
     */
    public static final int MODE_CREATE = 0;
    public static final int MODE_OVERWRITE = 1;
    public static final int MODE_APPEND = 2;
    /**
     * Codes for setFormat and getFormat; the name methods map each code to its constant's suffix,
     * e.g. "biz_talk" to 2.
     */
    public static final int FORMAT_AUTOMATIC = 0;
    public static final int FORMAT_BINARY = 1;
    public static final int FORMAT_BIZ_TALK = 2;
    public static final int FORMAT_SEF = 3;
    public static final int FORMAT_BOTS = 4;
    public static final int FORMAT_ALTOVA = 5;
    public static final int FORMAT_JSON = 6;
    /**
     * Codes for setEol and getEol, mapped to names the same way.
     */
    public static final int EOL_NONE = 0;
    public static final int EOL_CR = 1;
    public static final int EOL_LF = 2;
    public static final int EOL_CRLF = 3;
    /**
     * Created once in the constructor and never replaced; every method except flush uses it
     * without a null check.
     */
    private EdifactWriter delegate = null;
    /**
     * May be null, in which case each callback drops its event.
     */
    private ErrorListener3 listener = null;

    public EdifactWriterFacade() {
        // Chains to the three-argument constructor with no listener and no instance.
        this((ErrorListener3) null);
    }

    public EdifactWriterFacade(ErrorListener3 listener) {
        this(listener, (Object) null);
    }

    /**
     * When instance is null, the facade itself is handed to the writer as the instance as well as
     * the callback target.
     */
    public EdifactWriterFacade(ErrorListener3 listener, Object instance) {
        this.listener = listener;

        try {
            // Defaults are applied with the flag set; it is cleared afterwards.
            this.delegate = new EdifactWriter(this, instance == null ? this : instance);
            this.delegate.initializing = true;
            this.delegate.setActive(false);
            // Defaults: inactive, mode CREATE, empty output file value, AUTOMATIC format.
            this.delegate.setFileMode(0);
            this.delegate.setOutputFile("");
            this.delegate.setSchemaFormat(0);
        } catch (SqlException ex) {
        }

        // Sits after the try, so the flag is cleared even when a default setter threw and the
        // exception was ignored.
        this.delegate.initializing = false;
    }

    /**
     * Can be swapped at any time; later callbacks go to the new listener.
     */
    public void setListener(ErrorListener3 listener) {
        this.listener = listener;
    }

    public int getMode() {
        return this.delegate.getFileMode();
    }

    /**
     * A code outside 0 to 2 is reported as an invalid enum value wrapped in WrappedDriverException
     * rather than returned as a name.
     */
    public String getModeName() {
        try {
            int mode = this.getMode();
            switch (mode) {
                case 0:
                    return "CREATE";
                case 1:
                    return "OVERWRITE";
                case 2:
                    return "APPEND";
                default:
                    throw new SqlException("The Enum value '" + mode + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setMode(int mode) {
        try {
            this.delegate.setFileMode(mode);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Matching ignores case, so "append" reaches setMode(2) and sets the writer's file mode to 2.
     * A null or unrecognised name fails with a wrapped SqlException before the writer is touched.
     */
    public void setMode(String modeName) {
        try {
            if (modeName == null) {
                throw new SqlException("The Enum string value can't be null.");
            } else {
                if (modeName.equalsIgnoreCase("CREATE")) {
                    this.setMode(0);
                } else if (modeName.equalsIgnoreCase("OVERWRITE")) {
                    this.setMode(1);
                } else {
                    if (!modeName.equalsIgnoreCase("APPEND")) {
                        throw new SqlException("The Enum string value '" + modeName + "' is invalid.");
                    }

                    this.setMode(2);
                }

            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns whatever the writer holds as output data; no wrapping is needed because that getter
     * throws no checked exception.
     */
    public byte[] getBytes() {
        return this.delegate.getOutputData();
    }

    /**
     * Reads the writer's output file value; setEncoding writes the same value.
     */
    public String getEncoding() {
        return this.delegate.getOutputFile();
    }

    public void setEncoding(String enc) {
        try {
            this.delegate.setOutputFile(enc);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public int getFormat() {
        return this.delegate.getSchemaFormat();
    }

    /**
     * Same scheme as getModeName for codes 0 to 6; e.g. a schema format of 5 yields "ALTOVA".
     */
    public String getFormatName() {
        try {
            int format = this.getFormat();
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
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setFormat(int format) {
        try {
            this.delegate.setSchemaFormat(format);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Names are tried in constant order, and JSON is checked only after all the others fail to
     * match.
     */
    public void setFormat(String formatName) {
        try {
            if (formatName == null) {
                throw new SqlException("The Enum string value can't be null.");
            } else {
                if (formatName.equalsIgnoreCase("AUTOMATIC")) {
                    this.setFormat(0);
                } else if (formatName.equalsIgnoreCase("BINARY")) {
                    this.setFormat(1);
                } else if (formatName.equalsIgnoreCase("BIZ_TALK")) {
                    this.setFormat(2);
                } else if (formatName.equalsIgnoreCase("SEF")) {
                    this.setFormat(3);
                } else if (formatName.equalsIgnoreCase("BOTS")) {
                    this.setFormat(4);
                } else if (formatName.equalsIgnoreCase("ALTOVA")) {
                    this.setFormat(5);
                } else {
                    if (!formatName.equalsIgnoreCase("JSON")) {
                        throw new SqlException("The Enum string value '" + formatName + "' is invalid.");
                    }

                    this.setFormat(6);
                }

            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public int getEol() {
        return this.delegate.getSuffix();
    }

    /**
     * Reports the writer's suffix code as NONE, CR, LF or CRLF.
     */
    public String getEolName() {
        try {
            int eol = this.getEol();
            switch (eol) {
                case 0:
                    return "NONE";
                case 1:
                    return "CR";
                case 2:
                    return "LF";
                case 3:
                    return "CRLF";
                default:
                    throw new SqlException("The Enum value '" + eol + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setEol(int eol) {
        try {
            this.delegate.setSuffix(eol);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setEol(String eolName) {
        try {
            if (eolName == null) {
                throw new SqlException("The Enum string value can't be null.");
            } else {
                if (eolName.equalsIgnoreCase("NONE")) {
                    this.setEol(0);
                } else if (eolName.equalsIgnoreCase("CR")) {
                    this.setEol(1);
                } else if (eolName.equalsIgnoreCase("LF")) {
                    this.setEol(2);
                } else {
                    if (!eolName.equalsIgnoreCase("CRLF")) {
                        throw new SqlException("The Enum string value '" + eolName + "' is invalid.");
                    }

                    this.setEol(3);
                }

            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * The option name and value go straight to the writer's compileSchema; getOption reads a value
     * back through config.
     */
    public void setOption(String optionName, String optionValue) {
        try {
            this.delegate.compileSchema(optionName, optionValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getOption(String optionName) {
        try {
            return this.delegate.config(optionName);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Each lifecycle method delegates to one writer call whose name differs from the facade
     * method's, e.g. reset runs endLoop and finish runs flushGroup, so check the mapped writer
     * call before relying on a behavior.
     */
    public void reset() {
        try {
            this.delegate.endLoop();
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void finish() {
        try {
            this.delegate.flushGroup();
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void startRecord() {
        try {
            this.delegate.endTransaction();
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getContent() {
        try {
            return this.delegate.getSchemaInfo();
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void startDocument() {
        try {
            this.delegate.endComposite();
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void endRecord() {
        try {
            this.delegate.endElement();
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void endDocument() {
        try {
            this.delegate.flushOutput();
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Both this overload and readFrom reach loadSchema, one with a string and one with a stream.
     */
    public void setPrefix(String prefix) {
        try {
            this.delegate.loadSchema(prefix);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void readFrom(InputStream stream) {
        try {
            this.delegate.loadSchema(stream);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void clearBuffer() {
        try {
            this.delegate.resetWriter();
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void flushOutput() {
        try {
            this.delegate.closeOutput();
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Hands the stream to the writer as its output target.
     */
    public void writeTo(OutputStream stream) {
        try {
            this.delegate.setOutputStream(stream);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void startGroup() {
        try {
            this.delegate.skipComponent();
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void endGroup() {
        try {
            this.delegate.skipElement();
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void startItem() {
        try {
            this.delegate.startComposite();
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void endItem() {
        try {
            this.delegate.reset();
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Header, footer, separator, quote, escape and namespace strings are each forwarded to a
     * single writer call, named as shown below.
     */
    public void setHeader(String header) {
        try {
            this.delegate.startInterchange(header);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setFooter(String footer) {
        try {
            this.delegate.startSegment(footer);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setSeparator(String separator) {
        try {
            this.delegate.setElementText(separator);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setQuote(String quote) {
        try {
            this.delegate.writeComponent(quote);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setEscape(String escape) {
        try {
            this.delegate.writeElement(escape);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setNamespace(String namespace) {
        try {
            this.delegate.writeSegment(namespace);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * The only method that checks for a null writer; otherwise it calls dispose on the writer.
     */
    public void flush() {
        try {
            if (this.delegate != null) {
                this.delegate.dispose();
            }

        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Writer callback: forwards the code and message to the listener's onError.
     */
    @Override
    public void onMessage(int code, String message) {
        if (this.listener != null) {
            this.listener.onError(code, message);
        }

    }

    /**
     * Forwards the raw data to the listener's onData.
     */
    @Override
    public void onBlob(byte[] data) {
        if (this.listener != null) {
            this.listener.onData(data);
        }

    }

    /**
     * Forwards all seven values unchanged and in the same order to onErrorDetail.
     */
    @Override
    public void onRecord(int baseType, String tagName, int elementType, String value, String nullValue, String defaultValue, int depth) {
        if (this.listener != null) {
            this.listener.onErrorDetail(baseType, tagName, elementType, value, nullValue, defaultValue, depth);
        }

    }
}
