/*
 * Looks up service metadata over HTTP for a participant, identified by an id and scheme, under an
 * SML domain. lookup fetches the participant's service group and records its document references
 * in groupReferences. lookupDocument fetches the metadata for one document, following redirects
 * and unwrapping signed metadata, and records each process with its endpoints in processes. Both
 * build their URL in buildUrl, so participantId, participantScheme and smlDomain must be set
 * first. Results reach the optional listener through the notify methods, and reset, which start
 * also runs, clears all lookup state.
 */
package WelveVex;

import java.util.Vector;

public class ServiceMetadataLookup
  extends HttpClientCore
{
  /**
   * Set only when the constructor's first argument implements ClientEventListener; while it is
   * null, every notify method does nothing.
   */
  private ClientEventListener listener = null;
  /**
   * Filled by parseServiceGroup with one NamedColumnRef per document reference; only reset
   * replaces it.
   */
  private Vector groupReferences = new Vector();
  private String participantId = null;
  private String participantScheme = null;
  private String extension = null;
  /**
   * Holds the ProcessInfo entries appended by parseServiceInformation; processIndex picks the
   * entry that the process getters and setters act on.
   */
  private Vector processes = new Vector();
  /**
   * Starts at -1, so getEndpoints, getProcessId, getProcessExtension and getProcessScheme throw
   * until an index inside processes is set.
   */
  private int processIndex = -1;
  private String smlDomain = null;
  private CertificateHolder metadata = null;
  /**
   * The cached metadata document text. When it is non-empty, fetchMetadata parses it instead of
   * sending a request, and the Response attribute can preset it.
   */
  private String response = null;
  /**
   * Shared by encodeId and decodeId, which each set its input before running it.
   */
  private Base64Engine encoder = null;
  
  public ServiceMetadataLookup(Object paramObject1, Object paramObject2)
  {
    super(paramObject1, paramObject2);
    encoder = new Base64Engine(null, paramObject2);
    encoder.setFormat(3);
    encoder.setRequireBase64Chars(true);
    if ((paramObject1 instanceof ClientEventListener)) {
      listener = ((ClientEventListener)paramObject1);
    }
  }
  
  public Vector getGroupReferences()
  {
    return groupReferences;
  }
  
  public Vector getEndpoints()
  {
    // Vector.get throws ArrayIndexOutOfBoundsException unless processIndex is between 0 and
    // getProcessCount() - 1.
    return ((ProcessInfo)processes.get(processIndex)).getEndpoints();
  }
  
  public String getParticipantId()
  {
    return participantId;
  }
  
  public void setParticipantId(String paramString)
  {
    participantId = paramString;
  }
  
  public String getParticipantScheme()
  {
    return participantScheme;
  }
  
  public void setParticipantScheme(String paramString)
  {
    participantScheme = paramString;
  }
  
  public String getExtension()
  {
    return extension;
  }
  
  public void setExtension(String paramString)
  {
    extension = paramString;
  }
  
  public int getProcessCount()
  {
    return processes.size();
  }
  
  public void setProcessCount(int paramInt)
  {
    // Vector.setSize either truncates the list or pads it with null entries.
    processes.setSize(paramInt);
  }
  
  public int getProcessIndex()
  {
    return processIndex;
  }
  
  public void setProcessIndex(int paramInt)
  {
    processIndex = paramInt;
  }
  
  public String getProcessId()
  {
    return ((ProcessInfo)processes.get(processIndex)).getProcessId();
  }
  
  public void setProcessId(String paramString)
  {
    // Unlike the getters, the setters quietly ignore an out-of-range index, including the initial
    // -1.
    if ((processIndex < processes.size()) && (processIndex >= 0)) {
      ((ProcessInfo)processes.get(processIndex)).setProcessId(paramString);
    }
  }
  
  public String getProcessExtension()
  {
    return ((ProcessInfo)processes.get(processIndex)).getExtension();
  }
  
  public void setProcessExtension(String paramString)
  {
    if ((processIndex < processes.size()) && (processIndex >= 0)) {
      ((ProcessInfo)processes.get(processIndex)).setExtension(paramString);
    }
  }
  
  public String getProcessScheme()
  {
    return ((ProcessInfo)processes.get(processIndex)).getScheme();
  }
  
  public void setProcessScheme(String paramString)
  {
    if ((processIndex < processes.size()) && (processIndex >= 0)) {
      ((ProcessInfo)processes.get(processIndex)).setScheme(paramString);
    }
  }
  
  public String getSmlDomain()
  {
    return smlDomain;
  }
  
  public void setSmlDomain(String paramString)
  {
    smlDomain = paramString;
  }
  
  public CertificateHolder getMetadata()
  {
    return metadata;
  }
  
  public void setMetadata(CertificateHolder paramKeyMaterial2)
  {
    metadata = paramKeyMaterial2;
  }
  
  /**
   * The first argument is the document id and the second its scheme, and both must be non-empty.
   * Results go to processes and the listener, not to a return value.
   */
  public void lookupDocument(String paramString1, String paramString2)
  {
    if ((StringUtil.isNullOrEmpty(paramString1)) || (StringUtil.isNullOrEmpty(paramString2))) {
      throw new ApiException("documentId and documentScheme are required.");
    }
    fetchFromUrl(paramString1, paramString2);
  }
  
  public void lookup()
  {
    // With no document parts the URL addresses only the participant's service group. Unlike
    // lookupDocument, this always sends a request and ignores any cached response.
    String str = buildUrl(null, null);
    get(str);
    byte[] arrayOfByte = getBody();
    parseServiceGroup(StringUtil.bytesToString(arrayOfByte));
  }
  
  public void start()
  {
    reset();
  }
  
  @Override
  protected String processAttribute(AttributeParser paramAttributeParser)
    throws ApiException
  {
    // TransferredHeaders can only be read. A valueless Response reads the cached document;
    // otherwise it stores the given text, which the next lookupDocument parses without a request.
    // Other attributes go to the superclass.
    if ((paramAttributeParser.matchesName("TransferredHeaders")) && (paramAttributeParser.isValueless())) {
      return getResponseHeaderText();
    }
    if (paramAttributeParser.matchesName("Response")) {
      if (paramAttributeParser.isValueless()) {
        return response;
      }
      response = paramAttributeParser.getValue();
      return "";
    }
    return super.processAttribute(paramAttributeParser);
  }
  
  /**
   * Reports one endpoint: its address, transport profile and decoded certificate bytes.
   */
  public void notifyPayload(String paramString1, String paramString2, byte[] paramArrayOfByte)
  {
    if (listener != null) {
      listener.notifyBytes(paramString1, paramString2, paramArrayOfByte);
    }
  }
  
  /**
   * Reports one process as participant id and scheme, then document id and scheme, then process id
   * and scheme.
   */
  public void notifyEndpoint(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6)
  {
    if (listener != null) {
      listener.notifySixStrings(paramString1, paramString2, paramString3, paramString4, paramString5, paramString6);
    }
  }
  
  /**
   * Reports one service group reference as document id, document scheme and href.
   */
  public void notifyProcess(String paramString1, String paramString2, String paramString3)
  {
    if (listener != null) {
      listener.notifyTriple(paramString1, paramString2, paramString3);
    }
  }
  
  @Override
  public void notifyTriple(int paramInt, String paramString1, String paramString2)
  {
    if (listener != null) {
      listener.notifyIntStringPair(paramInt, paramString1, paramString2);
    }
  }
  
  @Override
  public void notifyCode(int paramInt, String paramString)
  {
    if (listener != null) {
      listener.notifyIntString(paramInt, paramString);
    }
  }
  
  /**
   * The listener can refuse a redirect by clearing the first flag, as parseRedirect checks.
   */
  @Override
  public void notifyFlags(String paramString, boolean[] paramArrayOfBoolean)
  {
    if (listener != null) {
      listener.notifyBooleans(paramString, paramArrayOfBoolean);
    }
  }
  
  @Override
  protected void notifyServerAuthentication(byte[] paramArrayOfByte, String paramString1, String paramString2, String paramString3, boolean[] paramArrayOfBoolean)
  {
    if (listener != null) {
      listener.notifyBytesWithFlags(paramArrayOfByte, paramString1, paramString2, paramString3, paramArrayOfBoolean);
    }
  }
  
  @Override
  protected void notifyMessage(String paramString)
  {
    if (listener != null) {
      listener.notifyMessage(paramString);
    }
  }
  
  /**
   * The status line of the last reply when the server refused the request (a status of 400 or
   * more), else "".
   */
  public String getLastError()
  {
    return getStatusCode() >= 400 ? getStatusLine() : "";
  }
  
  private String buildUrl(String paramString1, String paramString2)
  {
    if ((StringUtil.isNullOrEmpty(participantId)) || (StringUtil.isNullOrEmpty(participantScheme)) || (StringUtil.isNullOrEmpty(smlDomain))) {
      throw new ApiException("participantId, participantScheme, smlDomain are required.");
    }
    try
    {
      String str2 = "";
      if ((StringUtil3.toLowerRoot(smlDomain).startsWith("http://")) || (StringUtil3.toLowerRoot(smlDomain).startsWith("https://")))
      {
        str2 = smlDomain;
      }
      else
      {
        // Host is derived from the MD5 hash of the participant id, the scheme and the SML domain
        String str3 = "http://b-";
        byte[] arrayOfByte = CryptoUtil2.digestBytes("MD5", StringUtil.stringToPlatformBytes(participantId));
        String str4 = StringUtil.bytesToString(TextCodec2.hexEncode(arrayOfByte, false));
        str3 = str3 + str4;
        str3 = str3 + "." + participantScheme;
        str2 = str3 + "." + smlDomain;
      }
      if (!str2.endsWith("/")) {
        str2 = str2 + "/";
      }
      String str1 = str2 + encodeId(participantScheme + "::" + participantId);
      if ((!StringUtil.isNullOrEmpty(paramString1)) && (!StringUtil.isNullOrEmpty(paramString2)))
      {
        str1 = str1 + "/services";
        str1 = str1 + "/" + encodeId(paramString2 + "::" + paramString1);
      }
      return str1;
    }
    catch (Throwable localThrowable)
    {
      // Any failure, including hashing or encoding, is rethrown as ApiException with the cause's
      // message.
      throw new ApiException(localThrowable, ApiException.getMessageText(localThrowable));
    }
  }
  
  private void fetchFromUrl(String paramString1, String paramString2)
  {
    String str = buildUrl(paramString1, paramString2);
    fetchMetadata(str);
  }
  
  /**
   * Sends a request only when no response is cached and stores the body as response before
   * parsing. With a cached response the URL is not used at all.
   */
  private void fetchMetadata(String paramString)
  {
    if (StringUtil.isNullOrEmpty(response))
    {
      get(paramString);
      byte[] arrayOfByte = getBody();
      response = StringUtil.bytesToString(arrayOfByte);
    }
    parseDocument(response);
  }
  
  /**
   * Dispatches on the root element. Signed metadata is unwrapped by re-parsing the inner
   * ServiceMetadata markup as its own document, service information is parsed into processes, and
   * a redirect starts a new fetch. Any other root is ignored without error.
   */
  private void parseDocument(String paramString)
  {
    XmlPathReader localXmlPathReader = new XmlPathReader(null, context);
    localXmlPathReader.setBuildDom(true);
    localXmlPathReader.feedString(paramString);
    if (localXmlPathReader.hasPath("/SignedServiceMetadata/ServiceMetadata"))
    {
      localXmlPathReader.selectPathStrict("/SignedServiceMetadata/ServiceMetadata");
      parseDocument(localXmlPathReader.getCurrentTag());
    }
    else if (localXmlPathReader.hasPath("/ServiceMetadata/ServiceInformation"))
    {
      parseServiceInformation(localXmlPathReader);
    }
    else if (localXmlPathReader.hasPath("/ServiceMetadata/Redirect"))
    {
      parseRedirect(localXmlPathReader);
    }
  }
  
  /**
   * Reads the participant and document identifiers, then each Process element in order until an
   * indexed path is missing; the indexes start at 1. Each process is reported through
   * notifyEndpoint after its endpoints and is then appended to processes.
   */
  private void parseServiceInformation(XmlPathReader paramXmlPathReader)
  {
    if (paramXmlPathReader.hasPath("/ServiceMetadata/ServiceInformation/ParticipantIdentifier"))
    {
      paramXmlPathReader.selectPathStrict("/ServiceMetadata/ServiceInformation/ParticipantIdentifier");
      setParticipantId(paramXmlPathReader.getCurrentTextBuffer());
      setParticipantScheme(paramXmlPathReader.findAttributeValueCase("scheme", true));
    }
    // The document id and scheme stay empty when DocumentIdentifier is absent, and are still
    // passed to notifyEndpoint.
    String str1 = "";
    String str2 = "";
    if (paramXmlPathReader.hasPath("/ServiceMetadata/ServiceInformation/DocumentIdentifier"))
    {
      paramXmlPathReader.selectPathStrict("/ServiceMetadata/ServiceInformation/DocumentIdentifier");
      str1 = paramXmlPathReader.getCurrentTextBuffer();
      str2 = paramXmlPathReader.findAttributeValueCase("scheme", true);
    }
    String str3 = "/ServiceMetadata/ServiceInformation/ProcessList/Process";
    int i = 1;
    while (paramXmlPathReader.hasPath(str3 + "[" + i + "]"))
    {
      String str4 = str3 + "[" + i + "]";
      ProcessInfo localProcessInfo = new ProcessInfo();
      if (paramXmlPathReader.hasPath(str4 + "/ProcessIdentifier"))
      {
        paramXmlPathReader.selectPathStrict(str4 + "/ProcessIdentifier");
        localProcessInfo.setProcessId(paramXmlPathReader.getCurrentTextBuffer());
        localProcessInfo.setScheme(paramXmlPathReader.findAttributeValueCase("scheme", true));
      }
      if (paramXmlPathReader.hasPath(str4 + "/ServiceEndpointList"))
      {
        Vector localVector = new Vector();
        int k = 1;
        while (paramXmlPathReader.hasPath(str4 + "/ServiceEndpointList/Endpoint[" + k + "]"))
        {
          // Endpoint fields are stored through DocumentHeader setters by position: transport
          // profile as comment, address as name, the signature requirement as enabled, and the
          // certificate bytes as content.
          DocumentHeader localDocumentHeader = new DocumentHeader();
          String str5 = str4 + "/ServiceEndpointList/Endpoint[" + k + "]";
          paramXmlPathReader.selectPathStrict(str5);
          localDocumentHeader.setComment(paramXmlPathReader.findAttributeValueCase("transportProfile", true));
          // EndpointURI is preferred; EndpointReference/Address is used only when EndpointURI is
          // missing or empty.
          String str6 = readText(paramXmlPathReader, str5 + "/EndpointURI");
          if (StringUtil.isNullOrEmpty(str6)) {
            str6 = readText(paramXmlPathReader, str5 + "/EndpointReference/Address");
          }
          localDocumentHeader.setName(str6);
          // Only the text "true", in any case, sets the flag; a missing element gives false.
          localDocumentHeader.setEnabled(StringUtil.equalsIgnoreCaseStr(readText(paramXmlPathReader, str5 + "/RequireBusinessLevelSignature"), "true"));
          localDocumentHeader.setDescription(readText(paramXmlPathReader, str5 + "/MinimumAuthenticationLevel"));
          localDocumentHeader.setTitle(readText(paramXmlPathReader, str5 + "/ServiceActivationDate"));
          localDocumentHeader.setAuthor(readText(paramXmlPathReader, str5 + "/ServiceExpirationDate"));
          // The certificate text is base64-decoded before it is stored; an absent element reaches
          // the decoder as "".
          localDocumentHeader.setContent(StringUtil.decodeBase64Latin1(readText(paramXmlPathReader, str5 + "/Certificate")));
          localDocumentHeader.setSubject(readText(paramXmlPathReader, str5 + "/ServiceDescription"));
          localDocumentHeader.setVersion(readText(paramXmlPathReader, str5 + "/TechnicalContactUrl"));
          localDocumentHeader.setKeywords(readText(paramXmlPathReader, str5 + "/TechnicalInformationUrl"));
          localDocumentHeader.setKeywords(readText(paramXmlPathReader, str5 + "/TechnicalInformationUrl"));
          if (paramXmlPathReader.hasPath(str5 + "/Extension"))
          {
            paramXmlPathReader.selectPathStrict(str5 + "/Extension");
            localDocumentHeader.setSource(paramXmlPathReader.getCurrentTag());
          }
          // The listener sees each endpoint before its process is reported.
          notifyPayload(localDocumentHeader.getName(), localDocumentHeader.getComment(), localDocumentHeader.getContent());
          localVector.add(localDocumentHeader);
          k++;
        }
        localProcessInfo.setEndpoints(localVector);
      }
      if (paramXmlPathReader.hasPath(str4 + "/Extension"))
      {
        paramXmlPathReader.selectPathStrict(str4 + "/Extension");
        localProcessInfo.setExtension(paramXmlPathReader.getCurrentTag());
      }
      notifyEndpoint(participantId, participantScheme, str1, str2, localProcessInfo.getProcessId(), localProcessInfo.getScheme());
      processes.add(localProcessInfo);
      i++;
    }
    if (paramXmlPathReader.hasPath("/ServiceMetadata/ServiceInformation/Extension"))
    {
      paramXmlPathReader.selectPathStrict("/ServiceMetadata/ServiceInformation/Extension");
      setExtension(paramXmlPathReader.getCurrentTag());
    }
  }
  
  /**
   * The href must be non-empty. The listener receives it with a flag preset to true and can clear
   * the flag to refuse; with no listener the redirect is always followed.
   */
  private void parseRedirect(XmlPathReader paramXmlPathReader)
  {
    paramXmlPathReader.selectPathStrict("/ServiceMetadata/Redirect");
    String str1 = paramXmlPathReader.findAttributeValueCase("href", true);
    if (StringUtil.isNullOrEmpty(str1)) {
      throw new ApiException("Redirect href can't be null or empty.");
    }
    boolean[] arrayOfBoolean = { true };
    notifyFlags(str1, arrayOfBoolean);
    if (!arrayOfBoolean[0]) {
      throw new ApiException("Redirect reject");
    }
    // The cached document is dropped so that fetchMetadata requests the href instead of parsing
    // the redirect again. A redirect in the new document is followed the same way.
    response = null;
    fetchMetadata(str1);
  }
  
  /**
   * Looks in each ServiceMetadataReference href for "/services/" and decodes the text after it. It
   * then splits that text at the first "::" into scheme and document id. Example: a tail decoding
   * to "ds::d1" records table name "d1", schema name "ds" and the href as alias. References
   * lacking "/services/" or "::", or with nothing after them, are skipped.
   */
  private void parseServiceGroup(String paramString)
  {
    XmlPathReader localXmlPathReader = new XmlPathReader(null, context);
    localXmlPathReader.setBuildDom(true);
    localXmlPathReader.feedString(paramString);
    String str1 = "/ServiceGroup/ServiceMetadataReferenceCollection/ServiceMetadataReference";
    int i = 1;
    while (localXmlPathReader.hasPath(str1 + "[" + i + "]"))
    {
      localXmlPathReader.selectPathStrict(str1 + "[" + i + "]");
      String str2 = localXmlPathReader.findAttributeValueCase("href", true);
      if (!StringUtil.isNullOrEmpty(str2))
      {
        int j = str2.indexOf("/services/");
        // Adding 10 skips the characters of "/services/", and at least one character must follow.
        if ((j > -1) && (str2.length() > j + 10))
        {
          String str3 = decodeId(str2.substring(j + 10));
          int k = str3.indexOf("::");
          if ((k > -1) && (str3.length() > k + 2))
          {
            String str4 = str3.substring(0, k);
            String str5 = str3.substring(k + 2);
            NamedColumnRef localNamedColumnRef = new NamedColumnRef();
            localNamedColumnRef.setTableName(str5);
            localNamedColumnRef.setSchemaName(str4);
            localNamedColumnRef.setAlias(str2);
            groupReferences.add(localNamedColumnRef);
            notifyProcess(str5, str4, str2);
          }
        }
      }
      i++;
    }
    if (localXmlPathReader.hasPath("/ServiceGroup/Extension"))
    {
      localXmlPathReader.selectPathStrict("/ServiceGroup/Extension");
      setExtension(localXmlPathReader.getCurrentTag());
    }
  }
  
  @Override
  public void reset()
  {
    super.reset();
    participantId = null;
    participantScheme = null;
    groupReferences = new Vector();
    extension = null;
    processes = new Vector();
    processIndex = -1;
    smlDomain = null;
    metadata = null;
    response = null;
  }
  
  /**
   * Selects the path and returns its text, or "" when the path is absent.
   */
  private static String readText(XmlPathReader paramXmlPathReader, String paramString)
  {
    if (paramXmlPathReader.hasPath(paramString))
    {
      paramXmlPathReader.selectPathStrict(paramString);
      return paramXmlPathReader.getCurrentTextBuffer();
    }
    return "";
  }
  
  private String encodeId(String paramString)
  {
    encoder.setInputData(StringUtil.stringToPlatformBytes(paramString));
    encoder.encode();
    return StringUtil.bytesToString(encoder.getOutputData());
  }
  
  private String decodeId(String paramString)
  {
    encoder.setInputData(StringUtil.stringToPlatformBytes(paramString));
    encoder.decode();
    return StringUtil.bytesToString(encoder.getOutputData());
  }
  
  /**
   * Holds one parsed process: its id, its scheme, its extension markup and its vector of
   * endpoints.
   */
  class ProcessInfo
  {
    private String processId = null;
    private String extension = null;
    private String scheme = null;
    private Vector endpoints = new Vector();
    
    /**
     * Text fields start empty rather than null, and endpoints stays an empty vector unless the
     * process has a ServiceEndpointList.
     */
    public ProcessInfo()
    {
      processId = "";
      extension = "";
      scheme = "";
    }
    
    public String getExtension()
    {
      return extension;
    }
    
    public void setExtension(String paramString)
    {
      extension = paramString;
    }
    
    public String getProcessId()
    {
      return processId;
    }
    
    public void setProcessId(String paramString)
    {
      processId = paramString;
    }
    
    public String getScheme()
    {
      return scheme;
    }
    
    public void setScheme(String paramString)
    {
      scheme = paramString;
    }
    
    public Vector getEndpoints()
    {
      return endpoints;
    }
    
    public void setEndpoints(Vector paramVector)
    {
      endpoints = paramVector;
    }
  }
}
