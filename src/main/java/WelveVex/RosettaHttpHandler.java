/*
 * Handles one RosettaNet exchange over a servlet. readRequest captures the HTTP request into
 * httpMessage, then processHttpRequestHeaders picks the RNIF version and response mode from the
 * headers or the ExpectedVersion setting. processSoapRequest then parses the transferred bytes
 * into the shared RnifMessage in protocolContext. Most public getters and setters read or write
 * one field of that RnifMessage, and accessAttribute exposes further settings by name.
 * writeResponse builds the reply from the same RnifMessage and sends it either to the servlet
 * response or to a file. Both processing methods throw 3001 unless a request has been read first.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RosettaHttpHandler
  extends BaseControl
{
  /**
   * 0 after an x-RN-Response-Type of sync, 1 after async; it is only updated when the detected
   * version is 2.0.
   */
  private int responseMode = 0;
  /**
   * 0 stands for the V01.01 header and 1 for V02.00. It starts at 1, so writeResponse works as 2.0
   * if no request was processed.
   */
  private int rnVersion = 1;
  /**
   * Sent as the HTTP status by writeResponse. The HTTPStatusCode attribute reads and changes it.
   */
  private int statusCode = HttpServletResponse.SC_OK;
  private HttpMessage httpMessage = null;
  /**
   * Stays DEFAULT_BYTES until processSoapRequest replaces it with the parsed message's signed
   * content. It is returned by the MessageDigest attribute.
   */
  private byte[] messageDigestKey = DEFAULT_BYTES;
  private IndexedSetter listener = null;
  private RnifMessage protocolContext = null;
  /**
   * Passed to httpMessage.readRequest, so NormalizeCRLF must be set before readRequest to have any
   * effect.
   */
  private boolean normalizeCrlf = false;
  /**
   * 0 means detect the version from the headers, 1 forces 1.1 and 2 forces 2.0.
   * processHttpRequestHeaders rejects any other value with 3004.
   */
  private int expectedVersion = 0;
  /**
   * Empty means writeResponse sends through the servlet; any other value is the path the response
   * is written to instead.
   */
  private String responseFile = "";
  private boolean headersPending = false;
  /** Set by the owner while it applies its defaults. */
  public boolean initializing = false;

  /**
   * The second argument goes to both the base class and the RnifMessage. The first becomes the
   * listener only if it is an IndexedSetter; otherwise notifyListener drops notifications.
   */
  public RosettaHttpHandler(Object paramObject1, Object paramObject2)
  {
    super(paramObject2);
    httpMessage = new HttpMessage();
    protocolContext = new RnifMessage(paramObject2);

    if ((paramObject1 instanceof IndexedSetter))
    listener = ((IndexedSetter)paramObject1);
  }

  public Vector getAttachments()
  {
    return protocolContext.getParts();
  }

  public String getContentType()
  {
    return protocolContext.getServiceContent();
  }

  /**
   * Reports the RnifMessage encryption type, the same value setRetryLimit writes.
   */
  public int getAttachmentCount()
  {
    return protocolContext.getEncryptionType();
  }

  public int getResponseMode()
  {
    return responseMode;
  }

  public int getRnVersion()
  {
    return rnVersion;
  }

  public String getSenderPartnerId()
  {
    return protocolContext.getSignerName();
  }

  /**
   * Reads the encryption certificate, which setPayloadDocument writes. setHeaderDocument writes
   * the signing key certificate instead.
   */
  public CertificateInfo getHeaderDocument()
  {
    return protocolContext.getEncryptionCert();
  }

  /**
   * Converts the stored digest algorithm identifier to its name. setServiceCode and the
   * SignatureAlgorithm attribute write that identifier.
   */
  public String getDigest()
  {
    return AlgorithmOid.nameForOid(protocolContext.getDigestAlgorithm());
  }

  /**
   * Reads the signer certificate, which no setter here writes; setHeaderDocument sets the signing
   * key certificate.
   */
  public CertificateInfo getPayloadDocument()
  {
    return protocolContext.getSignerCert();
  }

  public CertificateInfo getSignatureDocument()
  {
    return protocolContext.getVerifyingCert();
  }

  /**
   * Reads the preamble XML, which setFromPartnerType writes. setProcessCode writes the HTTP
   * headers text instead.
   */
  public String getProcessCode()
  {
    return protocolContext.getPreambleXml();
  }

  public String getProcessInstanceId()
  {
    return protocolContext.getPreambleStandardName();
  }

  public String getPartnerRole()
  {
    return protocolContext.getPreambleStandardVersion();
  }

  public String getServiceCode()
  {
    return protocolContext.getDeliveryHeaderXml();
  }

  public String getFromPartnerType()
  {
    return protocolContext.getSecureTransport();
  }

  public String getToPartnerType()
  {
    return protocolContext.getDateTime();
  }

  /**
   * Like getTransactionVersion, getMessageId and getMessageTimestamp, this only reads a protocol
   * field that no setter here writes.
   */
  public String getTransactionType()
  {
    return protocolContext.getAckAcceptanceDuration();
  }

  public String getTransactionVersion()
  {
    return protocolContext.getAckReceiptDuration();
  }

  public String getMessageId()
  {
    return protocolContext.getPerformDuration();
  }

  public String getMessageTimestamp()
  {
    return protocolContext.getReceiverLocation();
  }

  /**
   * Shares its field with setSignatureRequired and the RequireSignature attribute.
   */
  public boolean isSignatureRequired()
  {
    return protocolContext.isSignatureRequired();
  }

  public String getDocumentType()
  {
    return protocolContext.getServiceHeaderXml();
  }

  public String getContentEncoding()
  {
    return protocolContext.getRequestActionCode();
  }

  public boolean isEncrypted()
  {
    return protocolContext.isAction();
  }

  public String getCharset()
  {
    return protocolContext.getRequestMessageStandard();
  }

  public String getMimeType()
  {
    return protocolContext.getRequestStandardVersion();
  }

  public String getUserAgent()
  {
    return protocolContext.getBusinessActivityId();
  }

  public boolean isCompressed()
  {
    return protocolContext.isSignal();
  }

  public String getRequestUri()
  {
    return protocolContext.getSignalCode();
  }

  public String getRequestMethod()
  {
    return protocolContext.getSignalVersion();
  }

  public String getHostName()
  {
    return protocolContext.getFromRoleCode();
  }

  public String getPort()
  {
    return protocolContext.getFromServiceCode();
  }

  public boolean isSecure()
  {
    return protocolContext.isResponse();
  }

  public String getSessionId()
  {
    return protocolContext.getResponseActionCode();
  }

  public String getDeliveryChannel()
  {
    return protocolContext.getMessageStandard();
  }

  public String getRetryCount()
  {
    return protocolContext.getStandardVersion();
  }

  public String getTimeout()
  {
    return protocolContext.getResponseInstanceId();
  }

  public String getReplyTo()
  {
    return protocolContext.getToRoleCode();
  }

  /**
   * Reads the same to-service code as getPriority; setPriority writes it.
   */
  public String getErrorCode()
  {
    return protocolContext.getToServiceCode();
  }

  public int getMessageCount()
  {
    return protocolContext.getUsageCode();
  }

  public String getCorrelationId()
  {
    return protocolContext.getPayloadBindingId();
  }

  public String getSourceAddress()
  {
    return protocolContext.getPipCode();
  }

  public String getTargetAddress()
  {
    return protocolContext.getPipInstanceId();
  }

  public String getAgentName()
  {
    return protocolContext.getPipVersion();
  }

  public Vector getHeaderList()
  {
    return protocolContext.getQualityOfServiceItems();
  }

  public boolean isAcknowledged()
  {
    return protocolContext.isKnownInitiatingPartner();
  }

  public String getLocale()
  {
    return protocolContext.getInitiatingPartnerId();
  }

  public String getZone()
  {
    return protocolContext.getLocationId();
  }

  public String getVersionLabel()
  {
    return protocolContext.getUniformResourceLocator();
  }

  /**
   * Writes the service content that getContentType reads. getPartnerRole reads the preamble
   * standard version, which setTransactionType writes.
   */
  public void setPartnerRole(String paramString)
    throws SqlException
  {
    protocolContext.setServiceContent(paramString);
  }

  public void setRetryLimit(int paramInt)
    throws SqlException
  {
    protocolContext.setEncryptionType(paramInt);
  }

  /**
   * Writes the signer key, while getSenderPartnerId reads the signer name.
   */
  public void setSenderCode(String paramString)
    throws SqlException
  {
    protocolContext.setSignerKey(paramString);
  }

  public void setPayloadDocument(CertificateInfo paramCertificateInfo)
    throws SqlException
  {
    protocolContext.setEncryptionCert(paramCertificateInfo);
  }

  public void setHeaderDocument(CertificateInfo paramCertificateInfo)
    throws SqlException
  {
    protocolContext.setSigningKeyCert(paramCertificateInfo);
  }

  public void setSignatureDocument(CertificateInfo paramCertificateInfo)
    throws SqlException
  {
    protocolContext.setVerifyingCert(paramCertificateInfo);
  }

  public void setServiceCode(String paramString)
    throws SqlException
  {
    protocolContext.setDigestAlgorithm(paramString);
  }

  public void setFromPartnerType(String paramString)
    throws SqlException
  {
    protocolContext.setPreambleXml(paramString);
  }

  public void setToPartnerType(String paramString)
    throws SqlException
  {
    protocolContext.setPreambleStandardName(paramString);
  }

  public void setTransactionType(String paramString)
    throws SqlException
  {
    protocolContext.setPreambleStandardVersion(paramString);
  }

  public void setTransactionVersion(String paramString)
    throws SqlException
  {
    protocolContext.setDeliveryHeaderXml(paramString);
  }

  /**
   * Sets the stored HTTP headers text. processHttpRequestHeaders overwrites it with the received
   * header map.
   */
  public void setProcessCode(String paramString)
    throws SqlException
  {
    protocolContext.setHttpHeaders(paramString);
  }

  public void setMessageId(String paramString)
    throws SqlException
  {
    protocolContext.setSecureTransport(paramString);
  }

  public void setMessageTimestamp(String paramString)
    throws SqlException
  {
    protocolContext.setDateTime(paramString);
  }

  /**
   * Writes the receiver id. setContentEncoding likewise writes a tracking id that no getter here
   * returns.
   */
  public void setDocumentType(String paramString)
    throws SqlException
  {
    protocolContext.setReceiverId(paramString);
  }

  public void setContentEncoding(String paramString)
    throws SqlException
  {
    protocolContext.setTrackingId(paramString);
  }

  public void setSignatureRequired(boolean paramBoolean)
    throws SqlException
  {
    protocolContext.setSignatureRequired(paramBoolean);
  }

  public void setCharset(String paramString)
    throws SqlException
  {
    protocolContext.setServiceHeaderXml(paramString);
  }

  public void setMimeType(String paramString)
    throws SqlException
  {
    protocolContext.setRequestActionCode(paramString);
  }

  public void setEncrypted(boolean paramBoolean)
    throws SqlException
  {
    protocolContext.setActionFlag(paramBoolean);
  }

  public void setUserAgent(String paramString)
    throws SqlException
  {
    protocolContext.setRequestMessageStandard(paramString);
  }

  public void setRequestUri(String paramString)
    throws SqlException
  {
    protocolContext.setRequestStandardVersion(paramString);
  }

  public void setRequestMethod(String paramString)
    throws SqlException
  {
    protocolContext.setBusinessActivityId(paramString);
  }

  public void setCompressed(boolean paramBoolean)
    throws SqlException
  {
    protocolContext.setSignalFlag(paramBoolean);
  }

  public void setHostName(String paramString)
    throws SqlException
  {
    protocolContext.setSignalCode(paramString);
  }

  public void setPort(String paramString)
    throws SqlException
  {
    protocolContext.setSignalVersion(paramString);
  }

  /**
   * Writes the from-role code that getHostName reads. setSessionId writes the from-service code
   * that getPort reads.
   */
  public void setSecureFlag(String paramString)
    throws SqlException
  {
    protocolContext.setFromRoleCode(paramString);
  }

  public void setSessionId(String paramString)
    throws SqlException
  {
    protocolContext.setFromServiceCode(paramString);
  }

  /**
   * Sets the response flag that isSecure reports, not the value isAcknowledged reads.
   */
  public void setAcknowledged(boolean paramBoolean)
    throws SqlException
  {
    protocolContext.setResponse(paramBoolean);
  }

  public void setDeliveryChannel(String paramString)
    throws SqlException
  {
    protocolContext.setResponseActionCode(paramString);
  }

  public void setRetryCount(String paramString)
    throws SqlException
  {
    protocolContext.setMessageStandard(paramString);
  }

  public void setTimeout(String paramString)
    throws SqlException
  {
    protocolContext.setStandardVersion(paramString);
  }

  public void setReplyTo(String paramString)
    throws SqlException
  {
    protocolContext.setResponseInstanceId(paramString);
  }

  public void setErrorCode(String paramString)
    throws SqlException
  {
    protocolContext.setToRoleCode(paramString);
  }

  public void setPriority(String paramString)
    throws SqlException
  {
    protocolContext.setToServiceCode(paramString);
  }

  public void setMessageCount(int paramInt)
    throws SqlException
  {
    protocolContext.setUsageCode(paramInt);
  }

  public void setSourceAddress(String paramString)
    throws SqlException
  {
    protocolContext.setPayloadBindingId(paramString);
  }

  public void setTargetAddress(String paramString)
    throws SqlException
  {
    protocolContext.setPipCode(paramString);
  }

  public void setAgentName(String paramString)
    throws SqlException
  {
    protocolContext.setPipInstanceId(paramString);
  }

  public void setLocale(String paramString)
    throws SqlException
  {
    protocolContext.setPipVersion(paramString);
  }

  /**
   * Writes the known-initiating-partner flag that isAcknowledged reads. It does not change
   * normalizeCrlf, which only the NormalizeCRLF attribute sets.
   */
  public void setNormalizeFlag(boolean paramBoolean)
    throws SqlException
  {
    protocolContext.setKnownInitiatingPartner(paramBoolean);
  }

  /** The global process code of the message's service header. */
  public String getGlobalProcessCode()
  {
    return protocolContext.getProcessCode();
  }

  public void setGlobalProcessCode(String paramString)
    throws SqlException
  {
    protocolContext.setProcessCode(paramString);
  }

  /** The value setPriority sets. */
  public String getPriority()
  {
    return protocolContext.getToServiceCode();
  }

  /** The character set text is read and written in (the Charset setting). */
  public String getCharsetName()
  {
    return encoder.getEncoding();
  }

  public void setZone(String paramString)
    throws SqlException
  {
    protocolContext.setInitiatingPartnerId(paramString);
  }

  public void setCorrelationId(String paramString)
    throws SqlException
  {
    protocolContext.setLocationId(paramString);
  }

  /**
   * Writes the URL that getVersionLabel returns.
   */
  public void setDigestHeader(String paramString)
    throws SqlException
  {
    protocolContext.setUniformResourceLocator(paramString);
  }

  /**
   * Replaces the data that processSoapRequest parses; readStream fills it the same way.
   */
  public void setTransferredData(byte[] paramArrayOfByte)
  {
    httpMessage.setTransferredData(paramArrayOfByte);
  }

  public byte[] getTransferredData()
  {
    return httpMessage.getTransferredData();
  }

  public void setTransferredHeaders(Vector paramVector)
  {
    httpMessage.setTransferredHeaders(paramVector);
  }

  public Vector getTransferredHeaders()
  {
    return httpMessage.getTransferredHeaders();
  }

  /**
   * This replaces the whole transferred header list with the lines parsed from the argument. It
   * does not append to the existing list.
   */
  public void setHeaderLines(String paramString)
  {
    Vector localVector = new Vector();
    
    MimeHeaders.parseHeaderLines(localVector, paramString);
    
    setTransferredHeaders(localVector);
  }

  /**
   * Serialises the current transferred header list back to text using MimeHeaders' own format.
   */
  public String getHeaderLines()
  {
    return MimeHeaders.format(getTransferredHeaders());
  }

  /**
   * Each branch treats a valueless attribute as a read and returns the current value. A valued
   * attribute is a write that falls through to return "". Names handled by no branch go to the
   * base class.
   */
  @Override
  protected String accessAttribute(AttributeParser paramAttributeParser)
    throws SqlException
  {
    if (paramAttributeParser.matchesName("AttachmentOutputPath")) {
      if (paramAttributeParser.isValueless()) {
        return protocolContext.getAttachmentDir();
      }
      protocolContext.setAttachmentDir(paramAttributeParser.getValue());
    }
    else if (paramAttributeParser.matchesName("MessageDigest") && paramAttributeParser.isValueless()) {
      return TextCodec.bytesToString(messageDigestKey);
    }
    else if (paramAttributeParser.matchesName("SignatureAlgorithm")) {
      if (paramAttributeParser.isValueless()) {
        return getDigest();
      }
      protocolContext.setDigestAlgorithm(paramAttributeParser.getValue());
    }
    else if (paramAttributeParser.matchesName("NormalizeCRLF")) {
      if (paramAttributeParser.isValueless()) {
        return "" + normalizeCrlf;
      }
      normalizeCrlf = paramAttributeParser.getBooleanValue();
    } else if (paramAttributeParser.matchesName("ContentIdWithBrackets")) {
      if (paramAttributeParser.isValueless()) {
        return "" + protocolContext.isUseAngleBrackets();
      }
      protocolContext.setUseAngleBrackets(paramAttributeParser.getBooleanValue());
    }
    else if (paramAttributeParser.matchesName("IncludePrologueAndDTD")) {
      if (paramAttributeParser.isValueless()) {
        return "" + protocolContext.isIncludePrologueAndDtd();
      }
      protocolContext.setIncludePrologueAndDtd(paramAttributeParser.getBooleanValue());
    }
    else if (paramAttributeParser.matchesName("TransferredHeaders")) {
      if (paramAttributeParser.isValueless()) {
        return httpMessage.getHeaderMap().toString();
      }
    }
    else if (paramAttributeParser.matchesName("TransferredData")) {
      if (paramAttributeParser.isValueless()) {
        return TextCodec.bytesToString(httpMessage.getTransferredData());
      }
    }
    else if (paramAttributeParser.matchesName("HTTPStatusCode")) {
      if (paramAttributeParser.isValueless()) {
        return "" + statusCode;
      }
      statusCode = paramAttributeParser.getIntegerValue();
    } else if (paramAttributeParser.matchesName("GlobalProcessCode")) {
      if (paramAttributeParser.isValueless()) {
        return protocolContext.getProcessCode();
      }
      protocolContext.setProcessCode(paramAttributeParser.getValue());
    } else if (paramAttributeParser.matchesName("FromPartnerClassificationCode")) {
      if (paramAttributeParser.isValueless()) {
        return protocolContext.getFromPartnerClassificationCode();
      }
      protocolContext.setFromPartnerClassificationCode(paramAttributeParser.getValue());
    } else if (paramAttributeParser.matchesName("ToPartnerClassificationCode")) {
      if (paramAttributeParser.isValueless()) {
        return protocolContext.getToPartnerClassificationCode();
      }
      protocolContext.setToPartnerClassificationCode(paramAttributeParser.getValue());
    } else if (paramAttributeParser.matchesName("TransactionCode")) {
      if (paramAttributeParser.isValueless()) {
        return protocolContext.getTransactionCode();
      }
      protocolContext.setTransactionCode(paramAttributeParser.getValue());
    } else if (paramAttributeParser.matchesName("TransactionId")) {
      if (paramAttributeParser.isValueless()) {
        return protocolContext.getTransactionInstanceId();
      }
      protocolContext.setTransactionInstanceId(paramAttributeParser.getValue());
    } else if (paramAttributeParser.matchesName("ExpectedVersion")) {
      if (paramAttributeParser.isValueless()) {
        return "" + expectedVersion;
      }
      expectedVersion = paramAttributeParser.getIntegerValue();
    } else if (paramAttributeParser.matchesName("AllowDifferentContentType")) {
      if (paramAttributeParser.isValueless()) {
        return "" + protocolContext.isLenientMime();
      }
      protocolContext.setLenientMime(paramAttributeParser.getBooleanValue());
    } else if (paramAttributeParser.matchesName("RequireEncryption")) {
      if (paramAttributeParser.isValueless()) {
        return "" + protocolContext.isEncryptionRequired();
      }
      protocolContext.setEncryptionRequired(paramAttributeParser.getBooleanValue());
    } else if (paramAttributeParser.matchesName("RequireSignature")) {
      if (paramAttributeParser.isValueless()) {
        return "" + protocolContext.isSignatureRequired();
      }
      protocolContext.setSignatureRequired(paramAttributeParser.getBooleanValue());
    } else if (paramAttributeParser.matchesName("responseToFile")) {
      if (paramAttributeParser.isValueless()) {
        return "" + responseFile;
      }
      // Keeps the raw value rather than getValue's result, and that string is used unchanged as
      // the file path.
      responseFile = paramAttributeParser.getRawValue();
    } else if (paramAttributeParser.matchesName("ParsedServiceHeader")) {
      // Any value given here is ignored and returns "".
      if (paramAttributeParser.isValueless()) {
        return "" + protocolContext.getDecodedContent();
      }
      return "";
    } else if (paramAttributeParser.matchesName("AttachmentFilename") && paramAttributeParser.isValueless()) {
      FileAttachment localFileAttachment = (FileAttachment)protocolContext.getParts().get(paramAttributeParser.getIntValue());
      return localFileAttachment == null ? "" : localFileAttachment.getStoredPath();
    }
    else
    {
      return super.accessAttribute(paramAttributeParser);
    }
    return "";
  }

  /**
   * Reads the stream to its end and replaces the transferred data with everything read. It does
   * not touch the header map or the request-read state.
   */
  public void readStream(InputStream paramInputStream)
    throws SqlException
  {
    try
    {
      ByteBuilder3 localByteBuilder3 = new ByteBuilder3();
      int i = 0;
      byte[] arrayOfByte = new byte[4096];
      // read returns -1 at end of stream, which ends the loop. Each chunk of up to 4096 bytes is
      // appended in order.
      while ((i = paramInputStream.read(arrayOfByte, 0, arrayOfByte.length)) > 0) {
        localByteBuilder3.appendRange(arrayOfByte, 0, i);
      }
      setTransferredData(localByteBuilder3.toByteArray());
    } catch (IOException localIOException) {
      // I/O failures are reported as 751 with the exception's message text.
      throw new SqlException(751, SqlException.getMessageText(localIOException));
    }
  }

  /**
   * readRequest must have filled httpMessage first, or this throws 3001. Earlier parts are cleared
   * before the new body is attached, so nothing from a previous message survives. The body is
   * given to the message again once every version and response-type check has passed, so it lands
   * in the place of the version found.
   */
  public void processHttpRequestHeaders()
    throws SqlException
  {
    if (!httpMessage.isRequestRead()) {
      throw new SqlException(3001, "Must read HTTP request first.");
    }
    protocolContext.reset();
    protocolContext.setPayloadBytes(httpMessage.getBody());
    String str = null;
    MultiValueMap localMultiValueMap = httpMessage.getHeaderMap();
    boolean bool = true;

    // ExpectedVersion 0 detects the version from the headers, 1 forces 1.1, 2 forces 2.0
    if (expectedVersion == 0) {
      str = localMultiValueMap.getFirstValue("x-RN-Version");
      // A missing or empty x-RN-Version header is only accepted when the Content-type marks a 1.1
      // agent message. For example, Application/X-RosettaNet-Agent is lowercased, matches, and
      // gives rnVersion 0; any other Content-type throws 3003.
      if ((str == null) || (str.equals(""))) {
        bool = true;
        str = localMultiValueMap.getFirstValue("Content-type");
        if ((str != null) && (str.length() > 0) && (str.toLowerCase().indexOf("application/x-rosettanet-agent") >= 0))
        {
          rnVersion = 0;
          bool = false;
        }
        if (bool)
        {
          throw new SqlException(3003, "Missing x-RN-Version header in HTTP request.");
        }
      }
      else if (str.equals("RosettaNet/V01.01")) {
        rnVersion = 0;
      } else if (str.equals("RosettaNet/V02.00")) {
        rnVersion = 1;
      }
      else
      {
        throw new SqlException(3004, "Unknown x-RN-Version header value.");
      }
    } else {
      if (expectedVersion == 1) {
        rnVersion = 0;
      } else {
        if (expectedVersion != 2) {
          throw new SqlException(3004, "Unknown ExpectedVersion config value.");
        }
        rnVersion = 1;
      }
    }
    // The version is passed to the RnifMessage before any parsing so it reads the payload by the
    // rules of that version.
    protocolContext.setRnifVersion(rnVersion);
    // Only 2.0 carries a response type. For 1.1, responseMode keeps whatever value it had before.
    if (rnVersion == 1)
    {
      str = localMultiValueMap.getFirstValue("x-RN-Response-Type");
      if ((str == null) || (str.equals("")))
        throw new SqlException(3003, "Missing x-RN-Response-Type header in HTTP request.");
      if (str.equals("sync")) {
        responseMode = 0;
      }
      else if (str.equals("async"))
        responseMode = 1;
      else {
        throw new SqlException(3004, "Unknown x-RN-Response-Type header value.");
      }
    }
    protocolContext.setHttpHeaders(httpMessage.getHeaderMap().toString());

    protocolContext.setPayloadBytes(httpMessage.getBody());
  }

  /**
   * This requires a read request, like processHttpRequestHeaders. It parses the transferred data,
   * which readStream may have replaced, rather than the body read from the request. Afterwards the
   * MessageDigest attribute reflects the newly parsed raw message.
   */
  public void processSoapRequest()
    throws SqlException
  {
    if (!httpMessage.isRequestRead()) {
      throw new SqlException(3001, "Must read HTTP request first.");
    }
    protocolContext.setPayloadBytes(httpMessage.getTransferredData());

    protocolContext.parseResponseChecked(true);
    protocolContext.parse();

    // Captured after parsing so the MessageDigest attribute reflects this message rather than
    // DEFAULT_BYTES or an earlier one.
    messageDigestKey = protocolContext.getSignedContent();
  }

  /**
   * The CRLF normalisation flag is applied while the body is read. The header processing that
   * follows can throw 3003 or 3004, but the request stays read, so getHeaderFromRequest still
   * works afterwards.
   */
  public void readRequest(HttpServletRequest paramHttpServletRequest)
    throws SqlException
  {
    httpMessage.readRequest(paramHttpServletRequest, normalizeCrlf);
    processHttpRequestHeaders();
  }

  public String getHeaderFromRequest(String paramString)
    throws SqlException
  {
    // Returns only the first value when a header name repeats.
    return httpMessage.getHeaderMap().getFirstValue(paramString);
  }

  /**
   * Leaves httpMessage, statusCode, rnVersion, responseMode, expectedVersion and normalizeCrlf as
   * they were.
   */
  public void resetState()
    throws SqlException
  {
    protocolContext.reset();
    responseFile = "";
    headersPending = false;
  }

  /**
   * Builds the reply from the RnifMessage every time it is called, so settings made after request
   * processing are included.
   */
  public void writeResponse(HttpServletResponse paramHttpServletResponse)
    throws SqlException
  {
    // rnVersion 0 means 1.1, which was either detected or forced by ExpectedVersion 1, and gets
    // error 702.
    if (rnVersion == 0) {
      throw new SqlException(702, "This method is unavailable for version 1.1.");
    }
    protocolContext.build();

    // When a response file is set, the headers and payload go to that file and the servlet
    // response is never used. In that case a null response is acceptable.
    if (!TextCodec.isNullOrEmpty(responseFile))
    {
      StringUtil3.writeHttpResponseFile(protocolContext.getHttpHeaders(), protocolContext.getPayloadBytes(), responseFile);

      return;
    }

    if (paramHttpServletResponse == null) {
      throw new SqlException(4002, "There is no HTTP environment in which to send a response.");
    }
    try
    {
      // Status and headers are set before the body stream is written, because the servlet response
      // ignores them once the body is committed.
      paramHttpServletResponse.setStatus(statusCode);

      MimeHeaders localMimeHeaders = new MimeHeaders();
      localMimeHeaders.setText(protocolContext.getHttpHeaders());
      localMimeHeaders.parse();
      // addHeader is used rather than setHeader, so header names that appear more than once are
      // all sent.
      for (int i = 0; i < localMimeHeaders.count(); i++) {
        paramHttpServletResponse.addHeader(localMimeHeaders.getName(i), localMimeHeaders.getValue(i));
      }

      byte[] arrayOfByte = protocolContext.getPayloadBytes();
      // The content length equals the payload size exactly, for example 2048 for a 2048-byte
      // payload, so the body is sent unchunked.
      paramHttpServletResponse.setContentLength(arrayOfByte.length);
      OutputStream localOutputStream = paramHttpServletResponse.getOutputStream();
      localOutputStream.write(arrayOfByte);
      localOutputStream.flush();
    } catch (IOException localIOException) {
      // I/O failures while sending are reported as 304 with the exception's message text.
      throw new SqlException(304, SqlException.getMessageText(localIOException));
    }
  }

  /**
   * Forwards the code and text to the listener given at construction. It does nothing when the
   * first constructor argument was not an IndexedSetter.
   */
  @Override
  public void notifyListener(int paramInt, String paramString)
  {
    if (listener != null)
    listener.put(paramInt, paramString);
  }
}
