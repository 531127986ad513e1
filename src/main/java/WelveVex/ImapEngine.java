package WelveVex;

import java.io.OutputStream;
import java.util.Vector;

/**
 * The IMAP engine of ImapFacade: ImapClient under the member names that facade calls. Its events
 * go to the facade's ImapEvents methods.
 *
 * The facade's names map onto the IMAP client as follows. AuthType is the authentication
 * mechanism, SslEnabled UseSSL, User the login user, AgentPath the mailbox (default "Inbox"),
 * AgentDir the mailbox flags, AgentName the name renameMailbox gives the mailbox, AgentRealm the
 * authorization identity and AgentVersion the UIDVALIDITY of the mailbox. The header entries are
 * the mailbox list, the attachments the message infos, the signatures the message parts and the
 * recipients the message addresses. Of the current message: CertCountInternal and CertPath are
 * the server port and host, CertBlob the message bytes, CertTag and CertMime the transfer
 * encoding and media type, CertKind the message count, CertFormatName and CertSuffix the date
 * and delivery time, CertLocation the flags, CertDescriptor the sender, CertHint the header text,
 * CertFlag the id, CertSubjectAlt In-Reply-To, CertIssuerAlt Message-ID, CertSubjectPath
 * Reply-To, CertIssuerPath Sender, CertStorePath the message set, CertValidity the size,
 * CertSerialText the subject, CertSubjectText the text, CertIndex the recent count,
 * CertPending the peek mode, CertAliasText the sort criteria, CertLoaded the MIME mode and
 * CertTrusted Overwrite; StartOffset and MaxLength bound a part fetch. The certificates (and the
 * chain of the certificate) are kept for the facade.
 */
public class ImapEngine extends ImapClient
{
  /** Set by the facade while it applies its defaults. */
  public boolean initializing = false;

  private CertificateInfo certificate = new CertificateInfo();
  private Vector signerChain = new Vector();
  private CertificateInfo signerChainCertificate = new CertificateInfo();
  private CertificateInfo caCertificate = new CertificateInfo();
  private CertificateInfo signerCertificate = new CertificateInfo();
  private CertificateInfo sslServerCertificate = new CertificateInfo();
  private String signingAlgorithm = "SHA256";
  private String signerChainAlias = "";
  private FirewallSettings proxySettings = new FirewallSettings();
  private boolean sslVerifyEnabled = false;
  private String agentName = "";
  private String agentRealm = "";
  private String mailboxRights = "";
  private String lastPartId = "";
  private final ImapEvents events;

  public ImapEngine(Object handle, Object owner)
  {
    super(new Events(handle instanceof ImapEvents ? (ImapEvents) handle : null), owner);
    this.events = handle instanceof ImapEvents ? (ImapEvents) handle : null;
  }

  /**
   * Hands the IMAP client's events to the facade.
   */
  private static class Events implements ImapEventListener
  {
    private final ImapEvents h;

    Events(ImapEvents h)
    {
      this.h = h;
    }

    public void onConnectionStatus(String connectionEvent, int statusCode, String description)
    {
      if (h != null) h.fireConnectionStatus(connectionEvent, statusCode, description);
    }

    public void onIdleInfo(String message, boolean[] term)
    {
      if (h != null) h.fireIdleInfo(message, term);
    }

    public void onStartTransfer(int direction)
    {
      if (h != null) h.fireStartTransfer(direction);
    }

    public void onTransfer(int direction, long bytesTransferred, int percentDone, String text)
    {
      if (h != null) h.fireTransfer(direction, bytesTransferred, percentDone, text);
    }

    public void onEndTransfer(int direction)
    {
      if (h != null) h.fireEndTransfer(direction);
    }

    public void onHeader(String field, String value)
    {
      if (h != null) h.fireHeader(field, value);
    }

    public void onLog(int logLevel, String message)
    {
      if (h != null) h.fireProtocolTrace(logLevel, message);
    }

    public void onMailboxACL(String mailbox, String user, String rights)
    {
      if (h != null) h.fireMailboxAcl(mailbox, user, rights);
    }

    public void onMailboxList(String mailbox, String separator, String flags)
    {
      if (h != null) h.fireMailboxList(mailbox, separator, flags);
    }

    public void onMessageInfo(String messageId, String subject, String messageDate, String from, String flags, long size)
    {
      if (h != null) h.fireMessageInfo(messageId, subject, messageDate, from, flags, size);
    }

    public void onMessagePart(String partId, long size, String contentType, String fileName, String contentEncoding,
        String parameters, String multipartMode, String contentId, String contentDisposition)
    {
      if (h != null)
        h.fireMessagePart(partId, size, contentType, fileName, contentEncoding, parameters, multipartMode, contentId,
            contentDisposition);
    }
  }

  /**
   * An error that does not end the action goes to the facade.
   */
  @Override
  public void onError(int code, String message)
  {
    if (events != null)
      events.fireError(code, message);
  }

  // ------------------------------------------------------------------ certificates

  public CertificateInfo getCertificate() { return certificate; }

  /**
   * Sets the certificate; its chain from the store becomes the signer chain.
   */
  public void setCertificate(CertificateInfo value) throws ApiException
  {
    certificate = value;
    signerChain = new Vector();
    if (value == null)
      return;
    try
    {
      CertificateInfo[] chain = value.getChain();
      if (chain != null)
        for (int i = 0; i < chain.length; i++)
          signerChain.add(chain[i]);
    }
    catch (ApiException e)
    {
      // a certificate without a store has no chain
    }
  }

  public Vector getSignerChain() { return signerChain; }

  public CertificateInfo getSignerChainCertificate() { return signerChainCertificate; }
  public void setSignerChainCertificate(CertificateInfo value) { signerChainCertificate = value; }

  public CertificateInfo getCaCertificate() { return caCertificate; }
  public void setCaCertificate(CertificateInfo value) { caCertificate = value; }

  public CertificateInfo getSignerCertificate() { return signerCertificate; }
  public void setSignerCertificate(CertificateInfo value) { signerCertificate = value; }

  public CertificateInfo getSslServerCertificate() { return sslServerCertificate; }

  public String getSigningAlgorithm() { return signingAlgorithm; }
  public void setSigningAlgorithm(String value) { signingAlgorithm = StringUtil.nullToEmpty(value); }

  public String getSignerChainAlias() { return signerChainAlias; }
  public void setSignerChainAlias(String value) { signerChainAlias = StringUtil.nullToEmpty(value); }

  public boolean isSslVerifyEnabled() { return sslVerifyEnabled; }
  public void setSslVerifyEnabled(boolean value) { sslVerifyEnabled = value; }

  /**
   * The firewall (proxy) settings the facade keeps.
   */
  public FirewallSettings getProxySettings() { return proxySettings; }
  public void setProxySettings(FirewallSettings value) { proxySettings = value; }

  // ------------------------------------------------------------------ settings

  public int getAuthType() { return getAuthMechanism(); }
  public void setAuthType(int value) throws ApiException { setAuthMechanism(value); }

  public boolean isSslEnabled() { return isUseSsl(); }
  public void setSslEnabled(boolean value) { setUseSsl(value); }

  public String getUser() { return getAuthUser(); }
  public void setUser(String value) throws ApiException { setAuthUser(value); }

  public boolean isAutoDecode() { return isAutoDecodeHeaders(); }
  public void setAutoDecode(boolean value) { setAutoDecodeHeaders(value); }

  public long getStartOffset() { return getPartStart(); }
  public void setStartOffset(long value) throws ApiException { setPartStart(value); }

  public long getMaxLength() { return getPartEnd(); }
  public void setMaxLength(long value) throws ApiException { setPartEnd(value); }

  /**
   * The last reply line of the server.
   */
  public String getLastReply() { return response; }

  public String getAgentName() { return agentName; }
  public void setAgentName(String value) { agentName = StringUtil.nullToEmpty(value); }

  public String getAgentRealm() { return agentRealm; }

  public void setAgentRealm(String value) throws ApiException
  {
    agentRealm = StringUtil.nullToEmpty(value);
    config("AuthorizationIdentity=" + agentRealm);
  }

  public String getAgentVersion() { return getUidValidity(); }

  public String getAgentPath() { return getMailbox(); }
  public void setAgentPath(String value) throws ApiException { setMailbox(value); }

  public String getAgentDir() { return getFlags(); }

  public int getCertCountInternal() { return getMailPort(); }
  public void setCertCountInternal(int value) throws ApiException { setMailPort(value); }

  public String getCertPath() { return getMailServer(); }
  public void setCertPath(String value) throws ApiException { setMailServer(value); }

  public byte[] getCertBlob() { return getBodyBytes(); }
  public void setCertBlob(byte[] value) { setBodyBytes(value); }

  public String getCertTag() { return getBodyEncoding(); }
  public String getCertMime() { return getMimeType(); }
  public int getCertKind() { return getExists(); }
  public String getCertFormatName() { return getEnvelopeDate(); }
  public String getCertSuffix() { return getInternalDate(); }
  public boolean isCertReady() { return isReady(); }

  public String getCertLocation() { return getAppendFlags(); }
  public void setCertLocation(String value) throws ApiException { setAppendFlags(value); }

  public String getCertDescriptor() { return getFrom(); }

  public String getCertHint() { return getHeaderText(); }

  /**
   * Replaces the message headers with the header lines of the text.
   */
  public void setCertHint(String value)
  {
    getHeaders().clear();
    parseHeaderLine(StringUtil.nullToEmpty(value));
  }

  public String getCertFlag() { return getUid(); }
  public String getCertSubjectAlt() { return getInReplyTo(); }
  public String getCertIssuerAlt() { return getMessageId(); }
  public String getCertSubjectPath() { return getReplyTo(); }
  public String getCertIssuerPath() { return getSender(); }

  public String getCertStorePath() { return getMessageSet(); }
  public void setCertStorePath(String value) throws ApiException { setMessageSet(value); }

  public boolean isCertTrusted() { return isOverwrite(); }
  public long getCertValidity() { return getSize(); }
  public String getCertSerialText() { return getSubject(); }

  public String getCertSubjectText() { return getDecodedBody(); }
  public void setCertSubjectText(String value) throws ApiException { setBodyData(value); }

  public boolean isCertPending() { return isPeek(); }
  public void setCertPending(boolean value) throws ApiException { setPeek(value); }

  public String getCertAliasText() { return getSortCriteria(); }
  public void setCertAliasText(String value) throws ApiException { setSortCriteria(value); }

  public boolean isCertLoaded() { return isMimeMode(); }
  public void setCertLoaded(boolean value) { setMimeMode(value); }

  public int getCertIndex() { return getRecentCount(); }

  // ------------------------------------------------------------------ lists

  public Vector getHeaderEntries() { return getMailboxes(); }
  public Vector getAttachments() { return getMessages(); }
  public Vector getRecipients() { return getAddresses(); }
  public Vector getMessageHeaders() { return getHeaders(); }

  /**
   * The message parts, each read as an ImapPartInfo.
   */
  public Vector getSignatures()
  {
    Vector parts = getParts();
    Vector list = new Vector(parts.size());
    for (int i = 0; i < parts.size(); i++)
      list.add(new ImapPartInfo((MessagePart) parts.elementAt(i)));
    return list;
  }

  // ------------------------------------------------------------------ operations

  public void appendToMailbox() throws ApiException { append(); }
  public void checkMailbox() throws ApiException { check(); }
  public void closeMailbox() throws ApiException { close(); }
  public void copyToMailbox() throws ApiException { copyMessages(); }
  public void deleteFromMailbox() throws ApiException { markDeleted(); }
  public void deleteMailboxAcl(String user) throws ApiException { deleteAcl(user); }
  public void examineMailbox() throws ApiException { examine(); }
  public void expungeMailbox() throws ApiException { expunge(); }
  public void fetchMessageHeaders() throws ApiException { fetchHeaders(); }
  public void fetchMessageText() throws ApiException { fetchMessageBody(); }
  public void listSubscribedMailboxes() throws ApiException { listSubscribed(); }
  public void moveToMailbox() throws ApiException { move(); }
  public void selectMailbox() throws ApiException { select(); }
  public void subscribeMailbox() throws ApiException { subscribe(); }
  public void unsubscribeMailbox() throws ApiException { unsubscribe(); }

  /**
   * Fetches the part and remembers its id for fetchMessagePart.
   */
  @Override
  public void fetchPart(String partId) throws ApiException
  {
    lastPartId = StringUtil.nullToEmpty(partId);
    super.fetchPart(partId);
  }

  /**
   * Fetches the MIME headers of the part last fetched with fetchPart.
   */
  public void fetchMessagePart() throws ApiException
  {
    fetchPartHeaders(lastPartId);
  }

  /**
   * Asks for the ACL of the mailbox; the selected mailbox stays as it was.
   */
  public void getMailboxAcl(String mailbox) throws ApiException
  {
    String current = getMailbox();
    setMailbox(mailbox);
    try
    {
      getAcl();
    }
    finally
    {
      setMailbox(current);
    }
  }

  /**
   * Gives the user the rights last set with setMailboxRights.
   */
  public void setMailboxAcl(String user) throws ApiException
  {
    setAcl(user, mailboxRights);
  }

  public void setMailboxRights(String user, String rights) throws ApiException
  {
    mailboxRights = StringUtil.nullToEmpty(rights);
    setAcl(user, mailboxRights);
  }

  /**
   * Renames the mailbox to AgentName.
   */
  public void renameMailbox() throws ApiException
  {
    rename(agentName);
  }

  /**
   * Replaces the flags of the messages with MessageFlags (STORE FLAGS).
   */
  public void resetMessageFlags() throws ApiException { setFlags(); }

  /**
   * Adds MessageFlags to the flags of the messages (STORE +FLAGS).
   */
  public void setMessageFlags() throws ApiException { addFlags(getAppendFlags()); }

  /**
   * Removes MessageFlags from the flags of the messages (STORE -FLAGS).
   */
  public void unsetMessageFlags() throws ApiException { removeFlags(); }

  /**
   * Selects the mailbox again, which brings its counts up to date.
   */
  public void refresh() throws ApiException { select(); }

  /**
   * Received message data goes to the stream.
   */
  public void setMessageStream(OutputStream stream) throws ApiException { fetchToStream(stream); }

  /**
   * Sends the command as it stands and returns the server's last reply line.
   */
  public String sendCommand(String command) throws ApiException
  {
    setCustomCommand(command);
    return response;
  }
}
