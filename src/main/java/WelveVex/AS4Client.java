/*
 * Sends AS4 ebMS messages over HTTP and processes the replies. Each of the three public operations
 * follows the same path: buildSoapContext builds the SOAP message with this client's username
 * token, postRequest posts it or writes it to the PostToFile path, and the reply bytes then go
 * through readMessage, parseMessage and checkErrors. The operations share the base's receipt,
 * state and stream fields. throwGzipError sends a user message, parseMessagingHeader sends a pull
 * request, and generateCid sends back the receipt held in sentReceipt. handleProperty reads and
 * sets the transport settings, and setting ResponseFile processes a saved reply the way a pull
 * reply is processed. The notify and fire overrides pass events on to an optional listener.
 */
package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AS4Client extends EbmsMessageComponent {
    /**
     * Set only when the owner implements SettingsListener; while it is null, every listener
     * forwarding below does nothing.
     */
    private SettingsListener listener;
    /**
     * A non-empty path makes postRequest write the request to this file instead of posting it, and
     * each operation then returns without reading a reply.
     */
    private String postToFile;
    /**
     * Passed to the file writer with the header block when a request is saved to a file; true by
     * default.
     */
    private boolean includeHeaders;
    /**
     * Header text of the last request built by postRequest; the MessageHeaders property can only
     * read it.
     */
    private String messageHeaders;
    /**
     * Set through the ResponseHeaders property, or filled from the head of the ResponseFile when
     * it is empty at the time that file is read.
     */
    private String responseHeaders;
    private String responseFile;

    // the username token the messages carry (user, password, 0 digest or 1 text); no token while the user is empty
    private String tokenUser = "";
    private String tokenPassword = "";
    private int tokenPasswordType = 0;

    public AS4Client(Object owner, Object context) {
        super("AS4Client", owner, context);
        this.listener = null;
        this.postToFile = null;
        this.includeHeaders = true;
        this.messageHeaders = null;
        this.responseHeaders = null;
        this.responseFile = null;
        if (owner instanceof SettingsListener) {
            this.listener = (SettingsListener)owner;
        }

    }

    public String getTokenUser() {
        return this.tokenUser;
    }

    public void setTokenUser(String value) {
        // Null is stored as an empty string, so a null user counts as no token.
        this.tokenUser = value == null ? "" : value;
    }

    public String getTokenPassword() {
        return this.tokenPassword;
    }

    public void setTokenPassword(String value) {
        this.tokenPassword = value == null ? "" : value;
    }

    public int getTokenPasswordType() {
        return this.tokenPasswordType;
    }

    public void setTokenPasswordType(int value) {
        this.tokenPasswordType = value;
    }

    /**
     * The message the base builds, with the username token settings of this client.
     */
    @Override
    protected SoapSecurityClient buildSoapContext(String userRefToMessageId, String receiptRefToMessageId, String receipt, boolean isPull, boolean isSend) {
        // Every operation builds its message through this override, so all of them carry the same
        // token settings.
        SoapSecurityClient message = super.buildSoapContext(userRefToMessageId, receiptRefToMessageId, receipt, isPull, isSend);
        message.setUsername(this.tokenUser);
        message.setPassword(this.tokenPassword);
        message.setPasswordType(this.tokenPasswordType);
        return message;
    }

    @Override
    protected KeyValuePair2 parseReceipt(XmlParser parser, XmlElement element, int start, int end) {
        // The parsed receipt becomes sentReceipt, which is the receipt generateCid and
        // parseMessagingHeader send back.
        this.sentReceipt = super.parseReceipt(parser, element, start, end);
        return this.sentReceipt;
    }

    /**
     * Sends a user message and checks the reply, failing with 1211 when no URL is set.
     */
    public void throwGzipError() {
        this.enableLogging();
        if (StringUtil.isNullOrEmpty(this.getUrl())) {
            this.log(0, "URL is required.");
            throw new SqlException(1211, "URL is required.");
        } else {
            // The id, receipt and state from an earlier exchange are cleared before the new
            // message is built, so none of them carry over.
            this.originalMessageId = "";
            this.sentReceipt.clear();
            this.processingState = 0;
            // The reference id comes from refToMessageId. The flags mark the message as a send and
            // not a pull.
            SoapSecurityClient message = this.buildSoapContext(this.refToMessageId, "", "", false, true);

            try {
                this.postRequest(message);

                try {
                    // The SOAP text is recorded only after the post succeeds. A failure here is
                    // reported as error 1206.
                    this.setOriginalSoapMessage(message.getSoapContent());
                } catch (Exception e) {
                    this.log(0, "Could not build user message.");
                    throw new SqlException(1206, "Could not build user message.");
                }
            } finally {
                if (message != null) {
                    // Runs whether or not the post or the recording threw.
                    message.clearState();
                }

            }

            // A request saved to a file gets no reply, so nothing remains to read.
            if (this.generateTimestamp()) {
                return;
            }

            // The reply body and headers become the input that readMessage consumes.
            this.inputStream = new ByteArrayInputStream(this.getResponseBytes());
            this.setCustomHeaders(this.getResponseHeaderText());
            this.readMessage();
            // processingState was set to 0 before the post, so parseMessage runs only if
            // readMessage moved it to 1.
            if (this.processingState == 1) {
                this.parseMessage();
            }

            // Errors are matched against the id the user message went out with, and then the
            // received receipt is verified.
            this.checkErrors(this.getOriginalMessageId());
            this.verifyReceipt(this.receivedReceipt);
        }
    }

    public void parseMessagingHeader() {
        this.enableLogging();
        // This compares object identity. When both fields hold the same object, clearing it
        // empties the received receipt too, and the pull then goes out with an empty reference id
        // and receipt.
        if (this.sentReceipt == this.receivedReceipt) {
            this.sentReceipt.clear();
        }

        // A pull carries the sentReceipt key as the reference id and its value as the receipt.
        SoapSecurityClient message = this.buildSoapContext("", this.sentReceipt.getKey(), this.sentReceipt.getValue(), true, false);

        try {
            this.postRequest(message);
        } finally {
            if (message != null) {
                message.clearState();
            }

        }

        this.processingState = 0;
        if (this.generateTimestamp()) {
            return;
        }

        this.inputStream = new ByteArrayInputStream(this.getResponseBytes());
        this.setCustomHeaders(this.getResponseHeaderText());
        // Unlike the other two operations, a pull reply is always parsed, whatever the processing
        // state.
        this.generateMessageId();
    }

    /**
     * Used both for pull replies and for a ResponseFile. inputStream and the custom headers must
     * be set before it is called, and errors are matched against the pull message id.
     */
    private void generateMessageId() {
        this.readMessage();
        this.parseMessage();
        this.checkErrors(this.getPullMessageId());
    }

    public void generateCid() {
        this.enableLogging();
        if (this.sentReceipt == null) {
            // Error 705 is raised before anything is built or posted.
            throw new SqlException(705, "There is no receipt to send.");
        } else {
            // Same key and value use as a pull, but both flags are false, so this sends the
            // receipt itself. Errors are later matched against receiptMessageId.
            SoapSecurityClient message = this.buildSoapContext("", this.sentReceipt.getKey(), this.sentReceipt.getValue(), false, false);

            try {
                this.postRequest(message);
            } finally {
                if (message != null) {
                    message.clearState();
                }

            }

            this.processingState = 0;
            if (this.generateTimestamp()) {
                return;
            }

            this.inputStream = new ByteArrayInputStream(this.getResponseBytes());
            this.setCustomHeaders(this.getResponseHeaderText());
            this.readMessage();
            if (this.processingState == 1) {
                this.parseMessage();
            }

            this.checkErrors(this.receiptMessageId);
        }
    }

    // True when the request is written to a file instead of being posted.
    private boolean generateTimestamp() {
        return !StringUtil.isNullOrEmpty(this.postToFile);
    }

    /**
     * Any failure is logged together with whatever reply headers and body exist, then rethrown as
     * error 1212. The temporary buffer is closed in every case.
     */
    private void postRequest(SoapSecurityClient message) {
        TextBuffer contentType = new TextBuffer();
        TempFileBuffer tempBuffer = null;

        try {
            // The content type is set on the component first, because buildMessageHeaders reads it
            // back.
            message.writeContentType(contentType);
            this.setContentType(contentType.getText());
            this.messageHeaders = this.buildMessageHeaders("POST");
            // The message receives the same header text that is kept for the MessageHeaders
            // property.
            message.parseContentType(this.messageHeaders);
            InputStream stream;
            if (!this.bufferRequest) {
                stream = message.getContentStream();
            } else {
                // With bufferRequest the whole message is first written to a temporary file, and
                // that file's input stream becomes the body.
                tempBuffer = new TempFileBuffer(this.tempPath, "");
                message.setOutputStream(tempBuffer.getOutputStream());
                message.writeMessage();
                // The buffer was just written, so it is rewound before its input stream is taken
                // as the body.
                tempBuffer.rewind();
                stream = tempBuffer.getInputStream();
            }

            if (!this.generateTimestamp()) {
                this.setInputStream(stream);
            } else {
                // The file gets the header block, the includeHeaders flag, the body stream and the
                // payload.
                StringUtil3.writeFile(this.buildRequestHeaders("POST"), this.includeHeaders, stream, this.getPayload(), this.postToFile);
            }

            if (this.operationMode == 1) {
                // In operation mode 1 the SOAP text is also saved as the original message.
                this.saveOriginalMessage(message.getSoapContent());
            }

            if (!this.generateTimestamp()) {
                this.post(this.getUrl());
            }
        } catch (Exception e) {
            String error = "Unable to post request: " + SqlException.getMessageText(e);
            this.log(0, error);
            this.log(0, this.getResponseHeaderText());
            this.log(0, StringUtil.bytesToStringTrimNul(this.getResponseBytes()));
            throw new SqlException(1212, error);
        } finally {
            if (tempBuffer != null) {
                // Closed only after post or writeFile has used the stream taken from it.
                tempBuffer.close();
            }

        }

    }

    /**
     * The header lines a request with this verb carries besides those the connection adds: the
     * content type when the verb sends a body (POST or PUT), then the header fields set on the
     * component.
     */
    private String buildMessageHeaders(String verb) {
        StringBuilder headers = new StringBuilder();
        if (("POST".equals(verb) || "PUT".equals(verb)) && !StringUtil.isNullOrEmpty(this.getContentType())) {
            headers.append("Content-Type: ").append(this.getContentType()).append("\r\n");
        }
        // Fields are written in their stored order, each ended by CRLF. For example, content type
        // text/xml and one field X with value 1 give "Content-Type: text/xml\r\nX: 1\r\n".
        for (int i = 0; i < this.getHeaders().size(); i++) {
            HeaderField field = (HeaderField) this.getHeaders().elementAt(i);
            headers.append(field.getName()).append(": ").append(field.getValue()).append("\r\n");
        }
        return headers.toString();
    }

    /**
     * The header block written in front of a request saved to a file: the header lines and the
     * empty line that ends them, so that the file reads back as a request (see As4ServerMessage's
     * RequestFile).
     */
    private byte[] buildRequestHeaders(String verb) {
        return StringUtil.stringToUtf8Bytes(this.buildMessageHeaders(verb) + "\r\n");
    }

    @Override
    protected String handleProperty(AttributeParser attribute) throws SqlException {
        if (attribute.matchesName("AuthScheme")) {
            if (attribute.isValueless()) {
                return this.getAuthScheme() + "";
            }

            this.setAuthScheme(attribute.getIntegerValue());
        } else if (attribute.matchesName("User")) {
            if (attribute.isValueless()) {
                return this.getUser() + "";
            }

            this.setUser(attribute.getRawValue());
        } else if (attribute.matchesName("Password")) {
            if (attribute.isValueless()) {
                return this.getPassword() + "";
            }

            this.setPassword(attribute.getRawValue());
        } else if (attribute.matchesName("PostToFile")) {
            if (attribute.isValueless()) {
                return this.postToFile;
            }

            this.postToFile = attribute.getRawValue();
        } else if (attribute.matchesName("IncludeHeaders")) {
            if (attribute.isValueless()) {
                return this.includeHeaders ? "True" : "False";
            }

            this.includeHeaders = attribute.getBooleanValue();
        } else {
            // MessageHeaders is read-only here: with a value it matches none of the checks below
            // and reaches the base.
            if (attribute.matchesName("MessageHeaders") && attribute.isValueless()) {
                return this.messageHeaders;
            }

            if (attribute.matchesName("ResponseHeaders")) {
                if (attribute.isValueless()) {
                    return this.responseHeaders;
                }

                this.responseHeaders = attribute.getRawValue();
            } else {
                if (!attribute.matchesName("ResponseFile")) {
                    return super.handleProperty(attribute);
                }

                if (attribute.isValueless()) {
                    return this.responseFile;
                }

                InputStream stream = null;
                // The path is kept even if opening the file then fails.
                this.responseFile = attribute.getRawValue();

                try {
                    stream = new FileInputStream(this.responseFile);
                    // Without explicit response headers, read them from the start of the file.
                    if (StringUtil.isNullOrEmpty(this.responseHeaders)) {
                        this.responseHeaders = "";

                        // Lines are collected until an empty line or until no bytes remain, and
                        // each kept line gets CRLF back. For example, the lines "A: 1", "B: 2", ""
                        // give "A: 1\r\nB: 2\r\n", and the stream is left at whatever follows.
                        do {
                            String line = this.readLine(stream);
                            if (line.length() <= 0) {
                                break;
                            }

                            this.responseHeaders = this.responseHeaders + line + "\r\n";
                        } while(stream.available() > 0);
                    }

                    this.setCustomHeaders(this.responseHeaders);
                    // The rest of the file is then read and checked as a pull reply.
                    this.inputStream = stream;
                    this.generateMessageId();
                } catch (Exception e) {
                    throw new SqlException(e);
                } finally {
                    if (stream != null) {
                        try {
                            // A failure to close the file is ignored, so it cannot mask the result
                            // or an earlier error.
                            stream.close();
                        } catch (IOException e) {
                        }
                    }

                }
            }
        }

        return "";
    }

    @Override
    protected void resetSignalInfo() {
        super.resetSignalInfo();
    }

    @Override
    protected void processReceivedMessage() {
        super.processReceivedMessage();
    }

    @Override
    protected void notifyPair(String field, String value) {
        // The base handles the pair first, then the listener sees it.
        super.notifyPair(field, value);
        if (this.listener != null) {
            this.listener.onHeader(field, value);
        }

    }

    @Override
    public void onVerifyingCertificate(String first, String second, String third, String fourth) {
        // Here the listener hears first and the base runs after, the reverse of notifyPair.
        if (this.listener != null) {
            this.listener.onCertificateInfo(first, second, third, fourth);
        }

        super.onVerifyingCertificate(first, second, third, fourth);
    }

    @Override
    public void onDecryptionCertificate(String first, String second, String third, byte[] data) {
        if (this.listener != null) {
            this.listener.onCertificate(first, second, third, data);
        }

        super.onDecryptionCertificate(first, second, third, data);
    }

    @Override
    public void fireError(int code, String description) {
        // Only the listener is told, and the base is not called.
        if (this.listener != null) {
            this.listener.onError(code, description);
        }

    }

    @Override
    protected void notifyCodeText(int code, String message) {
        if (this.listener != null) {
            this.listener.onStatus(code, message);
        }

    }

    @Override
    protected void notifyStart(int direction) {
        if (this.listener != null) {
            this.listener.onStartTransfer(direction);
        }

    }

    @Override
    protected void notifyText(int level, String message) {
        if (this.listener != null) {
            this.listener.onLog(level, message);
        }

    }

    @Override
    public void fireLogEvent(String first, String second) {
        if (this.listener != null) {
            this.listener.onMessage(first, second);
        }

    }

    @Override
    protected void notifyResource(String first, String second, String third, String fourth, String fifth, boolean accept) {
        if (this.listener != null) {
            this.listener.onServerAuthentication(first, second, third, fourth, fifth, accept);
        }

    }

    @Override
    protected void notifyEnd(int direction) {
        if (this.listener != null) {
            this.listener.onEndTransfer(direction);
        }

    }

    @Override
    protected void notifyData(int direction, long amount, byte[] data) {
        // the base counts the block; the listener gets the bytes moved so far and the percent done
        super.notifyData(direction, amount, data);
        if (this.listener != null) {
            // counters is indexed by direction, so each direction reports its own running total
            // and percentage.
            this.listener.onTransfer(direction, this.counters[direction].total(), this.counters[direction].percent(), data);
        }

    }

    @Override
    public void onHeaders(String name, String[] options, String description, boolean[] selected) {
        if (this.listener != null) {
            this.listener.onSelection(name, options, description, selected);
        }

    }
}
