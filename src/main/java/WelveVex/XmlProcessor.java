/*
 * Configures and runs an XML transform while acting as its own StreamState listener. The interface
 * setters store sizes, paths, flags and progress counters in fields, and the getters return them.
 * Progress callbacks become emitError calls, which is an empty hook here. handleProperty exposes
 * the options by name, and Transform reads TransformOptions, builds a CanonicalizationPipe and
 * returns its output. resetParser restores defaults and registers this object as listener again,
 * and the constructor calls it once.
 */
package WelveVex;

class XmlProcessor extends XmlCipherBase implements StreamState {
    protected boolean preserveWhitespace2;
    protected boolean normalizeLineEndings;
    protected boolean readFromProgressEvent;
    protected boolean trimValues;
    protected boolean writeToProgressEvent;
    protected boolean collectErrors;
    protected int logLevel;
    protected long maxRecords;
    /**
     * Last position passed to emitError; reportProgress reuses it with a new count.
     */
    protected int reportedPosition;
    protected int bufferSize;
    protected int offset;

    /** The stream state members of StreamState: sizes, margin, path and filter flags. */
    protected int state;
    protected String eventLog = "";
    protected int fileLog;
    protected long inputSize;
    protected int margin;
    protected int dataPath;
    protected int maxNumItems;
    protected int inSize;
    protected int outSize;
    protected boolean ignoreIf;
    protected boolean dropUnmatching;
    protected String path = "";
    protected String outputPath = "";

    @Override
    public int getState() { return state; }

    @Override
    public void setLog(String eventLog, int fileLog) { this.eventLog = eventLog; this.fileLog = fileLog; }

    @Override
    public long getInputSize() { return inputSize; }

    @Override
    public void setInputSize(long inputSize) { this.inputSize = inputSize; }

    @Override
    public int getMargin() { return margin; }

    @Override
    public void setMargin(int margin) { this.margin = margin; }

    @Override
    public int getDataPath() { return dataPath; }

    @Override
    public void setDataPath(int dpath) { dataPath = dpath; }

    /**
     * Sizes go through configureSizes first, and outSize is set afterwards; the flags arrays are
     * not stored.
     */
    @Override
    public void configure(long inputSize, int margin, int sizes_maxNumItems, int sizes_inSize, int sizes_outSize, boolean[] flags) {
        this.inputSize = inputSize;
        this.margin = margin;
        configureSizes(sizes_maxNumItems, sizes_inSize, flags);
        outSize = sizes_outSize;
    }

    @Override
    public void configureSizes(int sizes_maxNumItems, int sizes_inSize, boolean[] flags) {
        maxNumItems = sizes_maxNumItems;
        inSize = sizes_inSize;
    }

    @Override
    public void configureInput(long inputSize, int sizes_inSize, boolean[] flags) {
        this.inputSize = inputSize;
        inSize = sizes_inSize;
    }

    /** The input is complete once the handler has reported its end. */
    @Override
    public boolean isComplete() { return trimValues; }

    /** Closed once output is no longer pushed to the handler. */
    @Override
    public boolean isClosed() { return !collectErrors; }

    @Override
    public void setIgnoreIf(boolean ignoreIf) { this.ignoreIf = ignoreIf; }

    @Override
    public boolean isIgnoreIf() { return ignoreIf; }

    @Override
    public boolean isDropUnmatching() { return dropUnmatching; }

    @Override
    public void setDropUnmatching(boolean dropUnmatching) { this.dropUnmatching = dropUnmatching; }

    @Override
    public void setPath(String path) { this.path = path; }

    @Override
    public String getPath() { return path; }

    @Override
    public void setOutputPath(String path) { outputPath = path; }

    public void setResourceContext(String message) { }

    public void emitError(long count, int position, int type, boolean[] flags) { }

    public boolean getPreserveWhitespace() { return preserveWhitespace2; }

    public void setPreserveWhitespace2(boolean s) { preserveWhitespace2 = s; }

    public boolean getNormalizeLineEndings() { return normalizeLineEndings; }

    public void setNormalizeLineEndings(boolean v) { normalizeLineEndings = v; }

    @Override
    public boolean getReadFromProgressEvent() { return readFromProgressEvent; }

    public void setReadFromProgressEvent(boolean v) { readFromProgressEvent = v; }

    @Override
    public boolean getWriteToProgressEvent() { return writeToProgressEvent; }

    public void setWriteToProgressEvent(boolean v) { writeToProgressEvent = v; }

    /**
     * copyCharTable and closeElement read and write trimValues, the same field isComplete returns.
     */
    @Override
    public boolean copyCharTable() { return trimValues; }

    @Override
    public void closeElement(boolean v) { trimValues = v; }

    /**
     * compactBuffer and openElement share collectErrors, which isClosed reports inverted.
     */
    @Override
    public boolean compactBuffer() { return collectErrors; }

    @Override
    public void openElement(boolean v) { collectErrors = v; }

    /**
     * emitCdata reads logLevel and scanStateMachine writes it; the LogLevel property uses both.
     */
    @Override
    public int emitCdata() { return logLevel; }

    public void scanStateMachine(int v) { logLevel = v; }

    /**
     * emitDoctype and setMaxRecords, emitXmlDecl and scanUpTo, and emitComment and onState are
     * getter and setter pairs for maxRecords, bufferSize and offset, which updateProgress also
     * writes.
     */
    @Override
    public long emitDoctype() { return maxRecords; }

    @Override
    public void setMaxRecords(long v) { maxRecords = v; }

    @Override
    public int emitXmlDecl() { return bufferSize; }

    @Override
    public void scanUpTo(int position) { bufferSize = position; }

    @Override
    public int emitComment() { return offset; }

    @Override
    public void onState(int length) { offset = length; }

    /**
     * Forwards a message to setResourceContext, an empty hook here, only when its level is at or
     * below logLevel; with the default of 1, levels 0 and 1 pass.
     */
    @Override
    public void logAtLevel(String s, int level) {
        if (level <= logLevel)
            setResourceContext(s);
    }

    @Override
    public void updateProgress(long processed, int done, int total, int count, int percent, boolean[] headers) {
        maxRecords = processed;
        bufferSize = done;
        offset = total;
        // Interpolates between done and total by a percentage in integer arithmetic: done 100,
        // total 300 and count 50 give 100 + 200 * 50 / 100 = 200.
        reportedPosition = bufferSize + (offset - bufferSize) * count / 100;
        emitError(maxRecords, reportedPosition, percent, headers);
    }

    @Override
    public void reportPosition(int position, int count, boolean[] progressDone) {
        reportedPosition = position;
        emitError(maxRecords, reportedPosition, count, progressDone);
    }

    @Override
    public void reportProgress(long count, int i, boolean[] c) {
        emitError(count, reportedPosition, i, c);
    }

    @Override
    public void processTransform(String name) {
        setPendingText(name);
    }

    @Override
    public String emitEmptyElement() {
        return getPendingText();
    }

    @Override
    public void processOptions(String name) {
        applyOptions(name);
    }

    /**
     * Reports the input in priority order: a stream with bytes available, then the primary file
     * name, then the pending XML text. A failure from available() is ignored, and the later checks
     * still run.
     */
    protected void logInput() {
        try {
            if (input != null && input.available() > 0) {
                this.notifyInfo("Input source is a stream. There are " + input.available() + " available bytes.");
                return;
            }
        } catch (Exception ignore) { }
        if (textLength(this.getPrimaryFiles()) > 0) { this.notifyInfo("Input file is: " + getPrimaryFiles()); }
        else if (textLength(this.getPendingText()) > 0) {
            this.notifyInfo("Input XML is:");
            this.notifyInfo(this.getPendingText());
            this.notifyInfo("End of Input XML.");
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Transform Methods">
    private void doTransform(String name, String version, String vendor, String packageName, TextBuffer outputStream) {
        // each Transform property returns only its own result
        outputStream.clear();
        transform(name, version, vendor, packageName, outputStream);
    }

    public void transform(String name,  String version, String engine, String engineVersion, TextBuffer buffer) {
        // Text under 256 characters with no '<', such as "abc", is appended as plain text. Longer
        // input, or anything containing '<' such as "<a/>", is parsed as an element.
        boolean disposed = !(textLength(name) >= 256|| indexOfFrom(name, "<", 0) >= 0);
        CanonicalizationPipe doc = new CanonicalizationPipe();
        // Uses the current PreserveWhitespace and NormalizeLineEndings values, so set those before
        // reading Transform.
        doc.addTransform(version, engine, preserveWhitespace2, normalizeLineEndings, engineVersion);
        if (disposed)
            doc.appendText(name);
        else
            doc.matchElement(name, true);
        buffer.append(doc.beginStartTag());
    }
    //</editor-fold>

    @Override
    public void resetParser() {
        super.resetParser();
        // Defaults: line endings normalized, logLevel 1, all other flags false and counters zero.
        // The base state is reset before them, and this object is registered as listener after
        // them.
        preserveWhitespace2 = false;
        normalizeLineEndings = true;
        readFromProgressEvent = false;
        writeToProgressEvent = false;
        collectErrors = false;
        trimValues = false;
        logLevel = 1;
        maxRecords = 0;
        reportedPosition = 0;
        bufferSize = 0;
        offset = 0;
        setListener((StreamState) this);
    }

    public void finish() { }

    @Override
    protected String handleProperty(PropertyRequest localObject) throws ApiException {
        // Only Transform with a value runs a transform; without one it falls through to the
        // superclass. The options come from TransformOptions: "A,B,C" gives transform type A,
        // converted to a URI in place, then B and C as the two extra arguments.
        if (localObject.matchesName("Transform") && !localObject.isValueless()) {
            TextBuffer dud = new TextBuffer(), type = new TextBuffer(), encoding = new TextBuffer();
            parseTransformArgs(dud, type, encoding);
            if (dud.length() == 0) throw new ApiException(602, "Transform type must not be empty");
            toTransformUri(dud.contents(), dud);
            doTransform(localObject.getValue(), dud.contents(), type.contents(), encoding.contents(), textBuffer);
            return textBuffer.contents();
        } else if (localObject.matchesName("TransformOptions")) {
            if (localObject.isValueless()) return settings.getOptions();
            else settings.setOptions(localObject.getValue());
            return "";
        } else if (localObject.matchesName("LogLevel")) {
            // Without a value, each option returns its current value as text; with a value, it is
            // stored and the method returns an empty string at the end.
            if (localObject.isValueless()) return emitCdata() + "";
            else scanStateMachine(localObject.getIntegerValue());
        } else if (localObject.matchesName("PreserveWhitespace")) {
            if (localObject.isValueless()) return getPreserveWhitespace() + "";
            else setPreserveWhitespace2(localObject.getBooleanValue());
        } else if (localObject.matchesName("NormalizeLineEndings")) {
            if (localObject.isValueless()) return getNormalizeLineEndings() + "";
            else setNormalizeLineEndings(localObject.getBooleanValue());
        } else if (localObject.matchesName("ReadFromProgressEvent")) {
            if (localObject.isValueless()) return getReadFromProgressEvent() + "";
            else setReadFromProgressEvent(localObject.getBooleanValue());
        } else if (localObject.matchesName("WriteToProgressEvent")) {
            if (localObject.isValueless()) return getWriteToProgressEvent() + "";
            else setWriteToProgressEvent(localObject.getBooleanValue());
        } else return super.handleProperty(localObject);
        return "";
    }

    private void parseTransformArgs(TextBuffer transformType, TextBuffer reps, TextBuffer newline) {
        StringList localObject = new StringList();
        transformType.clear();
        reps.clear();
        tokenize(settings.getOptions(), ",", localObject);
        // An options string with no tokens is rejected here; the caller also rejects a first token
        // that is empty.
        if (localObject.size() == 0) throw new ApiException(602, "Transform type must not be empty");
        transformType.append(localObject.get (0));
        if (localObject.size() > 1)
            reps.append(localObject.get(1));
        if (localObject.size() > 2)
            newline.append(localObject.get(2));
    }

    public XmlProcessor(Object o, Object o2) {
        super(o, o2);
        try {
            // An ApiException from the reset is swallowed and does not abort construction.
            resetParser();
        } catch (ApiException localApiException) { }
    }
}
