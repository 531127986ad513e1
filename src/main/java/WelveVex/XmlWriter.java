package WelveVex;

import java.io.BufferedOutputStream;

/**
 * A cursor-like control used to write XML documents.
 */
public class XmlWriter extends BaseControl {
    /**
     * The status listener.
     */
    private StatusListener5 listener;

    /**
     * The name of the file used to receive output.
     */
    private String fileName;

    /**
     * The string to use for indentation.
     */
    private String indentString;

    /**
     * The string to use for a line terminator.
     */
    private String newLineString;

    /**
     * The stream on which to write the XML.
     */
    private java.io.OutputStream outputStream;

    /**
     * The file stream.
     */
    private java.io.OutputStream fileStream;

    /**
     * A value indicating whether to close the stream on completion.
     */
    private boolean closeStream;

    /**
     * A value indicating whether we own the stream.
     */
    private boolean ownsStream;

    /**
     * The buffer that collects anything written.
     */
    private ByteBuilder3 buffer;

    /**
     * The stack of currently pushed elements.
     */
    private java.util.Stack<QualifiedNode> elementStack;

    /**
     * The last state determined by changeState.
     */
    private int lastState;

    /**
     * The indentation level.
     */
    private int depth;

    /**
     * The character used to quote values.
     */
    private char quoteChar;

    /**
     * A value indicating whether we've written anything since the last flush.
     */
    private boolean dirty;

    /**
     * Initializes a new instance of the XmlWriter class.
     *
     * @param statusListener The status listener.
     * @param parent         The parent.
     */
    public XmlWriter(Object statusListener, Object parent) {
        // Both streams start out null, so output is collected in the buffer until a file name or
        // stream is set.
        super(parent);

        fileName = "";

        indentString = "\t";
        newLineString = "\r\n";
        outputStream = null;
        fileStream = null;
        closeStream = true;
        ownsStream = true;
        buffer = new ByteBuilder3();
        elementStack = new java.util.Stack<QualifiedNode>();
        lastState = 0;
        depth = 0;
        quoteChar = '"';
        dirty = false;

        if ((statusListener instanceof StatusListener5)) listener = ((StatusListener5) statusListener);

        // Everything written, including the declaration's encoding value, is encoded with this
        // encoder.
        setEncoding("utf-8");
    }

    /**
     * Gets or sets the name of a file where output should be written.
     * <p/>
     * When the value is specified, any stream specified by the OutputStream property is ignored. When data is
     * written, the file is created or overwritten.
     */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String value) {
        fileName = value != null ? value : "";

        // A file name and an output stream are mutually exclusive; setting one clears the other.
        if (fileName.length() > 0) outputStream = null;
    }

    /**
     * Gets or sets a string to use when indenting child elements.
     */
    public String getIndentString() {
        return indentString;
    }

    public void setIndentString(String value) {
        indentString = value != null ? value : "";
    }

    /**
     * Gets or sets the string to use for terminating lines.
     */
    public String getNewLineString() {
        return newLineString;
    }

    public void setNewLineString(String value) {
        newLineString = value != null ? value : "";
    }

    /**
     * Gets or sets a value indicating whether to close an output stream when the control is closed.
     */
    public boolean isCloseStream() {
        return closeStream;
    }

    public void setCloseStream(boolean closeStream) {
        this.closeStream = closeStream;
    }

    /**
     * Gets or sets the character used to quote attribute values and namespace bindings.
     */
    public char getQuoteChar() {
        return quoteChar;
    }

    public void setQuoteChar(char quoteChar) {
        this.quoteChar = quoteChar;
    }

    /**
     * Gets the raw data buffered by the control.
     */
    public byte[] getBytes() {
        return buffer.toByteArray();
    }

    /**
     * An opportunity for the derived class to encode, decode, and validate properties.
     *
     * @param property The currently executing property request.
     * @return Returns the value that should be returned to the caller.
     */
    protected String handleProperty(PropertyRequest property) throws ApiException {
        if (property.matchesName("CloseStream")) {
            if (property.isValueless()) return "" + isCloseStream();

            setCloseStream(property.getBooleanValue());
        } else if (property.matchesName("QuoteChar")) {
            if (property.isValueless()) return "" + getQuoteChar();

            // Only the first character is used; an empty value throws.
            setQuoteChar(property.getValue().charAt(0));
        } else {
            return super.handleProperty(property);
        }
        return "";
    }

    /**
     * Returns the control to its initial state, freeing any buffered data or allocated resources.
     */
    public void reset() {
        try {
            // Closing the file also clears outputStream, so a stream has to be set again after
            // reset.
            closeFile();
        } catch (ApiException ex) {
            // errors on close are ignored during reset
        }

        buffer.reset();
        elementStack.clear();
        lastState = 0;
        depth = 0;
        dirty = false;
    }

    /**
     * Closes any open elements and disconnects the output stream.
     */
    public void flushAll() {
        // Open elements are closed first and the file is closed even if that fails; the first
        // error is rethrown afterwards.
        boolean success = true;
        ApiException error = null;

        try {
            while (elementStack.size() > 0) {
                writeEndElement();
            }
        } catch (ApiException ex) {
            success = false;
            error = ex;
        }

        try {
            closeFile();
        } catch (ApiException ex) {
            if (success) {
                success = false;
                error = ex;
            }
        }

        elementStack.clear();
        lastState = 0;
        depth = 0;

        // The stack and state are already cleared here, so the writer can be used again after an
        // error.
        if (!success) throw error;
    }

    /**
     * Sets the stream on which the writer will write.
     *
     * @param stream The stream on which to write.
     */
    public void setOutputStream(java.io.OutputStream stream) {
        outputStream = stream;

        // Only takes effect for streams opened later; changeState binds the stream only while
        // fileStream is null.
        if (outputStream != null) fileName = "";
    }

    /**
     * Writes any thing currently buffered to the output stream.
     */
    public void flush() {
        if (outputStream != null) {
            try {
                outputStream.flush();
            } catch (java.io.IOException ex) {
                throw new ApiException(ex);
            }
        }
    }

    /**
     * Writes a start element tag.
     *
     * @param name      The qualified name.
     * @param namespace The namespace URI.
     */
    public void writeStartElement(String name, String namespace) {
        String[] prefix = new String[1];
        String[] localName = new String[1];

        splitQName(name, prefix, localName);
        // changeState closes any pending start tag and writes the indent before the new tag text
        // is emitted.
        changeState(1);

        QualifiedNode newNode = new QualifiedNode(prefix[0], localName[0], namespace);

        // NOTE.. for now, we'll always write a default namespace, even if it isn't actually required.
        if (elementStack.isEmpty()) newNode.addChild("", "").setDefault(true);

        // if there is no binding, we have to do one
        elementStack.push(newNode);

        // The node is pushed before the lookup so that bindings on the new element itself are also
        // searched.
        XmlNamespace found = findNamespaceMapping(prefix[0], namespace, true);

        if (found == null) newNode.addChild(prefix[0], namespace);

        writeText("<" + name);
    }

    /**
     * Writes an end element tag.
     */
    public void writeEndElement() {
        changeState(2);

        // The end tag is written by changeState from the top node, so it has to be popped
        // afterwards.
        elementStack.pop();
    }

    /**
     * Writes a complete element.
     *
     * @param tag       The tag and optional prefix.
     * @param namespace The namespace URI.
     * @param value     The text value.
     */
    public void writeElement(String tag, String namespace, String value) {
        writeStartElement(tag, namespace);
        writeCharacters(value);
        writeEndElement();
    }

    /**
     * Writes an attribute for the current element or document.
     *
     * @param name      The qualified name.
     * @param namespace The namespace URI.
     * @param value     The attribute value.
     */
    public void writeAttribute(String name, String namespace, String value) {
        String[] prefix = new String[1];
        String[] localName = new String[1];

        splitQName(name, prefix, localName);
        changeState(3);

        // Attributes with the xml prefix are written as given, without any namespace bookkeeping.
        if (isXmlPrefix(prefix[0], localName[0])) {
            writeText(" " + name + "=");
            writeEscapedAttribute(value);
        } else if (isXmlnsAttribute(prefix, localName)) {
            // A plain xmlns attribute arrives here with an empty local name, which becomes the
            // default binding. The declaration is deferred until the start tag is closed.
            XmlNamespace found = findNamespaceMapping(localName[0], value, true);

            if (found == null) elementStack.peek().addChild(localName[0], value);

            return;
        } else {
            writeText(" " + name + "=");
            writeEscapedAttribute(value);

            if (!(isEmpty(prefix[0])) || !(isEmpty(namespace))) {
                // An attribute without a prefix but with a namespace borrows the prefix of the
                // current element.
                if (isEmpty(prefix[0])) prefix[0] = elementStack.peek().prefix;

                XmlNamespace child = findNamespaceMapping(prefix[0], namespace, false);

                if (child == null) elementStack.peek().addChild(prefix[0], namespace);
            }
        }
    }

    /**
     * Writes a text string.
     *
     * @param value The string value.
     */
    public void writeCharacters(String value) {
        if (value != null && value.length() > 0) {
            changeState(4);

            writeTextValue(value, true);
        }
    }

    /**
     * Writes raw data.
     *
     * @param value The value to write.
     */
    public void writeRaw(String value) {
        if (value != null && value.length() > 0) {
            changeState(8);

            writeTextValue(value, false);
        }
    }

    /**
     * Writes a comment.
     *
     * @param comment The comment.
     */
    public void writeComment(String comment) {
        if (comment != null && comment.length() > 0) {
            changeState(5);

            writeText("<!-- ");

            writeTextValue(comment, true);

            writeText(" -->");
        }
    }

    /**
     * Writes text in a CDATA section.
     *
     * @param value The text.
     */
    public void writeCData(String value) {
        if (value != null && value.length() > 0) {
            changeState(6);

            // The CDATA body is written unescaped, so a value containing "]]>" ends the section
            // early.
            writeTextValue("<![CDATA[" + value + "]]>", false);
        }
    }

    /**
     * This method writes the XML 1.0 declaration: <?xml version="1.0" ?>
     *
     * @param version            The XML version, typically "1.0".
     * @param includeEncoding    A value indicating whether to include the encoding in the declaration.
     * @param includeStandalone  A value indicating whether to include the standalone value in the declaration.
     */
    public void writeDeclaration(String version, boolean includeEncoding, boolean includeStandalone) {
        changeState(7);

        writeText("<?xml version=");
        writeEscapedAttribute(version);

        if (includeEncoding) {
            writeText(" encoding=");
            // The encoding name comes from the encoder configured in the constructor, which is
            // utf-8 unless changed.
            writeEscapedAttribute(encoder.getEncoding());
        }
        if (includeStandalone) {
            writeText(" standalone=");
            writeEscapedAttribute("yes");
        }
        writeText("?>");
    }

    /**
     * Returns a value indicating whether the specified string is empty.
     *
     * @param s The string to test.
     * @return True if the string is empty.
     */
    private boolean isEmpty(String s) {
        return (s == null || s.length() == 0);
    }

    /**
     * Breaks up a qualified name into its components.
     *
     * @param qName     The qualified name.
     * @param prefix    Receives the prefix of the name.
     * @param localName Receives the local name.
     */
    private void splitQName(String qName, String[] prefix, String[] localName) {
        prefix[0] = "";
        localName[0] = qName;

        boolean valid = false;

        int index = qName.indexOf(':');

        // A leading colon (index 0) leaves valid false, so the name is rejected.
        if (index > 0) {
            prefix[0] = qName.substring(0, index);
            localName[0] = qName.substring(index + 1);

            valid = (isValidNcName(prefix[0]) && isValidNcName(localName[0]));
        } else if (index < 0) {
            valid = isValidNcName(localName[0]);
        }

        // Both an empty prefix and an empty local part are rejected here.
        if (!valid) throw new ApiException(402, "Invalid XML name: \"" + qName + "\".");
    }

    /**
     * Returns a value indicating whether a name is valid according to the NCName rule.
     *
     * @param name The name in question.
     *
     * @return True if the name is valid.
     */
    private boolean isValidNcName(String name) {
        if (name.length() == 0) return false;

        if (!XmlParser.isNameStartChar(name.charAt(0))) return false;

        for (int i = 1; i < name.length(); i++) {
            if (!XmlParser.isNameChar(name.charAt(i))) return false;
        }
        return true;
    }

    /**
     * Returns a value indicating whether a name declares a namespace.
     *
     * @param prefix    The qualified name prefix.
     * @param localName The local name.
     * @return True if the name is a namespace declaration.
     */
    private boolean isXmlnsAttribute(String[] prefix, String[] localName) {
        if (prefix[0].equals("xmlns")) return true;

        if (prefix[0].length() == 0 && localName[0].equals("xmlns")) {
            // Clearing the local name marks this as the default-namespace binding for the caller.
            localName[0] = "";
            return true;
        }
        return false;
    }

    /**
     * Tests a name against xml.
     *
     * @param prefix    The qualified name prefix.
     * @param localName The local name.
     *
     * @return True if the name is xml.
     */
    private boolean isXmlPrefix(String prefix, String localName) {
        return (prefix.equals("xml"));
    }

    /**
     * Makes sure the stream has been opened and writes any deferred output.
     *
     * @param targetState The new state.
     */
    private void changeState(final int targetState) {
        // make sure we have an output stream
        if (fileStream == null) {
            if (fileName.length() > 0) {
                try {
                    fileStream = new BufferedOutputStream(new java.io.FileOutputStream(fileName));
                    ownsStream = true;
                    dirty = false;
                } catch (java.io.IOException ex) {
                    throw new ApiException(306, "Cannot open file \"" + fileName + "\".");
                }
            } else if (outputStream != null) {
                fileStream = outputStream;
                // A stream supplied by the caller is closed only when CloseStream is set.
                ownsStream = closeStream;
                dirty = false;
            }
        }

        // write any pending / needed data
        QualifiedNode namespaces = (elementStack.isEmpty() ? null : elementStack.peek());

        switch (targetState) {
            case 1: {
                // States 1 and 3 mean a start tag is still open. It is closed with ">" before
                // anything new is written into the element.
                if (lastState == 1 || lastState == 3) closeStartTag(false);

                writeIndent();

                depth++;
            }
            break;

            case 2: {
                if (elementStack.isEmpty()) throw new ApiException(401, "No elements are currently open.");

                // An element with no content is closed as an empty tag "/>" and no end tag is
                // written.
                if (lastState == 1 || lastState == 3) {
                    closeStartTag(true);
                    depth--;
                } else {
                    depth--;

                    writeIndent();

                    // At this point the element being closed is still the top of the stack,
                    // because writeEndElement pops it only after this call.
                    writeText("</" + namespaces.getQualifiedName() + ">");
                }
            }
            break;

            case 3: {
                if (!(lastState == 1 || lastState == 3))
                    throw new ApiException(401, "Attributes cannot be written at this time.");
            }
            break;

            case 4: {
                if (elementStack.isEmpty()) throw new ApiException(401, "Can't write content text here.");

                if (lastState == 1 || lastState == 3) closeStartTag(false);

                // Marking the element active suppresses indentation inside mixed content, where a
                // newline would change the text.
                namespaces.active = true;
            }
            break;

            case 5: {
                if (lastState == 1 || lastState == 3) closeStartTag(false);

                writeIndent();
            }
            break;

            case 6: {
                if (elementStack.isEmpty()) throw new ApiException(401, "Can't write CDATA here.");

                if (lastState == 1 || lastState == 3) closeStartTag(false);

                namespaces.active = true;
            }
            break;

            case 7: {
                // The declaration is allowed only before any output or right after a closed
                // element.
                if (lastState != 0 && lastState != 2)
                    throw new ApiException(401, "Cannot write an XML declaration at this time.");
            }
            break;

            case 8: {
                if (lastState == 1 || lastState == 3) closeStartTag(false);

                if (namespaces != null) namespaces.active = true;
            }
            break;
        }

        lastState = targetState;
    }

    /**
     * Writes the end of a start tag and accompanying namespace bindings.
     *
     * @param empty A value indicating whether the tag is an empty element tag.
     */
    private void closeStartTag(boolean empty) {
        QualifiedNode namespaces = elementStack.peek();

        for (int i = 0; i < namespaces.children.size(); i++) {
            XmlNamespace binding = (XmlNamespace) namespaces.children.get(i);

            if (!(binding.isDefault())) {
                // Each binding is flagged as written so it is emitted only once.
                binding.setDefault(true);

                writeText(" xmlns");
                if (binding.getPrefix().length() > 0) writeText(":" + binding.getPrefix());
                writeText("=");

                writeEscapedAttribute(binding.getUri());
            }
        }

        writeText((empty ? " />" : ">"));
    }

    /**
     * Determines whether setting a prefix operation would cause an invalid mapping of a prefix to a namespace.
     *
     * @param prefix    The prefix in question.
     * @param namespace The namespace URI to test.
     * @param strict    A value indicating whether to perform strict xmlns='' checks.
     * @return An existing namespace attribute, or null if there is no conflict.
     */
    private XmlNamespace findNamespaceMapping(String prefix, String namespace, boolean strict) {
        for (int i = elementStack.size() - 1; i >= 0; i--) {
            QualifiedNode parent = elementStack.get(i);

            XmlNamespace child = parent.findChild(prefix);

            if (child != null) {
                if (!(child.matchesUri(namespace))) {
                    // In strict mode, or when the existing binding is on a deeper element, a
                    // different URI is allowed and the caller adds a new binding. Only a conflict
                    // on the outermost element throws.
                    if (i != 0 || strict) return null;

                    String desc = "The prefix \"" + prefix + "\" cannot be mapped to namespace \"" +
                            namespace + "\" because it has already been mapped to \"" + child.getUri() + "\".";

                    throw new ApiException(401, desc);
                }
                return child;
            }
        }
        return null;
    }

    /**
     * Writes any required indentation.
     */
    private void writeIndent() {
        // Nothing is indented before the first write, so the output never starts with a newline.
        if (!dirty) return;

        // no indentation inside an element that already holds content text
        if ((!elementStack.isEmpty()) && (elementStack.peek().active)) return;

        if (newLineString.length() > 0) writeText(newLineString);

        if (indentString.length() > 0) {
            for (int i = 0; i < depth; i++) {
                writeText(indentString);
            }
        }
    }

    /**
     * Writes a string that was escaped as an attribute.
     *
     * @param value The value to escape.
     */
    private void writeEscapedAttribute(String value) {
        writeText(quoteChar + escapeXml(value) + quoteChar);
    }

    /**
     * Writes a text string.
     *
     * @param text The text to write.
     */
    private void writeText(String text) {
        writeTextValue(text, false);
    }

    /**
     * Writes a text string, optionally escaping it.
     *
     * @param text   The text to write.
     * @param escape A value indicating whether to escape characters.
     */
    private void writeTextValue(String text, boolean escape) {
        if (text != null && text.length() > 0) {
            String value = (escape ? escapeXml(text) : text);

            byte[] bytes = encoder.encode(value);

            writeBytes(bytes);
        }
    }

    /**
     * Writes bytes to the file.
     *
     * @param bytes The data to write.
     */
    private void writeBytes(byte[] bytes) {
        dirty = true;

        if (fileStream != null) {
            try {
                // Once a stream is open, writes go straight to it and bypass the buffer.
                fileStream.write(bytes, 0, bytes.length);
            } catch (java.io.IOException ex) {
                throw new ApiException(ex);
            }
        } else {
            buffer.appendBytes(bytes);
        }
    }

    /**
     * Closes the output file or stream.
     */
    private void closeFile() {
        if (ownsStream && fileStream != null) {
            try {
                fileStream.close();
            } catch (java.io.IOException ex) {
                throw new ApiException(ex);
            } finally {
                fileStream = null;
                outputStream = null;
                dirty = false;
            }
        }
        fileStream = null;
        outputStream = null;
        dirty = false;
    }

    /**
     * Escapes XML characters in a string.
     *
     * @param s The string to escape.
     * @return The escaped string.
     */
    private String escapeXml(String s) {
        // "&" must be replaced first; otherwise the "&" in the other entities would be escaped
        // again.
        return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
    }

    public void reportError(int code, String desc) {
        if (listener != null) listener.setKeyName(code, desc);
    }
}
