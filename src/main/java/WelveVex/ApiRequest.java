package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The JSON layer of the REST cloud clients (Box, B2, OneDrive): on the transfer base
 * (RestTransferBase) it keeps the query parameters and extra headers of a request, builds request
 * bodies with a JSON writer, parses each JSON response into a reader and moves through it with an
 * XPath-like cursor ("/json/entries/[2]/id", indexes 1-based).
 *
 * The subclasses were written against this layer under several names for the same member; each
 * name is kept and hands on to the one that does the work. The overridable steps of a request
 * (sendRequestBytes, onChunkWritten, clearRequestState, onErrorBody) are passed in turn through
 * their other names, so a subclass overrides the one it uses: sendData then sendBytes, sendChunk
 * then uploadFragment, resetRequestState, handleErrorResponse.
 */
public class ApiRequest extends RestTransferBase {
    /** JSON value types: the writer and the reader's nodes use the same codes. */
    public static final int JSON_OBJECT = 0;
    public static final int JSON_ARRAY = 1;
    public static final int JSON_STRING = 2;
    public static final int JSON_NUMBER = 3;
    public static final int JSON_BOOLEAN = 4;
    public static final int JSON_NULL = 5;

    /** The request body under construction. */
    protected RequestJson jsonWriter = new RequestJson();
    /** The parsed response; the cursor methods read it. */
    protected ResponseJson jsonReader = new ResponseJson();
    protected ResponseJson jsonParser = jsonReader;
    /** Scratch buffers. */
    protected TextBuffer workBuffer = new TextBuffer();
    protected TextBuffer pathBuffer = new TextBuffer();
    /** Extra request headers and query parameters, NameValuePair entries. */
    protected Vector headers = new Vector();
    protected Vector params = new Vector();
    protected Vector requestParams = params;
    /** The caller's upload stream (the input stream of the transfer base) and local file. */
    protected InputStream uploadStream = null;
    protected TextBuffer uploadSource = localFile;
    /** The context the client was created with. */
    protected Object runtimeContext;
    /** Keeps the connection for the requests of one operation; the operation closes it itself. */
    protected boolean keepAlive = false;
    protected boolean keepConnection = false;
    /** Responses are parsed strictly: text after the JSON value is an error. */
    protected boolean strictMode = false;
    /** Uploads go in fragments through an upload session rather than in one request (config ChunkedUpload). */
    protected boolean chunkedUpload = false;
    /** Set while an upload of several requests runs. */
    protected boolean inUpload = false;
    /** The part size an upload session asks for; -1 when none. */
    protected long partSize = -1L;
    protected TextBuffer requestOption = new TextBuffer();

    private String authorization = "";
    private int encodingMode = 1;
    private long streamLength = -1L;

    public ApiRequest(Object owner, Object context) {
        super(owner, context);
        runtimeContext = context;
    }

    // ---- reset ------------------------------------------------------------------------------

    /** The component's reset: every setting of the HTTP, transfer and JSON layers. */
    @Override
    public void reset2() {
        resetAll();
    }

    public void resetAll() {
        resetConfig();
        super.reset2();
        resetRequestFields();
        encodingMode = 1;
        streamLength = -1L;
        chunkedUpload = false;
        requestOption.clear();
    }

    private void resetRequestFields() {
        headers.clear();
        params.clear();
        authorization = "";
        resetJsonWriter();
        resetJsonReader();
    }

    // ---- settings ---------------------------------------------------------------------------

    /** Raw "Name: value" header lines sent with each request. */
    public String getOtherHeaders() {
        return getValue();
    }

    public void setOtherHeaders(String value) {
        setValue(value);
    }

    public String getSavedContentType() {
        return getOtherHeaders();
    }

    public void setExtraHeaders(String value) {
        setOtherHeaders(value);
    }

    /** The value sent in the Authorization header, as it is; empty for none. */
    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String value) {
        authorization = value == null ? "" : value;
        setHeader("Authorization", authorization);
    }

    /** Text of the RequestOption setting a subclass keeps. */
    public String getRequestOption() {
        return requestOption.getText();
    }

    public void setRequestOption(String value) {
        requestOption.setText(value);
    }

    /**
     * How text bodies are encoded: 1 in the request charset (UTF-8), 0 one byte for each
     * character, as binary data is.
     */
    public int getEncodingMode() {
        return encodingMode;
    }

    public void setEncodingMode(int mode) {
        encodingMode = mode;
    }

    public void setFormat(int mode) {
        setEncodingMode(mode);
    }

    public void setStrictMode(boolean value) {
        strictMode = value;
    }

    /** The target URL of the next request. */
    @Override
    public void setRequestUrl(String value) {
        setUrl(value);
    }

    /** The body of the next request: length bytes of data from offset. */
    public void setBody(byte[] data, int offset, int length) {
        byte[] body = new byte[Math.max(0, length)];
        if (data != null && length > 0) {
            System.arraycopy(data, offset, body, 0, length);
        }
        setPayload(body);
    }

    public void writeBody(byte[] data, int offset, int length) {
        setBody(data, offset, length);
    }

    public void setRequestBody(byte[] data, int offset, int length) {
        setBody(data, offset, length);
    }

    public void resetContentLength() {
        setContentLength(0L);
    }

    /** The length of the upload stream: the one set, else what the stream has available. */
    public long getStreamLength() {
        if (streamLength >= 0 || inputStream == null) {
            return streamLength;
        }
        try {
            return inputStream.available();
        } catch (IOException e) {
            return -1L;
        }
    }

    public void setStreamLength(long length) {
        streamLength = length;
        if (length >= 0) {
            setContentLength(length);
        }
    }

    @Override
    public void setInputStream(InputStream stream) {
        super.setInputStream(stream);
        uploadStream = stream;
    }

    public String getUploadSource() {
        return getLocalFileName();
    }

    /** Whether the input stream is closed once an upload has read it. */
    public boolean shouldUseSha() {
        return closeStreamAfterTransfer();
    }

    public void setKeyedOutput(boolean value) {
        closeStreamAfterTransfer = value;
    }

    @Override
    protected String handleOption(PropertyRequest request) {
        return configure(request);
    }

    /** The settings of the subclass; the ones it does not know go on to readProperty. */
    protected String configure(PropertyRequest request) {
        return readProperty(request);
    }

    /** The settings of this layer: ChunkedUpload and RequestOption; others go to the transfer base. */
    protected String readProperty(PropertyRequest request) {
        if (request.matchesName("ChunkedUpload")) {
            if (request.isValueless()) {
                return chunkedUpload ? "True" : "False";
            }
            chunkedUpload = request.getBooleanValue();
            return "";
        }
        if (request.matchesName("RequestOption")) {
            if (request.isValueless()) {
                return getRequestOption();
            }
            setRequestOption(request.getValue());
            return "";
        }
        return super.handleOption(request);
    }

    // ---- the settings under the names of the OneDrive facade (DriveItemFacade) ---------------

    /** The Authorization value, as getAuthorization. */
    public String getHostname() {
        return getAuthorization();
    }

    public void setHostname(String value) {
        setAuthorization(value);
    }

    /** The charset text is sent in: the Charset setting, else UTF-8. */
    public String getCharsetName() {
        return getCharset().length() > 0 ? getCharset() : "UTF-8";
    }

    /** The port of the request URL; the scheme's default when it names none. */
    public int getPort() {
        try {
            java.net.URI uri = new java.net.URI(getUrl());
            if (uri.getPort() > 0) {
                return uri.getPort();
            }
            return "http".equalsIgnoreCase(uri.getScheme()) ? 80 : 443;
        } catch (java.net.URISyntaxException e) {
            return 443;
        }
    }

    public int getEncryptionAlgorithmCode() {
        return getEncryptionAlgorithm();
    }

    public void setEncryptionAlgorithmCode(int value) {
        setEncryptionAlgorithm(value);
    }

    /** The password file contents are encrypted with, as the passphrase. */
    public String getCipherName() {
        return getPassphrase();
    }

    public void setCipherMode(String value) {
        setPassphrase(value);
    }

    public boolean isKeepAlive() {
        return keepConnection;
    }

    /** The local file, as getLocalFileName. */
    public String getServerVersion() {
        return getLocalFileName();
    }

    public void setClientVersion(String value) {
        setLocalFileName(value);
    }

    /** The raw header lines, as getOtherHeaders. */
    public String getLoginMessageText() {
        return getOtherHeaders();
    }

    public void setLoginMessage(String value) {
        setOtherHeaders(value);
    }

    /** The byte range a download asks for ("0-99"), as the Range setting. */
    public String getServerBanner() {
        return range.getText();
    }

    public void setServerBanner(String value) {
        range.setText(value);
    }

    public int getTimeoutValue() {
        return getTimeout();
    }

    public void setTimeoutValue(int value) {
        setTimeout(value);
    }

    /** How many bytes of a download are also kept in memory (TransferredDataLimit). */
    public long getTransferLimit() {
        return transferredDataLimit;
    }

    @Override
    public void setTransferLimit(long value) {
        transferredDataLimit = value < 0 ? 0L : value;
    }

    /** Whether uploads go in fragments through an upload session (ChunkedUpload). */
    public boolean isCompressionEnabled() {
        return chunkedUpload;
    }

    public void setCompressionEnabled(boolean value) {
        chunkedUpload = value;
    }

    // ---- certificates: the accepted server certificate, the client certificate and the one the
    // server presented; the first two go to the TLS layer as setSecondaryInfo and setPrimaryInfo ----

    private CertificateHolder acceptedCert = new CertificateHolder();
    private CertificateHolder clientCert = new CertificateHolder();

    public CertificateHolder getKeyMaterial() {
        return acceptedCert;
    }

    public void setKeyMaterial(CertificateHolder value) {
        acceptedCert = value == null ? new CertificateHolder() : value;
        setSecondaryInfo(acceptedCert);
    }

    public CertificateHolder getCertificate() {
        return clientCert;
    }

    public void setPrivateKey(CertificateHolder value) {
        clientCert = value == null ? new CertificateHolder() : value;
        setPrimaryInfo(clientCert);
    }

    public CertificateHolder getExtraKey() {
        return getResultInfo();
    }

    // ---- request parameters and headers --------------------------------------------------------

    /** Adds a query parameter; one of the same name is replaced. */
    public void addParam(String name, String value) {
        putPair(params, name, value);
    }

    public void setQueryParam(String name, String value) {
        addParam(name, value);
    }

    public void setQueryNumber(String name, int value) {
        addParam(name, String.valueOf(value));
    }

    public void addIntParam(String name, int value) {
        addParam(name, String.valueOf(value));
    }

    public void addParamIf(boolean condition, String name, String value) {
        if (condition) {
            addParam(name, value);
        }
    }

    public void addIntParamIf(boolean condition, String name, int value) {
        if (condition) {
            addIntParam(name, value);
        }
    }

    public void addParamIfSet(String name, String value) {
        addParamIf(textLength(value) > 0, name, value);
    }

    /** Adds an extra request header; one of the same name is replaced. */
    public void addHeader(String name, String value) {
        putPair(headers, name, value);
    }

    public void addIntHeader(String name, int value) {
        addHeader(name, String.valueOf(value));
    }

    public void addHeaderIfSet(String name, String value) {
        if (textLength(value) > 0) {
            addHeader(name, value);
        }
    }

    private static void putPair(Vector list, String name, String value) {
        if (textLength(name) == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            NameValuePair pair = (NameValuePair) list.get(i);
            if (pair.getName().equals(name)) {
                pair.setValue(value == null ? "" : value);
                return;
            }
        }
        list.add(new NameValuePair(name, value == null ? "" : value));
    }

    /** A name and value in a header or field list: appended, or replacing one of the same name. */
    protected void addMetadataTo(Vector list, String name, String value, boolean append) {
        putHeader(list, name, value, append);
    }

    protected void addNameValuePair(Vector list, String name, String value, boolean append) {
        putHeader(list, name, value, append);
    }

    /** The query string of the parameters, "?a=1&b=2", each part encoded; empty when none. */
    protected void appendQuery(TextBuffer url) {
        for (int i = 0; i < params.size(); i++) {
            NameValuePair pair = (NameValuePair) params.get(i);
            url.append(i > 0 ? '&' : '?');
            url.appendEncoded(pair.getName());
            url.append('=');
            url.appendEncoded(pair.getValue());
        }
    }

    // ---- sending ------------------------------------------------------------------------------

    public void sendRequest(String url, int action, String body) {
        sendStringData(url, action, body);
    }

    public void request(String url, int action, String body) {
        sendStringData(url, action, body);
    }

    /** Sends a request with the HTTP method given by name (GET when it is none of them). */
    public void sendRequest(String method, String url, String body) {
        sendStringData(url, parseHttpActionCode(method, 1), body);
    }

    public void performRequest(String url, int action, String body, boolean checkInterrupt) {
        sendStringDataChecked(url, action, body, checkInterrupt);
    }

    public void sendTypedRequest(String url, int action, String body, boolean checkInterrupt) {
        sendStringDataChecked(url, action, body, checkInterrupt);
    }

    public void sendRawRequest(String url, int action, String body, boolean checkInterrupt) {
        sendStringDataChecked(url, action, body, checkInterrupt);
    }

    /** A text body goes through sendRequestBytes in the form the encoding mode gives. */
    @Override
    protected void sendStringDataChecked(String url, int action, String body, boolean checkInterrupt) {
        if (encodingMode == 0) {
            byte[] data = StringUtil.getBytesCharset(body == null ? "" : body, "ISO-8859-1");
            sendRequestBytes(url, action, data, data.length, checkInterrupt);
        } else {
            super.sendStringDataChecked(url, action, body, checkInterrupt);
        }
    }

    public void execute(int action, boolean checkCode) {
        performRequest(action, checkCode);
    }

    public void sendTypedRequest(int action, boolean checkCode) {
        performRequest(action, checkCode);
    }

    public void executeRequest(int action, boolean checkCode) {
        performRequest(action, checkCode);
    }

    @Override
    protected void sendRequestBytes(String url, int action, byte[] data, int length, boolean checkInterrupt) {
        sendData(url, action, data, length, checkInterrupt);
    }

    protected void sendData(String url, int action, byte[] data, int length, boolean checkInterrupt) {
        sendBytes(url, action, data, length, checkInterrupt);
    }

    /**
     * Sends one request: the query parameters and the post fields go on the URL, the extra headers
     * and the request headers of the transfer base are added, and the body is the data given.
     */
    protected void sendBytes(String url, int action, byte[] data, int length, boolean checkInterrupt) {
        if (checkInterrupt) {
            checkInterrupt();
        }
        TextBuffer target = new TextBuffer();
        target.setText(url);
        for (int i = 0; i < postFields.size(); i++) {
            SortKey field = (SortKey) postFields.get(i);
            addParam(field.getLeft(), field.getRight());
        }
        appendQuery(target);
        TextBuffer lines = new TextBuffer();
        lines.setText(getOtherHeaders());
        if (lines.length() > 0 && !lines.endsWith("\r\n")) {
            lines.append("\r\n");
        }
        for (int i = 0; i < headers.size(); i++) {
            NameValuePair pair = (NameValuePair) headers.get(i);
            lines.append(pair.getName()).append(": ").append(pair.getValue()).append("\r\n");
        }
        for (int i = 0; i < requestHeaders.size(); i++) {
            SortKey header = (SortKey) requestHeaders.get(i);
            lines.append(header.getLeft()).append(": ").append(header.getRight()).append("\r\n");
        }
        String saved = getOtherHeaders();
        try {
            setOtherHeaders(lines.getText());
            setUrl(target.getText());
            setBody(data, 0, length < 0 ? (data == null ? 0 : data.length) : length);
            performRequest(action, true);
        } finally {
            setOtherHeaders(saved);
            if (!keepAlive && !keepConnection) {
                resetConnection();
            }
            finishRequest();
            clearRequestState();
        }
    }

    /** Closes the connection. */
    public void resetConnection() {
        disconnect();
    }

    public void closeConnection() {
        disconnect();
    }

    /** Ends a request: the body sent is dropped. */
    public void finishRequest() {
        setPayload(emptyData);
    }

    public void endRequest() {
        finishRequest();
    }

    @Override
    protected void clearRequestState() {
        resetRequestState();
    }

    /** Clears what one request set: the transfer base's lists and streams, the parameters and headers. */
    protected void resetRequestState() {
        super.clearRequestState();
        headers.clear();
        params.clear();
    }

    /** The chunk event of a listener interface: the same as handleFlags. */
    public void onFlags(int chunk, int total, boolean[] cancel) {
        handleFlags(chunk, total, cancel);
    }

    @Override
    protected void onChunkWritten(ByteBuffer2 chunk, long totalSize) {
        sendChunk(chunk, totalSize);
    }

    protected void sendChunk(ByteBuffer2 chunk, long totalSize) {
        uploadFragment(chunk, totalSize);
    }

    /**
     * Sends one part of a fragmented upload to the URL with PUT, with its Content-Range; the
     * start byte moves on past it.
     */
    protected void uploadFragment(ByteBuffer2 chunk, long totalSize) {
        String url = getUrl();
        addHeader("Content-Range", "bytes " + startByte + "-" + (startByte + chunk.length() - 1) + "/" + totalSize);
        sendData(url, 5, chunk.getBytes(), chunk.length(), true);
        startByte += chunk.length();
    }

    @Override
    protected void onErrorBody(TextBuffer body) {
        handleErrorResponse(body);
    }

    /** An error response: its body is the message of error 600. */
    protected void handleErrorResponse(TextBuffer body) {
        throw new ApiException(600, "Server Error: " + body.getText());
    }

    /** A response body: a JSON one is parsed for the cursor. */
    @Override
    protected void onResponseBody(TextBuffer body) {
        resetJsonReader();
        String text = body.getText().trim();
        if (text.startsWith("{") || text.startsWith("[")) {
            jsonReader.setStrict(strictMode);
            jsonReader.parse(text);
        }
    }

    public void fireResponse(TextBuffer body) {
        onResponseBody(body);
    }

    /** The value of a header of the last response; empty when it had none. */
    public String getResponseHeader(String name) {
        return getHeaderValue(name);
    }

    /** Whether the last response has a body. */
    public boolean hasPendingResponse() {
        return getResponseBytes() != null && getResponseBytes().length > 0;
    }

    public boolean shouldFireResponse() {
        return hasPendingResponse();
    }

    public void readResponseHeaders(TextBuffer target) {
        getResponseBody(target);
    }

    // ---- the names of the transfer steps ---------------------------------------------------------

    public void openUploadSource() {
        checkLocalFileExists();
    }

    public void prepareUpload() {
        checkLocalFileExists();
    }

    public long getUploadLength(ByteBuffer2 buffer) {
        return getRemainingSize(buffer);
    }

    public long getContentSize(ByteBuffer2 buffer) {
        return getRemainingSize(buffer);
    }

    public long getFileSize(String path) {
        return getFileLength(path);
    }

    public void uploadInFragments(long size, ByteBuffer2 buffer, String path) {
        uploadBody(size, buffer, path);
    }

    public void uploadInChunks(long size, ByteBuffer2 buffer, String path) {
        uploadBody(size, buffer, path);
    }

    public void setBinaryResponse(boolean encrypted) {
        resumeDownload(encrypted);
    }

    public void setDigestEnabled(boolean encrypted) {
        resumeDownload(encrypted);
    }

    public void setDownloading(boolean encrypted) {
        resumeDownload(encrypted);
    }

    public void setCaptureResponse(boolean encrypted) {
        startTransfer(encrypted);
    }

    public void prepareDownload(boolean encrypted, long total) {
        startTransferAt(encrypted, total);
    }

    public void initTransfer(boolean encrypted, long total, boolean setTotal) {
        startTransferCore(encrypted, total, setTotal);
    }

    public void prepareTransfer(boolean encrypted, long total, boolean setTotal) {
        startTransferCore(encrypted, total, setTotal);
    }

    public void endDownload() {
        resetTransfer();
    }

    public void endUpload() {
        resetTransfer();
    }

    public void finishDownload() {
        resetTransfer();
    }

    public void readResponse(ByteBuffer2 buffer, boolean encrypted) {
        finishTransfer(buffer, encrypted);
    }

    public void storeResponseContent(ByteBuffer2 buffer, boolean encrypted) {
        finishTransfer(buffer, encrypted);
    }

    /** Hands the file (or the stream) to the HTTP layer as the body; true when there is neither. */
    public boolean openStreams(String path) {
        return saveResponseTo(path);
    }

    public boolean loadFileContent(String path) {
        return saveResponseTo(path);
    }

    /** Takes the file and streams of the last transfer off the HTTP layer. */
    public void closeStreams() {
        super.setLocalFileName("");
        setUploadFile("");
        super.setOutputStream(null);
        super.setInputStream(null);
    }

    public void createTempFile(TextBuffer path) {
        getAbsolutePath2(path);
    }

    public void appendUploadPath(TextBuffer path) {
        getAbsolutePath2(path);
    }

    public void createTempFileName(TextBuffer path) {
        getAbsolutePath2(path);
    }

    public boolean useTempFile() {
        return hasEncryption();
    }

    public boolean shouldUseTempFile() {
        return hasEncryption();
    }

    /** Encrypts the data, stream or local file into the file at path (encrypt), or decrypts it. */
    public void writeToTempFile(String path, boolean encrypt, ByteBuffer2 buffer, InputStream data) {
        processCrypto(path, encrypt, buffer, data);
    }

    public void writeTempFile(String path, boolean encrypt, ByteBuffer2 buffer, InputStream data) {
        processCrypto(path, encrypt, buffer, data);
    }

    public void buildRangeValue(TextBuffer target) {
        buildRangeHeader(target);
    }

    public int parseHttpMethod(String text, int defaultValue) {
        return parseHttpActionCode(text, defaultValue);
    }

    // ---- arguments and text -------------------------------------------------------------------

    public void requireValue(String value, String message, boolean security) {
        requireArgument(value, message, security);
    }

    public void requireParameter(String value, String message, boolean security) {
        requireArgument(value, message, security);
    }

    public void requireValue(String value, String message) {
        requireNonEmpty(value, message);
    }

    public void split(String text, String separator, StringList list) {
        parseList(text, separator, list);
    }

    public void join(StringList list, String separator, TextBuffer target) {
        joinList(list, separator, target);
    }

    public static boolean isEmpty(String text) {
        return textLength(text) == 0;
    }

    public static int lengthOf(String text) {
        return textLength(text);
    }

    public static int idLength(String text) {
        return textLength(text);
    }

    public static int compare(String a, String b) {
        return compareText(a, b);
    }

    public static int compareStrings(String a, String b) {
        return compareText(a, b);
    }

    public static int compareIgnoreCase(String a, String b) {
        return compareKeys(a, b);
    }

    public static int compareStringsIgnoreCase(String a, String b) {
        return compareKeys(a, b);
    }

    /** Compares the first length characters of two texts; a shorter text counts as less. */
    public static int matchPrefix(String prefix, String text, int length) {
        String a = prefix == null ? "" : prefix;
        String b = text == null ? "" : text;
        return a.substring(0, Math.min(length, a.length())).compareTo(b.substring(0, Math.min(length, b.length())));
    }

    public static int comparePrefix(String prefix, String text, int length) {
        return matchPrefix(prefix, text, length);
    }

    /** Whether a query value is already percent-encoded. */
    public static class UrlEncoding {
        public static boolean isEncoded(String text) {
            if (text == null) {
                return false;
            }
            for (int i = text.indexOf('%'); i >= 0 && i + 2 < text.length() + 0; i = text.indexOf('%', i + 1)) {
                if (Character.digit(text.charAt(i + 1), 16) >= 0 && Character.digit(text.charAt(i + 2), 16) >= 0) {
                    return true;
                }
            }
            return false;
        }
    }

    // ---- JSON bodies --------------------------------------------------------------------------

    public void resetJsonWriter() {
        jsonWriter.reset();
    }

    public void beginBody() {
        resetJsonWriter();
    }

    public void writeJsonField(String name, String value) {
        jsonWriter.put(name, value, JSON_STRING);
    }

    public void writeField(String name, String value) {
        jsonWriter.put(name, value, JSON_STRING);
    }

    public void writeLongField(String name, long value) {
        jsonWriter.put(name, String.valueOf(value), JSON_NUMBER);
    }

    public void writeBooleanField(String name, boolean value) {
        jsonWriter.put(name, value ? "true" : "false", JSON_BOOLEAN);
    }

    public void writeNullField(String name) {
        jsonWriter.put(name, "null", JSON_NULL);
    }

    /** A field written only when the value is not empty. */
    public void writeStringField(String name, String value, int type) {
        if (textLength(value) > 0) {
            jsonWriter.put(name, value, type);
        }
    }

    public void putIfNotEmpty(String name, String value, int type) {
        writeStringField(name, value, type);
    }

    /** An array of the values, each of the type; nothing when the list is empty. An empty name writes the array alone. */
    public void writeStringList(String name, StringList values, int type) {
        if (values.size() == 0) {
            return;
        }
        if (textLength(name) > 0) {
            jsonWriter.name(name);
        }
        jsonWriter.startArray();
        for (int i = 0; i < values.size(); i++) {
            jsonWriter.writeValue(values.get(i), type);
        }
        jsonWriter.endArray();
    }

    // ---- JSON responses ------------------------------------------------------------------------

    public void resetJsonReader() {
        jsonReader.reset();
    }

    public void resetJsonParser() {
        resetJsonReader();
    }

    public void resetParser() {
        resetJsonReader();
    }

    /** Moves to the element at the path; error 600 when there is none. */
    public void setPath(String path) {
        if (!jsonReader.trySetXPath(path)) {
            throw new ApiException(600, "The element " + path + " is not in the response.");
        }
    }

    public void setPath(String base, String path) {
        setPath(base + path);
    }

    public void selectPath(String path) {
        setPath(path);
    }

    public void selectJson(String path) {
        setPath(path);
    }

    /** Whether there is an element at the path; the cursor moves to it when there is. */
    public boolean containsPath(String path) {
        return jsonReader.trySetXPath(path);
    }

    public boolean trySelectJson(String path) {
        return containsPath(path);
    }

    public boolean hasPathAt(String path) {
        return containsPath(path);
    }

    public boolean hasPath(String base, String path) {
        return containsPath(base + path);
    }

    public boolean hasPathAt(String base, String path) {
        return containsPath(base + path);
    }

    public boolean trySelectJsonPath(String base, String path) {
        return containsPath(base + path);
    }

    /** Moves to the element of the array at the path, index 1-based. */
    public void selectElement(String path, int index) {
        setPath(path + "/[" + index + "]");
    }

    public void selectElementPath(String path, int index, String subPath) {
        setPath(path + "/[" + index + "]" + subPath);
    }

    public void selectJsonElement(String path, int index, String subPath) {
        selectElementPath(path, index, subPath);
    }

    /** Reads the value at the path into target; false (and target empty) when there is none. */
    public boolean readValue(String path, TextBuffer target) {
        target.clear();
        if (!containsPath(path)) {
            return false;
        }
        target.setText(getText());
        return true;
    }

    public boolean readJsonValue(String path, TextBuffer target) {
        return readValue(path, target);
    }

    /** Reads the value at the path unless it is missing or, with skipNull, null. */
    public boolean readOptional(String path, boolean skipNull, TextBuffer target) {
        target.clear();
        if (!containsPath(path) || (skipNull && isNull())) {
            return false;
        }
        target.setText(getText());
        return true;
    }

    /** The JSON text of the element at the path; false (and target empty) when there is none. */
    public boolean getRawJson(String path, TextBuffer target) {
        target.clear();
        if (!containsPath(path)) {
            return false;
        }
        target.setText(jsonReader.getCurrentText());
        return true;
    }

    /** The values of the array at the cursor. */
    public void readArray(StringList list) {
        list.clear();
        String path = jsonReader.getXPath();
        int count = jsonReader.getChildCount();
        for (int i = 1; i <= count; i++) {
            jsonReader.setXPath(path + "/[" + i + "]");
            list.add(getText());
        }
        jsonReader.setXPath(path);
    }

    public void fillStringList(StringList list) {
        readArray(list);
    }

    /** The value at the cursor: a string without its quotes, any other value as its JSON text. */
    public String getText() {
        String text = jsonReader.getStringValue();
        return text == null ? "" : text;
    }

    public String currentValue() {
        return getText();
    }

    public boolean isNull() {
        return "null".equals(jsonReader.getCurrentText());
    }

    public long getLongValue() {
        try {
            return Long.parseLong(getText().trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public long getTextAsLong() {
        return getLongValue();
    }

    public int getIntValue() {
        return (int) getLongValue();
    }

    public int getTextAsInt() {
        return getIntValue();
    }

    public boolean getBooleanValue() {
        return "true".equalsIgnoreCase(getText().trim());
    }

    public int getChildCount() {
        return jsonReader.getChildCount();
    }

    public int getElementCount() {
        return getChildCount();
    }

    public String getElementName() {
        return jsonReader.getElementName();
    }

    /** The path of the cursor, such as "/json/entries/[2]". */
    public String getPath() {
        return jsonReader.getXPath();
    }

    /** Writes a JSON request body: objects, arrays, names and values, with the commas between them. */
    public static class RequestJson {
        private StringBuilder out = new StringBuilder();
        // Whether the current object or array (innermost last) has a member yet.
        private StringBuilder filled = new StringBuilder();
        private boolean afterName = false;

        public void reset() {
            out.setLength(0);
            filled.setLength(0);
            afterName = false;
        }

        private void beforeValue() {
            if (afterName) {
                afterName = false;
                return;
            }
            int last = filled.length() - 1;
            if (last >= 0) {
                if (filled.charAt(last) == '1') {
                    out.append(',');
                }
                filled.setCharAt(last, '1');
            }
        }

        private void open(char c) {
            beforeValue();
            out.append(c);
            filled.append('0');
        }

        private void close(char c) {
            out.append(c);
            if (filled.length() > 0) {
                filled.setLength(filled.length() - 1);
            }
        }

        public void beginObject() {
            open('{');
        }

        public void startObject() {
            beginObject();
        }

        public void endObject() {
            close('}');
        }

        public void beginArray() {
            open('[');
        }

        public void startArray() {
            beginArray();
        }

        public void endArray() {
            close(']');
        }

        /** A member name; its value follows. */
        public void writeName(String name) {
            beforeValue();
            quote(name);
            out.append(':');
            afterName = true;
        }

        public void name(String name) {
            writeName(name);
        }

        /** A member that is an object; it is ended with endObject. */
        public void beginProperty(String name) {
            writeName(name);
            beginObject();
        }

        /** A value of the type: 2 a string, 3 a number, 4 a boolean, 5 null, 0 and 1 JSON text as it is. */
        public void writeValue(String value, int type) {
            beforeValue();
            String text = value == null ? "" : value;
            switch (type) {
            case JSON_STRING:
                quote(text);
                break;
            case JSON_BOOLEAN:
                out.append(text.trim().toLowerCase());
                break;
            case JSON_NULL:
                out.append("null");
                break;
            default:
                out.append(text.length() == 0 ? "null" : text);
            }
        }

        /** JSON text written as it is, such as the members of an array built elsewhere. */
        public void value(String json) {
            beforeValue();
            out.append(json == null ? "" : json);
        }

        public void put(String name, String value, int type) {
            writeName(name);
            writeValue(value, type);
        }

        private void quote(String text) {
            out.append('"');
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                switch (c) {
                case '"':
                    out.append("\\\"");
                    break;
                case '\\':
                    out.append("\\\\");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\t':
                    out.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                }
            }
            out.append('"');
        }

        public String getOutput() {
            return out.toString();
        }

        public String toText() {
            return getOutput();
        }

        public String getJson() {
            return getOutput();
        }
    }

    /** The parsed response, under the names the clients read it with. */
    public static class ResponseJson extends JsonDocument {
        public ResponseJson() {
            setJsonMode(true);
            reset();
        }

        /** Drops the parsed response: the document is an empty object. */
        public void reset() {
            parse("{}");
        }

        public void load(String json) {
            setInput(json);
        }

        @Override
        public void parse(String json) {
            load(json);
            parse();
        }

        /** Moves to the element at the path; error when there is none. */
        public void seek(String path) {
            setXPath(path);
        }

        public void locate(String path) {
            setXPath(path);
        }

        public void select(String path) {
            setXPath(path);
        }

        /** Strict parsing: text after the JSON value is an error. */
        public void setRequired(boolean strict) {
            setStrict(strict);
        }

        /** Checks that the text parsed; the cursor is at "/json". */
        public void evaluate() {
            setXPath("/json");
        }

        /** The value at the cursor, a string without its quotes. */
        public String text() {
            return getStringValue();
        }

        /** The element at the cursor as a tree of nodes: name, type (getPosition) and text. */
        public PathNode root() {
            return node(null);
        }

        private PathNode node(PathNode parent) {
            String path = getXPath();
            PathNode node = new PathNode(parent, getElementName(), 0);
            String json = getCurrentText() == null ? "" : getCurrentText();
            node.setPosition(typeOf(json));
            node.setText(getStringValue());
            int count = getChildCount();
            for (int i = 1; i <= count; i++) {
                setXPath(path + "/[" + i + "]");
                node.appendChild(node(node));
            }
            setXPath(path);
            return node;
        }

        private static int typeOf(String json) {
            if (json.startsWith("{")) {
                return JSON_OBJECT;
            }
            if (json.startsWith("[")) {
                return JSON_ARRAY;
            }
            if (json.startsWith("\"")) {
                return JSON_STRING;
            }
            if (json.equals("true") || json.equals("false")) {
                return JSON_BOOLEAN;
            }
            return json.equals("null") ? JSON_NULL : JSON_NUMBER;
        }
    }
}
