/*
 * Produces XML as encoded bytes, keeping a stack of open ElementEntry objects and a state code for
 * the last kind of output. Each public write method first calls changeState, which opens the
 * output on first use (file path first, then a given stream, otherwise the in-memory buffer),
 * closes a start tag that is still open, writes indentation and rejects calls the current state
 * does not allow. Namespace mappings are collected on the element they belong to and written as
 * xmlns attributes only when its start tag is closed. endDocument ends open elements and releases
 * the output; reset also clears the buffer.
 */
package WelveVex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes XML documents to a file, to an output stream or, when neither is
 * set, to an in-memory buffer.
 */
public class XmlWriter2 extends ExpectOptions {
    // Error codes
    /**
     * General XML writer error.
     */
    public static final int ERROR_GENERAL = 400;

    /**
     * Invalid state error.
     */
    public static final int ERROR_WRONG_STATE = 401;

    /**
     * Invalid XML name error.
     */
    public static final int ERROR_INVALID_NAME = 402;

    // Private state
    private ErrorListener listener;
    /**
     * An empty path means file output is off; setFilePath turns null into "".
     */
    private String filePath = "";
    private String indent = "\t";
    private String newLine = "\r\n";
    /**
     * outputStream is the stream the caller supplied, while fileStream is the one actually written
     * to; changeState fills fileStream from the path or from outputStream, and while it stays null
     * bytes go to buffer2.
     */
    private OutputStream outputStream = null;
    private OutputStream fileStream = null;

    /**
     * closeStream is the caller's setting; closeOnEnd is what closeOutput checks, copied from
     * closeStream in stream mode and forced true for a file opened here.
     */
    private boolean closeStream = true;
    private boolean closeOnEnd = true;

    private ByteBuilder2 buffer2 = new ByteBuilder2();
    /**
     * Holds ElementEntry objects for the open elements, with the innermost on top.
     */
    private ObjectStack2 stack = new ObjectStack2();

    private static final int STATE_NONE = 0;
    private static final int STATE_ELEMENT_START = 1;
    private static final int STATE_ELEMENT_TEXT = 2;
    private static final int STATE_ATTRIBUTE = 3;
    private static final int STATE_CONTENT = 4;
    private static final int STATE_COMMENT = 5;
    private static final int STATE_CDATA = 6;
    private static final int STATE_DECLARATION = 7;
    private static final int STATE_DOCUMENT = 8;

    /**
     * The state after the last call tells changeState whether a start tag is still open and needs
     * closing.
     */
    private int state = STATE_NONE;
    /**
     * Indentation level, kept apart from the stack size: raised on each element start and lowered
     * on each end.
     */
    private int depth = 0;
    private char quoteChar = '"';
    /**
     * While false, writeIndent writes nothing, so the output never begins with a newline.
     */
    private boolean hasOutput = false;

    public XmlWriter2(Object connection, Object target) {
        super(target);
        // The connection is used as the listener only if it implements ErrorListener.
        if (connection instanceof ErrorListener) {
            listener = (ErrorListener) connection;
        }
        setEncoding("utf-8");
    }

    /**
     * Sets the listener that receives error notifications.
     */
    public void setListener(Object connection) {
        // A connection that is not an ErrorListener, including null, leaves the current listener
        // in place.
        if (connection instanceof ErrorListener) {
            listener = (ErrorListener) connection;
        }
    }

    // #region Properties

    /**
     * The path of the file to write the output to.
     */
    public String getFilePath() {
        return filePath;
    }
    public void setFilePath(String v) {
        filePath = v != null ? v : "";
        // The path and the stream rule each other out. Either only takes effect when no output is
        // open, because changeState picks the output only while fileStream is null.
        if (filePath.length() > 0) {
            outputStream = null;
        }
    }

    /**
     * The characters to indent with.
     */
    public String getIndent() {
        return indent;
    }
    public void setIndent(String v) {
        indent = v != null ? v : "";
    }

    /**
     * The characters to separate lines with.
     */
    public String getNewLine() {
        return newLine;
    }
    public void setNewLine(String v) {
        newLine = v != null ? v : "";
    }

    /**
     * Determines if the output stream is to be closed when the output is closed.
     */
    public boolean isCloseStream() {
        return closeStream;
    }
    public void setCloseStream(boolean v) {
        closeStream = v;
    }

    /**
     * Specifies the quote character to use for enclosing attribute values
     * (default is ").
     */
    public char getQuoteChar() {
        return quoteChar;
    }
    public void setQuoteChar(char v) {
        quoteChar = v;
    }

    /**
     * The bytes buffered in memory while no file or stream is set.
     */
    public byte[] getBytes() {
        // Holds only bytes written while no file or stream was open; it is not cleared by
        // endDocument.
        return buffer2.toByteArray();
    }

    /**
     * The number of currently open elements.
     */
    public int getDepth() {
        // Counts stack entries, so it can differ from the indentation depth field.
        return stack.size();
    }

    // #endregion

    @Override
    protected String configure(PropertyRequest property) throws Error2 {
        // A get returns the current value as text; a set falls through to return "".
        if (property.isNamed("CloseStream")) {
            if (property.isGet()) {
                return isCloseStream() + "";
            }
            setCloseStream(property.getBooleanValue());
        } else if (property.isNamed("QuoteChar")) {
            if (property.isGet()) {
                return getQuoteChar() + "";
            }
            // Only the first character of the value is used; an empty value throws
            // StringIndexOutOfBoundsException.
            setQuoteChar(property.getValue().charAt(0));
        } else {
            return super.configure(property);
        }
        return "";
    }

    /**
     * Closes the output and resets the instance to the default values.
     */
    public void reset() {
        try {
            // Any Error2 while closing is dropped so that the state below is always reset.
            closeOutput();
        } catch (Error2 ex) {
        }
        // This is the only place the buffer is cleared, so a buffered document stays readable
        // until reset.
        buffer2.clear();
        stack.clear();
        state = STATE_NONE;
        depth = 0;
        hasOutput = false;
    }

    /**
     * Ends any open elements and closes the output. An error raised while
     * ending the elements is rethrown after the output has been closed.
     */
    public void endDocument() {
        // Holding the error lets the output be closed before the failure is reported.
        Error2 endError = null;
        try {
            while (stack.size() > 0) {
                // Each endElement pops one entry, so the loop ends with an empty stack unless an
                // error stops it.
                endElement();
            }
        } catch (Error2 ex) {
            endError = ex;
        }
        // Detaches the stream, but a file path stays set, so a later write reopens that file while
        // a stream must be set again or output falls back to the buffer.
        closeOutput();
        stack.clear();
        state = STATE_NONE;
        depth = 0;
        if (endError != null) {
            throw endError;
        }
    }

    /**
     * Sets the output stream for writing the XML data. Setting a stream clears
     * the file path.
     */
    public void setOutputStream(OutputStream stream) {
        outputStream = stream;
        // A null stream leaves the file path unchanged.
        if (outputStream != null) {
            filePath = "";
        }
    }

    public void flush() {
        // Only the stream given by setOutputStream is flushed; a file opened from filePath is not
        // flushed here.
        if (outputStream != null) {
            try {
                outputStream.flush();
            } catch (IOException ioe) {
                throw new Error2(ioe);
            }
        }
    }

    /**
     * Opens an element and pushes it on the stack.
     */
    public void startElement(String qualifiedName, String namespaceUri) {
        // One-element arrays let splitName return both parts.
        String[] localName = new String[1];
        String[] prefix = new String[1];
        splitName(qualifiedName, prefix, localName);

        // State changes before the push, so closing the parent's open start tag and indenting
        // still see the parent on top of the stack.
        changeState(STATE_ELEMENT_START);

        ElementEntry element = new ElementEntry(prefix[0], localName[0], namespaceUri);

        // the root element maps the empty prefix to the empty namespace
        if (stack.isEmpty()) {
            // The root's empty-prefix mapping is marked declared, so lookups can find it but it is
            // never written as an attribute.
            element.addNamespace("", "").setDeclared(true);
        }
        stack.push(element);

        // With trackPrefix true, a prefix mapped elsewhere to another URI is mapped again on this
        // element instead of throwing.
        if (findNamespace(prefix[0], namespaceUri, true) == null) {
            element.addNamespace(prefix[0], namespaceUri);
        }

        // The tag is left open so attributes and xmlns declarations can be added until the next
        // state change closes it.
        markup("<" + qualifiedName);
    }

    /**
     * Writes the end of the current element and removes it from the stack.
     */
    public void endElement() {
        // The end markup comes from the top entry, so the pop must come after the state change.
        changeState(STATE_ELEMENT_TEXT);
        stack.pop();
    }

    /**
     * Writes an entire element with a single text node value.
     */
    public void writeElement(String qualifiedName, String namespaceUri, String value) {
        startElement(qualifiedName, namespaceUri);
        // A null or empty value writes nothing, so the element comes out self-closing, e.g. "<a
        // />".
        writeText(value);
        endElement();
    }

    /**
     * Adds an attribute and value to the most recently opened element. The
     * qualifiedName must be namespace qualified where needed.
     */
    public void writeAttribute(String qualifiedName, String namespaceUri, String value) {
        String[] localName = new String[1];
        String[] prefix = new String[1];
        splitName(qualifiedName, prefix, localName);

        // Throws ERROR_WRONG_STATE unless the current start tag is still open.
        changeState(STATE_ATTRIBUTE);

        // Attributes with the xml prefix are written without any namespace tracking.
        if (isXmlPrefix(prefix[0], localName[0])) {
            markup(" " + qualifiedName + "=");
            quoted(value);
        } else if (isNamespaceDeclaration(prefix, localName)) {
            // A declaration is only recorded here and written by closeStartTag; it is skipped when
            // an open element already has the same mapping.
            if (findNamespace(localName[0], value, true) == null) {
                ((ElementEntry) stack.peek()).addNamespace(localName[0], value);
            }
        } else {
            markup(" " + qualifiedName + "=");
            quoted(value);

            // An unprefixed attribute that has a namespace takes the prefix of its element.
            if (!isEmpty(prefix[0]) || !isEmpty(namespaceUri)) {
                if (isEmpty(prefix[0])) {
                    prefix[0] = ((ElementEntry) stack.peek()).prefix;
                }
                // trackPrefix false makes a clash with the root's mapping of this prefix throw
                // instead of adding a mapping.
                if (findNamespace(prefix[0], namespaceUri, false) == null) {
                    ((ElementEntry) stack.peek()).addNamespace(prefix[0], namespaceUri);
                }
            }
        }
    }

    /**
     * Writes the escaped text within the current element.
     */
    public void writeText(String value) {
        // Empty text causes no state change, which keeps a following end tag self-closing.
        if (value != null && value.length() > 0) {
            changeState(STATE_CONTENT);
            write(value, true);
        }
    }

    /**
     * Writes the value without escaping.
     */
    public void writeRaw(String value) {
        if (value != null && value.length() > 0) {
            // Raw text marks the element as having content, which turns off indentation inside it.
            changeState(STATE_DOCUMENT);
            write(value, false);
        }
    }

    /**
     * Writes an escaped XML comment.
     */
    public void writeComment(String value) {
        if (value != null && value.length() > 0) {
            // The comment text is escaped, and the comment starts on its own indented line through
            // changeState.
            changeState(STATE_COMMENT);
            markup("<!-- ");
            write(value, true);
            markup(" -->");
        }
    }

    /**
     * Writes a CDATA section.
     */
    public void writeCData(String value) {
        if (value != null && value.length() > 0) {
            changeState(STATE_CDATA);
            // CDATA content is written unescaped inside the section markers.
            write("<![CDATA[" + value + "]]>", false);
        }
    }

    /**
     * Writes an XML declaration with specified version, encoding and standalone
     * properties.
     */
    public void writeDeclaration(String version, boolean encoding, boolean standalone) {
        // Allowed only before any output or right after an element end.
        changeState(STATE_DECLARATION);
        markup("<?xml version=");
        quoted(version);
        if (encoding) {
            markup(" encoding=");
            quoted(FilterSpec.getEncoding());
        }
        if (standalone) {
            markup(" standalone=");
            quoted("yes");
        }
        markup("?>");
    }

    // #region Internals

    private boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    private void splitName(
            String qualifiedName, String[] prefix, String[] localName) {
        // The split is at the first colon: "a:b:c" gives prefix "a" and local "b:c", which fails
        // validation. A leading colon (index 0) leaves the name invalid.
        prefix[0] = "";
        localName[0] = qualifiedName;

        boolean localNameValid = false;
        int i = qualifiedName.indexOf(':');

        if (i > 0) {
            prefix[0] = qualifiedName.substring(0, i);
            localName[0] = qualifiedName.substring(i + 1);
            localNameValid = isValidName(prefix[0])
                    && isValidName(localName[0]);
        } else if (i < 0) {
            localNameValid = isValidName(localName[0]);
        }

        if (!localNameValid) {
            throw new Error2(
                    ERROR_INVALID_NAME, "Invalid XML name: \"" + qualifiedName + "\".");
        }
    }

    private boolean isValidName(String name) {
        // The first character must be an ASCII letter or underscore; later ones may also be
        // digits, '-', '.', the middle dot or any Unicode letter, so "x1-y" passes and "1x" fails.
        if (name.length() == 0) {
            return false;
        }

        if (!isNameStartChar(name.charAt(0))) {
            return false;
        }

        for (int i = 1; i < name.length(); i++) {
            char ch = name.charAt(i);

            if (!isNameStartChar(ch)
                    && ch != '-'
                    && ch != '.'
                    && (ch < '0' || ch > '9')
                    && ch != '\u00B7' && !Character.isLetter(ch)) {
                return false;
            }
        }

        return true;
    }

    private boolean isNameStartChar(char ch) {
        if (ch >= 'A' && ch <= 'Z') {
            return true;
        }
        if (ch >= 'a' && ch <= 'z') {
            return true;
        }
        if (ch == '_') {
            return true;
        }
        return false;
    }

    private boolean isNamespaceDeclaration(String[] prefix, String[] localName) {
        // "xmlns:p" declares prefix p; a bare "xmlns" declares the default namespace and has its
        // local name cleared in the caller's array.
        if (prefix[0].equals("xmlns")) {
            return true;
        } else if (prefix[0].length() == 0
                && localName[0].equals("xmlns")) {
            localName[0] = "";
            return true;
        }

        return false;
    }

    private boolean isXmlPrefix(String prefix, String localName) {
        // Only the prefix is compared.
        return prefix.equals("xml");
    }

    private void changeState(int newState) {
        // The output is chosen on the first state change after construction or closing. If neither
        // a path nor a stream is set, fileStream stays null and bytes go to buffer2.
        if (fileStream == null) {
            if (filePath.length() > 0) {
                // File output mode
                try {
                    fileStream = new FileOutputStream(filePath);
                    closeOnEnd = true;
                    // A new output starts without a leading newline.
                    hasOutput = false;
                } catch (IOException ex) {
                    String message = "Cannot open file \"" + filePath + "\".";
                    throw new Error2(306, message);
                }
            } else if (outputStream != null) {
                // Stream output mode
                fileStream = outputStream;
                closeOnEnd = closeStream;
                hasOutput = false;
            }
        }

        // Null when no element is open.
        ElementEntry element = stack.isEmpty() ? null
                : (ElementEntry) stack.peek();

        switch (newState) {
            case STATE_ELEMENT_START:
                // The parent gains a child, so its tag is closed with ">" rather than " />".
                if (state == STATE_ELEMENT_START || state == STATE_ATTRIBUTE) {
                    closeStartTag(false);
                }
                writeIndent();
                // Depth is raised after indenting, so the root gets no indent and its child gets
                // one.
                depth++;
                break;

            case STATE_ELEMENT_TEXT:
                // endElement with no open element throws.
                if (stack.isEmpty()) {
                    throw new Error2(
                            ERROR_WRONG_STATE, "No elements are currently open.");
                } else if (state == STATE_ELEMENT_START
                        || state == STATE_ATTRIBUTE) {
                    // Nothing was written since the start tag, so the element is closed as " />".
                    closeStartTag(true);
                    depth--;
                } else {
                    // Depth is lowered first so the end tag lines up with its start tag.
                    depth--;
                    writeIndent();
                    markup("</" + element.getQualifiedName() + ">");
                }
                break;

            case STATE_ATTRIBUTE:
                if (state != STATE_ELEMENT_START && state != STATE_ATTRIBUTE) {
                    throw new Error2(
                            ERROR_WRONG_STATE, "Attributes cannot be written at this time.");
                }
                break;

            case STATE_CONTENT:
                if (stack.isEmpty()) {
                    throw new Error2(
                            ERROR_WRONG_STATE, "Can't write content text here.");
                }
                if (state == STATE_ELEMENT_START
                        || state == STATE_ATTRIBUTE) {
                    closeStartTag(false);
                }
                // hasContent stops later indentation in this element, so "<a>text</a>" stays on
                // one line.
                element.hasContent = true;
                break;

            case STATE_COMMENT:
            case STATE_CDATA:
                if (state == STATE_ELEMENT_START
                        || state == STATE_ATTRIBUTE) {
                    closeStartTag(false);
                }
                // CDATA counts as content, while a comment gets its own indented line.
                if (newState == STATE_CDATA) {
                    element.hasContent = true;
                } else {
                    writeIndent();
                }
                break;

            case STATE_DECLARATION:
                if (state != STATE_NONE && state != STATE_ELEMENT_TEXT) {
                    throw new Error2(
                            ERROR_WRONG_STATE, "Cannot write an XML declaration at this time.");
                }
                break;

            case STATE_DOCUMENT:
                if (state == STATE_ELEMENT_START
                        || state == STATE_ATTRIBUTE) {
                    closeStartTag(false);
                }
                if (element != null) {
                    element.hasContent = true;
                }
                break;
        }

        // State is only updated after the checks, so a rejected call leaves it unchanged.
        state = newState;
    }

    /**
     * Writes the pending namespace declarations of the current element and
     * closes its start tag, optionally as an empty element.
     */
    private void closeStartTag(boolean element) {
        // Works on the top of the stack, so callers must run it before pushing or popping.
        ElementEntry ele = (ElementEntry) stack.peek();

        for (int i = 0; i < ele.namespaces.size(); i++) {
            NamespaceMapping ns = (NamespaceMapping) ele.namespaces.get(i);

            // The declared flag makes each mapping appear only once.
            if (!ns.isDeclared()) {
                ns.setDeclared(true);

                markup(" xmlns");

                // An empty prefix is written as the default namespace, "xmlns=".
                if (ns.getPrefix().length() > 0) {
                    markup(":" + ns.getPrefix());
                }

                markup("=");
                quoted(ns.getUri());
            }
        }

        // The flag decides between a self-closing tag and an open one.
        markup(element ? " />" : ">");
    }

    /**
     * Looks up the prefix in the open elements. Returns the mapping if it maps
     * to the given namespace, otherwise null; a conflicting mapping on the
     * first stack entry is an error unless trackPrefix is set.
     */
    private NamespaceMapping findNamespace(
            String prefix, String namespaceUri, boolean trackPrefix) {
        // Searches from the last stack entry downward, so the innermost element that declares the
        // prefix decides the result.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ElementEntry ele = (ElementEntry) stack.get(i);
            NamespaceMapping map = ele.findNamespace(prefix);

            if (map != null) {
                if (map.hasUri(namespaceUri)) {
                    return map;
                }

                // Only a conflict on the root entry can throw. A different URI deeper in the stack
                // returns null, and the caller adds a mapping that overrides it. For example, with
                // p mapped to urn:a on the root, writeAttribute("p:x", "urn:b", …) throws.
                if (i == 0 && !trackPrefix) {
                    String message = "The prefix \"" + prefix + "\" cannot be mapped to namespace \"" + namespaceUri + "\" because it has already been mapped to \"" + map.getUri() + "\".";
                    throw new Error2(
                            ERROR_WRONG_STATE, message);
                }

                return null;
            }
        }

        return null;
    }

    private void writeIndent() {
        // Nothing has been written to the current output yet, so no line break is added at its
        // start.
        if (!hasOutput) {
            return;
        }

        // Whitespace inside an element that has content would change its text, so none is added.
        if (!stack.isEmpty()
                && ((ElementEntry) stack.peek()).hasContent) {
            return;
        }

        if (newLine.length() > 0) {
            markup(newLine);
        }

        if (indent.length() > 0) {
            // One indent string per level, e.g. two tabs at depth 2.
            for (int i = 0; i < depth; i++) {
                markup(indent);
            }
        }
    }

    private void quoted(String value) {
        // Both quote characters are escaped, so the value cannot end the attribute early whichever
        // quoteChar is set.
        markup(quoteChar + escape(value) + quoteChar);
    }

    private void markup(String value) {
        write(value, false);
    }

    private void write(String value, boolean escape) {
        if (value != null && value.length() > 0) {
            String input = escape ? escape(value) : value;
            byte[] inputBytes = FilterSpec.toBytes(input);
            writeBytes(inputBytes);
        }
    }

    private void writeBytes(byte[] bytes) {
        // Set even when the bytes go to the buffer, so indentation starts from the second piece of
        // markup.
        hasOutput = true;

        if (fileStream != null) {
            try {
                fileStream.write(bytes, 0, bytes.length);
            } catch (IOException ex) {
                throw new Error2(ex);
            }
        } else {
            buffer2.append(bytes);
        }
    }

    private void closeOutput() {
        // In stream mode with closeStream false, the caller's stream stays open but is still
        // detached.
        if (closeOnEnd && fileStream != null) {
            try {
                fileStream.close();
            } catch (IOException ex) {
            }
        }
        fileStream = null;
        outputStream = null;

        hasOutput = false;
    }

    private String escape(String input) {
        // "&" is replaced first so entities made by later steps are not escaped again: "<" becomes
        // "&lt;", not "&amp;lt;".
        return input.replaceAll("&", "&amp;")
                .replaceAll("<", "&lt;")
                .replaceAll(">", "&gt;")
                .replaceAll("\"", "&quot;")
                .replaceAll("\'", "&apos;");
    }

    // #endregion

    /**
     * Passes the error to the listener, if one is set.
     */
    @Override
    public void fireError(int errorCode, String errorMessage) {
        // With no listener, the error is discarded.
        if (listener != null) {
            listener.onError(errorCode, errorMessage);
        }
    }
}
