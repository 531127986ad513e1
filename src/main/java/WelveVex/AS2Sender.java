package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;

/**
 * Implements BinaryEventSink so that this object can receive the core's event callbacks itself;
 * the constructor hands it to AS2Core in both argument slots when no other receiver is supplied,
 * and the relay methods at the end of the class pass each event on to listener.
 */
public class AS2Sender implements BinaryEventSink {
  public static final int MODE_DEFAULT = 0;
  public static final int MODE_ALTERNATE = 1;


  /**
   * Created once by the constructor and not reassigned anywhere in this class, so every property
   * getter and setter here reads and writes state held inside this one AS2Core; each AS2Sender
   * builds its own core, so two senders do not share settings.
   */
  private AS2Core core = null;
  /**
   * Target of the event relays; it may be null, in which case each relay method returns without
   * doing anything. It is set by the constructor and can be replaced later through setListener.
   */
  private LogListener listener = null;

  /**
   * Convenience constructor with no listener; events from the core are dropped until setListener
   * installs one.
   */
  public AS2Sender() {
    this(null);
  }

  /**
   * Passes a null event receiver on, which the three-argument constructor replaces with this
   * object, so the given listener receives the relayed events.
   */
  public AS2Sender(LogListener listener) {
    this(listener, null);
  }

  /**
   * Builds the core and seeds its settings. The first AS2Core argument is always this; the second
   * is eventReceiver, or this again when eventReceiver is null. With a caller-supplied receiver,
   * whether events still pass through the relays here depends on how AS2Core uses its two
   * arguments.
   */
  public AS2Sender(LogListener listener, Object eventReceiver) {
    this.listener = listener;

    try {
      core = new AS2Core(this, (eventReceiver == null) ? this : eventReceiver);
      // defaults are applied while the core is flagged as initializing
      core.initializing = true;

      // The defaults are written one after another through the ordinary core setters. If any of
      // them throws ApiException, control jumps to the empty catch, so the remaining defaults in
      // this list are skipped and no error reaches the caller; getters then report whatever the
      // core already held for those settings.
      core.setInitFlag(false);
      core.setSignatureAlgorithm("");
      core.setEncryptionAlgorithm("");
      core.setMessageId("");
      core.setCompressionFormat(0);
      core.setFromAddress("3DES");
      core.setToAddress("");
      core.setLogLevelText("");
      core.setProxyPort("");
      core.setCompressionPort("signed-receipt-protocol=optional, pkcs7-signature; signed-receipt-micalg=optional, sha-256");
      core.setReceiptTo("");
      core.setSubjectHeader("");
      core.setSenderCertAlias("");
      core.setDigestAlgorithm("sha-256");
      core.setUrl("");
      // The timeout starts at 60 in whatever unit the core uses for it; setTimeout later replaces
      // it through the same core setter.
      core.setTimeout(60);
      core.setOtherHeaders("");
      core.setSecureMode(false);
      core.setStrictMode(false);
      core.setUserAgent("IPWorks EDI AS2Sender Component - www.nsoftware.com");

    }
    catch (ApiException e) { }
    // Placed after the try and catch so the initializing flag is cleared on both paths, including
    // when a default setter threw; from here on, setter calls run with the flag false.
    core.initializing = false;
  }

  /**
   * Swaps the relay target at any time; null stops relaying. The core is not told about the
   * change, because each relay reads this field at the moment it runs.
   */
  public void setListener(LogListener listener) {
    this.listener = listener;
  }

  /**
   * Getters such as this one have no try block, so anything thrown by the core's getter reaches
   * the caller unchanged rather than wrapped in ConnectionClosedException.
   */
  public String getSignatureAlgorithm() {
    return core.getSignatureAlgorithm();
  }

  /**
   * Setter pattern used throughout the class: the value goes to the core unchanged, and an
   * ApiException raised there is rethrown as ConnectionClosedException, so callers of a setter
   * handle one exception type for core failures.
   */
  public void setSignatureAlgorithm(String c) {
    try {
      core.setSignatureAlgorithm(c);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getEncryptionAlgorithm() {
    return core.getEncryptionAlgorithm();
  }

  public void setEncryptionAlgorithm(String c) {
    try {
      core.setEncryptionAlgorithm(c);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Only a getter exists for the charset in this class, so its value is whatever the core reports.
   */
  public String getCharset() {
    return core.getCharset();
  }

  public String getMessageId() {
    return core.getMessageId();
  }

  /**
   * Seeded with an empty string by the constructor and replaced here; if the core refuses the
   * value by throwing ApiException, the caller receives it wrapped.
   */
  public void setMessageId(String c) {
    try {
      core.setMessageId(c);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Collection methods here fetch the core's attachment list on every call and address it by
   * position, so an index taken before a removal can refer to a different attachment afterwards.
   */
  public void removeAttachmentAt(int attachmentIndex) {
    core.getAttachments().removeElementAt(attachmentIndex);
  }

  /**
   * Empties the core's attachment list in place; afterwards getAttachmentCount returns 0.
   */
  public void clearAttachments() {
    core.getAttachments().clear();
  }

  /**
   * Adds an Attachment made by its no-argument constructor; its fields are then filled through the
   * indexed setters, using getAttachmentCount to find its position.
   */
  public void addAttachment() {
    core.getAttachments().add(new Attachment());
  }

  /**
   * The string-based overloads hand data, content type and file name straight to Attachment's
   * constructors; nothing is cloned or encoded here, in contrast with the byte-array data setters.
   */
  public void addAttachment(String data) {
    core.getAttachments().add(new Attachment(data));
  }

  public void addAttachment(String data, String ContentType) {
    core.getAttachments().add(new Attachment(data, ContentType));
  }

  public void addAttachment(String data, String ContentType, String FileName) {
    core.getAttachments().add(new Attachment(data, ContentType, FileName));
  }

  /**
   * Size of the core's attachment list; valid indexes for the indexed accessors run from 0 to this
   * value minus one.
   */
  public int getAttachmentCount() {
    return core.getAttachments().size();
  }

  /**
   * Every indexed attachment accessor casts the element to Attachment, so an element of any other
   * type in that list would fail with ClassCastException, which is not wrapped.
   */
  public String getAttachmentName(int attachmentIndex) {
    return ((Attachment) core.getAttachments().elementAt(attachmentIndex)).getName();
  }

  /**
   * Indexed setters call the setter on the element object fetched from the list and rethrow its
   * ApiException as ConnectionClosedException; the list itself is not replaced.
   */
  public void setAttachmentName(int attachmentIndex, String val) {
    try {
      ((Attachment) core.getAttachments().elementAt(attachmentIndex)).setName(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Returns Attachment.getData directly; no copy is made here, unlike the byte-array setters,
   * which clone what they receive.
   */
  public byte[] getAttachmentData(int attachmentIndex) {
    return ((Attachment) core.getAttachments().elementAt(attachmentIndex)).getData();
  }

  /**
   * Decodes the attachment bytes with the core's string encoding, read before the try so the error
   * text can name it. An empty encoding means the platform default charset. Example: encoding
   * UTF-8 with bytes 0x48 0x69 yields Hi; an encoding name the runtime does not support makes new
   * String throw UnsupportedEncodingException, which comes back as ConnectionClosedException with
   * that name in its message.
   */
  public String getAttachmentDataAsString(int attachmentIndex) {
    String enc = core.getStringEncoding();
    try {
      byte[] b = ((Attachment) core.getAttachments().elementAt(attachmentIndex)).getData();
      // The empty-string test is written on the literal, so only an empty encoding picks the
      // platform default; any other value is handed to the String constructor as a charset name.
      return !"".equals(enc) ? new String(b, enc) : new String(b);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
    catch (UnsupportedEncodingException ex) {
      // Builds a fresh ApiException because the caught exception is not one; its message carries
      // the charset name followed by the runtime's own message.
      throw new ConnectionClosedException(new ApiException("Cannot get Attachments_Data as String using charset '" + enc + "'. " + ex.getMessage()));
    }
  }

  /**
   * Clones the caller's array so later writes to it do not change the stored data; a null array is
   * stored as null without a clone.
   */
  public void setAttachmentData(int attachmentIndex, byte[] val) {
    try {
      ((Attachment) core.getAttachments().elementAt(attachmentIndex)).setData(val != null ? val.clone() : null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Stores the array that StringUtil.copyRange builds from val, cbval and clen rather than a clone
   * of all of val; how null or out-of-range arguments behave is decided inside copyRange.
   */
  public void setAttachmentData(int attachmentIndex, byte[] val, int cbval, int clen) {
    try {
      ((Attachment) core.getAttachments().elementAt(attachmentIndex)).setData(StringUtil.copyRange(val, cbval, clen));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * The string is encoded with the core's string encoding, which getAttachmentDataAsString decodes
   * with.
   */
  public void setAttachmentDataAsString(int attachmentIndex, String val) {
    // This is the one AsString setter in the class that uses the core's string encoding; every
    // other AsString setter calls String.getBytes with the platform default charset.
    try {
      ((Attachment) core.getAttachments().elementAt(attachmentIndex)).setData(StringUtil.getBytesCharset(val, core.getStringEncoding()));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Content type and file name are stored as given by the Attachment setters; nothing here checks
   * their format.
   */
  public String getAttachmentContentType(int attachmentIndex) {
    return ((Attachment) core.getAttachments().elementAt(attachmentIndex)).getContentType();
  }

  public void setAttachmentContentType(int attachmentIndex, String val) {
    try {
      ((Attachment) core.getAttachments().elementAt(attachmentIndex)).setContentType(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getAttachmentFileName(int attachmentIndex) {
    return ((Attachment) core.getAttachments().elementAt(attachmentIndex)).getFileName();
  }

  public void setAttachmentFileName(int attachmentIndex, String val) {
    try {
      ((Attachment) core.getAttachments().elementAt(attachmentIndex)).setFileName(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Returns the stream held by the attachment; this class never reads, opens or closes it.
   */
  public InputStream getAttachmentStream(int attachmentIndex) {
    return ((Attachment) core.getAttachments().elementAt(attachmentIndex)).getInputStream();
  }

  /**
   * Passes the caller's stream object itself; no copy is made here, unlike the byte-array setters.
   */
  public void setAttachmentStream(int attachmentIndex, InputStream val) {
    try {
      ((Attachment) core.getAttachments().elementAt(attachmentIndex)).setInputStream(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Description is a separate Attachment field from the name and file name; each has its own
   * getter and setter pair.
   */
  public String getAttachmentDescription(int attachmentIndex) {
    return ((Attachment) core.getAttachments().elementAt(attachmentIndex)).getDescription();
  }

  public void setAttachmentDescription(int attachmentIndex, String val) {
    try {
      ((Attachment) core.getAttachments().elementAt(attachmentIndex)).setDescription(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public OutputStream getAttachmentOutputStream(int attachmentIndex) {
    return ((Attachment) core.getAttachments().elementAt(attachmentIndex)).getOutputStream();
  }

  /**
   * Like the input stream setter, the OutputStream is passed through without wrapping or copying
   * in this class.
   */
  public void setAttachmentOutputStream(int attachmentIndex, OutputStream val) {
    try {
      ((Attachment) core.getAttachments().elementAt(attachmentIndex)).setOutputStream(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Cert store entries are TrustRequestCert objects kept in their own core list; removal and
   * indexing follow the same positional rules as the attachment list.
   */
  public void removeCertStoreAt(int certStoreIndex) {
    core.getCertStores().removeElementAt(certStoreIndex);
  }

  public void clearCertStores() {
    core.getCertStores().clear();
  }

  /**
   * Adds a TrustRequestCert made by its no-argument constructor; there is no overload that fills
   * fields on creation, so every field is set afterwards through the indexed setters.
   */
  public void addCertStore() {
    core.getCertStores().add(new TrustRequestCert());
  }

  public int getCertStoreCount() {
    return core.getCertStores().size();
  }

  /**
   * Returns the entry's accepted flag; setCertStoreAccepted writes the same flag, wrapping any
   * ApiException.
   */
  public boolean isCertStoreAccepted(int certStoreIndex) {
    return ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).isAccepted();
  }

  public void setCertStoreAccepted(int certStoreIndex, boolean val) {
    try {
      ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).setAccepted(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Reads the entry's issuer name; getter and setter both go to the issuer-name field of
   * TrustRequestCert.
   */
  public String getCertStoreIssuer(int certStoreIndex) {
    return ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).getIssuerName();
  }

  public void setCertStoreIssuer(int certStoreIndex, String val) {
    try {
      ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).setIssuerName(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCertStoreSerialNumber(int certStoreIndex) {
    return ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).getSerialNumber();
  }

  public void setCertStoreSerialNumber(int certStoreIndex, String val) {
    try {
      ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).setSerialNumber(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Reads the entry's content id field under the Certificate name; setCertStoreCertificate writes
   * the same field, so the pair stays consistent.
   */
  public String getCertStoreCertificate(int certStoreIndex) {
    return ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).getContentId();
  }

  public void setCertStoreCertificate(int certStoreIndex, String val) {
    try {
      ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).setContentId(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Returns the entry's key data bytes with no copy made here; getCertStoreDataAsString decodes
   * the same bytes.
   */
  public byte[] getCertStoreData(int certStoreIndex) {
    return ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).getKeyData();
  }

  /**
   * Same decoding rules as getAttachmentDataAsString: core string encoding, platform default when
   * that encoding is empty, and an unsupported charset reported as ConnectionClosedException
   * naming it.
   */
  public String getCertStoreDataAsString(int certStoreIndex) {
    String enc = core.getStringEncoding();
    try {
      byte[] b = ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).getKeyData();
      return !"".equals(enc) ? new String(b, enc) : new String(b);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
    catch (UnsupportedEncodingException ex) {
      throw new ConnectionClosedException(new ApiException("Cannot get CEMDetails_CertStore as String using charset '" + enc + "'. " + ex.getMessage()));
    }
  }

  /**
   * Clones the array before storing it as key data; null stays null.
   */
  public void setCertStoreData(int certStoreIndex, byte[] val) {
    try {
      ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).setKeyData(val != null ? val.clone() : null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setCertStoreData(int certStoreIndex, byte[] val, int cbval, int clen) {
    try {
      ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).setKeyData(StringUtil.copyRange(val, cbval, clen));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Encodes with String.getBytes, which uses the platform default charset rather than the core's
   * string encoding that getCertStoreDataAsString decodes with; text round-trips only when the two
   * charsets agree for it. A null val throws NullPointerException inside the try, which the
   * ApiException catch does not intercept.
   */
  public void setCertStoreDataAsString(int certStoreIndex, String val) {
    try {
      ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).setKeyData(val.getBytes());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * The entry's password is held as a plain String by TrustRequestCert and returned as is.
   */
  public String getCertStorePassword(int certStoreIndex) {
    return ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).getPassword();
  }

  public void setCertStorePassword(int certStoreIndex, String val) {
    try {
      ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).setPassword(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Returns the entry's cert format integer; this class has no name table for it, so callers work
   * with the raw number.
   */
  public int getCertStoreType(int certStoreIndex) {
    return ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).getCertFormat();
  }

  public void setCertStoreType(int certStoreIndex, int val) {
    try {
      ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).setCertFormat(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Alias is read from and written to the TrustRequestCert alias field with no conversion.
   */
  public String getCertStoreAlias(int certStoreIndex) {
    return ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).getAlias();
  }

  public void setCertStoreAlias(int certStoreIndex, String val) {
    try {
      ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).setAlias(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Reads the entry's cert usage integer under the IsPersisted name; setCertStoreIsPersisted
   * writes the same field.
   */
  public int getCertStoreIsPersisted(int certStoreIndex) {
    return ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).getCertUsage();
  }

  public void setCertStoreIsPersisted(int certStoreIndex, int val) {
    try {
      ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).setCertUsage(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Reads the entry's respond-by date string under the User name; the setter writes the same
   * field.
   */
  public String getCertStoreUser(int certStoreIndex) {
    return ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).getRespondByDate();
  }

  public void setCertStoreUser(int certStoreIndex, String val) {
    try {
      ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).setRespondByDate(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Reads the entry's response URL under the Subject name; setCertStoreSubject writes the same
   * field.
   */
  public String getCertStoreSubject(int certStoreIndex) {
    return ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).getResponseUrl();
  }

  public void setCertStoreSubject(int certStoreIndex, String val) {
    try {
      ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).setResponseUrl(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Reads the entry's rejection reason under the Location name; setCertStoreLocation writes the
   * same field.
   */
  public String getCertStoreLocation(int certStoreIndex) {
    return ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).getRejectionReason();
  }

  public void setCertStoreLocation(int certStoreIndex, String val) {
    try {
      ((TrustRequestCert) core.getCertStores().elementAt(certStoreIndex)).setRejectionReason(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Raw integer held by the core, seeded to 0 by the constructor; getCompressionFormatName turns
   * it into a label.
   */
  public int getCompressionFormat() {
    return core.getCompressionFormat();
  }

  /**
   * Maps the integer to a label: 0 gives NONE and 1 gives ZLIB. Any other value leaves the switch
   * and hits the throw, which the catch just below converts; for example a format of 5 reaches the
   * caller as ConnectionClosedException wrapping "The Enum value '5' is invalid."
   */
  public String getCompressionFormatName() {
    try {
      int format = this.getCompressionFormat();
      switch (format) {
        case 0: return "NONE".toString();
        case 1: return "ZLIB".toString();
      }
      throw new ApiException("The Enum value '" + format + "' is invalid.");
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * No range check happens here; any limit on the integer is enforced by the core, and its
   * ApiException is wrapped.
   */
  public void setCompressionFormat(int val) {
    try {
      core.setCompressionFormat(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Inverse of getCompressionFormatName, compared without regard to case, so zlib, Zlib and ZLIB
   * all store 1. A null or unknown label throws ApiException inside the try and is wrapped at
   * once. Failures inside setCompressionFormat are already wrapped by that method before they
   * return here.
   */
  public void setCompressionFormatName(String val) {
    try {
      if(val == null) throw new ApiException("The Enum string value can't be null.");
      if (val.equalsIgnoreCase("NONE")) {
        this.setCompressionFormat(0);
      }
      else if (val.equalsIgnoreCase("ZLIB")) {
        this.setCompressionFormat(1);
      }
      else {
        throw new ApiException("The Enum string value '" + val + "' is invalid.");
      }
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Cookies are Cookie objects in a separate core list and are indexed by position like
   * attachments.
   */
  public void removeCookieAt(int cookieIndex) {
    core.getCookies().removeElementAt(cookieIndex);
  }

  /**
   * Empties the cookie list, the same list addCookie adds to and getCertificateCount counts.
   */
  public void clearCertificates() {
    core.getCookies().clear();
  }

  /**
   * Adds a Cookie built by its no-argument constructor; since name and value have no setters in
   * this class, such a cookie keeps whatever name and value that constructor gives it.
   */
  public void addCookie() {
    core.getCookies().add(new Cookie());
  }

  /**
   * Builds the cookie with its name and value in one step; through this class these two fields can
   * only be read afterwards.
   */
  public void addCookie(String name, String value) {
    core.getCookies().add(new Cookie(name, value));
  }

  /**
   * Returns the size of the cookie list; it moves with addCookie, removeCookieAt and
   * clearCertificates.
   */
  public int getCertificateCount() {
    return core.getCookies().size();
  }

  /**
   * Name, value, path and the secure flag are read-only here; only domain and expires have
   * setters.
   */
  public String getCookieName(int cookieIndex) {
    return ((Cookie) core.getCookies().elementAt(cookieIndex)).getName();
  }

  public String getCookieValue(int cookieIndex) {
    return ((Cookie) core.getCookies().elementAt(cookieIndex)).getValue();
  }

  public String getCookieDomain(int cookieIndex) {
    return ((Cookie) core.getCookies().elementAt(cookieIndex)).getDomain();
  }

  /**
   * Changes the domain on the Cookie object fetched from the list; an ApiException from
   * Cookie.setDomain comes back wrapped.
   */
  public void setCookieDomain(int cookieIndex, String val) {
    try {
      ((Cookie) core.getCookies().elementAt(cookieIndex)).setDomain(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCookiePath(int cookieIndex) {
    return ((Cookie) core.getCookies().elementAt(cookieIndex)).getPath();
  }

  public boolean isCookieSecure(int cookieIndex) {
    return ((Cookie) core.getCookies().elementAt(cookieIndex)).isSecure();
  }

  public String getCookieExpires(int cookieIndex) {
    return ((Cookie) core.getCookies().elementAt(cookieIndex)).getExpires();
  }

  public void setCookieExpires(int cookieIndex, String val) {
    try {
      ((Cookie) core.getCookies().elementAt(cookieIndex)).setExpires(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Passes null to the core as the message object; the message accessors below then operate on
   * whatever getMessage returns from that point on.
   */
  public void clearMessageBody() {
    try {
      core.setMessage((MimeAttachment) null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Installs a new MimeAttachment from its no-argument constructor, ready for the content, name,
   * type and stream setters below.
   */
  public void setMessageBody() {
    try {
      core.setMessage(new MimeAttachment());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Replaces the whole message object with one built from a clone of encoded and the given content
   * type, so later writes to the caller's array do not reach it.
   */
  public void setMessageBody(byte[] encoded, String ContentType) {
    try {
      core.setMessage(new MimeAttachment(encoded != null ? encoded.clone() : null, ContentType));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Builds the message from a file name and content type; because this and the byte-array overload
   * both take two arguments, a call passing a bare null first needs a cast to pick one, or it does
   * not compile.
   */
  public void setMessageBody(String FileName, String ContentType) {
    try {
      core.setMessage(new MimeAttachment(FileName, ContentType));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Returns the current message's content with no copy made here.
   */
  public byte[] getMessageBody() {
    return core.getMessage().getContent();
  }

  /**
   * Changes only the content of the message object already held by the core, unlike the
   * two-argument overloads, which install a new MimeAttachment; the name and type set earlier on
   * that object are not touched by this method.
   */
  public void setMessageBody(byte[] val) {
    try {
      core.getMessage().setContent(val != null ? val.clone() : null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Stores the array that StringUtil.copyRange builds from val, cbval and clen as the message
   * content.
   */
  public void setMessageBody(byte[] val, int cbval, int clen) {
    try {
      core.getMessage().setContent(StringUtil.copyRange(val, cbval, clen));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Encodes with the platform default charset via String.getBytes; a null val throws
   * NullPointerException, which is not wrapped.
   */
  public void setMessageBodyAsString(String val) {
    try {
      core.getMessage().setContent(val.getBytes());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Message name is read from the MimeAttachment file name field.
   */
  public String getMessageName() {
    return core.getMessage().getFileName();
  }

  public void setMessageName(String val) {
    try {
      core.getMessage().setFileName(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Message type is the MimeAttachment content type, the same value the two-argument
   * setMessageBody overloads pass at construction.
   */
  public String getMessageType() {
    return core.getMessage().getContentType();
  }

  public void setMessageType(String val) {
    try {
      core.getMessage().setContentType(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Returns the message object's InputStream; nothing in this class reads or closes it.
   */
  public InputStream getMessageStream() {
    return core.getMessage().getInputStream();
  }

  public void setMessageStream(InputStream val) {
    try {
      core.getMessage().setInputStream(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * The message subject is stored in the MimeAttachment description field; it is distinct from the
   * subject header setting, which the core holds separately.
   */
  public String getMessageSubject() {
    return core.getMessage().getDescription();
  }

  public void setMessageSubject(String val) {
    try {
      core.getMessage().setDescription(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public OutputStream getMessageOutputStream() {
    return core.getMessage().getOutputStream();
  }

  /**
   * Stores the OutputStream on the message object; no copy or wrapper is made here.
   */
  public void setMessageOutputStream(OutputStream val) {
    try {
      core.getMessage().setOutputStream(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * From and to addresses are plain strings in the core; this class does no format checks on them.
   */
  public String getFromAddress() {
    return core.getFromAddress();
  }

  public void setFromAddress(String val) {
    try {
      core.setFromAddress(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getToAddress() {
    return core.getToAddress();
  }

  public void setToAddress(String val) {
    try {
      core.setToAddress(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Hands null to the core as the firewall settings; the firewall accessors then operate on
   * whatever getFirewall returns afterwards.
   */
  public void clearFirewall() {
    try {
      core.setFirewall((FirewallSettings) null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Installs FirewallSettings from its no-argument constructor; no overload takes host or port, so
   * those go through setFirewallHost and setFirewallPort afterwards.
   */
  public void setFirewall() {
    try {
      core.setFirewall(new FirewallSettings());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Auto-detect flag read from the firewall settings object; its setter writes the same object.
   */
  public boolean isFirewallAutoDetect() {
    return core.getFirewall().isAutoDetect();
  }

  public void setFirewallAutoDetect(boolean val) {
    try {
      core.getFirewall().setAutoDetect(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Raw firewall type integer; getFirewallTypeName gives its label.
   */
  public int getFirewallType() {
    return core.getFirewall().getType();
  }

  /**
   * Labels: 0 NONE, 1 TUNNEL, 2 SOCKS4, 3 SOCKS5, 10 SOCKS4A. The codes have a gap, so 4 through 9
   * and anything above 10 fall to the throw; a type of 4 surfaces as ConnectionClosedException
   * wrapping "The Enum value '4' is invalid."
   */
  public String getFirewallTypeName() {
    try {
      int type = this.getFirewallType();
      switch (type) {
        case 0: return "NONE".toString();
        case 1: return "TUNNEL".toString();
        case 2: return "SOCKS4".toString();
        case 3: return "SOCKS5".toString();
        case 10: return "SOCKS4A".toString();
      }
      throw new ApiException("The Enum value '" + type + "' is invalid.");
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setFirewallType(int val) {
    try {
      core.getFirewall().setType(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Case-insensitive reverse mapping. equalsIgnoreCase compares whole strings, so testing SOCKS4
   * before SOCKS4A never lets socks4a match the shorter label; socks4a stores 10.
   */
  public void setFirewallTypeName(String val) {
    try {
      if(val == null) throw new ApiException("The Enum string value can't be null.");
      if (val.equalsIgnoreCase("NONE")) {
        this.setFirewallType(0);
      }
      else if (val.equalsIgnoreCase("TUNNEL")) {
        this.setFirewallType(1);
      }
      else if (val.equalsIgnoreCase("SOCKS4")) {
        this.setFirewallType(2);
      }
      else if (val.equalsIgnoreCase("SOCKS5")) {
        this.setFirewallType(3);
      }
      else if (val.equalsIgnoreCase("SOCKS4A")) {
        this.setFirewallType(10);
      }
      else {
        throw new ApiException("The Enum string value '" + val + "' is invalid.");
      }
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getFirewallHost() {
    return core.getFirewall().getHost();
  }

  public void setFirewallHost(String val) {
    try {
      core.getFirewall().setHost(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getFirewallUser() {
    return core.getFirewall().getUser();
  }

  public void setFirewallUser(String val) {
    try {
      core.getFirewall().setUser(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Port is an int passed through without a range check here; any limit belongs to the firewall
   * object.
   */
  public int getFirewallPort() {
    return core.getFirewall().getPort();
  }

  public void setFirewallPort(int val) {
    try {
      core.getFirewall().setPort(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Firewall user and password are plain strings on the settings object, read and written without
   * conversion.
   */
  public String getFirewallPassword() {
    return core.getFirewall().getPassword();
  }

  public void setFirewallPassword(String val) {
    try {
      core.getFirewall().setPassword(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Log directory and log file are two separate core strings; each has its own getter and setter.
   */
  public String getLogDirectory() {
    return core.getLogDirectory();
  }

  public void setLogDirectory(String val) {
    try {
      core.setLogDirectory(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getLogFile() {
    return core.getLogFile();
  }

  public void setLogFile(String val) {
    try {
      core.setLogFile(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * The log level is handled as text in both directions and seeded to an empty string by the
   * constructor; unlike the integer settings there is no name table here.
   */
  public String getLogLevel() {
    return core.getLogLevelText();
  }

  public void setLogLevel(String val) {
    try {
      core.setLogLevelText(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Read-only and taken from the core directly; it does not read getProxy(), so it is a separate
   * value from the Server argument that setProxy passes into ProxySettings.
   */
  public String getProxyServer() {
    return core.getProxyServer();
  }

  /**
   * The proxy port here is a core string, seeded empty, distinct from the int Port that setProxy
   * passes into ProxySettings.
   */
  public String getProxyPort() {
    return core.getProxyPort();
  }

  public void setProxyPort(String val) {
    try {
      core.setProxyPort(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Free-form string read from the core without parsing; the constructor seeds it through
   * setCompressionPort.
   */
  public String getCompressionPort() {
    return core.getCompressionPort();
  }

  public void setCompressionPort(String val) {
    try {
      core.setCompressionPort(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Passes null to the core as the signing certificate; the SigningCertificate accessors then use
   * whatever getSigningCertificate returns.
   */
  public void clearSigningCertificate() {
    try {
      core.setSigningCertificate((SigningCertificate) null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Installs a SigningCertificate from its no-argument constructor; its data and name can then be
   * set through the accessors below.
   */
  public void setSigningCertificate() {
    try {
      core.setSigningCertificate(new SigningCertificate());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Builds the signing certificate from a name and a clone of data; a null data array is passed on
   * as null.
   */
  public void setSigningCertificate(String name, byte[] data) {
    try {
      core.setSigningCertificate(new SigningCertificate(name, data != null ? data.clone() : null));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Returns SigningCertificate.getData with no copy made here.
   */
  public byte[] getSigningCertificateData() {
    return core.getSigningCertificate().getData();
  }

  public void setSigningCertificateData(byte[] val) {
    try {
      core.getSigningCertificate().setData(val != null ? val.clone() : null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Stores the array that StringUtil.copyRange builds from val, cbval and clen as the signing
   * certificate data.
   */
  public void setSigningCertificateData(byte[] val, int cbval, int clen) {
    try {
      core.getSigningCertificate().setData(StringUtil.copyRange(val, cbval, clen));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Platform default charset via String.getBytes; a null val throws NullPointerException
   * unwrapped.
   */
  public void setSigningCertificateDataAsString(String val) {
    try {
      core.getSigningCertificate().setData(val.getBytes());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Key length, algorithm, issuer, subject, serial number, thumbprint and expiration have no
   * setters here, so their values come from the SigningCertificate object itself.
   */
  public int getSigningCertificateKeyLength() {
    return core.getSigningCertificate().getKeyLength();
  }

  public String getSigningCertificateAlgorithm() {
    return core.getSigningCertificate().getAlgorithm();
  }

  /**
   * Mode is a raw integer with no label table in this class.
   */
  public int getSigningCertificateMode() {
    return core.getSigningCertificate().getMode();
  }

  public void setSigningCertificateMode(int val) {
    try {
      core.getSigningCertificate().setMode(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSigningCertificateName() {
    return core.getSigningCertificate().getName();
  }

  public void setSigningCertificateName(String val) {
    try {
      core.getSigningCertificate().setName(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSigningCertificateIssuer() {
    return core.getSigningCertificate().getIssuer();
  }

  public String getSigningCertificateSubject() {
    return core.getSigningCertificate().getSubject();
  }

  public String getSigningCertificateSerialNumber() {
    return core.getSigningCertificate().getSerialNumber();
  }

  public String getSigningCertificateThumbprint() {
    return core.getSigningCertificate().getThumbprint();
  }

  public String getSigningCertificateExpiration() {
    return core.getSigningCertificate().getExpiration();
  }

  /**
   * Receipt-to is a core string seeded empty by the constructor.
   */
  public String getReceiptTo() {
    return core.getReceiptTo();
  }

  public void setReceiptTo(String val) {
    try {
      core.setReceiptTo(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Not among the values the constructor seeds, so a new instance reports whatever the core starts
   * with.
   */
  public String getReceiptDeliveryOption() {
    return core.getReceiptDeliveryOption();
  }

  public void setReceiptDeliveryOption(String val) {
    try {
      core.setReceiptDeliveryOption(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Subject header is a core string seeded empty; it is separate from the message subject, which
   * lives on the MimeAttachment description.
   */
  public String getSubjectHeader() {
    return core.getSubjectHeader();
  }

  public void setSubjectHeader(String val) {
    try {
      core.setSubjectHeader(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Passes null to the core as the proxy settings; the proxy accessors then use whatever getProxy
   * returns.
   */
  public void clearProxy() {
    try {
      core.setProxy((ProxySettings) null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Installs ProxySettings built with no arguments.
   */
  public void setProxy() {
    try {
      core.setProxy(new ProxySettings());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Builds ProxySettings from server and port only; the four-argument overload adds user and
   * password in the same step.
   */
  public void setProxy(String Server, int Port) {
    try {
      core.setProxy(new ProxySettings(Server, Port));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setProxy(String Server, int Port, String User, String Password) {
    try {
      core.setProxy(new ProxySettings(Server, Port, User, Password));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Raw auth scheme integer; getProxyAuthSchemeName gives its label.
   */
  public int getProxyAuthScheme() {
    return core.getProxy().getAuthScheme();
  }

  /**
   * Labels run 0 BASIC, 1 DIGEST, 2 PROPRIETARY, 3 NONE, 4 NTLM, 5 NEGOTIATE with no gaps. NONE is
   * 3, not 0, so a scheme of 0 reads as BASIC; 6 or a negative number is rejected as invalid.
   */
  public String getProxyAuthSchemeName() {
    try {
      int scheme = this.getProxyAuthScheme();
      switch (scheme) {
        case 0: return "BASIC".toString();
        case 1: return "DIGEST".toString();
        case 2: return "PROPRIETARY".toString();
        case 3: return "NONE".toString();
        case 4: return "NTLM".toString();
        case 5: return "NEGOTIATE".toString();
      }
      throw new ApiException("The Enum value '" + scheme + "' is invalid.");
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setProxyAuthScheme(int val) {
    try {
      core.getProxy().setAuthScheme(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Case-insensitive reverse mapping; for example ntlm stores 4 and none stores 3. Null and
   * unknown labels throw ApiException, which is wrapped.
   */
  public void setProxyAuthSchemeName(String val) {
    try {
      if(val == null) throw new ApiException("The Enum string value can't be null.");
      if (val.equalsIgnoreCase("BASIC")) {
        this.setProxyAuthScheme(0);
      }
      else if (val.equalsIgnoreCase("DIGEST")) {
        this.setProxyAuthScheme(1);
      }
      else if (val.equalsIgnoreCase("PROPRIETARY")) {
        this.setProxyAuthScheme(2);
      }
      else if (val.equalsIgnoreCase("NONE")) {
        this.setProxyAuthScheme(3);
      }
      else if (val.equalsIgnoreCase("NTLM")) {
        this.setProxyAuthScheme(4);
      }
      else if (val.equalsIgnoreCase("NEGOTIATE")) {
        this.setProxyAuthScheme(5);
      }
      else {
        throw new ApiException("The Enum string value '" + val + "' is invalid.");
      }
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Auto-detect flag for the proxy, separate from the firewall's own auto-detect flag.
   */
  public boolean isProxyAutoDetect() {
    return core.getProxy().isAutoDetect();
  }

  public void setProxyAutoDetect(boolean val) {
    try {
      core.getProxy().setAutoDetect(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Authorization header string stored on the proxy settings object without conversion.
   */
  public String getProxyAuthorization() {
    return core.getProxy().getAuthorizationHeader();
  }

  public void setProxyAuthorization(String val) {
    try {
      core.getProxy().setAuthorizationHeader(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Fallback scheme is a raw integer; no label table exists for it here, unlike the auth scheme.
   */
  public int getProxyFallbackScheme() {
    return core.getProxy().getFallbackScheme();
  }

  public void setProxyFallbackScheme(int val) {
    try {
      core.getProxy().setFallbackScheme(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getProxyUser() {
    return core.getProxy().getUser();
  }

  public void setProxyUser(String val) {
    try {
      core.getProxy().setUser(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Reads the proxy's SSL mode integer under the WindowsMode name; getProxyWindowsModeName labels
   * it.
   */
  public int getProxyWindowsMode() {
    return core.getProxy().getSslMode();
  }

  /**
   * Labels: 0 AUTOMATIC, 1 ALWAYS, 2 NEVER, 3 TUNNEL. TUNNEL is 3 here but 1 in the firewall type
   * table, so the two numeric codes cannot be mixed.
   */
  public String getProxyWindowsModeName() {
    try {
      int mode = this.getProxyWindowsMode();
      switch (mode) {
        case 0: return "AUTOMATIC".toString();
        case 1: return "ALWAYS".toString();
        case 2: return "NEVER".toString();
        case 3: return "TUNNEL".toString();
      }
      throw new ApiException("The Enum value '" + mode + "' is invalid.");
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setProxyWindowsMode(int val) {
    try {
      core.getProxy().setSslMode(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Reverse mapping into setProxyWindowsMode, which writes the SSL mode; case is ignored, so
   * always stores 1.
   */
  public void setProxyWindowsModeName(String val) {
    try {
      if(val == null) throw new ApiException("The Enum string value can't be null.");
      if (val.equalsIgnoreCase("AUTOMATIC")) {
        this.setProxyWindowsMode(0);
      }
      else if (val.equalsIgnoreCase("ALWAYS")) {
        this.setProxyWindowsMode(1);
      }
      else if (val.equalsIgnoreCase("NEVER")) {
        this.setProxyWindowsMode(2);
      }
      else if (val.equalsIgnoreCase("TUNNEL")) {
        this.setProxyWindowsMode(3);
      }
      else {
        throw new ApiException("The Enum string value '" + val + "' is invalid.");
      }
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Domain string on the proxy settings object, passed through unchanged.
   */
  public String getProxyDomain() {
    return core.getProxy().getDomain();
  }

  public void setProxyDomain(String val) {
    try {
      core.getProxy().setDomain(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Passes null to the core as key material; the key material accessors then use whatever
   * getKeyMaterial returns.
   */
  public void clearKeyMaterial() {
    try {
      core.setKeyMaterial((CertificateInfo) null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Installs an empty CertificateInfo from its no-argument constructor.
   */
  public void setKeyMaterial() {
    try {
      core.setKeyMaterial(new CertificateInfo());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Builds the key material from an alias string alone.
   */
  public void setKeyMaterial(String alias) {
    try {
      core.setKeyMaterial(new CertificateInfo(alias));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Builds the key material from a clone of Data; later changes to the caller's array do not reach
   * it.
   */
  public void setKeyMaterial(byte[] Data) {
    try {
      core.setKeyMaterial(new CertificateInfo(Data != null ? Data.clone() : null));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * The int-first overloads forward every argument to the matching CertificateInfo constructor in
   * the same order; byte-array arguments are cloned, strings are passed as given. Java picks the
   * overload by static types, so a bare null in a position that is String in one overload and
   * byte[] in another makes the call ambiguous.
   */
  public void setKeyMaterial(int ModeHolder, String ModeProp, String ArgHolder, String ArgProp) {
    try {
      core.setKeyMaterial(new CertificateInfo(ModeHolder, ModeProp, ArgHolder, ArgProp));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * The five-argument form adds a store string as the last argument.
   */
  public void setKeyMaterial(int ModeHolder, String ModeProp, String ArgHolder, String ArgProp, String Store) {
    try {
      core.setKeyMaterial(new CertificateInfo(ModeHolder, ModeProp, ArgHolder, ArgProp, Store));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Same as the four-string form except the last argument is a byte array, which is cloned.
   */
  public void setKeyMaterial(int ModeHolder, String ModeProp, String ArgHolder, byte[] ArgProp) {
    try {
      core.setKeyMaterial(new CertificateInfo(ModeHolder, ModeProp, ArgHolder, ArgProp != null ? ArgProp.clone() : null));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Here the second argument is the byte array; it is cloned, and the remaining strings pass
   * through.
   */
  public void setKeyMaterial(int ModeHolder, byte[] ModeProp, String ArgHolder, String ArgProp) {
    try {
      core.setKeyMaterial(new CertificateInfo(ModeHolder, ModeProp != null ? ModeProp.clone() : null, ArgHolder, ArgProp));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setKeyMaterial(int ModeHolder, byte[] ModeProp, String ArgHolder, String ArgProp, String Store) {
    try {
      core.setKeyMaterial(new CertificateInfo(ModeHolder, ModeProp != null ? ModeProp.clone() : null, ArgHolder, ArgProp, Store));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Both byte-array arguments are cloned independently; a null in either position stays null.
   */
  public void setKeyMaterial(int ModeHolder, byte[] ModeProp, String ArgHolder, byte[] ArgProp) {
    try {
      core.setKeyMaterial(new CertificateInfo(ModeHolder, ModeProp != null ? ModeProp.clone() : null, ArgHolder, ArgProp != null ? ArgProp.clone() : null));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Alias of the key material object; there is no setter for it in this class.
   */
  public String getKeyMaterialAlias() {
    return core.getKeyMaterial().getAlias();
  }

  /**
   * Returns CertificateInfo.getEncoded, the field setKeyMaterialData and
   * setKeyMaterialDataAsString write, with no copy made here.
   */
  public byte[] getKeyMaterialData() {
    return core.getKeyMaterial().getEncoded();
  }

  public void setKeyMaterialData(byte[] val) {
    try {
      core.getKeyMaterial().setEncoded(val != null ? val.clone() : null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * copyRange builds the stored array from val, cbval and clen.
   */
  public void setKeyMaterialData(byte[] val, int cbval, int clen) {
    try {
      core.getKeyMaterial().setEncoded(StringUtil.copyRange(val, cbval, clen));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Platform default charset via String.getBytes; a null val throws NullPointerException
   * unwrapped.
   */
  public void setKeyMaterialDataAsString(String val) {
    try {
      core.getKeyMaterial().setEncoded(val.getBytes());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Password, store path, location, user, persisted flag, format and path of the key material have
   * no setters in this class.
   */
  public String getKeyMaterialPassword() {
    return core.getKeyMaterial().getPassword();
  }

  public String getKeyMaterialSubject() {
    return core.getKeyMaterial().getSubject();
  }

  public void setKeyMaterialSubject(String val) {
    try {
      core.getKeyMaterial().setSubject(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getKeyMaterialStore() {
    return core.getKeyMaterial().getStorePath();
  }

  public String getKeyMaterialLocation() {
    return core.getKeyMaterial().getLocation();
  }

  /**
   * Serial has both getter and setter here, unlike the serial text further down, which is
   * read-only.
   */
  public String getKeyMaterialSerial() {
    return core.getKeyMaterial().getSerial();
  }

  public void setKeyMaterialSerial(String val) {
    try {
      core.getKeyMaterial().setSerial(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getKeyMaterialUser() {
    return core.getKeyMaterial().getUser();
  }

  public boolean isKeyMaterialPersisted() {
    return core.getKeyMaterial().isPersisted();
  }

  public String getKeyMaterialFormat() {
    return core.getKeyMaterial().getFormat();
  }

  public String getKeyMaterialPath() {
    return core.getKeyMaterial().getPath();
  }

  /**
   * Usage as text; getKeyMaterialCertUsageCode gives the integer form, which has no setter here.
   */
  public String getKeyMaterialCertUsage() {
    return core.getKeyMaterial().getUsage();
  }

  public void setKeyMaterialCertUsage(String val) {
    try {
      core.getKeyMaterial().setUsage(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getKeyMaterialCertUsageCode() {
    return core.getKeyMaterial().getUsageCode();
  }

  public String getKeyMaterialCertType() {
    return core.getKeyMaterial().getType();
  }

  public String getKeyMaterialCertStatus() {
    return core.getKeyMaterial().getStatus();
  }

  /**
   * Cert bytes are a separate CertificateInfo field from the encoded data; each has its own family
   * of setters.
   */
  public byte[] getKeyMaterialCertBytes() {
    return core.getKeyMaterial().getCertBytes();
  }

  public void setKeyMaterialCertBytes(byte[] val) {
    try {
      core.getKeyMaterial().setCertBytes(val != null ? val.clone() : null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setKeyMaterialCertBytes(byte[] val, int cbval, int clen) {
    try {
      core.getKeyMaterial().setCertBytes(StringUtil.copyRange(val, cbval, clen));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setKeyMaterialCertBytesAsString(String val) {
    try {
      core.getKeyMaterial().setCertBytes(val.getBytes());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getKeyMaterialCertName() {
    return core.getKeyMaterial().getName();
  }

  public void setKeyMaterialCertName(String val) {
    try {
      core.getKeyMaterial().setName(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Reads the CertificateInfo store type under the CertMode name.
   */
  public int getKeyMaterialCertMode() {
    return core.getKeyMaterial().getStoreType();
  }

  /**
   * Store type labels run 0 USER through 22 BCFKSBLOB, then 99 AUTO. Values 23 to 98 are not
   * listed, so they fall to the throw: 23 reaches the caller as ConnectionClosedException wrapping
   * "The Enum value '23' is invalid.", while 6 gives PEMKEY_FILE.
   */
  public String getKeyMaterialCertModeName() {
    try {
      int mode = this.getKeyMaterialCertMode();
      switch (mode) {
        case 0: return "USER".toString();
        case 1: return "MACHINE".toString();
        case 2: return "PFXFILE".toString();
        case 3: return "PFXBLOB".toString();
        case 4: return "JKSFILE".toString();
        case 5: return "JKSBLOB".toString();
        case 6: return "PEMKEY_FILE".toString();
        case 7: return "PEMKEY_BLOB".toString();
        case 8: return "PUBLIC_KEY_FILE".toString();
        case 9: return "PUBLIC_KEY_BLOB".toString();
        case 10: return "SSHPUBLIC_KEY_BLOB".toString();
        case 11: return "P7BFILE".toString();
        case 12: return "P7BBLOB".toString();
        case 13: return "SSHPUBLIC_KEY_FILE".toString();
        case 14: return "PPKFILE".toString();
        case 15: return "PPKBLOB".toString();
        case 16: return "XMLFILE".toString();
        case 17: return "XMLBLOB".toString();
        case 18: return "JWKFILE".toString();
        case 19: return "JWKBLOB".toString();
        case 20: return "SECURITY_KEY".toString();
        case 21: return "BCFKSFILE".toString();
        case 22: return "BCFKSBLOB".toString();
        case 99: return "AUTO".toString();
      }
      throw new ApiException("The Enum value '" + mode + "' is invalid.");
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setKeyMaterialCertMode(int val) {
    try {
      core.getKeyMaterial().setStoreType(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Case-insensitive reverse of the table above. The labels are tested in table order and all are
   * distinct, so the order does not change the result: auto is compared against the 23 earlier
   * labels before it stores 99.
   */
  public void setKeyMaterialCertModeName(String val) {
    try {
      if(val == null) throw new ApiException("The Enum string value can't be null.");
      if (val.equalsIgnoreCase("USER")) {
        this.setKeyMaterialCertMode(0);
      }
      else if (val.equalsIgnoreCase("MACHINE")) {
        this.setKeyMaterialCertMode(1);
      }
      else if (val.equalsIgnoreCase("PFXFILE")) {
        this.setKeyMaterialCertMode(2);
      }
      else if (val.equalsIgnoreCase("PFXBLOB")) {
        this.setKeyMaterialCertMode(3);
      }
      else if (val.equalsIgnoreCase("JKSFILE")) {
        this.setKeyMaterialCertMode(4);
      }
      else if (val.equalsIgnoreCase("JKSBLOB")) {
        this.setKeyMaterialCertMode(5);
      }
      else if (val.equalsIgnoreCase("PEMKEY_FILE")) {
        this.setKeyMaterialCertMode(6);
      }
      else if (val.equalsIgnoreCase("PEMKEY_BLOB")) {
        this.setKeyMaterialCertMode(7);
      }
      else if (val.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        this.setKeyMaterialCertMode(8);
      }
      else if (val.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        this.setKeyMaterialCertMode(9);
      }
      else if (val.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        this.setKeyMaterialCertMode(10);
      }
      else if (val.equalsIgnoreCase("P7BFILE")) {
        this.setKeyMaterialCertMode(11);
      }
      else if (val.equalsIgnoreCase("P7BBLOB")) {
        this.setKeyMaterialCertMode(12);
      }
      else if (val.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        this.setKeyMaterialCertMode(13);
      }
      else if (val.equalsIgnoreCase("PPKFILE")) {
        this.setKeyMaterialCertMode(14);
      }
      else if (val.equalsIgnoreCase("PPKBLOB")) {
        this.setKeyMaterialCertMode(15);
      }
      else if (val.equalsIgnoreCase("XMLFILE")) {
        this.setKeyMaterialCertMode(16);
      }
      else if (val.equalsIgnoreCase("XMLBLOB")) {
        this.setKeyMaterialCertMode(17);
      }
      else if (val.equalsIgnoreCase("JWKFILE")) {
        this.setKeyMaterialCertMode(18);
      }
      else if (val.equalsIgnoreCase("JWKBLOB")) {
        this.setKeyMaterialCertMode(19);
      }
      else if (val.equalsIgnoreCase("SECURITY_KEY")) {
        this.setKeyMaterialCertMode(20);
      }
      else if (val.equalsIgnoreCase("BCFKSFILE")) {
        this.setKeyMaterialCertMode(21);
      }
      else if (val.equalsIgnoreCase("BCFKSBLOB")) {
        this.setKeyMaterialCertMode(22);
      }
      else if (val.equalsIgnoreCase("AUTO")) {
        this.setKeyMaterialCertMode(99);
      }
      else {
        throw new ApiException("The Enum string value '" + val + "' is invalid.");
      }
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Store password of the key material, read and written as a plain string.
   */
  public String getKeyMaterialCertPassword() {
    return core.getKeyMaterial().getStorePassword();
  }

  public void setKeyMaterialCertPassword(String val) {
    try {
      core.getKeyMaterial().setStorePassword(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Issuer, subject name, email and organization are read-only here, whereas the subject unit has
   * a setter.
   */
  public String getKeyMaterialCertIssuer() {
    return core.getKeyMaterial().getIssuer();
  }

  public String getKeyMaterialCertSubjectName() {
    return core.getKeyMaterial().getSubjectName();
  }

  public String getKeyMaterialCertSubjectEmail() {
    return core.getKeyMaterial().getSubjectEmail();
  }

  public String getKeyMaterialCertSubjectOrg() {
    return core.getKeyMaterial().getSubjectOrg();
  }

  public String getKeyMaterialCertSubjectUnit() {
    return core.getKeyMaterial().getSubjectUnit();
  }

  public void setKeyMaterialCertSubjectUnit(String val) {
    try {
      core.getKeyMaterial().setSubjectUnit(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Version is an integer passed through unchanged in both directions.
   */
  public int getKeyMaterialCertVersion() {
    return core.getKeyMaterial().getVersion();
  }

  public void setKeyMaterialCertVersion(int val) {
    try {
      core.getKeyMaterial().setVersion(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getKeyMaterialCertSerialText() {
    return core.getKeyMaterial().getSerialText();
  }

  /**
   * Recipient certificates are CertificateInfo objects in their own core list, indexed by position
   * like the attachment list.
   */
  public void removeRecipientCertAt(int recipientCertIndex) {
    core.getRecipientCerts().removeElementAt(recipientCertIndex);
  }

  public void clearRecipientCerts() {
    core.getRecipientCerts().clear();
  }

  /**
   * The add overloads have no try block, so any exception from the CertificateInfo constructor or
   * from the list passes to the caller as is, whereas setKeyMaterial and the other
   * single-certificate setters wrap ApiException.
   */
  public void addRecipientCert() {
    core.getRecipientCerts().add(new CertificateInfo());
  }

  public void addRecipientCert(String alias) {
    core.getRecipientCerts().add(new CertificateInfo(alias));
  }

  /**
   * Clones data before building the entry; null is passed as null.
   */
  public void addRecipientCert(byte[] data) {
    core.getRecipientCerts().add(new CertificateInfo(data != null ? data.clone() : null));
  }

  /**
   * The int-first add overloads mirror the setKeyMaterial overloads argument for argument, so the
   * same null ambiguity applies where a String and a byte[] position meet.
   */
  public void addRecipientCert(int mode, String argName, String issuer, String serialNumber) {
    core.getRecipientCerts().add(new CertificateInfo(mode, argName, issuer, serialNumber));
  }

  public void addRecipientCert(int mode, String argName, String issuer, String subject, String store) {
    core.getRecipientCerts().add(new CertificateInfo(mode, argName, issuer, subject, store));
  }

  public void addRecipientCert(int mode, String argName, String argName2, byte[] data) {
    core.getRecipientCerts().add(new CertificateInfo(mode, argName, argName2, data != null ? data.clone() : null));
  }

  public void addRecipientCert(int mode, byte[] data, String argName, String argName2) {
    core.getRecipientCerts().add(new CertificateInfo(mode, data != null ? data.clone() : null, argName, argName2));
  }

  public void addRecipientCert(int mode, byte[] data, String argName, String argName2, String argName3) {
    core.getRecipientCerts().add(new CertificateInfo(mode, data != null ? data.clone() : null, argName, argName2, argName3));
  }

  /**
   * Both arrays are cloned separately before the entry is built.
   */
  public void addRecipientCert(int mode, byte[] data, String argName, byte[] data2) {
    core.getRecipientCerts().add(new CertificateInfo(mode, data != null ? data.clone() : null, argName, data2 != null ? data2.clone() : null));
  }

  /**
   * Size of the recipient certificate list.
   */
  public int getRecipientCertCount() {
    return core.getRecipientCerts().size();
  }

  public String getRecipientCertAlias(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getAlias();
  }

  /**
   * Returns the entry's encoded bytes without copying them here.
   */
  public byte[] getRecipientCertData(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getEncoded();
  }

  /**
   * Decodes the encoded bytes with the core string encoding, or the platform default when it is
   * empty; an unsupported charset comes back as ConnectionClosedException naming it and the
   * RecipientCerts_Encoded label.
   */
  public String getRecipientCertDataAsString(int recipientCertIndex) {
    String enc = core.getStringEncoding();
    try {
      byte[] b = ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getEncoded();
      return !"".equals(enc) ? new String(b, enc) : new String(b);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
    catch (UnsupportedEncodingException ex) {
      throw new ConnectionClosedException(new ApiException("Cannot get RecipientCerts_Encoded as String using charset '" + enc + "'. " + ex.getMessage()));
    }
  }

  /**
   * Clones val, so the stored bytes are independent of the caller's array.
   */
  public void setRecipientCertData(int recipientCertIndex, byte[] val) {
    try {
      ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).setEncoded(val != null ? val.clone() : null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setRecipientCertData(int recipientCertIndex, byte[] val, int cbval, int clen) {
    try {
      ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).setEncoded(StringUtil.copyRange(val, cbval, clen));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Platform default charset via String.getBytes, not the core encoding that
   * getRecipientCertDataAsString decodes with.
   */
  public void setRecipientCertDataAsString(int recipientCertIndex, String val) {
    try {
      ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).setEncoded(val.getBytes());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Password, store, location, user, persisted flag, format and path of an entry have no setters
   * here.
   */
  public String getRecipientCertPassword(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getPassword();
  }

  public String getRecipientCertSubject(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getSubject();
  }

  public void setRecipientCertSubject(int recipientCertIndex, String val) {
    try {
      ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).setSubject(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getRecipientCertStore(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getStorePath();
  }

  public String getRecipientCertLocation(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getLocation();
  }

  public String getRecipientCertSerial(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getSerial();
  }

  public void setRecipientCertSerial(int recipientCertIndex, String val) {
    try {
      ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).setSerial(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getRecipientCertUser(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getUser();
  }

  public boolean isRecipientCertPersisted(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).isPersisted();
  }

  public String getRecipientCertFormat(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getFormat();
  }

  public String getRecipientCertPath(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getPath();
  }

  /**
   * Usage text with a setter; the integer usage code below is read-only.
   */
  public String getRecipientCertUsage(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getUsage();
  }

  public void setRecipientCertUsage(int recipientCertIndex, String val) {
    try {
      ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).setUsage(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getRecipientCertUsageCode(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getUsageCode();
  }

  public String getRecipientCertType(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getType();
  }

  public String getRecipientCertStatus(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getStatus();
  }

  /**
   * Returns the entry's cert bytes, a separate field from its encoded data.
   */
  public byte[] getRecipientCertBytes(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getCertBytes();
  }

  /**
   * Same decoding rules as getRecipientCertDataAsString, but on the cert bytes; the error text
   * names RecipientCerts_Store.
   */
  public String getRecipientCertBytesAsString(int recipientCertIndex) {
    String enc = core.getStringEncoding();
    try {
      byte[] b = ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getCertBytes();
      return !"".equals(enc) ? new String(b, enc) : new String(b);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
    catch (UnsupportedEncodingException ex) {
      throw new ConnectionClosedException(new ApiException("Cannot get RecipientCerts_Store as String using charset '" + enc + "'. " + ex.getMessage()));
    }
  }

  public void setRecipientCertBytes(int recipientCertIndex, byte[] val) {
    try {
      ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).setCertBytes(val != null ? val.clone() : null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setRecipientCertBytes(int recipientCertIndex, byte[] val, int cbval, int clen) {
    try {
      ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).setCertBytes(StringUtil.copyRange(val, cbval, clen));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Platform default charset via String.getBytes; a null val throws NullPointerException
   * unwrapped.
   */
  public void setRecipientCertBytesAsString(int recipientCertIndex, String val) {
    try {
      ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).setCertBytes(val.getBytes());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getRecipientCertName(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getName();
  }

  public void setRecipientCertName(int recipientCertIndex, String val) {
    try {
      ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).setName(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Raw store type integer under the Mode name; unlike the single certificate slots there is no
   * label pair for it in this list.
   */
  public int getRecipientCertMode(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getStoreType();
  }

  public void setRecipientCertMode(int recipientCertIndex, int val) {
    try {
      ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).setStoreType(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Reads the entry's store password under the Issuer name; setRecipientCertIssuer writes that
   * same field.
   */
  public String getRecipientCertIssuer(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getStorePassword();
  }

  public void setRecipientCertIssuer(int recipientCertIndex, String val) {
    try {
      ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).setStorePassword(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Returns the entry's issuer under the PasswordText name; it has no setter.
   */
  public String getRecipientCertPasswordText(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getIssuer();
  }

  public String getRecipientCertSubjectName(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getSubjectName();
  }

  public String getRecipientCertSubjectEmail(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getSubjectEmail();
  }

  public String getRecipientCertSubjectOrg(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getSubjectOrg();
  }

  /**
   * Among subject name, email, organization and unit, only the unit has a setter for list entries.
   */
  public String getRecipientCertSubjectUnit(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getSubjectUnit();
  }

  public void setRecipientCertSubjectUnit(int recipientCertIndex, String val) {
    try {
      ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).setSubjectUnit(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getRecipientCertVersion(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getVersion();
  }

  public void setRecipientCertVersion(int recipientCertIndex, int val) {
    try {
      ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).setVersion(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Serial text is read-only, separate from the serial that getRecipientCertSerial and its setter
   * handle.
   */
  public String getRecipientCertSerialText(int recipientCertIndex) {
    return ((CertificateInfo) core.getRecipientCerts().elementAt(recipientCertIndex)).getSerialText();
  }

  /**
   * Alias string held directly by the core and seeded empty by the constructor; distinct from
   * getSenderCertificateAlias, which reads the alias of the sender certificate object.
   */
  public String getSenderCertAlias() {
    return core.getSenderCertAlias();
  }

  public void setSenderCertAlias(String val) {
    try {
      core.setSenderCertAlias(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Passes null to the core as the sender certificate; the SenderCertificate accessors then use
   * whatever getSenderCert returns.
   */
  public void clearSenderCert() {
    try {
      core.setSenderCert((CertificateInfo) null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Installs an empty CertificateInfo as the sender certificate.
   */
  public void setSenderCert() {
    try {
      core.setSenderCert(new CertificateInfo());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSenderCert(String alias) {
    try {
      core.setSenderCert(new CertificateInfo(alias));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Clones data before building the certificate object; null stays null.
   */
  public void setSenderCert(byte[] data) {
    try {
      core.setSenderCert(new CertificateInfo(data != null ? data.clone() : null));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * The int-first overloads repeat the setKeyMaterial pattern for the sender certificate: byte
   * arrays cloned, strings passed through, ApiException wrapped.
   */
  public void setSenderCert(int mode, String arg, String arg2, String arg3) {
    try {
      core.setSenderCert(new CertificateInfo(mode, arg, arg2, arg3));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSenderCert(int mode, String arg, String arg2, String arg3, String arg4) {
    try {
      core.setSenderCert(new CertificateInfo(mode, arg, arg2, arg3, arg4));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSenderCert(int mode, String arg, String arg2, byte[] data) {
    try {
      core.setSenderCert(new CertificateInfo(mode, arg, arg2, data != null ? data.clone() : null));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSenderCert(int mode, byte[] data, String arg, String arg2) {
    try {
      core.setSenderCert(new CertificateInfo(mode, data != null ? data.clone() : null, arg, arg2));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSenderCert(int mode, byte[] data, String arg, String arg2, String arg3) {
    try {
      core.setSenderCert(new CertificateInfo(mode, data != null ? data.clone() : null, arg, arg2, arg3));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Clones both arrays separately before building the object.
   */
  public void setSenderCert(int mode, byte[] data, String arg, byte[] data2) {
    try {
      core.setSenderCert(new CertificateInfo(mode, data != null ? data.clone() : null, arg, data2 != null ? data2.clone() : null));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Reads the alias from the CertificateInfo that the setSenderCert overloads install.
   */
  public String getSenderCertificateAlias() {
    return core.getSenderCert().getAlias();
  }

  /**
   * Encoded data of the sender certificate, returned with no copy made here.
   */
  public byte[] getSenderCertificateData() {
    return core.getSenderCert().getEncoded();
  }

  public void setSenderCertificateData(byte[] val) {
    try {
      core.getSenderCert().setEncoded(val != null ? val.clone() : null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * copyRange builds the stored array from val, cbval and clen.
   */
  public void setSenderCertificateData(byte[] val, int cbval, int clen) {
    try {
      core.getSenderCert().setEncoded(StringUtil.copyRange(val, cbval, clen));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Platform default charset via String.getBytes; a null val throws NullPointerException
   * unwrapped.
   */
  public void setSenderCertificateDataAsString(String val) {
    try {
      core.getSenderCert().setEncoded(val.getBytes());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Password, store, location, user, persisted flag, format and path have no setters here.
   */
  public String getSenderCertificatePassword() {
    return core.getSenderCert().getPassword();
  }

  public String getSenderCertificateSubject() {
    return core.getSenderCert().getSubject();
  }

  public void setSenderCertificateSubject(String val) {
    try {
      core.getSenderCert().setSubject(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSenderCertificateStore() {
    return core.getSenderCert().getStorePath();
  }

  public String getSenderCertificateLocation() {
    return core.getSenderCert().getLocation();
  }

  public String getSenderCertificateSerial() {
    return core.getSenderCert().getSerial();
  }

  public void setSenderCertificateSerial(String val) {
    try {
      core.getSenderCert().setSerial(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSenderCertificateUser() {
    return core.getSenderCert().getUser();
  }

  /**
   * Persisted flag as the certificate object reports it.
   */
  public boolean isSenderCertificatePersisted() {
    return core.getSenderCert().isPersisted();
  }

  public String getSenderCertificateFormat() {
    return core.getSenderCert().getFormat();
  }

  public String getSenderCertificatePath() {
    return core.getSenderCert().getPath();
  }

  public String getSenderCertificateUsage() {
    return core.getSenderCert().getUsage();
  }

  public void setSenderCertificateUsage(String val) {
    try {
      core.getSenderCert().setUsage(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Integer form of the usage; no setter for it exists here.
   */
  public int getSenderCertificateUsageCode() {
    return core.getSenderCert().getUsageCode();
  }

  public String getSenderCertificateType() {
    return core.getSenderCert().getType();
  }

  public String getSenderCertificateStatus() {
    return core.getSenderCert().getStatus();
  }

  /**
   * Cert bytes, separate from the encoded data returned by getSenderCertificateData.
   */
  public byte[] getSenderCertificateBytes() {
    return core.getSenderCert().getCertBytes();
  }

  public void setSenderCertificateBytes(byte[] val) {
    try {
      core.getSenderCert().setCertBytes(val != null ? val.clone() : null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSenderCertificateBytes(byte[] val, int cbval, int clen) {
    try {
      core.getSenderCert().setCertBytes(StringUtil.copyRange(val, cbval, clen));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Encodes with the platform default charset, the same rule as every certificate AsString setter
   * in this class.
   */
  public void setSenderCertificateBytesAsString(String val) {
    try {
      core.getSenderCert().setCertBytes(val.getBytes());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSenderCertificateName() {
    return core.getSenderCert().getName();
  }

  public void setSenderCertificateName(String val) {
    try {
      core.getSenderCert().setName(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Raw store type integer of the sender certificate.
   */
  public int getSenderCertificateStoreType() {
    return core.getSenderCert().getStoreType();
  }

  /**
   * Same store type table as the key material: for example 2 gives PFXFILE, 13 SSHPUBLIC_KEY_FILE
   * and 99 AUTO, while 50 is rejected as invalid.
   */
  public String getSenderCertificateStoreTypeName() {
    try {
      int type = this.getSenderCertificateStoreType();
      switch (type) {
        case 0: return "USER".toString();
        case 1: return "MACHINE".toString();
        case 2: return "PFXFILE".toString();
        case 3: return "PFXBLOB".toString();
        case 4: return "JKSFILE".toString();
        case 5: return "JKSBLOB".toString();
        case 6: return "PEMKEY_FILE".toString();
        case 7: return "PEMKEY_BLOB".toString();
        case 8: return "PUBLIC_KEY_FILE".toString();
        case 9: return "PUBLIC_KEY_BLOB".toString();
        case 10: return "SSHPUBLIC_KEY_BLOB".toString();
        case 11: return "P7BFILE".toString();
        case 12: return "P7BBLOB".toString();
        case 13: return "SSHPUBLIC_KEY_FILE".toString();
        case 14: return "PPKFILE".toString();
        case 15: return "PPKBLOB".toString();
        case 16: return "XMLFILE".toString();
        case 17: return "XMLBLOB".toString();
        case 18: return "JWKFILE".toString();
        case 19: return "JWKBLOB".toString();
        case 20: return "SECURITY_KEY".toString();
        case 21: return "BCFKSFILE".toString();
        case 22: return "BCFKSBLOB".toString();
        case 99: return "AUTO".toString();
      }
      throw new ApiException("The Enum value '" + type + "' is invalid.");
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSenderCertificateStoreType(int val) {
    try {
      core.getSenderCert().setStoreType(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Case-insensitive reverse of the table; pemkey_blob stores 7 through
   * setSenderCertificateStoreType, which wraps any core failure itself.
   */
  public void setSenderCertificateStoreTypeName(String val) {
    try {
      if(val == null) throw new ApiException("The Enum string value can't be null.");
      if (val.equalsIgnoreCase("USER")) {
        this.setSenderCertificateStoreType(0);
      }
      else if (val.equalsIgnoreCase("MACHINE")) {
        this.setSenderCertificateStoreType(1);
      }
      else if (val.equalsIgnoreCase("PFXFILE")) {
        this.setSenderCertificateStoreType(2);
      }
      else if (val.equalsIgnoreCase("PFXBLOB")) {
        this.setSenderCertificateStoreType(3);
      }
      else if (val.equalsIgnoreCase("JKSFILE")) {
        this.setSenderCertificateStoreType(4);
      }
      else if (val.equalsIgnoreCase("JKSBLOB")) {
        this.setSenderCertificateStoreType(5);
      }
      else if (val.equalsIgnoreCase("PEMKEY_FILE")) {
        this.setSenderCertificateStoreType(6);
      }
      else if (val.equalsIgnoreCase("PEMKEY_BLOB")) {
        this.setSenderCertificateStoreType(7);
      }
      else if (val.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        this.setSenderCertificateStoreType(8);
      }
      else if (val.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        this.setSenderCertificateStoreType(9);
      }
      else if (val.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        this.setSenderCertificateStoreType(10);
      }
      else if (val.equalsIgnoreCase("P7BFILE")) {
        this.setSenderCertificateStoreType(11);
      }
      else if (val.equalsIgnoreCase("P7BBLOB")) {
        this.setSenderCertificateStoreType(12);
      }
      else if (val.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        this.setSenderCertificateStoreType(13);
      }
      else if (val.equalsIgnoreCase("PPKFILE")) {
        this.setSenderCertificateStoreType(14);
      }
      else if (val.equalsIgnoreCase("PPKBLOB")) {
        this.setSenderCertificateStoreType(15);
      }
      else if (val.equalsIgnoreCase("XMLFILE")) {
        this.setSenderCertificateStoreType(16);
      }
      else if (val.equalsIgnoreCase("XMLBLOB")) {
        this.setSenderCertificateStoreType(17);
      }
      else if (val.equalsIgnoreCase("JWKFILE")) {
        this.setSenderCertificateStoreType(18);
      }
      else if (val.equalsIgnoreCase("JWKBLOB")) {
        this.setSenderCertificateStoreType(19);
      }
      else if (val.equalsIgnoreCase("SECURITY_KEY")) {
        this.setSenderCertificateStoreType(20);
      }
      else if (val.equalsIgnoreCase("BCFKSFILE")) {
        this.setSenderCertificateStoreType(21);
      }
      else if (val.equalsIgnoreCase("BCFKSBLOB")) {
        this.setSenderCertificateStoreType(22);
      }
      else if (val.equalsIgnoreCase("AUTO")) {
        this.setSenderCertificateStoreType(99);
      }
      else {
        throw new ApiException("The Enum string value '" + val + "' is invalid.");
      }
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Store password as a plain string, read and written without conversion.
   */
  public String getSenderCertificateStorePassword() {
    return core.getSenderCert().getStorePassword();
  }

  public void setSenderCertificateStorePassword(String val) {
    try {
      core.getSenderCert().setStorePassword(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Issuer, subject name, email and organization are read-only, while the subject unit can be set.
   */
  public String getSenderCertificateIssuer() {
    return core.getSenderCert().getIssuer();
  }

  public String getSenderCertificateSubjectName() {
    return core.getSenderCert().getSubjectName();
  }

  public String getSenderCertificateSubjectEmail() {
    return core.getSenderCert().getSubjectEmail();
  }

  public String getSenderCertificateSubjectOrg() {
    return core.getSenderCert().getSubjectOrg();
  }

  public String getSenderCertificateSubjectUnit() {
    return core.getSenderCert().getSubjectUnit();
  }

  public void setSenderCertificateSubjectUnit(String val) {
    try {
      core.getSenderCert().setSubjectUnit(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Version integer passed through unchanged.
   */
  public int getSenderCertificateVersion() {
    return core.getSenderCert().getVersion();
  }

  public void setSenderCertificateVersion(int val) {
    try {
      core.getSenderCert().setVersion(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSenderCertificateSerialText() {
    return core.getSenderCert().getSerialText();
  }

  /**
   * Digest algorithm string, seeded to sha-256 by the constructor.
   */
  public String getDigestAlgorithm() {
    return core.getDigestAlgorithm();
  }

  public void setDigestAlgorithm(String val) {
    try {
      core.setDigestAlgorithm(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Passes null to the core as the receipt signer certificate; its accessors then use whatever
   * getReceiptSignerCert returns.
   */
  public void clearReceiptSignerCert() {
    try {
      core.setReceiptSignerCert((CertificateInfo) null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Installs an empty CertificateInfo as the receipt signer certificate.
   */
  public void setReceiptSignerCert() {
    try {
      core.setReceiptSignerCert(new CertificateInfo());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setReceiptSignerCert(String alias) {
    try {
      core.setReceiptSignerCert(new CertificateInfo(alias));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Clones data before building the certificate object; null stays null.
   */
  public void setReceiptSignerCert(byte[] data) {
    try {
      core.setReceiptSignerCert(new CertificateInfo(data != null ? data.clone() : null));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Same overload set as setSenderCert, aimed at the receipt signer certificate; each wraps
   * ApiException from the core.
   */
  public void setReceiptSignerCert(int mode, String arg, String arg2, String arg3) {
    try {
      core.setReceiptSignerCert(new CertificateInfo(mode, arg, arg2, arg3));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setReceiptSignerCert(int mode, String arg, String arg2, String arg3, String arg4) {
    try {
      core.setReceiptSignerCert(new CertificateInfo(mode, arg, arg2, arg3, arg4));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setReceiptSignerCert(int mode, String arg, String arg2, byte[] data) {
    try {
      core.setReceiptSignerCert(new CertificateInfo(mode, arg, arg2, data != null ? data.clone() : null));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setReceiptSignerCert(int mode, byte[] data, String arg, String arg2) {
    try {
      core.setReceiptSignerCert(new CertificateInfo(mode, data != null ? data.clone() : null, arg, arg2));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setReceiptSignerCert(int mode, byte[] data, String arg, String arg2, String arg3) {
    try {
      core.setReceiptSignerCert(new CertificateInfo(mode, data != null ? data.clone() : null, arg, arg2, arg3));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Both arrays are cloned independently.
   */
  public void setReceiptSignerCert(int mode, byte[] data, String arg, byte[] data2) {
    try {
      core.setReceiptSignerCert(new CertificateInfo(mode, data != null ? data.clone() : null, arg, data2 != null ? data2.clone() : null));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getReceiptSignerCertAlias() {
    return core.getReceiptSignerCert().getAlias();
  }

  /**
   * Encoded data returned with no copy made here.
   */
  public byte[] getReceiptSignerCertData() {
    return core.getReceiptSignerCert().getEncoded();
  }

  public void setReceiptSignerCertData(byte[] val) {
    try {
      core.getReceiptSignerCert().setEncoded(val != null ? val.clone() : null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * copyRange builds the stored array from val, cbval and clen.
   */
  public void setReceiptSignerCertData(byte[] val, int cbval, int clen) {
    try {
      core.getReceiptSignerCert().setEncoded(StringUtil.copyRange(val, cbval, clen));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Platform default charset via String.getBytes; a null val throws NullPointerException
   * unwrapped.
   */
  public void setReceiptSignerCertDataAsString(String val) {
    try {
      core.getReceiptSignerCert().setEncoded(val.getBytes());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Password, store, location, user, persisted flag, format and path have no setters here.
   */
  public String getReceiptSignerCertPassword() {
    return core.getReceiptSignerCert().getPassword();
  }

  public String getReceiptSignerCertSubject() {
    return core.getReceiptSignerCert().getSubject();
  }

  public void setReceiptSignerCertSubject(String val) {
    try {
      core.getReceiptSignerCert().setSubject(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getReceiptSignerCertStore() {
    return core.getReceiptSignerCert().getStorePath();
  }

  public String getReceiptSignerCertLocation() {
    return core.getReceiptSignerCert().getLocation();
  }

  public String getReceiptSignerCertSerial() {
    return core.getReceiptSignerCert().getSerial();
  }

  public void setReceiptSignerCertSerial(String val) {
    try {
      core.getReceiptSignerCert().setSerial(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getReceiptSignerCertUser() {
    return core.getReceiptSignerCert().getUser();
  }

  public boolean isReceiptSignerCertPersisted() {
    return core.getReceiptSignerCert().isPersisted();
  }

  public String getReceiptSignerCertFormat() {
    return core.getReceiptSignerCert().getFormat();
  }

  public String getReceiptSignerCertPath() {
    return core.getReceiptSignerCert().getPath();
  }

  /**
   * Usage text with a setter; its integer code is read-only.
   */
  public String getReceiptSignerCertUsage() {
    return core.getReceiptSignerCert().getUsage();
  }

  public void setReceiptSignerCertUsage(String val) {
    try {
      core.getReceiptSignerCert().setUsage(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getReceiptSignerCertUsageCode() {
    return core.getReceiptSignerCert().getUsageCode();
  }

  public String getReceiptSignerCertType() {
    return core.getReceiptSignerCert().getType();
  }

  public String getReceiptSignerCertStatus() {
    return core.getReceiptSignerCert().getStatus();
  }

  /**
   * Cert bytes of the receipt signer, separate from its encoded data.
   */
  public byte[] getReceiptSignerCertBytes() {
    return core.getReceiptSignerCert().getCertBytes();
  }

  public void setReceiptSignerCertBytes(byte[] val) {
    try {
      core.getReceiptSignerCert().setCertBytes(val != null ? val.clone() : null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setReceiptSignerCertBytes(byte[] val, int cbval, int clen) {
    try {
      core.getReceiptSignerCert().setCertBytes(StringUtil.copyRange(val, cbval, clen));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Encodes with the platform default charset, not the core string encoding.
   */
  public void setReceiptSignerCertBytesAsString(String val) {
    try {
      core.getReceiptSignerCert().setCertBytes(val.getBytes());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getReceiptSignerCertName() {
    return core.getReceiptSignerCert().getName();
  }

  public void setReceiptSignerCertName(String val) {
    try {
      core.getReceiptSignerCert().setName(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Raw store type integer of the receipt signer certificate.
   */
  public int getReceiptSignerCertStoreType() {
    return core.getReceiptSignerCert().getStoreType();
  }

  /**
   * Same table again: 4 gives JKSFILE, 21 BCFKSFILE and 99 AUTO; any code from 23 to 98, or a
   * negative one, is rejected.
   */
  public String getReceiptSignerCertStoreTypeName() {
    try {
      int type = this.getReceiptSignerCertStoreType();
      switch (type) {
        case 0: return "USER".toString();
        case 1: return "MACHINE".toString();
        case 2: return "PFXFILE".toString();
        case 3: return "PFXBLOB".toString();
        case 4: return "JKSFILE".toString();
        case 5: return "JKSBLOB".toString();
        case 6: return "PEMKEY_FILE".toString();
        case 7: return "PEMKEY_BLOB".toString();
        case 8: return "PUBLIC_KEY_FILE".toString();
        case 9: return "PUBLIC_KEY_BLOB".toString();
        case 10: return "SSHPUBLIC_KEY_BLOB".toString();
        case 11: return "P7BFILE".toString();
        case 12: return "P7BBLOB".toString();
        case 13: return "SSHPUBLIC_KEY_FILE".toString();
        case 14: return "PPKFILE".toString();
        case 15: return "PPKBLOB".toString();
        case 16: return "XMLFILE".toString();
        case 17: return "XMLBLOB".toString();
        case 18: return "JWKFILE".toString();
        case 19: return "JWKBLOB".toString();
        case 20: return "SECURITY_KEY".toString();
        case 21: return "BCFKSFILE".toString();
        case 22: return "BCFKSBLOB".toString();
        case 99: return "AUTO".toString();
      }
      throw new ApiException("The Enum value '" + type + "' is invalid.");
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setReceiptSignerCertStoreType(int val) {
    try {
      core.getReceiptSignerCert().setStoreType(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Case-insensitive reverse of the table; jwkfile stores 18.
   */
  public void setReceiptSignerCertStoreTypeName(String val) {
    try {
      if(val == null) throw new ApiException("The Enum string value can't be null.");
      if (val.equalsIgnoreCase("USER")) {
        this.setReceiptSignerCertStoreType(0);
      }
      else if (val.equalsIgnoreCase("MACHINE")) {
        this.setReceiptSignerCertStoreType(1);
      }
      else if (val.equalsIgnoreCase("PFXFILE")) {
        this.setReceiptSignerCertStoreType(2);
      }
      else if (val.equalsIgnoreCase("PFXBLOB")) {
        this.setReceiptSignerCertStoreType(3);
      }
      else if (val.equalsIgnoreCase("JKSFILE")) {
        this.setReceiptSignerCertStoreType(4);
      }
      else if (val.equalsIgnoreCase("JKSBLOB")) {
        this.setReceiptSignerCertStoreType(5);
      }
      else if (val.equalsIgnoreCase("PEMKEY_FILE")) {
        this.setReceiptSignerCertStoreType(6);
      }
      else if (val.equalsIgnoreCase("PEMKEY_BLOB")) {
        this.setReceiptSignerCertStoreType(7);
      }
      else if (val.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        this.setReceiptSignerCertStoreType(8);
      }
      else if (val.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        this.setReceiptSignerCertStoreType(9);
      }
      else if (val.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        this.setReceiptSignerCertStoreType(10);
      }
      else if (val.equalsIgnoreCase("P7BFILE")) {
        this.setReceiptSignerCertStoreType(11);
      }
      else if (val.equalsIgnoreCase("P7BBLOB")) {
        this.setReceiptSignerCertStoreType(12);
      }
      else if (val.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        this.setReceiptSignerCertStoreType(13);
      }
      else if (val.equalsIgnoreCase("PPKFILE")) {
        this.setReceiptSignerCertStoreType(14);
      }
      else if (val.equalsIgnoreCase("PPKBLOB")) {
        this.setReceiptSignerCertStoreType(15);
      }
      else if (val.equalsIgnoreCase("XMLFILE")) {
        this.setReceiptSignerCertStoreType(16);
      }
      else if (val.equalsIgnoreCase("XMLBLOB")) {
        this.setReceiptSignerCertStoreType(17);
      }
      else if (val.equalsIgnoreCase("JWKFILE")) {
        this.setReceiptSignerCertStoreType(18);
      }
      else if (val.equalsIgnoreCase("JWKBLOB")) {
        this.setReceiptSignerCertStoreType(19);
      }
      else if (val.equalsIgnoreCase("SECURITY_KEY")) {
        this.setReceiptSignerCertStoreType(20);
      }
      else if (val.equalsIgnoreCase("BCFKSFILE")) {
        this.setReceiptSignerCertStoreType(21);
      }
      else if (val.equalsIgnoreCase("BCFKSBLOB")) {
        this.setReceiptSignerCertStoreType(22);
      }
      else if (val.equalsIgnoreCase("AUTO")) {
        this.setReceiptSignerCertStoreType(99);
      }
      else {
        throw new ApiException("The Enum string value '" + val + "' is invalid.");
      }
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Store password kept as a plain string.
   */
  public String getReceiptSignerCertStorePassword() {
    return core.getReceiptSignerCert().getStorePassword();
  }

  public void setReceiptSignerCertStorePassword(String val) {
    try {
      core.getReceiptSignerCert().setStorePassword(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getReceiptSignerCertIssuer() {
    return core.getReceiptSignerCert().getIssuer();
  }

  public String getReceiptSignerCertSubjectName() {
    return core.getReceiptSignerCert().getSubjectName();
  }

  public String getReceiptSignerCertSubjectEmail() {
    return core.getReceiptSignerCert().getSubjectEmail();
  }

  public String getReceiptSignerCertSubjectOrg() {
    return core.getReceiptSignerCert().getSubjectOrg();
  }

  public String getReceiptSignerCertSubjectUnit() {
    return core.getReceiptSignerCert().getSubjectUnit();
  }

  public void setReceiptSignerCertSubjectUnit(String val) {
    try {
      core.getReceiptSignerCert().setSubjectUnit(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Version integer passed through unchanged.
   */
  public int getReceiptSignerCertVersion() {
    return core.getReceiptSignerCert().getVersion();
  }

  public void setReceiptSignerCertVersion(int val) {
    try {
      core.getReceiptSignerCert().setVersion(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Serial text has no setter; it is separate from the serial pair above.
   */
  public String getReceiptSignerCertSerialText() {
    return core.getReceiptSignerCert().getSerialText();
  }

  /**
   * Passes null to the core as the SSL client certificate; the SslCert accessors then use whatever
   * getSslCert returns.
   */
  public void clearSslCert() {
    try {
      core.setSslCert((CertificateInfo) null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Installs an empty CertificateInfo as the SSL certificate.
   */
  public void setSslCert() {
    try {
      core.setSslCert(new CertificateInfo());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSslCert(String alias) {
    try {
      core.setSslCert(new CertificateInfo(alias));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Clones data before building the object.
   */
  public void setSslCert(byte[] data) {
    try {
      core.setSslCert(new CertificateInfo(data != null ? data.clone() : null));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Same overload set as the other certificate slots; ApiException from the core is wrapped.
   */
  public void setSslCert(int mode, String arg, String arg2, String arg3) {
    try {
      core.setSslCert(new CertificateInfo(mode, arg, arg2, arg3));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSslCert(int mode, String arg, String arg2, String arg3, String arg4) {
    try {
      core.setSslCert(new CertificateInfo(mode, arg, arg2, arg3, arg4));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSslCert(int mode, String arg, String arg2, byte[] data) {
    try {
      core.setSslCert(new CertificateInfo(mode, arg, arg2, data != null ? data.clone() : null));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSslCert(int mode, byte[] data, String arg, String arg2) {
    try {
      core.setSslCert(new CertificateInfo(mode, data != null ? data.clone() : null, arg, arg2));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSslCert(int mode, byte[] data, String arg, String arg2, String arg3) {
    try {
      core.setSslCert(new CertificateInfo(mode, data != null ? data.clone() : null, arg, arg2, arg3));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Both arrays are cloned separately.
   */
  public void setSslCert(int mode, byte[] data, String arg, byte[] data2) {
    try {
      core.setSslCert(new CertificateInfo(mode, data != null ? data.clone() : null, arg, data2 != null ? data2.clone() : null));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSslCertAlias() {
    return core.getSslCert().getAlias();
  }

  /**
   * Encoded data with no copy made here.
   */
  public byte[] getSslCertData() {
    return core.getSslCert().getEncoded();
  }

  public void setSslCertData(byte[] val) {
    try {
      core.getSslCert().setEncoded(val != null ? val.clone() : null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * copyRange builds the stored array from val, cbval and clen.
   */
  public void setSslCertData(byte[] val, int cbval, int clen) {
    try {
      core.getSslCert().setEncoded(StringUtil.copyRange(val, cbval, clen));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Platform default charset via String.getBytes.
   */
  public void setSslCertDataAsString(String val) {
    try {
      core.getSslCert().setEncoded(val.getBytes());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSslCertPassword() {
    return core.getSslCert().getPassword();
  }

  public String getSslCertSubject() {
    return core.getSslCert().getSubject();
  }

  public void setSslCertSubject(String val) {
    try {
      core.getSslCert().setSubject(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Store path has no setter in this class.
   */
  public String getSslCertStore() {
    return core.getSslCert().getStorePath();
  }

  public String getSslCertLocation() {
    return core.getSslCert().getLocation();
  }

  public String getSslCertSerial() {
    return core.getSslCert().getSerial();
  }

  public void setSslCertSerial(String val) {
    try {
      core.getSslCert().setSerial(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSslCertUser() {
    return core.getSslCert().getUser();
  }

  /**
   * Persisted flag as the SSL certificate object reports it.
   */
  public boolean isSslCertPersisted() {
    return core.getSslCert().isPersisted();
  }

  public String getSslCertFormat() {
    return core.getSslCert().getFormat();
  }

  public String getSslCertPath() {
    return core.getSslCert().getPath();
  }

  public String getSslCertUsage() {
    return core.getSslCert().getUsage();
  }

  public void setSslCertUsage(String val) {
    try {
      core.getSslCert().setUsage(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Integer usage code; read-only.
   */
  public int getSslCertUsageCode() {
    return core.getSslCert().getUsageCode();
  }

  public String getSslCertType() {
    return core.getSslCert().getType();
  }

  public String getSslCertStatus() {
    return core.getSslCert().getStatus();
  }

  /**
   * Cert bytes, separate from the encoded data.
   */
  public byte[] getSslCertBytes() {
    return core.getSslCert().getCertBytes();
  }

  public void setSslCertBytes(byte[] val) {
    try {
      core.getSslCert().setCertBytes(val != null ? val.clone() : null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSslCertBytes(byte[] val, int cbval, int clen) {
    try {
      core.getSslCert().setCertBytes(StringUtil.copyRange(val, cbval, clen));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSslCertBytesAsString(String val) {
    try {
      core.getSslCert().setCertBytes(val.getBytes());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSslCertName() {
    return core.getSslCert().getName();
  }

  public void setSslCertName(String val) {
    try {
      core.getSslCert().setName(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Raw store type integer of the SSL certificate.
   */
  public int getSslCertStoreType() {
    return core.getSslCert().getStoreType();
  }

  /**
   * Store type labels as in the other certificate slots; for example 0 gives USER, 20 SECURITY_KEY
   * and 99 AUTO.
   */
  public String getSslCertStoreTypeName() {
    try {
      int type = this.getSslCertStoreType();
      switch (type) {
        case 0: return "USER".toString();
        case 1: return "MACHINE".toString();
        case 2: return "PFXFILE".toString();
        case 3: return "PFXBLOB".toString();
        case 4: return "JKSFILE".toString();
        case 5: return "JKSBLOB".toString();
        case 6: return "PEMKEY_FILE".toString();
        case 7: return "PEMKEY_BLOB".toString();
        case 8: return "PUBLIC_KEY_FILE".toString();
        case 9: return "PUBLIC_KEY_BLOB".toString();
        case 10: return "SSHPUBLIC_KEY_BLOB".toString();
        case 11: return "P7BFILE".toString();
        case 12: return "P7BBLOB".toString();
        case 13: return "SSHPUBLIC_KEY_FILE".toString();
        case 14: return "PPKFILE".toString();
        case 15: return "PPKBLOB".toString();
        case 16: return "XMLFILE".toString();
        case 17: return "XMLBLOB".toString();
        case 18: return "JWKFILE".toString();
        case 19: return "JWKBLOB".toString();
        case 20: return "SECURITY_KEY".toString();
        case 21: return "BCFKSFILE".toString();
        case 22: return "BCFKSBLOB".toString();
        case 99: return "AUTO".toString();
      }
      throw new ApiException("The Enum value '" + type + "' is invalid.");
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSslCertStoreType(int val) {
    try {
      core.getSslCert().setStoreType(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Case-insensitive reverse mapping; security_key stores 20, and a null label is rejected before
   * any comparison.
   */
  public void setSslCertStoreTypeName(String val) {
    try {
      if(val == null) throw new ApiException("The Enum string value can't be null.");
      if (val.equalsIgnoreCase("USER")) {
        this.setSslCertStoreType(0);
      }
      else if (val.equalsIgnoreCase("MACHINE")) {
        this.setSslCertStoreType(1);
      }
      else if (val.equalsIgnoreCase("PFXFILE")) {
        this.setSslCertStoreType(2);
      }
      else if (val.equalsIgnoreCase("PFXBLOB")) {
        this.setSslCertStoreType(3);
      }
      else if (val.equalsIgnoreCase("JKSFILE")) {
        this.setSslCertStoreType(4);
      }
      else if (val.equalsIgnoreCase("JKSBLOB")) {
        this.setSslCertStoreType(5);
      }
      else if (val.equalsIgnoreCase("PEMKEY_FILE")) {
        this.setSslCertStoreType(6);
      }
      else if (val.equalsIgnoreCase("PEMKEY_BLOB")) {
        this.setSslCertStoreType(7);
      }
      else if (val.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        this.setSslCertStoreType(8);
      }
      else if (val.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        this.setSslCertStoreType(9);
      }
      else if (val.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        this.setSslCertStoreType(10);
      }
      else if (val.equalsIgnoreCase("P7BFILE")) {
        this.setSslCertStoreType(11);
      }
      else if (val.equalsIgnoreCase("P7BBLOB")) {
        this.setSslCertStoreType(12);
      }
      else if (val.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        this.setSslCertStoreType(13);
      }
      else if (val.equalsIgnoreCase("PPKFILE")) {
        this.setSslCertStoreType(14);
      }
      else if (val.equalsIgnoreCase("PPKBLOB")) {
        this.setSslCertStoreType(15);
      }
      else if (val.equalsIgnoreCase("XMLFILE")) {
        this.setSslCertStoreType(16);
      }
      else if (val.equalsIgnoreCase("XMLBLOB")) {
        this.setSslCertStoreType(17);
      }
      else if (val.equalsIgnoreCase("JWKFILE")) {
        this.setSslCertStoreType(18);
      }
      else if (val.equalsIgnoreCase("JWKBLOB")) {
        this.setSslCertStoreType(19);
      }
      else if (val.equalsIgnoreCase("SECURITY_KEY")) {
        this.setSslCertStoreType(20);
      }
      else if (val.equalsIgnoreCase("BCFKSFILE")) {
        this.setSslCertStoreType(21);
      }
      else if (val.equalsIgnoreCase("BCFKSBLOB")) {
        this.setSslCertStoreType(22);
      }
      else if (val.equalsIgnoreCase("AUTO")) {
        this.setSslCertStoreType(99);
      }
      else {
        throw new ApiException("The Enum string value '" + val + "' is invalid.");
      }
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Store password as a plain string.
   */
  public String getSslCertStorePassword() {
    return core.getSslCert().getStorePassword();
  }

  public void setSslCertStorePassword(String val) {
    try {
      core.getSslCert().setStorePassword(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSslCertIssuer() {
    return core.getSslCert().getIssuer();
  }

  public String getSslCertSubjectName() {
    return core.getSslCert().getSubjectName();
  }

  public String getSslCertSubjectEmail() {
    return core.getSslCert().getSubjectEmail();
  }

  public String getSslCertSubjectOrg() {
    return core.getSslCert().getSubjectOrg();
  }

  public String getSslCertSubjectUnit() {
    return core.getSslCert().getSubjectUnit();
  }

  public void setSslCertSubjectUnit(String val) {
    try {
      core.getSslCert().setSubjectUnit(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Version integer passed through unchanged.
   */
  public int getSslCertVersion() {
    return core.getSslCert().getVersion();
  }

  public void setSslCertVersion(int val) {
    try {
      core.getSslCert().setVersion(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSslCertSerialText() {
    return core.getSslCert().getSerialText();
  }

  /**
   * Passes null to the core as the accepted server certificate; its accessors then use whatever
   * getSslAcceptServerCert returns.
   */
  public void clearSslAcceptServerCert() {
    try {
      core.setSslAcceptServerCert((CertificateInfo) null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Installs an empty CertificateInfo in the accepted server certificate slot.
   */
  public void setSslAcceptServerCert() {
    try {
      core.setSslAcceptServerCert(new CertificateInfo());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSslAcceptServerCert(String alias) {
    try {
      core.setSslAcceptServerCert(new CertificateInfo(alias));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Clones data before building the object; null stays null.
   */
  public void setSslAcceptServerCert(byte[] data) {
    try {
      core.setSslAcceptServerCert(new CertificateInfo(data != null ? data.clone() : null));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Same overload set as the other certificate slots, each wrapping ApiException.
   */
  public void setSslAcceptServerCert(int mode, String arg, String arg2, String arg3) {
    try {
      core.setSslAcceptServerCert(new CertificateInfo(mode, arg, arg2, arg3));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSslAcceptServerCert(int mode, String arg, String arg2, String arg3, String arg4) {
    try {
      core.setSslAcceptServerCert(new CertificateInfo(mode, arg, arg2, arg3, arg4));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSslAcceptServerCert(int mode, String arg, String arg2, byte[] data) {
    try {
      core.setSslAcceptServerCert(new CertificateInfo(mode, arg, arg2, data != null ? data.clone() : null));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSslAcceptServerCert(int mode, byte[] data, String arg, String arg2) {
    try {
      core.setSslAcceptServerCert(new CertificateInfo(mode, data != null ? data.clone() : null, arg, arg2));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSslAcceptServerCert(int mode, byte[] data, String arg, String arg2, String arg3) {
    try {
      core.setSslAcceptServerCert(new CertificateInfo(mode, data != null ? data.clone() : null, arg, arg2, arg3));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Both arrays are cloned separately.
   */
  public void setSslAcceptServerCert(int mode, byte[] data, String arg, byte[] data2) {
    try {
      core.setSslAcceptServerCert(new CertificateInfo(mode, data != null ? data.clone() : null, arg, data2 != null ? data2.clone() : null));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSslAcceptServerCertAlias() {
    return core.getSslAcceptServerCert().getAlias();
  }

  /**
   * Encoded data with no copy made here.
   */
  public byte[] getSslAcceptServerCertData() {
    return core.getSslAcceptServerCert().getEncoded();
  }

  public void setSslAcceptServerCertData(byte[] val) {
    try {
      core.getSslAcceptServerCert().setEncoded(val != null ? val.clone() : null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSslAcceptServerCertData(byte[] val, int cbval, int clen) {
    try {
      core.getSslAcceptServerCert().setEncoded(StringUtil.copyRange(val, cbval, clen));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Platform default charset via String.getBytes.
   */
  public void setSslAcceptServerCertDataAsString(String val) {
    try {
      core.getSslAcceptServerCert().setEncoded(val.getBytes());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSslAcceptServerCertPassword() {
    return core.getSslAcceptServerCert().getPassword();
  }

  public String getSslAcceptServerCertSubject() {
    return core.getSslAcceptServerCert().getSubject();
  }

  public void setSslAcceptServerCertSubject(String val) {
    try {
      core.getSslAcceptServerCert().setSubject(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSslAcceptServerCertStore() {
    return core.getSslAcceptServerCert().getStorePath();
  }

  public String getSslAcceptServerCertLocation() {
    return core.getSslAcceptServerCert().getLocation();
  }

  public String getSslAcceptServerCertSerial() {
    return core.getSslAcceptServerCert().getSerial();
  }

  public void setSslAcceptServerCertSerial(String val) {
    try {
      core.getSslAcceptServerCert().setSerial(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSslAcceptServerCertUser() {
    return core.getSslAcceptServerCert().getUser();
  }

  /**
   * Persisted flag as the accepted server certificate object reports it.
   */
  public boolean isSslAcceptServerCertPersisted() {
    return core.getSslAcceptServerCert().isPersisted();
  }

  public String getSslAcceptServerCertFormat() {
    return core.getSslAcceptServerCert().getFormat();
  }

  public String getSslAcceptServerCertPath() {
    return core.getSslAcceptServerCert().getPath();
  }

  public String getSslAcceptServerCertUsage() {
    return core.getSslAcceptServerCert().getUsage();
  }

  public void setSslAcceptServerCertUsage(String val) {
    try {
      core.getSslAcceptServerCert().setUsage(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getSslAcceptServerCertUsageCode() {
    return core.getSslAcceptServerCert().getUsageCode();
  }

  public String getSslAcceptServerCertType() {
    return core.getSslAcceptServerCert().getType();
  }

  public String getSslAcceptServerCertStatus() {
    return core.getSslAcceptServerCert().getStatus();
  }

  /**
   * Cert bytes, separate from the encoded data.
   */
  public byte[] getSslAcceptServerCertBytes() {
    return core.getSslAcceptServerCert().getCertBytes();
  }

  public void setSslAcceptServerCertBytes(byte[] val) {
    try {
      core.getSslAcceptServerCert().setCertBytes(val != null ? val.clone() : null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSslAcceptServerCertBytes(byte[] val, int cbval, int clen) {
    try {
      core.getSslAcceptServerCert().setCertBytes(StringUtil.copyRange(val, cbval, clen));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSslAcceptServerCertBytesAsString(String val) {
    try {
      core.getSslAcceptServerCert().setCertBytes(val.getBytes());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSslAcceptServerCertName() {
    return core.getSslAcceptServerCert().getName();
  }

  public void setSslAcceptServerCertName(String val) {
    try {
      core.getSslAcceptServerCert().setName(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Raw store type integer of the accepted server certificate.
   */
  public int getSslAcceptServerCertStoreType() {
    return core.getSslAcceptServerCert().getStoreType();
  }

  /**
   * Same store type table; 11 gives P7BFILE and 12 P7BBLOB.
   */
  public String getSslAcceptServerCertStoreTypeName() {
    try {
      int type = this.getSslAcceptServerCertStoreType();
      switch (type) {
        case 0: return "USER".toString();
        case 1: return "MACHINE".toString();
        case 2: return "PFXFILE".toString();
        case 3: return "PFXBLOB".toString();
        case 4: return "JKSFILE".toString();
        case 5: return "JKSBLOB".toString();
        case 6: return "PEMKEY_FILE".toString();
        case 7: return "PEMKEY_BLOB".toString();
        case 8: return "PUBLIC_KEY_FILE".toString();
        case 9: return "PUBLIC_KEY_BLOB".toString();
        case 10: return "SSHPUBLIC_KEY_BLOB".toString();
        case 11: return "P7BFILE".toString();
        case 12: return "P7BBLOB".toString();
        case 13: return "SSHPUBLIC_KEY_FILE".toString();
        case 14: return "PPKFILE".toString();
        case 15: return "PPKBLOB".toString();
        case 16: return "XMLFILE".toString();
        case 17: return "XMLBLOB".toString();
        case 18: return "JWKFILE".toString();
        case 19: return "JWKBLOB".toString();
        case 20: return "SECURITY_KEY".toString();
        case 21: return "BCFKSFILE".toString();
        case 22: return "BCFKSBLOB".toString();
        case 99: return "AUTO".toString();
      }
      throw new ApiException("The Enum value '" + type + "' is invalid.");
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSslAcceptServerCertStoreType(int val) {
    try {
      core.getSslAcceptServerCert().setStoreType(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Case-insensitive reverse mapping; p7bblob stores 12.
   */
  public void setSslAcceptServerCertStoreTypeName(String val) {
    try {
      if(val == null) throw new ApiException("The Enum string value can't be null.");
      if (val.equalsIgnoreCase("USER")) {
        this.setSslAcceptServerCertStoreType(0);
      }
      else if (val.equalsIgnoreCase("MACHINE")) {
        this.setSslAcceptServerCertStoreType(1);
      }
      else if (val.equalsIgnoreCase("PFXFILE")) {
        this.setSslAcceptServerCertStoreType(2);
      }
      else if (val.equalsIgnoreCase("PFXBLOB")) {
        this.setSslAcceptServerCertStoreType(3);
      }
      else if (val.equalsIgnoreCase("JKSFILE")) {
        this.setSslAcceptServerCertStoreType(4);
      }
      else if (val.equalsIgnoreCase("JKSBLOB")) {
        this.setSslAcceptServerCertStoreType(5);
      }
      else if (val.equalsIgnoreCase("PEMKEY_FILE")) {
        this.setSslAcceptServerCertStoreType(6);
      }
      else if (val.equalsIgnoreCase("PEMKEY_BLOB")) {
        this.setSslAcceptServerCertStoreType(7);
      }
      else if (val.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        this.setSslAcceptServerCertStoreType(8);
      }
      else if (val.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        this.setSslAcceptServerCertStoreType(9);
      }
      else if (val.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        this.setSslAcceptServerCertStoreType(10);
      }
      else if (val.equalsIgnoreCase("P7BFILE")) {
        this.setSslAcceptServerCertStoreType(11);
      }
      else if (val.equalsIgnoreCase("P7BBLOB")) {
        this.setSslAcceptServerCertStoreType(12);
      }
      else if (val.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        this.setSslAcceptServerCertStoreType(13);
      }
      else if (val.equalsIgnoreCase("PPKFILE")) {
        this.setSslAcceptServerCertStoreType(14);
      }
      else if (val.equalsIgnoreCase("PPKBLOB")) {
        this.setSslAcceptServerCertStoreType(15);
      }
      else if (val.equalsIgnoreCase("XMLFILE")) {
        this.setSslAcceptServerCertStoreType(16);
      }
      else if (val.equalsIgnoreCase("XMLBLOB")) {
        this.setSslAcceptServerCertStoreType(17);
      }
      else if (val.equalsIgnoreCase("JWKFILE")) {
        this.setSslAcceptServerCertStoreType(18);
      }
      else if (val.equalsIgnoreCase("JWKBLOB")) {
        this.setSslAcceptServerCertStoreType(19);
      }
      else if (val.equalsIgnoreCase("SECURITY_KEY")) {
        this.setSslAcceptServerCertStoreType(20);
      }
      else if (val.equalsIgnoreCase("BCFKSFILE")) {
        this.setSslAcceptServerCertStoreType(21);
      }
      else if (val.equalsIgnoreCase("BCFKSBLOB")) {
        this.setSslAcceptServerCertStoreType(22);
      }
      else if (val.equalsIgnoreCase("AUTO")) {
        this.setSslAcceptServerCertStoreType(99);
      }
      else {
        throw new ApiException("The Enum string value '" + val + "' is invalid.");
      }
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Store password as a plain string.
   */
  public String getSslAcceptServerCertStorePassword() {
    return core.getSslAcceptServerCert().getStorePassword();
  }

  public void setSslAcceptServerCertStorePassword(String val) {
    try {
      core.getSslAcceptServerCert().setStorePassword(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSslAcceptServerCertIssuer() {
    return core.getSslAcceptServerCert().getIssuer();
  }

  public String getSslAcceptServerCertSubjectName() {
    return core.getSslAcceptServerCert().getSubjectName();
  }

  public String getSslAcceptServerCertSubjectEmail() {
    return core.getSslAcceptServerCert().getSubjectEmail();
  }

  public String getSslAcceptServerCertSubjectOrg() {
    return core.getSslAcceptServerCert().getSubjectOrg();
  }

  public String getSslAcceptServerCertSubjectUnit() {
    return core.getSslAcceptServerCert().getSubjectUnit();
  }

  public void setSslAcceptServerCertSubjectUnit(String val) {
    try {
      core.getSslAcceptServerCert().setSubjectUnit(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getSslAcceptServerCertVersion() {
    return core.getSslAcceptServerCert().getVersion();
  }

  public void setSslAcceptServerCertVersion(int val) {
    try {
      core.getSslAcceptServerCert().setVersion(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Serial text has no setter.
   */
  public String getSslAcceptServerCertSerialText() {
    return core.getSslAcceptServerCert().getSerialText();
  }

  /**
   * No method in this class installs or clears the SSL server certificate object, so these
   * accessors work on whatever core.getSslServerCert returns.
   */
  public String getSslServerCertAlias() {
    return core.getSslServerCert().getAlias();
  }

  public byte[] getSslServerCertData() {
    return core.getSslServerCert().getEncoded();
  }

  /**
   * Clones val before replacing the encoded data of the server certificate object.
   */
  public void setSslServerCertData(byte[] val) {
    try {
      core.getSslServerCert().setEncoded(val != null ? val.clone() : null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSslServerCertData(byte[] val, int cbval, int clen) {
    try {
      core.getSslServerCert().setEncoded(StringUtil.copyRange(val, cbval, clen));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Platform default charset via String.getBytes.
   */
  public void setSslServerCertDataAsString(String val) {
    try {
      core.getSslServerCert().setEncoded(val.getBytes());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Password, store, location, user, persisted flag, format and path have no setters here.
   */
  public String getSslServerCertPassword() {
    return core.getSslServerCert().getPassword();
  }

  public String getSslServerCertSubject() {
    return core.getSslServerCert().getSubject();
  }

  public void setSslServerCertSubject(String val) {
    try {
      core.getSslServerCert().setSubject(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSslServerCertStore() {
    return core.getSslServerCert().getStorePath();
  }

  public String getSslServerCertLocation() {
    return core.getSslServerCert().getLocation();
  }

  public String getSslServerCertSerial() {
    return core.getSslServerCert().getSerial();
  }

  public void setSslServerCertSerial(String val) {
    try {
      core.getSslServerCert().setSerial(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSslServerCertUser() {
    return core.getSslServerCert().getUser();
  }

  public boolean isSslServerCertPersisted() {
    return core.getSslServerCert().isPersisted();
  }

  public String getSslServerCertFormat() {
    return core.getSslServerCert().getFormat();
  }

  public String getSslServerCertPath() {
    return core.getSslServerCert().getPath();
  }

  public String getSslServerCertUsage() {
    return core.getSslServerCert().getUsage();
  }

  public void setSslServerCertUsage(String val) {
    try {
      core.getSslServerCert().setUsage(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getSslServerCertUsageCode() {
    return core.getSslServerCert().getUsageCode();
  }

  public String getSslServerCertType() {
    return core.getSslServerCert().getType();
  }

  public String getSslServerCertStatus() {
    return core.getSslServerCert().getStatus();
  }

  /**
   * Cert bytes, separate from the encoded data.
   */
  public byte[] getSslServerCertBytes() {
    return core.getSslServerCert().getCertBytes();
  }

  public void setSslServerCertBytes(byte[] val) {
    try {
      core.getSslServerCert().setCertBytes(val != null ? val.clone() : null);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSslServerCertBytes(byte[] val, int cbval, int clen) {
    try {
      core.getSslServerCert().setCertBytes(StringUtil.copyRange(val, cbval, clen));
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSslServerCertBytesAsString(String val) {
    try {
      core.getSslServerCert().setCertBytes(val.getBytes());
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSslServerCertName() {
    return core.getSslServerCert().getName();
  }

  public void setSslServerCertName(String val) {
    try {
      core.getSslServerCert().setName(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Raw store type integer of the SSL server certificate.
   */
  public int getSslServerCertStoreType() {
    return core.getSslServerCert().getStoreType();
  }

  /**
   * Same store type table; 16 gives XMLFILE and 17 XMLBLOB.
   */
  public String getSslServerCertStoreTypeName() {
    try {
      int type = this.getSslServerCertStoreType();
      switch (type) {
        case 0: return "USER".toString();
        case 1: return "MACHINE".toString();
        case 2: return "PFXFILE".toString();
        case 3: return "PFXBLOB".toString();
        case 4: return "JKSFILE".toString();
        case 5: return "JKSBLOB".toString();
        case 6: return "PEMKEY_FILE".toString();
        case 7: return "PEMKEY_BLOB".toString();
        case 8: return "PUBLIC_KEY_FILE".toString();
        case 9: return "PUBLIC_KEY_BLOB".toString();
        case 10: return "SSHPUBLIC_KEY_BLOB".toString();
        case 11: return "P7BFILE".toString();
        case 12: return "P7BBLOB".toString();
        case 13: return "SSHPUBLIC_KEY_FILE".toString();
        case 14: return "PPKFILE".toString();
        case 15: return "PPKBLOB".toString();
        case 16: return "XMLFILE".toString();
        case 17: return "XMLBLOB".toString();
        case 18: return "JWKFILE".toString();
        case 19: return "JWKBLOB".toString();
        case 20: return "SECURITY_KEY".toString();
        case 21: return "BCFKSFILE".toString();
        case 22: return "BCFKSBLOB".toString();
        case 99: return "AUTO".toString();
      }
      throw new ApiException("The Enum value '" + type + "' is invalid.");
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSslServerCertStoreType(int val) {
    try {
      core.getSslServerCert().setStoreType(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Case-insensitive reverse mapping; xmlblob stores 17.
   */
  public void setSslServerCertStoreTypeName(String val) {
    try {
      if(val == null) throw new ApiException("The Enum string value can't be null.");
      if (val.equalsIgnoreCase("USER")) {
        this.setSslServerCertStoreType(0);
      }
      else if (val.equalsIgnoreCase("MACHINE")) {
        this.setSslServerCertStoreType(1);
      }
      else if (val.equalsIgnoreCase("PFXFILE")) {
        this.setSslServerCertStoreType(2);
      }
      else if (val.equalsIgnoreCase("PFXBLOB")) {
        this.setSslServerCertStoreType(3);
      }
      else if (val.equalsIgnoreCase("JKSFILE")) {
        this.setSslServerCertStoreType(4);
      }
      else if (val.equalsIgnoreCase("JKSBLOB")) {
        this.setSslServerCertStoreType(5);
      }
      else if (val.equalsIgnoreCase("PEMKEY_FILE")) {
        this.setSslServerCertStoreType(6);
      }
      else if (val.equalsIgnoreCase("PEMKEY_BLOB")) {
        this.setSslServerCertStoreType(7);
      }
      else if (val.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        this.setSslServerCertStoreType(8);
      }
      else if (val.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        this.setSslServerCertStoreType(9);
      }
      else if (val.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        this.setSslServerCertStoreType(10);
      }
      else if (val.equalsIgnoreCase("P7BFILE")) {
        this.setSslServerCertStoreType(11);
      }
      else if (val.equalsIgnoreCase("P7BBLOB")) {
        this.setSslServerCertStoreType(12);
      }
      else if (val.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        this.setSslServerCertStoreType(13);
      }
      else if (val.equalsIgnoreCase("PPKFILE")) {
        this.setSslServerCertStoreType(14);
      }
      else if (val.equalsIgnoreCase("PPKBLOB")) {
        this.setSslServerCertStoreType(15);
      }
      else if (val.equalsIgnoreCase("XMLFILE")) {
        this.setSslServerCertStoreType(16);
      }
      else if (val.equalsIgnoreCase("XMLBLOB")) {
        this.setSslServerCertStoreType(17);
      }
      else if (val.equalsIgnoreCase("JWKFILE")) {
        this.setSslServerCertStoreType(18);
      }
      else if (val.equalsIgnoreCase("JWKBLOB")) {
        this.setSslServerCertStoreType(19);
      }
      else if (val.equalsIgnoreCase("SECURITY_KEY")) {
        this.setSslServerCertStoreType(20);
      }
      else if (val.equalsIgnoreCase("BCFKSFILE")) {
        this.setSslServerCertStoreType(21);
      }
      else if (val.equalsIgnoreCase("BCFKSBLOB")) {
        this.setSslServerCertStoreType(22);
      }
      else if (val.equalsIgnoreCase("AUTO")) {
        this.setSslServerCertStoreType(99);
      }
      else {
        throw new ApiException("The Enum string value '" + val + "' is invalid.");
      }
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Store password as a plain string.
   */
  public String getSslServerCertStorePassword() {
    return core.getSslServerCert().getStorePassword();
  }

  public void setSslServerCertStorePassword(String val) {
    try {
      core.getSslServerCert().setStorePassword(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSslServerCertIssuer() {
    return core.getSslServerCert().getIssuer();
  }

  public String getSslServerCertSubjectName() {
    return core.getSslServerCert().getSubjectName();
  }

  public String getSslServerCertSubjectEmail() {
    return core.getSslServerCert().getSubjectEmail();
  }

  public String getSslServerCertSubjectOrg() {
    return core.getSslServerCert().getSubjectOrg();
  }

  public String getSslServerCertSubjectUnit() {
    return core.getSslServerCert().getSubjectUnit();
  }

  public void setSslServerCertSubjectUnit(String val) {
    try {
      core.getSslServerCert().setSubjectUnit(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Version integer passed through unchanged.
   */
  public int getSslServerCertVersion() {
    return core.getSslServerCert().getVersion();
  }

  public void setSslServerCertVersion(int val) {
    try {
      core.getSslServerCert().setVersion(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Serial text is read-only.
   */
  public String getSslServerCertSerialText() {
    return core.getSslServerCert().getSerialText();
  }

  /**
   * URL string seeded empty by the constructor; passed to the core as given.
   */
  public String getUrl() {
    return core.getUrl();
  }

  public void setUrl(String val) {
    try {
      core.setUrl(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Timeout integer, seeded to 60 by the constructor.
   */
  public int getTimeout() {
    return core.getTimeout();
  }

  public void setTimeout(int val) {
    try {
      core.setTimeout(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Extra header text seeded empty; this class passes it through without parsing.
   */
  public String getOtherHeaders() {
    return core.getOtherHeaders();
  }

  public void setOtherHeaders(String val) {
    try {
      core.setOtherHeaders(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Secure mode flag, seeded false by the constructor.
   */
  public boolean isSecureMode() {
    return core.isSecureMode();
  }

  public void setSecureMode(boolean val) {
    try {
      core.setSecureMode(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Strict mode flag, seeded false by the constructor.
   */
  public boolean isStrictMode() {
    return core.isStrictMode();
  }

  public void setStrictMode(boolean val) {
    try {
      core.setStrictMode(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * User agent string; the constructor seeds a fixed value through setUserAgent.
   */
  public String getUserAgent() {
    return core.getUserAgent();
  }

  public void setUserAgent(String val) {
    try {
      core.setUserAgent(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Forwards the text to core.configure and returns the core's reply; an ApiException there is
   * wrapped like any setter failure.
   */
  public String configure(String val) {
    try {
      return core.configure(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * The sender certificate list operations below are thin pass-throughs to same-named core
   * methods, each wrapping ApiException in ConnectionClosedException.
   */
  public void addSenderCert() {
    try {
      core.addSenderCert();
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addSenderCertLoad() {
    try {
      core.addSenderCertLoad();
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void clearSenderCertList() {
    try {
      core.clearSenderCertList();
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Passes the servlet request object to the core; this class does not read it.
   */
  public void setSenderCertRequest(HttpServletRequest httpReq) {
    try {
      core.setSenderCertRequest(httpReq);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void clearSenderCertBuffer() {
    try {
      core.clearSenderCertBuffer();
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void refreshSenderCert() {
    try {
      core.refreshSenderCert();
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSenderCertFile(String val) {
    try {
      core.setSenderCertFile(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * The sender cert password is written to the core only; no getter exists for it here.
   */
  public void setSenderCertPassword(String val) {
    try {
      core.setSenderCertPassword(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Two-argument overload of setSenderCertAlias; it goes to the core's two-argument method, a
   * different call from the one-argument setter that writes the alias string read by
   * getSenderCertAlias.
   */
  public void setSenderCertAlias(String val, String val2) {
    try {
      core.setSenderCertAlias(val, val2);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSenderCertStore(String val) {
    try {
      core.setSenderCertStore(val);
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Asks the core to rebuild its sender certificate list; wraps ApiException.
   */
  public void refreshSenderCertList() {
    try {
      core.refreshSenderCertList();
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * The null check on core lets this method return without action when no core is present, instead
   * of failing on the call.
   */
  public void closeSession() {
    try {
      if (core != null) {
        core.closeSession();
      }
    }
    catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Each relay below reads listener at the moment the core calls it, so events arriving while it
   * is null are dropped, not queued. This one forwards type and text to listener.logAt.
   */
  @Override
  public void writeString(int type, String bytesTransferred) {
    if (listener != null) listener.logAt(type, bytesTransferred);
  }

  /**
   * Forwards to logWarning with the same type code and message.
   */
  @Override
  public void writeTextLine(int type, String message) {
    if (listener != null) listener.logWarning(type, message);
  }

  /**
   * Forwards the count to listener.setLevel.
   */
  @Override
  public void writeCount(int count) {
    if (listener != null) listener.setLevel(count);
  }

  /**
   * Forwards to logDebugMessage with the type code and tag name.
   */
  @Override
  public void writeTagged(int type, String tagName) {
    if (listener != null) listener.logDebugMessage(type, tagName);
  }

  /**
   * Forwards the name and value pair to onSetting.
   */
  @Override
  public void writeNamed(String name, String value) {
    if (listener != null) listener.onSetting(name, value);
  }

  /**
   * Forwards the byte array reference to writeFile; no copy is made, so the listener and the
   * caller share the same array.
   */
  @Override
  public void writeBinaryNamed(String name, byte[] value) {
    if (listener != null) listener.writeFile(name, value);
  }

  public void writeEntry(String date, String op, String arg, String data, String msg, boolean isServer) {
    if (listener != null) listener.onConnect(date, op, arg, data, msg, isServer);
  }

  /**
   * Forwards to onFrame; the boolean[] is passed by reference, so any element the listener sets is
   * visible to the code that called this method.
   */
  @Override
  public void writeEntry(byte[] data, String dataTitle, String op, String msg, boolean[] isServer) {
    if (listener != null) listener.onFrame(data, dataTitle, op, msg, isServer);
  }

  /**
   * Forwards the text to onLine.
   */
  @Override
  public void writeHeader(String text) {
    if (listener != null) listener.onLine(text);
  }

  /**
   * Forwards the flag integer to onProgress.
   */
  @Override
  public void writeFlag(int flag) {
    if (listener != null) listener.onProgress(flag);
  }

  /**
   * Forwards count, offset, size and data to onRecord unchanged; the array is shared, not copied.
   */
  @Override
  public void writeBlock(int count, long offset, int size, byte[] data) {
    if (listener != null) listener.onRecord(count, offset, size, data);
  }

}
