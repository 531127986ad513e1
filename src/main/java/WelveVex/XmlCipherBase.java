package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the XML security processors (signer, decryptor and their helpers): the namespace-scoped
 * element source with the stored XML document a run works on, how it is read in and written out,
 * the shared settings and the run state.
 */
class XmlCipherBase extends NamespaceScope {
    /** The XML document a run works on: read from the input, changed in place, then written out. */
    private TextBuffer xmlText = new TextBuffer();
    /** The last data given to the output handler through processOptions. */
    private TextBuffer outputData = new TextBuffer();
    /** The result of the last transform asked through the "Transform" property. */
    protected TextBuffer textBuffer = new TextBuffer();
    /** Options shared by a processor and the helper processors it starts. */
    protected XmlSettings settings = new XmlSettings();
    /** True while a run is under way, from beginProcessing until setBusy(false). */
    protected boolean busy;

    public XmlCipherBase(Object o, Object o1) {
        super(o, o1);
    }

    /** The context object the processor was created with. */
    public Object getContext() {
        return context;
    }

    public XmlSettings getSettings() {
        return settings;
    }

    public void setSettings(XmlSettings settings) {
        this.settings = settings == null ? new XmlSettings() : settings;
    }

    /**
     * Makes this helper work for processor: it reports to the processor's listener and reads the
     * processor's XML document as its input XML.
     */
    public void setProcessor(XmlCipherBase processor) {
        setListener(processor.getListener());
        setPendingText(processor.getXmlText());
    }

    public String getXmlText() {
        return xmlText.getText();
    }

    public void setXmlText(String text) {
        xmlText.setText(text);
    }

    /** Keeps the data exchanged with the output handler; see StreamState.processOptions. */
    public void applyOptions(String data) {
        outputData.setText(data);
    }

    /** Logs at level 3, the most detailed one; see StreamState.logAtLevel. */
    public void logDebug(String message) {
        notifyEvent(message, 3);
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Starts a run: marks the processor busy and moves the progress cursor back to the start.
     */
    public void beginProcessing() {
        busy = true;
        StreamState state = getListener();
        if (state != null)
            state.setMaxRecords(0);
    }

    /**
     * Whether an input file or input XML text is set; a stream set through detectEncoding is
     * checked separately through the input field.
     */
    public boolean hasInputText() {
        return getPrimaryFiles().length() > 0 || getPendingText().length() > 0;
    }

    /**
     * Reads the whole input into target, in the same priority flushPending parses it: the input
     * stream, then the input file, then the input XML text.
     */
    public void readInput(TextBuffer target) throws ApiException {
        target.clear();
        if (input != null) {
            target.setText(readAll(input));
        } else if (getPrimaryFiles().length() > 0) {
            InputStream in = null;
            try {
                in = new FileInputStream(getPrimaryFiles());
                target.setText(readAll(in));
            } catch (IOException e) {
                throw new ApiException(e, 303, "Could not read XML file: " + ApiException.getMessageText(e));
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            target.setText(getPendingText());
        }
    }

    private String readAll(InputStream in) throws ApiException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk, 0, chunk.length)) > 0)
                bytes.write(chunk, 0, n);
            String text = new String(bytes.toByteArray(), getEncoding());
            // a byte order mark is not part of the document
            return text.length() > 0 && text.charAt(0) == '\uFEFF' ? text.substring(1) : text;
        } catch (IOException e) {
            throw new ApiException(e, 305, ApiException.getMessageText(e));
        }
    }

    /**
     * Writes the finished document to the output stream, the output handler, the output file or
     * the output buffer, as writeOutputText routes it, and closes the output file.
     */
    public void writeOutput(String text) throws ApiException {
        if (textLength(text) > 0)
            writeOutputText(text);
        closeOutputFile();
    }
}
