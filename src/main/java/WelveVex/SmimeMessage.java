/*
 * Runs S/MIME-style encrypt, sign, decrypt and verify operations over one input and one output
 * stream. Settings live in fields that callers fill through setters or through name/value requests
 * to handleProperty. Each public operation calls run with a mode number, and run opens streams in
 * openStreams, dispatches to a runXxx method, then releases what it opened in closeStreams. A
 * runXxx method either hands the streams to a lazily created StreamTransform helper or configures
 * a fresh SmimeMessage2 (producing) or SmimeDecoder (consuming), and isNotOpenSsl picks between
 * the two. Headers travel in two Vectors of MessageHeader: inputHeaders for the input and
 * outputHeaders for headers the encoder or decoder reports. Stream results land in resultBytes
 * when output went to memory, and byte-level helpers leave theirs in outputBytes.
 */
package WelveVex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Inherits the fallback property handler, isPending and the shared constants from Constants, and
 * overrides handleProperty and onStatus.
 */
public class SmimeMessage extends Constants {

  /**
   * Built in the constructor with a null parent. Here it is only reached through setConfigFlag.
   */
  protected MimeMessage configStore;

  /**
   * Private-key certificate used to sign. The decoders also receive it as their digital id for
   * decryption, and checkDigitalId rejects it unless hasPrivateKey is true.
   */
  protected CertificateInfo signingId = null;

  /**
   * Overwritten with the decoder's signer after each verify. getVerifyingIds also appends it, so a
   * signer found by one verify becomes a candidate certificate for the next.
   */
  protected CertificateInfo signerId = null;

  /**
   * Passed only by runDecrypt, as the decoder's rollover id.
   */
  protected CertificateInfo recipientId = null;

  /**
   * Recipient certificates for encryption. reset clears them, and checkEncryptionCert requires at
   * least one with a non-empty encoding.
   */
  protected Vector encryptionCerts = new Vector();
  /**
   * Replaced wholesale by runVerify, runDecryptVerify and decryptStream, but appended to by
   * verifyDetached.
   */
  protected Vector signerCerts = new Vector();

  /**
   * Handed to SmimeMessage2 as the counter signer in every producing path.
   */
  protected CertificateInfo senderId = null;

  /**
   * Callers fill this through the live Vector that getVerifyingCerts returns. getVerifyingIds
   * lists these ahead of signerId.
   */
  protected Vector verifyingCerts = new Vector();
  /**
   * OID-to-short-name table filled once in the constructor; reset leaves it untouched.
   */
  protected Hashtable oidNames = new Hashtable();
  /**
   * Passed to SmimeMessage2 as setDetachedSignature. In buildHeaders it also gates reading headers
   * from the input file and setting signatureHeaders. reset turns it back on.
   */
  protected boolean useTransferEncoding;
  /**
   * Sent to the signer as setSignedAttributes.
   */
  protected boolean generateSignatureTimestamp = true;
  protected boolean contentTypeAttr;
  protected boolean includeTime = false;
  /**
   * Passed to the decoders as setLenient.
   */
  protected boolean parseInternalHeaders = true;
  /**
   * When true, producing paths write the generated headers into the output stream ahead of the
   * body instead of collecting them in outputHeaders. Consuming paths then read a header block off
   * the input first.
   */
  protected boolean includeHeaders = false;
  protected boolean includeChain = false;
  // set by a facade while it applies its defaults
  public boolean initializing = false;
  /**
   * Set by reset. While it is true and isPending() is false, operations use the built-in
   * SmimeMessage2/SmimeDecoder path instead of the helper.
   */
  private boolean defaultState = false;
  /**
   * When false, encrypt and sign pass an empty content header to wrapStream. encryptAndSign and
   * encodeStream pass contentHeader regardless.
   */
  protected boolean includeInternalHeaders = true;
  /**
   * Passed to the decoders as setDecodeEncoding.
   */
  private boolean processTransferEncoding = true;
  /**
   * Passed to SmimeMessage2 as setArmor.
   */
  protected boolean wrapDigestInfo = true;
  /**
   * useOAEP reaches SmimeMessage2 as setAllowWeak, and usePSS as setStrictMode.
   */
  protected boolean useOAEP = false;
  protected boolean usePSS = false;
  /**
   * requireOAEP reaches the decoders as setLegacyMode. requirePSS reaches them as setVerifyLegacy
   * and reaches Pkcs7Verifier as setRequirePss.
   */
  protected boolean requireOAEP = false;
  protected boolean requirePSS = false;
  /**
   * Holds the OID form produced by setDigestAlgorithm, not the name the caller gave.
   */
  protected String digestAlgorithm = "";
  /**
   * Holds the OID form produced by setEncryptionAlgorithm.
   */
  protected String encryptionAlgorithm = "";
  protected int keySize;
  /**
   * CRLF-terminated header text wrapped around the content. Producing operations overwrite it
   * through buildHeaders, so a value set by setContentHeader lasts only until the next encrypt or
   * sign.
   */
  protected String contentHeader = "";

  /**
   * recipientCert and recipientCertFile are only forwarded to the decoders in runDecrypt and
   * runDecryptVerify.
   */
  protected String recipientCert = "";
  protected String recipientCertFile = "";
  protected String reservedText = "";
  protected String extraText = "";
  protected String spareText = "";
  protected String auxText = "";

  /**
   * Filled only by verifyDetached and exposed as a read-only property.
   */
  protected String signatureScheme = "";
  /**
   * Passed to the decoders as setStrictDecrypt; reset sets it to true.
   */
  protected boolean useRandomFilding = true;

  /**
   * Filled from the decoder's decrypt mode at the end of runDecrypt.
   */
  protected String encryptionPaddingScheme = "";

  private String inputFileName;
  /**
   * When true, closeStreams also closes an input stream the caller supplied.
   */
  private boolean closeInputAfterProcess;
  protected InputStream inputStream = null;
  /**
   * Written by two properties with opposite meanings: ApplyB64Encoding stores the inverse of its
   * value, and setIncludeCertificates stores its value directly. Producers read it as
   * setIncludeCertificates.
   */
  protected boolean base64Disabled = false;

  private String outputFileName;
  private boolean closeOutputAfterProcess;
  protected OutputStream outputStream = null;
  /**
   * Consulted by openStreams only when writing to outputFileName.
   */
  private boolean overwriteOutput = true;

  protected boolean applyBase64 = true;
  /**
   * The three OAEP strings are passed to SmimeMessage2 as setDigestAlgorithm, setEncryptionKeyName
   * and setEncryptionProvider, in that order.
   */
  private String oaepRsaHashAlgorithm = "sha256";
  private String oaepMgf1HashAlgorithm = "";
  private String oaepParams = "";
  /**
   * Sent to signers as setSignerName and overwritten with the signer name after runVerify or
   * verifyDetached.
   */
  protected String smimeCapabilities = "";
  /**
   * Used only as the lenient flag of EnvelopedMessageReader.
   */
  private boolean useAlgorithmOids = false;
  /**
   * Passed to the decoders as setRelaxedVerify.
   */
  private boolean verifyCertChain = false;
  /**
   * Passed to the verifying decoder as setDigestCheck.
   */
  private boolean normalizeMic = false;
  /**
   * Version numbers forwarded as setSignerVersion and setEncryptionVersion.
   */
  private int signerInfoType = 0;
  private int recipientInfoType = 0;

  //
  // Input Properties
  //
  private byte[] inputBytes;
  /**
   * Headers of the input message. They come from caller text or from readHeaders. run never clears
   * them; reset does.
   */
  protected Vector inputHeaders = new Vector();
  /**
   * When non-empty, these two override the matching headers buildHeaders produces for sign and
   * encryptAndSign.
   */
  protected String inputContentType = "";
  protected String inputContentTransferEncoding = "";
  /**
   * Recomputed by each buildHeaders call and passed to the signer as setDecodeTransfer.
   */
  private boolean signatureHeaders = false;

  //
  // Output Properties
  //
  private byte[] resultBytes;
  /**
   * Byte result of verifyDetached (the digest) and decryptStream. Every run empties it first, so
   * it only reflects the latest call.
   */
  protected byte[] outputBytes = EMPTY_BYTES;
  /**
   * Collects headers reported by each operation. run does not clear it, so operations without an
   * intervening reset keep appending.
   */
  protected Vector outputHeaders = new Vector();

  //
  // Input Streams
  //
  private InputStream activeInput;
  /**
   * True when openStreams created the input itself, so closeStreams must close it.
   */
  protected boolean inputOwned = false;

  //
  // Output Streams
  //
  private OutputStream activeOutput;
  /**
   * True when openStreams created the output itself. It decides both closing and capturing memory
   * output into resultBytes.
   */
  protected boolean outputOwned = false;

  //
  // Generic Flags
  //
  protected int mode;
  /**
   * Reset to 0 before each sign and encryptAndSign.
   */
  protected int state = 0;

  //
  // Event sink
  //
  private EventSink8 context = null;

  //
  // Helper References
  //
  private Object helper = null;
  /**
   * Non-null only while runVerify is inside its decoder, so that setSignerId can refresh the
   * decoder's certificate list.
   */
  private SmimeDecoder pendingVerifier = null;
  // the settings object handed to the decoders and encoders this class creates
  private Object settings = null;

  /**
   * Stores settings for the encoders and decoders created later, resets all defaults, then fills
   * the OID table.
   */
  public SmimeMessage(Object parent, Object settings) {
    super(settings);
    this.settings = settings;

    // A parent that does not implement EventSink8 leaves context null, and onStatus then drops
    // every event.
    if (parent instanceof EventSink8) {
      context = (EventSink8) parent;
    }

    configStore = new MimeMessage(null, settings);

    reset();

    PlatformUtils.mapPut(oidNames, "1.2.840.113549.1.9.1", "E");
    PlatformUtils.mapPut(oidNames, "2.5.4.3", "CN");
    PlatformUtils.mapPut(oidNames, "2.5.4.6", "C");
    PlatformUtils.mapPut(oidNames, "2.5.4.7", "L");
    PlatformUtils.mapPut(oidNames, "2.5.4.8", "S");
    PlatformUtils.mapPut(oidNames, "2.5.4.9", "STREET");
    PlatformUtils.mapPut(oidNames, "2.5.4.10", "O");
    PlatformUtils.mapPut(oidNames, "2.5.4.11", "OU");
    PlatformUtils.mapPut(oidNames, "2.5.4.12", "T");
    PlatformUtils.mapPut(oidNames, "2.5.4.17", "PostalCode");
  }

  /**
   * Public entry that forwards to handleProperty.
   */
  public String getProperty(PropertyRequest req) throws ApiException {
    return handleProperty(req);
  }

  @Override
  protected String handleProperty(PropertyRequest req) throws ApiException {
    if (req.matchesName("GenerateSignatureTimestamp")) {
      if (!req.isValueless()) {
        this.generateSignatureTimestamp = req.getBooleanValue();
      } else {
        return "" + generateSignatureTimestamp;
      }
    } else if (req.matchesName("IncludeHeaders")) {
      if (!req.isValueless()) {
        this.includeHeaders = req.getBooleanValue();
      } else {
        return "" + includeHeaders;
      }
    } else if (req.matchesName("UseRandomFilling")) {
      if (!req.isValueless()) {
        this.useRandomFilding = req.getBooleanValue();
      } else {
        return "" + useRandomFilding;
      }
    } else if (req.matchesName("RecipientCert")) {
      if (!req.isValueless()) {
        this.recipientCert = req.getRawValue();
      } else {
        return this.recipientCert;
      }
    } else if (req.matchesName("RecipientCertFile")) {
      if (!req.isValueless()) {
        this.recipientCertFile = req.getRawValue();
      } else {
        return this.recipientCertFile;
      }
    } else if (req.matchesName("ApplyB64Encoding")) {
      // Both fields change together, so base64Disabled ends up as the inverse of the stored value.
      if (!req.isValueless()) {
        this.applyBase64 = req.getBooleanValue();
        this.base64Disabled = !applyBase64;
      } else {
        return "" + applyBase64;
      }
    } else if (req.matchesName("ParseInternalHeaders")) {
      if (!req.isValueless()) {
        this.parseInternalHeaders = req.getBooleanValue();
      } else {
        return "" + parseInternalHeaders;
      }
    } else if (req.matchesName("IncludeInternalHeaders")) {
      if (!req.isValueless()) {
        this.includeInternalHeaders = req.getBooleanValue();
      } else {
        return "" + includeInternalHeaders;
      }
    } else if (req.matchesName("InputMessageSigned") && req.isValueless()) {
      return "" + isInputSigned();
    } else if (req.matchesName("InputMessageEncrypted") && req.isValueless()) {
      return "" + isInputEncrypted();
    } else if (req.matchesName("useOAEP")) {
      if (!req.isValueless()) {
        this.useOAEP = req.getBooleanValue();
      } else {
        return "" + useOAEP;
      }
    } else if (req.matchesName("OAEPRSAHashAlgorithm")) {
      if (req.isValueless()) {
        return "" + getOaepRsaHashAlgorithm();
      } else {
        // Besides storing the value, the OAEP setters forward the request to the base handler and
        // return its answer instead of "".
        setOaepRsaHashAlgorithm(req.getRawValue());
        return super.handleProperty(req);
      }
    } else if (req.matchesName("OAEPMGF1HashAlgorithm")) {
      if (req.isValueless()) {
        return "" + getOaepMgf1HashAlgorithm();
      } else {
        setOaepMgf1HashAlgorithm(req.getRawValue());
        return super.handleProperty(req);
      }
    } else if (req.matchesName("OAEPParams")) {
      if (req.isValueless()) {
        return "" + getOaepParams();
      } else {
        setOaepParams(req.getRawValue());
        return super.handleProperty(req);
      }
    } else if (req.matchesName("ApplyB64Encoding")) {
      if (req.isValueless()) {
        return "" + applyBase64;
      } else {
        applyBase64 = req.getBooleanValue();
        return super.handleProperty(req);
      }
    } else if (req.matchesName("NormalizeMIC")) {
      if (req.isValueless()) {
        return "" + normalizeMic;
      } else {
        normalizeMic = req.getBooleanValue();
      }
    } else if (req.matchesName("UsePSS")) {
      if (!req.isValueless()) {
        this.usePSS = req.getBooleanValue();
      } else {
        return "" + usePSS;
      }
    } else if (req.matchesName("RequireOAEP")) {
      if (!req.isValueless()) {
        this.requireOAEP = req.getBooleanValue();
      } else {
        return "" + requireOAEP;
      }
    } else if (req.matchesName("RequirePSS")) {
      if (!req.isValueless()) {
        this.requirePSS = req.getBooleanValue();
      } else {
        return "" + requirePSS;
      }
    } else if (req.matchesName("WrapDigestInfo")) {
      if (req.isValueless()) {
        return "" + isWrapDigestInfo();
      } else {
        setWrapDigestInfo(req.getBooleanValue());
      }
    } else if (req.matchesName("CloseInputStreamAfterProcess")) {
      if (req.isValueless()) {
        return "" + closeInputAfterProcess;
      } else {
        closeInputAfterProcess = req.getBooleanValue();
      }
    } else if (req.matchesName("CloseOutputStreamAfterProcess")) {
      if (req.isValueless()) {
        return "" + closeOutputAfterProcess;
      } else {
        closeOutputAfterProcess = req.getBooleanValue();
      }
    } else if (req.matchesName("SMIMECapabilities")) {
      if (req.isValueless()) {
        return smimeCapabilities;
      } else {
        smimeCapabilities = req.getValue();
      }
    } else if (req.matchesName("SignatureScheme") && req.isValueless()) {
      return signatureScheme;
    } else if (req.matchesName("EncryptionPaddingScheme") && req.isValueless()) {
      return encryptionPaddingScheme;
    } else if (req.matchesName("InputContentType")) {
      if (req.isValueless()) {
        return inputContentType;
      } else {
        inputContentType = req.getRawValue();
      }
    } else if (req.matchesName("InputContentTransferEncoding")) {
      if (req.isValueless()) {
        return inputContentTransferEncoding;
      } else {
        inputContentTransferEncoding = req.getRawValue();
      }
    } else if (req.matchesName("RecipientInfoType")) {
      if (req.isValueless()) {
        return "" + recipientInfoType;
      } else {
        recipientInfoType = req.getIntegerValue();
      }
    } else if (req.matchesName("SignerInfoType")) {
      if (req.isValueless()) {
        return "" + signerInfoType;
      } else {
        signerInfoType = req.getIntegerValue();
      }
    } else if (req.matchesName("UseAlgorithmOIDS")) {
      if (req.isValueless()) {
        return "" + useAlgorithmOids;
      } else {
        useAlgorithmOids = req.getBooleanValue();
      }
    } else if (req.matchesName("VerifyCertChain")) {
      if (req.isValueless()) {
        return "" + verifyCertChain;
      } else {
        verifyCertChain = req.getBooleanValue();
      }
    } else if (req.matchesName("VerifyMessageSignature") && !req.isValueless()) {
      // The value must be two comma-separated Base64 parts, the signed data and then the
      // signature; the empty-segment flag is passed as true. Any other part count raises error 0
      // before anything is decoded.
      String[] signData = StringUtil.splitStringTrim(req.getValue(), ",", true);

      if (signData.length != 2) {
        throw new ApiException(0, "Invalid input parameters.");
      }

      verifyDetached(StringUtil.decodeBase64Latin1(signData[0]), StringUtil.decodeBase64Latin1(signData[1]));
    } else if (req.matchesName("SignerCertsThumbprint") && !req.isValueless()) {
      // Returns the display names of the certificates inside the Base64 CMS value, one per
      // CRLF-separated line.
      return extractFileNames(StringUtil.decodeBase64Latin1(req.getValue()));
    } else if (req.matchesName("ProcessTransferEncodingForResult")) {
      if (req.isValueless()) {
        return "" + processTransferEncoding;
      } else {
        processTransferEncoding = req.getBooleanValue();
      }
    } else if (req.matchesName("UseNewErrorCodes")) {
      if (req.isValueless()) {
        return "" + OffsetConstants.isOffset();
      } else {
        // Changes a static setting on OffsetConstants, so the choice is not kept per instance.
        OffsetConstants.setOffset(req.getBooleanValue());
      }
    } else {
      return super.handleProperty(req);
    }

    // Write requests that fell through to here answer with an empty string.
    return "";
  }

  /**
   * A caller stream takes precedence over inputFileName and inputBytes in openStreams. It is
   * closed only when CloseInputStreamAfterProcess is set.
   */
  public void setInputStream(InputStream inputStream) throws ApiException {
    this.inputStream = inputStream;
  }

  public void setOutputStream(OutputStream outputStream) throws ApiException {
    this.outputStream = outputStream;
  }

  /**
   * Parses the certificate at once, so malformed data fails here rather than during encrypt. reset
   * empties the list.
   */
  public void addEncryptionCert(byte data[]) throws ApiException {
    CertificateInfo deviceID = new CertificateInfo(data);
    encryptionCerts.add(deviceID);
  }

  /**
   * Each operation maps to a mode for run: 1 clear, 2 encrypt, 3 sign, 4 encryptAndSign, 5
   * decrypt, 6 verify, 7 decryptAndVerify, 8 decryptEnveloped, 9 decodeMessage.
   */
  public void encrypt() throws ApiException {
    run(2);
  }

  public void sign() throws ApiException {
    run(3);
  }

  public void encryptAndSign() throws ApiException {
    run(4);
  }

  public void decrypt() throws ApiException {
    run(5);
  }

  public void verify() throws ApiException {
    run(6);
  }

  public void decryptAndVerify() throws ApiException {
    run(7);
  }

  public void clear() throws ApiException {
    // Mode 1 resets without opening any stream.
    run(1);
  }

  public void setSigningId(CertificateInfo deviceID) {
    // null is accepted and clears the id. A SecurityKey store id is refused with error 702 and the
    // previous id is kept.
    if (deviceID != null && deviceID.isSecurityKeyStore()) {
      throw new ApiException(702,
        "The SecurityKey store type is not supported for this operation.");
    }

    this.signingId = deviceID;
  }

  public CertificateInfo getSigningId() {
    return signingId;
  }

  public void setSenderId(CertificateInfo deviceID) {
    this.senderId = deviceID;
  }

  public void setRecipientId(CertificateInfo deviceID) {
    this.recipientId = deviceID;
  }

  public void setSignerId(CertificateInfo deviceID) {
    this.signerId = deviceID;

    // Only has an effect while runVerify's decoder is running, for example from a callback during
    // processMessage. The decoder then sees the new signer in its certificate list.
    if (pendingVerifier != null) {
      pendingVerifier.setCertificates(getVerifyingIds());
    }
  }

  public CertificateInfo getSignerId() {
    return signerId;
  }

  /**
   * Returns the live Vector, so additions by the caller feed the next verify directly.
   */
  public Vector getVerifyingCerts() {
    return verifyingCerts;
  }

  public void setUseTransferEncoding(boolean useTransferEncoding) {
    this.useTransferEncoding = useTransferEncoding;
  }

  public boolean isUseTransferEncoding() {
    return useTransferEncoding;
  }

  public void setIncludeCertificates(boolean includeCertificates) {
    // Writes the same field that ApplyB64Encoding sets to its inverse, and whichever is written
    // last wins.
    this.base64Disabled = includeCertificates;
  }

  public boolean isIncludeCertificates() {
    return base64Disabled;
  }

  public void setIncludeChain(boolean includeChain) {
    this.includeChain = includeChain;
  }

  public boolean isIncludeChain() {
    return includeChain;
  }

  public void setWrapDigestInfo(boolean wrapDigestInfo) {
    this.wrapDigestInfo = wrapDigestInfo;
  }

  public boolean isWrapDigestInfo() {
    return this.wrapDigestInfo;
  }

  /**
   * The name must be non-null because toUpperCase runs before nullToEmpty. The key size is taken
   * from the upper-cased name before it is turned into an OID. Example: "aescbc192" becomes
   * "AESCBC192", giving keySize 192.
   */
  public void setEncryptionAlgorithm(String algorithm) {
    this.encryptionAlgorithm = StringUtil.nullToEmpty(algorithm.toUpperCase());
    if (encryptionAlgorithm.equals("RC2CBC40")) {
      keySize = 40;
    } else if (encryptionAlgorithm.equals("RC2CBC64")) {
      keySize = 64;
    } else if (encryptionAlgorithm.equals("RC2CBC128")) {
      keySize = 128;
    } else if (encryptionAlgorithm.equals("AESCBC128")) {
      keySize = 128;
    } else if (encryptionAlgorithm.equals("AESCBC192")) {
      keySize = 192;
    } else if (encryptionAlgorithm.equals("AESCBC256")) {
      keySize = 256;
    } else {
      keySize = 0;
    }
    // After the mapping, either of the two listed OIDs with no size from the table falls back to
    // 128.
    encryptionAlgorithm = AlgorithmOid.oidForName(encryptionAlgorithm);
    if ((encryptionAlgorithm.equals("1.2.840.113549.3.2") || encryptionAlgorithm.equals("2.16.840.1.101.3.4.1.2")) && keySize == 0) {
      keySize = 128;
    }
  }

  public String getEncryptionAlgorithm() {
    return encryptionAlgorithm;
  }

  public void setContentTypeAttr(boolean contentTypeAttr) {
    this.contentTypeAttr = contentTypeAttr;
  }

  public boolean isContentTypeAttr() {
    return contentTypeAttr;
  }

  public void setContentHeader(String contentHeader) {
    this.contentHeader = StringUtil.nullToEmpty(contentHeader);
  }

  public String getContentHeader() {
    return contentHeader;
  }

  public void setIncludeTime(boolean includeTime) {
    this.includeTime = includeTime;
  }

  public boolean isIncludeTime() {
    return includeTime;
  }

  public void setIncludeHeaders(boolean returnHeaders) {
    this.includeHeaders = returnHeaders;
  }

  public boolean isIncludeHeaders() {
    return includeHeaders;
  }

  public void setOverwriteOutput(boolean overwrite) {
    this.overwriteOutput = overwrite;
  }

  public boolean isOverwriteOutput() {
    return overwriteOutput;
  }

  public Vector getInputHeaders() {
    return inputHeaders;
  }

  /**
   * Uses the spaced formatter, which is the form the decoders in runDecrypt and runVerify receive.
   */
  public String getInputHeaderText() {
    return headersToString(inputHeaders);
  }

  public void addInputHeader(String header) {
    // Appends to the existing list; setInputHeaderText clears it first.
    MimeHeaders.parseHeaderLines(inputHeaders, header);
  }

  /**
   * Replaces the input headers with the ones parsed from the given header text.
   */
  public void setInputHeaderText(String headerText) {
    // Clearing first makes this a replacement rather than an append.
    inputHeaders.clear();
    addInputHeader(headerText);
  }

  /**
   * The character encoding text properties are converted with.
   */
  public String getCharset() {
    return encoder.getEncoding();
  }

  public Vector getOutputHeaders() {
    return outputHeaders;
  }

  /**
   * Example: name "Content-Type" with text "text/plain" gives "Content-Type: text/plain\r\n". A
   * nameless entry gives " text\r\n" with a leading space.
   */
  public String headersToString(Vector headerList) {
    String ret = "";

    for (int ix = 0; ix < headerList.size(); ix++) {
      if (((MessageHeader) headerList.elementAt(ix)).getName().length() > 0) {
        ret += ((MessageHeader) headerList.elementAt(ix)).getName() + ":";
      }

      ret += " " + ((MessageHeader) headerList.elementAt(ix)).getText() + "\r\n";
    }

    return ret;
  }

  public String getOutputHeaderText() {
    return headersToString(outputHeaders);
  }

  public void addOutputHeader(String header) {
    MimeHeaders.parseHeaderLines(outputHeaders, header);
  }

  /**
   * Substring test on the lower-cased header text, so any header mentioning one of the three
   * markers counts.
   */
  public boolean isOutputSigned() {
    boolean signed = false;
    String outputHeaderText = headersToString(outputHeaders).toLowerCase();
    if (outputHeaderText.indexOf("application/pkcs7-signature") != -1) {
      signed = true;
    } else if (outputHeaderText.indexOf("application/x-pkcs7-signature") != -1) {
      signed = true;
    } else if (outputHeaderText.indexOf("signed-data") != -1) {
      signed = true;
    }
    return signed;
  }

  /**
   * Only the "enveloped-data" marker counts here.
   */
  public boolean isOutputEnveloped() {
    boolean enveloped = false;
    if (headersToString(outputHeaders).toLowerCase().toLowerCase().indexOf("enveloped-data") != -1) {
      enveloped = true;
    }
    return enveloped;
  }

  public boolean isInputSigned() {
    boolean signed = false;
    String inputHeaderText = headersToString(inputHeaders).toLowerCase();
    if (inputHeaderText.indexOf("application/pkcs7-signature") != -1) {
      signed = true;
    } else if (inputHeaderText.indexOf("application/x-pkcs7-signature") != -1) {
      signed = true;
    } else if (inputHeaderText.indexOf("signed-data") != -1) {
      signed = true;
    }
    return signed;
  }

  /**
   * The pkcs7-mime tests ignore smime-type, so "application/pkcs7-mime; smime-type=signed-data"
   * makes both isInputSigned and isInputEncrypted true.
   */
  public boolean isInputEncrypted() {
    boolean encrypted = false;
    String inputHeaderText = headersToString(inputHeaders).toLowerCase();
    if (inputHeaderText.indexOf("application/pkcs7-mime") != -1) {
      encrypted = true;
    } else if (inputHeaderText.indexOf("application/x-pkcs7-mime") != -1) {
      encrypted = true;
    } else if (inputHeaderText.toLowerCase().indexOf("enveloped-data") != -1) {
      encrypted = true;
    }
    return encrypted;
  }

  public Vector getEncryptionCerts() {
    return encryptionCerts;
  }

  public Vector getSignerCerts() {
    return signerCerts;
  }

  public String getDigestAlgorithm() {
    return digestAlgorithm;
  }

  public void setDigestAlgorithm(String digestAlgorithm) {
    // The name must be non-null because toUpperCase runs first. The stored value is the OID form.
    this.digestAlgorithm = AlgorithmOid.oidForName(StringUtil.nullToEmpty(digestAlgorithm.toUpperCase()));
  }

  public byte[] getOutputBytes() {
    try {
      // Returns the Base64 form of outputBytes, or null if encoding throws.
      return StringUtil.encodeBase64Option(outputBytes, false);
    } catch (Exception x) {
      return null;
    }
  }

  /**
   * Set when the message has been restored to its defaults.
   */
  protected void setDefaultState(boolean value) {
    defaultState = value;
  }

  /**
   * True when the message has been restored to its defaults and no operation is pending.
   */
  private boolean isNotOpenSslCheck() {
    // reset sets defaultState, so the built-in path runs after reset unless the inherited
    // isPending reports true.
    return defaultState && !isPending();
  }

  /**
   * True selects the StreamTransform helper in every runXxx method and in
   * openStreams/closeStreams.
   */
  private boolean isNotOpenSsl() {
    if (!isNotOpenSslCheck()) {
      return true;
    }
    return false;
  }

  public boolean isApplyBase64() {
    return applyBase64;
  }

  public void setApplyBase64(boolean fApply) {
    applyBase64 = fApply;
  }

  public void setConfigFlag(boolean value) {
    configStore.setConfigFlag(value);
  }

  /**
   * Unlike headersToString, a nameless entry gets no leading space, and named entries come out as
   * "Name: text\r\n".
   */
  public String headersToStringNoSpace(Vector headerList) {
    String ret = "";

    for (int ix = 0; ix < headerList.size(); ix++) {
      MessageHeader header = (MessageHeader) headerList.elementAt(ix);

      if (header.getName().length() > 0) {
        ret += header.getName() + ": ";
      }

      ret += header.getText() + "\r\n";
    }

    return ret;
  }

  public String getOutputHeadersNoSpace() {
    return headersToStringNoSpace(outputHeaders);
  }

  public boolean isUsePSS() {
    return usePSS;
  }

  public void setUsePSS(boolean usePss) {
    this.usePSS = usePss;
  }

  public boolean isUseOAEP() {
    return useOAEP;
  }

  public void setUseOAEP(boolean useOAEP) {
    this.useOAEP = useOAEP;
  }

  public void setOaepRsaHashAlgorithm(String oaepRsaHashAlgorithm) {
    this.oaepRsaHashAlgorithm = oaepRsaHashAlgorithm;
  }

  public String getOaepRsaHashAlgorithm() {
    return oaepRsaHashAlgorithm;
  }

  public String getOaepMgf1HashAlgorithm() {
    return oaepMgf1HashAlgorithm;
  }

  public void setOaepMgf1HashAlgorithm(String oaepMgf1HashAlgorithm) {
    this.oaepMgf1HashAlgorithm = oaepMgf1HashAlgorithm;
  }

  public void setOaepParams(String oaepParams) {
    this.oaepParams = oaepParams;
  }

  public String getOaepParams() {
    return oaepParams;
  }

  /**
   * Created on first use and then reused, so open, process and close calls all reach the same
   * instance.
   */
  private StreamTransform getHelper() {
    if (helper == null) {
      helper = new StreamTransform(this);
    }
    return (StreamTransform) helper;
  }

  void resetOutputBytes() {
    outputBytes = EMPTY_BYTES;
  }

  /**
   * Restores per-message defaults. It leaves signingId, senderId, recipientId, verifyingCerts,
   * signerCerts, oidNames and the OAEP/PSS flags as they were.
   */
  public void reset() throws ApiException {
    mode = 0;
    contentTypeAttr = true;
    useTransferEncoding = true;
    inputBytes = EMPTY_BYTES;
    resultBytes = EMPTY_BYTES;
    inputHeaders.clear();
    outputHeaders.clear();
    encryptionCerts.clear();
    setDefaultState(true);
    // "3DES" matches no key-size entry, so keySize becomes 0 before the name is mapped to an OID.
    setEncryptionAlgorithm("3DES");
    setDigestAlgorithm("SHA256");
    contentHeader = "Content-Type: text/plain\r\n";
    inputFileName = "";
    outputFileName = "";
    closeInputAfterProcess = false;
    closeOutputAfterProcess = false;
    useRandomFilding = true;
    inputContentType = "";
    inputContentTransferEncoding = "";
    signerId = null;
    overwriteOutput = true;
    includeHeaders = false;
  }

  /**
   * Output bytes are cleared for every mode, including reset.
   */
  void run(int mode) throws ApiException {
    resetOutputBytes();

    this.mode = mode;

    // Modes 0 and 1 only reset, so no stream is opened or closed.
    if (mode != 0 && mode != 1) {
      openStreams();
    }

    try {
      switch (mode) {
      case 0:
      case 1:
        reset();
        return;
      case 2:
        runEncrypt();
        break;
      case 3:
        runSign();
        break;
      case 4:
        runEncryptSign();
        break;
      case 5:
        runDecrypt();
        break;

      case 6:
        runVerify();
        break;

      case 7:
        runDecryptVerify();
        break;

      case 8:
        runDecryptEnveloped();
        break;

      case 9:
        runDecodeMessage();
        break;

      default:
        break;
      }
    } catch (ApiException x) {
      // On failure, either the helper closes its state or only the streams openStreams created are
      // closed, with close errors swallowed. The original exception is always rethrown. mode is
      // not reset to 0 on this path.
      if (isNotOpenSsl()) {
        getHelper().close();
      } else {
        try {
          if (inputOwned) {
            activeInput.close();
            activeInput = null;
          }
          if (outputOwned) {
            activeOutput.close();
            activeOutput = null;
          }
        } catch (Exception ex) {
        }
      }

      throw x;
    }

    // Reached only on success; this closes streams and captures memory output into resultBytes.
    closeStreams();

    this.mode = 0;
  }

  public void decryptEnveloped() {
    run(8);
  }

  public void decodeMessage() {
    run(9);
  }

  /**
   * Gets only the input stream and decrypts it with the input headers. Because mode 8 is excluded
   * in openStreams and closeStreams, the helper is not opened and resultBytes is not captured.
   */
  public void runDecryptEnveloped() {
    EnvelopedMessageReader decryptor = new EnvelopedMessageReader(context);
    decryptor.setLenient(useAlgorithmOids);
    decryptor.decrypt(headersToStringNoSpace(inputHeaders), activeInput);
  }

  public void runDecodeMessage() {
    // With includeHeaders set, detection is skipped and a header block is always read. Otherwise
    // it is read only when one is detected.
    if (includeHeaders || detectSignedContent()) {
      readHeaders();
    }
    // Strict verification with signature processing on. Unlike runVerify, no headers are copied
    // into outputHeaders.
    SmimeDecoder env = new SmimeDecoder(context, settings, activeOutput);
    env.setSignatureStarted(true);
    env.setStrictVerify(true);
    env.processMessage(getInputHeaderText(), activeInput);
  }

  public void runEncrypt() throws ApiException {
    // The helper path replaces the whole body below, including header building and the certificate
    // check.
    if (isNotOpenSsl()) {
      getHelper().encode(activeInput, activeOutput, inputHeaders, outputHeaders);
    } else {
      // Must precede wrapStream because it recomputes contentHeader. With no input headers, it
      // sets Content-Type text/plain and 8bit.
      buildHeaders(2);
      // Fails with CODE_R before any output is written when no recipient certificate has encoded
      // bytes.
      checkEncryptionCert();
      SmimeMessage2 encryptor = new SmimeMessage2(settings);
      encryptor.setAlgorithm(encryptionAlgorithm);
      encryptor.setRecipients(encryptionCerts);
      encryptor.setAllowWeak(useOAEP);
      encryptor.setDigestAlgorithm(getOaepRsaHashAlgorithm());
      encryptor.setEncryptionKeyName(getOaepMgf1HashAlgorithm());
      encryptor.setEncryptionProvider(getOaepParams());
      encryptor.setEncryptionVersion(recipientInfoType);

      // The returned stream yields the encrypted form of activeInput as it is read.
      InputStream outputStream = encryptor.wrapStream(activeInput, true, false, false, includeInternalHeaders ? contentHeader : "", applyBase64, 0);

      try {
        // Headers come from the encryptor before the body is copied. They go into the stream when
        // includeHeaders is set, or into outputHeaders otherwise.
        if (includeHeaders) {
          activeOutput.write(StringUtil.stringToPlatformBytes(encryptor.getHeaders()));
        } else {
          addOutputHeader(encryptor.getHeaders());
        }

        int length = 0;
        byte[] buffer = new byte[65536];
        // Copies in 64 KiB chunks until read returns 0 or -1.
        while ((length = outputStream.read(buffer)) > 0) {
          activeOutput.write(buffer, 0, length);
        }
      } catch (IOException x) {
        throw new ApiException(OffsetConstants.CODE_P, "Unable to encrypt stream (" + ApiException.getTrimmedMessage(x, true) + ").");
      }
    }
  }

  public void runSign() throws ApiException {
    if (isNotOpenSsl()) {
      getHelper().decode(activeInput, activeOutput, inputHeaders, outputHeaders);
    } else {
      // Builds the content headers, then requires a signing id with a private key; either failure
      // stops before any output.
      buildHeaders(3);
      checkDigitalId();

      state = 0;

      SmimeMessage2 signer = new SmimeMessage2(settings);
      signer.setIncludeCertificates(base64Disabled);
      signer.setSigner(signingId);
      signer.setSignerVersion(signerInfoType);
      signer.setCounterSigner(senderId);
      signer.setDetachedSignature(useTransferEncoding);
      signer.setSignedAttributes(generateSignatureTimestamp);
      signer.setHashAlgorithm(digestAlgorithm);
      signer.setContentTypeAttr(contentTypeAttr);
      signer.setIncludeTime(includeTime);
      signer.setArmor(wrapDigestInfo);
      signer.setStrictMode(usePSS);
      signer.setDecodeTransfer(signatureHeaders);
      signer.setSignerName(smimeCapabilities);

      // Same copy pattern as runEncrypt, but the flags passed to wrapStream differ.
      InputStream outputStream = signer.wrapStream(activeInput, false, false, true, includeInternalHeaders ? contentHeader : "", applyBase64, 0);

      try {
        if (includeHeaders) {
          activeOutput.write(StringUtil.stringToPlatformBytes(signer.getHeaders()));
        } else {
          addOutputHeader(signer.getHeaders());
        }

        int length = 0;
        byte[] buffer = new byte[65536];
        while ((length = outputStream.read(buffer)) > 0) {
          activeOutput.write(buffer, 0, length);
        }
      } catch (IOException x) {
        throw new ApiException(OffsetConstants.CODE_P, "Unable to encrypt stream (" + ApiException.getTrimmedMessage(x, true) + ").");
      }
    }
  }

  public void runEncryptSign() throws ApiException {
    if (isNotOpenSsl()) {
      getHelper().encodeChunked(activeInput, activeOutput, inputHeaders, outputHeaders);
    } else {
      buildHeaders(4);
      checkEncryptionCert();

      state = 0;

      SmimeMessage2 signer = new SmimeMessage2(settings);

      // Common with SIGN
      signer.setIncludeCertificates(base64Disabled);
      signer.setSigner(signingId);
      signer.setCounterSigner(senderId);
      signer.setDetachedSignature(useTransferEncoding);
      signer.setAlgorithm(encryptionAlgorithm);
      signer.setSignedAttributes(generateSignatureTimestamp);
      signer.setHashAlgorithm(digestAlgorithm);
      signer.setContentTypeAttr(contentTypeAttr);
      signer.setIncludeTime(includeTime);
      signer.setRecipients(encryptionCerts);
      signer.setAllowWeak(useOAEP);
      signer.setDigestAlgorithm(getOaepRsaHashAlgorithm());
      signer.setEncryptionKeyName(getOaepMgf1HashAlgorithm());
      signer.setEncryptionProvider(getOaepParams());
      signer.setArmor(wrapDigestInfo);
      signer.setStrictMode(usePSS);
      signer.setDecodeTransfer(signatureHeaders);
      signer.setEncryptionVersion(recipientInfoType);
      signer.setSignerVersion(signerInfoType);
      signer.setSignerName(smimeCapabilities);

      // contentHeader is passed even when includeInternalHeaders is false.
      InputStream outputStream = signer.wrapStream(activeInput, true, false, true, contentHeader, applyBase64, 0);

      try {
        if (includeHeaders) {
          activeOutput.write(StringUtil.stringToPlatformBytes(signer.getHeaders()));
        } else {
          addOutputHeader(signer.getHeaders());
        }

        int length = 0;
        byte[] buffer = new byte[65536];
        while ((length = outputStream.read(buffer)) > 0) {
          activeOutput.write(buffer, 0, length);
        }
      } catch (IOException x) {
        throw new ApiException(OffsetConstants.CODE_P, "Unable to encrypt stream (" + ApiException.getTrimmedMessage(x, true) + ").");
      }
    }
  }

  /**
   * Headers are read before choosing a path, so the helper also sees the parsed inputHeaders.
   */
  public void runDecrypt() {
    if (includeHeaders || detectSignedContent()) {
      readHeaders();
    }
    if (isNotOpenSsl()) {
      getHelper().process(activeInput, activeOutput, inputHeaders, outputHeaders);
    } else {
      SmimeDecoder env = new SmimeDecoder(context, settings, activeOutput);
      env.setStrictDecrypt(useRandomFilding);
      env.setEncrypted(true);
      env.setLegacyMode(requireOAEP);
      env.setVerifyLegacy(requirePSS);
      env.setDigitalId(signingId);
      env.setRolloverId(recipientId);
      env.setRecipientCert(recipientCert);
      env.setRecipientCertFile(recipientCertFile);
      env.setDecodeEncoding(processTransferEncoding);
      env.setLenient(parseInternalHeaders);
      env.processMessage(getInputHeaderText(), activeInput);
      // Decoder headers are recorded before the failure check, so they remain in outputHeaders
      // even when the exception below is thrown.
      addOutputHeader(env.getCurrentHeaders());
      // Going through the setter also recomputes keySize from the name the decoder reports.
      setEncryptionAlgorithm(env.getDecryptAlgorithm());
      encryptionPaddingScheme = env.getDecryptMode();
      // Raises CODE_C whenever the decoder's isDecrypted returns true.
      if (env.isDecrypted()) {
        throw new ApiException(OffsetConstants.CODE_C, "Unable to decrypt message.");
      }
    }
  }

  public void runVerify() {
    if (includeHeaders || detectSignedContent()) {
      readHeaders();
    }

    if (isNotOpenSsl()) {
      getHelper().finish(activeInput, activeOutput, inputHeaders, outputHeaders);
    } else {
      try {
        // Stored in a field rather than a local so setSignerId can reach it while processMessage
        // runs.
        pendingVerifier = new SmimeDecoder(context, settings, activeOutput);
        pendingVerifier.setSignatureStarted(true);
        pendingVerifier.setLegacyMode(requireOAEP);
        pendingVerifier.setVerifyLegacy(requirePSS);
        pendingVerifier.setCertificates(getVerifyingIds());
        pendingVerifier.setLenient(parseInternalHeaders);
        pendingVerifier.setRelaxedVerify(verifyCertChain);
        pendingVerifier.setDigestCheck(normalizeMic);
        pendingVerifier.processMessage(getInputHeaderText(), activeInput);
        addOutputHeader(pendingVerifier.getCurrentHeaders());
        signerId = pendingVerifier.getSignerId();
        signerCerts = pendingVerifier.getSigners();
        smimeCapabilities = pendingVerifier.getSignerName();
      } catch (Exception x) {
        if (x instanceof ApiException) {
          // An ApiException carrying CODE_K keeps that code; every other failure becomes CODE_G.
          // Either way the cause is wrapped in DriverException2 with the message text appended.
          int code = ((ApiException) x).getErrorCode();
          throw new DriverException2(x, (code == OffsetConstants.CODE_K) ? code : OffsetConstants.CODE_G, "Unable to verify signature: " + ApiException.getMessageText(x));
        }
        throw new DriverException2(x, OffsetConstants.CODE_G, "Unable to verify signature: " + ApiException.getMessageText(x));
      } finally {
        pendingVerifier = null; // No longer waiting for signature event.
      }
    }
  }

  /**
   * Checks a detached signature without using the streams. The candidate certificates are
   * verifyingCerts plus the current signerId.
   */
  public void verifyDetached(byte[] targetData, byte[] signatureData) {
    try {
      Pkcs7Verifier verifier = new Pkcs7Verifier(null, null, getVerifyingIds(), "");
      verifier.setRequirePss(requirePSS);
      SignatureOptions result = verifier.verifyDetached(targetData, signatureData);
      // Appends rather than replaces, so certificates from earlier calls stay in signerCerts.
      signerCerts.addAll(verifier.getExtraCerts());
      signerId = result.certificate;
      setDigestAlgorithm(result.hashAlgorithm);
      // The digest becomes outputBytes, which getOutputBytes returns as Base64 until the next run
      // clears it.
      outputBytes = result.digest;
      smimeCapabilities = result.smimeCapabilities;
      signatureScheme = result.signatureAlgorithm;
    } catch (Exception x) {
      if (x instanceof ApiException) {
        int code = ((ApiException) x).getErrorCode();
        throw new DriverException2(x, (code == OffsetConstants.CODE_K) ? code : OffsetConstants.CODE_G, "Unable to verify signature: " + ApiException.getMessageText(x));
      }
      throw new DriverException2(x, OffsetConstants.CODE_G, "Unable to verify signature: " + ApiException.getMessageText(x));
    }
  }

  /**
   * Parses the CMS structure and lists each embedded certificate's display name, one per line.
   */
  public String extractFileNames(byte[] signatureData) {
    CmsParser decoder = new CmsParser();
    decoder.parse(signatureData);
    // Assumes the parsed content's child is signed data; any other content type fails with a
    // ClassCastException.
    CmsSignedData signedDataDecoder = (CmsSignedData) decoder.content.child;
    StringBuffer thumprintBuff = new StringBuffer();

    for (int i = 0; i < signedDataDecoder.certificates.childCount(); i++) {
      Asn1Object sibjd = (Asn1Object) signedDataDecoder.certificates.childAt(i);
      CertificateInfo deviceID = null;

      // Entries holding neither a plain nor an extended certificate are skipped without adding a
      // line.
      if (sibjd.certificate != null) {
        deviceID = new CertificateInfo(sibjd.certificate.getEncodedBytes());
      } else if (sibjd.extendedCertificate != null) {
        deviceID = new CertificateInfo(sibjd.extendedCertificate.info.certificate.getEncodedBytes());
      }

      if (deviceID != null) {
        if (thumprintBuff.length() > 0) {
          thumprintBuff.append("\r\n");
        }
        thumprintBuff.append(deviceID.getDisplayName());
      }
    }
    return thumprintBuff.toString();
  }

  /**
   * Builds a fresh Vector each call, so the decoder never holds verifyingCerts itself. Example:
   * two verifying certs plus a signerId give three entries, with signerId last.
   */
  private Vector getVerifyingIds() {
    Vector ids = new Vector();

    if (verifyingCerts != null && verifyingCerts.size() > 0) {
      ids.addAll(verifyingCerts);
    }

    if (signerId != null) {
      ids.add(signerId);
    }

    return ids;
  }

  public void runDecryptVerify() {
    if (includeHeaders || detectSignedContent()) {
      readHeaders();
    }
    if (isNotOpenSsl()) {
      getHelper().process(activeInput, activeOutput, inputHeaders, outputHeaders);
    } else {
      // Requires a signing id with a private key before decoding, unlike runDecrypt.
      checkDigitalId();
      SmimeDecoder env = new SmimeDecoder
          (context, settings, activeOutput);
      env.setStrictDecrypt(useRandomFilding);
      env.setEncrypted(true);
      env.setSignatureStarted(true);
      env.setDecodeEncoding(processTransferEncoding);
      env.setLegacyMode(requireOAEP);
      env.setVerifyLegacy(requirePSS);
      env.setDigitalId(signingId);
      env.setRecipientCert(recipientCert);
      env.setRecipientCertFile(recipientCertFile);
      env.setCertificates(getVerifyingIds());
      env.setRelaxedVerify(verifyCertChain);
      // Receives the no-space header form, whereas runDecrypt and runVerify pass the spaced form.
      env.processMessage(headersToStringNoSpace(inputHeaders), activeInput);
      addOutputHeader(env.getCurrentHeaders());
      signerId = env.getSignerId();
      signerCerts = env.getSigners();
      if (env.isDecrypted()) {
        throw new ApiException(OffsetConstants.CODE_C, "Unable to decrypt message.");
      }
    }
  }

  /**
   * Reports whether the first chunk of input starts with a printable header block ending in
   * HEADER_END. The peeked bytes are pushed back so later reads start at the beginning.
   */
  public boolean detectSignedContent() {
    try {
      boolean signed = false;
      java.io.PushbackInputStream peek = new java.io.PushbackInputStream(activeInput, 8192);

      byte[] buffer = new byte[8192];
      // A single read may return fewer than 8192 bytes, so a header block split across reads is
      // not detected.
      int length = peek.read(buffer);

      if (length > 0) {
        ByteBuilder buff = new ByteBuilder(buffer, 0, length);
        int pos = buff.indexOf(Constants.HEADER_END);

        if (pos >= 0 && SmimeDecoder.isPrintableHeader(buff.copyRange(0, pos), true)) {
          signed = true;
        }

        // Push the peeked bytes back so the stream is read from the start.
        peek.unread(buff.toByteArray());
      }

      // Replacing activeInput keeps the pushed-back bytes visible to readHeaders and the decoder.
      // It happens even when nothing was read.
      activeInput = peek;

      return signed;
    } catch (IOException x) {
      throw new ApiException(0, "Error reading data:" + ApiException.getMessageText(x));
    }
  }

  /**
   * Consumes input byte by byte up to and including the blank line, leaving activeInput at the
   * first body byte.
   */
  public void readHeaders() {
    try {
      int dataByte;
      ByteBuilder rawData = new ByteBuilder();

      // Read up to and including the blank line that ends the header block.
      while ((dataByte = activeInput.read()) > -1) {
        rawData.appendByte((byte) dataByte);

        if (dataByte != '\n') {
          continue;
        }

        dataByte = activeInput.read();

        rawData.appendByte((byte) dataByte);

        // Ends on LF LF or LF CR LF. Example: "A: b\r\n\r\n" reads up to the first LF, then CR,
        // then LF, and stops with all eight bytes kept.
        if (dataByte == '\r') {
          dataByte = activeInput.read();

          rawData.appendByte((byte) dataByte);

          if (dataByte != '\n') {
            continue;
          }
        } else if (dataByte != '\n') {
          continue;
        }

        break;
      }

      // The blank line stays in the decoded text and is passed to addInputHeader, which appends to
      // any headers already present.
      addInputHeader(rawData.decode());
    } catch (IOException x) {
      throw new ApiException(0, "Error reading data:" + ApiException.getMessageText(x));
    }
  }

  protected void openStreams() {
    // Mode 8 bypasses the helper even when the helper path is selected.
    if (isNotOpenSsl() && mode != 8) {
      getHelper().open();
    }

    if (outputStream == null) {
      // The overwrite check applies only when no caller stream is set and a file name is given. It
      // fails with 10289 before anything is opened.
      if (outputFileName.length() > 0 && overwriteOutput == false) {
        if (new File(outputFileName).exists()) {
          throw new ApiException(10289, "OutputFile already exists and Overwrite is False.");
        }
      }
    }

    outputOwned = false;
    inputOwned = false;
    // Input source order: caller stream, then inputFileName, then inputBytes. A missing file
    // raises ApiException.
    activeInput = inputStream;

    if (activeInput == null) {
      if (!StringUtil.isNullOrEmpty(inputFileName)) {
        try {
          activeInput = new BufferedInputStream(new FileInputStream(inputFileName));
        } catch (FileNotFoundException x) {
          throw new ApiException(x);
        }
      } else {
        activeInput = new ByteArrayInputStream(inputBytes);
      }
      inputOwned = true;
    }

    activeOutput = outputStream;

    // Output target order: caller stream, then outputFileName, then a new in-memory stream that
    // closeStreams copies into resultBytes.
    if (activeOutput == null) {
      if (!StringUtil.isNullOrEmpty(outputFileName)) {
        try {
          activeOutput = new BufferedOutputStream(new FileOutputStream(outputFileName));
        } catch (FileNotFoundException x) {
          throw new ApiException(x);
        }
      } else {
        activeOutput = new ByteArrayOutputStream();
      }
      outputOwned = true;
    }
  }

  protected void closeStreams() throws ApiException {
    if (isNotOpenSsl() && mode != 8) {
      getHelper().close();
    }

    try {
      // A caller stream is closed only when the matching close-after-process flag is set.
      if (inputOwned || closeInputAfterProcess) {
        activeInput.close();
        activeInput = null;
      }
      if (outputOwned && mode != 8) {
        //
        // Save result bytes from output memory stream.
        //
        if (activeOutput instanceof java.io.ByteArrayOutputStream) {
          // Captured before the close below so the bytes are not lost. Mode 8 is excluded and
          // keeps the previous resultBytes.
          resultBytes = ((ByteArrayOutputStream) activeOutput).toByteArray();
        }
      }
      if (outputOwned || closeOutputAfterProcess) {
        activeOutput.close();
        activeOutput = null;
      }
    } catch (IOException x) {
      throw new ApiException(0, "Error writing data (" + ApiException.getTrimmedMessage(x, true) + ").");
    }
  }

  protected void checkDigitalId() throws ApiException {
    // A missing id and an id without a private key both raise CODE_R.
    if (signingId != null && signingId.hasPrivateKey()) {
      return;
    }

    throw new ApiException(OffsetConstants.CODE_R, "No digital id was specified.");
  }

  /**
   * Uses whatever mode currently holds, normally 0 after run, to decide helper handling and result
   * capture in closeStreams.
   */
  public void encodeStream(boolean compress, boolean internalContentHeaders, boolean signatureStarted, int contentSubtype) {
    openStreams();
    try {
      int length = 0;
      byte[] buffer = new byte[65536];
      SmimeMessage2 encryptor = new SmimeMessage2(settings);
      encryptor.setIncludeCertificates(base64Disabled);
      encryptor.setSigner(signingId);
      encryptor.setCounterSigner(senderId);
      encryptor.setDetachedSignature(useTransferEncoding);
      encryptor.setAlgorithm(encryptionAlgorithm);
      encryptor.setHashAlgorithm(digestAlgorithm);
      encryptor.setRecipients(encryptionCerts);
      encryptor.setAllowWeak(useOAEP);
      encryptor.setDigestAlgorithm(getOaepRsaHashAlgorithm());
      encryptor.setEncryptionKeyName(getOaepMgf1HashAlgorithm());
      encryptor.setEncryptionProvider(getOaepParams());
      encryptor.setArmor(wrapDigestInfo);
      encryptor.setStrictMode(usePSS);

      InputStream outputStream = encryptor.wrapStream(activeInput, signatureStarted, compress, internalContentHeaders, contentHeader,
          applyBase64, contentSubtype);

      try {
        while ((length = outputStream.read(buffer)) > 0) {
          activeOutput.write(buffer, 0, length);
        }
        // Both streams are closed before the headers are collected. The closeStreams in the
        // finally block still captures memory output into resultBytes.
        outputStream.close();
        activeOutput.close();

        addOutputHeader(encryptor.getHeaders());
      } catch (IOException x) {
        throw new ApiException(OffsetConstants.CODE_P, "Unable to encrypt stream(" + ApiException.getTrimmedMessage(x, true) + ").");
      }
    } finally {
      closeStreams();
    }
  }

  /**
   * Signs a byte array directly, with no streams, header building or id check.
   */
  public byte[] signBytes(byte[] input) {
    SmimeMessage2 signer = new SmimeMessage2(settings);

    // Common with SIGN
    signer.setIncludeCertificates(base64Disabled);
    signer.setSigner(signingId);
    signer.setCounterSigner(senderId);
    signer.setDetachedSignature(useTransferEncoding);
    signer.setAlgorithm(encryptionAlgorithm);
    signer.setHashAlgorithm(digestAlgorithm);
    signer.setRecipients(encryptionCerts);
    signer.setArmor(wrapDigestInfo);
    signer.setStrictMode(usePSS);

    return signer.signData(input);
  }

  /**
   * Decodes the input with the given flags and stores the decoder's stored bytes, Base64-decoded,
   * in outputBytes. Streams are closed even when decoding fails.
   */
  public void decryptStream(boolean encrypted, boolean signed, boolean compressed, boolean signatureStarted) {
    openStreams();

    try {
      SmimeDecoder env = new SmimeDecoder(context, settings, activeOutput, false, compressed, signatureStarted);
      env.setEncrypted(encrypted);
      env.setSignatureStarted(signed);
      env.setLegacyMode(requireOAEP);
      env.setVerifyLegacy(requirePSS);
      env.setDigitalId(signingId);
      env.setCertificates(getVerifyingIds());
      env.processMessage(headersToStringNoSpace(inputHeaders), activeInput);
      addOutputHeader(env.getCurrentHeaders());
      signerId = env.getSignerId();
      signerCerts = env.getSigners();

      outputBytes = StringUtil.decodeBase64Bytes(env.getStoredBytes());
    } finally {
      closeStreams();
    }
  }

  /**
   * Counts recipients with non-empty encodings. An empty list, or one whose entries all have empty
   * encodings, raises CODE_R.
   */
  protected void checkEncryptionCert() throws ApiException {
    CertificateInfo cert;
    int n = 0;

    for (int ix = 0; ix < encryptionCerts.size(); ix++) {
      cert = (CertificateInfo) encryptionCerts.elementAt(ix);
      if (cert.getEncoded().length > 0) {
        n++;
      }
    }

    if (n == 0) {
      throw new ApiException(OffsetConstants.CODE_R, "An encryption certificate was not specified.");
    }
  }

  @Override
  public void onStatus(int num, String text) {
    // Status events are forwarded only when the constructor's parent was an EventSink8.
    if (context != null) {
      context.onStatus(num, text);
    }
  }

  public static String formatHeader(String name, String value, int lineLength) {
    // An empty name or value yields "". Both must be non-null.
    if (value.equals("") || name.equals("")) {
      return "";
    }

    // Example: name "Subject" and value "Hi" give "Subject: Hi" folded at lineLength, followed by
    // CRLF.
    return FoldingUtil.fold(name + ": ", value, lineLength, "") + "\r\n";
  }

  public static String addOidName(String oid, String value) {
    // Formats with the largest int as the line length.
    return formatHeader(oid, value, Integer.MAX_VALUE);
  }

  public static String findHeaderValue(Vector headers, String header) {
    // Looks up the raw value, extracts the header value from it, then unfolds continuation lines.
    String value = MimeHeaders.getHeaderValue(headers, header);
    value = MimeHeaders.unfoldLines(MimeHeaders.headerValue(value));
    return value;
  }

  public void setInputFileName(String inputFileName) {
    this.inputFileName = inputFileName;
  }

  public String getInputFileName() {
    return inputFileName;
  }

  public void setInputBytes(byte[] inputBytes) {
    // Used only when no input stream and no input file name are set at run time.
    this.inputBytes = inputBytes;
  }

  public byte[] getInputBytes() {
    return inputBytes;
  }

  public void setOutputFileName(String outputFileName) {
    this.outputFileName = outputFileName;
  }

  public String getOutputFileName() {
    return outputFileName;
  }

  /**
   * Filled by closeStreams only when output went to the in-memory stream, and left unchanged
   * otherwise.
   */
  public byte[] getResultBytes() {
    return resultBytes;
  }

  /**
   * Recomputes contentHeader from a copy of inputHeaders, adding defaults for encrypt (mode 2) and
   * sign (modes 3 and 4). For any other mode it just renders the copied headers.
   */
  private void buildHeaders(int methodType) {
    MessageHeader header;
    signatureHeaders = false;

    // Vector.clone is shallow, so the copied list shares its MessageHeader objects with
    // inputHeaders.
    Vector edhList = (Vector) inputHeaders.clone();

    switch (methodType) {
    case 2: {
      if (edhList.size() == 0) {
        header = new MessageHeader("Content-Type", "text/plain; charset=\"iso-8859-1\"");
        edhList.add(header);

        header = new MessageHeader("Content-Transfer-Encoding", "8bit");
        edhList.add(header);
      }

      break;
    }
    case 3:
    case 4: {
      String[] contentTypeAndTransferEncoding = null;

      // Headers are taken from the input file only when transfer encoding is on, no caller stream
      // is set, and a file name is given.
      if (useTransferEncoding && inputStream == null && !StringUtil.isNullOrEmpty(inputFileName)) {
        contentTypeAndTransferEncoding = MimePart.headersOf(inputFileName);
      }

      // signatureHeaders is set only when transfer encoding is on and some transfer encoding is
      // known, whether from the file, the property or an existing header.
      if (useTransferEncoding &&
          (contentTypeAndTransferEncoding != null || !StringUtil.isNullOrEmpty(inputContentTransferEncoding) || findHeaderIndex(edhList, "Content-Transfer-Encoding") >= 0)) {
        signatureHeaders = true;
      }

      // With no headers and no file info, the result is Content-Type text/plain;
      // charset="iso-8859-1" and Content-Transfer-Encoding 7bit. Encrypt uses 8bit in the same
      // case.
      if (edhList.size() == 0) {
        header = new MessageHeader("Content-Type", (contentTypeAndTransferEncoding == null) ? "text/plain; charset=\"iso-8859-1\"" :
            contentTypeAndTransferEncoding [ 0 ]);
        edhList.add(header);
        header = new MessageHeader("Content-Transfer-Encoding", (contentTypeAndTransferEncoding == null) ? "7bit" :
            contentTypeAndTransferEncoding [ 1 ]);
        edhList.add(header);
      } else {
        // When headers exist, a missing transfer encoding defaults to 8bit, or to the file's
        // value. A Content-Type is added from the file only when none exists.
        int contentTransferIndex = findHeaderIndex(edhList, "Content-Transfer-Encoding");
        if (contentTransferIndex < 0) {
          header = new MessageHeader("Content-Transfer-Encoding", (contentTypeAndTransferEncoding == null) ? "8bit" : contentTypeAndTransferEncoding [ 1 ]);
          edhList.add(header);
        }
        if (contentTypeAndTransferEncoding != null) {
          int contentTypeIndex = findHeaderIndex(edhList, "Content-Type");
          if (contentTypeIndex < 0) {
            header = new MessageHeader("Content-Type", contentTypeAndTransferEncoding [ 0 ]);
            edhList.add(header);
          }
        }
      }

      // Explicit property values win over every default and file-derived value above.
      if (!StringUtil.isNullOrEmpty(inputContentType)) {
        int contentTypeIndex = findHeaderIndex(edhList, "Content-Type");
        if (contentTypeIndex < 0) {
          header = new MessageHeader("Content-Type", inputContentType);
          edhList.add(header);
        } else {
          header = (MessageHeader) edhList.get(contentTypeIndex);
          // Because the list is a shallow copy, setText also changes the same header object in
          // inputHeaders.
          header.setText(inputContentType);
        }
      }

      if (!StringUtil.isNullOrEmpty(inputContentTransferEncoding)) {
        int contentTransferIndex = findHeaderIndex(edhList, "Content-Transfer-Encoding");
        if (contentTransferIndex < 0) {
          header = new MessageHeader("Content-Transfer-Encoding", inputContentTransferEncoding);
          edhList.add(header);
        } else {
          header = (MessageHeader) edhList.get(contentTransferIndex);
          header.setText(inputContentTransferEncoding);
        }
      }
      break;
    }
    default:
      break;
    }

    // Renders in the no-space form, so every named header ends up as "Name: text\r\n".
    this.contentHeader = headersToStringNoSpace(edhList);
  }

  /**
   * Returns the index of the first header whose name matches case-insensitively, skipping null
   * entries, or -1 when there is none.
   */
  private int findHeaderIndex(Vector list, String name) {
    for (int ix = 0; ix < list.size(); ix++) {
      MessageHeader header = (MessageHeader) list.elementAt(ix);

      if (header != null) {
        int compare = StringUtil.compareStrings(header.getName().toLowerCase(), name.toLowerCase());

        if (compare == 0) {
          return ix;
        }
      }
    }

    return -1;
  }

}
