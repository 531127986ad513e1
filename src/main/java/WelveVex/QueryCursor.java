/*
 * Walks the XML nodes of a file named by one column of the current row and exposes values of the
 * current node by name. The first isConnected call parses the file and moves the reader to
 * rootPath[1]. Each later call moves to the next index, and the cursor ends when setting that path
 * fails. decodeValue tries attributes and then an XPath lookup, as the mode allows, and restores
 * the node path afterwards.
 */
package WelveVex;

class QueryCursor implements StreamControl {

    static final int MODE_ATTRIBUTES = 1;

    static final int MODE_ELEMENTS = 2;

    static final int MODE_BOTH = 0;

    private ResultSet2 row;

    private int columnIndex;

    private Scope scope;

    private String rootPath;

    private int mode;

    private ConnectionPropertiesWrapper reader;

    private boolean loaded;

    private int position;

    private boolean finished;

    public QueryCursor(ResultSet2 row, int columnIndex, Scope scope) throws Exception {
        this.row = row;
        this.columnIndex = columnIndex;
        this.rootPath = TableFunctionHelper.getRootPathArgument(scope);
        this.scope = scope;
        this.mode = TableFunctionHelper.getFlagsArgument(scope);
        if (StringUtils2.isNullOrEmpty(this.rootPath)) {
            // Without a root path argument, every child element of the document element is
            // visited.
            this.rootPath = "/*/*";
        }
    }

    @Override
    public void setActive(boolean reset) throws Exception {
        // A reset drops the parsed file so the next isConnected parses it again. Otherwise only
        // the position rewinds, and the next isConnected steps back to node 1 of the loaded file.
        if (reset) {
            this.reader = null;
            this.loaded = false;
        }
        this.position = 0;
        this.finished = false;
    }

    @Override
    public boolean isReady() throws Exception {
        return false;
    }

    @Override
    public boolean isConnected() throws Exception {
        if (!this.loaded) {
            open();
            return !this.finished;
        }
        advance();
        return !this.finished;
    }

    @Override
    public String decodeValue(String name) throws Exception {
        if (this.reader == null) {
            return null;
        }
        String result = null;
        if (!this.finished) {
            if (usesAttributes()) {
                result = findAttribute(name);
            }
            // Element lookup runs only when the attribute lookup gave null or an empty string.
            if (StringUtils2.isNullOrEmpty(result) && usesElements()) {
                result = evaluatePath(name);
            }
        }
        return result;
    }

    @Override
    public ColumnSpec openChannel(NamedNode re) {
        return this.scope.resolveEntry(re);
    }

    @Override
    public boolean acceptRequest(Scope ec) {
        return this.scope == ec;
    }

    private boolean usesAttributes() {
        return this.mode == 1 || this.mode == 0;
    }

    private boolean usesElements() {
        return this.mode == 2 || this.mode == 0;
    }

    private String findAttribute(String name) {
        for (int i = 0; i < this.reader.getAttrCount(); i++) {
            if (StringUtils2.namesEqual(name, this.reader.getAttrName(i))) {
                return this.reader.getAttrValue(i);
            }
        }
        return null;
    }

    private String evaluatePath(String name) {
        try {
            this.reader.setXPath(name);
            return this.reader.getValue();
        } catch (Exception e) {
            return null;
        } finally {
            // setXPath(name) moved the reader, so it is put back on the current node; otherwise
            // the next lookup or advance would start from the wrong place.
            this.reader.setXPath(indexedPath(this.rootPath, this.position));
        }
    }

    private void advance() {
        this.position++;
        try {
            // XPath positions start at 1, so the first advance after open selects the first node;
            // a failure to select marks the end.
            this.reader.setXPath(indexedPath(this.rootPath, this.position));
        } catch (Exception e) {
            this.finished = true;
        }
    }

    private String indexedPath(String path, int index) {
        return path + "[" + index + "]";
    }

    private void open() throws Exception {
        this.loaded = true;
        if (this.columnIndex < 0) {
            return;
        }
        this.position = 0;
        this.finished = false;
        String filename = (String) this.row.getValue(this.columnIndex);
        if (!StringUtils2.isNullOrEmpty(filename)) {
            this.reader = new ConnectionPropertiesWrapper();
            this.reader.setAvailable(true);
            this.reader.parseFile(filename);
            advance();
        }
    }
}
