/*
 * Builds a multipart/form-data POST of EDI data, sends it, and checks the receipt the server
 * returns. post first runs validatePostParams. That method loads the data and calls
 * buildMultipartBody, which adds the form fields and passes the data through the PGP engine in
 * prepareMimeBody. post then sends multipartBody and hands the response headers and body to
 * processReceipt. The HTTP callbacks write to a FileLog whose categories come from logOptions, and
 * pass events to the receiver when it implements EventSink or PgpEventListener. handleProperty
 * exposes extra settings by name; PostToFile and ProcessReceiptFile run the same build or receipt
 * steps against files instead of the network.
 */
package WelveVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Sends EDI data as a multipart/form-data POST with from, to, version, receipt and input-data
 * fields, optionally OpenPGP signed and/or encrypted, and then checks the receipt in the response.
 * Events from the connection are forwarded to the receiver given to the constructor when it
 * implements EventSink or PgpEventListener.
 */
public class GisbSender extends HttpCore implements DnsListener, PgpEventListener {
   /**
    * Outgoing EDI content with its format, file name and input source. reset replaces it with a
    * fresh instance set to the X12 format.
    */
   public CertificateSettings ediData = new CertificateSettings();
   public String dataFrom = "";
   public String dataTo = "";
   /**
    * The value "1.4" changes the request. It drops the version, receipt-disposition and
    * receipt-security fields, passes false as the first PGP argument, and combines signing and
    * encryption when both are on.
    */
   public String version = "1.6";
   public String receiptTo = "";
   public String receiptReportType = "gisb-acknowledgement-receipt";
   /**
    * Sent as receipt-security-selection only when version is not "1.4" and receiptTo is set. When
    * it is non-empty and receiptTo is set, processReceipt rejects a receipt that is not
    * multipart/signed.
    */
   public String receiptSecurity = "signed-receipt-protocol=optional, pgp-signature; signed-receipt-micalg=optional, sha1, md5";
   public String pgpProvider = "";
   public String receivedContentType = "";
   /**
    * Receipt body from the last post or ProcessReceiptFile. processReceipt may replace it with the
    * verified content and then prefixes the receipt headers to it.
    */
   public byte[] payload;
   public boolean signatureEnabled;
   public boolean encryptionEnabled;
   /**
    * transId and requestStatus are filled by processReceipt from the receipt text.
    */
   public String transId;
   public String requestStatus;
   protected FileLog logger;
   private static String logAll = "all";
   private static String logStatus = "status";
   private static String logErrors = "errors";
   private static String logRequest = "request";
   private static String logPayload = "payload";
   private static String logReceipt = "receipt";
   /**
    * Comma-separated category list, matched by substring in isLogCategoryEnabled. Setting it
    * through the LogOptions property lower-cases it.
    */
   private String logOptions;
   /**
    * Response header text captured by post, or the header block read by loadReceiptFile.
    * processReceipt may rewrite its content-type.
    */
   public String receiptHeaders;
   private boolean dontQuoteBoundary;
   private boolean allowBlankLineBeforeHeaders;
   private boolean dontFoldHeaders;
   /**
    * When true, response blocks are not logged as they arrive. Instead notifyEnd writes the status
    * line, headers and body in one piece.
    */
   private boolean extractResponse;
   /**
    * NameValuePair2 items, each sent as an extra form field after the input-data part.
    */
   private Vector customFields;
   /**
    * headerNames and headerValues are parallel lists: a name and its value share an index, which
    * findHeaderIndex returns.
    */
   private Vector headerNames;
   private Vector headerValues;
   public String messageNote;
   /**
    * Grows by one line for each failure caught in post or postToFile. This class never clears it.
    */
   protected String errorLog;
   private PgpProcessor pgpEngine;
   private String contentType;
   private boolean contentTypeInReceiptPayload;
   private boolean pgpCombineSignAndEncrypt;
   private boolean includeHeaders;
   /**
    * Request header text saved by postToFile when includeHeaders is false. It can be read back
    * through the MessageHeaders property.
    */
   private String messageHeaders;
   private EventSink eventSink;
   private PgpEventListener logSink;
   /**
    * Both buffers start null. Only when set do the data handlers append a copy of the request or
    * response traffic to them.
    */
   private ByteBuilder3 requestBuffer;
   private ByteBuilder3 responseBuffer;
   /**
    * Scratch parallel lists, created and filled only inside buildMultipartBody.
    */
   private Vector formNames;
   private Vector formValues;
   /**
    * Complete request body produced by buildMultipartBody. post and postToFile send or write it
    * after validatePostParams has built it.
    */
   protected byte[] multipartBody;

   public GisbSender(Object receiver, Object access) {
      super(receiver, access);
      this.payload = EMPTY_BYTES;
      this.signatureEnabled = false;
      this.encryptionEnabled = false;
      this.transId = "";
      this.requestStatus = "";
      this.logger = null;
      this.logOptions = "status,errors";
      this.receiptHeaders = "";
      this.dontQuoteBoundary = false;
      this.allowBlankLineBeforeHeaders = false;
      this.dontFoldHeaders = false;
      this.extractResponse = false;
      this.customFields = new Vector();
      this.headerNames = new Vector();
      this.headerValues = new Vector();
      this.messageNote = "";
      this.errorLog = "";
      this.pgpEngine = null;
      this.contentType = "";
      this.contentTypeInReceiptPayload = false;
      this.pgpCombineSignAndEncrypt = false;
      this.includeHeaders = true;
      this.messageHeaders = "";
      this.requestBuffer = null;
      this.responseBuffer = null;
      this.formNames = null;
      this.formValues = null;
      this.multipartBody = null;
      // The receiver is checked against each interface separately, so it may act as the event
      // sink, the PGP log sink, both or neither. Any callback with no sink set does nothing.
      if (receiver instanceof EventSink) {
         this.eventSink = (EventSink)receiver;
      }

      if (receiver instanceof PgpEventListener) {
         this.logSink = (PgpEventListener)receiver;
      }

      this.pgpEngine = new PgpProcessor(this, access);
      this.setHttpVersion("1.1");
      this.setUserAgent("IPWorks EDI GISBSender Component - www.vendor.example");
      // The log name template carries a timestamp token, so each send gets its own file names.
      // validatePostParams opens the log only when a log folder is set.
      this.logger = new FileLog(this);
      this.logger.setNameTemplate("%Timestamp%-sent");
   }

   /**
    * Restores the message fields, receipt settings and log options, and empties the custom fields
    * and header lists. It does not touch the flags set through handleProperty, such as
    * extractResponse or contentType, nor the keys and settings held by the PGP engine.
    */
   @Override
   public void reset() throws SqlException {
      super.reset();
      this.ediData = new CertificateSettings();
      this.ediData.setFormat("X12");
      this.dataFrom = "";
      this.dataTo = "";
      this.version = "1.6";
      this.receiptTo = "";
      this.receiptSecurity = "signed-receipt-protocol=optional, pgp-signature; signed-receipt-micalg=optional, sha1, md5";
      this.receiptReportType = "gisb-acknowledgement-receipt";
      this.pgpProvider = "";
      this.payload = new byte[0];
      this.receivedContentType = "";
      this.receiptHeaders = "";
      this.signatureEnabled = false;
      this.encryptionEnabled = false;
      this.transId = "";
      this.messageNote = "";
      this.logOptions = "status,errors";
      this.customFields.clear();
      this.headerNames.clear();
      this.headerValues.clear();
   }

   @Override
   protected String handleProperty(AttributeParser parser) throws SqlException {
      if (parser.matchesName("DontQuoteBoundary")) {
         if (parser.isValueless()) {
            // Booleans come back in lower case, as "true" or "false". IncludeHeaders is the
            // exception and returns "True" or "False".
            return this.dontQuoteBoundary + "";
         } else {
            this.dontQuoteBoundary = parser.getBooleanValue();
            // The same flag is handed to the PGP engine, so boundaries written there follow the
            // same setting.
            this.pgpEngine.setQuoteBoundary(this.dontQuoteBoundary);
         }
      } else if (parser.matchesName("AllowBlankLineBeforeHeaders")) {
         if (parser.isValueless()) {
            return this.allowBlankLineBeforeHeaders + "";
         } else {
            this.allowBlankLineBeforeHeaders = parser.getBooleanValue();
            // The setting is stored here and also passed to the PGP engine's setWrapLines.
            this.pgpEngine.setWrapLines(this.allowBlankLineBeforeHeaders);
         }
      } else if (parser.matchesName("DontFoldHeaders")) {
         if (parser.isValueless()) {
            return this.dontFoldHeaders + "";
         } else {
            this.dontFoldHeaders = parser.getBooleanValue();
         }
      } else if (parser.matchesName("ExtractResponse")) {
         if (parser.isValueless()) {
            return this.extractResponse + "";
         } else {
            this.extractResponse = parser.getBooleanValue();
         }
      } else if (parser.matchesName("ContentType")) {
         if (parser.isValueless()) {
            return this.contentType;
         } else {
            this.contentType = parser.getRawValue();
         }
      } else if (parser.matchesName("EncryptHeaders")) {
         if (parser.isValueless()) {
            return this.pgpEngine.isPrependHeaders() + "";
         } else {
            this.pgpEngine.setPrependHeaders(parser.getBooleanValue());
         }
      } else if (parser.matchesName("AuthScheme")) {
         if (parser.isValueless()) {
            return getAuthScheme() + "";
         } else {
            // AuthScheme, Password and User pass straight through to the HTTP base class
            // accessors.
            this.setAuthScheme(parser.getIntegerValue());
         }
      } else if (parser.matchesName("Password")) {
         if (parser.isValueless()) {
            return this.getPassword();
         } else {
            this.setPassword(parser.getValue());
         }
      } else if (parser.matchesName("User")) {
         if (parser.isValueless()) {
            return this.getUser();
         } else {
            this.setUser(parser.getValue());
         }
      } else if (parser.matchesName("LogFilename")) {
         if (parser.isValueless()) {
            return this.getLogFilename();
         } else {
            this.setLogFilename(parser.getValue());
         }
      } else if (parser.matchesName("ContentTypeInReceiptPayload")) {
         if (parser.isValueless()) {
            return this.contentTypeInReceiptPayload + "";
         } else {
            this.contentTypeInReceiptPayload = parser.getBooleanValue();
         }
      } else if (parser.matchesName("SignHeaders")) {
         if (parser.isValueless()) {
            return this.pgpEngine.isAppendHeaders() + "";
         } else {
            this.pgpEngine.setAppendHeaders(parser.getBooleanValue());
         }
      } else if (parser.matchesName("VerifyHeaders")) {
         if (parser.isValueless()) {
            return this.pgpEngine.isVerifyHeaders() + "";
         } else {
            this.pgpEngine.setVerifyHeaders(parser.getBooleanValue());
         }
      } else if (parser.matchesName("PGPProvider")) {
         if (parser.isValueless()) {
            return this.getPgpProvider();
         } else {
            this.setPgpProvider(parser.getRawValue());
         }
      } else if (parser.matchesName("PGPProviderType")) {
         if (parser.isValueless()) {
            return this.pgpEngine.getProviderType() + "";
         } else {
            this.pgpEngine.setProviderType(parser.getIntegerValue());
         }
      } else if (parser.matchesName("PGPCombineSignAndEncrypt")) {
         if (parser.isValueless()) {
            return this.pgpCombineSignAndEncrypt + "";
         } else {
            this.pgpCombineSignAndEncrypt = parser.getBooleanValue();
         }
      } else if (parser.matchesName("ValidatePGPParams")) {
         if (parser.isValueless()) {
            return this.pgpEngine.isStrictParameters() + "";
         } else {
            this.pgpEngine.setStrictParameters(parser.getBooleanValue());
         }
      } else if (parser.matchesName("LogLevel")) {
         if (parser.isValueless()) {
            return this.getLogLevel() + "";
         } else {
            // LogLevel reads and writes the PGP engine's compression level.
            this.setLogLevel(parser.getIntegerValue());
         }
      } else if (parser.matchesName("AllowOldPacketType")) {
         if (parser.isValueless()) {
            return this.pgpEngine.isAsciiArmor() + "";
         } else {
            this.pgpEngine.setAsciiArmor(parser.getBooleanValue());
         }
      } else if (parser.matchesName("ForceV3Signature")) {
         if (parser.isValueless()) {
            return this.pgpEngine.isUseTempFile() + "";
         } else {
            this.pgpEngine.setUseTempFile(parser.getBooleanValue());
         }
      } else if (parser.matchesName("PostToFile")) {
         // PostToFile has no readable value. Setting it builds the request and writes it to the
         // given path instead of sending it.
         if (parser.isValueless()) {
            return "";
         } else {
            this.postToFile(parser.getRawValue());
         }
      } else if (parser.matchesName("LogOptions")) {
         if (parser.isValueless()) {
            return this.getLogOptions();
         } else {
            // Lower-casing lets values such as "Status,ERRORS" match the lower-case category
            // names.
            this.setLogOptions(parser.getRawValue().toLowerCase());
         }
      } else if (parser.matchesName("IncludeHeaders")) {
         if (parser.isValueless()) {
            return this.includeHeaders ? "True" : "False";
         } else {
            this.includeHeaders = parser.getBooleanValue();
         }
      } else if (parser.matchesName("MessageHeaders") && parser.isValueless()) {
         return this.messageHeaders;
      } else {
         if (parser.matchesName("ProcessReceiptFile")) {
            if (parser.isValueless()) {
               return "";
            }

            // The receipt file must be loaded before processReceipt, which reads receiptHeaders
            // and payload as loadReceiptFile leaves them.
            this.loadReceiptFile(parser.getRawValue());
            this.processReceipt();
         } else {
            if (!parser.matchesName("IncludeMIMEHeadersForPayload")) {
               return super.handleProperty(parser);
            }

            if (parser.isValueless()) {
               return this.pgpEngine.isUseContentHeaders() + "";
            }

            this.pgpEngine.setUseContentHeaders(parser.getBooleanValue());
         }
      }

      return "";
   }

   public String getLogOptions() {
      return this.logOptions;
   }

   public void setLogOptions(String logOptions) {
      this.logOptions = logOptions;
   }

   /**
    * A category is on when logOptions contains "all" or the category name anywhere as a substring.
    * With the default "status,errors", status and error logging are on, while payload, request and
    * receipt files are not written.
    */
   protected boolean isLogCategoryEnabled(String category) {
      return this.logOptions.indexOf(logAll) != -1 || this.logOptions.indexOf(category) != -1;
   }

   public String getDataFrom() {
      return this.dataFrom;
   }

   public void setDataFrom(String dataFrom) {
      this.dataFrom = dataFrom;
   }

   public String getDataTo() {
      return this.dataTo;
   }

   public void setDataTo(String dataTo) {
      this.dataTo = dataTo;
   }

   /**
    * Returns the class name of the provider the PGP engine loaded; setPgpProvider asks the engine
    * to load one by name.
    */
   public String getPgpProvider() {
      return this.pgpEngine.getProviderClassName();
   }

   public void setPgpProvider(String providerName) throws SqlException {
      this.pgpEngine.loadProvider(providerName);
   }

   public String getVersion() {
      return this.version;
   }

   public void setVersion(String version) {
      this.version = version;
   }

   public CertificateSettings getEdiData() {
      return this.ediData;
   }

   public void setEdiData(CertificateSettings ediData) {
      this.ediData = ediData;
   }

   public boolean isEncryptionEnabled() {
      return this.encryptionEnabled;
   }

   public void setEncryptionEnabled(boolean encryptionEnabled) {
      this.encryptionEnabled = encryptionEnabled;
   }

   public boolean isSignatureEnabled() {
      return this.signatureEnabled;
   }

   public void setSignatureEnabled(boolean signatureEnabled) {
      this.signatureEnabled = signatureEnabled;
   }

   public String getLogFolder() {
      return this.logger.getDirectory();
   }

   public String getLogFileSuffix() {
      return this.logger.getFileName();
   }

   /**
    * The log is only opened at post time, so a folder set here takes effect on the next
    * validatePostParams.
    */
   public void setLogFolder(String folder) throws SqlException {
      this.logger.setDirectory(folder);
   }

   public String getReceiptSecurity() {
      return this.receiptSecurity;
   }

   public void setReceiptSecurity(String receiptSecurity) {
      this.receiptSecurity = receiptSecurity;
   }

   public String getReceiptTo() {
      return this.receiptTo;
   }

   public void setReceiptTo(String receiptTo) {
      this.receiptTo = receiptTo;
   }

   public String getReceiptReportType() {
      return this.receiptReportType;
   }

   public void setReceiptReportType(String receiptReportType) {
      this.receiptReportType = receiptReportType;
   }

   public String getTransId() {
      return this.transId;
   }

   public String getReceivedContentType() {
      return this.receivedContentType;
   }

   public byte[] getReceivedPayload() {
      return this.payload;
   }

   public String getReceiptHeaders() {
      return this.receiptHeaders;
   }

   public String getRequestStatus() {
      return this.requestStatus;
   }

   public String getMessageNote() {
      return this.messageNote;
   }

   public void setMessageNote(String messageNote) {
      this.messageNote = messageNote;
   }

   public Vector getCustomFields() {
      return this.customFields;
   }

   public String getLogFilename() {
      return this.logger.getNameTemplate();
   }

   public void setLogFilename(String filename) {
      this.logger.setNameTemplate(filename);
   }

   @Override
   public int getLogLevel() {
      return this.pgpEngine.getCompressionLevel();
   }

   @Override
   public void setLogLevel(int level) {
      this.pgpEngine.setCompressionLevel(level);
   }

   public byte[] getPgpKeyRing() {
      return this.pgpEngine.getPublicKey();
   }

   /**
    * This sets the PGP engine's public key. The received payload is read through
    * getReceivedPayload; getPayload and setPayload stay HttpClientCore's request body.
    */
   public void setPgpKeyRing(byte[] keyData) {
      this.pgpEngine.setPublicKey(keyData);
   }

   public byte[] getPgpData() {
      return this.pgpEngine.getSecretKey();
   }

   public void setPgpData(byte[] keyData) {
      this.pgpEngine.setSecretKey(keyData);
   }

   public void setPgpParam(String name, String value) throws SqlException {
      this.pgpEngine.setParameter(name, value);
   }

   /**
    * This method and the three after it only forward to the EventSink under other names: text to
    * notifyStatus, code text to notifyWarning, code to notifyError, and pair to notifyMessage.
    */
   @Override
   public void notifyText(int code, String description) {
      if (this.eventSink != null) {
         this.eventSink.notifyStatus(code, description);
      }

   }

   @Override
   public void notifyCodeText(int code, String description) {
      if (this.eventSink != null) {
         this.eventSink.notifyWarning(code, description);
      }

   }

   @Override
   public void notifyCode(int code, String description) {
      if (this.eventSink != null) {
         this.eventSink.notifyError(code, description);
      }

   }

   @Override
   public void notifyPair(String field, String value) {
      if (this.eventSink != null) {
         this.eventSink.notifyMessage(field, value);
      }

   }

   @Override
   public void notifyMessage(String message) {
      if (this.eventSink != null) {
         this.eventSink.onStatusMessage(message);
      }

   }

   @Override
   public void notifyServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
      if (this.eventSink != null) {
         this.eventSink.onServerAuthentication(certificate, subject, issuer, status, accept);
      }

   }

   /**
    * Direction 0 is the request. At its start the log gets a begin marker and the POST header
    * bytes, and requestBuffer, if set, gets the same headers. Errors are swallowed so logging
    * cannot stop the transfer.
    */
   @Override
   public void notifyStart(int direction) {
      super.notifyStart(direction);
      if (this.eventSink != null) {
         this.eventSink.onComplete(direction);
      }
      if (direction == 0) {
         try {
            if (this.isLogCategoryEnabled(logStatus)) {
               this.logger.writeString(".log", "---BEGIN REQUEST---\r\n");
               this.logger.writeBytes(".log", this.getRequestHeaderBytes("POST"));
            }

            if (this.requestBuffer != null) {
               this.requestBuffer.appendBytes(this.getRequestHeaderBytes("POST"));
            }
         } catch (Exception ignored) {
         }
      }

   }

   /**
    * For the request, this closes the request section and opens the response section in the log.
    * For the response, it writes the whole status line, headers and body only when extractResponse
    * is on, since handleResponseData skipped them then.
    */
   @Override
   public void notifyEnd(int direction) {
      if (this.eventSink != null) {
         this.eventSink.onProgress(direction);
      }
      if (this.isLogCategoryEnabled(logStatus)) {
         try {
            if (direction == 0) {
               this.logger.writeString(".log", "\r\n---END REQUEST---\r\n---BEGIN RESPONSE---\r\n");
            } else if (this.extractResponse) {
               this.logger.writeString(".log", this.getStatusLine());
               this.logger.writeString(".log", "\r\n");
               this.logger.writeString(".log", this.getResponseHeaderText());
               this.logger.writeString(".log", "\r\n");
               this.logger.writeBytes(".log", this.getBody());
            }
         } catch (Exception ignored) {
         }
      }

   }

   /**
    * Each block of the request body goes to handleRequestData and each block of the response to
    * handleResponseData; the sink gets the running total and the percent done.
    */
   @Override
   public void notifyData(int direction, long bytesTransferred, byte[] text) {
      super.notifyData(direction, bytesTransferred, text);
      if (direction == 0) {
         this.handleRequestData(direction, text);
      } else {
         this.handleResponseData(text, false);
      }
      if (this.eventSink != null) {
         // The per-direction counters supply the running byte total and percentage reported
         // alongside each block.
         this.eventSink.notifyData(direction, this.counters[direction].total(), this.counters[direction].percent(), text);
      }

   }

   /**
    * appendLineEnding adds CRLF after the block in both the buffer and the log.
    */
   public void handleResponseData(byte[] data, boolean appendLineEnding) {
      if (this.responseBuffer != null) {
         this.responseBuffer.appendBytes(data);
         if (appendLineEnding) {
            this.responseBuffer.appendBytes(CRLF);
         }
      }

      // When extractResponse is on, nothing is logged here, so notifyEnd can write the response in
      // one piece without a second copy.
      if (!this.extractResponse && this.isLogCategoryEnabled(logStatus)) {
         try {
            this.logger.writeBytes(".log", data);
            if (appendLineEnding) {
               this.logger.writeBytes(".log", CRLF);
            }
         } catch (Exception ignored) {
         }
      }

   }

   /**
    * Request body blocks always reach the status log when that category is on; the direction
    * argument is not used here.
    */
   public void handleRequestData(int direction, byte[] data) {
      if (this.requestBuffer != null) {
         this.requestBuffer.appendBytes(data);
      }

      if (this.isLogCategoryEnabled(logStatus)) {
         try {
            this.logger.writeBytes(".log", data);
         } catch (Exception ignored) {
         }
      }

   }

   /** A cookie the server set goes to the sink. */
   @Override
   protected void notifyResource(String name, String value, String expires, String domain, String path, boolean secure) {
      super.notifyResource(name, value, expires, domain, path, secure);
      if (this.eventSink != null) {
         this.eventSink.onTransfer(name, value, expires, domain, path, secure);
      }
   }

   @Override
   public void onData(String name, byte[] data) {
      if (this.eventSink != null) {
         this.eventSink.notifyBytes(name, data);
      }

   }

   /**
    * The message goes to the log sink and, when status logging is on, to the log file with a
    * platform line separator.
    */
   @Override
   public void onLog(String message) {
      if (this.logSink != null) {
         this.logSink.onLog(message);
      }

      if (this.isLogCategoryEnabled(logStatus)) {
         this.logger.writeString(".log", message + Constants.LINE_SEPARATOR);
      }

   }

   /**
    * This method and the PGP callbacks below only relay engine events to the receiver when it
    * implements PgpEventListener.
    */
   @Override
   public void onKeyPassphrase(String name, String value, String[] items) {
      if (this.logSink != null) {
         this.logSink.onKeyPassphrase(name, value, items);
      }

   }

   @Override
   public void onEncryptionInfo(String name, String value) {
      if (this.logSink != null) {
         this.logSink.onEncryptionInfo(name, value);
      }

   }

   @Override
   public void onSignatureInfo(String first, String second, String third) {
      if (this.logSink != null) {
         this.logSink.onSignatureInfo(first, second, third);
      }

   }

   @Override
   public void onVerificationStatus(String name, int count) {
      if (this.logSink != null) {
         this.logSink.onVerificationStatus(name, count);
      }

   }

   @Override
   public void onProgress(long position, int start, int end, boolean[] cancel) {
      if (this.logSink != null) {
         this.logSink.onProgress(position, start, end, cancel);
      }

   }

   /**
    * Compares names without regard to case and returns the index of the first match, or -1. With
    * duplicate names the earlier entry wins.
    */
   public int findHeaderIndex(String name) {
      for(int index = 0; index < this.headerNames.size(); ++index) {
         if (name.equalsIgnoreCase((String)this.headerNames.elementAt(index))) {
            return index;
         }
      }

      return -1;
   }

   private void applyRequestHeaders() {
      int index;
      if ((index = this.findHeaderIndex("Accept")) != -1) {
         this.setAccept((String)this.headerValues.elementAt(index));
      }

      if ((index = this.findHeaderIndex("From")) != -1) {
         this.setHeader("From", (String)this.headerValues.elementAt(index));
      }

      if ((index = this.findHeaderIndex("Referer")) != -1) {
         this.setReferer((String)this.headerValues.elementAt(index));
      }

      if ((index = this.findHeaderIndex("Pragma")) != -1) {
         this.setHeader("Pragma", (String)this.headerValues.elementAt(index));
      }

   }

   /**
    * Supplies the current transId for a "TransactionId" token and returns true. For any other name
    * it returns false and leaves the buffer unchanged.
    */
   @Override
   public boolean appendIfMatch(StringBuffer buffer, String name) {
      if (name.equalsIgnoreCase("TransactionId")) {
         buffer.append(this.transId);
         return true;
      } else {
         return false;
      }
   }

   /**
    * The URL line is written only when a URL is set. The receipt line appears only when receiptTo
    * is non-empty.
    */
   private void logTransmissionInfo() {
      if (!this.getUrl().equals("")) {
         this.logger.writeString(".log", "OUTGOING TRANSMISSION TO " + this.getUrl() + "\r\n");
      }

      this.logger.writeString(".log", "Originator: " + this.getDataFrom() + "\r\n");
      this.logger.writeString(".log", "Recipient: " + this.getDataTo() + "\r\n");
      this.logger.writeString(".log", "Signature: " + (this.signatureEnabled ? "on" : "off") + "\r\n");
      this.logger.writeString(".log", "Encryption: " + (this.encryptionEnabled ? "on" : "off") + "\r\n");
      if (!this.receiptTo.equals("")) {
         this.logger.writeString(".log", "Receipt Requested to " + this.receiptTo);
      }

   }

   /**
    * Data of up to 1,000,000 bytes is logged whole. For example, 2,000,000 bytes logs only the
    * first 10,000 bytes plus a note giving both lengths.
    */
   private void logEdiData() throws SqlException {
      this.logger.writeString(".log", "\r\n---BEGIN EDI DATA---\r\n");
      byte[] data = this.ediData.getData();
      byte[] truncated;
      if (data.length <= 1000000) {
         this.logger.writeBytes(".log", data);
      } else {
         truncated = new byte[10000];
         System.arraycopy(data, 0, truncated, 0, truncated.length);
         this.logger.writeBytes(".log", truncated);
         this.logger.writeString(".log", "\r\n\r\nEDI data truncated at " + truncated.length + " bytes. " + "Full length was " + data.length + " bytes.");
      }

      this.logger.writeString(".log", "\r\n---END EDI DATA---\r\n\r\n");
   }

   private void logSuccess() throws SqlException {
      if (this.isLogCategoryEnabled(logStatus)) {
         this.logger.writeString(".log", "\r\nTransmission was successful.\r\n");
      }

   }

   /**
    * Reads the whole input into ediData in fixed-size chunks until read returns zero or less. An
    * input stream set on ediData is preferred over its input file. Read or open errors become
    * SqlException 751.
    */
   public void loadEdiFile() throws SqlException {
      try {
         ByteBuilder3 buffer = new ByteBuilder3();
         byte[] chunk = new byte['က'];
         int bytesRead = 0;
         InputStream stream = this.ediData.getInputStream();
         if (stream == null) {
            stream = new FileInputStream(this.ediData.getInputFile());
         }

         while((bytesRead = stream.read(chunk)) > 0) {
            buffer.appendRange(chunk, 0, bytesRead);
         }

         this.ediData.setData(buffer.toByteArray());
         // A stream opened here from the file is always closed. A caller-supplied stream is closed
         // only when closeStreamAfterTransfer is set.
         if (this.ediData.getInputStream() == null || this.closeStreamAfterTransfer) {
            stream.close();
         }

      } catch (IOException exception) {
         throw new SqlException(751, SqlException.getMessageText(exception));
      }
   }

   private void addFormField(String name, String value) {
      this.formNames.add(name);
      this.formValues.add(value);
   }

   /**
    * Chooses the data part's MIME type: a ContentType property value wins, then "X12" format gives
    * application/edi-x12, and anything else gets application/octet-stream. The data and its
    * Content-Type line are loaded into the PGP engine, and buildMultipartBody then reads the
    * engine's data and content type for the input-data part.
    */
   private void prepareMimeBody() throws SqlException {
      String mimeType = "application/octet-stream";
      if (this.contentType.length() > 0) {
         mimeType = this.contentType;
      } else if (this.ediData.getFormat().equals("X12")) {
         mimeType = "application/edi-x12";
      }

      this.pgpEngine.setData(this.ediData.getData());
      this.pgpEngine.setContentType("Content-Type: " + mimeType + "\r\n");
      // Signing and encryption run as one encrypt call when both are on and either
      // PGPCombineSignAndEncrypt is set or the version is "1.4". Otherwise, at version "1.6" with
      // both on, sign(true) runs and then encrypt(true, false).
      if (this.signatureEnabled && this.encryptionEnabled && (this.pgpCombineSignAndEncrypt || this.version.equals("1.4"))) {
         this.pgpEngine.encrypt(!this.version.equals("1.4"), true);
      } else {
         if (this.signatureEnabled) {
            this.pgpEngine.sign(!this.version.equals("1.4"));
         }

         if (this.encryptionEnabled) {
            this.pgpEngine.encrypt(!this.version.equals("1.4"), false);
         }
      }

   }

   /**
    * Part order for version "1.6" with receiptTo set is from, to, version, receipt-disposition-to,
    * receipt-report-type, input-format, input-data, receipt-security-selection, then the custom
    * fields. At "1.4" it is from, to, input-format, input-data, then the custom fields.
    */
   private void buildMultipartBody() throws SqlException {
      MimeMultipart multipart = new MimeMultipart((String)null, new Object());
      multipart.setIncludeHeaders(false);
      multipart.setDontQuoteBoundary(this.dontQuoteBoundary);
      multipart.setDontFoldHeaders(this.dontFoldHeaders);
      this.formNames = new Vector();
      this.formValues = new Vector();
      this.addFormField("from", this.dataFrom);
      this.addFormField("to", this.dataTo);
      if (!this.version.equals("1.4")) {
         this.addFormField("version", this.version);
      }

      if (!this.version.equals("1.4") && !this.receiptTo.equals("")) {
         this.addFormField("receipt-disposition-to", this.receiptTo);
         this.addFormField("receipt-report-type", this.receiptReportType);
      }

      this.addFormField("input-format", this.ediData.getFormat());
      int fieldCount = this.formNames.size();

      for(int index = 0; index < fieldCount; ++index) {
         String partHeader = "Content-Disposition: form-data; name=\"" + (String)this.formNames.get(index) + "\"\r\n";
         // Field values are turned into bytes with the platform encoding before being wrapped as
         // body parts.
         byte[] partData = TextCodec.stringToPlatformBytes((String)this.formValues.get(index));
         MimeBodyPart part = new MimeBodyPart(partHeader, 0, partData);
         multipart.getParts().addElement(part);
      }

      // Clearing the lists makes the second batch below hold only the fields that follow the data
      // part.
      this.formNames.clear();
      this.formValues.clear();
      // This must run before the data header is built, because that header and the part bytes come
      // from the PGP engine's output.
      this.prepareMimeBody();
      String fileName = this.ediData.getFileName();
      // An empty ediData file name is sent as "edi.dat".
      String dataHeader = "Content-Disposition: form-data; name=\"input-data\"; filename=\"" + (fileName.length() > 0 ? fileName : "edi.dat") + "\"\r\n" + this.pgpEngine.getContentType();
      byte[] dataBytes = this.pgpEngine.getData();
      MimeBodyPart dataPart = new MimeBodyPart(dataHeader, 0, dataBytes);
      multipart.getParts().addElement(dataPart);
      if (!this.version.equals("1.4") && !this.receiptTo.equals("") && this.receiptSecurity.length() > 0) {
         this.addFormField("receipt-security-selection", this.receiptSecurity);
      }

      for(int index = 0; index < this.customFields.size(); ++index) {
         NameValuePair2 field = (NameValuePair2)this.customFields.elementAt(index);
         this.addFormField(field.getName(), field.getValue());
      }

      fieldCount = this.formNames.size();

      for(int index = 0; index < fieldCount; ++index) {
         String partHeader = "Content-Disposition: form-data; name=\"" + (String)this.formNames.get(index) + "\"\r\n";
         byte[] partData = TextCodec.stringToPlatformBytes((String)this.formValues.get(index));
         MimeBodyPart part = new MimeBodyPart(partHeader, 0, partData);
         multipart.getParts().addElement(part);
      }

      // assemble must come before getBytes and getBoundary, which read its result.
      multipart.assemble();
      this.multipartBody = multipart.getBytes();
      // The boundary in the request Content-Type is quoted or not to match dontQuoteBoundary, the
      // same setting given to the multipart writer.
      if (this.dontQuoteBoundary) {
         this.setValue("Content-Type: multipart/form-data; boundary=" + multipart.getBoundary());
      } else {
         this.setValue("Content-Type: multipart/form-data; boundary=\"" + multipart.getBoundary() + "\"");
      }

   }

   /**
    * Opens the log when a log folder is set and closes it otherwise. It then requires DataFrom and
    * DataTo, and EDI data set directly or loaded from a stream or file; each missing item raises
    * 651. Finally it clears the old post body and builds multipartBody for post or postToFile.
    */
   public void validatePostParams() throws SqlException {
      if (!this.getLogFolder().equals("")) {
         this.logger.open();
      } else {
         this.logger.close();
      }

      if (this.dataFrom.equals("")) {
         throw new SqlException(651, "You must set DataFrom before posting.");
      } else if (this.dataTo.equals("")) {
         throw new SqlException(651, "You must set DataTo before posting.");
      } else {
         if (this.ediData.getData().length == 0 && (this.ediData.getInputStream() != null || !this.ediData.getInputFile().equals(""))) {
            this.loadEdiFile();
         }

         if (this.ediData.getData().length == 0) {
            throw new SqlException(651, "You must set GISBData before posting.");
         } else {
            if (this.isLogCategoryEnabled(logPayload)) {
               if (this.ediData.getData().length > 0) {
                  this.logger.writeBytes(".dat", this.ediData.getData());
               }
            }

            // The previous body and length are cleared; post sets multipartBody as the new body
            // only after this method returns.
            this.setPostData((byte[])null);
            this.setContentLength(0L);
            this.applyRequestHeaders();
            if (this.isLogCategoryEnabled(logStatus)) {
               this.logTransmissionInfo();
               this.logger.writeString(".log", "\r\n---BEGIN PROCESS OPENPGP---\r\n");
            }

            this.buildMultipartBody();
            if (this.isLogCategoryEnabled(logStatus)) {
               this.logger.writeString(".log", "\r\n---END PROCESS OPENPGP---\r\n\r\n");
               this.logEdiData();
            }

         }
      }
   }

   /**
    * Finds "name=" in any letter case and returns the text after it up to the next "*", keeping
    * the original case. For example, "Request-Status=OK*" with name "request-status" gives "OK". A
    * missing name or a missing "*" gives "".
    */
   private String extractHeaderParam(String text, String name) {
      String lowerText = text.toLowerCase();
      int start = lowerText.indexOf(name.toLowerCase() + "=");
      if (start == -1) {
         return "";
      } else {
         int end = lowerText.indexOf("*", start);
         if (end == -1) {
            return "";
         } else {
            return text.substring(start + 1 + name.toLowerCase().length(), end);
         }
      }
   }

   /**
    * Checks the receipt held in receiptHeaders and payload. A multipart/signed receipt must use
    * PGP and pass verification, and the verified content replaces the payload. After that, the
    * request status and transaction id are read from the receipt text.
    */
   public void processReceipt() throws SqlException {
      String headers;
      // When the receipt's content type sits in the payload, leading blocks are split off at each
      // header separator. The first block whose header name is content-type has its unfolded value
      // replace, or be added to, the content-type in receiptHeaders, and the payload becomes
      // everything after that block.
      if (this.contentTypeInReceiptPayload) {
         ByteBuilder3 remaining = new ByteBuilder3(this.payload);
         // The scan stops when no separator remains or one sits at position 0, leaving the headers
         // and payload unchanged.
         for(int separatorIndex = remaining.indexOf(Constants.HEADER_SEPARATOR); separatorIndex > 0; separatorIndex = remaining.indexOf(Constants.HEADER_SEPARATOR)) {
            String headerLine = remaining.decodeRange(0, separatorIndex);
            String headerName = MimeHeaders.headerName(headerLine).toLowerCase();
            if (headerName.equals("content-type")) {
               String headerValue = MimeHeaders.unfoldLines(MimeHeaders.headerValue(headerLine));
               Vector headerList = new Vector();
               MimeHeaders.parseHeaderLines(headerList, this.receiptHeaders);
               NamedText contentTypeHeader = MimeHeaders.findHeader(headerList, "content-type");
               if (contentTypeHeader != null) {
                  contentTypeHeader.setText(headerValue);
               } else {
                  headerList.add(new MessageHeader(headerName, headerValue));
               }

               this.receiptHeaders = MimeHeaders.format(headerList);
               this.payload = remaining.copyFrom(separatorIndex + Constants.HEADER_SEPARATOR.length);
               break;
            }

            // A block that is not content-type is dropped, and the search continues in the rest of
            // the payload.
            remaining = new ByteBuilder3(remaining.copyFrom(separatorIndex + Constants.HEADER_SEPARATOR.length));
         }
      }

      headers = this.receiptHeaders;
      String lowerHeaders = this.receiptHeaders.toLowerCase();
      if (lowerHeaders.indexOf("multipart/signed") != -1) {
         if (lowerHeaders.indexOf("pgp-signature") == -1) {
            throw new SqlException(733, "The receipt was signed with a protocol other than PGP.");
         }

         this.receivedContentType = "application/pgp-signature";
         this.pgpEngine.setData(this.payload);
         this.pgpEngine.setContentType(this.receiptHeaders);

         try {
            if (this.isLogCategoryEnabled(logStatus)) {
               this.logger.writeString(".log", "\r\n---BEGIN PROCESS OPENPGP---\r\n");
            }

            if (!this.pgpEngine.verify()) {
               throw new SqlException(732, "The signature could not be validated.");
            }
         } finally {
            if (this.isLogCategoryEnabled(logStatus)) {
               this.logger.writeString(".log", "\r\n---END PROCESS OPENPGP---\r\n");
            }

         }

         this.payload = this.pgpEngine.getData();
         headers = this.pgpEngine.getContentType().toLowerCase();
         headers = this.pgpEngine.getContentType();
      } else if (!this.receiptTo.equals("") && !this.receiptSecurity.equals("")) {
         throw new SqlException(0, "A signed receipt was requested, but not provided.");
      }

      // The text is decoded before the headers are prefixed, so the status and trans-id search
      // sees only the receipt body.
      String receiptText = TextCodec.bytesToString(this.payload);
      this.payload = (new ByteBuilder3()).appendBytes(TextCodec.stringToPlatformBytes(headers)).appendBytes(this.payload).toByteArray();
      this.requestStatus = this.extractHeaderParam(receiptText, "request-status");
      this.transId = this.extractHeaderParam(receiptText, "trans-id");
      // transId and requestStatus are already set here, so callers can read them after a 662
      // failure. Only "ok", in any case, passes.
      if (!this.requestStatus.toLowerCase().equals("ok")) {
         throw new SqlException(662, "Bad request status reported by server: " + this.requestStatus);
      }
   }

   /**
    * Builds the request, posts it to the configured URL, logs the request and receipt by category,
    * and validates the receipt. Each SqlException is recorded in errorLog and the log files, then
    * rethrown unchanged.
    */
   public void post() throws SqlException {
      this.validatePostParams();

      try {
         this.setPostData(this.multipartBody);
         if (this.isLogCategoryEnabled(logRequest)) {
            this.logger.writeBytes(".req", this.getRequestHeaderBytes("POST"));
            this.logger.writeBytes(".req", this.multipartBody);
         }

         try {
            this.post(this.getUrl());
         } finally {
            // Captured in finally, so the headers and body of a failed post are still kept for the
            // caller and the receipt log.
            this.receiptHeaders = this.getResponseHeaderText();
            this.payload = this.getBody();
            // The receipt file is written only when headers or a non-empty body arrived.
            if ((!TextCodec.isNullOrEmpty(this.receiptHeaders) || this.payload != null && this.payload.length > 0) && this.isLogCategoryEnabled(logReceipt)) {
               this.logger.writeString(".receipt", this.getStatusLine());
               this.logger.writeString(".receipt", "\r\n\r\n");
               this.logger.writeString(".receipt", this.receiptHeaders);
               this.logger.writeString(".receipt", "\r\n");
               this.logger.writeBytes(".receipt", this.payload);
            }

         }

         if (this.isLogCategoryEnabled(logStatus)) {
            this.logger.writeString(".log", "\r\n---END RESPONSE---\r\n");
         }

         this.processReceipt();
         this.logSuccess();
      } catch (SqlException exception) {
         this.errorLog = this.errorLog + "[GISBSender] ERROR: " + exception.getMessage() + "\r\n";
         if (this.isLogCategoryEnabled(logStatus)) {
            this.logger.writeString(".log", "\r\n\r\nFAILURE: " + exception.getMessage() + "\r\n");
         }

         if (this.isLogCategoryEnabled(logErrors)) {
            this.logger.writeString(".err", "FAILURE: " + exception.getMessage() + "\r\n");
         }

         throw exception;
      }
   }

   /**
    * Builds the same body as post and writes it to the path. The request headers go first when
    * includeHeaders is on; otherwise their text is saved in messageHeaders. Any failure is logged
    * and rethrown as SqlException 1224, and close errors are ignored.
    */
   private void postToFile(String path) throws SqlException {
      this.validatePostParams();
      FileOutputStream stream = null;

      try {
         stream = new FileOutputStream(new File(path));
         if (this.includeHeaders) {
            stream.write(this.getRequestHeaderBytes("POST"));
         } else {
            this.messageHeaders = this.getRequestHeaderText("POST");
         }

         stream.write(this.multipartBody, 0, this.multipartBody.length);
      } catch (Exception exception) {
         this.errorLog = this.errorLog + "[GISBSender] ERROR: " + SqlException.getMessageText(exception) + "\r\n";
         if (this.isLogCategoryEnabled(logStatus)) {
            this.logger.writeString(".log", "\r\n\r\nFAILURE: " + SqlException.getMessageText(exception) + "\r\n");
         }

         if (this.isLogCategoryEnabled(logErrors)) {
            this.logger.writeString(".err", "FAILURE: " + SqlException.getMessageText(exception) + "\r\n");
         }

         throw new SqlException(1224, SqlException.getMessageText(exception));
      } finally {
         try {
            if (stream != null) {
               stream.close();
            }
         } catch (IOException ignored) {
         }

      }

   }

   /**
    * Reads the whole file. A SqlException passes through unchanged, and other read errors become
    * 305.
    */
   private void loadReceiptFile(String path) throws SqlException {
      InputStream stream = null;
      ByteBuilder3 buffer = new ByteBuilder3();

      try {
         stream = new FileInputStream(path);
         byte[] chunk = new byte['က'];

         for(int bytesRead = stream.read(chunk); bytesRead > 0; bytesRead = stream.read(chunk)) {
            buffer.appendRange(chunk, 0, bytesRead);
         }
      } catch (SqlException exception) {
         throw exception;
      } catch (Exception exception) {
         throw new SqlException(305, "Failed to process Receipt file (" + SqlException.getMessageText(exception) + ").");
      } finally {
         if (stream != null) {
            try {
               stream.close();
               Object closedStream = null;
            } catch (Exception ignored) {
            }
         }

      }

      // The file is split at the first header separator. Bytes before it become receiptHeaders,
      // decoded as Latin-1, and bytes after it become payload; with no separator the file is
      // rejected with 305.
      int separatorIndex = buffer.indexOf(Constants.HEADER_SEPARATOR);
      if (separatorIndex >= 0) {
         this.receiptHeaders = TextCodec.bytesToLatin1String(buffer.copyRange(0, separatorIndex));
         this.payload = buffer.copyFrom(separatorIndex + Constants.HEADER_SEPARATOR.length);
      } else {
         throw new SqlException(305, "Cannot find headers separator(CRLFCRLF) of Receipt file.");
      }
   }
}
