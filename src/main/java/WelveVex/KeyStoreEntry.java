package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * One named entry of a key store engine: what is processed (input data, file or stream), where
 * the result goes (output file or stream, else kept as output data), whether the entry is enabled,
 * its position and the status of its last run.
 */
class KeyStoreEntry {
    private String name;
    private boolean enabled = true;
    private int index;
    private byte[] inputData;
    private String inputFile = "";
    private InputStream inputStream;
    private byte[] outputData;
    private String outputFile = "";
    private OutputStream outputStream;
    private String status = "";
    private int statusCode;

    public KeyStoreEntry(String name, int index) {
        this.name = name == null ? "" : name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public byte[] getInputData() {
        return inputData;
    }

    /**
     * The array is kept as given; callers that keep changing theirs pass a copy.
     */
    public void setInputData(byte[] inputData) {
        this.inputData = inputData;
    }

    public String getInputFile() {
        return inputFile;
    }

    public void setInputFile(String inputFile) {
        this.inputFile = inputFile == null ? "" : inputFile;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public byte[] getOutputData() {
        return outputData;
    }

    /**
     * The output data as text in the platform default charset, the same charset the text input
     * is converted with; empty when there is no output data.
     */
    public String getOutputText() {
        return outputData == null ? "" : new String(outputData);
    }

    public String getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile == null ? "" : outputFile;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public String getStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Records the outcome of processing the entry: the output data (null when the output went to
     * a file or stream), the status code (0 for success) and its description.
     */
    public void setResult(byte[] outputData, int statusCode, String status) {
        this.outputData = outputData;
        this.statusCode = statusCode;
        this.status = status == null ? "" : status;
    }
}
