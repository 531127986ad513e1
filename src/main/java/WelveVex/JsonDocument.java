package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * JsonDocument class used for native JSON documents. All work is delegated
 * to a <code>JsonStreamWriter</code> session.
 */
public class JsonDocument implements MessageSink5 {

    /**
     * The <code>JsonStreamWriter</code> session that is handed by a JsonDocument.
     */
    private JsonStreamWriter session = null;

    /**
     * Text handler used to present the JSON document to.
     */
    private TextHandler listener = null;

    /**
     * In JSON mode the parsed input is read through an XPath-like cursor
     * rooted at "/json".
     */
    private boolean jsonMode = false;

    private String input = null;

    private JsonItem root = null;

    private JsonItem cursor = null;

    /**
     * Specifies the Json entity as being an object.
     */
    public static final int TYPE_OBJECT = 0;

    /**
     * Specifies the Json entity as being an array.
     */
    public static final int TYPE_ARRAY = 1;

    /**
     * Specifies the Json entity as being a string.
     */
    public static final int TYPE_STRING = 2;

    /**
     * Specifies the Json entity as being a number.
     */
    public static final int TYPE_NUMBER = 3;

    /**
     * Specifies the Json entity as being a boolean.
     */
    public static final int TYPE_BOOL = 4;

    /**
     * Specifies the Json entity as being null.
     */
    public static final int TYPE_NULL = 5;

    /**
     * Creates a new <code>JsonDocument</code> without a listener.
     */
    public JsonDocument() {
	this(null);
    }

    /**
     * Creates a new <code>JsonDocument</code> with the given listener.
     * 
     * @param l
     *            The TextHandler use as the listener of this Json Document.
     */
    public JsonDocument(TextHandler l) {
	this(l, null);
    }

    /**
     * Creates a new <code>JsonDocument</code> with the given listener and
     * owner object.
     * 
     * @param l
     *            The TextHandler use as the listener of this Json Document.
     * @param syncObj
     *            The object handed to the session; this document if null.
     */
    public JsonDocument(TextHandler l, Object syncObj) {
	listener = l;
	try {

	    // The session receives this document as its event sink, and syncObj when given, otherwise
	    // this document, as its owning object.
	    session = new JsonStreamWriter(this, syncObj != null ? syncObj : this);

	    // do not cache results
	    session.initializing = true;
	    // Caching off and DOM building on are the initial modes; callers may switch DOM mode later
	    // with setBuildDom.
	    session.setCaching(false);

	    session.setBuildDom(true);

	    session.setCurrentName(""); //$NON-NLS-1$
	    session.setInputFile(""); //$NON-NLS-1$
	    session.setOutput(""); //$NON-NLS-1$
	    session.setOutputFile(""); //$NON-NLS-1$
	    session.setReturnRawString(false);
	    session.setIgnoreExtraChars(true);

	    // Each option starts as an empty string so later getters return "" rather than null.
	    session.ensureNotSupported(""); //$NON-NLS-1$
	    session.setSeparator(""); //$NON-NLS-1$

	    session.setRootName(""); //$NON-NLS-1$
	    session.ensureNotSupportedOption(""); //$NON-NLS-1$

	} catch (SqlException ex) {
	    // ignored
	}

	// Runs after the catch, so the flag is cleared whether or not setup failed.
	session.initializing = false;
    }

    /**
     * Set the listener from outside the document.
     * 
     * @param l
     *            The <code>TextHandler</code> to use.
     */
    public void setListener(TextHandler l) {
	// May be null; every event callback checks for null and then does nothing.
	this.listener = l;
    }

    /**
     * Returns wether the DOM is to be built. If not the elements will be
     * delegated to the user listener directly.
     * 
     * @return <code>true</code> if dom mode is used.
     */
    public boolean isBuildDom() {
	return session.isBuildDom();
    }

    /**
     * Set wether the DOM is to be built. If not the elements will be delegated
     * to the user listener directly.
     * 
     * @param val
     *            <code>true</code> if dom mode is used.
     */
    public void setBuildDom(boolean val) {
	try {
	    session.setBuildDom(val);
	} catch (SqlException ex) {
	    // Each setter wraps the checked SqlException in UncheckedSqlException so callers need no
	    // throws clause; the same pattern runs through every session call below.
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Return the current node name inside the document.
     * 
     * @return The current node name.
     */
    public String getCurrentName() {
	if (jsonMode && cursor != null) {
	    return cursor.name;
	}
	return session.getCurrentName();
    }

    /**
     * Set the current node name inside the document.
     * 
     * @param val
     *            The new current node name.
     */
    public void setCurrentName(String val) {
	try {
	    session.setCurrentName(val);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Return the fully qualified filename of the input document.
     * 
     * @return The fully qualified filename of the input document.
     */
    public String getInputFile() {
	return session.getInputFile();
    }

    /**
     * Set the fully qualified filename of the input document.
     * 
     * @param val
     *            The new value for the fully qualified input filename.
     */
    public void setInputFile(String val) {
	try {
	    session.setInputFile(val);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Return the current output (mode) of the document.
     * 
     * @return The current output mode.
     */
    public String getOutput() {
	return session.getOutput();
    }

    /**
     * Set the current output mode of the document.
     * 
     * @param val
     *            The new output mode for the document.
     */
    public void setOutput(String val) {
	try {
	    session.setOutput(val);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Return the fully qualified name of the output document/file.
     * 
     * @return The fully qualified name of the output document.
     */
    public String getOutputFile() {
	return session.getOutputFile();
    }

    /**
     * Set the fully qualified name of the output document/file.
     * 
     * @param val
     *            The new fully qualified name of the output document.
     */
    public void setOutputFile(String val) {
	try {
	    session.setOutputFile(val);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Returns wether strings are to be returned raw. If not the C escape
     * sequences will be evaluated.
     * 
     * @return <code>true</code> if raw strings are returned.
     */
    public boolean isReturnRawString() {
	return session.isReturnRawString();
    }

    /**
     * Sets wether strings are to be returned raw. If not the C escape sequences
     * will be evaluated.
     * 
     * @param val
     *            True if raw strings are to be returned.
     */
    public void setReturnRawString(boolean val) {
	try {
	    session.setReturnRawString(val);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Returns wether extra chars after an element are ignored or if an error is
     * going to be signalled.
     * 
     * @return <code>true</code> if extra chars are ignored.
     */
    public boolean isIgnoreExtraChars() {
	return session.isIgnoreExtraChars();
    }

    /**
     * Sets wether extra chars after an element are ignored or if an error is
     * going to be signalled.
     * 
     * @param val
     *            <code>true</code> if extra chars are to be ignored.
     */
    public void setIgnoreExtraChars(boolean val) {
	try {
	    session.setIgnoreExtraChars(val);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Used to remove the name for the stack queue, at the passed index
     * 
     * @param index
     *            The index to be removed from the list.
     */
    public void removeElementAt2(int index) {
	// Index is passed straight to the name stack; out-of-range values raise its own exception.
	session.getNameStack().removeElementAt(index);
    }

    /**
     * Used to clear the name stack queue.
     */
    public void clearElements() {
	session.getNameStack().clear();
    }

    /**
     * Used to add a new name to the stack queue.
     */
    public void addElement() {
	// Appends an empty PathNode; its name and text are filled in later.
	session.getNameStack().add(new PathNode());
    }

    /**
     * Returns the total number of elements in the stack queue.
     * 
     * @return The number of total elements.
     */
    public int elementCount() {
	if (jsonMode && cursor != null) {
	    return cursor.children.size();
	}
	return session.getNameStack().size();
    }

    /**
     * Returns the name from the element at the passed index.
     * 
     * @param index
     *            The index of the name to retrieve.
     * @return The name from the stack queue.
     */
    public String getNameAt(int index) {
	// Elements are cast to PathNode; anything else stored on the stack fails here with
	// ClassCastException.
	PathNode pe = (PathNode) session.getNameStack().elementAt(index);
	return (pe.getName());
    }

    /**
     * Returns the text from the element at the passed index.
     * 
     * @param index
     *            The index of the text to retrieve.
     * @return The text from the stack queue.
     */
    public String getTextAt(int index) {
	PathNode pe = (PathNode) session.getNameStack().elementAt(index);
	return (pe.getText());
    }

    /**
     * Returns the text of the option FireEventsOnBrackets, a
     * <code>String</code> if set and <code>null</code> if the option is not
     * set.
     * 
     * @return the contents of the FireEventsOnBrackets option.
     */
    public String getFireEventsOnBrackets() {
	return session.getFireEventsOnBrackets();
    }

    /**
     * Checks if the passed functionality is supported.
     * 
     * @param fn
     *            The functionality name to validate against.
     * @throws UncheckedSqlException
     *             if the functionality is not supported.
     */
    public void ensureNotSupported(String fn) {
	try {
	    session.ensureNotSupported(fn);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Returns the type of the Json object based on the value that is returned.
     * The value can vary from 0 to 5, with the following values meaning:
     * <code><br><br> 0 = object <br> 1 = array<br> 2 = string<br> 3 = number<br> 4 = bool<br> 5 = null<br><br></code>
     * The above type ranges correspond to the class variables with the same
     * names.
     * 
     * @return 0 for object type, 1 for array type, 2 for string type, 3 for
     *         number type, 4 for bool type and 5 for null type.
     */
    public int getType() {
	if (jsonMode && cursor != null) {
	    return typeOf(cursor);
	}
	// The type is read from the session position; values 0 to 5 match the TYPE_ constants.
	return session.getPosition();
    }

    /**
     * Returns the type name of the Json object based on the value that is
     * returned by the <code>getType()</code> method.
     * 
     * @return The String name of the data type used to define the Json Object.
     */
    public String getTypeName() {
	try {
	    int type = getType();

	    switch (type) {
	    case TYPE_OBJECT:
		return "OBJECT"; //$NON-NLS-1$
	    case TYPE_ARRAY:
		return "ARRAY"; //$NON-NLS-1$
	    case TYPE_STRING:
		return "STRING"; //$NON-NLS-1$
	    case TYPE_NUMBER:
		return "NUMBER"; //$NON-NLS-1$
	    case TYPE_BOOL:
		return "BOOL"; //$NON-NLS-1$
	    case TYPE_NULL:
		return "NULL"; //$NON-NLS-1$
	    // Any value outside 0 to 5 reaches this branch and is thrown as UncheckedSqlException.
	    default:
		throw new SqlException("The Enum value '" + type
			+ "' is invalid.");
	    }
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Return the current path separator used in this document.
     * 
     * @return The current path separator used.
     */
    public String getSeparator() {
	return session.getSeparator();
    }

    /**
     * Set the current path separator used in this document.
     * 
     * @param val
     *            The new path separator used.
     */
    public void setSeparator(String val) {
	try {
	    session.setSeparator(val);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Builds the path of the current element/s in the json document.
     * 
     * @return The current path string representation.
     */
    public String getCurrentPath() {
	return session.getCurrentPath();
    }

    /**
     * Returns the name of the last element in the json document queue.
     * 
     * @return The name of the last element in the json document queue.
     */
    public String getLastElementName() {
	return session.getLastElementName();
    }

    /**
     * Sets the passed name into the root node in the JSONDocument.
     * 
     * @param val
     *            The current root name.
     */
    public void setRootName(String val) {
	try {
	    session.setRootName(val);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Returns the last name in the JSONDocument.
     * 
     * @return The last name in the JSONDocument.
     */
    public String getLastName() {
	return session.getLastName();
    }

    /**
     * Returns the error text.
     */
    public String getErrorText() {
	return session.getErrorText();
    }

    /**
     * Checks whether the passed functional option is supported.
     * 
     * @param option
     *            The name of the option to test.
     * @throws UncheckedSqlException
     *             if the functionality is not supported.
     */
    public void ensureNotSupportedOption(String option) {
	try {
	    session.ensureNotSupportedOption(option);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Write the chars to the JSON document.
     * 
     * @param text
     *            The <code>String</code> chars to write.
     * @param offset
     *            The text buffer write offset.
     * @param len
     *            The text length.
     */
    public void writeChars(char[] text, int offset, int len) {
	try {
	    session.writeChars(text, offset, len);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Resolves a string.
     * 
     * @param val
     *            The string to resolve.
     * @return The resolved string.
     */
    public String resolveString(String val) {
	try {
	    return session.resolveString(val);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Writes the end of an array.
     * 
     * @throws UncheckedSqlException
     *             If the operation fails.
     */
    public void writeEndArray() {
	try {
	    session.writeEndArray();
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Writes the end of an object.
     * 
     * @throws UncheckedSqlException
     *             If the operation fails.
     */
    public void writeEndObject() {
	try {
	    session.writeEndObject();
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Flushes the session.
     * 
     * @throws UncheckedSqlException
     *             If the operation fails.
     */
    public void flush() {
	try {
	    session.flush();
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Retrieves the Json stack index for a node.
     * 
     * @param level
     *            The level to retrieve.
     * @return The level index.
     */
    public int getStackIndex(int level) {
	try {
	    return session.getStackIndex(level);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Retrieves the name of a json stack level.
     * 
     * @param level
     *            The level to retrieve.
     * @return The level name.
     */
    public String getStackName(int level) {
	try {
	    return session.getStackName(level);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Returns the current json stack depth.
     * 
     * @return The current json stack depth.
     */
    public int depth() {
	try {
	    // Depth is the session stack size, which may differ from elementCount, the name stack
	    // size.
	    return session.getStackSize();
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Checks whether the passed name is valid.
     * 
     * @throws UncheckedSqlException
     *             If the operation fails.
     */
    public boolean isValidName(String name) {
	try {
	    return session.isValidName(name);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Writes an element entry.
     * 
     * @param name
     *            The element name.
     * @param value
     *            The element content.
     * @param type
     *            The content type.
     * @param orig
     *            The original content type.
     * @throws UncheckedSqlException
     *             If the operation fails.
     */
    public void writeElement(String name, String value, int type, int orig) {

	try {
	    session.writeElement(name, value, type, orig);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Writes a chunk.
     * 
     * @param value
     *            The element value.
     * @param type
     *            The element type.
     * @param orig
     *            The element original type.
     * @throws UncheckedSqlException
     *             If the operation fails.
     */
    public void writeChunk(String value, int type, int orig) {
	try {
	    session.writeChunk(value, type, orig);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Writes an unsupported option.
     * 
     * @param type
     *            The option to write.
     * @throws UncheckedSqlException
     *             If the operation fails.
     */
    public void writeUnsupported(String type) {
	try {
	    session.writeUnsupported(type);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Reads from the input stream
     * 
     * @throws UncheckedSqlException
     *             If the operation fails.
     */
    public void readInput() {
	try {
	    session.readInput();
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Writes a name entry.
     * 
     * @throws UncheckedSqlException
     *             If the operation fails.
     */
    public void writeName2(String name) {
	try {
	    session.writeName2(name);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Writes a name and property value.
     * 
     * @param name
     *            The name of the property node value.
     * @param value
     *            The property value to append.
     * @param type
     *            The type of the property value to append.
     * @throws UncheckedSqlException
     *             If the operation fails.
     */
    public void writePropertyValue(String name, String value, int type) {
	try {
	    session.writePropertyValue(name, value, type);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Writes a string.
     * 
     * @throws UncheckedSqlException
     *             If the operation fails.
     */
    public void writeString(String val) {
	try {
	    session.writeString(val);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Writes a value.
     * 
     * @param value
     *            The value to append.
     * @param type
     *            The type of the value to append.
     * @throws UncheckedSqlException
     *             If the operation fails.
     */
    public void writeValue(String value, int type) {
	try {
	    session.writeValue(value, type);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Ends the JSON document.
     * 
     * @throws UncheckedSqlException
     *             If the operation fails.
     */
    public void endDocument2() {
	try {
	    session.endDocument2();
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Resets the JSON document.
     * 
     * @throws UncheckedSqlException
     *             If the operation fails.
     */
    public void reset() {
	try {
	    session.reset();
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Writes an empty value to the json document.
     * 
     * @throws UncheckedSqlException
     *             If the operation fails.
     */
    public void writeEmptyValue() {
	try {
	    session.writeEmptyValue();
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Sets a input stream into the json document.
     * 
     * @throws UncheckedSqlException
     *             If the operation fails.
     */
    public void setInputStream(InputStream in) {
	try {
	    session.setInputStream(in);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Writes raw data to the json document.
     * 
     * @param data
     *            The date to write.
     * @throws UncheckedSqlException
     *             If the operation fails.
     */
    public void writeRaw(String data) {
	try {
	    session.writeRaw(data);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Sets an output stream to the json document.
     * 
     * @param out
     *            The stream to set.
     * @throws UncheckedSqlException
     *             If the operation fails.
     */
    public void setOutputStream(OutputStream out) {
	try {
	    session.setOutputStream(out);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Writes a token to the json document.
     * 
     * @param token
     *            The token to write.
     * @param tokenType
     *            The token type.
     * @throws UncheckedSqlException
     *             If the operation fails.
     */
    public void writeToken(String token, int tokenType) {
	try {
	    session.writeToken(token, tokenType);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Writes the start of an array.
     * 
     * @throws UncheckedSqlException
     *             If the operation fails.
     */
    public void writeStartArray() {
	try {
	    session.writeStartArray();
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Writes the start of an object.
     * 
     * @throws UncheckedSqlException
     *             If the operation fails.
     */
    public void writeStartObject() {
	try {
	    session.writeStartObject();
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Returns true if path is a valid path
     * 
     * @throws UncheckedSqlException
     *             If the operation fails.
     */
    public boolean isValidPath(String val) {
	try {
	    return session.isValidPath(val);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Finish reading the session.
     */
    public void finish() {
	try {
	    // The null check makes finish a no-op when there is no session.
	    if (session != null) {
		session.endMessage();
	    }
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Inform the listener an element has started.
     * 
     * @param type
     *            The element type name.
     */
    @Override
    public void onStart(String type) {
	if (this.listener != null) {
	    // Forwarding pairs are fixed: onStart to beginElement, onClose to endElement, onText to
	    // writeAttribute, onError to writeValue, onAttribute to writeText, onEnd to writeCdata,
	    // onOpen to endDocument, onElement to writeComment. Changing one alters what listeners
	    // receive.
	    this.listener.beginElement(type);
	}
    }

    /**
     * Inform the listener an open has ended.
     */
    @Override
    public void onClose() {
	if (this.listener != null) {
	    this.listener.endElement();
	}
    }

    /**
     * Inform the listener on text.
     * 
     * @param text
     *            The text passed.
     */
    @Override
    public void onText(String text) {
	if (this.listener != null) {
	    this.listener.writeAttribute(text);
	}
    }

    /**
     * Inform the listener on error.
     * 
     * @param errCode
     *            The error code.
     * @param errStr
     *            The error explanation.
     */
    @Override
    public void onError(int errCode, String errStr) {
	if (this.listener != null) {
	    this.listener.writeValue(errCode, errStr);
	}
    }

    /**
     * Inform the listener an attribute is reached.
     * 
     * @param attr
     *            The attribute name.
     */
    @Override
    public void onAttribute(String attr) {
	if (this.listener != null) {
	    this.listener.writeText(attr);
	}
    }

    /**
     * Inform the listener an underlying element has ended.
     * 
     * @param title
     *            The element name.
     */
    @Override
    public void onEnd(String title) {
	if (this.listener != null) {
	    this.listener.writeCdata(title);
	}
    }

    /**
     * Inform the listener an open event is reached.
     */
    @Override
    public void onOpen() {
	if (this.listener != null) {
	    this.listener.endDocument();
	}
    }

    /**
     * Inform the listener an element is reached.
     * 
     * @param element
     *            The element text.
     */
    @Override
    public void onElement(String element) {
	if (this.listener != null) {
	    this.listener.writeComment(element);
	}
    }

    /**
     * Sets whether the document reads its input as a tree through XPath-like
     * paths such as "/json/items/[1]/name" (1-based indexes).
     * 
     * @param val
     *            <code>true</code> for JSON mode.
     */
    public void setJsonMode(boolean val) {
	jsonMode = val;
    }

    /**
     * Sets the JSON text that <code>parse()</code> reads.
     * 
     * @param val
     *            The JSON text.
     */
    public void setInput(String val) {
	input = val;
    }

    /**
     * Applies a setting, "Name=Value", or returns the value of one given as "Name".
     */
    public String config(String setting) {
	try {
	    return session.config(setting);
	} catch (SqlException ex) {
	    throw new UncheckedSqlException(ex);
	}
    }

    /**
     * Turns the session on or off; its cached content is dropped either way.
     */
    public void setActive(boolean active) {
	session.setActive(active);
    }

    /**
     * Parses the input and puts the cursor on the root element "/json". With a listener the
     * input is also read as a stream of element events; the tree for the cursor is then built
     * only while BuildDom is on.
     */
    public void parse() {
	if (input == null) {
	    throw new UncheckedSqlException(new SqlException("No input to parse."));
	}
	if (listener != null) {
	    try {
		session.setCurrentName(input);
		session.readInput();
	    } catch (SqlException ex) {
		throw new UncheckedSqlException(ex);
	    }
	    if (!isBuildDom()) {
		return;
	    }
	}
	int[] pos = { 0 };
	root = readValue(input, pos, "json", null); //$NON-NLS-1$
	skipSpaces(input, pos);
	if (pos[0] < input.length() && !isIgnoreExtraChars()) {
	    throw syntaxError(pos[0]);
	}
	cursor = root;
    }

    /**
     * Parses the given JSON text for reading through the cursor, as setInput, JSON mode and
     * parse() do.
     */
    public void parse(String text) {
	setInput(text);
	setJsonMode(true);
	parse();
    }

    /**
     * Moves the cursor to the element at the path: a JSONPath from the root ("$", "$.items[2]",
     * 0-based indexes), a path relative to the cursor ("name", "a.b", "['a b']"), ".." for the
     * cursor's parent, or an XPath such as "/json/items/[3]".
     */
    public void setPath(String path) {
	JsonItem n = resolve(path);
	if (n == null) {
	    throw new UncheckedSqlException(new SqlException("The path '" + path + "' does not exist."));
	}
	cursor = n;
    }

    /**
     * Whether an element exists at the path, in the forms setPath takes; when it does, the cursor
     * is moved to it, so its type and text can be read and ".." leads back.
     */
    public boolean hasPath(String path) {
	JsonItem n = resolve(path);
	if (n == null) {
	    return false;
	}
	cursor = n;
	return true;
    }

    private JsonItem resolve(String path) {
	if (root == null || path == null) {
	    return null;
	}
	if (path.startsWith("/")) { //$NON-NLS-1$
	    return find(path);
	}
	JsonItem n = cursor;
	int i = 0;
	if (path.startsWith("$")) { //$NON-NLS-1$
	    n = root;
	    i = 1;
	}
	int len = path.length();
	while (n != null && i < len) {
	    char c = path.charAt(i);
	    if (path.startsWith("..", i)) { //$NON-NLS-1$
		n = n.parent;
		i += 2;
	    } else if (c == '.') {
		i++;
	    } else if (c == '[') {
		int end = path.indexOf(']', i);
		if (end < 0) {
		    return null;
		}
		String step = path.substring(i + 1, end).trim();
		i = end + 1;
		if (step.length() > 1 && (step.charAt(0) == '\'' || step.charAt(0) == '"')) {
		    n = childNamed(n, step.substring(1, step.length() - 1));
		} else {
		    int k;
		    try {
			k = Integer.parseInt(step);
		    } catch (NumberFormatException ex) {
			return null;
		    }
		    n = k >= 0 && k < n.children.size() ? n.children.get(k) : null;
		}
	    } else {
		int end = i;
		while (end < len && path.charAt(end) != '.' && path.charAt(end) != '[') {
		    end++;
		}
		n = childNamed(n, path.substring(i, end));
		i = end;
	    }
	}
	return n;
    }

    private static JsonItem childNamed(JsonItem n, String name) {
	for (JsonItem c : n.children) {
	    if (name.equals(c.name)) {
		return c;
	    }
	}
	return null;
    }

    private static int typeOf(JsonItem item) {
	String t = item.text == null ? "" : item.text; //$NON-NLS-1$
	if (t.startsWith("{")) { //$NON-NLS-1$
	    return TYPE_OBJECT;
	}
	if (t.startsWith("[")) { //$NON-NLS-1$
	    return TYPE_ARRAY;
	}
	if (t.startsWith("\"")) { //$NON-NLS-1$
	    return TYPE_STRING;
	}
	if (t.equals("true") || t.equals("false")) { //$NON-NLS-1$ //$NON-NLS-2$
	    return TYPE_BOOL;
	}
	if (t.equals("null")) { //$NON-NLS-1$
	    return TYPE_NULL;
	}
	return TYPE_NUMBER;
    }

    /**
     * Parses the input and returns the element at the path, "/" for the root, as a tree of
     * JsonPathNode2: each node has its member name ("json" for the root, "" for an array item)
     * and its JSON text, strings with their quotes.
     */
    public JsonPathNode2 parsePath(String path) {
	parse();
	JsonItem item = "/".equals(path) ? root : find(path);
	if (item == null) {
	    throw new UncheckedSqlException(new SqlException("The XPath '" + path + "' does not exist."));
	}
	return toPathNode(item, null);
    }

    private static JsonPathNode2 toPathNode(JsonItem item, JsonPathNode2 parent) {
	JsonPathNode2 node = new JsonPathNode2(parent, item.name, 0);
	node.setText(item.text);
	for (JsonItem child : item.children) {
	    node.appendChild(toPathNode(child, node));
	}
	return node;
    }

    /**
     * Returns the path of the cursor, e.g. "/json/items/[2]".
     */
    public String getXPath() {
	StringBuilder path = new StringBuilder();
	for (JsonItem n = cursor; n != null; n = n.parent) {
	    String step = n.parent == null ? "json" //$NON-NLS-1$
		    : n.parent.array ? "[" + (n.parent.children.indexOf(n) + 1) + "]" : n.name; //$NON-NLS-1$ //$NON-NLS-2$
	    path.insert(0, "/" + step); //$NON-NLS-1$
	}
	return path.toString();
    }

    /**
     * Moves the cursor to the element at the given path.
     */
    public void setXPath(String path) {
	JsonItem n = find(path);
	if (n == null) {
	    throw new UncheckedSqlException(new SqlException("The XPath '" + path + "' does not exist."));
	}
	cursor = n;
    }

    /**
     * Moves the cursor to the element at the given path when there is one.
     *
     * @return Whether the element exists; the cursor stays where it was when it does not.
     */
    public boolean trySetXPath(String path) {
	JsonItem n = find(path);
	if (n == null) {
	    return false;
	}
	cursor = n;
	return true;
    }

    /**
     * Strict parsing rejects any text after the JSON value; the default is lenient.
     */
    public void setStrict(boolean strict) {
	setIgnoreExtraChars(!strict);
    }

    /**
     * Returns whether an element exists at the given path.
     */
    public boolean hasXPath(String path) {
	return find(path) != null;
    }

    /**
     * Returns the name of the cursor's child at the index (0-based); array
     * items have an empty name.
     */
    public String getChildName(int index) {
	return cursor.children.get(index).name;
    }

    /**
     * Returns the JSON text of the cursor's child at the index (0-based),
     * strings with their quotes.
     */
    public String getChildValue(int index) {
	return cursor.children.get(index).text;
    }

    /**
     * Returns the value of the element at the cursor: a string without its quotes and with its
     * escapes resolved, any other value as its JSON text.
     */
    public String getStringValue() {
	String text = cursor.text;
	if (text != null && text.length() >= 2 && text.charAt(0) == '"') {
	    return StringUtil2.unescape(text, true);
	}
	return text;
    }

    /**
     * Returns the JSON text of the element at the cursor.
     */
    public String getCurrentText() {
	return cursor.text;
    }

    /**
     * Returns the member name of the element at the cursor: "json" for the root, "" for an array
     * item.
     */
    public String getElementName() {
	return cursor.name;
    }

    /**
     * Returns the number of children of the element at the cursor: the members of an object, the
     * items of an array, 0 for any other value.
     */
    public int getChildCount() {
	return cursor.children.size();
    }

    private JsonItem find(String path) {
	if (root == null || path == null) {
	    return null;
	}
	JsonItem n = null;
	for (String step : path.split("/")) { //$NON-NLS-1$
	    if (step.length() == 0) {
		continue;
	    }
	    if (n == null) {
		if (!"json".equals(step)) { //$NON-NLS-1$
		    return null;
		}
		n = root;
	    } else if (step.startsWith("[") && step.endsWith("]")) { //$NON-NLS-1$ //$NON-NLS-2$
		int i;
		try {
		    i = Integer.parseInt(step.substring(1, step.length() - 1).trim());
		} catch (NumberFormatException ex) {
		    return null;
		}
		if (i < 1 || i > n.children.size()) {
		    return null;
		}
		n = n.children.get(i - 1);
	    } else {
		JsonItem next = null;
		for (JsonItem c : n.children) {
		    if (step.equals(c.name)) {
			next = c;
			break;
		    }
		}
		if (next == null) {
		    return null;
		}
		n = next;
	    }
	}
	return n;
    }

    private JsonItem readValue(String text, int[] pos, String name, JsonItem parent) {
	skipSpaces(text, pos);
	int start = pos[0];
	if (start >= text.length()) {
	    throw syntaxError(start);
	}
	JsonItem item = new JsonItem(name, parent);
	char c = text.charAt(start);
	if (c == '{' || c == '[') {
	    item.array = c == '[';
	    char close = item.array ? ']' : '}';
	    pos[0]++;
	    skipSpaces(text, pos);
	    if (pos[0] < text.length() && text.charAt(pos[0]) == close) {
		pos[0]++;
	    } else {
		while (true) {
		    String childName = ""; //$NON-NLS-1$
		    if (!item.array) {
			skipSpaces(text, pos);
			int ns = pos[0];
			readString(text, pos);
			childName = text.substring(ns + 1, pos[0] - 1);
			skipSpaces(text, pos);
			expect(text, pos, ':');
		    }
		    item.children.add(readValue(text, pos, childName, item));
		    skipSpaces(text, pos);
		    if (pos[0] < text.length() && text.charAt(pos[0]) == ',') {
			pos[0]++;
		    } else {
			expect(text, pos, close);
			break;
		    }
		}
	    }
	} else if (c == '"') {
	    readString(text, pos);
	} else {
	    while (pos[0] < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos[0])) < 0) {
		pos[0]++;
	    }
	}
	item.text = text.substring(start, pos[0]);
	return item;
    }

    private void readString(String text, int[] pos) {
	expect(text, pos, '"');
	while (pos[0] < text.length() && text.charAt(pos[0]) != '"') {
	    pos[0] += text.charAt(pos[0]) == '\\' ? 2 : 1;
	}
	expect(text, pos, '"');
    }

    private void expect(String text, int[] pos, char c) {
	if (pos[0] >= text.length() || text.charAt(pos[0]) != c) {
	    throw syntaxError(pos[0]);
	}
	pos[0]++;
    }

    private static void skipSpaces(String text, int[] pos) {
	while (pos[0] < text.length() && Character.isWhitespace(text.charAt(pos[0]))) {
	    pos[0]++;
	}
    }

    private static UncheckedSqlException syntaxError(int pos) {
	return new UncheckedSqlException(new SqlException("Invalid JSON at position " + pos + "."));
    }

    /**
     * An element of the parsed JSON: its member name, its JSON text and, for
     * objects and arrays, its children.
     */
    private static class JsonItem {
	final String name;
	final JsonItem parent;
	final List<JsonItem> children = new ArrayList<JsonItem>();
	boolean array;
	String text;

	JsonItem(String name, JsonItem parent) {
	    this.name = name;
	    this.parent = parent;
	}
    }
}
