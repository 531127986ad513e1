package WelveVex;

/**
 * Reads a JSON document through a cursor: the document is given whole (setJson, writeString, or
 * setInput and parse), the cursor is moved by path (setXPath, moveTo, select) and the element it
 * is on is read by name, value and children.
 */
public class JsonReader extends JsonDocument {

    public JsonReader() {
	super();
    }

    /**
     * Parses the JSON text and puts the cursor on its root element "/json".
     */
    public void setJson(String json) {
	parse(json);
    }

    /**
     * Takes the JSON text as the document to read, as setJson does.
     */
    @Override
    public void writeString(String json) {
	setJson(json);
    }

    /**
     * Moves the cursor to the element at the given path; "/" stands for the root element, as
     * "/json" does.
     */
    @Override
    public void setXPath(String path) {
	super.setXPath("/".equals(path) ? "/json" : path); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Moves the cursor to the element at the path, in any form hasPath takes.
     */
    public void moveTo(String path) {
	setPath(path);
    }

    /**
     * Moves the cursor to the element at the path, as moveTo.
     */
    public void select(String path) {
	setPath(path);
    }

    /**
     * The value of the element at the cursor: a string without its quotes and with its escapes
     * resolved, any other value as its JSON text.
     */
    public String getText() {
	return getStringValue();
    }

    /**
     * The value of the element at the cursor as getText gives it; "" for an object or an array,
     * whose content is in its children.
     */
    public String getValue() {
	String text = getCurrentText();
	if (text != null && (text.startsWith("{") || text.startsWith("["))) { //$NON-NLS-1$ //$NON-NLS-2$
	    return ""; //$NON-NLS-1$
	}
	return getStringValue();
    }

    /**
     * The number of items of the array (or members of the object) at the cursor.
     */
    public int getCount() {
	return getChildCount();
    }
}
