package WelveVex;

import java.util.Vector;

/**
 * JsonClientBase keeps one JSON writer for building requests and one for
 * reading responses.
 */
public abstract class JsonClientBase extends AbstractTransfer {
    private TextBuffer buffer = new TextBuffer();

    protected JsonStreamWriter requestWriter;
    protected JsonStreamWriter responseWriter;
    /** The request writer, under the names the Dropbox and Google Drive clients use. */
    protected JsonStreamWriter json;
    protected JsonStreamWriter jsonWriter;

    public JsonClientBase(Object engine,
        Object engineType) {
        super(engine, engineType);

        // Separate writers keep request building apart from response parsing; both start from the
        // same reset settings.
        requestWriter = new JsonStreamWriter(engine, engineType);
        responseWriter = new JsonStreamWriter(engine, engineType);
        json = requestWriter;
        jsonWriter = requestWriter;
    
        init();
    }

    private void init() {
        resetRequestWriter();
        resetResponseWriter();

        // The shared buffer is scratch space for content-type checks and numeric conversions.
        buffer.clear();
    }

    public Vector getChildren() {
        return responseWriter.getNameStack();
    }

    public int getChildCount() {
        return responseWriter.getDepth();
    }

    public String getElementName() {
        return responseWriter.getFireEventsOnBrackets();
    }

    public String computeProgressPercent() {
        return responseWriter.getCurrentPath();
    }

    public String getPath() {
        return responseWriter.getLastElementName();
    }

    public void setPath(String path) {
        responseWriter.setRootName(path);
    }

    public String getSubTree() {
        return responseWriter.getLastName();
    }

    public String getText() {
        return responseWriter.getErrorText();
    }

    @Override
    public void reset2() {
        super.reset2();

        init();
    }

    @Override
    protected String handleOption(AttributeParser o)
        throws SqlException {
        // Valueless options read state; only XPath also accepts a value, which sets the path.
        // Recognized options that yield nothing return "".
        if (o.matchesName("XChildCount")) {
            if (o.isValueless()) {
                return "" + getChildCount();
            }
        } else if (o.matchesName("XChildName")) {
            if (o.isValueless()) {
                int pos = o.getIntValue();

                // Out-of-range child indexes fall through and give an empty string, not an error.
                if ((pos >= 0) && (pos < getChildCount())) {
                    return ((PathNode) getChildren().get(pos)).getName();
                }
            }
        } else if (o.matchesName("XChildXText")) {
            if (o.isValueless()) {
                int pos = o.getIntValue();

                if ((pos >= 0) && (pos < getChildCount())) {
                    return ((PathNode) getChildren().get(pos)).getText();
                }
            }
        } else if (o.matchesName("XElement")) {
            if (o.isValueless()) {
                return getElementName();
            }
        } else if (o.matchesName("XParent")) {
            if (o.isValueless()) {
                return computeProgressPercent();
            }
        } else if (o.matchesName("XPath")) {
            if (o.isValueless()) {
                return getPath();
            } else {
                setPath(o.getValue());
            }
        } else if (o.matchesName("XSubTree")) {
            if (o.isValueless()) {
                return getSubTree();
            }
        } else if (o.matchesName("XText")) {
            if (o.isValueless()) {
                return getText();
            }
        } else {
            return super.handleOption(o);
        }

        return "";
    }

    protected boolean isJson() {
        buffer.setText(getContentType());

        return buffer.matches("application/json");
    }

    @Override
    protected void onResponseBody(TextBuffer body) {
        // reset the writer to accept a new JSON object
        resetResponseWriter();

        // An empty body leaves the writer freshly reset with no content; otherwise the parsed
        // input is rooted at "/json".
        if (body.length() != 0) {
            responseWriter.setCurrentName(body.getText());

            responseWriter.readInput();

            responseWriter.setRootName("/json");
        }
    }

    void resetRequestWriter() {
        requestWriter.reset();
        requestWriter.setBuildDom(true);
        requestWriter.setStackNameMode(3);
    }

    void writeArray(String effectiveURL,
        StringList values,
        int pathDepth) {
        // The name is written only when non-empty, so an array can be an unnamed value.
        if ((effectiveURL != null) && (lengthOf(effectiveURL) > 0)) {
            requestWriter.writeName2(effectiveURL);
        }

        requestWriter.writeStartArray();

        for (int dot = 0; dot < values.size(); dot++) {
            requestWriter.writeValue(values.get(dot),
                pathDepth);
        }

        requestWriter.writeEndArray();
    }

    void writeArrayIfPresent(String effectiveURL,
        StringList values,
        int pathDepth) {
        // Nothing is written for a missing name or an empty list, so no empty arrays appear.
        if ((effectiveURL == null) || (lengthOf(effectiveURL) <= 0) ||
                (values == null) || (values.size() == 0)) {
            return;
        }

        writeArray(effectiveURL, values, pathDepth);
    }

    void writeString(String title, String value) {
        requestWriter.writePropertyValue(title, value, 2);
    }

    void writeProperty(String title,
        String value,
        int pathDepth) {
        // Empty names or values are skipped entirely, unlike writeString, which always writes.
        if ((title == null) || (lengthOf(title) <= 0) ||
                (value == null) || (lengthOf(value) <= 0)) {
            return;
        }

        requestWriter.writePropertyValue(title, value,
            pathDepth);
    }

    void writeBoolean(String pathInfo, boolean atStart) {
        // The last number is the value kind: 2 string, 3 number, 4 boolean, 5 empty.
        requestWriter.writePropertyValue(pathInfo, atStart ? "true" : "false", 4);
    }

    void writeInt(String pathInfo, int atStart) {
        requestWriter.writePropertyValue(pathInfo, "" + atStart, 3);
    }

    void writeLong(String pathInfo, long atStart) {
        requestWriter.writePropertyValue(pathInfo, "" + atStart, 3);
    }

    void writeEmpty(String pathInfo) {
        requestWriter.writePropertyValue(pathInfo, "", 5);
    }

    void resetResponseWriter() {
        responseWriter.reset();
        responseWriter.setBuildDom(true);
        responseWriter.setStackNameMode(3);
    }

    /**
     * Collects the texts of all children of a simple text array stored in the writer.
     *
     * @param values receives the child texts
     */
    void getChildTexts(StringList values) {
        // values is emptied first, so it holds only this call's texts.
        values.clear();

        boolean complexText = responseWriter.isComplexText();

        try {
            Vector children = getChildren();
            int count = getChildCount();

            for (int pt = 0; pt < count; pt++) {
                values.add(((PathNode) children.get(
                        pt)).getText());
            }
        } finally {
            // Runs even on failure, so the writer's extra-character setting always matches the
            // complex-text flag read before the loop.
            responseWriter.setIgnoreExtraChars(complexText);
        }
    }

    /**
     * Is the current node a boolean "true" value.
     *
     * @return true if current value is "true", false otherwise
     */
    boolean isTrue() {
        return (compareText("true", getText()) == 0);
    }

    /**
     * Gets current node value as an integer.
     *
     * @return current node value as an integer
     */
    int getIntValue() {
        buffer.setText(getText());

        // The shared buffer is reused for conversion, so these calls are not meant for concurrent
        // use.
        return buffer.toInt();
    }

    /**
     * Gets current node value as a long.
     *
     * @return current node value as a long
     */
    long getLongValue() {
        buffer.setText(getText());

        return buffer.toLong();
    }

    /**
     * Is the current node a "null" value.
     *
     * @return true if current value is "null", false otherwise
     */
    boolean isNull() {
        return (compareText("null", getText()) == 0);
    }

    /**
     * Sets the path to a map property.
     *
     * @param parent parent path
     * @param child child path
     */
    void setChildPath(String parent, String child) {
        setPath(parent + child);
    }

    /**
     * Sets the path to an array element.
     *
     * @param parent parent path
     * @param index array index
     */
    void setIndexPath(String parent, int index) {
        setIndexPath(parent, index, "");
    }

    /**
     * Sets the path to an array element and property.
     *
     * @param parent parent path
     * @param index array index
     * @param child property
     */
    void setIndexPath(String parent, int index, String child) {
        // For example parent "/json/items", index 2 and child "/id" give "/json/items/[2]/id".
        setPath(parent + "/[" + index + "]" + child);
    }

    /**
     * Is the given path a valid name.
     *
     * @return true if path is valid, false otherwise
     */
    boolean hasPath(String path) {
        return responseWriter.isValidName(path);
    }

    /**
     * Reads the text at a path.
     * @param path path to read
     * @param result path text value
     * @return true if the path exists
     */
    boolean readText(String path, TextBuffer result) {
        return readText(path, false, result);
    }

    /**
     * Reads the text at a path.
     * Provide optional test for NULL and return false if set.
     * @param path path to read
     * @param handleNull if true, return false for a "null" value
     * @param result path text value
     * @return true if the path exists and the value was read
     */
    boolean readText(String path, boolean handleNull,
        TextBuffer result) {
        // The current path is saved first and restored after a successful read, so readText does
        // not move the cursor.
        String value = responseWriter.getLastElementName();

        // With handleNull set, a "null" value counts as missing and result is left unchanged.
        if (containsPath(path) && ((handleNull == false) || !isNull())) {
            result.setText(responseWriter.getErrorText());

            // reset path
            responseWriter.setRootName(value);

            return true;
        }

        return false;
    }

    /**
     * Make sure path exists.
     *
     * @return true if path is valid, false otherwise
     */
    boolean containsPath(String path) {
        return responseWriter.isValidPath(path);
    }

    /**
     * Append subpath to current path for testing.
     * @param path base path
     * @param subpath subpath
     * @return true if path exists, false otherwise.
     */
    boolean containsSubPath(String path, String subpath) {
        return containsPath(path + subpath);
    }

    /** Starts the body of a new request. */
    void beginRequest() {
        resetRequestWriter();
    }

    void addPostField(String title, String value) {
        writeString(title, value);
    }

    void addPostFieldBoolean(String title, boolean value) {
        writeBoolean(title, value);
    }

    void addPostFieldInt(String title, int value) {
        writeInt(title, value);
    }

    void addPostFieldLong(String title, long value) {
        writeLong(title, value);
    }

    void addOptionalPostField(String title, String value, int pathDepth) {
        writeProperty(title, value, pathDepth);
    }

    void addListField(String title, StringList values, int pathDepth) {
        writeArrayIfPresent(title, values, pathDepth);
    }

    boolean matchesPath(String path, String subpath) {
        return containsSubPath(path, subpath);
    }

    // ---- the same, under the names the Google Drive client uses

    void resetState2() {
        resetRequestWriter();
    }

    void resetRequest() {
        resetResponseWriter();
    }

    void addJsonString(String title, String value) {
        writeString(title, value);
    }

    void addJsonField(String title, String value, int pathDepth) {
        writeProperty(title, value, pathDepth);
    }

    void addJsonBoolean(String title, boolean value) {
        writeBoolean(title, value);
    }

    void addJsonList(String title, StringList values, int pathDepth) {
        writeArrayIfPresent(title, values, pathDepth);
    }

    boolean hasPathIn(String path, String subpath) {
        return containsSubPath(path, subpath);
    }

    void setPathAt(String parent, int index) {
        setIndexPath(parent, index);
    }
}
