/*
 * Runs a request as prepareRequest, then context.sendRequest with the method name, then
 * finishRequest, and reads the result from a byte buffer. Response bytes arrive through onData,
 * which stores only channel 1. The first append failure is kept in lastError and thrown by the
 * next read instead of returning partial data. The other callbacks are empty hooks for subclasses.
 */
package WelveVex;

public abstract class HttpClientBase {
    protected DatabaseException lastError;
    protected ByteStore buffer;

    protected abstract void prepareRequest(RequestContext context);
    protected abstract void finishRequest(RequestContext context);

    public HttpClientBase() {
        buffer = new ByteStore();
    }

    public String request(RequestContext context, String s) throws DatabaseException {
        return this.executeAsString(context, s, null);
    }

    /**
     * s is the method name sent to the context, and s1 is the charset used to decode the reply;
     * postWithBody and getWithBody pass their string as that charset.
     */
    public String executeAsString(RequestContext context, String s, String s1) throws DatabaseException {
        prepareRequest(context);
        context.sendRequest(s);
        finishRequest(context);

        return this.readTextWithCharset(s1);
    }

    public byte[] executeAsBytes(RequestContext context, String s) throws DatabaseException {
        prepareRequest(context);
        context.sendRequest(s);
        finishRequest(context);

        return this.readBytes();
    }

    public String post(RequestContext context) throws DatabaseException {
        return executeAsString(context, "POST", null);
    }

    public String postWithBody(RequestContext context, String s) throws DatabaseException {
        return executeAsString(context, "POST", s);
    }

    public String get(RequestContext context) throws DatabaseException {
        return executeAsString(context, "GET", null);
    }

    public String getWithBody(RequestContext context, String s) throws DatabaseException {
        return executeAsString(context, "GET", s);
    }

    public void reset() {
        buffer.clear();
    }

    public String readText() throws DatabaseException {
        return readTextWithCharset((String) null);
    }

    public String readTextWithCharset(String s) throws DatabaseException {
        if (lastError != null) {
            throw lastError;
        }

        // A null or empty charset takes the buffer as UTF-8 through takeUtf8String; any other name
        // is set as the buffer's encoding before decoding.
        if (StringUtil2.isNullOrEmpty(s)) {
            return buffer.takeUtf8String();
        } else {
            buffer.setEncoding(s);
            return buffer.toDecodedString();
        }
    }

    public byte[] readBytes() throws DatabaseException {
        if (lastError != null) {
            throw lastError;
        }

        return buffer.toByteArray();
    }

    public void onColumnName(int i, String s) {
    }

    public void onTableColumn(String s, int i, String s1) {
    }

    public void onColumnLabel(int i, String s) {
    }

    public void onRowIndex(int i) {
    }

    public void onParameterName(int i, String s) {
    }

    public void onKeyValue(String s, String s1) {
    }

    public void onIndexedText(int i, String s, String s1) {
    }

    public void onFlagArray(String s, boolean[] arr) {
    }

    public void onColumnDescriptor(String s, String s1, String s2, String s3, String s4, boolean b) {
    }

    public void onBinaryColumn(byte[] arr, String s, String s1, String s2, boolean[] arr1) {
    }

    public void onMessage(String s) {
    }

    public void onCount(int i) {
    }

    public void onNamedIndex(String string, int i, String string2) {

    }

    public void onData(int i, byte[] bytes, int i2, int i3) {
        // Bytes on other channels are ignored, and once an append fails, later data is dropped for
        // as long as lastError is set.
        if (i == 1 && this.lastError == null) {
            try {
                buffer.append(bytes, i2, i3);
            } catch (DatabaseException ex) {
                lastError = ex;
            }
        }
    }
}
