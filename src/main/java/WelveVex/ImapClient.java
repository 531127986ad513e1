/*
 * Runs an IMAP session on top of LineProtocolClient. Public methods store their inputs in fields
 * and call execute with an action number, and runAction turns that number into tagged commands,
 * connecting and logging in first when needed. sendCommand writes each command and reads lines
 * until its tagged reply. It routes untagged lines by action and subState to parsers that fill
 * shared state (message info, parts, headers, mailboxes, body bytes) and fire listener events.
 * Only one action runs at a time, tracked in action under eventLock. IDLE runs in the background:
 * onData passes server lines to the listener until finishIdle sends DONE.
 */
package WelveVex;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
* The IMAP component.
**/

public class ImapClient extends LineProtocolClient

{
  private String aclUser = "";
  private String aclRights = "";
  /**
   * Number of the action in progress; 0 means ready. sendCommand uses it to pick the parser for
   * untagged lines, and runAction's finally block puts it back to 0. The values 53 and 55 are set
   * outside runAction by the IDLE methods and cleared by onData.
   */
  private int action = 0;
  /**
   * Sub-step within an action: 30 while runSort's SORT is outstanding, 29 while a search fetches
   * its matches. sendCommand checks it before looking at the action number.
   */
  private int subState = 0;
  private String customCommand = "";
  private String mailbox = "Inbox";
  private String flags = "";
  private String bodyEncoding = "";
  private String partCharset = "";
  private String mimeType = "";
  private int existsCount = 0;
  private String envelopeDate = "";
  private String internalDate = "";
  private String flagList = "";
  private String from = "";
  /**
   * Maximum number of headers kept in headers; -1 keeps all. The header event still fires for
   * lines past the limit.
   */
  private int headerLimit = -1;
  private Vector headers = new Vector();

  private String uid = "";
  private String inReplyTo = "";
  private String messageId = "";
  private String replyTo = "";
  private String sender = "";
  private String messageSet = "";
  private String gmailMessageId = "";
  private String threadId = "";
  private String gmailLabels = "";
  private long size = 0;
  private long sizeLong = 0;
  private String subject = "";
  /**
   * Raw bytes of the last fetched body, or of the body to append. getDecodedBody turns them into
   * text, using charsetName when it is set.
   */
  private ByteBuilder bodyBuffer = new ByteBuilder();
  /**
   * Charset of the bytes in bodyBuffer, chosen at the end of parseFetchBlock; empty means
   * textCodec decides.
   */
  private String charsetName = "";
  /**
   * Alias table stored as flat pairs: an even index holds a charset name, the next index its
   * replacement. Null when no aliases are set.
   */
  private String[] charsetAliases = null;
  private String newName = "";
  private String partId = "";
  private String password = "";
  private int recentCount = 0;
  private String fetchedBodyText = "";
  private String searchCriteria = "";
  private String sortCriteria = "";
  private String capabilities = "";
  /**
   * Raw text of the last FETCH line handed to parseFetch, returned by the FetchMessageInfoResp
   * property.
   */
  private String lastFetchResponse = "";
  /**
   * Item list sent by message-info fetches and by the per-match fetches of a search. setProfile
   * and the FetchOption property replace it.
   */
  private String fetchItems = "(FLAGS INTERNALDATE RFC822.SIZE ENVELOPE BODYSTRUCTURE)";

  private boolean idleEnabled = false;
  /**
   * True when startIdle found no connection, so the connection it opened is aborted once IDLE ends
   * or fails to start.
   */
  private boolean restartIdle = false;
  /**
   * While true, addMessage and addPart still store entries but fire no listener events; it is set
   * only around parseFetchQuiet.
   */
  private boolean suppressEvents = false;
  private boolean uidMode = false;
  private boolean peekMode = false;
  private String authUser = "";
  /**
   * Untagged SEARCH line captured by sendCommand during action 9; null until the first search.
   */
  private String searchResult = null;
  private boolean mailboxSelected = false;
  private boolean overwrite = false;
  private boolean headersFolded = false;
  private long partStart = 0;
  private long partEnd = 0;
  private boolean ignoreEmptyHeaders = false;
  private boolean autoDecodeText = false;
  private boolean mimeMode = false;
  private boolean autoDecodeHeaders = true;
  private boolean alwaysReturnUids = false;
  private String uidValidity = "";
  /**
   * When true, a search only records the matching ids as bare message entries instead of fetching
   * each match. FetchAfterSearch exposes the inverse.
   */
  private boolean privateSearch = false;
  private String authorizationIdentity = "";
  private String transferEncoding = "";
  private String mimeCharset = "";
  /**
   * Incremented before each command and turned into the command tag with Utilities.intToHex. The
   * tagged reply is therefore recognised by the current value.
   */
  private int commandCounter = 0;
  private ImapEventListener listener = null;

  /**
   * Caps for partList, messageList and mailboxList. -1 stores every entry, 0 stores none, and a
   * positive value stops storing at that count while listener events still fire.
   */
  private int messagePartLimit = -1;
  private int messageInfoLimit = -1;
  private int mailboxLimit = -1;
  private Vector addressList = new Vector();
  private Vector partList = new Vector();
  private Vector messageList = new Vector();
  private Vector mailboxList = new Vector();
  private boolean utf7MailboxNames = true;

  // codec for UTF-7 mailbox names and quoted-printable/base64 body decoding
  private DataCoder utf7Codec = new DataCoder(null, new Object());

  private String appendDateTime = "";
  private boolean useAttachmentName = false;

  /* store item override (used for Gmail labels) */
  protected String storeItemName = "";
  protected String storeItemValue = "";

  private boolean includeHeaders = false;
  private boolean fetchTextAndHeaders = false;
  private boolean sendIdCommand = false;

  /* gmail properties */
  private String profile = "";
  /**
   * Tag of the IDLE command, compared with incoming lines in onData to detect the end of IDLE.
   */
  private String idleTag = "";
  private String gmailSearchRaw = "";
  private String gmailSearchMsgId = "";
  private String gmailSearchThreadId = "";
  private String gmailSearchLabels = "";
  private String gmailMsgId = "";
  private String gmailThreadId = "";
  private String gmailLabelsValue = "";

  /**
   * Keeps the listener only if it implements ImapEventListener; any other object still reaches the
   * base class but gets no IMAP callbacks. resetFields then sets the defaults.
   */
  public ImapClient(Object listener_, Object contextObj_)
  {
    super(listener_, contextObj_);

    if (listener_ instanceof ImapEventListener)
      listener = (ImapEventListener) listener_;
    resetFields();
  }

  @Override
  public void reset()
  {
    resetFields();
  }
  
  /**
   * Returns the per-session fields to their defaults and reapplies CRLF line mode, modified UTF-7
   * and port 143. profile, the gmail fields, charsetAliases, restartIdle and listener are not
   * touched here, so they keep their values across reset.
   */
  private void resetFields()
  {
    aclUser = "";
    aclRights = "";
    action = 0;
    subState = 0;
    customCommand = "";
    mailbox = "Inbox";
    flags = "";
    bodyEncoding = "";
    partCharset = "";
    mimeType = "";
    existsCount = 0;
    envelopeDate = "";
    internalDate = "";
    flagList = "";
    from = "";
    headerLimit = -1;
    headers = new Vector();
    uid = "";
    inReplyTo = "";
    messageId = "";
    replyTo = "";
    sender = "";
    messageSet = "";
    gmailMessageId = "";
    threadId = "";
    gmailLabels = "";
    size = 0;
    sizeLong = 0;
    subject = "";
    bodyBuffer = new ByteBuilder();
    charsetName = "";
    newName = "";
    partId = "";
    password = "";
    recentCount = 0;
    fetchedBodyText = "";
    searchCriteria = "";
    sortCriteria = "";
    capabilities = "";
    lastFetchResponse = "";
    fetchItems = "(FLAGS INTERNALDATE RFC822.SIZE ENVELOPE BODYSTRUCTURE)";
    idleEnabled = false;
    uidMode = false;
    peekMode = false;
    authUser = "";
    searchResult = null;
    mailboxSelected = false;
    overwrite = false;
    headersFolded = false;
    suppressEvents = false;
    partStart = 0;
    partEnd = 0;
    ignoreEmptyHeaders = false;
    mimeMode = false;
    autoDecodeText = false;
    autoDecodeHeaders = true;
    alwaysReturnUids = false;
    uidValidity = "";
    privateSearch = false;
    authorizationIdentity = "";
    transferEncoding = "";
    mimeCharset = "";
    commandCounter = 0;
    messagePartLimit = -1;
    messageInfoLimit = -1;
    mailboxLimit = -1;
    addressList = new Vector();
    partList = new Vector();
    messageList = new Vector();
    mailboxList = new Vector();
    utf7MailboxNames = true;
    utf7Codec = new DataCoder(null, new Object());
    appendDateTime = "";
    useAttachmentName = false;
    storeItemName = "";
    storeItemValue = "";
    includeHeaders = false;
    fetchTextAndHeaders = false;
    sendIdCommand = false;

    setLineTerminator(CRLF); //line packet mode
    // Mailbox names travel as modified UTF-7, so the codec used by encodeMailbox and decodeMailbox
    // is switched to that variant.
    utf7Codec.setModifiedUtf7(true);
    // 143 is the standard IMAP port. runAction compares the port with it to choose between
    // implicit TLS and STARTTLS when the SSL start mode is 0.
    try { setRemotePort(143); } catch(ApiException ex){}
    sentinel = 143;

  }

  @Override
  public void setListener(Object listener_)
  {
    // Same filter as the constructor: only an ImapEventListener receives IMAP callbacks, while the
    // base class always gets the object.
    if (listener_ instanceof ImapEventListener)
      listener = (ImapEventListener) listener_;
    super.setListener(listener_);
  }

  /**
   * Mechanism 6 is refused with an error before reaching the base class. Every other value is
   * stored there and read back through getAuthMechanism by the login action.
   */
  @Override
  public void setAuthMechanism(int mechanism) throws ApiException
  {
    // GSSAPI
    if (mechanism == 6)
      throw new ApiException(702, "This functionality is not available in the Java edition.");
    else
      super.setAuthMechanism(mechanism);
  }

  /**
   * Mode 0 lets textCodec pick the charset again, and mode 1 forces ISO-2022-JP for text coding;
   * other modes only reach the base class.
   */
  @Override
  public void setEncodingMode(int mode)
  {
    super.setEncodingMode(mode);
    if (mode == 0)
      textCodec.setCharsetOverride((String) null);
    else if (mode == 1)
      textCodec.setCharsetOverride("ISO-2022-JP");
  }
  
  /**
   * Dispatches named properties. A get returns the value as text; a set stores it and falls
   * through to the final empty string. Unmatched names go to the base class. Some entries run
   * commands instead of storing, such as PrivateSimpleSearch on get or FetchMessageMIMEPartHeaders
   * on set.
   */
  @Override
  protected String handleProperty(PropertyRequest request) throws ApiException
  {
    if (request.is("AlwaysReturnUIDs"))
    {
      if (request.isGet())
        return alwaysReturnUids+"";
      else 
        alwaysReturnUids = request.getBool();
    }
    else if (request.is("PrivateSimpleSearch"))
    {
      if (request.isGet())
        return readSearchResult();
    }
    else if (request.is("FetchOption"))
    {
      if (request.isGet())
        return fetchItems;
      else 
        fetchItems = request.getString();
    }
    else if (request.is("EnableIMAPIDLE"))
    {
      if (request.isGet())
        return idleEnabled+"";
      else 
        idleEnabled = request.getBool();
    }
    else if (request.is("MessagePartLimit"))
    {
      if (request.isGet())
        return messagePartLimit+"";
      else 
        messagePartLimit = request.getInt();
    }
    else if (request.is("MessageInfoLimit"))
    {
      if (request.isGet())
        return messageInfoLimit+"";
      else 
        messageInfoLimit = request.getInt();
    }
    else if (request.is("MailboxLimit"))
    {
      if (request.isGet())
        return mailboxLimit+"";
      else 
        mailboxLimit = request.getInt();
    }
    else if (request.is("HeaderLimit"))
    {
      if (request.isGet())
        return headerLimit+"";
      else 
        headerLimit = request.getInt();
    }
    else if (request.is("IgnoreEmptyHeaderFields"))
    {
      if (request.isGet())
        return ignoreEmptyHeaders+"";
      else 
        ignoreEmptyHeaders = request.getBool();
    }
    else if (request.is("AuthorizationIdentity"))
    {
      if (request.isGet())
        return authorizationIdentity+"";
      else 
        authorizationIdentity = request.getString(); 
    }
    else if (request.is("AutoDecodeText"))
    {
      if (request.isGet())
        return autoDecodeText+"";
      else 
        autoDecodeText = request.getBool();
    }
    else if (request.is("AutoDecodeHeaders"))
    {
      if (request.isGet())
        return isAutoDecodeHeaders()+"";
      else 
        setAutoDecodeHeaders(request.getBool());
    }
    else if (request.is("FetchAfterSearch"))
    {
      // Inverse of privateSearch: true means each search match is fetched.
      if (request.isGet())
        return (!privateSearch)+"";
      else 
        privateSearch = !request.getBool();
    }
    else if (request.is("MessageSizeLong"))
    {
      if (request.isGet())
        return sizeLong+"";
      else
        sizeLong = request.getLong();
    }
    else if (request.is("FetchMessageMIMEPartHeaders"))
    {
      if (request.isGet())
        return "";
      else
      {
        // Setting this property runs the section fetch (action 51) for the given part and hands
        // back the header text it collected.
        this.fetchPartHeaders(request.getValue());
        return fetchedBodyText;
      }
    }
    else if (request.is("UTF7MailboxNames"))
    {
      if (request.isGet())
        return utf7MailboxNames+"";
      else
        utf7MailboxNames = request.getBool();
    }
    else if (request.is("AppendToMailboxDateTime"))
    {
      if (request.isGet())
        return appendDateTime;
      else
        appendDateTime = request.getString();
    }
    else if (request.is("UseAttachmentNameParam"))
    {
      if (request.isGet())
        return useAttachmentName+"";
      else
        useAttachmentName = request.getBool();
    }
    else if (request.is("AuthMechanism"))
    {
      if (request.isGet())
        return getAuthMechanism() + "";
      else
        setAuthMechanism(request.getInt());
    }
    else if (request.is("IncludeHeaders"))
    {
      if (request.isGet())
        return includeHeaders+"";
      else
        includeHeaders = request.getBool();
    }
    else if (request.is("FetchTextAndHeaders"))
    {
      if (request.isGet())
        return fetchTextAndHeaders+"";
      else
        fetchTextAndHeaders = request.getBool();
    }
    else if (request.is("SendIDCommand"))
    {
      if (request.isGet())
        return sendIdCommand+"";
      else
        sendIdCommand = request.getBool();
    }
    else if (request.is("CharsetAlias"))
    {
      if (request.isGet())
        return formatCharsetAliases();
      else
        setCharsetAliases(request.getString());
    }
    else if (request.is("FetchMessageInfoResp"))
    {
      // Setting this property re-parses a supplied FETCH line with message and part events muted,
      // refilling the message fields.
      if (request.isGet())
        return getFetchInfoResponse();
      else
        parseFetchQuiet(request.getString());    
    }
    else if (request.is("MessageHeadersStringFolded"))
    {
      if (request.isGet())
        return headersFolded ? "True" : "False";
      else
        headersFolded = request.getBool();
    }
    else if (request.is("IsIDLING") && request.isGet())
    {
      // IDLE counts as running both when it was started as a custom command (52) and when started
      // by startIdle (53).
      return isConnected() && (action == 52 || action == 53) ? "True" : "False";
    }
    else if (request.is("Profile"))
    {
      if (request.isGet())
        return profile;
      else
        setProfile(request.getValue());
    }
    else if (request.is("GmailMessageLabels"))
    {
      if (request.isGet())
        return gmailLabelsValue;
      else
        gmailLabelsValue = request.getValue();
    }
    else if (request.is("GmailMessageId"))
    {
      if (request.isGet())
        return this.gmailMsgId;
      else
        this.gmailMsgId = request.getValue();
    }
    else if (request.is("GmailMessageThreadId"))
    {
      if (request.isGet())
        return this.gmailThreadId;
      else
        this.gmailThreadId = request.getValue();
    }
    else if (request.is("GmailSearchCriteriaString"))
    {
      if (request.isGet())
        return this.gmailSearchRaw;
      else
        this.gmailSearchRaw = request.getValue();
    }
    else if (request.is("GmailSearchCriteriaId"))
    {
      if (request.isGet())
        return this.gmailSearchMsgId;
      else
        this.gmailSearchMsgId = request.getValue();
    }
    else if (request.is("GmailSearchCriteriaThreadId"))
    {
      if (request.isGet())
        return this.gmailSearchThreadId;
      else
        this.gmailSearchThreadId = request.getValue();
    }
    else if (request.is("GmailSearchCriteriaLabels"))
    {
      if (request.isGet())
        return this.gmailSearchLabels;
      else
        this.gmailSearchLabels = request.getValue();
    }
    else if (request.is("GmailResetMessageLabels") && request.isGet())
    {
      // The reset, add and unset label entries each run a STORE against the current message set
      // instead of storing a value.
      resetGmailLabels();
    }
    else if (request.is("GmailAddMessageLabels") && !request.isGet())
    {
      addGmailLabels(request.getValue());
    }
    else if (request.is("GmailUnsetMessageLabels") && request.isGet())
    {
      removeGmailLabels();
    }
    else if (request.is("GmailId") && request.isGet())
    {
      // Index-based reads of stored message info; an index outside messageList raises the Vector's
      // ArrayIndexOutOfBoundsException.
      return ((ImapMessageInfo) messageList.get(request.getIndex())).getGmailId();
    }
    else if (request.is("GmailLabels") && request.isGet())
    {
      return ((ImapMessageInfo) messageList.get(request.getIndex())).getGmailLabels();
    }
    else if (request.is("GmailThreadId") && request.isGet())
    {
      return ((ImapMessageInfo) messageList.get(request.getIndex())).getGmailThreadId();
    }
    else
    {
      return super.handleProperty(request);
    }
    // Setters and the label actions end here with an empty result.
    return "";
  }

  /* IMAP Idle */

  public void startIdle() throws ApiException
  {
    // Starts IDLE in the background. It selects the mailbox (connecting first if needed), sends
    // IDLE without waiting for the reply, and leaves the socket listening so onData can hand each
    // server line to the listener. The call returns at once, and stopIdle ends the IDLE.
    if (action != 0)
      throw new ApiException(312, "Busy performing current action.");

    // Remembers whether this call had to open the connection, so that connection is dropped when
    // IDLE fails or ends.
    restartIdle = !isConnected();
    try
    {
      // May itself run the CAPABILITY action, which connects when needed.
      if (!hasCapability("IDLE"))
        throw new ApiException(311, "The IMAP server does not support IDLE.");
      execute(4);
      // doRead is false, so the server's continuation reply is left for onData rather than awaited
      // here.
      sendCommand("IDLE", null, null, null, false);
      setListening(true); 
      action = 53; // idle running
      // sendCommand has already incremented the counter, so this is the tag the IDLE command was
      // sent with.
      idleTag = Utilities.intToHex(commandCounter);
    }
    finally
    {
      // action is still not 53 here only when a step above threw. A connection opened by this call
      // is then aborted, and the error propagates.
      if (action != 53 && isConnected() && restartIdle)
      {
        try
        {
          abort(false, false);
        }
        catch (ApiException ex)
        {  
        }
      }
    }
  }

  public void stopIdle() throws ApiException
  {
    // Nothing to stop when no action runs; any action other than a started IDLE is refused.
    // finishIdle(true) blocks until the tagged IDLE reply has set action back to 0.
    if (action == 0)
      return;
    else if (action != 53)
      throw new ApiException(311, "IDLE has not yet started. Please wait and retry the action.");
    finishIdle(true);
  }

  public void append() throws ApiException
  {
    // Uploads the current headers and body to mailbox as action 10.
    execute(10);
  }

  public void check() throws ApiException
  {
    execute(12);
  }

  public void close() throws ApiException
  {
    execute(14);
  }

  public void login() throws ApiException
  {
    // Connects and authenticates first. The ID command and the gmail check need the capability
    // list, which hasCapability fetches after login.
    execute(2);
    if (sendIdCommand && hasCapability("ID"))
      setCustomCommand("ID (\"name\" \"MailClient\")");
    // With a gmail profile the server must advertise X-GM-EXT-1; otherwise the session is logged
    // out before the error is raised.
    if (profile.contains("gmail") && !hasCapability("X-GM-EXT-1"))
    {
      logout();
      throw new ApiException(635, "Gmail extensions are not supported: Connection aborted.");
    }
  }

  public void copyMessages() throws ApiException
  {
    // mailbox names the copy target here, not the selected mailbox.
    execute(11);
  }

  public void createMailbox() throws ApiException
  {
    execute(6);
  }

  public void deleteMailbox() throws ApiException
  {
    execute(7);
  }

  public void markDeleted() throws ApiException
  {
    execute(27);
  }

  public void deleteAcl(String user) throws ApiException
  {
    // Stored for action 32, which sends DELETEACL with the current mailbox and this identifier.
    aclUser = user;
    execute(32);
  }

  public void getAcl() throws ApiException
  {
    execute(31);
  }

  public void setAcl(String user, String rights) throws ApiException
  {
    // SETACL sends the identifier and rights joined by one space as a single unquoted argument.
    aclUser = user;
    aclRights = rights;
    execute(33);
  }

  private String readSearchResult() throws ApiException
  {
    // Forces a search that only collects ids, then restores fetch-after-search mode even on
    // failure. From "* SEARCH 2 5" it returns the text after the second space, "2 5"; a line with
    // fewer than two spaces gives an empty string.
    privateSearch = true;
    try
    {
      this.search(searchCriteria);
      int idx0 = searchResult.indexOf(" ");
      if (idx0 == -1)
       return "";
      int idx1 = searchResult.indexOf(" ", idx0+1);
      if (idx1 == -1)
       return "";
      return searchResult.substring(idx1+1);
    }
    finally
    {
      privateSearch = false;
    }
  }

  @Override
  public void logout() throws ApiException
  {
    execute(3);
  }

  public void examine() throws ApiException
  {
    execute(5);
  }

  public void expunge() throws ApiException
  {
    execute(13);
  }

  public void fetchHeaders() throws ApiException
  {
    execute(20);
  }

  public void fetchMessageInfo() throws ApiException
  {
    // Clears charsets left from an earlier fetch so parseFetchBlock's charset choice does not
    // reuse them.
    partCharset = "";
    mimeCharset = "";
    execute(19);
  }

  public void fetchPart(String partid) throws ApiException
  {
    // Refuses to replace an existing output file unless overwrite is set; an empty outputFile
    // skips the check.
    if (!overwrite && outputFile.length() > 0 && new File(outputFile).exists())
      throw new ApiException(318, "LocalFile already exists and Overwrite is False.");

    setPartId(partid);
    // In MIME mode the part's MIME header is fetched first (action 50). That fetch supplies the
    // transfer encoding and charset that emitBodyPart and parseFetchBlock use for the part.
    if (mimeMode)
    {
      transferEncoding = "";
      mimeCharset = "";
      execute(50);
    }

    try
    {
      // With includeHeaders the output file is opened here so the part's MIME headers land in it
      // before the part body. Action 51 is run directly because execute passes no argument. An
      // open failure becomes an error event and the fetch continues.
      if (hasOutput() && includeHeaders)
      {
        try
        {
          if (this.outputFile.length() != 0)
            openOutputFile(0);
        }
        catch (ApiException ex)
        {
          logException((Exception) ex);
          fireError(ex);
        }

        this.runAction(51, partid);
      }
      execute(22);
    }
    finally
    {
      // Closes the output whatever happened; runAction also closes it after actions 21 and 22.
      closeOutputFile();
    }
  }

  public void fetchMessageBody() throws ApiException
  {
    if (!overwrite && outputFile.length() > 0 && new File(outputFile).exists())
      throw new ApiException(318, "LocalFile already exists and Overwrite is False.");

    try
    {
      if (hasOutput() && includeHeaders)
      {
        try
        {
          if (this.outputFile.length() != 0)
            openOutputFile(0);
        }
        catch (ApiException ex)
        {
          logException((Exception) ex);
          fireError(ex);
        }

        // With fetchTextAndHeaders the headers arrive inside the full-message fetch and
        // parseFetchBlock splits them off, so the separate header fetch (action 20) is skipped.
        if (!fetchTextAndHeaders)
          execute(20);
      }
      execute(21);
    }
    finally
    {
      closeOutputFile();
    }
  }

  public void listMailboxes() throws ApiException
  {
    execute(15);
  }

  public void listSubscribed() throws ApiException
  {
    execute(16);
  }

  public String normalizeDate(String dateTime) throws ApiException
  {
    return DateTimeUtil.normalizeDate(dateTime);
  }

  public void move() throws ApiException
  {
    execute(26);
  }

  public void noop() throws ApiException
  {
    execute(1);
  }

  public void rename(String mailbox) throws ApiException
  {
    newName = mailbox;
    execute(8);
  }

  public void setFlags() throws ApiException
  {
    execute(23);
  }

  public void search(String search) throws ApiException
  {
    // A null criterion becomes empty. SEARCH then gets an empty quoted string as its argument,
    // while a sorted search uses ALL.
    searchCriteria = search != null ? search : "";
    execute(9);
  }

  public void select() throws ApiException
  {
    execute(4);
  }

  public void addFlags(String flags) throws ApiException
  {
    // Overwrites flagList, so getAppendFlags returns these flags afterwards.
    this.flagList = flags;
    execute(24);
  }

  public void subscribe() throws ApiException
  {
    execute(17);
  }

  public void removeFlags() throws ApiException
  {
    execute(25);
  }

  public void unsubscribe() throws ApiException
  {
    execute(18);
  }

  public void fetchToStream(OutputStream outputStream_) throws ApiException
  {
    // Only redirects output; a later fetchMessageBody or fetchPart writes to the stream. A
    // non-null stream clears outputFile, so the file checks and file opening are skipped.
    setOutputStream(outputStream_);
    if (outputStream != null)
      outputFile = "";
  }

  public void fetchPartHeaders(String section) throws ApiException
  {
    runAction(51, section);
  }

  public boolean isPeek()
  {
    return peekMode;
  }

  public void setPeek(boolean peek) throws ApiException
  {
    this.peekMode = peek;
  }

  public void setPartStart(long start) throws ApiException
  {
    this.partStart = start;
  }

  public long getPartStart()
  {
    return partStart;
  }

  public void setPartEnd(long end) throws ApiException
  {
    this.partEnd = end;
  }

  public long getPartEnd()
  {
    return partEnd;
  }

  public void setCustomCommand(String s) throws ApiException
  {
    // With idleEnabled, the exact text IDLE runs as action 52, which blocks reading lines until
    // another action call sends DONE. Any other text is sent unchanged by action 28.
    customCommand = s != null ? s : "";
    if (idleEnabled && customCommand.equalsIgnoreCase("IDLE"))
      execute(52);
    else
      execute(28);
  }

  public String getMailbox()
  {
    return mailbox;
  }

  public void setMailbox(String s) throws ApiException
  {
    mailbox = s != null ? s : "";
  }

  public String getFlags()
  {
    return flags;
  }

  public Vector getAddresses()
  {
    return addressList;
  }

  public Vector getMessages()
  {
    return messageList;
  }

  public int getMessageCount()
  {
    return messageList.size();
  }

  public Vector getParts()
  {
    return partList;
  }

  public int getPartCount()
  {
    return partList.size();
  }

  public Vector getMailboxes()
  {
    return mailboxList;
  }

  public int getMailboxCount()
  {
    return mailboxList.size();
  }

  public int getMailPort()
  {
    return getRemotePort();
  }

  public void setMailPort(int port) throws ApiException
  {
    setRemotePort(port);
  }

  public String getMailServer()
  {
    return getRemoteHost();
  }

  public void setMailServer(String h) throws ApiException
  {
    setRemoteHost(h);
  }

  public String getBodyEncoding()
  {
    return bodyEncoding;
  }

  public String getMimeType()
  {
    return mimeType;
  }

  public int getExists()
  {
    return existsCount;
  }

  public String getEnvelopeDate()
  {
    return envelopeDate;
  }

  public String getInternalDate()
  {
    return internalDate;
  }

  public String getAppendFlags()
  {
    return flagList;
  }

  public void setAppendFlags(String s) throws ApiException
  {
    flagList = s != null ? s : "";
  }

  public String getFrom()
  {
    return from;
  }

  public Vector getHeaders()
  {
    return headers;
  }

  /**
   * Unfolded unless MessageHeadersStringFolded is set; folding wraps at 72 columns.
   */
  public String getHeaderText()
  {
    return headerText(headersFolded);
  }

  public void parseHeaderLine(String header)
  {
    // Adds the parsed lines to the same headers Vector that APPEND renders.
    MimeHeaders.parseHeaderLines(this.headers, header);
  }

  public String getUid()
  {
    return uid;
  }

  public String getInReplyTo()
  {
    return inReplyTo;
  }

  public String getMessageId()
  {
    return messageId;
  }

  public String getReplyTo()
  {
    return replyTo;
  }

  public String getSender()
  {
    return sender;
  }

  public String getMessageSet()
  {
    return messageSet;
  }

  public void setMessageSet(String range) throws ApiException
  {
    // A different or null message set clears the remembered encodings, so decoding a new message
    // never reuses the previous part's transfer encoding.
    if (range == null || !range.equals(this.messageSet))
    {
      transferEncoding = "";
      bodyEncoding = "";
    }
    messageSet = range != null ? range : "";
  }

  public long getSize()
  {
    return size;
  }

  public String getSubject()
  {
    return subject;
  }

  /**
   * Decodes with the charset recorded by the last fetch, mapped through the alias table; without
   * one, textCodec decides. On failure an error event fires and the bytes are converted by
   * Utilities.toStringCharset with a null charset.
   */
  public String getDecodedBody()
  {
    try
    {
      if (charsetName.length() > 0)
        return Utilities.toStringCharset(bodyBuffer.toByteArray(), resolveCharsetAlias(charsetName));
      return textCodec.decode(bodyBuffer.toByteArray());
    }
    catch (Exception ex)
    {
      ApiException aex = new ApiException(ex);
      fireError(aex);
      return Utilities.toStringCharset(bodyBuffer.toByteArray(), null);
    }
  }

  public void setBodyData(String body) throws ApiException
  {
    String s = body != null ? body : "";
    // Stored as bytes from textCodec with charsetName cleared, so getDecodedBody decodes them back
    // with the same codec.
    bodyBuffer.assign(textCodec.encode(s));
    charsetName = "";
  }

  public void setMimeMode(boolean mode)
  {
    // MIME mode also switches on automatic body decoding; a later AutoDecodeText setting can still
    // change that alone.
    mimeMode = mode;
    autoDecodeText = mode;
  }

  public boolean isMimeMode() 
  {
    return mimeMode;
  }
  
  /*
  * If this feature is set to true, header values 
  * will be expected to have the following format: =?charset?type?base64_or_qs_text?=
  * The values will be decoded before being fired in the Header event.
  * The value of this feature defaults to True.
  */ 
  public void setAutoDecodeHeaders(boolean decode)
  {
    autoDecodeHeaders = decode;
  }
  
  public boolean isAutoDecodeHeaders()
  {
    return autoDecodeHeaders;
  }
  
  public boolean isOverwrite()
  {
    return overwrite;
  }

  public void setOverwrite(boolean b)
  {
    overwrite = b;
  }

  public void setPartId(String id) throws ApiException
  {
    partId = id != null ? id : "";
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password_) throws ApiException
  {
    password = password_ != null ? password_ : "";
  }

  public int getRecentCount()
  {
    return recentCount;
  }

  public String getSortCriteria()
  {
    return sortCriteria;
  }

  public void setSortCriteria(String s) throws ApiException
  {
    if (s == null)
      s = "";
    // Strips any number of outer parentheses, because the sort code adds one pair itself.
    // "((DATE))" loses one pair per pass, giving "(DATE)" and then "DATE"; "(DATE" with no closing
    // bracket also becomes "DATE".
    while (s.startsWith("("))
    {
      int len = s.length();
      if (s.charAt(len - 1) == ')')
        len -= 1;
      s = s.substring(1, len);
    }
    sortCriteria = s;
  }

  public boolean isUidMode()
  {
    return uidMode;
  }

  public String getUidValidity()
  {
    return uidValidity;
  }

  public void setUidMode(boolean u) throws ApiException
  {
    uidMode = u;
  }

  public String getAuthUser()
  {
    return authUser;
  }

  public void setAuthUser(String u) throws ApiException
  {
    authUser = u != null ? u : "";
  }

  protected int getDataMode()
  {
    return 0;
  }

  @Override
  void waitForResponse() throws ApiException
  {
    // Message text and part fetches (21, 22) read line by line because parseFetchBlock consumes
    // the literal itself. For every other action, each literal is folded into one response string
    // here.
    if (action == 21 || action == 22)
    {
      super.waitForResponse();
    }
    else
    {
      StringBuffer sw = new StringBuffer();
      while (true)
      {
        super.waitForResponse();

        sw.append(response);
        // A line not ending in a literal marker {n} completes the response, and the accumulated
        // text with its literals inlined replaces response.
        if (!response.endsWith("}"))
        {
          response = sw.toString();
          break;
        }

        //a literal {n} follows: read n more bytes and append them
        int idx = response.lastIndexOf("{") + 1;
        // For "* 1 FETCH (BODY[] {42}" the number between the last '{' and the closing '}' is 42,
        // so 42 more bytes are read raw.
        int len = Integer.parseInt(response.substring(idx, response.length() - 1));
        // The line reader stripped the CRLF after the marker, so it is put back to keep the
        // literal on its own line.
        sw.append("\r\n");

        transfers[1].remaining = len; //data to read
        if (len > 0)
        {
          // Message-info fetches (19) read literals silently; other actions report them as a
          // transfer.
          if (action != 19)
            onProgress(1);
          // Raw mode: no line terminator, and readLimit caps each read so onData stops listening
          // after num bytes.
          setLineTerminator(EMPTY_BYTES);
          synchronized (eventLock)
          {
            //read data until all read
            int cnt = 0;
            while (cnt < len && lastError == null)
            {
              int num = Math.min(len - cnt, getReadBufferSize());
              readLimit.setRemaining(num);
              setListening(true);
              doEvents();
              if (inBuffer.size() > 0)
              {
                int read = Math.min(num, inBuffer.size());
                cnt += read;
                // Latin-1 maps each byte to one char, so the literal's bytes survive inside the
                // String unchanged.
                String data = Utilities.bytesToLatin1String(inBuffer.copyRange(0, read));
                inBuffer.removeRange(0, read);
                if (action != 19)
                  reportPart(1, cnt, data);
                sw.append(data);
              }
            }
            setListening(false);
          }
          if (action != 19)
            onEnd(1);
          readLimit.setRemaining(0);
          // Back to line mode for the text after the literal, which may end in another {n} and
          // continue the loop.
          setLineTerminator(CRLF);
        }       
      }
    }
  }

  /**
   * Returns 0 for any text that is not an int, including null and NIL.
   */
  static int parseIntSafe(String value)
  {
    try
    {
      return Integer.parseInt(value);
    }
    catch (Exception ex)
    {
      //not a number
      return 0;
    }
  }

  static long parseLongSafe(String value)
  {
    try
    {
      return Long.parseLong(value);
    }
    catch (Exception ex)
    {
      //not a number
      return 0;
    }
  }

  /**
   * Reads a parameter list such as ("CHARSET" "UTF-8" "NAME" "a.txt") as name/value pairs. It
   * returns the header-decoded value of the first name that matches case-insensitively. A trailing
   * name without a value, or no match, gives an empty string.
   */
  private String findParam(byte[] data, String name)
  {
    ImapTokenReader reader = new ImapTokenReader(data, true);
    while (reader.hasMore())
    {
      String current = decodeBytes(reader.readValue());
      if (!reader.hasMore())
        return "";
      String value = decodeBytes(reader.readValue());
      if (current.equalsIgnoreCase(name))
        return decodeHeaderText(value);
    }
    return "";
  }

  /**
   * Skips the parenthesised child bodies at the front of a multipart structure. The first token
   * that is not a list is the subtype, copied into bb by readQuotedInto.
   */
  private String parseMultipartSubtype(byte[] list)
  {
    byte[] val = null;
    ByteBuilder3 bb = new ByteBuilder3();
    ImapTokenReader reader = new ImapTokenReader(list, true);
    while (reader.hasMore() && (val == null || val[0] == '('))
      val = reader.readValueOf(false);
    if (val != null)
      ImapTokenReader.readQuotedInto(val, 0, bb);
    return bb.toString();
  }

  /**
   * Uses textCodec's charset when one is set, otherwise Latin-1, which keeps one char per byte.
   */
  private String decodeBytes(byte[] data)
  {
    if (textCodec.getCharset().length() > 0)
      return textCodec.decode(data, 0, data.length);
    return Utilities.bytesToLatin1String(data);
  }

  /**
   * Handles one untagged reply to SELECT, EXAMINE, NOOP or a custom IDLE, deciding by the two
   * tokens after "*". "* FLAGS (...)" stores the flag list, and "* 12 EXISTS" or "* 3 RECENT"
   * store counts. "* OK [UIDVALIDITY 100] ..." stores the text between the keyword and "]",
   * trimmed to "100".
   */
  private void parseSelectStatus()
  {
    ImapTokenReader reader = new ImapTokenReader(Utilities.stringToLatin1Bytes(response));
    reader.readValue(); //tag
    String val0 = decodeBytes(reader.readValue());
    String val1 = decodeBytes(reader.readValue());
    if (val0.equalsIgnoreCase("FLAGS"))
    {
      flags = val1;
    }
    else if (val1.equalsIgnoreCase("EXISTS"))
    {
      existsCount = parseIntSafe(val0);
    }
    else if (val1.equalsIgnoreCase("RECENT"))
    {
      recentCount = parseIntSafe(val0);
    }
    else if (val0.equalsIgnoreCase("OK"))
    {
      //parse out UID validity if available
      int idxx = response.toLowerCase().indexOf("uidvalidity");
      if (idxx == -1)
        return;
      idxx += "uidvalidity".length();
      int idxxz = response.indexOf("]", idxx);
      if (idxxz == -1)
        return;
      uidValidity = response.substring(idxx, idxxz).trim();
    }
  }

  /**
   * Handles untagged LIST and LSUB lines after skipping EXISTS, RECENT and EXPUNGE. From "* LIST
   * (\HasNoChildren) "/" INBOX" it takes the attributes, the delimiter and the mailbox name, which
   * is UTF-7 decoded before it is stored and reported.
   */
  private void parseFetchStatus()
  {
    if (isUntaggedUpdate())
      return;

    ImapTokenReader reader = new ImapTokenReader(Utilities.stringToLatin1Bytes(response));
    reader.readValue(); //tag
    reader.readValue(); //LIST or LSUB
    String attributes = decodeBytes(reader.readValue());
    String delimiter = decodeBytes(reader.readValue());
    addMailboxEntry(decodeMailbox(decodeBytes(reader.readValue())), delimiter, attributes);
  }

  /**
   * Parses comma-separated name=replacement pairs into charsetAliases; text without any '=' clears
   * the table. A piece without '=' keeps its name with an empty replacement. Pieces that split any
   * other way leave their two slots null.
   */
  private void setCharsetAliases(String s)
  {
    if (Utilities.isNullOrEmpty(s) || !s.contains("="))
    {
      charsetAliases = null;
      return;
    }
    String[] pairs = Utilities.splitString(s, ",", true, false);
    charsetAliases = new String[pairs.length * 2];
    for (int i = 0; i < pairs.length; i++)
    {
      String[] ss = Utilities.splitString(pairs[i], "=", true, false);
      if (ss.length == 2 || (ss.length == 1 && !Utilities.isNullOrEmpty(ss[0])))
      {
        charsetAliases[i * 2] = ss[0];
        charsetAliases[i * 2 + 1] = ss.length == 2 ? ss[1] : "";
      }
    }
  }

  /**
   * Rebuilds the name=replacement list from charsetAliases, skipping pairs whose name is null or
   * empty.
   */
  private String formatCharsetAliases()
  {
    if (charsetAliases == null || charsetAliases.length < 2)
      return "";
    String sw = "";
    for (int i = 0; i < charsetAliases.length - 1; i += 2)
    {
      if (sw.length() > 0)
        sw += ",";
      if (Utilities.isNullOrEmpty(charsetAliases[i]))
        continue;
      sw += charsetAliases[i] + "=" + charsetAliases[i + 1];
    }
    return sw;
  }

  /**
   * Parses a FETCH line supplied from outside with events muted; the finally block unmutes them
   * even if parsing throws.
   */
  private void parseFetchQuiet(String response_)
  {
    suppressEvents = true;
    try
    {
      parseFetch(response_);
    }
    finally
    {
      suppressEvents = false;
    }
  }

  private String getFetchInfoResponse()
  {
    return lastFetchResponse;
  }

  /**
   * Linear lookup: the first pair whose name equals the charset exactly (case-sensitive) supplies
   * the replacement, and unknown names pass through unchanged.
   */
  private String resolveCharsetAlias(String charset)
  {
    if (charsetAliases == null || charsetAliases.length < 2 || charset == null)
      return charset;
    for (int i = 0; i < charsetAliases.length - 1; i += 2)
    {
      if (charset.equals(charsetAliases[i]))
        return charsetAliases[i + 1];
    }
    return charset;
  }

  /**
   * An IMAP address is (name adl mailbox host). The display name is header-decoded, the route is
   * skipped, and the address is rebuilt as mailbox@host.
   */
  private MailAddress parseAddress(byte[] address)
  {
    ImapTokenReader reader = new ImapTokenReader(address, true);
    String name = decodeHeaderText(decodeBytes(reader.readValue()));
    reader.readValue(); //adl
    String mailbox = decodeBytes(reader.readValue()) + "@" + decodeBytes(reader.readValue());
    return new MailAddress(name, mailbox, "", 0);
  }

  /**
   * Joins the display forms of all addresses in an envelope list with ", "; NIL or () gives an
   * empty string. Reading stops at the first empty value the reader returns.
   */
  private String formatAddresses(byte[] list)
  {
    byte[] list_ = defaultIfNil(list);
    if (list_.length <= 0 || (list_.length == 2 && list_[0] == '(' && list_[1] == ')'))
      return "";
    ImapTokenReader reader = new ImapTokenReader(list_, true);
    byte[] address = reader.readValueOf(false);
    StringBuffer addresses = new StringBuffer(parseAddress(address).toDisplayString());
    while ((address = reader.readValueOf(false)).length > 0)
      addresses.append(", ").append(parseAddress(address).toDisplayString());
    return addresses.toString();
  }

  /**
   * Same walk as formatAddresses, but keeps MailAddress objects; NIL or () gives an empty Vector.
   */
  private Vector parseAddressList(byte[] list)
  {
    Vector addresses = new Vector();
    byte[] list_ = defaultIfNil(list);
    if (list_.length <= 0 || (list_.length == 2 && list_[0] == '(' && list_[1] == ')'))
      return addresses;
    ImapTokenReader reader = new ImapTokenReader(list_, true);
    addresses.addElement(parseAddress(reader.readValueOf(false)));
    byte[] address;
    while ((address = reader.readValueOf(false)).length > 0)
      addresses.addElement(parseAddress(address));
    return addresses;
  }

  /**
   * Reads the ENVELOPE fields in their fixed protocol order: date, subject, from, sender,
   * reply-to, to, cc, bcc, in-reply-to, message-id. From, sender and reply-to become display
   * strings, while to, cc and bcc are appended to addressList with types 0, 1 and 2.
   */
  private void parseEnvelope(byte[] data)
  {
    ImapTokenReader reader = new ImapTokenReader(data, true);
    envelopeDate = nilToEmpty(decodeBytes(reader.readValue()));
    subject = decodeHeaderText(decodeBytes(reader.readValue()));
    from = formatAddresses(reader.readValueOf(false));
    sender = formatAddresses(reader.readValueOf(false));
    replyTo = formatAddresses(reader.readValueOf(false));

    // To
    Vector list = parseAddressList(reader.readValueOf(false));
    for (int i = 0; i < list.size(); i++)
    {
      MailAddress ma = (MailAddress) list.elementAt(i);
      ma.setType(0);
      addressList.add(ma);
    }

    // Cc
    list = parseAddressList(reader.readValueOf(false));
    for (int i = 0; i < list.size(); i++)
    {
      MailAddress ma = (MailAddress) list.elementAt(i);
      ma.setType(1);
      addressList.add(ma);
    }

    // Bcc
    list = parseAddressList(reader.readValueOf(false));
    for (int i = 0; i < list.size(); i++)
    {
      MailAddress ma = (MailAddress) list.elementAt(i);
      ma.setType(2);
      addressList.add(ma);
    }

    inReplyTo = nilToEmpty(decodeBytes(reader.readValue()));
    messageId = nilToEmpty(decodeBytes(reader.readValue()));
  }

  private boolean isUntaggedUpdate()
  {
    return matchesUntagged("");
  }

  /**
   * Recognises untagged status lines that are not the data being waited for. EXISTS and RECENT
   * update their counters, EXPUNGE is just recognised, and any operation found as a substring of
   * action_ also counts. A true result tells the caller to ignore the line.
   */
  private boolean matchesUntagged(String action_)
  {
    ImapTokenReader reader = new ImapTokenReader(Utilities.stringToLatin1Bytes(response));
    reader.readValue(); //tag
    String value = decodeBytes(reader.readValue());
    String operation = decodeBytes(reader.readValue());
    if (operation.equalsIgnoreCase("EXISTS"))
    {
      existsCount = parseIntSafe(value);
      return true;
    }
    else if (operation.equalsIgnoreCase("RECENT"))
    {
      recentCount = parseIntSafe(value);
      return true;
    }
    else if (operation.equalsIgnoreCase("EXPUNGE"))
    {
      return true;
    }
    else if (!Utilities.isNullOrEmpty(action_) && action_.indexOf(operation) >= 0)
    {
      return true;
    }

    return false;
  }

  /**
   * Fills partList from a BODYSTRUCTURE. A leading list means multipart: mimeType becomes
   * multipart/subtype and the children, numbered 1, 2, ..., go to parseBodyPart. A single-part
   * message adds no part and only sets mimeType, charset, encoding and size for the whole message.
   */
  private void parseBodyStructure(byte[] response_)
  {
    ImapTokenReader reader = new ImapTokenReader(response_, true);
    partList.clear();

    byte[] val = reader.readValueOf(false);
    if (val.length > 0 && val[0] == '(')
    {
      String type = parseMultipartSubtype(response_);
      mimeType = "multipart/" + type;

      //for multiparts, the part is indicated by an integer, starting at 1
      int partidx = 1;
      while (val.length > 0 && val[0] == '(')
      {
        parseBodyPart(val, "" + partidx++, type);
        val = reader.readValueOf(false);
      }
      return;
    }
    this.mimeType = decodeBytes(val) + "/" + decodeBytes(reader.readValue());
    this.partCharset = findParam(reader.readValue(), "CHARSET");
    reader.readValue(); //Content ID
    reader.readValue(); //Content Description

    bodyEncoding = decodeBytes(reader.readValue()); //Content Transfer Encoding
    size = sizeLong = parseLongSafe(decodeBytes(reader.readValue()));
  }

  /**
   * Parses one body structure under its dotted part number. A nested multipart numbers its
   * children after the parent: part "2" yields "2.1" and "2.2". An empty parent yields "1" and "2"
   * without a leading period.
   */
  private void parseBodyPart(byte[] data, String part, String type)
  {
    ImapTokenReader reader = new ImapTokenReader(data, true);
    byte[] val = reader.readValueOf(false);
    if (val.length > 0 && val[0] == '(')
    {
      String type_ = parseMultipartSubtype(data);
      int partidx = 1;
      while (val.length > 0 && val[0] == '(')
      {
        String part2 = part.length() != 0 ? part + "." : part; //make sure we dont start with a period
        parseBodyPart(val, part2 + (partidx++), type_);
        val = reader.readValueOf(false);
      }
      return;
    }

    //type/subtype, params, id, description, encoding, size
    String mimepart = decodeBytes(val).toLowerCase() + '/' + decodeBytes(reader.readValue()).toLowerCase();
    byte[] paramsVal = reader.readValue();
    String params = decodeBytes(paramsVal);
    String contentId = nilToEmpty(decodeBytes(reader.readValue()));
    reader.readValue(); //Content Description
    String encoding = decodeBytes(reader.readValue());
    long partSize = parseLongSafe(decodeBytes(reader.readValue()));
    byte[] disposition = EMPTY_BYTES;

    // An attached message carries its envelope, its own body structure and a line count after the
    // common fields. The message part is added first, and then its content is parsed recursively.
    if (mimepart.equalsIgnoreCase("message/rfc822"))
    {
      reader.readValue(); //envelope
      byte[] nested = reader.readValueOf(false); //body structure
      reader.readValue(); //line count
      if (reader.hasMore())
        reader.readValue(); //Content MD5
      if (reader.hasMore())
        disposition = defaultIfNil(reader.readValue());
      addPart(part, partSize, mimepart, "", encoding, params, type, contentId, decodeBytes(disposition));
      if (nested.length == 0)
        return;
      String nestedPart;
      // A single-part attached body (second byte not '(') is numbered part plus ".1". A multipart
      // one keeps the same number, so its children become part.1, part.2 and so on.
      if (nested.length > 1 && nested[1] != '(')
        nestedPart = part + ".1";
      else
        nestedPart = part;
      parseBodyPart(nested, nestedPart, "");
    }
    else
    {
      byte[] nameVal = EMPTY_BYTES;
      // Strips the outer parentheses of the parameter list so findParam sees the bare name/value
      // pairs.
      if (paramsVal.length - 2 >= 0)
      {
        nameVal = new byte[paramsVal.length - 2]; //remove brackets
        System.arraycopy(paramsVal, 1, nameVal, 0, paramsVal.length - 2);
      }

      // Only text bodies carry the extra line-count field before MD5 and disposition.
      if (mimepart.startsWith("text/"))
        reader.readValue(); //line count

      if (reader.hasMore())
        reader.readValue(); //Content MD5

      if (reader.hasMore())
        disposition = defaultIfNil(reader.readValue()); //Content Disposition

      String filename = findParam(nameVal, "NAME");
      //retrieve from content-disposition
      boolean cont = !useAttachmentName || (filename.length() == 0 && disposition.length > 0);
      if (cont)
      {
        //look for filename, then filename*
        String filename2 = "";
        boolean next = false;
        // At most two passes. The first looks for FILENAME; only when nothing is found does the
        // second look for FILENAME*, whose value is RFC 2231 decoded when autoDecodeHeaders is on.
        while (true)
        {
          ImapTokenReader reader2 = new ImapTokenReader(disposition, true);
          while (reader2.hasMore() && filename2.length() == 0)
            filename2 = findParam(reader2.readValue(), "FILENAME" + (next ? "*" :""));
          if (filename2.length() > 0)
          {
            if (next && autoDecodeHeaders)
              filename2 = decodeRfc2231Value(filename2);
          }
          else if (!next)
          {
            next = true;
            continue;
          }
          if (filename2.length() > 0)
            filename = filename2;
          break;
        }
      }

      addPart(part, partSize, mimepart, filename, encoding, params, type, contentId, decodeBytes(disposition));
    }
  }

  //rfc2231 decoding
  private String decodeRfc2231Value(String value)
  {
    // Decodes charset'language'value text with %XX escapes. "us-ascii'en'a%20b" gives charset
    // us-ascii and value "a%20b", whose escape becomes byte 0x20, so the result is "a b". Without
    // two distinct quotes the charset stays empty and the whole text is unescaped.
    if (Utilities.isNullOrEmpty(value))
      return value;

    int idx = value.indexOf("'");
    int idx2 = value.lastIndexOf("'");

    //strip the charset and language prefix
    String charset = "";
    if (idx != idx2 && idx != -1 && idx2 != -1)
    {
      charset = value.substring(0, idx);
      value = value.substring(idx2 + 1);
    }

    if (Utilities.isNullOrEmpty(value))
      return value;

    byte[] arr = Utilities.getBytesCharset(value, textCodec.getCharset());
    ByteBuilder bb = new ByteBuilder();
    for (int i = 0; i < arr.length; i++)
    {
      byte b = arr[i];
      // A '%' needs two more bytes after it; one in the last two positions is copied unchanged.
      if (b == '%' && i + 2 < arr.length)
      {
        bb.appendByte((byte) (int) (Utilities.parseHexInt(textCodec.decode(arr, i + 1, 2)) & 0xffL));
        i += 2;
      }
      else
        bb.appendByte(b);
    }

    return Utilities.toStringCharset(bb.toByteArray(), charset);
  }

  private void parseFetchBody()
  {
    parseFetch(response);
  }

  /**
   * Skips status lines, remembers the raw line, then reads the message number and the
   * parenthesised item list. The MIME header fetch of action 50 goes to parseMimeHeaderBlock;
   * every other action goes to parseFetchData.
   */
  private void parseFetch(String response_)
  {
    if (isUntaggedUpdate())
      return;
    lastFetchResponse = response_;
    ImapTokenReader reader = new ImapTokenReader(Utilities.stringToLatin1Bytes(response_), false);
    reader.readValue(); //(tag)
    String val = decodeBytes(reader.readValue());
    reader.readValue(); //FETCH
    ImapTokenReader reader2 = new ImapTokenReader(reader.readValueOf(false), true);
    if (action != 50)
    {
      // When BODY or BODYSTRUCTURE was requested, a FETCH line without it, such as an unsolicited
      // flag update, is dropped.
      if (fetchItems.contains("BODY") && !response_.contains("BODY"))
        return;
      parseFetchData(val, reader2);      
    }
    else
    {
      parseMimeHeaderBlock(reader2);
    }
  }

  /**
   * Walks item/value pairs, but parses headers only in MIME mode and only for the
   * BODY[partId.MIME] item. From those headers it takes the transfer encoding and the charset
   * parameter of Content-Type.
   */
  private void parseMimeHeaderBlock(ImapTokenReader reader)
  {
    String val;
    while ((val = decodeBytes(reader.readValue())).length() > 0)
    {
      String val2 = decodeBytes(reader.readValueOf(false));
      if (mimeMode && val.equalsIgnoreCase("BODY[" + partId + ".MIME]"))
      {
        MimeHeaders headers_ = new MimeHeaders(val2);
        for (int i = 0; i < headers_.count(); i++)
        {
          String name = headers_.getName(i);
          if (name.equalsIgnoreCase("Content-Transfer-Encoding"))
            transferEncoding = headers_.getValue(i);
          else if (name.equalsIgnoreCase("Content-Type"))
          {
            Vector params = HeaderParam.parseHeader(headers_.getValue(i));
            for (int j = 0; j < params.size(); j++)
            {
              HeaderParam param = (HeaderParam) params.elementAt(j);
              if (param.matchesName("charset"))
                mimeCharset = param.getValue();
            }
          }
        }
      }
    }
  }

  /**
   * Handles action 51: takes the first BODY item's text, keeps it in fetchedBodyText and parses it
   * into headers, writing it to output when includeHeaders is on.
   */
  private void parseBodySection()
  {
    this.headers.clear();

    ImapTokenReader reader = new ImapTokenReader(Utilities.stringToLatin1Bytes(response));
    reader.readValue(); //(tag)
    decodeBytes(reader.readValue());
    reader.readValue(); //FETCH

    ImapTokenReader reader2 = new ImapTokenReader(reader.readValueOf(false), true);
    String name;
    while ((name = decodeBytes(reader2.readValue())).length() > 0)
    {
      if (name.startsWith("BODY"))
      {
        fetchedBodyText = decodeBytes(reader2.readValueOf(false)).trim();
        parseHeaderText(fetchedBodyText);
        break;
      }
    }
  }

  /**
   * Clears everything describing one message before a new FETCH line is parsed. addressList is
   * replaced rather than cleared, so a Vector returned earlier by getAddresses keeps its contents.
   */
  private void resetMessageState()
  {
    uid = "";
    subject = "";
    mimeType = "";
    bodyEncoding = "";
    inReplyTo = "";
    messageId = "";
    flagList = "";
    from = "";
    sender = "";
    replyTo = "";
    envelopeDate = "";
    internalDate = "";
    bodyBuffer = new ByteBuilder();
    charsetName = "";
    gmailMessageId = "";
    threadId = "";
    gmailLabels = "";
    headers.clear();
    size = 0;
    addressList = new Vector();
    partList.clear();
  }

  /**
   * Maps each FETCH item onto the message fields, with the message number as uid until a UID item
   * overrides it; unknown items are skipped. Each call adds one message entry.
   */
  private void parseFetchData(String id, ImapTokenReader reader)
  {
    resetMessageState();
    uid = id;
    String name;
    while ((name = decodeBytes(reader.readValue())).length() > 0)
    {
      byte[] val = reader.readValueOf(false);
      String value = decodeBytes(val);
      if (name.equalsIgnoreCase("UID"))
        uid = value;
      else if (name.equalsIgnoreCase("FLAGS"))
        flagList = nilToEmpty(value);
      else if (name.equalsIgnoreCase("INTERNALDATE"))
        internalDate = nilToEmpty(value);
      else if (name.equalsIgnoreCase("RFC822.SIZE"))
        size = sizeLong = parseLongSafe(value);
      else if (name.equalsIgnoreCase("ENVELOPE"))
        parseEnvelope(val);
      else if (name.equalsIgnoreCase("BODY") || name.equalsIgnoreCase("BODYSTRUCTURE"))
        parseBodyStructure(val);
      else if (name.equalsIgnoreCase("X-GM-THRID"))
        threadId = nilToEmpty(value);
      else if (name.equalsIgnoreCase("X-GM-MSGID"))
        gmailMessageId = nilToEmpty(value);
      else if (name.equalsIgnoreCase("X-GM-LABELS"))
        gmailLabels = decodeMailbox(nilToEmpty(value));
    }
    addMessage(uid, subject, envelopeDate, from, flagList, size, gmailMessageId, threadId, gmailLabels);
  }

  /**
   * Handles action 20: takes UID and parses the header text of any BODY or RFC822 item, replacing
   * the stored headers.
   */
  private void parseHeaderFetch()
  {
    if (isUntaggedUpdate())
      return;
    this.headers.clear();

    ImapTokenReader reader = new ImapTokenReader(Utilities.stringToLatin1Bytes(response), false);
    reader.readValue(); //(tag)
    reader.readValue(); //message number
    reader.readValue(); //FETCH

    ImapTokenReader reader2 = new ImapTokenReader(reader.readValueOf(false), true);
    String name;
    while ((name = decodeBytes(reader2.readValue()).toUpperCase()).length() > 0)
    {
      String val2 = decodeBytes(reader2.readValueOf(false));
      if (name.equals("UID"))
      {
        uid = val2;
      }
      else if (name.startsWith("BODY") || name.startsWith("RFC822"))
      {
        parseHeaderText(val2.trim());
      }
    }
  }

  /**
   * Splits header text into lines and feeds each one to addHeader. With includeHeaders and an
   * output, each line plus CRLF is also written, with progress events. The progress total is the
   * text length plus 4 for the added line endings. A line starting with whitespace is a
   * continuation and gets an empty name.
   */
  private void parseHeaderText(String text)
  {
    if (text == null || text.trim().length() == 0 || text.trim().equals("NIL"))
      return;
    int len = 0;

    if (includeHeaders && hasOutput())
    {
      transfers[1].remaining = text.length() + 4; //for delimiters
      onProgress(1);
    }

    String[] lines = Utilities.splitStringDefault(Utilities.ensureTrailingCrlf(text), "\r\n");
    for (int i = 0; i < lines.length; i++)
    {
      if (includeHeaders && hasOutput())
      {
        try
        {
          writeWithSuffix(Utilities.getBytesCharset(lines[i], textCodec.getCharset()), CRLF);
        }
        catch (ApiException ex)
        {
          logException((Exception) ex);
          fireError(ex);
        }
        len = len + lines[i].length() + 2;
        reportPart(1, len, lines[i] + "\r\n");
      }

      String name = "";
      String value = lines[i];
      if (!Character.isWhitespace(lines[i].charAt(0)))
      {
        int valueIdx = lines[i].indexOf(":");
        if (valueIdx > 0)
        {
          name = value.substring(0, valueIdx);
          value = value.substring(valueIdx + 1);
        }
        else if (valueIdx == 0 && ignoreEmptyHeaders)
        {
          // Reached for a line starting with ':' when ignoreEmptyHeaders is set: the rest of the
          // line becomes the name and the value is empty. Without the setting such a line is
          // passed on with no name.
          name = value.substring(valueIdx + 1).trim();
          value = "";
        }
      }
      String decoded = decodeHeaderText(value);
      // The third argument is true when decoding left the trimmed value unchanged.
      addHeader(name, decoded, decoded.equals(value.trim()));
    }

    // A final empty line ends the header block in the output, like the blank line between headers
    // and body.
    if (includeHeaders && hasOutput())
    {
      try
      {
        writeWithSuffix(EMPTY_BYTES, CRLF);
      }
      catch (ApiException ex)
      {
        logException((Exception) ex);
        fireError(ex);
      }
      len = len + 2;
      reportPart(1, len, "\r\n");
      onEnd(1);
    }

  }

  // type 1 = base64, 2 = quoted-printable
  private byte[] encodeBody(int type, String text)
  {
    // Turns transfer-encoded text back into bytes. Type 1 decodes base64 directly, and type 2 runs
    // the codec in decode mode with the quoted-printable format. A codec error yields no bytes.
    if (type == 1)
      return Utilities.decodeBase64Latin1(text);
    utf7Codec.setEncodeMode(false);
    utf7Codec.setInput(textCodec.encode(text));
    utf7Codec.setFormat(type);
    try
    {
      utf7Codec.convert();
    }
    catch (ApiException ex)
    {
      return EMPTY_BYTES;
    }
    return utf7Codec.getOutput();
  }

  /**
   * Writes one received line of body text to the output, or appends it to bodyBuffer, decoding it
   * first in MIME mode. Message text (21) uses the body-structure encoding only with
   * autoDecodeText; parts use the encoding from the action 50 MIME headers.
   */
  private void emitBodyPart(String body, int len)
  {
    byte[] bytes_ = null;
    boolean notSeenTerminator = true;
    try
    {
      String encoding = "";
      if (mimeMode)
      {
        if (action == 21)
        {
          if (autoDecodeText)
            encoding = bodyEncoding;
        }
        else
          encoding = transferEncoding;
      }

      // Quoted-printable and base64 are decoded. 7bit, 8bit and binary need no decoding, and any
      // other name is reported while the text is still emitted raw.
      if (encoding != null && encoding.length() > 0)
      {
        if (encoding.equalsIgnoreCase("quoted-printable"))
        {
          bytes_ = encodeBody(2, body);
          // The line reader removed the CRLF, so it is restored after each line. A
          // quoted-printable line ending in the soft break '=' is the exception, as is base64,
          // whose lines join without separators.
          notSeenTerminator = !body.endsWith("=");
        }
        else if (encoding.equalsIgnoreCase("base64"))
        {
          bytes_ = encodeBody(1, body);
          notSeenTerminator = false;
        }
        else if (!encoding.equalsIgnoreCase("7bit") && !encoding.equalsIgnoreCase("8bit") && !encoding.equalsIgnoreCase("binary"))
          fireError(new ApiException(317, "Unknown content encoding \"" + encoding + "\"."));
      }
    }
    catch (ApiException ex)
    {
      fireError(ex);
      logException((Exception) ex);
      return;
    }

    if (bytes_ == null)
      bytes_ = textCodec.encode(body);

    if (notSeenTerminator)
    {
      byte[] bytes2 = new byte[bytes_.length + 2];
      System.arraycopy(bytes_, 0, bytes2, 0, bytes_.length);
      System.arraycopy(CRLF, 0, bytes2, bytes_.length, 2);
      bytes_ = bytes2;
      body += "\r\n";
    }

    if (hasOutput())
    {
      try
      {
        writeWithSuffix(bytes_, EMPTY_BYTES);
      }
      catch (ApiException ex)
      {
        logException((Exception) ex);
        fireError(ex);
      }
    }
    else
    {
      bodyBuffer.assignOrAppend(bytes_);
    }
    // len is the byte count received so far, used for progress.
    reportPart(1, len, body);
  }

  /**
   * Receives the body of a text or part fetch. A line ending in {n} announces n bytes that arrive
   * as further lines, read here through waitForResponse. Otherwise the data is a quoted string
   * inside the line itself.
   */
  private void parseFetchBlock()
  {
    if (isUntaggedUpdate())
      return;

    int len = -1;
    int idx = 0;
    if (response.endsWith("}"))
    {
      //indicates size of fetch response block to read
      len = Integer.parseInt(response.substring(response.lastIndexOf("{") + 1, response.length() - 1));
    }
    else
    {
      //the data may come inline as a quoted string instead of a literal
      int openParenCount = 0;
      boolean inOpenQuote = false;
      // Counts parentheses outside quoted strings, skipping escaped characters, to tell whether
      // the line is a complete FETCH response.
      for (int i = 0; i < response.length(); i++)
      {
        char c = response.charAt(i);
        if (c == '\"')
          inOpenQuote = !inOpenQuote;
        else if (inOpenQuote && c == '\\')
          i++;
        else if (c == '(')
          openParenCount++;
        else if (c == ')')
          openParenCount--;
      }

      String val = decodeBytes(new ImapTokenReader(Utilities.stringToLatin1Bytes(response)).readQuoted());
      // For "* 1 FETCH (BODY[TEXT] "hello")" the count is 0, so the first quoted string, hello,
      // becomes the whole response and is emitted as one chunk. A value not directly preceded by a
      // quote is ignored.
      if (openParenCount == 0)
      {
        if (Utilities.isNullOrEmpty(val))
          return;
        int valIdx = response.lastIndexOf(val);
        if (valIdx <= 0 || response.charAt(valIdx - 1) != '"')
          return;
        response = val;
      }
    }

    bodyBuffer = new ByteBuilder(); //reset buffer
    // The file is opened here only when includeHeaders is off; with it on, the caller opened the
    // file before writing headers.
    if (hasOutput() && !includeHeaders)
    {
      try
      {
        if (this.outputFile.length() != 0)
          openOutputFile(0);
      }
      catch (ApiException ex)
      {
        logException((Exception) ex);
        fireError(ex);
      }
    }

    transfers[1].remaining = len;
    onProgress(1);

    // When the full message is fetched and headers are not written to output, the text is split at
    // the first blank line. The headers before it are parsed, and only the rest is emitted as
    // body.
    boolean buffer = fetchTextAndHeaders && !includeHeaders;

    //response contains the first chunk of data.
    if (len < 0)
    {
      if (buffer && response.contains("\r\n\r\n"))
      {
        int headerEnd = response.indexOf("\r\n\r\n");
        parseHeaderText(response.substring(0, headerEnd));
        response = response.substring(headerEnd + 4);
      }
      emitBodyPart(response, idx);
    }
    else
    {
      StringBuilder sb = buffer ? new StringBuilder() : null;
      //read blocks until end of response
      while (idx < len)
      {
        waitForResponse();
        // Each line counts with its stripped CRLF. With len 10, a 12-char line is cut to 10 and
        // idx becomes 12, which ends the loop; later lines are read by sendCommand's loop.
        if (idx + response.length() > len)
          response = response.substring(0, len - idx); //truncate to fixed size
        idx += response.length() + 2;
        if (buffer)
        {
          sb.append(response + "\r\n");
          // Lines are collected until the blank line appears. After it, buffering stops and the
          // remaining text is emitted as the first body chunk.
          int headerEnd = sb.toString().indexOf("\r\n\r\n");
          if (headerEnd < 0)
            continue;
          response = sb.toString();
          parseHeaderText(response.substring(0, headerEnd));
          response = response.substring(headerEnd + 4);
          buffer = false;
          if (response.length() <= 0)
            continue;
        }
        emitBodyPart(response, idx);
      }
    }

    onEnd(1);

    // The charset for getDecodedBody comes from the part's BODYSTRUCTURE when fetching message
    // text, or from the part's MIME headers in MIME mode. Otherwise it is cleared, and
    // textCodec.decode is used instead.
    if (action == 21 && partCharset.length() > 0)
      charsetName = partCharset;
    else if (mimeMode && mimeCharset.length() > 0)
      charsetName = mimeCharset;
    else
      charsetName = "";
  }

  /**
   * Handles "* ACL mailbox id rights id rights ...": after the UTF-7-decoded mailbox name, each
   * identifier/rights pair fires one ACL event.
   */
  private void parseAclResponse()
  {
    if (isUntaggedUpdate())
      return;

    ImapTokenReader reader = new ImapTokenReader(Utilities.stringToLatin1Bytes(response));
    reader.readValue(); //tag
    reader.readValue(); //ACL
    String mailboxName = decodeMailbox(decodeBytes(reader.readValue()));
    String identifier = "";
    String rights = "";
    while (reader.hasMore())
    {
      fireAcl(mailboxName, decodeBytes(reader.readValue()), decodeBytes(reader.readValue()));
    }
  }

  /**
   * Sends one line of an authentication exchange and logs the reply. With expectAck the reply must
   * be the tagged OK of the current command; otherwise the next challenge stays in response for
   * the caller.
   */
  private void sendLine(String text, boolean expectAck) throws ApiException
  {
    onStatus(0, text);
    sendWithArg(text, "\r\n");
    onStatus(1, response);
    if (expectAck && !response.startsWith(Utilities.intToHex(commandCounter) + " OK "))
      throw new ApiException(311, "IMAP protocol error. " + response + ".");
  }

  /**
   * Sends one tagged command and, when doRead is set, reads replies until its tagged result.
   * Arguments follow after spaces, with an empty one sent as "". binaryData goes as a literal: the
   * line ends with {n}, where n is the byte length after textCodec encoding, and the data follows
   * the server's answer.
   */
  private void sendCommand(String cmdText, String cmdArg1, String cmdArg2, String binaryData, boolean doRead) throws ApiException
  {
    StringBuffer output = new StringBuffer();       //data sent to IMAP server
    StringBuffer logOutput = new StringBuffer();    //data written to the log
    String number = Utilities.intToHex(++commandCounter);     //command tag
    output.append(number).append(' ');
    output.append(cmdText);
    if (cmdArg1 != null)
      output.append(" ").append(cmdArg1.length() > 0 ? cmdArg1 : "\"\"");
    if (cmdArg2 != null)
    {
      output.append(" ");
      // With secure login the log line shows asterisks instead of the password, as many as its
      // length, or 2 for an empty one to match "".
      if (cmdText.equals("LOGIN") && isSecureLogin())
      {
        logOutput.append(output.toString());
        int pwdSize = cmdArg2.length() > 0 ? cmdArg2.length() : 2;
        for (int i = 0; i < pwdSize; i++)
          logOutput.append('*');
      }
      output.append(cmdArg2.length() > 0 ? cmdArg2 : "\"\"");
    }
    if (binaryData != null)
    {
      int len = textCodec.encode(binaryData).length;
      output.append(" {").append(len).append("}");
    }

    String fullData = output.toString();
    if (cmdText.equals("LOGIN") && isSecureLogin())
      onStatus(0, logOutput.toString());
    else
      onStatus(0, fullData);
    sendString(fullData + "\r\n");
    if (doRead)
      waitForResponse();

    //literal data follows the command line
    if (binaryData != null)
    {
      onStatus(1, response);
      onStatus(0, binaryData);
      sendString(binaryData);
      // The literal is closed by CRLF, and the next reply is awaited before the loop below checks
      // it.
      sendPacketAndWait(CRLF);
    }

    //while not tagged, keep reading data
    while (doRead)
    {
      onStatus(1, response);
      // Untagged lines go to the parser of the current action. During runAction's SORT step the
      // sort line instead becomes the message set: "* SORT 3 1 2" gives "3,1,2".
      if (response.startsWith("*"))
      {
        if (subState == 30) // sort in progress
        {
          switch (action)
          {
            case 9:
              searchResult = response;
              break;
            default:
              setMessageSet(response.startsWith("* SORT ") ? response.substring(7).replace(' ', ',') : "");
              break;
          }
        }
        else
        {
          switch (action)
          {
            case 1:
            case 4:
            case 5:
            case 52:
              parseSelectStatus();
              break;
            case 9:
              if (subState == 29) // fetching search results
              {
                parseFetchBody();
                break;
              }
              // Without fetch-after-search the SEARCH line is kept, skipping status and FETCH
              // lines that arrive meanwhile.
              if (!matchesUntagged("FETCH"))
                searchResult = response;
              break;
            case 15:
            case 16:
              parseFetchStatus();
              break;
            case 19:
            case 50:
              parseFetchBody();
              break;
            case 20:
              parseHeaderFetch();
              break;
            case 21:
            case 22:
              parseFetchBlock();
              break;
            case 31:
              parseAclResponse();
              break;
            case 51:
              parseBodySection();
              break;
            case 54:
              capabilities = response;
              break;
            default:
              break;
          }
        }
      }
      else if (response.startsWith("+"))
      {
        // A continuation request ends reading only during login (action 2), leaving the challenge
        // in response for the authentication code; other actions read past it.
        switch (action)
        {
          case 2:
            return;
          default:
            break;
        }
      }
      else if (response.startsWith(number))
      {
        // Only a line starting with this command's tag ends the loop: OK returns, and any other
        // result becomes an error. Lines with other prefixes are read past.
        if (response.startsWith(number + " OK "))
          return;
        throw new ApiException(311, "IMAP protocol error. " + response + ".");
      }
      waitForResponse();
    }
  }

  private void sendSimple(String text) throws ApiException
  {
    sendCommand(text, null, null, null);
  }

  private void sendSimpleArgs(String text, String arg1) throws ApiException
  {
    sendCommand(text, arg1, null, null);
  }

  private void sendSimpleArgs(String text, String arg1, String arg2) throws ApiException
  {
    sendCommand(text, arg1, arg2, null);
  }

  /**
   * Every shortcut form reads the reply; only startIdle passes doRead false.
   */
  private void sendCommand(String text, String arg1, String arg2, String binp) throws ApiException
  {
    sendCommand(text, arg1, arg2, binp, true);
  }

  /**
   * Ends a running IDLE by sending DONE with action 55, after which onData waits for the IDLE tag.
   * With waitForTermination the call pumps events until onData sets action back to 0, then drops a
   * connection that startIdle opened.
   */
  private void finishIdle(boolean waitForTermination) throws ApiException
  {
    // Listening pauses while DONE is written and resumes for the reply.
    setListening(false);
    action = 55; // waiting for the IDLE completion
    sendString("DONE" + "\r\n");
    onStatus(0, "DONE");
    setListening(true);
    while (action != 0 && waitForTermination)
      doEvents();
    if (restartIdle && waitForTermination)
    {
      try
      {
        abort(false, false);
      }
      catch (ApiException ex)
      {
      }
    }
  }

  /**
   * mailboxSelected is cleared when a connection is opened and set after SELECT or EXAMINE returns
   * OK.
   */
  void requireSelected() throws ApiException
  {
    if (!mailboxSelected)
      throw new ApiException(314, "Please select a mailbox first.");
  }

  /**
   * Runs the configured SORT first, which may replace the message set with the sorted ids, then
   * refuses an empty set.
   */
  private void requireMessageSet() throws ApiException
  {
    runSort();
    if (messageSet.length() == 0)
      throw new ApiException(315, "MessageSet cannot be empty for this Action.");
  }

  /**
   * Wraps the text in parentheses unless it already starts with one: "\Seen" becomes "(\Seen)".
   */
  private String parenthesize(String str)
  {
    if (str.startsWith("("))
      return str;
    return "(" + str + ")";
  }

  /**
   * Adds UID when alwaysReturnUids is set and the list lacks it, turning the default list into
   * "(FLAGS INTERNALDATE RFC822.SIZE ENVELOPE BODYSTRUCTURE UID)". A list without a closing
   * parenthesis still gets " UID)" appended.
   */
  private String buildFetchItems()
  {
    if (!alwaysReturnUids)
      return fetchItems;
    else if (fetchItems.indexOf("UID") != -1)
      return fetchItems;
    String items = fetchItems;
    if (items.endsWith(")"))
      items = items.substring(0, items.length()-1);
    return items + " UID)";
  }

  /**
   * Returns whether or not the component is ready to perform a new action.
   */
  public boolean isReady()
  {
    return action == 0;
  }

  /**
   * Public entry for any action number. executeSimple runs it with an empty argument, so action
   * 51, which needs a section, is run through runAction directly.
   */
  public void execute(int action) throws ApiException
  {
    executeSimple(action);
  }

  @Override
  void initState()
  {
    protocolMode = 3;
  }

  private void executeSimple(int action) throws ApiException
  {
    runAction(action, "");
  }
  
  /**
   * Runs one action; action 0 interrupts instead. The busy check, automatic connect and state
   * setup happen under eventLock, and the command exchange runs outside it. The finally block
   * always returns to the ready state.
   */
  private void runAction(int action, String arg) throws ApiException
  {
    if (action == 0)
    {
      interrupt();
      return;
    }
    synchronized (eventLock)
    {
      //only a running IDLE command may be interrupted by another action
      if (this.action != 0 && action != 0 && this.action != 52)
        throw new ApiException(312, "Busy performing current action.");
      // While IDLE runs as action 52, any new action only sends DONE to end that IDLE; the
      // requested action itself is not run.
      if (this.action == 52)
      {
        sendString("DONE" + "\r\n");
        onStatus(0, "DONE");
        return;
      }

      beginAction();
      // When not connected, every action except connect (2) and logout (3) logs in first. This
      // nested call passes the busy check because this.action is still 0.
      if (!isConnected() && action != 2 && action != 3)
        executeSimple(2);

      this.action = action;
      subState = 0;
    }

    try
    {
      String decodedPwd = "";
      switch (action)
      {
        case 1:
          sendSimple("NOOP");
          break;
        case 2: // connect and authenticate
          // Without a connection one is opened and the greeting read; with one, only
          // authentication is repeated.
          if (!isConnected())
          {
            onStatus(2, "Connecting to IMAP server.");
            capabilities = "";
            mailboxSelected = false;
            openConnection(getRemotePort());

            boolean startTls = false;
            // Mode 0 uses implicit TLS on any port but 143 and STARTTLS on 143. Mode 2 always uses
            // STARTTLS, and mode 1 always uses implicit TLS.
            switch (getSslStartMode())
            {
              case 0:
                if (getRemotePort() != 143)
                {
                  startSsl();
                  break;
                }
                // standard port: fall through to STARTTLS
              case 2:
                // For STARTTLS the greeting is read before sending STARTTLS; in the other cases it
                // is read after the TLS handshake.
                waitForResponse();
                startTls = true;
                onStatus(1, response);
                sendSimple("STARTTLS");
                startSsl();
                break;
              case 1:
                startSsl();
                break;
              default:
                break;
            }

            if (!startTls)
            {
              waitForResponse();
              onStatus(1, response);
            }
          }

          switch (getAuthMechanism())
          {
            case 0:
              // LOGIN sends the quoted user and password; the other mechanisms answer server
              // challenges through sendLine.
              sendSimpleArgs("LOGIN", ImapTokenReader.quote(authUser, true), ImapTokenReader.quote(password, false));
              break;
            case 1:
              sendSimple("AUTHENTICATE CRAM-MD5");
              // The CRAM-MD5 challenge is the text after the first space of the "+ ..."
              // continuation line.
              sendLine(Utilities.bytesToLatin1String(computeCramMd5(Utilities.stringToPlatformBytes(response.substring(response.indexOf(" ") + 1)), authUser, password)), true);
              break;
            case 2:
              sendSimple("AUTHENTICATE NTLM");
              sendLine(buildAuthToken("NTLM", authUser, password, getRemoteHost(), ""), false);
              // NTLM takes two rounds: a first token, then a response built from the server's
              // challenge text.
              sendLine(buildAuthToken("NTLM", authUser, password, getRemoteHost(), response.substring(response.indexOf(" "))), true);
              break;
            case 3:
            case 4:
            {
              sendSimple("AUTHENTICATE PLAIN");
              SaslAuthEncoder encoder = new SaslAuthEncoder();
              encoder.setProtocol(1);
              sendLine(encoder.buildAuthToken(authUser, password, authorizationIdentity), true);
              break;
            }
            case 5:
            {
              DigestMd5Auth auth = new DigestMd5Auth();
              auth.setProtocol(1);
              auth.setDigestUri("imap/" + getMailServer());
              sendSimple("AUTHENTICATE DIGEST-MD5");
              auth.setChallenge(response.substring(response.indexOf(" ") + 1));
              // Line breaks are removed so the response goes as one line, and an empty line then
              // answers the server's final challenge.
              sendLine(auth.buildResponse(authUser, password, authorizationIdentity).replaceAll("\r\n", ""), false);
              sendLine("", true);
              break;
            }
            case 6:
            {
              sendSimple("AUTHENTICATE GSSAPI");
              String hostname = getServicePrincipalName();
              if (hostname == null || hostname.length() == 0)
                hostname = "IMAP4/" + getRemoteHost();
              sendLine(buildAuthToken("Kerberos", authUser, password, hostname, ""), false);
              sendLine(buildGssapiResponse(Utilities.substringFrom(response, response.indexOf(" ") + 1), authUser), true);
              break;
            }
            case 7:
            {
              AuthStringBuilder auth = new AuthStringBuilder();
              auth.setProtocol(1);
              sendSimpleArgs("AUTHENTICATE XOAUTH2", auth.buildAuthString(authUser, password, authorizationIdentity));
              // A continuation instead of a tagged reply means the token was rejected. Its base64
              // payload is decoded into the error text, and a line is sent to close the exchange
              // before throwing.
              if (response.startsWith("+ "))
              {
                String error = Utilities.bytesToLatin1String(Utilities.decodeBase64Latin1(response.substring(2).trim()));
                sendLine("\r\n", false);
                throw new ApiException(311, "IMAP protocol error.  Invalid SASL XOAUTH2 credentials. " + error + ".");
              }
              break;
            }
            default:
              break;
          }
          break;
        case 3:
          if (isConnected())
          {
            sendSimple("LOGOUT");
            onStatus(2, "Forcing disconnection from IMAP server.");
            disconnect();
          }
          break;
        case 4:
          // Counters from the previous mailbox are cleared so the untagged SELECT replies refill
          // them; mailboxSelected becomes true only if SELECT returns OK.
          flags = "";
          recentCount = 0;
          existsCount = 0;
          uidValidity = "";
          sendSimpleArgs("SELECT", encodeMailbox(mailbox));
          mailboxSelected = true;
          break;
        case 5:
          flags = "";
          recentCount = 0;
          existsCount = 0;
          sendSimpleArgs("EXAMINE", encodeMailbox(mailbox));
          mailboxSelected = true;
          break;
        case 6:
          sendSimpleArgs("CREATE", encodeMailbox(mailbox));
          break;
        case 7:
          sendSimpleArgs("DELETE", encodeMailbox(mailbox));
          break;
        case 8:
          sendSimpleArgs("RENAME", encodeMailbox(mailbox), encodeMailbox(newName));
          break;
        case 9: // search, optionally followed by a fetch of each match
        {
          requireSelected();
          searchResult = "";
          messageList.clear();
          String command = "";
          String args = searchCriteria;
          // With sort criteria the search becomes SORT with the sort charset (UTF-8 if none) and
          // ALL when no criteria are given. A plain SEARCH may gain the gmail criteria.
          if (sortCriteria.length() > 0)
          {
            String charSet = getSortCharset();
            if (charSet.length() == 0)
              charSet = "UTF-8";
            command = "SORT (" + sortCriteria + ") " + charSet;
            if (args.length() == 0)
              args = "ALL";
          }
          else
          {
            command = "SEARCH";
            args = appendGmailCriteria(args);
          }
          if (uidMode || alwaysReturnUids)
            command = "UID " + command;
          sendSimpleArgs(command, args);

          // Id-only mode: the message fields are cleared, and each number of "* SEARCH 2 5"
          // becomes a message entry carrying only its id, without a fetch.
          if (privateSearch)
          {
            gmailLabels = "";
            threadId = "";
            gmailMessageId = "";
            internalDate = "";
            envelopeDate = "";
            replyTo = "";
            sender = "";
            from = "";
            flagList = "";
            messageId = "";
            inReplyTo = "";
            uid = "";
            bodyEncoding = "";
            mimeType = "";
            subject = "";
            setBodyData("");
            size = 0;
            headers.clear();
            addressList.clear();

            ImapTokenReader reader = new ImapTokenReader(Utilities.stringToLatin1Bytes(searchResult));
            reader.readValue(); //*
            reader.readValue(); //SEARCH
            String uid2;
            while ((uid2 = decodeBytes(reader.readValue())).length() > 0)
            {
              uid = uid2;
              addMessage(uid, "", "", "", "", 0, "", "", "");
            }
            uid = "";
            break;
          }

          ImapTokenReader reader = new ImapTokenReader(Utilities.stringToLatin1Bytes(searchResult));
          reader.readValue(); //*
          reader.readValue(); //SEARCH
          // Each match is fetched with its own command using fetchItems as is. subState 29 makes
          // sendCommand route the replies to parseFetchBody, so each fetched message is added to
          // messageList.
          subState = 29;
          String fetchAction = !uidMode && !alwaysReturnUids ? "FETCH" : "UID FETCH";
          String uid2;
          while ((uid2 = decodeBytes(reader.readValue())).length() > 0)
          {
            sendSimpleArgs(fetchAction, uid2, fetchItems);
          }
          break;
        }
        case 10:
        {
          requireSelected();
          // The message is rebuilt from folded headers, a blank line and the decoded body, and
          // sent as a literal.
          String body = (headers.size() > 0 ? headerText(true) + "\r\n" : "") + getDecodedBody();

          String flags = null;
          if (flagList != null && flagList.length() > 0)
            flags = parenthesize(flagList);

          // The date-time follows the flags and is quoted unless already quoted: flags "(\Seen)"
          // and value X give (\Seen) "X".
          if (appendDateTime != null && appendDateTime.length() > 0)
          {
            String prefix;
            if (flags != null && flags.length() > 0)
              prefix = flags + " ";
            else
              prefix = "";
            if (!appendDateTime.startsWith("\""))
              prefix += "\"";
            flags = prefix + appendDateTime;
            if (!appendDateTime.endsWith("\""))
              flags += "\"";
          }

          sendCommand("APPEND", encodeMailbox(mailbox), flags, body);
          break;
        }
        case 11:
          requireSelected();
          requireMessageSet();
          sendSimpleArgs(this.uidMode ? "UID COPY" : "COPY", this.messageSet, encodeMailbox(this.mailbox));
          break;
        case 12:
          requireSelected();
          sendSimple("CHECK");
          break;
        case 13:
          requireSelected();
          sendSimple("EXPUNGE");
          break;
        case 14:
          requireSelected();
          sendSimple("CLOSE");
          break;
        case 15:
          mailboxList.clear();
          // LIST with an empty reference lists the names matching the mailbox pattern.
          sendSimpleArgs("LIST \"\"", encodeMailbox(mailbox));
          break;
        case 16:
          mailboxList.clear();
          sendSimpleArgs("LSUB \"\"", encodeMailbox(mailbox));
          break;
        case 17:
          sendSimpleArgs("SUBSCRIBE", encodeMailbox(mailbox));
          break;
        case 18:
          sendSimpleArgs("UNSUBSCRIBE", encodeMailbox(mailbox));
          break;
        case 19: // message info
        {
          messageList.clear();
          resetMessageState();
          requireSelected();
          requireMessageSet();
          String items = buildFetchItems();
          sendSimpleArgs(this.uidMode ? "UID FETCH" : "FETCH", this.messageSet, items);
          break;
        }
        case 20: // headers
        {
          requireSelected();
          requireMessageSet();
          String type_ = peekMode ? "BODY.PEEK[HEADER]" : "RFC822.HEADER";
          if (alwaysReturnUids)
            type_ = "(" + type_ + " UID" + ")";
          sendSimpleArgs(this.uidMode ? "UID FETCH" : "FETCH", this.messageSet, type_);
          break;
        }
        case 21: // message text
        {
          requireSelected();
          requireMessageSet();
          String bodyExp;
          // A range is sent as <offset.length> with a 1-based partStart: start 11 and end 20 give
          // BODY.PEEK[]<10.10>, and start 1 with end 100 gives <0.100>. Ranges always use PEEK.
          if (partStart <= 0 && partEnd <= 0)
          {
            if (fetchTextAndHeaders)
              bodyExp = peekMode ? "BODY.PEEK[]" : "RFC822";
            else
              bodyExp = peekMode ? "BODY.PEEK[TEXT]" : "RFC822.TEXT";
          }
          else
          {
            bodyExp = "BODY.PEEK[]<" + (partStart == 0 ? 0 : partStart - 1) + "." + (partEnd > 0 ? partEnd - partStart + 1 : 0) + ">";
          }
          if (alwaysReturnUids)
            bodyExp = "(" + bodyExp + " UID)";
          sendSimpleArgs(this.uidMode ? "UID FETCH" : "FETCH", this.messageSet, bodyExp);
          break;
        }
        case 22: // message part
          requireSelected();
          // A part fetch needs a part id and an end not before the start, and applies the same
          // range arithmetic as message text.
          if (partId.length() != 0 && partEnd >= partStart)
          {
            String bodyExp = "BODY" + (peekMode ? ".PEEK" : "") + "[" + partId + "]";
            if (partStart > 0 || partEnd > 0)
              bodyExp = bodyExp + "<" + (partStart == 0 ? 0 : partStart - 1) + "." + (partEnd > 0 ? partEnd - partStart + 1 : 0) + ">";
            sendSimpleArgs(this.uidMode ? "UID FETCH" : "FETCH", this.messageSet, bodyExp);
            break;
          }
          throw new ApiException(315, "A valid PartId is required for this Action.");
        case 23:
          requireSelected();
          requireMessageSet();
          sendSimpleArgs(this.uidMode ? "UID STORE" : "STORE", this.messageSet, buildFlagsArg(23));
          break;
        case 24:
          requireSelected();
          requireMessageSet();
          sendSimpleArgs(this.uidMode ? "UID STORE" : "STORE", this.messageSet, buildFlagsArg(24));
          break;
        case 25:
          requireSelected();
          requireMessageSet();
          sendSimpleArgs(this.uidMode ? "UID STORE" : "STORE", this.messageSet, buildFlagsArg(25));
          break;
        case 26:
          requireSelected();
          requireMessageSet();
          // With the gmail profile outside UID mode the messages are moved with MOVE. Otherwise
          // they are copied and then flagged \Deleted, so they stay in the mailbox until an
          // expunge.
          if (profile.contains("gmail") && !this.uidMode)
          {
            sendSimpleArgs("MOVE", this.messageSet, encodeMailbox(this.mailbox));
            break;
          }
          sendSimpleArgs(this.uidMode ? "UID COPY" : "COPY", this.messageSet, encodeMailbox(this.mailbox));
          sendSimpleArgs(this.uidMode ? "UID STORE" : "STORE", this.messageSet, "+FLAGS (\\Deleted)");
          break;
        case 27:
          requireSelected();
          requireMessageSet();
          sendSimpleArgs(this.uidMode ? "UID STORE" : "STORE", this.messageSet, "+FLAGS (\\Deleted)");
          break;
        case 28:
          sendSimple(customCommand);
          break;
        case 31:
          sendSimpleArgs("GETACL", encodeMailbox(mailbox));
          break;
        case 32:
          sendSimpleArgs("DELETEACL", encodeMailbox(mailbox), aclUser);
          break;
        case 33:
          sendSimpleArgs("SETACL", encodeMailbox(mailbox), aclUser + " " + aclRights);
          break;
        case 50: // MIME headers of the current part
          requireSelected();
          if (partId.length() != 0 && partEnd >= partStart)
          {
            String bodyExp = "BODY" + (peekMode ? ".PEEK" : "") + "[" + partId + ".MIME]";
            sendSimpleArgs(this.uidMode ? "UID FETCH" : "FETCH", this.messageSet, bodyExp);
            break;
          }
          throw new ApiException(315, "A valid PartId is required for this Action.");
        case 51: // MIME headers of the given section
        {
          requireSelected();
          requireMessageSet();
          fetchedBodyText = "";
          String type_ = "BODY" + (peekMode ? ".PEEK" : "") + "[" + arg + ".MIME]";
          sendSimpleArgs(this.uidMode ? "UID FETCH" : "FETCH", this.messageSet, type_);
          break;
        }
        case 52: // IDLE sent as a custom command
        {
          // IDLE can wait indefinitely, so mode and timeout thread are reset for its duration and
          // restored afterwards.
          int oldMode = getMode();
          setMode(0);
          Thread savedThread = this.timeoutThread;
          resetTimer();
          try
          {
            sendSimple("IDLE");
          }
          finally
          {
            setMode(oldMode);
            restoreTimer(savedThread);
          }
          break;
        }
        case 54:
          sendSimple("CAPABILITY");
          break;
        default:
          break;
      }
    }
    finally
    {
      synchronized (eventLock)
      {
        this.action = 0;
        resetTimer();
        subState = 0;
        // A pending error with code 201 drops the connection; any pending error is then cleared
        // for the next action.
        if (lastError != null)
        {
          if (lastError.getCode() == 201)
          {
            try
            {
              abort(false, false);
            }
            catch (ApiException ex)
            {
            }
          }
          lastError = null;
        }

        switch (action)
        {
          case 21:
          case 22:
            closeOutputFile();
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Action 24 prefixes +, 25 prefixes -, and 23 replaces. With a store item override set by the
   * label methods, that item and value are sent instead of FLAGS. flagList "\Seen" with action 24
   * gives "+FLAGS (\Seen)".
   */
  private String buildFlagsArg(int action)
  {
    String prefix = "";
    if (action == 24)
      prefix += "+";
    else if (action == 25)
      prefix += "-";
    String cmdArg2;
    if (storeItemName.length() == 0)
      cmdArg2 = prefix + "FLAGS " + parenthesize(flagList);
    else
      cmdArg2 = prefix + storeItemName + " " + parenthesize(storeItemValue);
    return cmdArg2;
  }

  /**
   * Quotes the name and, when UTF-7 names are on, converts it to modified UTF-7; codec I/O errors
   * become ApiException.
   */
  private String encodeMailbox(String mailbox) throws ApiException
  {
    String cmdArg = ImapTokenReader.quote(mailbox, true);
    if (utf7MailboxNames)
    {
      try
      {
        cmdArg = utf7Codec.encodeModifiedUtf7(cmdArg);
      }
      catch (IOException ex)
      {
        throw new ApiException(ex);
      }
    }
    return cmdArg;
  }

  private String decodeMailbox(String mailbox) throws ApiException
  {
    if (utf7MailboxNames)
    {
      try
      {
        mailbox = utf7Codec.decodeModifiedUtf7(mailbox);
      }
      catch (IOException ex)
      {
        throw new ApiException(ex);
      }
    }
    return mailbox;
  }

  /**
   * When sort criteria are set, sorts the current message set, or else the search criteria, or
   * else ALL. sendCommand replaces messageSet with the sorted ids from the SORT line, which
   * subState 30 routes there.
   */
  private void runSort() throws ApiException
  {
    if (sortCriteria.length() > 0)
    {
      requireSelected();
      searchResult = "";
      String cmdArg1 = (getSortCriteria().startsWith("(") ? "" : "(") + sortCriteria + (getSortCriteria().endsWith(")") ? "" : ")");
      String cmdArg2 = getSortCharset().length() > 0 ? getSortCharset() : "UTF-8";
      String args = getMessageSet().length() > 0 ? messageSet : (searchCriteria.length() > 0 ? searchCriteria : "ALL");
      subState = 30;
      sendSimpleArgs(this.uidMode ? "UID SORT" : "SORT", cmdArg1 + " " + cmdArg2 + " " + args);
      subState = 0;
    }
  }

  /**
   * Renders headers as "Name: value" lines ending in CRLF; with limit, each header is folded at 72
   * columns through textCodec, as APPEND uses.
   */
  String headerText(boolean limit)
  {
    String headerdata = "";

    for (int i = 0; i < this.headers.size(); i += 1)
    {
      MessageHeader mh = (MessageHeader) this.headers.elementAt(i);
      if (limit)
        headerdata += textCodec.foldHeader(mh.getName() + ": ", mh.getText(), 72) + "\r\n";
      else
        headerdata += mh.getName() + ": " + mh.getText() + "\r\n";
    }

    return headerdata;
  }

  /**
   * NIL and empty give an empty string. With autoDecodeHeaders, encoded words are decoded and
   * folded lines joined.
   */
  private String decodeHeaderText(String header_)
  {
    String header = nilToEmpty(header_);
    if (header.length() <= 0)
      return "";
    if(autoDecodeHeaders)
      return MimeHeaders.unfoldLines(textCodec.decodeWords(header));
    return header;
  }

  /**
   * Sets the body of the message.
   */
  public void setBodyBytes(byte[] bytes)
  {
    setBodyBytes(bytes, true);
  }

  /**
   * resetCharset false keeps charsetName, so the bytes are still decoded with the charset of the
   * last fetch.
   */
  public void setBodyBytes(byte[] bytes, boolean resetCharset)
  {
    bodyBuffer.assign(bytes);
    if (resetCharset)
      charsetName = "";
  }

  public byte[] getBodyBytes()
  {
    return bodyBuffer.toByteArray();
  }

  /**
   * Besides the base handling, drives IDLE and literal reads. While IDLE runs (53), each complete
   * line goes to the listener, which may set term[0] to end IDLE. While the IDLE reply is awaited
   * (55), the tagged line ends IDLE and other lines still reach the listener.
   */
  @Override
  public void onData(byte[] data, boolean last)
  {
    super.onData(data, last);
    if (action == 53)
    {
      if (response != null)
      {
        boolean[] term = {false};
        try
        {
          notifyResponse(response, term);
        }
        finally
        {
          response = null;
          // finishIdle(false) only sends DONE; the tagged reply is handled by the action 55 branch
          // on later data.
          if (term[0])
            finishIdle(false);
          else
            setListening(true);
        }
      }
    }
    else if (action == 55 && response != null)
    {
      if (response.startsWith(idleTag + " "))
      {
        onStatus(1, response);
        if (!response.startsWith(idleTag + " OK "))
          logException((Exception) new ApiException(311, "IMAP protocol error. " + response + "."));
        idleTag = "";
        action = 0;
      }
      else
      {
        boolean[] term = {false};
        notifyResponse(response, term);
        setListening(true);
      }
      response = null;
    }

    // Counts down the byte limit set by waitForResponse's literal loop; at zero, listening stops
    // and that loop's doEvents round ends.
    if (readLimit.getRemaining() > 0)
    {
      readLimit.setRemaining(readLimit.getRemaining() - data.length);
      if (readLimit.getRemaining() == 0)
        setListening(false);
    }
  }

  /**
   * term is an in/out flag: the listener sets term[0] to ask that IDLE stop.
   */
  public void notifyResponse(String responseText_, boolean[] term)
  {
    if (listener != null)
      listener.onIdleInfo(responseText_, term);
  }

  @Override
  public void fireConnectionStatus(String event, int statusCode, String description, String extra)
  {
    if (listener != null)
      listener.onConnectionStatus(event, statusCode, description);
  }

  @Override
  public void onProgress(int direction)
  {
    if (listener != null)
      listener.onStartTransfer(direction);
  }

  @Override
  public void onEnd(int direction)
  {
    if (listener != null)
      listener.onEndTransfer(direction);
  }

  public void fireEvent(String name, String value)
  {
    if (listener != null)
      listener.onHeader(name, value);
  }

  /**
   * An empty name continues the last header, and a named header is added while fewer than
   * headerLimit exist. The header event fires for every line, stored or not, with an empty name
   * for continuations.
   */
  private void addHeader(String headerName, String value, boolean encoded)
  {
    if (headerName.length() == 0 && this.headers.size() > 0 && (headerLimit == -1 || this.headers.size() <= headerLimit))
      ((MessageHeader) this.headers.lastElement()).appendText(value, encoded);
    else if (headerName.length() > 0 && (headerLimit == -1 || this.headers.size() < headerLimit))
      this.headers.addElement(new MessageHeader(headerName, value));

    fireEvent(headerName, value);
  }

  @Override
  public void onStatus(int statusCode, String message)
  {
    setIdleTimer(0);
    if (listener != null)
      listener.onLog(statusCode, message);
  }

  public void fireAcl(String mailbox_, String identifier, String rights)
  {
    if (listener != null)
      listener.onMailboxACL(mailbox_, identifier, rights);
  }

  public void addMailboxEntry(String mailbox_, String delimiter, String mailboxFlags)
  {
    // With mailboxLimit 2 the first two entries are stored and later ones only reach the listener.
    if (mailboxLimit == -1 || (mailboxLimit > 0 && getMailboxCount() < mailboxLimit))
    {
      MailboxListEntry entry = new MailboxListEntry(mailbox_, delimiter, mailboxFlags);
      mailboxList.addElement(entry);
    }
    if (listener != null)
      listener.onMailboxList(mailbox_, delimiter, mailboxFlags);
  }

  public void addMessage(String uid_, String subject_, String date, String from_, String flags_, long size_, String messageIds, String threadId_, String labels)
  {
    // The gmail values of the latest message are copied to the gmail properties even when the
    // entry itself is not stored.
    this.gmailMsgId = messageIds;
    this.gmailThreadId = threadId_;
    this.gmailLabelsValue = labels;
    if (messageInfoLimit == -1 || (messageInfoLimit > 0 && getMessageCount() < messageInfoLimit))
    {
      ImapMessageInfo info = new ImapMessageInfo(uid_, subject_, date, from_, flags_, size_, messageIds, threadId_, labels);
      messageList.addElement(info);
    }
    if (listener != null && !suppressEvents)
      listener.onMessageInfo(uid_, subject_, date, from_, flags_, size_);
  }

  public void addPart(String index, long size_, String type, String filename, String encoding, String parameters, String partType, String contentId, String disposition)
  {
    if (messagePartLimit == -1 || (messagePartLimit > 0 && getPartCount() < messagePartLimit))
    {
      MessagePart part = new MessagePart(index, size_, type, filename, encoding, parameters, partType, contentId, disposition);
      partList.addElement(part);
    }
    if (listener != null && !suppressEvents)
      listener.onMessagePart(index, size_, type, filename, encoding, parameters, partType, contentId, disposition);
  }

  /**
   * count is cumulative; transfers[typeDir].progress turns it into the progress value passed on.
   */
  public void reportPart(int typeDir, int count, String buffer)
  {
    if (listener != null)
      listener.onTransfer(typeDir, count, transfers[typeDir].progress(count), buffer);
  }

  /*
  * HELPER METHODS
  */
  private byte[] defaultIfNil(byte[] data)
  {
    // A NIL token becomes an empty array, so address and disposition parsing treat it as absent.
    return nilToEmpty(decodeBytes(data)).equals("") ? EMPTY_BYTES : data;
  }

  private String nilToEmpty(String str)
  {
    // NIL is matched case-insensitively, and null also gives an empty string.
    return str != null && !str.equalsIgnoreCase("NIL") ? str : "";
  }

  /**
   * Fetches CAPABILITY once and caches it until the next connect. It matches whole words: "IDLE"
   * matches " IDLE " inside the line or a line ending in " IDLE", but not "IDLEX".
   */
  private boolean hasCapability(String capa)
  {
    if (capabilities.length() == 0)
      execute(54);
    return capabilities.contains(" " + capa + " ") || capabilities.endsWith(" " + capa);
  }

  /* GMail Interfaces */
  
  public void addGmailLabels(String labels) throws ApiException
  {
    // The labels become a store item override, so addFlags sends STORE with +X-GM-LABELS and the
    // labels instead of flags. The finally block removes the override; addFlags also rewrites
    // flagList with its current value.
    if (countTokens(labels) == 0)
      throw new ApiException(630, "Labels should not be empty.");
    this.gmailLabelsValue = labels;
    this.storeItemName = "X-GM-LABELS";
    this.storeItemValue = this.gmailLabelsValue;
    try
    {
      addFlags(this.getAppendFlags());
    }
    finally
    {
      this.storeItemName = "";
      this.storeItemValue = "";
    }
  }

  /**
   * Replaces the labels of the current message set with gmailLabelsValue through STORE
   * X-GM-LABELS.
   */
  public void resetGmailLabels() throws ApiException
  {
    this.storeItemName = "X-GM-LABELS";
    this.storeItemValue = gmailLabelsValue;
    try
    {
      setFlags();
    }
    finally
    {
      this.storeItemName = "";
      this.storeItemValue = "";
    }
  }

  public void removeGmailLabels() throws ApiException
  {
    // Removes gmailLabelsValue from the current message set through STORE -X-GM-LABELS.
    this.storeItemName = "X-GM-LABELS";
    this.storeItemValue = gmailLabelsValue;
    try
    {
      removeFlags();
    }
    finally
    {
      this.storeItemName = "";
      this.storeItemValue = "";
    }
  }

  /**
   * A profile containing gmail extends the fetch items with message id, thread id and labels. Any
   * other non-empty text is rejected, and an empty profile restores the default items.
   */
  public void setProfile(String profile_) 
  {
    this.profile = profile_;
    if (this.profile.contains("gmail"))
    {
      this.fetchItems = "(FLAGS INTERNALDATE RFC822.SIZE ENVELOPE BODYSTRUCTURE X-GM-MSGID X-GM-THRID X-GM-LABELS)";
    }
    else
    {
      if (!Utilities.isNullOrEmpty(this.profile))
        throw new ApiException(202, "Invalid Profile value: " + profile_);
      this.fetchItems = "(FLAGS INTERNALDATE RFC822.SIZE ENVELOPE BODYSTRUCTURE)";
    }
  }
  
  /**
   * Adds each non-empty gmail criterion after a single space, and the labels lose one outer pair
   * of parentheses. Args UNSEEN with raw text q become UNSEEN X-GM-RAW "q".
   */
  private String appendGmailCriteria(String args)
  {
    if (profile.contains("gmail"))
    {
      if (gmailSearchRaw.length() > 0)
        args += (args.length() > 0 && !args.endsWith(" ") ? " " : "") + "X-GM-RAW \"" + gmailSearchRaw + "\"";
      if (gmailSearchMsgId.length() > 0)
        args += (args.length() > 0 && !args.endsWith(" ") ? " " : "") + "X-GM-MSGID " + gmailSearchMsgId;
      if (gmailSearchThreadId.length() > 0)
        args += (args.length() > 0 && !args.endsWith(" ") ? " " : "") + "X-GM-THRID " + gmailSearchThreadId;
      String labels = this.gmailSearchLabels;
      if (labels.startsWith("("))
        labels = labels.substring(1);
      if (labels.endsWith(")"))
        labels = labels.substring(0, labels.length() - 1);
      if (labels.length() > 0)
        args += (args.length() > 0 && !args.endsWith(" ") ? " " : "") + "X-GM-LABELS " + labels;
    }
    return args;
  }
}
