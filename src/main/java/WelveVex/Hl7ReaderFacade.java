/*
 * A property-style front end over an Hl7Reader engine. Numeric scope, syntax and segment-type
 * codes are translated to and from upper-case names. Per-index segment getters cast entries of the
 * engine's element list to RepeatingField. The instance registers itself with the engine as event
 * listener and, unless another owner is passed, as owner too. Each engine callback is then
 * forwarded to an optional CommandSink under a differently named method, and no events are
 * delivered while the sink is null.
 */
package WelveVex;

import java.io.InputStream;

/**
 * Wraps an Hl7Reader engine: checked SqlException from the engine is rethrown as unchecked
 * WrappedDriverException, and engine events are relayed to the listener.
 */
public class Hl7ReaderFacade implements EdiEventListener {
    /**
     * Scope codes 0 to 3, matching the numbers that getScopeName and setScopeName translate.
     */
    public static final int SCOPE_ENTIRE_DOCUMENT = 0;
    public static final int SCOPE_INTERCHANGE = 1;
    public static final int SCOPE_TRANSACTION = 2;
    public static final int SCOPE_NONE = 3;
    /**
     * Syntax codes 0 to 6, matching the numbers that getSyntaxName and setSyntaxName translate.
     */
    public static final int SYNTAX_AUTOMATIC = 0;
    public static final int SYNTAX_BINARY = 1;
    public static final int SYNTAX_BIZ_TALK = 2;
    public static final int SYNTAX_SEF = 3;
    public static final int SYNTAX_BOTS = 4;
    public static final int SYNTAX_ALTOVA = 5;
    public static final int SYNTAX_JSON = 6;
    /**
     * Segment-type codes 0 to 11, as returned by getDepth and named by getSegmentTypeName.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_INTERCHANGE = 1;
    public static final int TYPE_FUNCTIONAL_GROUP = 2;
    public static final int TYPE_TRANSACTION = 3;
    public static final int TYPE_INTERCHANGE_HEADER = 4;
    public static final int TYPE_FUNCTIONAL_GROUP_HEADER = 5;
    public static final int TYPE_TRANSACTION_HEADER = 6;
    public static final int TYPE_TRANSACTION_SEGMENT = 7;
    public static final int TYPE_TRANSACTION_LOOP = 8;
    public static final int TYPE_TRANSACTION_FOOTER = 9;
    public static final int TYPE_FUNCTIONAL_GROUP_FOOTER = 10;
    public static final int TYPE_INTERCHANGE_FOOTER = 11;
    /**
     * Created once in the constructor; most methods dereference it without a null check.
     */
    private Hl7Reader engine = null;
    private CommandSink listener = null;

    public Hl7ReaderFacade() {
        this(null);
    }

    public Hl7ReaderFacade(CommandSink listener) {
        this(listener, null);
    }

    /**
     * When owner is null the facade passes itself as the engine's owner. The defaults applied are:
     * inactive, scope 0 (ENTIRE_DOCUMENT), empty input, syntax 0 (AUTOMATIC) and empty XPath. A
     * SqlException from any of these setters is swallowed, so the remaining defaults are skipped
     * but construction still completes.
     */
    public Hl7ReaderFacade(CommandSink listener, Object owner) {
        this.listener = listener;
        try {
            this.engine = new Hl7Reader(this, owner == null ? this : owner);
            // flag is raised while the default values are applied
            this.engine.initializing = true;
            this.engine.setActive(false);
            this.engine.setScope(0);
            this.engine.setInputData("");
            this.engine.setSchemaFormat(0);
            this.engine.setXPath("");
        } catch (SqlException ignored) {
        }

        // Lowered after the try block, so it is reset even when one of the default setters threw.
        this.engine.initializing = false;
    }

    /**
     * Can be swapped at any time; later callbacks go to the new sink, and null silences them.
     */
    public void setListener(CommandSink listener) {
        this.listener = listener;
    }

    public int getScope() {
        return this.engine.getScope();
    }

    /**
     * Example: scope 2 yields "TRANSACTION". A code outside 0 to 3, such as 7, produces a
     * WrappedDriverException carrying "The Enum value '7' is invalid.".
     */
    public String getScopeName() {
        try {
            int scope = this.getScope();
            switch(scope) {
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
            throw new WrappedDriverException(e);
        }
    }

    public void setScope(int scope) {
        try {
            this.engine.setScope(scope);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Matching ignores case, so "transaction" selects scope 2. A null or unrecognised name is
     * reported as a SqlException and rethrown wrapped, so the scope is left unchanged.
     */
    public void setScopeName(String name) {
        try {
            if (name == null) {
                throw new SqlException("The Enum string value can't be null.");
            }

            if (name.equalsIgnoreCase("ENTIRE_DOCUMENT")) {
                this.setScope(0);
            } else if (name.equalsIgnoreCase("INTERCHANGE")) {
                this.setScope(1);
            } else if (name.equalsIgnoreCase("TRANSACTION")) {
                this.setScope(2);
            } else {
                if (!name.equalsIgnoreCase("NONE")) {
                    throw new SqlException("The Enum string value '" + name + "' is invalid.");
                }

                this.setScope(3);
            }
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * These getters pass engine values through under different names: encoding is the engine
     * summary, version is its remaining data, and source name is its input data.
     */
    public String getEncoding() {
        return this.engine.getSummary();
    }

    public String getVersion() {
        return this.engine.getRemainingData();
    }

    public String getSourceName() {
        return this.engine.getInputData();
    }

    public void setSourceName(String name) {
        try {
            this.engine.setInputData(name);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getOutputName() {
        return this.engine.getFilePath();
    }

    public void setOutputName(String name) {
        try {
            this.engine.setFilePath(name);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * The character count read by the engine, not a size taken from the source.
     */
    public long getLength() {
        return this.engine.getCharsRead();
    }

    public int getSyntax() {
        return this.engine.getSchemaFormat();
    }

    public String getSyntaxName() {
        try {
            int syntax = this.getSyntax();
            switch(syntax) {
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
                    throw new SqlException("The Enum value '" + syntax + "' is invalid.");
            }
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setSyntax(int syntax) {
        try {
            this.engine.setSchemaFormat(syntax);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Matching ignores case, so "json" selects syntax 6 and "Biz_Talk" selects 2. A null or
     * unknown name leaves the syntax unchanged and surfaces as WrappedDriverException.
     */
    public void setSyntaxName(String name) {
        try {
            if (name == null) {
                throw new SqlException("The Enum string value can't be null.");
            }

            if (name.equalsIgnoreCase("AUTOMATIC")) {
                this.setSyntax(0);
            } else if (name.equalsIgnoreCase("BINARY")) {
                this.setSyntax(1);
            } else if (name.equalsIgnoreCase("BIZ_TALK")) {
                this.setSyntax(2);
            } else if (name.equalsIgnoreCase("SEF")) {
                this.setSyntax(3);
            } else if (name.equalsIgnoreCase("BOTS")) {
                this.setSyntax(4);
            } else if (name.equalsIgnoreCase("ALTOVA")) {
                this.setSyntax(5);
            } else {
                if (!name.equalsIgnoreCase("JSON")) {
                    throw new SqlException("The Enum string value '" + name + "' is invalid.");
                }

                this.setSyntax(6);
            }
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Reads the engine's current element count, which is a separate value from getSegmentCount,
     * the size of the element list.
     */
    public int getMajorVersion() {
        return this.engine.getCurrentElementCount();
    }

    /**
     * The index methods below accept 0 to getSegmentCount() - 1 and read the element list afresh
     * on each call.
     */
    public int getSegmentCount() {
        return this.engine.getElements().size();
    }

    /**
     * Each index accessor casts the list entry to RepeatingField, so an entry of any other type
     * throws ClassCastException. This one returns the child count.
     */
    public int getSegmentLevel(int index) {
        return ((RepeatingField)this.engine.getElements().elementAt(index)).getChildCount();
    }

    public int getSegmentSize(int index) {
        return ((RepeatingField)this.engine.getElements().elementAt(index)).getCurrentIndex();
    }

    /**
     * Writes the field's current index, which is the value getSegmentSize reads back, not the
     * child count returned by getSegmentLevel.
     */
    public void setSegmentLevel(int index, int level) {
        try {
            ((RepeatingField)this.engine.getElements().elementAt(index)).setCurrentIndex(level);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getSegmentValue(int index) {
        return ((RepeatingField)this.engine.getElements().elementAt(index)).getCurrentChildValue();
    }

    public String getSegmentName(int index) {
        return ((RepeatingField)this.engine.getElements().elementAt(index)).getSchemaTypeName();
    }

    public String getSegmentTag(int index) {
        return ((RepeatingField)this.engine.getElements().elementAt(index)).getSchemaNamespace();
    }

    public String getSegmentText(int index) {
        return ((RepeatingField)this.engine.getElements().elementAt(index)).getCurrentChildKind();
    }

    public String getSegmentData(int index) {
        return ((RepeatingField)this.engine.getElements().elementAt(index)).getCurrentChildText();
    }

    public String getSegmentId(int index) {
        return ((RepeatingField)this.engine.getElements().elementAt(index)).getTypeLabel();
    }

    public String getSegmentLabel(int index) {
        return ((RepeatingField)this.engine.getElements().elementAt(index)).getDisplayName();
    }

    /**
     * Returns the repeat count, whereas setSegmentFlags writes the repeat index, the value that
     * getSegmentOffset returns.
     */
    public int getSegmentFlags(int index) {
        return ((RepeatingField)this.engine.getElements().elementAt(index)).getRepeatCount();
    }

    public int getSegmentOffset(int index) {
        return ((RepeatingField)this.engine.getElements().elementAt(index)).getRepeatIndex();
    }

    public void setSegmentFlags(int index, int flags) {
        try {
            ((RepeatingField)this.engine.getElements().elementAt(index)).setRepeatIndex(flags);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getSegmentPath(int index) {
        return ((RepeatingField)this.engine.getElements().elementAt(index)).getSchemaAnnotation();
    }

    public String getSegmentSource(int index) {
        return ((RepeatingField)this.engine.getElements().elementAt(index)).getSchemaPrefix();
    }

    public String getSegmentRaw(int index) {
        return ((RepeatingField)this.engine.getElements().elementAt(index)).getText();
    }

    /**
     * Reads the engine's current path. setBasePath sets the XPath instead, so the value read may
     * differ from the one just written.
     */
    public String getBasePath() {
        return this.engine.getCurrentPath();
    }

    public void setBasePath(String path) {
        try {
            this.engine.setXPath(path);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getPrefix() {
        return this.engine.getCurrentName();
    }

    public int getIndex() {
        return this.engine.getCurrentIndex();
    }

    public int getDepth() {
        return this.engine.getCurrentType();
    }

    /**
     * Names the code from getDepth, e.g. 4 gives "INTERCHANGE_HEADER". Codes above 11 or below 0
     * raise WrappedDriverException.
     */
    public String getSegmentTypeName() {
        try {
            int type = this.getDepth();
            switch(type) {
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
                    throw new SqlException("The Enum value '" + type + "' is invalid.");
            }
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getLanguage() {
        return this.engine.getCurrentValue();
    }

    public String getOwner() {
        return this.engine.getCurrentText();
    }

    /**
     * Writes go through exportSchema, while getProperty reads back through config.
     */
    public void setProperty(String name, String value) {
        try {
            this.engine.exportSchema(name, value);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getProperty(String name) {
        try {
            return this.engine.config(name);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the engine's printed schemas; getMessage and getCurrentName likewise return the XML
     * document and the XML output.
     */
    public String getText() {
        try {
            return this.engine.getPrintedSchemas();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getMessage() {
        try {
            return this.engine.getXmlDocument();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Runs the engine's validateComplete; the engine's own reset is reached through close instead.
     */
    public void reset() {
        try {
            this.engine.validateComplete();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getCurrentName() {
        try {
            return this.engine.getXmlOutput();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public boolean hasProperty(String name) {
        try {
            return this.engine.hasXPath(name);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Both loaders feed the same loadSchema entry point, one with a file name and one with a
     * stream.
     */
    public void setFileName(String fileName) {
        try {
            this.engine.loadSchema(fileName);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void loadStream(InputStream stream) {
        try {
            this.engine.loadSchema(stream);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Starts parsing, and the engine's callbacks reach the report methods below while it runs.
     */
    public void open() {
        try {
            this.engine.parse();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void close() {
        try {
            this.engine.reset();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Despite the name, this hands the stream to the engine as its input.
     */
    public void saveStream(InputStream stream) {
        try {
            this.engine.setInputStream(stream);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public boolean isValid(String value) {
        try {
            return this.engine.trySetXPath(value);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * The only method that checks engine for null before using it.
     */
    public void dispose() {
        try {
            if (this.engine != null) {
                this.engine.dispose();
            }

        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Each callback forwards to the sink method at the same position under a different name:
     * composite reports go to segment, element values to element, and segment ends to
     * endOfMessage.
     */
    @Override
    public void reportComposite(String first, String second, int number, String third) {
        if (this.listener != null) {
            this.listener.segment(first, second, number, third);
        }

    }

    @Override
    public void reportElementValue(String first, String second, String third) {
        if (this.listener != null) {
            this.listener.element(first, second, third);
        }

    }

    @Override
    public void reportSegmentEnd() {
        if (this.listener != null) {
            this.listener.endOfMessage();
        }

    }

    /**
     * Element reports go to the sink's composite method, not to element.
     */
    @Override
    public void reportElement(String first, String second, int number, String third) {
        if (this.listener != null) {
            this.listener.composite(first, second, number, third);
        }

    }

    /**
     * Error code and description arrive at the sink as interchangeValue.
     */
    @Override
    public void reportError(int code, String description) {
        if (this.listener != null) {
            this.listener.interchangeValue(code, description);
        }

    }

    /**
     * Info name and value pairs go to control.
     */
    @Override
    public void reportInfo(String name, String value) {
        if (this.listener != null) {
            this.listener.control(name, value);
        }

    }

    /**
     * Sub-element reports go to header, with the four strings in the same order.
     */
    @Override
    public void reportSubElement(String first, String second, String third, String fourth) {
        if (this.listener != null) {
            this.listener.header(first, second, third, fourth);
        }

    }

    /**
     * Group reports go to trailer, and segment reports below go to group.
     */
    @Override
    public void reportGroup(String first, String second, String third) {
        if (this.listener != null) {
            this.listener.trailer(first, second, third);
        }

    }

    @Override
    public void reportSegment(String first, String second, String third) {
        if (this.listener != null) {
            this.listener.group(first, second, third);
        }

    }

    /**
     * The segment name string is delivered through the sink's error method.
     */
    @Override
    public void reportSegmentName(String data) {
        if (this.listener != null) {
            this.listener.error(data);
        }

    }

    /**
     * Transaction reports go to raw, with the four strings in the same order.
     */
    @Override
    public void reportTransaction(String first, String second, String third, String fourth) {
        if (this.listener != null) {
            this.listener.raw(first, second, third, fourth);
        }

    }

    /**
     * All eight arguments are passed to interchangeHeader in their original order.
     */
    @Override
    public void reportSyntaxError(int first, String second, int third, String fourth, String fifth, String sixth, String seventh, int eighth) {
        if (this.listener != null) {
            this.listener.interchangeHeader(first, second, third, fourth, fifth, sixth, seventh, eighth);
        }

    }
}
