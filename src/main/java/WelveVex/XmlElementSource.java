/*
 * Feeds XML text into the inherited parser from one of several sources and writes out the raw text
 * of each parsed item. flushPending picks the source: the input stream when it has bytes
 * available, else a listener that supplies data, else the primary file, the secondary file or
 * pendingText. Parse callbacks pass each item's raw text through emit, emitEvent and emitRaw to
 * writeOutputText, which sends it to the output stream, the output file or outputBuffer.
 * matchElement can also copy the incoming text to a file. A call with the flush flag set finishes
 * the document, closes files and notifies the listeners.
 */
package WelveVex;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

class XmlElementSource extends XmlAlgorithmMap {
    private TextBuffer primaryFiles = new TextBuffer();
    private TextBuffer secondaryFiles = new TextBuffer();
    private TextBuffer outputFiles = new TextBuffer();
    private TextBuffer pendingText = new TextBuffer();
    private TextBuffer outputBuffer = new TextBuffer();
    /**
     * Passed with each progress message and state report. resetParser sets it to -1.
     */
    private int recordIndex;
    private boolean enabled;
    private boolean echo;
    private boolean fileOutput;
    private boolean overwrite;
    /**
     * Counts chars fed since the last finish. 0 marks the start of a document, where a byte order
     * mark is dropped.
     */
    private long bytesWritten;
    private StatusListener4 progressListener;
    protected InputStream input = null;
    protected OutputStream output = null;
    /**
     * Opened on the first write to the output file and closed by closeOutputFile.
     */
    private OutputStream outputFileStream = null;
    /**
     * Opened by matchElement on its first write, and closed on a flushing call or when a write
     * fails.
     */
    private OutputStream bufferFileStream = null;

    public XmlElementSource(Object o, Object o1) {
        super(o, o1);

        try {
            // Sets the parser flags and per-document state to their starting values, and any
            // ApiException here is dropped.
            resetParser();
        } catch(ApiException e) {
        }
    }

    /**
     * Only stores the stream. flushPending parses it later, decoded with getEncoding.
     */
    public void detectEncoding(InputStream input) throws ApiException {
        this.input = input;
    }

    public void setOutput(OutputStream output) throws ApiException {
        this.output = output;
    }

    /**
     * Reads chunks of 4096 chars. Each chunk is first copied by matchElement and then parsed. A
     * final empty call with flush set closes the copy file and finishes the document. An
     * IOException becomes ApiException 305.
     */
    private void parseStream2(InputStream stream) {
        try {
            InputStreamReader reader = new InputStreamReader(stream, getEncoding());
            char[] chars = new char[4096];
            int charsRead;
            while (((charsRead = reader.read(chars, 0, chars.length)) > 0)) {
                matchElement(new String(chars, 0, charsRead), false);
                consumeChars(chars, charsRead, false);
            }
            matchElement("", true);
            consumeChars(chars, 0, true);
        } catch (IOException e) {
            throw new ApiException(e, 305, ApiException.getMessageText(e));
        }
    }

    public String getSecondaryFiles() {
        return secondaryFiles.getText();
    }

    public String getOutputFiles() {
        return outputFiles.getText();
    }

    public String getPendingText() {
        return pendingText.getText();
    }

    public String getOutputBuffer() {
        return outputBuffer.getText();
    }

    public String getPrimaryFiles() {
        return primaryFiles.getText();
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setSecondaryFiles(String v) {
        secondaryFiles.setText(v);
    }

    public void setOutputFiles(String v) {
        outputFiles.setText(v);
    }

    public void setPendingText(String v) {
        pendingText.setText(v);
    }

    public void setOutputBuffer(String v) {
        outputBuffer.setText(v);
    }

    public void setPrimaryFiles(String v) {
        primaryFiles.setText(v);
    }

    public void setRecordIndex(int v) {
        recordIndex = v;
    }

    public void setEcho(boolean v) {
        echo = v;
    }

    public void setFileOutput(boolean v) {
        fileOutput = v;
    }

    public void setOverwrite(boolean v) {
        overwrite = v;
    }

    public void setProgressListener(StatusListener4 v) {
        progressListener = v;
    }

    /**
     * Copies v through matchElement, then parses it. With z set, the document is finished
     * afterwards.
     */
    public void writeString(String v, boolean z) {
        matchElement(v, z);
        writeChars(v, textLength(v), z);
    }

    public void flushPending() {
        int av = -1;
        // Only available() decides whether the stream is used. If it reports 0 or throws, the
        // other sources are tried even if the stream would yield data later.
        if ((input != null)) {
            try {
                av = input.available();
            } catch (IOException e) {
            }
            if ((av > 0)) {
                parseStream2(input);

                return;
            }
        }
        StreamState state = getListener();
        // The listener is used only when it reads from progress events and copyCharTable returns
        // false. Otherwise only the first non-empty source among primary file, secondary file and
        // pendingText is consumed.
        if (((state != null) && ((state.getReadFromProgressEvent() && !state.copyCharTable()
        )))) {
            init();
        } else if (primaryFiles.length() > 0){
            consumeFile(primaryFiles.getText());
        } else if (secondaryFiles.length() > 0){
            consumeFile(secondaryFiles.getText());
        } else if (pendingText.length() > 0){
            // pendingText is parsed as one last chunk, which also finishes the document.
            writeChars(pendingText.getText(), pendingText.length(), true);
        }
    }

    /**
     * Copies the input stream and the three source texts only. Output targets and flags stay as
     * they are.
     */
    public void copySettings(XmlElementSource source) {
        detectEncoding(source.input);
        setPrimaryFiles(source.getPrimaryFiles());
        setSecondaryFiles(source.getSecondaryFiles());
        setPendingText(source.getPendingText());
    }

    @Override
    public void resetParser() {
        super.resetParser();
        setPreserveWhitespace(true);
        setNamespaceAware(true);
        setDisableEvalEntityEvent(false);
        recordIndex = -1;
        enabled = true;
        echo = false;
        bytesWritten = 0;
        // Both listeners are cleared here, so they must be set again after every reset.
        progressListener = null;
        listener = null;
    }

    private  void writeChars(String v, int av, boolean flush) {
        consumeChars(v.toCharArray(), av, flush);
    }


    /**
     * The file is parsed in 10000-char chunks and
     * the reader is always closed, with close errors ignored.
     */
    private void consumeFile(String fileName) throws ApiException {
        BufferedReader reader = null;
        try  {
            reader = PlatformUtils.openReader(new BufferedInputStream(new FileInputStream(fileName)), getEncoding());
            char[] chars = new char[10000];
            int charsRead;
            while (((charsRead = reader.read(chars, 0, chars.length)) > 0)) {
                consumeChars(chars, charsRead, false);
                processEvents();
            }
            consumeChars(chars, 0, true);
        } catch (IOException e) {
            throw new ApiException(e, 303, "Could not parse XML file: " + ApiException.getMessageText(e));
        } finally {
            if ((reader != null)) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // pulls input from the listener until it reports that no more data follows
    private void init() {
        StreamState state = getListener();
        if ((state == null)) {
            return;
        }
        // reportPosition receives x, and only through it can x[0] become true and end the loop.
        // x[1] is not read here.
        boolean[] x = new boolean[2];
        x[0] = false;
        while(!x[0]) {
            state.processTransform("");
            state.reportPosition(-1, 1, x);
            String data = state.emitEmptyElement();
            matchElement(data, false);
            writeChars(data, textLength(data), false);
        }
        // After the last chunk the listener's element is closed, and an empty flushing call ends
        // the copy file and the document.
        state.closeElement(true);
        matchElement("", true);
        writeChars("", 0, true);
    }

    private void matchElement(String data, boolean flush) {
        // Copies only when fileOutput is on or a primary file is named. The target is the primary
        // file if set, otherwise the secondary file; with no file name the text collects in
        // pendingText.
        if (fileOutput || primaryFiles.length() > 0) {
            String dataFile = primaryFiles.length() > 0 ? primaryFiles.getText() : secondaryFiles.getText();
            if ((textLength(dataFile) > 0)) {
                try {
                    if ((bufferFileStream == null)) {
                        bufferFileStream = new FileOutputStream(dataFile);
                    }
                    // The text is written as UTF-8 and flushed for each chunk, whatever encoding
                    // the parser reads with.
                    bufferFileStream.write(StringUtil.stringToUtf8Bytes(data));
                    bufferFileStream.flush();
                    if ((flush && (bufferFileStream != null))) {
                        try {
                            bufferFileStream.close();
                        } catch (Exception e) {
                        }
                        bufferFileStream = null;
                    }
                } catch (Exception ex) {
                    // On failure the stream is closed and cleared so the next call opens it anew,
                    // then ApiException 607 names the file.
                    try {
                        bufferFileStream.close();
                    } catch (Exception e) {
                    }
                    bufferFileStream = null;
                    throw new ApiException(607, formatTwo("Failed to write XML to file \"{0}\": {1}.", dataFile, ApiException.getMessageText(ex)));
                }
            }
            else pendingText.append(data);
        }
    }

    @Override
    public void fireXmlDecl(String v) {
        // Each callback forwards its raw text with a kind: 0 declaration, 1 start element, 2 end
        // element, 3 whitespace, 4 text, 5 comment, 6 processing instruction, 7 doctype. The
        // namespace, entity and error callbacks write nothing.
        emit(0, getRawText(), v, null, null);
    }

    @Override
    public void fireNamespaceStart(String name, String namespaceURI) {
    }

    @Override
    public void fireNamespaceEnd(String v) {
    }

    @Override
    public void fireText(String textContents) {
        emit(4, getRawText(), textContents, null, null);
    }

    @Override
    public void fireEntity(String target, StringBuffer data) {
    }

    @Override
    public void fireStartElement(String nodeName, String publicId, String systemId, boolean internal) {
        emit(1, getRawText(), nodeName, publicId, systemId);
    }

    @Override
    public void fireEndElement(String data, String charset, String language, boolean defer) {
        emit(2, getRawText(), data, charset, language);
    }

    @Override
    public void fireComment(String name) {
        emit(5, getRawText(), name, null, null);
    }

    @Override
    public void fireWhitespace(String text) {
        emit(3, getRawText(), text, null, null);
    }

    @Override
    public void firePI(String publicId, String systemId) {
        emit(6, getRawText(), publicId, systemId, null);
    }

    @Override
    public void fireDoctype(String text) {
        emit(7, getRawText(), text, null, null);
    }

    @Override
    public void reportError(int v, String str) {
    }

    protected void emit(int state, String path, String str1, String str2, String str3) {
        emitEvent(state, path, str1, str2, str3);
    }

    protected void emitEvent(int state, String path, String str1, String str2, String str3) {
        // Every argument except the raw text is dropped at this step, so only the raw text reaches
        // the output.
        emitRaw(state, path);
    }

    protected void consumeChars(char[] chars, int length, boolean canPause) {
        int offset = 0;
        // skip a byte order mark at the very start of the input
        if ((bytesWritten == 0)) {
            if ((length > 0) && (chars[0] == '\uFEFF')) {
                offset++;
                length--;
            }
        }
        bytesWritten += length;
        feedChars(chars, offset, length);
        // With canPause set the parse ends here. This also resets bytesWritten through
        // closeOutputFile.
        if ((canPause)) {
            finishDocument();
        }
    }

    protected void emitRaw(int state, String path) {
        writeOutputText(path);
    }

    /**
     * Ends the parse and closes the output file. A writing listener is then told the document
     * ended (x[0] true, kind 2), and the progress listener gets recordIndex.
     */
    protected void finishDocument() {
        super.finishParse();
        closeOutputFile();
        StreamState state = getListener();
        if (((state != null) && state.getWriteToProgressEvent() && state.compactBuffer())) {
            boolean[] x = new boolean[2];
            x[0] = true;
            state.processOptions("");
            state.reportPosition(-1, 2, x);
            state.openElement(false);
        }
        if ((progressListener != null)) {
            progressListener.onState(recordIndex);
        }
    }

    protected void closeOutputFile() {
        if ((outputFileStream != null)) {
            try {
                outputFileStream.close();
            } catch (Exception e) {
            }
            outputFileStream = null;
        }
        // Resetting the count makes the next input start a new document for byte order mark
        // handling.
        bytesWritten = 0;
    }

    protected void writeOutputText(String data) {
        if ((enabled)) {
            // An output stream takes priority. The text goes there, and also to outputBuffer when
            // echo is set, and the method returns before the listener, file and onMessage steps.
            if ((output != null)) {
                try {
                    output.write(StringUtil.stringToUtf8Bytes(data));
                    output.flush();
                } catch (Exception ex) {
                    throw new ApiException(607, formatOne("Failed to write XML to output stream \"{0}\".", ApiException.getMessageText(ex)));
                }
                if ((echo)) {
                    outputBuffer.append(data);
                }
                return;
            }
            StreamState state = getListener();
            if (((state != null) && state.getWriteToProgressEvent() && state.compactBuffer())) {
                boolean[] x = new boolean[2];
                x[0] = false;
                state.processOptions(data);
                state.reportPosition(-1, 2, x);
            }
            // With no output file, the text collects in outputBuffer whatever echo says.
            if ((outputFiles.length() > 0)) {
                if ((outputFileStream == null)) {
                    // The overwrite check runs only before the file is opened, so later chunks of
                    // the same document keep writing to the open stream.
                    if (!isOverwrite() && new File(outputFiles.getText()).exists()) {
                        throw new ApiException(111, "OutputFile already exists and Overwrite is False.");
                    }
                }
                try {
                    if ((outputFileStream == null)) {
                        outputFileStream = new FileOutputStream(outputFiles.getText());
                    }
                    outputFileStream.write(StringUtil.stringToUtf8Bytes(data));
                    outputFileStream.flush();
                } catch (Exception ex) {
                    // The file is closed on failure so that a later call reopens it.
                    closeOutputFile();
                    throw new ApiException(607, formatTwo("Failed to write XML to file \"{0}\": {1}.", outputFiles.getText(), ApiException.getMessageText(ex)));
                }
                if ((echo)) {
                    outputBuffer.append(data);
                }
            }
            else outputBuffer.append(data);
        }
        // Reached only when no output stream is set. It fires even when enabled is false.
        if ((progressListener != null)) {
            progressListener.onMessage(recordIndex, data);
        }
    }

}
