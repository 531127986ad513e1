/*
 * Most properties pass straight through to rnifMessage. Response type, RNIF version, the
 * decryption, signer and verifying certificates, custom headers and the file-output settings are
 * held on the client itself. send() combines them: it picks the signing certificate, adds version
 * headers, builds the message, then posts it or writes it to a file, and for version 1 loads and
 * parses the reply into replyMessage. handleProperty exposes further settings by name, and the
 * notify methods forward transport callbacks to an optional listener.
 */
package WelveVex;

import java.util.Vector;

/**
 * Client that builds and sends a RosettaNet (RNIF) message over the inherited connection. It keeps
 * two message objects: rnifMessage holds the outgoing content, and replyMessage holds the
 * response-side settings and the parsed reply.
 */
public class RnifClient extends HttpCore
{
  /**
   * 0 sends "sync" in x-RN-Response-Type and makes send() fully parse the reply; 1 sends "async".
   * setResponseType allows only these two values.
   */
  private int responseType = 0;
  /**
   * 0 selects the version 1.0 content type and skips reading the reply; 1, the default, adds the
   * V02.00 headers and parses the reply.
   */
  private int rnifVersion = 1;
  /**
   * Stays null unless the owner implements HttpSenderListener, and then every notify method does
   * nothing.
   */
  private HttpSenderListener listener = null;
  /**
   * headerNames and headerValues are parallel: index i of one pairs with index i of the other, and
   * addHeader keeps their lengths equal.
   */
  private Vector headerNames = new Vector();
  private Vector headerValues = new Vector();
  private RnifMessage rnifMessage = null;
  private RnifMessage replyMessage = null;
  /**
   * Used as the reply's key certificate, and as the signing certificate when useSignerCert is
   * false.
   */
  private CertificateInfo decryptionCert = null;
  private CertificateInfo signerCert = null;
  /**
   * When null, send() checks the reply with the outgoing message's encryption certificate instead.
   */
  private CertificateInfo verifyingCert = null;
  private boolean useSignerCert = true;
  /**
   * A non-empty path makes send() write the request to this file instead of posting it.
   */
  private String postFile = null;
  /**
   * Passed to the file writer as its header flag; reset() sets it back to true.
   */
  private boolean includeHeaders = true;

  /**
   * Construction resets state through reset(). An ApiException from that reset is swallowed, so the
   * client is always created. The owner becomes the event listener only if it implements
   * ConnectionListener.
   */
  public RnifClient(Object owner, Object context)
  {
    super(owner, context);
    // Both messages must exist before reset() runs, since reset() calls rnifMessage.reset().
    this.rnifMessage = new RnifMessage(context);
    this.replyMessage = new RnifMessage(context);
    try {
      reset();
    }
    catch (ApiException e)
    {
    }
    // The test is against HttpSenderListener; any other owner leaves listener null.
    if ((owner instanceof HttpSenderListener))
      this.listener = ((HttpSenderListener)owner);
  }

  public Vector getParts()
  {
    return this.rnifMessage.getParts();
  }

  public String getServiceContent()
  {
    return this.rnifMessage.getServiceContent();
  }

  public int getEncryptionType()
  {
    return this.rnifMessage.getEncryptionType();
  }

  public int getResponseType()
  {
    return this.responseType;
  }

  public int getRnifVersion()
  {
    return this.rnifVersion;
  }

  public String getSignerName()
  {
    return this.rnifMessage.getSignerName();
  }

  public CertificateInfo getDecryptionCert()
  {
    return this.decryptionCert;
  }

  public CertificateInfo getEncryptionCert()
  {
    return this.rnifMessage.getEncryptionCert();
  }

  public CertificateInfo getVerifyingCert()
  {
    return this.verifyingCert;
  }

  public CertificateInfo getSignerCert()
  {
    return this.signerCert;
  }

  public String getDigestAlgorithm()
  {
    // The getter returns the stored value after AlgorithmOid.nameForOid, not the string given to
    // setDigestAlgorithm.
    return AlgorithmOid.nameForOid(this.rnifMessage.getDigestAlgorithm());
  }

  public String getPreambleXml()
  {
    return this.rnifMessage.getPreambleXml();
  }

  public String getPreambleStandardName()
  {
    return this.rnifMessage.getPreambleStandardName();
  }

  public String getPreambleStandardVersion()
  {
    return this.rnifMessage.getPreambleStandardVersion();
  }

  public String getDeliveryHeaderXml()
  {
    return this.rnifMessage.getDeliveryHeaderXml();
  }

  public String getSecureTransport()
  {
    return this.rnifMessage.getSecureTransport();
  }

  public String getDateTime()
  {
    return this.rnifMessage.getDateTime();
  }

  public String getReceiverLocation()
  {
    return this.rnifMessage.getReceiverLocation();
  }

  public String getTrackingId()
  {
    return this.rnifMessage.getTrackingId();
  }

  public String getReceiverId()
  {
    return this.rnifMessage.getReceiverId();
  }

  public String getSenderLocation()
  {
    return this.rnifMessage.getSenderLocation();
  }

  public boolean isSecureTransportRequired()
  {
    return this.rnifMessage.isSecureTransportRequired();
  }

  public String getServiceHeaderXml()
  {
    return this.rnifMessage.getServiceHeaderXml();
  }

  public String getBusinessActivityId()
  {
    return this.rnifMessage.getBusinessActivityId();
  }

  public boolean isAction()
  {
    return this.rnifMessage.isAction();
  }

  public String getRequestActionCode()
  {
    return this.rnifMessage.getRequestActionCode();
  }

  public String getRequestMessageStandard()
  {
    return this.rnifMessage.getRequestMessageStandard();
  }

  public String getRequestStandardVersion()
  {
    return this.rnifMessage.getRequestStandardVersion();
  }

  public boolean isSignal()
  {
    return this.rnifMessage.isSignal();
  }

  public String getSignalCode()
  {
    return this.rnifMessage.getSignalCode();
  }

  public String getSignalVersion()
  {
    return this.rnifMessage.getSignalVersion();
  }

  public String getFromRoleCode()
  {
    return this.rnifMessage.getFromRoleCode();
  }

  public String getFromServiceCode()
  {
    return this.rnifMessage.getFromServiceCode();
  }

  public boolean isResponse()
  {
    return this.rnifMessage.isResponse();
  }

  public String getResponseActionCode()
  {
    return this.rnifMessage.getResponseActionCode();
  }

  public String getMessageStandard()
  {
    return this.rnifMessage.getMessageStandard();
  }

  public String getStandardVersion()
  {
    return this.rnifMessage.getStandardVersion();
  }

  public String getResponseInstanceId()
  {
    return this.rnifMessage.getResponseInstanceId();
  }

  public String getToRoleCode()
  {
    return this.rnifMessage.getToRoleCode();
  }

  public String getToServiceCode()
  {
    return this.rnifMessage.getToServiceCode();
  }

  public int getUsageCode()
  {
    return this.rnifMessage.getUsageCode();
  }

  public String getPayloadBindingId()
  {
    return this.rnifMessage.getPayloadBindingId();
  }

  public String getPipCode()
  {
    return this.rnifMessage.getPipCode();
  }

  public String getPipInstanceId()
  {
    return this.rnifMessage.getPipInstanceId();
  }

  public String getPipVersion()
  {
    return this.rnifMessage.getPipVersion();
  }

  public Vector getQualityOfServiceItems()
  {
    return this.rnifMessage.getQualityOfServiceItems();
  }

  public boolean isKnownInitiatingPartner()
  {
    return this.rnifMessage.isKnownInitiatingPartner();
  }

  public String getInitiatingPartnerId()
  {
    return this.rnifMessage.getInitiatingPartnerId();
  }

  public String getLocationId()
  {
    return this.rnifMessage.getLocationId();
  }

  public String getUniformResourceLocator()
  {
    return this.rnifMessage.getUniformResourceLocator();
  }

  public void setServiceContent(String value)
    throws ApiException
  {
    this.rnifMessage.setServiceContent(value);
  }

  public void setEncryptionType(int value)
    throws ApiException
  {
    this.rnifMessage.setEncryptionType(value);
  }

  public void setResponseType(int value)
    throws ApiException
  {
    // Only 0 and 1 pass; for example 2 or -1 raise ApiException 3004 and keep the old value.
    if ((value < 0) || (value >= 2)) {
      throw new ApiException(3004, "Invalid response type value.");
    }
    this.responseType = value;
  }

  public void setRnifVersion(int value)
    throws ApiException
  {
    // Same range as the response type. The value is also forwarded to rnifMessage so the message
    // builds for this version, while the client's copy drives send().
    if ((value < 0) || (value >= 2)) {
      throw new ApiException(3004, "Invalid RNIF version value.");
    }
    this.rnifVersion = value;
    this.rnifMessage.setRnifVersion(value);
  }

  public void d(String value)
    throws ApiException
  {
    this.rnifMessage.setSignerKey(value);
  }

  /**
   * A null certificate clears the setting. A certificate without a private key is rejected, and
   * the old value is kept.
   */
  public void setDecryptionCert(CertificateInfo certificate)
    throws ApiException
  {
    if ((certificate != null) && (!certificate.hasPrivateKey())) {
      throw new ApiException(OffsetConstants.CODE_S, "Certificate must have a private key.");
    }
    this.decryptionCert = certificate;
  }

  public void setEncryptionCert(CertificateInfo certificate)
    throws ApiException
  {
    this.rnifMessage.setEncryptionCert(certificate);
  }

  public void setVerifyingCert(CertificateInfo certificate)
    throws ApiException
  {
    // Any certificate is accepted here, including null, which makes send() fall back to the
    // encryption certificate.
    this.verifyingCert = certificate;
  }

  /**
   * The same private-key rule applies here as for the decryption certificate.
   */
  public void setSignerCert(CertificateInfo certificate)
    throws ApiException
  {
    if ((certificate != null) && (!certificate.hasPrivateKey())) {
      throw new ApiException(OffsetConstants.CODE_S, "SignerCert must have a private key.");
    }
    this.signerCert = certificate;
  }

  /**
   * The hash algorithm name is normalized before it reaches the message.
   */
  public void setDigestAlgorithm(String value)
  {
    this.rnifMessage.setDigestAlgorithm(StringUtil3.normalizeHashAlgorithm(value));
  }

  public void setPreambleXml(String value)
    throws ApiException
  {
    this.rnifMessage.setPreambleXml(value);
  }

  public void setPreambleStandardName(String value)
    throws ApiException
  {
    this.rnifMessage.setPreambleStandardName(value);
  }

  public void setPreambleStandardVersion(String value)
    throws ApiException
  {
    this.rnifMessage.setPreambleStandardVersion(value);
  }

  public void setDeliveryHeaderXml(String value)
    throws ApiException
  {
    this.rnifMessage.setDeliveryHeaderXml(value);
  }

  public void setSecureTransport(String value)
    throws ApiException
  {
    this.rnifMessage.setSecureTransport(value);
  }

  public void setDateTime(String value)
    throws ApiException
  {
    this.rnifMessage.setDateTime(value);
  }

  public void setReceiverId(String value)
    throws ApiException
  {
    this.rnifMessage.setReceiverId(value);
  }

  public void setTrackingId(String value)
    throws ApiException
  {
    this.rnifMessage.setTrackingId(value);
  }

  public void setSenderId(String value)
    throws ApiException
  {
    this.rnifMessage.setSenderId(value);
  }

  public void setSenderLocation(String value)
    throws ApiException
  {
    this.rnifMessage.setSenderLocation(value);
  }

  public void setSecureTransportRequired(boolean value)
    throws ApiException
  {
    this.rnifMessage.setSecureTransportRequired(value);
  }

  public void setServiceHeaderXml(String value)
    throws ApiException
  {
    this.rnifMessage.setServiceHeaderXml(value);
  }

  public void setBusinessActivityId(String value)
    throws ApiException
  {
    this.rnifMessage.setBusinessActivityId(value);
  }

  public void setActionFlag(boolean value)
    throws ApiException
  {
    this.rnifMessage.setActionFlag(value);
  }

  public void setRequestActionCode(String value)
    throws ApiException
  {
    this.rnifMessage.setRequestActionCode(value);
  }

  public void setRequestMessageStandard(String value)
    throws ApiException
  {
    this.rnifMessage.setRequestMessageStandard(value);
  }

  public void setRequestStandardVersion(String value)
    throws ApiException
  {
    this.rnifMessage.setRequestStandardVersion(value);
  }

  public void setSignalFlag(boolean value)
    throws ApiException
  {
    this.rnifMessage.setSignalFlag(value);
  }

  public void setSignalCode(String value)
    throws ApiException
  {
    this.rnifMessage.setSignalCode(value);
  }

  public void setSignalVersion(String value)
    throws ApiException
  {
    this.rnifMessage.setSignalVersion(value);
  }

  public void setFromRoleCode(String value)
    throws ApiException
  {
    this.rnifMessage.setFromRoleCode(value);
  }

  public void setFromServiceCode(String value)
    throws ApiException
  {
    this.rnifMessage.setFromServiceCode(value);
  }

  public void setResponse(boolean value)
    throws ApiException
  {
    this.rnifMessage.setResponse(value);
  }

  public void setResponseActionCode(String value)
    throws ApiException
  {
    this.rnifMessage.setResponseActionCode(value);
  }

  public void setMessageStandard(String value)
    throws ApiException
  {
    this.rnifMessage.setMessageStandard(value);
  }

  public void setStandardVersion(String value)
    throws ApiException
  {
    this.rnifMessage.setStandardVersion(value);
  }

  public void setResponseInstanceId(String value)
    throws ApiException
  {
    this.rnifMessage.setResponseInstanceId(value);
  }

  public void setToRoleCode(String value)
    throws ApiException
  {
    this.rnifMessage.setToRoleCode(value);
  }

  public void setToServiceCode(String value)
    throws ApiException
  {
    this.rnifMessage.setToServiceCode(value);
  }

  public void setUsageCode(int value)
    throws ApiException
  {
    this.rnifMessage.setUsageCode(value);
  }

  public void setPayloadBindingId(String value)
    throws ApiException
  {
    this.rnifMessage.setPayloadBindingId(value);
  }

  public void setPipCode(String value)
    throws ApiException
  {
    this.rnifMessage.setPipCode(value);
  }

  public void setPipInstanceId(String value)
    throws ApiException
  {
    this.rnifMessage.setPipInstanceId(value);
  }

  public void setPipVersion(String value)
    throws ApiException
  {
    this.rnifMessage.setPipVersion(value);
  }

  public void setKnownInitiatingPartner(boolean value)
    throws ApiException
  {
    this.rnifMessage.setKnownInitiatingPartner(value);
  }

  public void setInitiatingPartnerId(String value)
    throws ApiException
  {
    this.rnifMessage.setInitiatingPartnerId(value);
  }

  public void setLocationId(String value)
    throws ApiException
  {
    this.rnifMessage.setLocationId(value);
  }

  public void setUniformResourceLocator(String value)
    throws ApiException
  {
    this.rnifMessage.setUniformResourceLocator(value);
  }

  /**
   * Handles named configuration attributes. parser.isValueless() selects a read, which returns the current
   * value as a string. Otherwise the attribute is written, and the method returns "". Names not
   * listed fall through to the base class.
   */
  @Override
  protected String handleProperty(AttributeParser parser)
    throws ApiException
  {
    // A write to MessageDigest or HTTPStatusLine does not stop here: it matches none of the
    // branches below and reaches super.handleProperty.
    if (parser.matchesName("MessageDigest") && parser.isValueless()) {
      return TextCodec.bytesToText(this.rnifMessage.getSignedContent());
    }
    if (parser.matchesName("PrependMessageWithCRLF")) {
      // Reads and writes alike go to rnifMessage.config with the whole parser text, and its result
      // is returned unchanged.
      return this.rnifMessage.config(parser.toString());
    }
    if (parser.matchesName("HTTPStatusLine") && parser.isValueless()) {
      return getStatusLine();
    }
    if (parser.matchesName("ContentIdWithBrackets"))
    {
      if (parser.isValueless()) {
        return this.rnifMessage.isUseAngleBrackets() + "";
      }
      // Setting both messages keeps the reply parsed with the same Content-ID form as the request.
      this.rnifMessage.setUseAngleBrackets(parser.getBooleanValue());
      this.replyMessage.setUseAngleBrackets(parser.getBooleanValue());
    }
    else if (parser.matchesName("IncludePrologueAndDTD"))
    {
      if (parser.isValueless()) {
        return this.rnifMessage.isIncludePrologueAndDtd() + "";
      }
      this.rnifMessage.setIncludePrologueAndDtd(parser.getBooleanValue());
    }
    else if (parser.matchesName("FreeFormTextAttribute"))
    {
      if (parser.isValueless()) {
        // A null value becomes the string "null" through the concatenation.
        return this.rnifMessage.getFreeFormText() + "";
      }
      this.rnifMessage.setFreeFormText(parser.getValue());
    }
    else if (parser.matchesName("RequestHeaders"))
    {
      // RequestHeaders and RequestBody are read-only: a write enters the branch, changes nothing
      // and returns "".
      if (parser.isValueless())
        return this.rnifMessage.getHttpHeaders();
    }
    else if (parser.matchesName("RequestBody"))
    {
      if (parser.isValueless())
        return TextCodec.bytesToText(this.rnifMessage.getPayloadBytes());
    }
    else if (parser.matchesName("AuthScheme"))
    {
      if (parser.isValueless()) {
        return getAuthScheme() + "";
      }
      // AuthScheme, Password and User use the base class accessors rather than rnifMessage.
      setAuthScheme(parser.getIntegerValue());
    }
    else if (parser.matchesName("Password"))
    {
      if (parser.isValueless()) {
        return getPassword();
      }
      setPassword(parser.getValue());
    }
    else if (parser.matchesName("User"))
    {
      if (parser.isValueless()) {
        return getUser();
      }
      setUser(parser.getValue());
    }
    else if (parser.matchesName("ApplyBase64Encoding"))
    {
      if (parser.isValueless()) {
        return this.rnifMessage.isApplyBase64() + "";
      }
      this.rnifMessage.setApplyBase64(parser.getBooleanValue());
    }
    else if (parser.matchesName("GlobalProcessCode"))
    {
      // From here through TransactionId, each name reads or writes one string on rnifMessage
      // through getValue(), with no checks made here.
      if (parser.isValueless())
        return this.rnifMessage.getProcessCode();
      this.rnifMessage.setProcessCode(parser.getValue());
    }
    else if (parser.matchesName("FromPartnerClassificationCode"))
    {
      if (parser.isValueless())
        return this.rnifMessage.getFromPartnerClassificationCode();
      this.rnifMessage.setFromPartnerClassificationCode(parser.getValue());
    }
    else if (parser.matchesName("ToPartnerClassificationCode"))
    {
      if (parser.isValueless())
        return this.rnifMessage.getToPartnerClassificationCode();
      this.rnifMessage.setToPartnerClassificationCode(parser.getValue());
    }
    else if (parser.matchesName("TimeToAcknowledgeAcceptance"))
    {
      if (parser.isValueless())
        return this.rnifMessage.getAckAcceptanceDuration();
      this.rnifMessage.setAckAcceptanceDuration(parser.getValue());
    }
    else if (parser.matchesName("TimeToAcknowledgeReceipt"))
    {
      if (parser.isValueless())
        return this.rnifMessage.getAckReceiptDuration();
      this.rnifMessage.setAckReceiptDuration(parser.getValue());
    }
    else if (parser.matchesName("TimeToPerform"))
    {
      if (parser.isValueless())
        return this.rnifMessage.getPerformDuration();
      this.rnifMessage.setPerformDuration(parser.getValue());
    }
    else if (parser.matchesName("TransactionCode"))
    {
      if (parser.isValueless())
        return this.rnifMessage.getTransactionCode();
      this.rnifMessage.setTransactionCode(parser.getValue());
    }
    else if (parser.matchesName("TransactionId"))
    {
      if (parser.isValueless())
        return this.rnifMessage.getTransactionInstanceId();
      this.rnifMessage.setTransactionInstanceId(parser.getValue());
    }
    else if (parser.matchesName("AllowDifferentContentType"))
    {
      // AllowDifferentContentType, RequireEncryption and RequireSignature live on replyMessage,
      // because they govern how the reply is checked, not how the request is built.
      if (parser.isValueless()) {
        return this.replyMessage.isLenientMime() + "";
      }
      this.replyMessage.setLenientMime(parser.getBooleanValue());
    }
    else if (parser.matchesName("UseSignerCert"))
    {
      if (parser.isValueless()) {
        // This flag is only read by send(), when it chooses the signing certificate.
        return this.useSignerCert + "";
      }
      this.useSignerCert = parser.getBooleanValue();
    }
    else if (parser.matchesName("RequireEncryption"))
    {
      if (parser.isValueless()) {
        return this.replyMessage.isEncryptionRequired() + "";
      }
      this.replyMessage.setEncryptionRequired(parser.getBooleanValue());
    }
    else if (parser.matchesName("RequireSignature"))
    {
      if (parser.isValueless()) {
        return this.replyMessage.isSignatureRequired() + "";
      }
      this.replyMessage.setSignatureRequired(parser.getBooleanValue());
    }
    else if (parser.matchesName("PostToFile"))
    {
      if (parser.isValueless())
        return this.postFile;
      // An empty value turns file output back off, since isPostToFile treats an empty path like no
      // path.
      this.postFile = parser.getRawValue();
    }
    else {
      if (!parser.matchesName("IncludeHeaders"))
        return super.handleProperty(parser);
      if (parser.isValueless()) {
        // Returns capitalized "True"/"False", unlike the other booleans here, which give Java's
        // lowercase text.
        return this.includeHeaders ? "True" : "False";
      }
      this.includeHeaders = parser.getBooleanValue();
    }
    // Every write that is handled here returns an empty string.
    return "";
  }

  public void addHeader(String name, String value)
    throws ApiException
  {
    // indexOf compares names with equals, so matching is case-sensitive; a repeated name replaces
    // its value in place, so send() can add the version headers on every call without duplicating
    // them.
    int i = this.headerNames.indexOf(name);
    if (i == -1) {
      this.headerNames.add(name);
      this.headerValues.add(value);
    }
    else {
      this.headerValues.setElementAt(value, i);
    }
  }

  private String getHeaderLines() {
    StringBuffer buffer = new StringBuffer();
    // Each pair becomes "name: value\r\n", for example "x-RN-Response-Type: sync\r\n"; with no
    // headers the result is empty.
    for (int i = 0; i < this.headerNames.size(); i++) {
      buffer.append(this.headerNames.elementAt(i) + ": " + this.headerValues.elementAt(i) + "\r\n");
    }
    return buffer.toString();
  }

  /**
   * Order matters here. The certificate is chosen and the version headers are added before
   * rnifMessage.build() builds the message. The custom headers are then prepended to the message's
   * own headers, and the body is set before posting.
   */
  public void send() throws ApiException {
    // When useSignerCert is true, signerCert is passed even if it is null; decryptionCert is not
    // used as a fallback.
    this.rnifMessage.setSigningKeyCert(this.useSignerCert ? this.signerCert : this.decryptionCert);
    // Version 0 sets only the content type; any other value adds the two headers. Added headers
    // stay in the vectors after the call, since reset() does not clear them.
    switch (this.rnifVersion)
    {
    case 0:
      setContentType("application/x-rosettanet-agent; version=1.0");
      break;
    default:
      addHeader("x-RN-Version", "RosettaNet/V02.00");
      addHeader("x-RN-Response-Type", this.responseType == 0 ? "sync" : "async");
    }

    this.rnifMessage.build();
    setValue(getHeaderLines() + this.rnifMessage.getHttpHeaders());
    setPostData(this.rnifMessage.getPayloadBytes());

    // The reply is reset on both paths, including the file path, where no reply is read.
    this.replyMessage.reset();
    if (isPostToFile()) {
      // Only the request is written, so no network call is made and replyMessage stays empty.
      StringUtil3.writeFile(getRequestHeaderBytes("POST"), this.includeHeaders, null, getPayload(), this.postFile);
    }
    else {
      super.post(getUrl());

      // Only version 1 reads and checks the reply; version 0 returns once the post completes.
      if (this.rnifVersion == 1) {
        this.replyMessage.setHttpHeaders(getResponseHeaderText());
        this.replyMessage.setPayloadBytes(getBody());

        // The reply always uses decryptionCert, whatever useSignerCert says.
        this.replyMessage.setSigningKeyCert(this.decryptionCert);
        // If no verifying certificate is set, the encryption certificate of the outgoing message
        // is used to check the reply.
        if (this.verifyingCert != null)
          this.replyMessage.setVerifyingCert(this.verifyingCert);
        else {
          this.replyMessage.setVerifyingCert(getEncryptionCert());
        }

        try
        {
          // A synchronous reply is checked with parseResponseChecked(true) and then parsed in
          // full; an asynchronous one only gets parseResponseChecked(false).
          if (this.responseType == 0) {
            this.replyMessage.parseResponseChecked(true);
            this.replyMessage.parse();
          }
          else {
            this.replyMessage.parseResponseChecked(false);
          }
        }
        catch (ApiException e) {
          // The original exception is kept as the cause, and its message gets a prefix.
          throw new ApiException(e, "Unable to parse response: " + e.getMessage());
        }
      }
    }
  }

  public String aI()
  {
    return getResponseHeaderText();
  }

  public byte[] aJ()
  {
    return getBody();
  }

  @Override
  public void reset()
    throws ApiException
  {
    // Only the message and the file-output settings are cleared; response type, version,
    // certificates, custom headers and replyMessage keep their values.
    this.rnifMessage.reset();
    this.postFile = null;
    this.includeHeaders = true;
  }

  /**
   * TextCodec.isNullOrEmpty on the path is negated, so a null or empty postFile means a normal network post.
   */
  private boolean isPostToFile()
  {
    return !TextCodec.isNullOrEmpty(this.postFile);
  }

  @Override
  public void notifyText(int code, String text)
  {
    // Each notify method maps one transport callback to one listener event and does nothing when
    // listener is null.
    if (this.listener != null)
      this.listener.onInfo(code, text);
  }

  @Override
  public void notifyCodeText(int code, String text)
  {
    if (this.listener != null)
      this.listener.onError(code, text);
  }

  @Override
  public void notifyFlags(String text, boolean[] flags)
  {
    if (this.listener != null)
      this.listener.onRedirect(text, flags);
  }

  /**
   * This event is forwarded only while no delegate takes the cookie events.
   */
  @Override
  public void notifyResource(String first, String second, String third, String fourth, String fifth, boolean flag)
  {
    if ((this.listener != null) && (this.delegate == null))
      this.listener.onTransfer(first, second, third, fourth, fifth, flag);
  }

  @Override
  public void notifyData(int code, long count, byte[] data)
  {
    super.notifyData(code, count, data);
    // code indexes counters, so it must be a valid counter index; the listener gets that counter's
    // total and percent together with the raw data.
    if (this.listener != null)
      this.listener.onPacket(code, this.counters[code].total(), this.counters[code].percent(), data);
  }

  @Override
  public void notifyMessage(String text)
  {
    if (this.listener != null)
      this.listener.onStatus(text);
  }

  @Override
  public void notifyServerAuthentication(byte[] certificate, String type, String group, String host, boolean[] accept)
  {
    // The same accept array is passed on, so whatever the listener writes into accept[0] is what
    // the caller sees.
    if (this.listener != null)
      this.listener.onReceipt(certificate, type, group, host, accept);
  }

  @Override
  public void notifyCode(int code, String text)
  {
    if (this.listener != null)
      this.listener.onLog(code, text);
  }
}
