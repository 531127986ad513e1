package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * AS4 client that posts ebMS messages and relays events to the owner when it is a
 * SettingsListener.
 */
public class AS4Client extends EbmsMessageComponent {
    private SettingsListener listener;
    private String postToFile;
    private boolean includeHeaders;
    private String messageHeaders;
    private String responseHeaders;
    private String responseFile;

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

    @Override
    protected KeyValuePair2 parseReceipt(XmlParser parser, XmlElement element, int start, int end) {
        this.currentReceipt = super.parseReceipt(parser, element, start, end);
        return this.currentReceipt;
    }

    /**
     * Sends a user message and processes the reply; when PostToFile is set, the request is only
     * written to the file and no response is read.
     */
    public void throwGzipError() {
        this.initLog();
        if (StringUtil.isNullOrEmpty(this.getUrl())) {
            this.writeLog(0, "URL is required.");
            throw new SqlException(1211, "URL is required.");
        } else {
            this.originalMessageId = "";
            // The previous receipt is cleared before the new send so stale receipt data is not
            // reused.
            this.currentReceipt.clear();
            this.processingState = 0;
            SoapSecurityClient message = this.buildMessage(this.refToMessageId, "", "", false, true);

            try {
                this.postRequest(message);

                try {
                    this.setOriginalSoapMessage(message.getSoapContent());
                } catch (Exception e) {
                    this.writeLog(0, "Could not build user message.");
                    throw new SqlException(1206, "Could not build user message.");
                }
            } finally {
                // The message state is cleared even when posting fails.
                if (message != null) {
                    message.clearState();
                }

            }

            if (this.generateTimestamp()) {
                return;
            }

            this.inputStream = new ByteArrayInputStream(this.getResponseBody());
            this.addCustomHeader(this.getResponseHeaderText());
            this.readMessage();
            if (this.processingState == 1) {
                this.parseEbMessage();
            }

            this.throwReceiveErrors(this.getOriginalMessageId());
            this.processReceipt(this.receivedReceipt);
        }
    }

    public void parseMessagingHeader() {
        this.initLog();
        // Clears only when the current receipt is the one received, so that receipt is not sent
        // back.
        if (this.currentReceipt == this.receivedReceipt) {
            this.currentReceipt.clear();
        }

        SoapSecurityClient message = this.buildMessage("", this.currentReceipt.getKey(), this.currentReceipt.getValue(), true, false);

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

        this.inputStream = new ByteArrayInputStream(this.getResponseBody());
        this.addCustomHeader(this.getResponseHeaderText());
        this.generateMessageId();
    }

    private void generateMessageId() {
        this.readMessage();
        this.parseEbMessage();
        this.throwReceiveErrors(this.getPullMessageId());
    }

    /**
     * Sends the current receipt; fails with 705 when there is none.
     */
    public void generateCid() {
        this.initLog();
        if (this.currentReceipt == null) {
            throw new SqlException(705, "There is no receipt to send.");
        } else {
            SoapSecurityClient message = this.buildMessage("", this.currentReceipt.getKey(), this.currentReceipt.getValue(), false, false);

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

            this.inputStream = new ByteArrayInputStream(this.getResponseBody());
            this.addCustomHeader(this.getResponseHeaderText());
            this.readMessage();
            if (this.processingState == 1) {
                this.parseEbMessage();
            }

            this.throwReceiveErrors(this.receiptMessageId);
        }
    }

    // True when the request is written to a file instead of being posted.
    private boolean generateTimestamp() {
        return !StringUtil.isNullOrEmpty(this.postToFile);
    }

    private void postRequest(SoapSecurityClient message) {
        TextBuffer contentType = new TextBuffer();
        TempFileBuffer tempBuffer = null;

        try {
            message.writeContentType(contentType);
            this.setWsseHeaderPayloadNodesCount(contentType.getText());
            this.messageHeaders = this.buildMessageHeaders("POST");
            message.parseContentType(this.messageHeaders);
            InputStream stream;
            // Direct streaming or spooling the whole message to a temp file first, then rewinding
            // it for reading.
            if (this.useDirectStream()) {
                stream = message.getContentStream();
            } else {
                tempBuffer = new TempFileBuffer(this.tempDirectory, "");
                message.setOutputStream(tempBuffer.getOutputStream());
                message.writeMessage();
                tempBuffer.rewind();
                stream = tempBuffer.getInputStream();
            }

            if (!this.generateTimestamp()) {
                this.sendRequest(stream);
            } else {
                StringUtil3.writeFile(this.buildRequestHeaders("POST"), this.includeHeaders, stream, this.getRequestEncoding(), this.postToFile);
            }

            // Mode 1 keeps a copy of the sent SOAP content.
            if (this.operationMode == 1) {
                this.saveOriginalMessage(message.getSoapContent());
            }

            if (!this.generateTimestamp()) {
                this.readResponse(this.getUrl());
            }
        } catch (Exception e) {
            String error = "Unable to post request: " + SqlException.getMessageText(e);
            this.writeLog(0, error);
            this.writeLog(0, this.getResponseHeaderText());
            this.writeLog(0, StringUtil.bytesToStringTrimNul(this.getResponseBody()));
            throw new SqlException(1212, error);
        } finally {
            // The temp file is always closed, including on error.
            if (tempBuffer != null) {
                tempBuffer.close();
            }

        }

    }

    @Override
    protected String handleProperty(AttributeParser attribute) throws SqlException {
        if (attribute.matchesName("AuthScheme")) {
            if (attribute.isValueless()) {
                return this.getAuthScheme() + "";
            }

            // AuthScheme reads from getAuthScheme but stores through setAgreementRefType.
            this.setAgreementRefType(attribute.getIntegerValue());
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
            // MessageHeaders is read-only; assigning it falls through and returns an empty string.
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

                // Assigning ResponseFile parses that file as the response straight away.
                InputStream stream = null;
                this.responseFile = attribute.getRawValue();

                try {
                    stream = new FileInputStream(this.responseFile);
                    // Without explicit response headers, read them from the start of the file.
                    if (StringUtil.isNullOrEmpty(this.responseHeaders)) {
                        this.responseHeaders = "";

                        // Header lines end at the first empty line or end of stream, each rejoined
                        // with CRLF.
                        do {
                            String line = this.readLine(stream);
                            if (line.length() <= 0) {
                                break;
                            }

                            this.responseHeaders = this.responseHeaders + line + "\r\n";
                        } while(stream.available() > 0);
                    }

                    this.addCustomHeader(this.responseHeaders);
                    this.inputStream = stream;
                    this.generateMessageId();
                } catch (Exception e) {
                    throw new SqlException(e);
                } finally {
                    if (stream != null) {
                        try {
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
    protected void resetReceiptState() {
        super.resetReceiptState();
    }

    @Override
    protected void finishProcessing() {
        super.finishProcessing();
    }

    @Override
    public void fireHeader(String field, String value) {
        super.fireHeader(field, value);
        if (this.listener != null) {
            this.listener.onHeader(field, value);
        }

    }

    @Override
    public void fireCertificateInfo(String first, String second, String third, String fourth) {
        if (this.listener != null) {
            this.listener.onCertificateInfo(first, second, third, fourth);
        }

        super.fireCertificateInfo(first, second, third, fourth);
    }

    @Override
    public void fireCertificate(String first, String second, String third, byte[] data) {
        if (this.listener != null) {
            this.listener.onCertificate(first, second, third, data);
        }

        super.fireCertificate(first, second, third, data);
    }

    @Override
    public void fireError(int code, String description) {
        if (this.listener != null) {
            this.listener.onError(code, description);
        }

    }

    @Override
    public void fireStatus(int code, String message) {
        if (this.listener != null) {
            this.listener.onStatus(code, message);
        }

    }

    @Override
    public void fireStartTransfer(int direction) {
        if (this.listener != null) {
            this.listener.onStartTransfer(direction);
        }

    }

    @Override
    public void fireLog(int level, String message) {
        if (this.listener != null) {
            this.listener.onLog(level, message);
        }

    }

    @Override
    public void fireMessage(String first, String second) {
        if (this.listener != null) {
            this.listener.onMessage(first, second);
        }

    }

    @Override
    public void fireServerAuthentication(String first, String second, String third, String fourth, String fifth, boolean accept) {
        if (this.listener != null) {
            this.listener.onServerAuthentication(first, second, third, fourth, fifth, accept);
        }

    }

    @Override
    public void fireEndTransfer(int direction) {
        if (this.listener != null) {
            this.listener.onEndTransfer(direction);
        }

    }

    @Override
    public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] data) {
        if (this.listener != null) {
            this.listener.onTransfer(direction, bytesTransferred, percentDone, data);
        }

    }

    @Override
    public void fireSelection(String name, String[] options, String description, boolean[] selected) {
        if (this.listener != null) {
            this.listener.onSelection(name, options, description, selected);
        }

    }
}
