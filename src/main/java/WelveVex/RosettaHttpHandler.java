package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Couples the raw HTTP exchange, held in httpMessage, with the RosettaNet message model, held in
 * protocolContext. Most public getters and setters only forward to protocolContext and add no
 * checks of their own.
 */
public class RosettaHttpHandler
  extends BaseControl
{
  private int responseMode = 0;
  /**
   * 0 stands for RosettaNet 1.1 and 1 for 2.0. The default of 1 lets writeResponse run even when
   * no request has been processed.
   */
  private int rnVersion = 1;
  /**
   * This status is sent as is by writeResponse. The HTTPStatusCode attribute can change it, and
   * resetState leaves it alone.
   */
  private int statusCode = HttpServletResponse.SC_OK;
  private HttpMessage httpMessage = null;
  /**
   * This stays at DEFAULT_BYTES until processSoapRequest replaces it with the raw parsed message.
   * The MessageDigest attribute returns whichever of the two is current.
   */
  private byte[] messageDigestKey = DEFAULT_BYTES;
  private IndexedSetter listener = null;
  private RnifMessage protocolContext = null;
  private boolean normalizeCrlf = false;
  /**
   * 0 means detect the version from the request headers, 1 forces 1.1 and 2 forces 2.0. Any other
   * value makes processHttpRequestHeaders throw 3004.
   */
  private int expectedVersion = 0;
  /**
   * While this is empty, writeResponse sends through the servlet response. When it is non-empty,
   * the response goes to this file instead.
   */
  private String responseFile = "";
  private boolean headersPending = false;

  /**
   * The first argument becomes the listener only when it is an IndexedSetter. Any other object is
   * ignored and notifyListener then does nothing. The second argument goes to both the base class
   * and the new RnifMessage.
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
    return protocolContext.getAttachments();
  }

  public String getContentType()
  {
    return protocolContext.getContentType();
  }

  public int getAttachmentCount()
  {
    return protocolContext.getAttachmentCount();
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

  public CertificateInfo getHeaderDocument()
  {
    return protocolContext.getHeaderDocument();
  }

  /**
   * protocolContext holds the digest as an algorithm OID. It is mapped to its name here, and that
   * name is also what the valueless SignatureAlgorithm attribute returns.
   */
  public String getDigest()
  {
    return AlgorithmOid.nameForOid(protocolContext.getDigest());
  }

  public CertificateInfo getPayloadDocument()
  {
    return protocolContext.getPayloadDocument();
  }

  public CertificateInfo getSignatureDocument()
  {
    return protocolContext.getSignatureDocument();
  }

  public String getProcessCode()
  {
    return protocolContext.getSenderAddress();
  }

  public String getProcessInstanceId()
  {
    return protocolContext.getSenderType();
  }

  public String getPartnerRole()
  {
    return protocolContext.getReceiverType();
  }

  public String getServiceCode()
  {
    return protocolContext.getSenderId();
  }

  public String getFromPartnerType()
  {
    return protocolContext.getFromPartnerType();
  }

  public String getToPartnerType()
  {
    return protocolContext.getToPartnerType();
  }

  public String getTransactionType()
  {
    return protocolContext.getTransactionType();
  }

  public String getTransactionVersion()
  {
    return protocolContext.getTransactionVersion();
  }

  public String getMessageId()
  {
    return protocolContext.getMessageId();
  }

  public String getMessageTimestamp()
  {
    return protocolContext.getMessageTimestamp();
  }

  public boolean isSignatureRequired()
  {
    return protocolContext.isSignatureRequired();
  }

  public String getDocumentType()
  {
    return protocolContext.getDocumentType();
  }

  public String getContentEncoding()
  {
    return protocolContext.getContentEncoding();
  }

  public boolean isEncrypted()
  {
    return protocolContext.isEncrypted();
  }

  public String getCharset()
  {
    return protocolContext.getCharset();
  }

  public String getMimeType()
  {
    return protocolContext.getMimeType();
  }

  public String getUserAgent()
  {
    return protocolContext.getUserAgent();
  }

  public boolean isCompressed()
  {
    return protocolContext.isCompressed();
  }

  public String getRequestUri()
  {
    return protocolContext.getRequestUri();
  }

  public String getRequestMethod()
  {
    return protocolContext.getRequestMethod();
  }

  public String getHostName()
  {
    return protocolContext.getHostName();
  }

  public String getPort()
  {
    return protocolContext.getPort();
  }

  public boolean isSecure()
  {
    return protocolContext.isSecure();
  }

  public String getSessionId()
  {
    return protocolContext.getSessionId();
  }

  public String getDeliveryChannel()
  {
    return protocolContext.getDeliveryChannel();
  }

  public String getRetryCount()
  {
    return protocolContext.getRetryCount();
  }

  public String getTimeout()
  {
    return protocolContext.getTimeout();
  }

  public String getReplyTo()
  {
    return protocolContext.getReplyTo();
  }

  public String getErrorCode()
  {
    return protocolContext.getErrorCode();
  }

  public int getMessageCount()
  {
    return protocolContext.getMessageCount();
  }

  public String getCorrelationId()
  {
    return protocolContext.getCorrelationId();
  }

  public String getSourceAddress()
  {
    return protocolContext.getSourceAddress();
  }

  public String getTargetAddress()
  {
    return protocolContext.getTargetAddress();
  }

  public String getAgentName()
  {
    return protocolContext.getAgentName();
  }

  public Vector getHeaderList()
  {
    return protocolContext.getHeaderList();
  }

  public boolean isAcknowledged()
  {
    return protocolContext.isAcknowledged();
  }

  public String getLocale()
  {
    return protocolContext.getLocale();
  }

  public String getZone()
  {
    return protocolContext.getZone();
  }

  public String getVersionLabel()
  {
    return protocolContext.getVersionLabel();
  }

  public void setPartnerRole(String paramString)
    throws SqlException
  {
    protocolContext.setPartnerRole(paramString);
  }

  public void setRetryLimit(int paramInt)
    throws SqlException
  {
    protocolContext.setRetryLimit(paramInt);
  }

  public void setSenderCode(String paramString)
    throws SqlException
  {
    protocolContext.setSenderCode(paramString);
  }

  public void setPayloadDocument(CertificateInfo paramCertificateInfo)
    throws SqlException
  {
    protocolContext.setPayloadDocument(paramCertificateInfo);
  }

  public void setHeaderDocument(CertificateInfo paramCertificateInfo)
    throws SqlException
  {
    protocolContext.setHeaderDocument(paramCertificateInfo);
  }

  public void setSignatureDocument(CertificateInfo paramCertificateInfo)
    throws SqlException
  {
    protocolContext.setSignatureDocument(paramCertificateInfo);
  }

  public void setServiceCode(String paramString)
    throws SqlException
  {
    protocolContext.setServiceCode(paramString);
  }

  public void setFromPartnerType(String paramString)
    throws SqlException
  {
    protocolContext.setFromPartnerType(paramString);
  }

  public void setToPartnerType(String paramString)
    throws SqlException
  {
    protocolContext.setToPartnerType(paramString);
  }

  public void setTransactionType(String paramString)
    throws SqlException
  {
    protocolContext.setTransactionType(paramString);
  }

  public void setTransactionVersion(String paramString)
    throws SqlException
  {
    protocolContext.setTransactionVersion(paramString);
  }

  public void setProcessCode(String paramString)
    throws SqlException
  {
    protocolContext.setProcessCode(paramString);
  }

  public void setMessageId(String paramString)
    throws SqlException
  {
    protocolContext.setMessageId(paramString);
  }

  public void setMessageTimestamp(String paramString)
    throws SqlException
  {
    protocolContext.setMessageTimestamp(paramString);
  }

  public void setDocumentType(String paramString)
    throws SqlException
  {
    protocolContext.setDocumentType(paramString);
  }

  public void setContentEncoding(String paramString)
    throws SqlException
  {
    protocolContext.setContentEncoding(paramString);
  }

  public void setSignatureRequired(boolean paramBoolean)
    throws SqlException
  {
    protocolContext.setSignatureRequired(paramBoolean);
  }

  public void setCharset(String paramString)
    throws SqlException
  {
    protocolContext.setCharset(paramString);
  }

  public void setMimeType(String paramString)
    throws SqlException
  {
    protocolContext.setMimeType(paramString);
  }

  public void setEncrypted(boolean paramBoolean)
    throws SqlException
  {
    protocolContext.setEncrypted(paramBoolean);
  }

  public void setUserAgent(String paramString)
    throws SqlException
  {
    protocolContext.setUserAgent(paramString);
  }

  public void setRequestUri(String paramString)
    throws SqlException
  {
    protocolContext.setRequestUri(paramString);
  }

  public void setRequestMethod(String paramString)
    throws SqlException
  {
    protocolContext.setRequestMethod(paramString);
  }

  public void setCompressed(boolean paramBoolean)
    throws SqlException
  {
    protocolContext.setCompressed(paramBoolean);
  }

  public void setHostName(String paramString)
    throws SqlException
  {
    protocolContext.setHostName(paramString);
  }

  public void setPort(String paramString)
    throws SqlException
  {
    protocolContext.setPort(paramString);
  }

  public void setSecureFlag(String paramString)
    throws SqlException
  {
    protocolContext.setSecureFlag(paramString);
  }

  public void setSessionId(String paramString)
    throws SqlException
  {
    protocolContext.setSessionId(paramString);
  }

  public void setAcknowledged(boolean paramBoolean)
    throws SqlException
  {
    protocolContext.setAcknowledged(paramBoolean);
  }

  public void setDeliveryChannel(String paramString)
    throws SqlException
  {
    protocolContext.setDeliveryChannel(paramString);
  }

  public void setRetryCount(String paramString)
    throws SqlException
  {
    protocolContext.setRetryCount(paramString);
  }

  public void setTimeout(String paramString)
    throws SqlException
  {
    protocolContext.setTimeout(paramString);
  }

  public void setReplyTo(String paramString)
    throws SqlException
  {
    protocolContext.setReplyTo(paramString);
  }

  public void setErrorCode(String paramString)
    throws SqlException
  {
    protocolContext.setErrorCode(paramString);
  }

  public void setPriority(String paramString)
    throws SqlException
  {
    protocolContext.setPriority(paramString);
  }

  public void setMessageCount(int paramInt)
    throws SqlException
  {
    protocolContext.setMessageCount(paramInt);
  }

  public void setSourceAddress(String paramString)
    throws SqlException
  {
    protocolContext.setSourceAddress(paramString);
  }

  public void setTargetAddress(String paramString)
    throws SqlException
  {
    protocolContext.setTargetAddress(paramString);
  }

  public void setAgentName(String paramString)
    throws SqlException
  {
    protocolContext.setAgentName(paramString);
  }

  public void setLocale(String paramString)
    throws SqlException
  {
    protocolContext.setLocale(paramString);
  }

  public void setNormalizeFlag(boolean paramBoolean)
    throws SqlException
  {
    protocolContext.setNormalizeFlag(paramBoolean);
  }

  public void setZone(String paramString)
    throws SqlException
  {
    protocolContext.setZone(paramString);
  }

  public void setCorrelationId(String paramString)
    throws SqlException
  {
    protocolContext.setCorrelationId(paramString);
  }

  public void setDigestHeader(String paramString)
    throws SqlException
  {
    protocolContext.setDigestHeader(paramString);
  }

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
   * Despite the name, this replaces the whole transferred header list with the lines parsed from
   * the argument. It does not append to the existing list.
   */
  public void addHeaderLine(String paramString)
  {
    Vector localVector = new Vector();
    
    MimeHeaders.parseHeaderLines(localVector, paramString);
    
    setTransferredHeaders(localVector);
  }

  public String getHeaderLines()
  {
    return MimeHeaders.format(getTransferredHeaders());
  }

  /**
   * A valueless attribute is a read and returns the current value. An attribute with a value is a
   * write and falls through to return "". MessageDigest and AttachmentFilename are matched only
   * when valueless, so given a value they reach none of the other branches and end up in
   * super.accessAttribute.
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
      protocolContext.setSignatureAlgorithm(paramAttributeParser.getValue());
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
        return "" + protocolContext.isPrologueAndDtd();
      }
      protocolContext.setPrologueAndDtd(paramAttributeParser.getBooleanValue());
    }
    else if (paramAttributeParser.matchesName("TransferredHeaders")) {
      // TransferredHeaders and TransferredData can only be read. Assigning a value to either
      // changes nothing and returns "".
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
        return protocolContext.getGlobalProcessCode();
      }
      protocolContext.setGlobalProcessCodeValue(paramAttributeParser.getValue());
    } else if (paramAttributeParser.matchesName("FromPartnerClassificationCode")) {
      if (paramAttributeParser.isValueless()) {
        return protocolContext.getFromPartnerClassification();
      }
      protocolContext.setFromPartnerClassification(paramAttributeParser.getValue());
    } else if (paramAttributeParser.matchesName("ToPartnerClassificationCode")) {
      if (paramAttributeParser.isValueless()) {
        return protocolContext.getToPartnerClassification();
      }
      protocolContext.setToPartnerClassification(paramAttributeParser.getValue());
    } else if (paramAttributeParser.matchesName("TransactionCode")) {
      if (paramAttributeParser.isValueless()) {
        return protocolContext.getTransactionCode();
      }
      protocolContext.setTransactionCode(paramAttributeParser.getValue());
    } else if (paramAttributeParser.matchesName("TransactionId")) {
      if (paramAttributeParser.isValueless()) {
        return protocolContext.getTransactionId();
      }
      protocolContext.setTransactionId(paramAttributeParser.getValue());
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
        return "" + protocolContext.isSignatureRequiredFlag();
      }
      protocolContext.setSignatureRequiredFlag(paramAttributeParser.getBooleanValue());
    } else if (paramAttributeParser.matchesName("responseToFile")) {
      if (paramAttributeParser.isValueless()) {
        return "" + responseFile;
      }
      // The raw value is kept here, unlike the other string attributes, which use getValue.
      responseFile = paramAttributeParser.getRawValue();
    } else if (paramAttributeParser.matchesName("ParsedServiceHeader")) {
      // Assigning ParsedServiceHeader is accepted but ignored.
      if (paramAttributeParser.isValueless()) {
        return "" + protocolContext.getDecodedContent();
      }
      return "";
    } else if (paramAttributeParser.matchesName("AttachmentFilename") && paramAttributeParser.isValueless()) {
      // The integer value of the attribute is the index into the attachment vector. A null entry
      // yields "" rather than a path.
      FileAttachment localFileAttachment = (FileAttachment)protocolContext.getAttachments().get(paramAttributeParser.getIntValue());
      return localFileAttachment == null ? "" : localFileAttachment.getStoredPath();
    }
    else
    {
      return super.accessAttribute(paramAttributeParser);
    }
    return "";
  }

  /**
   * Reads the whole stream into memory in 4096-byte chunks and stores it as the transferred data.
   * Any IOException is rethrown as SqlException 751.
   */
  public void readStream(InputStream paramInputStream)
    throws SqlException
  {
    try
    {
      ByteBuilder3 localByteBuilder3 = new ByteBuilder3();
      int i = 0;
      byte[] arrayOfByte = new byte[4096];
      // InputStream.read returns -1 at end of stream, which ends the loop. A return of 0 also ends
      // it.
      while ((i = paramInputStream.read(arrayOfByte, 0, arrayOfByte.length)) > 0) {
        localByteBuilder3.appendRange(arrayOfByte, 0, i);
      }
      setTransferredData(localByteBuilder3.toByteArray());
    } catch (IOException localIOException) {
      throw new SqlException(751, SqlException.getMessageText(localIOException));
    }
  }

  /**
   * readRequest must have filled httpMessage first, or this throws 3001. Earlier parts are cleared
   * before the new body is attached, so nothing from a previous message survives. Parsed is set
   * only after every version and response-type check has passed, so a request that is rejected
   * with an exception is never marked parsed.
   */
  public void processHttpRequestHeaders()
    throws SqlException
  {
    if (!httpMessage.isRequestRead()) {
      throw new SqlException(3001, "Must read HTTP request first.");
    }
    protocolContext.resetParts();
    protocolContext.setHttpBody(httpMessage.getBody());
    String str = null;
    MultiValueMap localMultiValueMap = httpMessage.getHeaderMap();
    boolean bool = true;

    // ExpectedVersion 0 detects the version from the headers, 1 forces 1.1, 2 forces 2.0
    if (expectedVersion == 0) {
      str = localMultiValueMap.getFirstValue("x-RN-Version");
      // A missing x-RN-Version header is accepted only when Content-type contains
      // application/x-rosettanet-agent, matched case-insensitively as a substring. That case is
      // treated as 1.1. Without such a Content-type the request is rejected with 3003.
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
    // The resolved version is passed on before the 2.0-only header check below, so protocolContext
    // holds it even when that check throws.
    protocolContext.setRnVersion(rnVersion);
    // Only 2.0 requests carry x-RN-Response-Type. For 1.1, responseMode is not touched and keeps
    // whatever value it had before.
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
    protocolContext.setHeaderText(httpMessage.getHeaderMap().toString());

    protocolContext.setRawMessage(httpMessage.getTransferredData());

    protocolContext.setParsed(true);
  }

  /**
   * This requires a read request, like processHttpRequestHeaders. It parses the data held by the
   * base context rather than httpMessage's body. Afterwards the MessageDigest attribute reflects
   * the newly parsed raw message.
   */
  public void processSoapRequest()
    throws SqlException
  {
    if (!httpMessage.isRequestRead()) {
      throw new SqlException(3001, "Must read HTTP request first.");
    }
    protocolContext.getMessageBuilder().setBytes(context.getData());

    protocolContext.parseMessage();

    messageDigestKey = protocolContext.getRawMessage();
  }

  /**
   * normalizeCrlf is read at this point. NormalizeCRLF must therefore be set before calling this
   * method for the setting to affect the request.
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
    return httpMessage.getHeaderMap().getFirstValue(paramString);
  }

  /**
   * This clears message parts and the response target only. Status code, versions, response mode
   * and messageDigestKey carry over to the next message.
   */
  public void resetState()
    throws SqlException
  {
    protocolContext.resetParts();
    responseFile = "";
    headersPending = false;
  }

  /**
   * Only available for 2.0; for 1.1 it throws 702. The message is built before either output path,
   * so the file path and the servlet path send the same signature data and encoded body.
   */
  public void writeResponse(HttpServletResponse paramHttpServletResponse)
    throws SqlException
  {
    if (rnVersion == 0) {
      throw new SqlException(702, "This method is unavailable for version 1.1.");
    }
    protocolContext.build();

    // Writing to a file returns early, so in that case a null servlet response is acceptable and
    // no status or headers are set.
    if (!TextCodec.isNullOrEmpty(responseFile))
    {
      EdiUtils.writeHttpResponseFile(protocolContext.getSignatureData(), protocolContext.getEncodedMessage(), responseFile);

      return;
    }

    if (paramHttpServletResponse == null) {
      throw new SqlException(4002, "There is no HTTP environment in which to send a response.");
    }
    try
    {
      // Status and headers have to be set before the body is written, because the servlet
      // container commits them once output starts.
      paramHttpServletResponse.setStatus(statusCode);

      MimeHeaders localMimeHeaders = new MimeHeaders();
      // The response headers come from the header block of the built message's signature data.
      // Each parsed header is added with addHeader, so repeated names are all kept.
      localMimeHeaders.setText(protocolContext.getSignatureData());
      localMimeHeaders.parse();
      for (int i = 0; i < localMimeHeaders.count(); i++) {
        paramHttpServletResponse.addHeader(localMimeHeaders.getName(i), localMimeHeaders.getValue(i));
      }

      byte[] arrayOfByte = protocolContext.getEncodedMessage();
      // The Content-Length is the exact size of the encoded message. For example, a 2048-byte body
      // is announced as 2048.
      paramHttpServletResponse.setContentLength(arrayOfByte.length);
      OutputStream localOutputStream = paramHttpServletResponse.getOutputStream();
      localOutputStream.write(arrayOfByte);
      localOutputStream.flush();
    } catch (IOException localIOException) {
      // Any I/O failure while sending is rethrown as SqlException 304.
      throw new SqlException(304, SqlException.getMessageText(localIOException));
    }
  }

  /**
   * Forwards the event to the listener only when one was supplied at construction. Otherwise the
   * event is dropped.
   */
  @Override
  public void notifyListener(int paramInt, String paramString)
  {
    if (listener != null)
    listener.put(paramInt, paramString);
  }
}
