/*
 * Runs the client side of an AMQP 1.0 connection on top of the socket transport that
 * ServerConnection provides. Public methods such as connect, beginSession, attachSender and
 * sendMessage store their arguments in fields and call performAction. performAction sends a frame
 * and then loops on doEvents until incoming frames move a state field. Received bytes enter
 * through onBytesReceived, which handles the 8-byte protocol headers and passes each parsed frame
 * to processFrame, and from there to handleSessionFrame and handleLinkFrame according to the
 * connection, session and link state. Sessions and links live in two Vectors that both paths
 * share. Several listener callbacks raised off ownerThread are queued in eventQueue and run later
 * on the owner thread.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

public class AmqpConnection extends ServerConnection {

  /**
   * Set only when the constructor's first argument implements AmqpConnectionListener. Otherwise it
   * stays null and every listener-forwarding callback in this class does nothing.
   */
  private AmqpConnectionListener listener;
  /**
   * Holds callbacks raised on a thread other than ownerThread until processEvents runs them on the
   * owner thread. It is created in the constructor, after clearState has run.
   */
  private PendingOperation eventQueue = null;
     
  // connection states
  private static final int Disconnected 	= -1;
  /**
   * A connect with SASL moves Connecting, AwaitingSaslHeader, AwaitingSaslMechanism,
   * AwaitingSaslOutcome, AwaitingAmqpHeader, AmqpHeaderExchanged, Negotiated and then Opened.
   * Without SASL it goes from Connecting straight to AwaitingAmqpHeader. A local close goes from
   * LocalClose to RemoteClose.
   */
  private static final int Connecting    		= 0;  
  private static final int AwaitingAmqpHeader    = 2;
  private static final int AmqpHeaderExchanged   = 3;
  private static final int Negotiated 			= 7; 
  private static final int Opened 				= 9; 
  private static final int LocalClose            = 11; 
  private static final int CloseReceived         = 12; 
  private static final int RemoteClose           = 13; 
  private static final int AwaitingSaslHeader    = 14; 
  private static final int AwaitingSaslMechanism = 15; 
  private static final int AwaitingSaslOutcome   = 17; 
  
  /**
   * Error codes carried by SqlException. sendFrame, flushPendingOutput and sendMessageNonBlocking
   * catch NonBlockingBusy and treat it as a write that would block rather than as a failure.
   */
  private static final int NonBlockingBusy    = 135;
  private static final int LogicalError		= 600;
  private static final int AuthenticationFail = 602;
  private static final int LinkCreditError    = 603;
  private static final int InvalidConnection  = 1117; 
  private static final int ArgumentError  	  = 202; 
  
  // actions performed by performAction
  private static final int aaConnect        = 0;
  private static final int aaBeginSession   = 1;
  private static final int aaAttachSender   = 2;
  private static final int aaAttachReceiver = 3;
  private static final int aaDetach         = 4;
  private static final int aaEndSession     = 5;
  private static final int aaClose          = 6;
  private static final int aaSendMessage    = 7;
  private static final int aaGetMessage     = 8;
  
  // link roles
  private static final int ltSender   = 0;
  /**
   * handleLinkFrame compares this value with att.isReceiver() ? 1 : 0, so the role value also
   * serves as the receiver flag that the peer sends.
   */
  private static final int ltReceiver = 1;
  
  // link states
  private static final int lsAttachClientSent = 1;
  /**
   * attachLink sets lsAttachClientSent and the peer's attach moves the link to lsAttached.
   * aaDetach sets lsDetachClientSent and the peer's detach moves it to lsDetached.
   */
  private static final int lsAttached         = 3;
  private static final int lsDetachClientSent = 4;
  private static final int lsDetached         = 6;
  
  // session states
  private static final int csBegin         = 1;
  /**
   * aaBeginSession sets csBegin once the begin is sent, and the peer's begin moves the session to
   * csMapped. aaEndSession sets csEndClientSent, and the peer's end moves it to csUnmapped.
   */
  private static final int csMapped        = 3;
  private static final int csEndClientSent = 4;
  private static final int csUnmapped      = 5;
  
  // sender settle modes
  private static final int dmUnsettled = 0;
  /**
   * With dmSettled, outgoing deliveries finish as soon as they are written. With dmMixed, each
   * delivery's pre-settled flag decides. With dmUnsettled, a delivery waits for the peer's
   * disposition.
   */
  private static final int dmSettled   = 1;
  private static final int dmMixed     = 2;
  
  // receive modes
  private static final int rmAutomatic = 0;
  /**
   * An rmSyncGet receiver link starts with zero credit and is fed one message per receiveMessage
   * call. rmAutomatic links refill their credit themselves inside handleLinkFrame.
   */
  private static final int rmSyncGet   = 1;
  
  // log levels
  private static final int slStatus = 1;
  /**
   * logAt drops any message whose severity is above getLogLevel. Frame hex dumps in logFrame need
   * slIO or higher.
   */
  private static final int slIO     = 3;
  
  // error condition scopes
  private static final int hltConnection = 0;
  /**
   * formatError and isKnownCondition take this scope to decide which extra error condition names,
   * besides the general list, count as known.
   */
  private static final int hltSession    = 1;
  private static final int hltLink       = 2;
  
  private static final int mvtBinary = 16;
  
  /**
   * The two protocol headers differ only in the fifth byte. onBytesReceived compares the first 8
   * buffered input bytes with each of them.
   */
  private static final byte[] AMQP_HEADER = new byte[] {'A', 'M', 'Q', 'P', 0, 1, 0, 0};
  private static final byte[] SASL_HEADER = new byte[] {'A', 'M', 'Q', 'P', 3, 1, 0, 0};
  
  /**
   * Compared with frame.getExtensionValue(). frameTypeName turns each code back into a name for
   * logs and errors.
   */
  private static final int sftEmpty        	 =  0;
  private static final int sftOpen        	 = 16;
  private static final int sftBegin         	 = 17;
  private static final int sftAttach      	 = 18;
  private static final int sftFlow        	 = 19;
  private static final int sftTransfer    	 = 20;
  private static final int sftDisposition  	 = 21;
  private static final int sftDetach      	 = 22;
  private static final int sftEnd            = 23;
  private static final int sftClose       	 = 24;
  private static final int sftSaslMechanisms =  64;
  private static final int sftSaslChallenge  =  66;
  private static final int sftSaslInit       =  65;
  private static final int sftSaslResponse   =  67;
  private static final int sftSaslOutcome    =  68;
  	  
  private String     userName      = "";
  private String     password      = "";
  private String     authorizationId      = "";
  
  /**
   * idleDeadline is the moment, in milliseconds, after which checkIdleTimeout closes the
   * connection; every incoming frame pushes it forward in processFrame. nextSendTime is when a
   * heartbeat becomes due; sendFrame pushes it forward on each send.
   */
  private long 						idleDeadline   = 0;
  private long 						nextSendTime   = 0;
  
  private String     containerId   = "";
  /**
   * The constructor calls clearState, which overwrites this with 0x7FFFFFFF, so the initializer
   * value is never seen once the constructor returns.
   */
  private long     maxFrameSize = 4294967295L;
  /**
   * Stays -1 until the peer's open frame arrives, then holds the smaller of our size and the
   * peer's. nextTransferFrame uses it only when it is positive.
   */
  private long     remoteMaxFrameSize = -1;
  
  private long     handleMax    = 4294967295L; 
  
  private int        channelMax   = 0xFFFF;
  /**
   * Stays -1 until the open exchange, then holds the smaller of channelMax and the peer's
   * channel-max. aaBeginSession compares the session count against it.
   */
  private int        remoteChannelMax   = -1;
  
  private int        authMode = 1;
  /**
   * The peer's idle timeout taken from its open frame, or -1 before that. When it is positive,
   * sendFrame schedules the next heartbeat half of this many milliseconds ahead.
   */
  private long        remoteIdleTimeout = -1;
  
  /**
   * Holds one of the connection state constants. It is written by performAction, onBytesReceived
   * and processFrame, and performAction's wait loops poll it.
   */
  private int        state   = Disconnected;
    
  /**
   * nextChannel and nextHandle are where nextChannelNumber and nextHandleNumber start searching
   * for a free number. clearState resets both to 0.
   */
  private int				 		nextChannel           = 0;
  /**
   * The number of seconds receiveMessage waits for a message. A value of 0 waits without limit.
   */
  private int						timeout 				 	 = 60;
  /**
   * aaAttachReceiver uses this as a new receiver link's receive mode. rmSyncGet also makes the
   * link start with zero credit.
   */
  private int						linkSettleMode	 		 = 0;
  private long 					nextHandle 					= 0;
  
  /**
   * True while an 8-byte protocol header is expected from the peer. onBytesReceived looks for a
   * header only when this is true and no frame parses.
   */
  private boolean                headerPending = false;
  private boolean              simplifiedJsonFormat = true;
  private boolean              generateMessageId = false;
  private boolean              decodeBinaryMessage = false;
  private String               binaryEncoding = "utf8";
  /**
   * Copied onto each new link. buildAttachFrame puts a nonzero value on the source terminus when
   * the source address is set, and otherwise on the target terminus.
   */
  private int        terminusDurability = 0;
  
  /**
   * Set while sendFrame writes a frame. Other senders wait on it, and on a nonempty outputBuffer,
   * so bytes from two frames never interleave.
   */
  private boolean              sending = false;
  /**
   * The "product" property from the peer's open frame. aaAttachReceiver compares it with one
   * product name to decide whether to wait for a flow reply.
   */
  private String             remoteProduct = "";
  
  /**
   * Cleared just before a new receiver link sends its first flow frame. handleLinkFrame sets it on
   * any link flow frame.
   */
  private boolean 				linkResponded = false;
  
  /**
   * These fields carry the public methods' arguments into performAction, which reads them instead
   * of taking parameters. Each public method writes them right before its performAction call.
   */
  private String                sessionName = ""; 
  private String     			linkName = "";
  private String     			linkAddress = "";
  
  /**
   * Templates copied into every new session and link. getProperty edits them, and
   * resetConnectionState resets them.
   */
  private SessionState        sessionDefaults  = new SessionState();
  private LinkState           linkDefaults = new LinkState();

  /**
   * Shared outcome record. For outgoing messages it is filled from the peer's disposition around
   * onTransferProgress and reset afterwards. For incoming messages it is reset and made editable
   * before onMessage, so the listener can set reject or modify details through getProperty, and
   * then it is sent in the disposition frame.
   */
  private DeliveryState errorState = new DeliveryState();
  /**
   * inputBuffer collects received bytes until a whole frame or header can be read. outputBuffer
   * holds the unsent tail of a frame after a partial, would-block write.
   */
  private ByteBuilder3 inputBuffer    = new ByteBuilder3();
  private ByteBuilder3 outputBuffer   = new ByteBuilder3();
  /**
   * deliveries holds outgoing deliveries that are not yet finished, and sendMessageBlocking waits
   * until its delivery leaves this Vector. incomingTransfers holds received deliveries whose final
   * transfer frame has not arrived.
   */
  private Vector deliveries = new Vector();
  private Vector incomingTransfers    = new Vector();

  /**
   * links covers every link across all sessions, while each SessionState also keeps its own link
   * list. removeLink and removeSession update both.
   */
  private Vector links 		   = new Vector();
  private Vector sessions 		   = new Vector();
  
  /**
   * receivingDelivery is the last fully assembled incoming message; it is set just before
   * onMessage so the listener can read it. sendingDelivery is the template the caller fills before
   * sendMessage, and each send copies it.
   */
  private AmqpDelivery receivingDelivery = null;
  private AmqpDelivery sendingDelivery   = null;
  
public AmqpConnection(Object obj, Object traceObj) {
		super(obj, traceObj);
		if (obj instanceof AmqpConnectionListener) listener = (AmqpConnectionListener) obj;
		
	    // clearState supplies the real defaults, replacing several field initializers, and ends
	    // with the connection state at Disconnected.
	    clearState();

	    eventQueue = new PendingOperation(this);

	    setTransportFlags(15);
}

@Override
public boolean isConnected() {
	// Requires both the protocol state Opened and a connected socket. It therefore stays false
	// during the header and SASL exchange even though the socket is already up, and aaConnect's
	// second wait loop relies on this.
	return (state == Opened) && super.isConnected();
}

@Override
public void setConnected(boolean value)
{
	// true reconnects to the stored host and port. false sends a close only when the connection is
	// fully open, and otherwise does nothing.
	if (value)
		connect(getRemoteHost(), getRemotePort());
	else
	{
		if (isConnected()) 
			closeConnection();
	}
}

public String getContainerId() { return containerId; }
public void setContainerId(String value) { containerId = value; }

public AmqpDelivery getReceivingDelivery() { return receivingDelivery; }
public AmqpDelivery getSendingDelivery() { return sendingDelivery; }

public void setSendingDelivery(AmqpDelivery value) { sendingDelivery = value; }

public Vector getIncomingTransfers() { return incomingTransfers; } 
public Vector getLinks() { return links; }

public long getMaxFrameSize() { return maxFrameSize; }
public void setMaxFrameSize(long value) { maxFrameSize = value; }

public long getHandleMax() { return handleMax; }
public void setHandleMax(long value) { handleMax = value; }

public int getChannelMax() { return channelMax; }
public void setChannelMax(int value) { channelMax = value; }

public int getAuthMode() { return authMode; }
public void setAuthMode(int value) { authMode = value; }

public String getPassword() { return password; }
public void  setPassword(String value) { password = value; }

public String getUserName() { return userName; }
public void  setUserName(String value) { userName = value; }

public Vector getSessions() { return sessions; }
public Vector getDeliveries() { return deliveries; }

public int getTimeout() { return timeout; }
public void setTimeout(int value) { timeout = value; }

public int getLinkSettleMode() { return linkSettleMode; }
public void setLinkSettleMode(int value) { linkSettleMode = value; }

public void setSimplifiedJsonFormat(boolean value) { simplifiedJsonFormat = value; }
public boolean isSimplifiedJsonFormat() { return simplifiedJsonFormat; }

public boolean isDecodeBinaryMessage() { return decodeBinaryMessage; }
public void setDecodeBinaryMessage(boolean value) { decodeBinaryMessage = value; }

public String getBinaryEncoding() { return binaryEncoding; }
public void setBinaryEncoding(String value) { binaryEncoding = value; }

/**
 * Reads or writes a named setting as text. Each branch returns the current value on a get and
 * stores the parsed value on a set. Every set that matches a branch falls through to return "",
 * and names that match no branch go to super.getProperty.
 */
@Override
protected String getProperty(PropertyRequest property) 
{ 
if (property.isName("ProtocolVersion"))
{
	if (property.isGet())
		return "1.0";
}
else
if (property.isName("LogLevel"))
{
	if (property.isGet())
		return getLogLevel() + "";
	else
		setLogLevel(property.getInt());
}
else
if (property.isName("MaxMessageSize"))
{
	if (property.isGet())
		return linkDefaults.getMaxMessageSize() + "";
	else
		linkDefaults.setMaxMessageSize(property.getLong());
}
else
if (property.isName("MaxFrameSize"))
{
	// The value is masked to 31 bits before it is stored. For example, a set of 4294967312
	// (0x100000010) stores 16.
	if (property.isGet())
		return getMaxFrameSize() + "";
	else
		setMaxFrameSize((int)(property.getLong() & 0x7FFFFFFF));
}
else
if (property.isName("MaxSessionCount"))
{
	if (property.isGet())
		return getChannelMax() + "";
	else
		setChannelMax(property.getInt());
}
else
if (property.isName("MaxLinkCountPerSession"))
{
	// Masked the same way as MaxFrameSize, so the stored handle limit never exceeds 0x7FFFFFFF.
	if (property.isGet())
		return getHandleMax() + "";
	else
		setHandleMax((int) (property.getLong() & 0x7FFFFFFF));
}
else
if (property.isName("DefaultSenderSettleMode"))
{	
	if (property.isGet())
		return linkDefaults.getSettleMode() + "";
	else
		linkDefaults.setSettleMode(property.getInt());
}
else
if (property.isName("SenderSettleMode") && property.isGet())
{	
	// Only a get reaches this branch, with the link name as its argument. A set of
	// SenderSettleMode matches none of the branches and goes on to super.getProperty.
	LinkState link = findLink(property.getArgument());
	if (link == null)
		throw new SqlException(ArgumentError, "No link named '" + property.getArgument() + "' exists.");
		
	return link.getSettleMode() + "";
}
else
if (property.isName("DefaultCredit"))
{
	if (property.isGet())
		return linkDefaults.getCredit() + "";
	else
		linkDefaults.setCredit((long) property.getInt());		
}
else
if (property.isName("DefaultIncomingWindow"))
{	
	if (property.isGet())
		return sessionDefaults.getIncomingWindow() + "";
	else
		sessionDefaults.setIncomingWindow((long) property.getInt());
}
else
if (property.isName("DefaultOutgoingWindow"))
{	
	if (property.isGet())
		return sessionDefaults.getOutgoingWindow() + "";
	else
		sessionDefaults.setOutgoingWindow((long) property.getInt());
}
else
if (property.isName("RejectErrorCondition"))
{	
	// These reject and modify settings write errorState. They matter while onMessage runs, before
	// handleLinkFrame sends the disposition built from errorState.
	if (property.isGet())
		return errorState.getErrorCondition();
	else
		errorState.setErrorCondition(property.getString());
}
else
if (property.isName("RejectErrorDescription"))
{	
	if (property.isGet())
		return errorState.getErrorDescription();
	else
		errorState.setErrorDescription(property.getString());
}
else
if (property.isName("ModifiedDeliveryFailed"))
{	
	if (property.isGet())
		return errorState.isDeliveryFailed() + "";
	else
		errorState.setDeliveryFailed(property.getBoolean());
}
else
if (property.isName("ModifiedUndeliverableHere"))
{	
	if (property.isGet())
		return errorState.isUndeliverableHere() + "";
	else
		errorState.setUndeliverableHere(property.getBoolean());
}
else
if (property.isName("ModifiedMessageAnnotations"))
{
	// The annotations are rendered in the simplified JSON form or the full one, depending on
	// simplifiedJsonFormat.
	if (property.isGet())
		return errorState.getMessageAnnotations(simplifiedJsonFormat);
	else
		errorState.setMessageAnnotations(property.getString());
}
else
if (property.isName("DefaultCreditThreshold"))
{	
	if (property.isGet())
		return linkDefaults.getCreditThreshold() + "";
	else
		linkDefaults.setCreditThreshold((long) property.getInt());
}
else
if (property.isName("SimplifiedJSONFormat"))
{
	if (property.isGet())
		return isSimplifiedJsonFormat() + "";
	else
		setSimplifiedJsonFormat(property.getBoolean());
}
else
if (property.isName("GenerateMessageId"))
{
	if (property.isGet())
		return generateMessageId + "";
	else
		generateMessageId = property.getBoolean();
}
else
if (property.isName("AuthorizationIdentity"))
{
	if (property.isGet())
		return authorizationId;
	else
		authorizationId = property.getString();
}
else
if (property.isName("DecodeBinaryMessage"))
{
	if (property.isGet())
		return isDecodeBinaryMessage() + "";
	else
		setDecodeBinaryMessage(property.getBoolean());
}
else
if (property.isName("BinaryMessageEncoding"))
{
	if (property.isGet())
		return getBinaryEncoding();
	else
		setBinaryEncoding(property.getString());
}
else
if (property.isName("TerminusDurability"))
{
	if (property.isGet())
		return terminusDurability + "";
	else
		terminusDurability = property.getInt();
}								
else

	return super.getProperty(property);

	// Reached after every set branch, and after a recognised name whose get or set has no matching
	// branch.
	return "";
}	

@Override
public void resetState()
{
  clearState();	
}

@Override
protected void clearState()
{
  // super.clearState runs first, and resetConnectionState runs last so that the per-connection
  // state ends at Disconnected.
  super.clearState();
  
  deliveries.clear();
  incomingTransfers.clear();

  userName      = "";
  password      = "";
  authorizationId = "";
  
  receivingDelivery = null;
  // A new template replaces the old one instead of being reset. Its owner is set again further
  // down.
  sendingDelivery = new AmqpDelivery();
  containerId   = "";
  
  // Both limits are capped to 31 bits here, matching the masking in getProperty.
  maxFrameSize = 0x7FFFFFFF;
  remoteMaxFrameSize = -1;
  handleMax    = 0x7FFFFFFF; 
  
  channelMax   = 0xFFFF;
  remoteChannelMax   = -1;
  authMode     = 1;
  remoteIdleTimeout = -1;
  nextChannel  = 0;
  nextHandle   = 0;
  headerPending = false;
  
  timeout = 60;
  
  linkSettleMode	 		 = 0;
  // The idle timeout is in seconds. buildOpenFrame multiplies it by 1000 and checkIdleTimeout
  // compares it against milliseconds.
  setIdleTimeout(60);
  
  errorState.reset();
  
  simplifiedJsonFormat = true;
  generateMessageId = false;  
  
  remoteProduct = "";
  linkResponded = false;
  
  sendingDelivery.setOwner(this);
  
  // The plain AMQP default port. updateDefaultPort switches it to 5671 when SSL is enabled.
  setRemotePort(5672);
  
  setTransportFlags(15);
  resetConnectionState();
}

/**
 * Called from clearState and onCloseEvent. It drops buffers, sessions, links and templates but
 * keeps user settings such as credentials. It restarts both idle timers from the current time so
 * that a fresh connect does not time out at once.
 */
private void resetConnectionState()
{
	inputBuffer.clear();
	
	outputBuffer.clear();
	linkDefaults.reset();  
	sessionDefaults.reset();
	
	links.clear();
	sessions.clear();

	idleDeadline = System.currentTimeMillis();
	nextSendTime = System.currentTimeMillis();
	
	state = Disconnected;
}

/**
 * Under lock, it first tries a graceful close through setConnected(false) and ignores any
 * SqlException from it. The socket is then closed whatever the outcome.
 */
@Override
public void disconnect() throws SqlException
{
	synchronized (lock)
	{ 
		try
		{
		  setConnected(false);
		}
		catch (SqlException e){}
		  closeSocket();
	}	
}

/**
 * Stores the target and runs aaConnect, which returns only after the peer's open frame arrives, or
 * throws.
 */
@Override
public void connect(String host, int port)
{
	setRemoteHost(host);
	setRemotePort(port);
	
	performAction(aaConnect);
}

/**
 * Sends a close frame and blocks until the peer's close is processed.
 */
@Override
public void closeConnection() throws SqlException
{
	performAction(aaClose);
}

/**
 * The duplicate name and session limit checks happen inside performAction, not here.
 */
public void beginSession(String name)
{
	this.sessionName	= name;
	
	performAction(aaBeginSession);
}

public void endSession(String name)
{
	if (findSession(name) == null)
		throw new SqlException(ArgumentError, "No session named '" + name + "' exists.");
	
	this.sessionName = name;
	
	performAction(aaEndSession);
}

/**
 * Checks that the session exists and that the link name is unused across all sessions. With a
 * session handle max of 2 and 2 links already present, 2 > 2 is false, so a third link is still
 * allowed.
 */
public void attachSender(String sessionName, String linkName, String linkAddress)
{
	SessionState session = findSession(sessionName);
	
	if (session == null)
		throw new SqlException(ArgumentError, "No session named '" + sessionName + "' exists.");
	
	if (findLink(linkName) != null)
		throw new SqlException(ArgumentError, "A link named '" + linkName + "' already exists.");
	
	if (session.linkCount() > session.getHandleMax())
		throw new SqlException(LinkCreditError, "The maximum number of links for this session has been reached.");
	
	this.sessionName	  = sessionName;
	this.linkName		  = linkName;
	this.linkAddress 	  = linkAddress;
	
	performAction(aaAttachSender);
}

/**
 * Makes the same checks as attachSender. The receiver's credit and receive mode are set up in
 * aaAttachReceiver.
 */
public void attachReceiver(String sessionName, String linkName, String linkAddress) 
{
	SessionState session = findSession(sessionName);
	
	if (session == null)
		throw new SqlException(ArgumentError, "No session named '" + sessionName + "' exists.");
	
	if (findLink(linkName) != null)
		throw new SqlException(ArgumentError, "A link named '" + linkName + "' already exists.");
	
	if (session.linkCount() > session.getHandleMax())
		throw new SqlException(LinkCreditError, "The maximum number of links for this session has been reached.");
	
	this.sessionName	  = sessionName;
	this.linkName		  = linkName;
	this.linkAddress 	  = linkAddress;
	

	performAction(aaAttachReceiver);
}

public void detachLink(String linkName)
{
	LinkState link = findLink(linkName);
	
	if (link == null)
		throw new SqlException(ArgumentError, "No link named '" + linkName + "' exists.");
	
	this.linkName = linkName;
	performAction(aaDetach);
}

/**
 * A link that is not ready throws NonBlockingBusy with the link's own block reason, so the caller
 * can retry once onReadyToSend fires.
 */
public void sendMessage(String linkName)
{
	LinkState link = findLink(linkName);
	
	if (link == null)
		throw new SqlException(ArgumentError, "No link named '" + linkName + "' exists.");
	
	if (link.getRole() != ltSender)
		throw new SqlException(ArgumentError, "The specified link is a receiver link and cannot send messages.");
	
	if (link.getState() != lsAttached)
		throw new SqlException(ArgumentError, "The specified link is not attached.");
	
	if (!link.isReady())
		throw new SqlException(NonBlockingBusy, link.getBlockReason());
	
	this.linkName = linkName;
	
	performAction(aaSendMessage);
}

/**
 * Valid only for rmSyncGet links. rmAutomatic links hand messages to onMessage as they arrive.
 */
public void receiveMessage(String linkName)
{
	LinkState link = findLink(linkName);
	
	if (link == null)
		throw new SqlException(ArgumentError, "No link named '" + linkName + "' exists.");
	
	if (link.getRole() != ltReceiver)
		throw new SqlException(ArgumentError, "The specified link is a sender link and cannot receive messages.");
	
	if (link.getState() != lsAttached)
		throw new SqlException(ArgumentError, "The specified link is not attached.");
	
	if (link.getReceiveMode() != rmSyncGet)
		throw new SqlException(ArgumentError, "The specified receiver link is operating in rmAutomatic (0) mode; " +
				"this method is only valid rmSyncGet (1) mode.");
	
	this.linkName = linkName;

	performAction(aaGetMessage);
}

/**
 * The owner is set again after the reset, in the same way clearState sets it.
 */
public void resetDeliveryState()
{
  sendingDelivery.reset();
  sendingDelivery.setOwner(this);
}

/**
 * Swaps the port only while it still holds the other default. For example, SSL on with 5672 gives
 * 5671, but a custom port such as 5000 stays unchanged.
 */
@Override
public void updateDefaultPort() {
	if (isSslEnabled() && getRemotePort()==5672) {
		setRemotePort(5671);
	}
	if (!isSslEnabled() && getRemotePort()==5671) {
		setRemotePort(5672);
	}
}

/**
 * Appends the new bytes, then loops. Each frame that Frame.parse returns goes to processFrame.
 * When none parses and a header is expected, the first 8 bytes are checked as a protocol header.
 * Any error is passed to reportError and ends the loop with the bytes left in the buffer.
 */
@Override
public void onBytesReceived(byte[] buffer, boolean autoAccept)
{
	inputBuffer.appendBytes(buffer);
	
	while (true)
	{
	    Frame frame = Frame.parse(inputBuffer);
	    
        if (frame != null)
        	processFrame(frame);
        else
        {
            // Stops to wait for more data when no header is expected or fewer than 8 bytes are
            // buffered.
            if (!headerPending || inputBuffer.size() < 8)
                break;

            byte[] header = inputBuffer.copyRange(0, 8);
            if (ByteBuilder3.equalsBytes(header, AMQP_HEADER))
            {
                // The AMQP header is accepted only while awaiting it. Moving to
                // AmqpHeaderExchanged releases aaConnect's first wait loop.
                if (state != AwaitingAmqpHeader)
                {
                    reportError(new SqlException(LogicalError, "Unexpected AMQP header."));
                    break;
                }
                
                state = AmqpHeaderExchanged;
                
                logDebug("Receive AMQP Header([" + "'A', 'M', 'Q', 'P', 0, 1, 0, 0" + "])", "Frame");
                logInfo("AMQP Header is exchanged.");
            }
            else if (ByteBuilder3.equalsBytes(header, SASL_HEADER))
            {
                // A SASL header that arrives while a plain AMQP header is expected means that our
                // authMode and the peer's authentication setup do not match.
                if (state == AwaitingAmqpHeader)
                {
                	reportError(new SqlException(AuthenticationFail, "Authentication failed (possible AuthScheme mismatch)."));
                    break;
                }
                if (state != AwaitingSaslHeader)
                {
                    reportError(new SqlException(LogicalError, "Unexpected SASL header."));
                    break;
                }
                
                state = AwaitingSaslMechanism;
                logDebug("Receive SASL Header([" + "'A', 'M', 'Q', 'P', 3, 1, 0, 0" + "])", "Frame");
                logInfo("SASL Header is exchanged.");
            }
            else
            {
                reportError(new SqlException(LogicalError, "Invalid AMQP header."));
                
                break;
            }

            // After a header, its 8 bytes are dropped and the loop continues, so a frame that
            // arrived in the same read is still parsed.
            headerPending = false;
            inputBuffer.removeRange(0, 8);
                  
            if (inputBuffer.size() == 0) break;
        }
	}
}

/**
 * Off the owner thread, the call is queued and blocks until the queue drains. On the owner thread
 * it calls the listener with the link's position in links, or -1 once the link is gone.
 */
public void notifyLinkFlow(String linkName)
{
  if (ownerThread != null && CoreUtils.currentThread() != ownerThread)
  {
    eventQueue.queueLinkFlow(linkName);
    waitForEvents();
    return;
  }
	
  if (listener != null)
    listener.onReadyToSend(linkName, indexOfLink(linkName));  
}

/**
 * An OK status is forwarded only after the connection is fully open. aaConnect raises it itself
 * once isConnected turns true. Every non-OK status is always forwarded, and this callback is never
 * queued.
 */
@Override
public void onStatus(int StatusCode, String StatusText)
{
  if (listener != null)
  {
  	if (StatusCode == 0 && StatusText.equals("OK"))
  	{
  		if (!isConnected()) return;
  	}  		
  	
  	listener.onConnected(StatusCode, StatusText);
  }
}

@Override
public void onEvent(String label, int value, String text, String extra)
{
  if (listener != null)
    listener.onConnectionStatus(label, value, text);
}

/**
 * Per-connection state is reset before the listener runs, so during onDisconnected the session and
 * link lists are already empty.
 */
@Override
public void onCloseEvent(int StatusCode, String StatusText)
{
  resetConnectionState();
  
  if (listener != null)
    listener.onDisconnected(StatusCode, StatusText);
}

/**
 * Queued like the other callbacks when raised off the owner thread. handleSessionFrame and
 * handleLinkFrame use it for malformed dispositions without throwing.
 */
@Override
public void onFault(int FaultCode, String FaultText)
{
  if (ownerThread != null && CoreUtils.currentThread() != ownerThread)
  {
    eventQueue.queueFault(FaultCode, FaultText);
    waitForEvents();
    return;
  }
	
  if (listener != null)
  {
    listener.onError(FaultCode, FaultText);
  }
}

/**
 * If the leftover bytes still cannot be flushed, it returns without notifying any link. Otherwise
 * each link for which updateState(3) returns true gets a flow notification.
 */
@Override
public void notifyPendingLinks()
{
  try { flushPendingOutput(); }
  catch (SqlException e) { return; }
  
  for (int i=0; i < links.size(); i++)
  {
    LinkState link = (LinkState) links.get(i);
    if (link.updateState(3))
      notifyLinkFlow(link.getLinkName());
  }
}

@Override
public void onLog(int severity, String encoding, String socketEncoding)
{
  if (listener != null)
    listener.onLog(severity, encoding, socketEncoding);
}

/**
 * pattern is an out parameter. The listener writes the chosen outcome into pattern[0], and
 * handleLinkFrame reads it after this returns to build the disposition.
 */
public void onMessage(String sessionName, String linkName, String messageId, int[] pattern)
{
  if (ownerThread != null && CoreUtils.currentThread() != ownerThread)
  {
    eventQueue.queueMessage(sessionName, linkName, messageId, pattern);
    waitForEvents();
    return;
  }
  
  if (listener != null)
    listener.onMessageIn(sessionName, indexOfSession(sessionName), linkName, indexOfLink(linkName), 
      messageId, pattern);  
}

public void onLinkAck(String sessionName, String linkName, String messageId)
{
  if (ownerThread != null && CoreUtils.currentThread() != ownerThread)
  {
    eventQueue.queueLinkAck(sessionName, linkName, messageId);
    waitForEvents();
    return;
  }
  
  if (listener != null)
    listener.onMessageOut(sessionName, indexOfSession(sessionName), linkName, indexOfLink(linkName), 
      messageId);  
}

public void onTransferProgress(String sessionName, String linkName, String messageId, 
  int TotalLength, int SentLength)
{
  if (ownerThread != null && CoreUtils.currentThread() != ownerThread)
  {
    eventQueue.queueTransferProgress(sessionName, linkName, messageId, TotalLength, SentLength);
    waitForEvents();
    return;
  }
  
  if (listener != null)
    listener.onMessageOutcome(sessionName, indexOfSession(sessionName), linkName, indexOfLink(linkName), 
      messageId, TotalLength, SentLength);  
}

/**
 * Signals the lock and then polls in 20 ms steps until the event queue reports done or a pending
 * error is recorded.
 */
@Override
protected void waitForEvents() 
{    
  CoreUtils.signal(lock);
  
  while (pendingError == null &&
         !eventQueue.isDone())
    CoreUtils.waitOn(lock, 20);
}

@Override
protected void processEvents(int timeout)
{
  super.processEvents(timeout);
  // Events queued by other threads run here, on the owner thread.
  if (CoreUtils.currentThread() == ownerThread)
    eventQueue.runPending();
}

/**
 * Runs events first, then under lock does three things. It pushes each link's pending delivery one
 * step further without blocking. It sends a close with an error and throws 201 once our idle
 * deadline has passed; for example, with a 60 s timeout that is 61 s after the last frame. It
 * sends a heartbeat once nextSendTime has passed.
 */
@Override
public void checkIdleTimeout() throws SqlException{
	doEvents();
	
	synchronized (lock)
	{
		if (isConnected())
		{
			for (int i = 0; i < links.size(); i++)
			{
				AmqpDelivery delivery = ((LinkState)links.get(i)).getPendingDelivery();
				
				if (delivery != null)
					sendMessageNonBlocking(delivery);
			}
	
			if (getIdleTimeout() > 0 &&  
					System.currentTimeMillis() > idleDeadline)
			{    
				Frame frame = buildCloseFrame();
				((CloseFrame) frame.getExtension()).setError(
						new AmqpError(
								"amqp:resource-limited-exceeded",
								"Idle timeout; the AMQP peer has not been heard from in over " + getIdleTimeout() + " seconds."));
	
				sendFrame(frame);

				throw new SqlException(201, "Idle timeout; the AMQP peer has not been heard from in over " + getIdleTimeout() + " seconds.");
			}
	
			if (remoteIdleTimeout > 0 &&
					System.currentTimeMillis() >= nextSendTime)
			{
				Frame frame = buildHeartbeatFrame();
	
				sendFrame(frame); 
			}
		}
	}
}

/**
 * Every action except connect requires a fully open connection. The whole action runs under lock,
 * and most actions block in doEvents loops until processFrame records the peer's reply.
 */
private void performAction(int action) {
	if (action != aaConnect)
		if (!isConnected())
			throw new SqlException(InvalidConnection, "Action impossible while not connected.");
	
	synchronized (lock) 
	{
		switch (action) 
		{
			case aaConnect:
			{
					if (isConnected())
						throw new SqlException(104, "Already connected. To reconnect, close the current connection first.");
					
					// During the handshake the connect timeout takes priority. Failing that, a
					// blocking timeout of 0 is raised to 60. The saved value comes back in the
					// finally block.
					int savedTimeout = getBlockingTimeout();
			  		if (getConnectTimeout() > 0)
			  			setBlockingTimeout(getConnectTimeout());
			  		else
			  			if (getBlockingTimeout() == 0)
			  				setBlockingTimeout(60);
			  		
					try
					{
						// Opens the socket through the base class. headerPending is then set so
						// that onBytesReceived checks incoming bytes for the peer's header.
						super.setConnected(true);
						
						state = Connecting;
						headerPending = true;
						
						// without SASL, the AMQP header is sent right away
						if (authMode == 0)
						{
							logDebug("Sending AMQP header: [" + "'A', 'M', 'Q', 'P', 0, 1, 0, 0" + "].", "Frame");
           
			                sendBytes(AMQP_HEADER);
			             
			                logInfo("AMQP header sent."); 
			                
			                state = AwaitingAmqpHeader;
						}
						else
						{
							logDebug("Sending SASL header: [" + "'A', 'M', 'Q', 'P', 3, 1, 0, 0" + "].", "Frame");
           
			                sendBytes(AmqpConnection.SASL_HEADER);
			             
			                logInfo("SASL header sent."); 
			                
			                state = AwaitingSaslHeader;
						}
						
						// Ends once onBytesReceived has accepted the peer's AMQP header. In SASL
						// mode this follows the mechanisms and outcome frames that processFrame
						// handles.
						while (state != AmqpHeaderExchanged) 
						{
							doEvents();
							if (!super.isConnected()) 
								throw new SqlException(1120, "Connection dropped by remote host.");
						}
						
						// Our open frame goes out first. processFrame's Negotiated case then takes
						// the peer's open and sets Opened, which ends the next loop.
						sendFrame(buildOpenFrame());
						
						state = Negotiated;
						
						while (!isConnected()) 
						{
							doEvents();
							if (!super.isConnected())
								throw new SqlException(1120, "Connection dropped by remote host.");
						}
						
						onEvent("Connected to AMQP peer.", 0, "OK", "");
						onStatus(0, "OK");
					}
					catch (SqlException e)
					{
						// On any failure the state returns to Disconnected and listeners see a
						// disconnect event before the exception is rethrown.
						state = Disconnected;
					
						onEvent("Disconnected from AMQP server.", e.getErrorCode(), e.getMessage(), "");
						
						throw e;
					}
					finally
					{
						setBlockingTimeout(savedTimeout);
					}
					
			  		break;
			}
		  	  
		  	case (aaBeginSession):
		  	{
		          if (findSession(sessionName) != null)
		            throw new SqlException(ArgumentError, "A session named '" + sessionName + "' already exists.");      
		          
		          // remoteChannelMax is the smaller of ours and the peer's. For example, if it is
		          // 0, the first session (count 0) is allowed and the second (count 1 > 0) is
		          // refused.
		          if (sessions.size() > remoteChannelMax)
		            throw new SqlException(LinkCreditError, "The maximum number of sessions has been reached.");
		    
		          SessionState session = new SessionState();
		          session.copyFrom(sessionDefaults);
		          session.setLabel(sessionName);
		          // The session is added only after its begin frame is sent. The loop waits for
		          // handleSessionFrame to see the peer's begin and set csMapped.
		          session.setLocalChannel(nextChannelNumber());
		          sendFrame(buildBeginFrame(session));
		          session.setState(csBegin);
		          sessions.add(session);
	
		          while (session.getState() != csMapped) doEvents(); 
			  
		  		break;
		  	}

		  	case (aaAttachReceiver):
		  	{
		          // attachReceiver has already checked that the session exists, so the lookup is
		          // treated as non-null.
		          SessionState session = findSession(sessionName);
		          
		          LinkState link = new LinkState();
		          link.copyFrom(linkDefaults);
		          link.setChannel(session.getLocalChannel());
		          link.setLinkName(linkName);
		          link.setHandle(nextHandleNumber());
		          link.setRole(ltReceiver);
		          link.setSourceAddress(linkAddress);
		          
		          link.setDurability(terminusDurability);
		          
		          // An rmSyncGet link attaches with zero credit, so the peer sends nothing until
		          // receiveMessage grants one credit.
		          if (linkSettleMode == rmSyncGet)
		            link.setCredit(0L); 
		          link.setReceiveMode(linkSettleMode);
		          
		          link.setSession(session);
		          
		          links.add(link);
		          session.addLink(link);
		          
		          // Blocks until the peer's attach arrives. If it fails, the link is removed from
		          // both lists and the error is rethrown.
		          attachLink(link, true);
		          
		          
		          // The first flow frame grants the link's initial credit. For a peer whose open
		          // frame named one particular product, the call then waits, checking the idle
		          // timeout, until any link flow frame sets linkResponded.
		          linkResponded = false;
		          sendFrame(buildFlowFrame(session, link));
		          if (TextCodec.equalsIgnoreCase(remoteProduct, "RabbitMQ"))
		          {
		        	  while (!linkResponded) 
		        	  {
		        		  checkIdleTimeout();
			          }
		          }
		          
		          break;
		  	}
		  	
		  	case (aaAttachSender):
		  	{
		          // A sender link sends no flow of its own here. Its credit arrives in the peer's
		          // flow frame and is handled in handleLinkFrame.
		          SessionState session = findSession(sessionName);
		           
		          LinkState link = new LinkState();
		          link.copyFrom(linkDefaults);
		          link.setChannel(session.getLocalChannel());
		          link.setLinkName(linkName);
		          link.setHandle(nextHandleNumber());
		          link.setRole(ltSender);
		          link.setTargetAddress(linkAddress);
		          
		          link.setDurability(terminusDurability);
		          
		          link.setSession(session);
		          
		          links.add(link);
		          session.addLink(link);
		          
		          attachLink(link, true);
		          
		          break;
		  	}
		  	  
		  	case aaDetach:
		  	{
	          // The link is removed from both lists only after the peer's detach confirms it,
	          // which handleLinkFrame reports by setting lsDetached.
	          LinkState link = findLink(linkName);
	          sendFrame(buildDetachFrame(link));
	          link.setState(lsDetachClientSent);
	          
	          while (link.getState() != lsDetached)
	            doEvents();
	    
	          removeLink(link);
	    
			  break;
		  	}

		  	case aaEndSession:
		  	{
	          // The session is removed after the peer's end arrives, and removeSession also drops
	          // its links from links.
	          SessionState session = findSession(sessionName);
	          sendFrame(buildEndFrame(session.getLocalChannel()));
	          session.setState(csEndClientSent);
	    
	          while (session.getState() != csUnmapped)
	             doEvents();
	    
	          removeSession(session);
	    
			  break;
		  	}
		  	  
		  	case aaClose:
			  // handleLinkFrame is not involved here. processFrame's LocalClose case sets
			  // RemoteClose when the peer's close frame arrives, which ends this loop.
			  sendFrame(buildCloseFrame());
			  
			  state = LocalClose;
			  
			  while (state != RemoteClose)
				  doEvents();
			  
			  break;
			  
		  	case aaSendMessage:
		  	{
			  // The delivery is a copy of sendingDelivery, so the caller can change the template
			  // straight away. It is registered with its session so that findPacket can match
			  // later dispositions by id.
			  LinkState link = findLink(linkName);
	          if (generateMessageId)
	            sendingDelivery.setMessageId(newRandomId());
	          
	          AmqpDelivery delivery = new AmqpDelivery();
	          delivery.copyFrom(sendingDelivery);
	          delivery.setSession(link.getSession()); 
	          delivery.setLink(link);
	          delivery.getSession().addPacket(delivery);
	          delivery.setDirection(1);
	          deliveries.add(delivery);
	          // A positive blocking timeout selects the blocking path. Otherwise only the first
	          // frame goes out now, and checkIdleTimeout continues the delivery later.
	          if (getBlockingTimeout() > 0)
	        	sendMessageBlocking(delivery);
	          else
	            sendMessageNonBlocking(delivery);
			 
			  break;
		  	}
			  
		  	case aaGetMessage:
		  	{
	          LinkState link1 = findLink(linkName);       
	          // Grants exactly one credit with drain off, then waits until the link's credit is no
	          // longer positive. For example, a timeout of 5 gives a deadline 5000 ms ahead.
	          link1.setCredit(1L);
	          link1.setDrain(false);
	          // send flow frames to notify peer.
	          sendFrame(buildFlowFrame(link1.getSession(), link1));
	      
	          long endOfWait = (timeout == 0) ? Long.MAX_VALUE : System.currentTimeMillis() + timeout * 1000;
	      
	          while (System.currentTimeMillis() < endOfWait &&
	                 link1.getCredit() > 0)
	            checkIdleTimeout();
	      
	          // When the wait times out, a drain flow asks the peer to use up or return the
	          // credit. The call waits for the credit to reach zero and then throws 201.
	          if (link1.getCredit() > 0)
	          {
	                // on timeout, drain the link credit and throw an exception
	                link1.setDrain(true);
	                sendFrame(buildFlowFrame(link1.getSession(), link1));
	          
	                while (link1.getCredit() > 0)
	                  checkIdleTimeout();
	          
	                throw new SqlException(201, 
	                							"Fetch message timeout; did not receive a message from the AMQP peer.");
	          }
	          
		  		break;
		  	}
		  	
		  	default:
		  		break;
		}
	}
}
  
/**
 * Waits in 20 ms steps until no other write is running and no leftover bytes remain, then writes
 * the whole frame. If a would-block write has sent some bytes, the tail is kept in outputBuffer
 * and the call returns normally. For example, if 600 of 1000 bytes are sent, the last 400 are
 * kept. A would-block with no bytes sent is rethrown.
 */
private void sendFrame(Frame frame)
{  
	  synchronized (lock) // this may have been locked above already
	  {
	      while (sending || outputBuffer.size() > 0)
		          CoreUtils.waitOn(lock, 20);
	      
	      sending = true;
	      
	      flushPendingOutput();
	      
	      try
	      {
	          sendBytes(frame.toBytes());
	      }
	      catch (SqlException e)
	      {
	          // Every link's state is updated on a would-block, so links report themselves as busy
	          // until notifyPendingLinks runs.
	          if (e.getErrorCode() == NonBlockingBusy)
	        	  for (int i = 0; i < links.size(); i++)
		          	  ((LinkState)links.get(i)).updateState(2);
	          
	          if (e.getErrorCode() == NonBlockingBusy &&
	              super.getBytesSent() > 0)
	          {
	              // Store bytes not sent
	              byte[] frameBuffer = frame.toBytes();
	              outputBuffer.appendRange(frameBuffer, getBytesSent(), frameBuffer.length);
	              
	              logInfo("TCP would block. " + getBytesSent() + " out of " + frameBuffer.length + " bytes sent successfully.");
	          
	          }
	          else
	          {
	              logDebug("Failed to send frame.", "Frame");
	              throw e;
	          }
	      }
	      finally
	      {
	          sending = false;
	      }
	    
	      // Schedules the next heartbeat at half the peer's idle timeout. For example, a timeout
	      // of 30000 puts it 15000 ms after this send.
	      if (remoteIdleTimeout > 0)
	          nextSendTime = System.currentTimeMillis() + (remoteIdleTimeout / 2);
	      
	      logFrame(frame, true);
	  }
}

/**
 * Does nothing when outputBuffer is empty. In non-blocking mode it throws NonBlockingBusy before
 * touching the buffer if the socket is not writable. On a partial write the unsent tail goes back
 * into the buffer, and every failure is rethrown.
 */
private void flushPendingOutput() 
{
  if (outputBuffer.size() == 0)
    return;

  if (getBlockingTimeout() == 0 && !super.isWritable())
    throw new SqlException(NonBlockingBusy, "Operation would block.");

  byte[] bytesToSend = outputBuffer.toByteArray();
  outputBuffer.clear();

  try
  {
    sendBytes(bytesToSend);
    logInfo("Successfully sent all " + bytesToSend.length + " leftover bytes.");
  }
  catch (SqlException e)
  {
      if (e.getErrorCode() == NonBlockingBusy &&
          getBytesSent() > 0)
      {
          outputBuffer.appendRange(bytesToSend, getBytesSent(), bytesToSend.length);
          logInfo("Successfully sent " + getBytesSent() + " leftover bytes; " +
                  outputBuffer.size() + " bytes still remain.");  
      }

      throw e;
  }
}

/**
 * Each frame pushes the idle deadline one second past the idle timeout. Dispatch depends on the
 * connection state. Any SqlException raised while handling the frame goes to reportError and is
 * not thrown back to onBytesReceived.
 */
private void processFrame(Frame frame) 
{      
  if (getIdleTimeout() > 0)
    idleDeadline = System.currentTimeMillis() + (getIdleTimeout() + 1) * 1000;
  
  logFrame(frame, false);
  
  synchronized (lock) 
  {
	  try
	  {
		  switch (state) {
		 	  case Negotiated: {
		 		  expectFrame(frame, sftOpen);
	
		 		 OpenFrame open = (OpenFrame) frame.getExtension();  
		 	    	
		 		 // Each negotiated limit is the smaller of ours and the peer's. For example, with
		 		 // ours at 0xFFFF and the peer's at 255, remoteChannelMax becomes 255.
		 		 remoteChannelMax = open.getChannelMax() > channelMax ? channelMax : open.getChannelMax();
		 		 remoteMaxFrameSize = open.getMaxFrameSize() > maxFrameSize ? maxFrameSize : open.getMaxFrameSize();
		 		 remoteIdleTimeout = open.getIdleTimeOut();
		 		 Hashtable props = open.getProperties();
		 		 if (props != null && CoreUtils.mapGet(props, "product") != null)
		 			 remoteProduct = (String) CoreUtils.mapGet(props, "product");
		 
		 		 state = Opened;
		 		 break;
		 	  }
		 	  case Opened: {
		 		 long ft = frame.getExtensionValue();
	
		 		 // Session-level frames are handled by their session
		 		 if (ft == sftFlow || ft == sftTransfer ||
		 			 ft == sftDetach || ft == sftAttach || ft == sftDisposition ||
		 			 ft == sftEnd || ft == sftBegin) 
		 		 {
		 	    	
		 		 	SessionState targetSession = null;
		 	    	
		 		 	// The peer's begin reply names our channel in its remote-channel field, so it
		 		 	// is matched by local channel. Every other session frame is matched by the
		 		 	// channel the peer sends on, which was stored when the begin arrived.
		 		 	if (ft == sftBegin) 
		 		 	{	
		 		 		int channelNo = ((BeginFrame)frame.getExtension()).getRemoteChannel();
		 		 		targetSession = findSessionByLocalChannel(channelNo);
		 	         
		 		 		if (targetSession == null)
		 		 			throw new SqlException(LogicalError, "No session with local channel Id '" + channelNo + "' exists.");
		 		 	} 
		 		 	else 
		 		 	{
		 		 		targetSession = findSessionByRemoteChannel(frame.getChannel());
		 	         
		 		 		if (targetSession == null)
		 		 			throw new SqlException(LogicalError, "No session with remote channel Id '" + frame.getChannel() + "' exists.");
		 		 	}
		 	              
		 		 	handleSessionFrame(targetSession, frame);
		                
			   	 	return;
		 		 } else if (ft == sftEmpty) {
		 		 	// An empty frame from the peer is answered with a heartbeat of our own.
		 		 	sendFrame(buildHeartbeatFrame());
		        } else if (ft == sftClose) {
			  		// A close started by the peer is answered with a close, and sessions and links
			  		// are dropped. Only a close without an error moves the state to RemoteClose; a
			  		// close with an error is reported as an exception instead.
			  		sendFrame(buildCloseFrame());
		    		
		    		super.setConnected(false);
		    	  
		    		sessions.clear();
		    		links.clear();
		    		
		    		AmqpError error = ((CloseFrame) frame.getExtension()).getError();
	    
		    		if (error == null) {
		    			onEvent("Disconnected from AMQP peer.", 0, "OK", "");		    			
		    			onCloseEvent(0, "OK");
		    			
		    			state = RemoteClose;
		    		} else
		    			throw new SqlException(LogicalError, formatError(error, hltConnection));
		    	}
			    break;
		   	 }
			case LocalClose: {
		   		// While waiting for the peer's close, every other frame is ignored.
		   		if (frame.getExtensionValue() != sftClose) break;
	
		   		super.setConnected(false);
		   		sessions.clear();
		   		links.clear();
			   
		   		AmqpError error = ((CloseFrame)frame.getExtension()).getError();
		         
		   		if (error == null) {
		   			onEvent("Disconnected from AMQP peer.", 0, "OK", "");
		   			onCloseEvent(0, "OK");
		   			state = RemoteClose;
		   		} else
		   			throw new SqlException(LogicalError, formatError(error, hltConnection));
		   		break;
			}
		    case CloseReceived: case RemoteClose:
		       // Connection is closing: ignore all incoming frames for it
		       break;
		    // Checks that the mechanism chosen by authMode is offered, then sends the SASL init
		    // frame and waits for the outcome.
		    case AwaitingSaslMechanism:
			  {
		          expectFrame(frame, sftSaslMechanisms);
		          SaslMechanismsFrame mechanisms = (SaslMechanismsFrame) frame.getExtension();
		          
		          checkSaslMechanisms(mechanisms.getMechanisms());
		          
		          sendFrame(buildSaslInit());
		          
		          state = AwaitingSaslOutcome;
				}
			  break;
		    case AwaitingSaslOutcome:
			  {
		          expectFrame(frame, sftSaslOutcome);
		          int code = ((SaslOutcomeFrame)frame.getExtension()).getCode();
		          // A code of 0 means success. Any other code becomes an AuthenticationFail with
		          // the text from saslErrorMessage.
		          if (code != 0)
		        	  throw new SqlException(AuthenticationFail, saslErrorMessage(code));
		          
		          // After SASL succeeds, the AMQP header is sent and headerPending is raised
		          // again, so onBytesReceived checks the peer's next 8 bytes as a header.
		          headerPending = true;
		          sendBytes(AMQP_HEADER);
		          
		          state = AwaitingAmqpHeader;
		          break;
			  }
		    default:
		       // Any frame that arrives in a state not handled above, such as Connecting or
		       // AwaitingAmqpHeader, is a protocol error.
		       throw new SqlException(LogicalError, "AMQP protocol error.");
		  }
	  } 
	  catch (SqlException e) 
	  {
			  reportError(e);
	  }		  
  }
		  
}

/**
 * Dispatches a session frame by the session's state. Begin replies map the session, mapped
 * sessions route link frames and handle flow and end, and a session whose end was sent waits only
 * for the peer's end.
 */
private void handleSessionFrame(SessionState session, Frame frame) 
{    
  switch (session.getState())
  {
    case csBegin:
      {
        expectFrame(frame, sftBegin);
    
        // From now on the channel the peer sends on identifies this session in processFrame.
        session.setRemoteChannel(frame.getChannel());
        BeginFrame bnd = (BeginFrame) frame.getExtension();
        
        // Our next expected incoming transfer id is the peer's next-outgoing-id.
        session.setNextIncomingId(bnd.getNextOutgoingId());
        session.setRemoteIncomingWindow(bnd.getIncomingWindow());
        session.setRemoteOutgoingWindow(bnd.getOutgoingWindow());
        // The session's handle limit is the smaller of ours and the peer's; a peer that sends none
        // allows the most, so ours stays.
        if (bnd.hasElement(4)) session.setHandleMax(bnd.getHandleMax() > session.getHandleMax() ? session.getHandleMax() : bnd.getHandleMax());
        
        session.setState(csMapped);
      }
      break;
    case csMapped:
      {
        long ft = frame.getExtensionValue();
        // An attach is matched by link name, because the peer's handle is not known before it
        // arrives. A detach is matched by our handle through the session's own list.
        if (ft == sftAttach || ft == sftDetach)
        {
          LinkState link = null;
          
          if (ft == sftAttach)
          {
            AttachFrame attach = (AttachFrame) frame.getExtension();
            link = findLink(attach.getName());
            
            if (link == null)
              throw new SqlException(LogicalError, "No link with name '" + attach.getName() + "' exists.");
          }
          
          if (ft == sftDetach)
          {
            long handle = ((DetachFrame)frame.getExtension()).getHandle();
            link = session.findLink(handle);
            
            if (link == null)
              throw new SqlException(LogicalError, "No link with handle '" + handle + "' exists.");
          }
          
          handleLinkFrame(session, link, frame);
        }
        else if (ft == sftFlow)
        {
          logInfo("Flow frame received; updating state for session '" + session.getLabel() + "'.");
          FlowFrame flow = (FlowFrame) frame.getExtension();
          if (flow.hasNextOutgoingId())
            session.setNextIncomingId(flow.getNextOutgoingId());     

          if (flow.hasOutgoingWindow())
            session.setRemoteOutgoingWindow(flow.getOutgoingWindow());        
    
          if (!flow.hasNextIncomingId()) // next-incoming-id missing
            throw new SqlException(LogicalError, "Malformed flow frame received; the 'next-incoming-id' field is missing.");
          
          // The remaining window is next-incoming-id plus incoming-window minus our
          // next-outgoing-id. For example, 100 + 50 − 120 leaves room for 30 more transfers.
          session.setRemoteIncomingWindow(flow.getNextIncomingId() + flow.getIncomingWindow() - session.getNextOutgoingId());
    
          for (int i=0; i < session.linkCount(); i++)
          {
            LinkState link = session.getLink(i);
            if (link.updateState(1))
              notifyLinkFlow(link.getLinkName());
          }
    
          // When the flow also carries a handle, it targets one link, which handles its own credit
          // update as well.
          if (flow.hasElement(4))
            handleLinkFrame(session, session.findLink(flow.getHandle()), frame);
        }
        else if (ft == sftDisposition)
        {
          // Covers the range from first to last, or first alone when last is absent. Each delivery
          // is routed to its own link. An unknown id raises a fault and stops processing.
          long firstId = ((DispositionFrame)frame.getExtension()).getFirst();
          long lastId = firstId;
          
          if (((DispositionFrame)frame.getExtension()).hasLast())
            lastId = ((DispositionFrame)frame.getExtension()).getLast();
            
          AmqpDelivery delivery;
          for (long id = firstId; id <= lastId; id++)
          {
            delivery = session.findPacket(id);
            
            if (delivery == null)
            {
              onFault(LogicalError, "Malformed disposition frame received.");
              return;
            }
            handleLinkFrame(session, delivery.getLink(), frame);
          }
        }
        else if (ft == sftTransfer)
        {
          handleLinkFrame(session, session.findLink(((TransferFrame)frame.getExtension()).getHandle()), frame);
        }
        else if (ft == sftEnd)
        {
          // When the peer ends the session, the session answers, unmaps and is removed. Any error
          // the peer sent is thrown only after this cleanup.
          sendFrame(buildEndFrame(session.getLocalChannel()));
          
          AmqpError remoteError = ((EndFrame)frame.getExtension()).getError();

          session.setState(csUnmapped);
          removeSession(session);
          
          if (remoteError != null)
            throw new SqlException(LogicalError, formatError(remoteError, hltSession));
        }
      }
      break;
    case csEndClientSent:
      {
        // While waiting for the peer's end, every other session frame is dropped.
        if (frame.getExtensionValue() != sftEnd) return;
        
        AmqpError remoteError = ((EndFrame)frame.getExtension()).getError();      
        
        if (remoteError != null)
          throw new SqlException(LogicalError, formatError(remoteError, hltSession));
        
        session.setState(csUnmapped);
      }   
      break;
    default:
      break;
    }
  }
     
/**
 * Dispatches a link frame by the link's state. It finishes attaches, handles credit, dispositions,
 * transfers and detaches on attached links, and waits for the peer's detach after ours is sent.
 */
private void handleLinkFrame(SessionState session, LinkState link, Frame frame) 
{ 
  switch (link.getState())
  {
    case lsAttachClientSent:
      {
        expectFrame(frame, sftAttach);
        
        AttachFrame att = (AttachFrame) frame.getExtension();
        
        if (!link.getLinkName().equals(att.getName()))
          throw new SqlException(LogicalError, "Malformed attach frame; the local and remote link names do not match.");
        
        link.setRemoteHandle(att.getHandle());
        
        // The peer's role must be the opposite of ours. For example, our sender (0) needs the
        // peer's attach to have its receiver flag set, which gives 1.
        if ((att.isReceiver() ? 1 : 0) == link.getRole())
          throw new SqlException(LogicalError, "Malformed attach frame; the local and remote link roles are the same.");
    
        // The message size limit becomes the smaller of ours and the peer's.
        if (att.hasMaxMessageSize())
          link.setMaxMessageSize(att.getMaxMessageSize() > link.getMaxMessageSize() ? link.getMaxMessageSize() : att.getMaxMessageSize());
    
        // A receiver adopts the sender's addresses and initial delivery count. For a sender, an
        // attach without a terminus means the remote node does not exist.
        if (link.getRole() == ltReceiver)
        {
          if (att.hasSourceAddress())
            link.setSourceAddress(att.getSourceAddress());     
          if (att.hasTargetAddress())
            link.setTargetAddress(att.getTargetAddress());
          if (att.hasInitialDeliveryCount())
            link.setDeliveredCount((long) (int) att.getInitialDeliveryCount());
        }
        else if (!att.hasTerminus())
          throw new SqlException(LogicalError, "Remote queue does not exist");
          
        link.setState(lsAttached);
      }
      break;
    case lsAttached:
      {
        long ft = frame.getExtensionValue();
        if (ft == sftFlow)
        {
          logInfo("Flow frame received; updating state for link '" + link.getLinkName() + "'.");

          FlowFrame link_flow = (FlowFrame) frame.getExtension();
          // Any link flow ends the wait in aaAttachReceiver for peers that reply to our first flow.
          linkResponded = true;
          if (link.getRole() == ltSender)
          {     
            if (!link_flow.hasLinkCredit() )
              throw new SqlException(LogicalError, "Malformed flow frame; the credit field must be present.");
            
            // The sender's credit is the peer's delivery-count plus link-credit minus our
            // delivered count. For example, 10 + 5 − 12 gives 3.
            link.setCredit(link_flow.getDeliveryCount() + link_flow.getLinkCredit() - link.getDeliveredCount());
            link.setDrain(link_flow.isDrain());
          }
          else
          {
            if (link_flow.hasDeliveryCount())
              link.setDeliveredCount(link_flow.getDeliveryCount());

            if (link_flow.hasLinkCredit())
              link.setCredit(link_flow.getLinkCredit());
            
            if (link_flow.hasAvailable())
              link.setAvailable(link_flow.getAvailable());
            
            // A drain request from the sender ends our credit at once.
            if (link_flow.isDrain())
              link.setCredit(0L);
          }
    
          if (link.updateState(0))
            notifyLinkFlow(link.getLinkName());
        }
        else if (ft == sftDisposition)
        {
          // For a sender, each acknowledged delivery gets its outcome sent to onTransferProgress
          // while errorState holds the peer's state. It is then removed from deliveries, which
          // ends sendMessageBlocking's wait, and reported through onLinkAck. Receiver links ignore
          // dispositions here.
          if (link.getRole() == ltSender)
          {
            DeliveryState dstate = ((DispositionFrame)frame.getExtension()).getState();
            long firstId = ((DispositionFrame)frame.getExtension()).getFirst();
            long lastId = firstId;
            
            if (((DispositionFrame)frame.getExtension()).hasLast())
              lastId = ((DispositionFrame)frame.getExtension()).getLast();
              
            AmqpDelivery delivery;
            for (long id = firstId; id <= lastId; id++)
            {
              delivery = session.findPacket(id);

              if (delivery == null)
              {
                onFault(LogicalError, "Malformed disposition frame received.");
                return;
              }

              if (((DispositionFrame)frame.getExtension()).isSettled())
                  delivery.setState(2);

              session.removePacket(id);
              errorState.copyFrom(dstate);
              onTransferProgress(session.getLabel(), link.getLinkName(), delivery.getMessageId(), 1, dstate.getState());
              errorState.reset();
              deliveries.remove(delivery);
              onLinkAck(session.getLabel(), link.getLinkName(), delivery.getMessageId());
            }
          }
        }
        else if (ft == sftTransfer)
        {
          TransferFrame transfer = (TransferFrame) frame.getExtension();
       
          // Every transfer frame takes one unit of the session window. Only the final frame of a
          // message advances the link's delivery count.
          session.consumeOne();
          
          if (!transfer.isMore())
            link.advanceDelivery();
          
          // Joins a multi-frame message that is already in progress on this handle. A continuation
          // frame without a delivery id passes -1, which matches the first in-progress delivery on
          // that handle.
          AmqpDelivery delivery = findUnsettledDelivery(transfer.getHandle(), transfer.hasDeliveryId() ? transfer.getDeliveryId() : -1);
          if (delivery == null)
          {
            delivery = new AmqpDelivery();
            delivery.setDirection(2);
            delivery.setOwner(this);
            delivery.setSession(session);
            delivery.setLink(link);
            delivery.setDeliveryId(transfer.getDeliveryId());

            incomingTransfers.add(delivery);
          }
          
          delivery.addFrame(frame);
          
          if (transfer.isAborted())
            delivery.setAborted(true);
          
          if (!transfer.isMore())
          {
            // A completed message must agree with the link's settle mode. dmMixed accepts both
            // settled and unsettled messages.
            if (delivery.isSettled() && link.getSettleMode() == dmUnsettled)
              throw new SqlException(LogicalError, "Sender's settle mode is 'unsettled', but a settled message was received.");
            
            if (!delivery.isSettled() && link.getSettleMode() == dmSettled)
              throw new SqlException(LogicalError, "Sender's settle mode is 'settled', but an unsettled message was received.");
            
            int transferMode = link.getSettleMode() == dmMixed ? 
                                transfer.getReceiverSettleMode() : 
                                link.getReceiverSettleMode();   
                                
            // Only receiver settle mode 0 is handled. Any other mode is refused.
            if (transferMode != 0)
              throw new SqlException("QoS2 Message is not supported.");
              
            delivery.assemble();
            delivery.setReceivedSettled(delivery.isSettled());
            
            receivingDelivery = delivery;
            
            incomingTransfers.remove(delivery); 
                                          
            int[] pattern = new int[1];
            errorState.reset();
            errorState.setEditable(true);
            
            onMessage(session.getLabel(), link.getLinkName(), delivery.getMessageId(), pattern);
            
            // After onMessage, an unsettled message on a link that is not dmSettled is settled
            // with the outcome in pattern[0]. The outcome must be between 0 and 3, and it is sent
            // through errorState in a settled disposition.
            if (!delivery.isSettled() &&
                link.getSettleMode() != dmSettled)
            { 
              if (pattern[0] < 0 || pattern[0] > 3)
                throw new SqlException(ArgumentError,"Invalid message state '" + pattern[0] + "'.");
              
              errorState.setState(pattern[0]);
              
              sendFrame(buildDispositionFrame(ltReceiver, delivery.getDeliveryId(), true, session.getLocalChannel(), errorState));
              
              onTransferProgress(session.getLabel(), link.getLinkName(), delivery.getMessageId(), 0, errorState.getState());
              errorState.reset();
            }
          }

          // Manage credits
          if (link.getReceiveMode() == rmAutomatic)
          {
            if (session.getIncomingWindow() <= 0)
            {
              logInfo("Incoming window has dropped below threshold; sending a flow frame to update it to " + sessionDefaults.getIncomingWindow() + ".");
              session.setIncomingWindow(sessionDefaults.getIncomingWindow());
              session.setOutgoingWindow(sessionDefaults.getOutgoingWindow());
              sendFrame(buildFlowFrame(session, (LinkState) null) );
            }

            if (link.getCredit() <= link.getCreditThreshold())
            {
              logInfo("Link credit has dropped below threshold; sending a flow frame to update it to " + linkDefaults.getCredit() + ".");
              link.setCredit(link.getRefillCredit());
              sendFrame(buildFlowFrame(session, link));
            }
          }
        }
        else if (ft == sftDetach)
        {
            // When the peer detaches first, the link answers, is marked detached and is removed
            // before any error the peer sent is thrown.
            sendFrame(buildDetachFrame(link));
            
            link.setState(lsDetached);
            removeLink(link);
            
            
            AmqpError remoteError = ((DetachFrame)frame.getExtension()).getError();
            
            if (remoteError != null)
              throw new SqlException(LogicalError, formatError(remoteError, hltLink));
        }
        break;
      }
    case lsDetachClientSent: 
      {     
        // While waiting for the peer's detach, every other link frame is dropped.
        if (frame.getExtensionValue() != sftDetach)
            return;
    
        AmqpError remoteError = ((DetachFrame)frame.getExtension()).getError();
        
        if (remoteError != null)
          throw new SqlException(LogicalError, formatError(remoteError, hltLink));
    
        link.setState(lsDetached);
      }
      break;
    default:
      break;
    }
  }
  
/**
 * First returns any frame of this delivery still tagged 0, which means built but not yet fully
 * sent; the send paths set the tag to 1 after a send. Otherwise it cuts the next block and returns
 * null once no bytes remain. For example, with a remote frame size of 65536, blocks are 65472
 * bytes, so 150000 bytes go out as 65472, 65472 and 19056.
 */
private Frame nextTransferFrame(AmqpDelivery delivery)
{            
	SessionState session;
    LinkState link;
    
    for (int i = delivery.getFrameCount() - 1; i >= 0 ; i--)
    {
        Frame tframe = delivery.getFrame(i);     
        if (tframe.getTag() == 0)
           return tframe;
    }

    if (delivery.getRemainingBytes() <= 0)
    	return null;
    
    session = delivery.getSession();
    link = delivery.getLink();
    
    int blockSize = (int) link.getMaxMessageSize();
    
    if (remoteMaxFrameSize > 0 &&
        blockSize > remoteMaxFrameSize)
      blockSize = (int) remoteMaxFrameSize - 64;
    
    byte[] messageBlock = delivery.getRemainingBytes() > blockSize ? 
    		new byte[blockSize] : new byte[(int)delivery.getRemainingBytes()];
    
    if (delivery.getSendOffset() == 0 &&
    		delivery.getValueType() != mvtBinary &&
    		!(TextCodec.isEmpty(delivery.getContentType()) &&
    		  TextCodec.isEmpty(delivery.getContentEncoding())))
      onFault(202, "Warning: ContentType and ContentEncoding are ignored " +
                   "when message's ValueType is mvtBinary (16).");
    
    delivery.readBlock(messageBlock, blockSize);
    
    Frame tframe = buildTransferFrame(link, messageBlock);
    
    TransferFrame _transfer  = (TransferFrame) tframe.getExtension();
    
    _transfer.setDeliveryId(delivery.getDeliveryId());
    // The more flag stays set while bytes remain after this block, so the receiver keeps joining
    // frames.
    _transfer.setMore(delivery.getRemainingBytes() > 0);
    
    if (link.getSettleMode() == dmMixed)
      _transfer.setSettled(delivery.isPreSettled());
    
    delivery.addFrame(tframe);
    
    // The frame records its delivery, link and session as listener, handler and writer.
    tframe.setFrameListener(delivery);
    tframe.setFrameHandler(link);
    tframe.setFrameWriter(session);
    
    return tframe;
}

/**
 * Sends every frame of the delivery, waiting in doEvents whenever the link is not ready. Settled
 * modes finish at once. Otherwise the call blocks until the peer's disposition removes the
 * delivery from deliveries. Any failure aborts the delivery before the exception is rethrown.
 */
private void sendMessageBlocking(AmqpDelivery delivery)
{ 
  logInfo("Starting blocking send for message with delivery Id '" + delivery.getDeliveryId() + "'.");

  SessionState session = delivery.getSession();
  LinkState link = delivery.getLink();
 
  try
  {
    link.setPendingDelivery(delivery);
    
    Frame tframe;
    while ((tframe = nextTransferFrame(delivery)) != null)
    {
      if (!link.isReady())
      {
        if (session.getRemoteIncomingWindow() <= 0)
          logInfo("Outgoing window for session '" + session.getLabel() + "' has been consumed, waiting...");

        if (link.getCredit() <= 0)
          logInfo("All credit for link '" + link.getLinkName() + "' has been consumed, waiting...");

        if (!link.hasPendingSend()) 
        {          	
        	while (!link.isReady())
		        doEvents();
        }
      }
      
      sendFrame(tframe);
      tframe.setTag(1);
      session.tick();
    }
   
    link.onDeliverySent();
    
    delivery.setState(1);
    
    if (delivery.getLink().getSettleMode() == dmSettled || 
        delivery.getLink().getSettleMode() == dmMixed && delivery.isPreSettled())
    {
      delivery.getSession().removePacket(delivery.getDeliveryId());
      deliveries.remove(delivery);   
      onLinkAck(session.getLabel(), link.getLinkName(), delivery.getMessageId());
    }
    else      
      while (deliveries.indexOf(delivery) >= 0)
        doEvents();
    
    link.setPendingDelivery((AmqpDelivery)null);

    logInfo("Successfully sent message with delivery Id '" + delivery.getDeliveryId() + "'.");
  }
  catch (SqlException e)
  {
     abortDelivery(delivery);
     throw e;
  }
}

/**
 * Sends at most one frame per call. The link keeps the delivery as pending, and checkIdleTimeout
 * calls this again for the next frame. On a would-block the frame keeps tag 0, so the next call
 * resends that same frame. When the link is not ready and has no pending send, the call returns
 * without sending.
 */
private void sendMessageNonBlocking(AmqpDelivery delivery)
{      
  logInfo("Starting non-blocking send for message with delivery Id '" + delivery.getDeliveryId() + "'.");

  SessionState session = delivery.getSession();
  LinkState link = delivery.getLink();

  if (!link.isReady() && !link.hasPendingSend())
  {
	  logInfo(link.getBlockReason());
    return;
  }

  Frame tframe = nextTransferFrame(delivery);
  
  link.setPendingDelivery(delivery);
  link.updateState(4);
  
  try
  {
    sendFrame(tframe);
    tframe.setTag(1);
  }
  catch (SqlException e)
  {
    if (e.getErrorCode() != NonBlockingBusy)
    {
      abortDelivery(delivery);
      throw e;
    }
    else    
    	return;
  }
  
  // Once the last bytes are out, the delivery counts as sent. Settled modes are acknowledged at
  // once, while the others wait for the peer's disposition.
  if (delivery.getRemainingBytes() <= 0)
  {
    link.onDeliverySent();
    delivery.setState(1);       
    link.setPendingDelivery((AmqpDelivery)null);
    
    if (link.updateState(5))
      notifyLinkFlow(link.getLinkName()); 

    if (link.getSettleMode() == dmSettled || 
        link.getSettleMode() == dmMixed && delivery.isPreSettled())
    {
      session.removePacket(delivery.getDeliveryId());
      deliveries.remove(delivery);
      onLinkAck(session.getLabel(), link.getLinkName(), delivery.getMessageId());
    }
  }
  
  session.tick(); 
 
  logInfo("Successfully sent message with delivery Id '" + delivery.getDeliveryId() + "'.");
}

/**
 * When the message was larger than the link's size limit, a final transfer frame marked aborted is
 * sent. The delivery is then dropped from deliveries, from its link and from its session.
 */
private void abortDelivery(AmqpDelivery delivery)
{
  if (delivery.getData().length > delivery.getLink().getMaxMessageSize())
  {
    Frame frame = nextTransferFrame(delivery);
    ((TransferFrame) frame.getExtension()).setAborted(true);
    sendFrame(frame);
  }
  
  deliveries.remove(delivery);   
  delivery.getLink().setPendingDelivery((AmqpDelivery)null);
  delivery.getSession().removePacket(delivery.getDeliveryId());
}

/**
 * Writes nothing below slIO. Otherwise it logs the direction and frame type and then a hex dump of
 * the frame.
 */
private void logFrame(Frame frame, boolean outbound) 
{
  if (getLogLevel() < slIO)
    return;

  TextBuffer msg = new TextBuffer();
  long frameType = frame.getExtensionValue();
  msg.appendFormat("[AMQP] %s packet type (%d) %s.\r\n", outbound ? "Outgoing" : "Incoming", 
    (int)frameType, frameTypeName(frameType));
  
  // SASL init frames carry the credentials
  if (frameType != sftSaslInit)
    msg.appendHex(frame.toBytes());

  onLog(slIO, msg.getText(), "Frame");
}

private void logInfo(String value) 
{
  logAt(slStatus, value, "Info");
}

private void logDebug(String value, String op) 
{
  logAt(slIO, value, op);
}

/**
 * Drops messages whose severity is above the current log level and passes the rest to onLog.
 */
private void logAt(int severity, String info, String operation) 
{
  if (severity > getLogLevel())
     return;
  
  onLog(severity, info, operation);
}

/**
 * Gives the name of a known frame type code. Any other code is shown with its number.
 */
public static String frameTypeName(long frameType) 
{
  if (frameType == sftEmpty)
      return "EMPTY"; 
  if (frameType ==  sftOpen)
      return "OPEN"; 
  if (frameType ==  sftBegin)
      return "BEGIN"; 
  if (frameType ==  sftAttach)
      return "ATTACH"; 
  if (frameType ==  sftTransfer)
      return "TRANSFER"; 
  if (frameType ==  sftFlow)
      return "FLOW"; 
  if (frameType ==  sftDisposition)
      return "DISPOSITION";
  if (frameType ==   sftDetach)
      return "DETACH"; 
  if (frameType ==   sftClose)
      return "CLOSE"; 
  if (frameType ==   sftEnd)
      return "END"; 
  if (frameType ==   sftSaslMechanisms)
      return "SASL_MECHANISM"; 
  if (frameType ==   sftSaslChallenge)
      return "SASL_CHALLENGE"; 
  if (frameType ==   sftSaslInit)
      return "SASL_INIT"; 
  if (frameType ==   sftSaslResponse)
      return "SASL_RESPONSE"; 
  if (frameType ==   sftSaslOutcome)
      return "SASL_OUTCOME"; 
  
  return "UNKNOWN FRAME (" + frameType + ")";
}

/**
 * Throws a LogicalError naming both the expected and the received frame type whenever they differ.
 */
public static void expectFrame(Frame frame, int devId) 
{
  if (frame.getExtensionValue() != devId) 
  {
    String expected = frameTypeName(devId);
    String received = frameTypeName(frame.getExtensionValue());
    String message;
        message = "Expected a " + expected + " frame, but received a " + received + " frame instead.";
     throw new SqlException(LogicalError, message);
  }  
}

/**
 * authMode 1 needs ANONYMOUS and any other value needs PLAIN. The comparison upper-cases each
 * offered name first, so the peer's casing does not matter.
 */
private void checkSaslMechanisms(String[] mechanisms) 
{
  boolean found = false;
  
  if (mechanisms == null)
       throw new SqlException(LogicalError, "AMQP peer doesn't support any SASL mechanisms.");
	
  String AuthModeName = (authMode == 1) ? "ANONYMOUS" : "PLAIN";
            
  for (int i = 0; i < mechanisms.length; i++) 
    if (mechanisms[i].toUpperCase().equals(AuthModeName)) 
    {
      found = true;
      break;
    }
            
  if (!found)
    throw new SqlException(LogicalError, "AMQP peer doesn't support the '" + AuthModeName + "' SASL mechanism.");
}

/**
 * Made from the current time in milliseconds followed by this object's hash code.
 */
private String generateContainerId() 
{
    return System.currentTimeMillis() + "" + hashCode();
}

private String newRandomId() 
{
	  return TextCodec.generateId();
}

/**
 * ANONYMOUS sends the mechanism name as its initial response. PLAIN sends a token that
 * SaslAuthEncoder builds from the user name, password and authorization identity.
 */
private Frame buildSaslInit() 
{
  SaslInitFrame init = new SaslInitFrame();
  init.setMechanism(authMode == 1 ? "ANONYMOUS" : "PLAIN");
  init.setHostname(getRemoteHost());
  if (authMode == 1) 
    init.setInitialResponse(TextCodec.stringToBytes("ANONYMOUS"));
  else 
    init.setInitialResponse(TextCodec.stringToBytes(new SaslAuthEncoder().buildAuthToken(userName, password, authorizationId)));
  
  Frame frame = new Frame();
  frame.setFrameType(1);
  frame.setExtension(init);
  
  return frame;
}

/**
 * A container id is generated only when none is set, and it is kept for later connects. The idle
 * timeout goes out in milliseconds.
 */
private Frame buildOpenFrame() {
  OpenFrame _open = new OpenFrame();
  
  if (containerId.equals("")) containerId = generateContainerId();
  
  _open.setContainerId(containerId);
  _open.setHostname(getRemoteHost());
  _open.setMaxFrameSize(maxFrameSize);
  
  _open.setChannelMax(channelMax);
  _open.setIdleTimeOut(getIdleTimeout() * 1000);
  
  Frame frame = new Frame();
  frame.setExtension(_open);
          
  return frame;
}

private Frame buildCloseFrame() 
{
  CloseFrame close = new CloseFrame();
  
  Frame frame = new Frame();
  frame.setExtension(close);
        
  return frame;
}

/**
 * Sends the connection-wide handleMax. handleSessionFrame later lowers the session's limit to the
 * peer's value when the peer's is smaller.
 */
private Frame buildBeginFrame(SessionState session) 
{
  BeginFrame begin = new BeginFrame();
  begin.setNextOutgoingId(session.getNextOutgoingId());
  begin.setIncomingWindow(session.getIncomingWindow());
  begin.setOutgoingWindow(session.getOutgoingWindow());
  begin.setHandleMax(handleMax);
            
  Frame frame = new Frame();
  frame.setExtension(begin);
  frame.setChannel(session.getLocalChannel());
        
  return frame;
}

private Frame buildEndFrame(int channel) 
{
  EndFrame _end = new EndFrame();
        
  Frame frame = new Frame();
  frame.setExtension(_end);
  frame.setChannel(channel);
        
  return frame;
}

private Frame buildAttachFrame(LinkState link) 
{
  AttachFrame _attach = new AttachFrame();
  _attach.setName(link.getLinkName());
  _attach.setHandle(link.getHandle());
  _attach.setReceiver(link.getRole() == ltReceiver);
  _attach.setSenderSettleMode(link.getSettleMode());
  _attach.setReceiverSettleMode(link.getReceiverSettleMode());
            
  SourceTerminus src = new SourceTerminus();      
  src.setAddress(link.getSourceAddress());
        
  TargetTerminus dst = new TargetTerminus();
  dst.setAddress(link.getTargetAddress());
  
  if (link.getDurability() != 0)
  {
    if (!TextCodec.isEmpty(link.getSourceAddress()))
      src.setDurable(link.getDurability());
    else
      dst.setDurable(link.getDurability());
  }

  _attach.setSource(src);
  _attach.setTarget(dst);
        
  _attach.setMaxMessageSize(link.getMaxMessageSize());
  _attach.setInitialDeliveryCount(link.getInitialDeliveryCount());
            
  Frame frame = new Frame();
  frame.setExtension(_attach);
  frame.setChannel(link.getSession().getLocalChannel());
            
  return frame;
}

private Frame buildDetachFrame(LinkState link) {
  DetachFrame detach = new DetachFrame();
  detach.setClosed(true);
  detach.setHandle(link.getHandle());
            
  Frame frame = new Frame();
  frame.setExtension(detach);
  frame.setChannel(link.getSession().getLocalChannel());
            
  return frame;
}

/**
 * The delivery tag is the link's delivered count encoded as 4 bytes. Transfers are marked settled
 * only for dmSettled, and nextTransferFrame overrides the flag for dmMixed.
 */
private Frame buildTransferFrame(LinkState link, byte[] data) 
{
  Frame frame = new Frame();

  TransferFrame transfer = new TransferFrame();
  transfer.setHandle(link.getHandle());
  transfer.setDeliveryTag(TextCodec.longToBytes(link.getDeliveredCount(), 4));
  transfer.setSettled(link.getSettleMode() == dmSettled);
    
  int deliveryState = link.getReceiverSettleMode();
  transfer.setReceiverSettleMode(deliveryState);

  frame.setExtension(transfer);
  frame.setPayload(data);
  frame.setChannel(link.getSession().getLocalChannel());

  return frame;
}

/**
 * Always carries the session window fields. The link fields are added only when a link is given,
 * so a null link gives a session-only flow.
 */
private Frame buildFlowFrame(SessionState session, LinkState link) 
{
  Frame frame = new Frame();
  
  FlowFrame flow = new FlowFrame();
  flow.setNextIncomingId(session.getNextIncomingId());
  flow.setIncomingWindow(session.getIncomingWindow());
  flow.setNextOutgoingId(session.getNextOutgoingId());
  flow.setOutgoingWindow(session.getOutgoingWindow());
  
  if (link != null)
  {
    flow.setHandle(link.getHandle());
    flow.setDeliveryCount(link.getDeliveredCount());
    flow.setLinkCredit(link.getCredit());
    flow.setDrain(link.isDrain());
  }

  frame.setExtension(flow);
  frame.setChannel(session.getLocalChannel());

  return frame;
}

/**
 * The sent argument becomes the settled flag. Only the first delivery id is set, so each
 * disposition covers a single delivery.
 */
private Frame buildDispositionFrame(
  int role, long firstDeliveryId, boolean sent, int channel, DeliveryState state) 
{
   Frame frame = new Frame();
  
   DispositionFrame disposition = new DispositionFrame();
   disposition.setRole(role == ltReceiver);
   disposition.setFirst(firstDeliveryId);
   disposition.setSettled(sent);
   disposition.setState(state);
  
   frame.setExtension(disposition);
   frame.setChannel(channel);
  
   return frame;
}

/**
 * A frame with no extension serves as the heartbeat, and processFrame treats an incoming one as
 * type sftEmpty.
 */
private Frame buildHeartbeatFrame() 
{
  return new Frame();
}

/**
 * Linear search in which the first session with an equal label wins. Returns null when none
 * matches.
 */
private SessionState findSession(String name)
{
  for (int i = 0; i < sessions.size(); i++)
  {
    SessionState session = (SessionState)sessions.get(i);
    if (session.getLabel().equals(name))
      return session;
  }
    
  return null;
}

private SessionState findSessionByRemoteChannel(int channel)
{
  for (int i = 0; i < sessions.size(); i++)
  {
    SessionState session = (SessionState)sessions.get(i);
    if (session.getRemoteChannel() == channel)
      return session;
  }
    
   return null;
}

private SessionState findSessionByLocalChannel(int channel)
{
  for (int i = 0; i < sessions.size(); i++)
  {
    SessionState session = (SessionState)sessions.get(i);
    if (session.getLocalChannel() == channel)
      return session;
  }

  return null;
}

private LinkState findLink(String name)
{
  for (int i = 0; i < links.size(); i++)
  {
    LinkState link = (LinkState)links.get(i);
    if (link.getLinkName().equals(name))
      return link;
  }
  
  return null;
}

/**
 * Searches every link across all sessions for our local handle, which lets nextHandleNumber skip
 * handles already in use.
 */
private LinkState findLinkByHandle(long handle)
{
   for (int i = 0; i < links.size(); i++)
   {
     LinkState link = (LinkState)links.get(i);
     if (link.getHandle() == handle)
       return link;
   }

   return null;
}

private AmqpDelivery findUnsettledDelivery(long handle, long deliveryId)
{
   for (int i = 0; i < incomingTransfers.size(); i++)
   {
     AmqpDelivery delivery = (AmqpDelivery)incomingTransfers.get(i);
     // A transfer names its link by the peer's handle.
     if (delivery.getLink().getRemoteHandle() == handle)
       if (deliveryId < 0)
         return delivery;
       else if (((TransferFrame)delivery.getFrame(0).getExtension()).getDeliveryId() == deliveryId)
         return delivery;       
     }
   
   return null;
}

/**
 * Turns SASL outcome codes 1 to 4 into messages. Code 0 never reaches here because processFrame
 * treats it as success.
 */
private String saslErrorMessage(int code) 
{
  switch (code) 
  {
    case 1:
      return "Connection authentication failed due to an unspecified problem with the supplied credentials.";
    case 2:
      return "Connection authentication failed due to a system error.";
    case 3:
      return "Connection authentication failed due to a system error that is unlikely to be corrected without intervention.";
    case 4:
      return "Connection authentication failed due to a transient system error.";
    default:
      return "Unknown SASL code.";
  }
}

/**
 * Builds a multi-line message. For example, "amqp:not-found" with description "x" gives
 * "Condition: amqp:not-found" and then "Description: x". An unknown name "foo" gives "Condition:
 * UNKNOWN ERROR CONDITION 'foo'".
 */
private String formatError(AmqpError error, int whatHadError) 
{
  String condition = error.getName();
  
  if (!isKnownCondition(whatHadError, condition))
    condition = "UNKNOWN ERROR CONDITION '" + condition + "'";
  
  String message = "Condition: " + condition;

  if (error.hasDescription())
    message += "\r\nDescription: " + error.getDescription();

  if (error.hasAttributes())
  {
    message += "\r\nInfo:";
    Hashtable info = error.getAttributes();
  
    ChannelIterator it = CoreUtils.mapKeyIterator(info);
    while (it.moveNext())
      message += "\r\n\t" + it.getKey() + " : " + CoreUtils.mapGet(info, it.getKey());
  }

  return message;
}

/**
 * The general AMQP conditions count as known for every scope, and each scope adds its own list on
 * top.
 */
private boolean isKnownCondition(int whatHadError, String condition) 
{  
  // AMQP Error List
  if ("amqp:internal-error".equals(condition) ||
      "amqp:not-found".equals(condition) ||
      "amqp:unauthorized-access".equals(condition) ||
      "amqp:decode-error".equals(condition) ||
      "amqp:resource-limited-exceeded".equals(condition) ||
      "amqp:not-allowed".equals(condition) ||
      "amqp:invalid-field".equals(condition) ||
      "amqp:not-implemented".equals(condition) ||
      "amqp:resource-locked".equals(condition) ||
      "amqp:precondition-failed".equals(condition) ||
      "amqp:resource-deleted".equals(condition) ||
      "amqp:illegal-state".equals(condition) ||
      "amqp:frame-size-too-small".equals(condition))
  {
      return true;
  }

  // AMQP Connection Error List
  if (whatHadError == hltConnection)
  {
      if ("amqp:connection:forced".equals(condition) ||
          "amqp:connection:framing-error".equals(condition) ||
          "amqp:connection:redirect".equals(condition))
         return true;
  }
  else if (whatHadError == hltSession)
  {
      if ("amqp:session:window-violation".equals(condition) ||
          "amqp:session:errant-link".equals(condition) ||
          "amqp:session:handle-in-use".equals(condition) ||
          "amqp:session:unattached-handle".equals(condition))
          return true;
  }
  else if (whatHadError == hltLink)
  {   
      if ("amqp:link:detach-forced".equals(condition) ||
          "amqp:link:transfer-limit-exceeded".equals(condition) ||
          "amqp:link:message-size-exceeded".equals(condition) ||
          "amqp:link:redirect".equals(condition) ||
          "amqp:link:stolen".equals(condition))
          return true;
  }

  return false;
}

/**
 * Returns the first free local channel, starting at nextChannel and wrapping modulo 65535. It does
 * not advance past the number it returns, so the next call starts there, finds it taken and moves
 * on. After a full cycle it throws.
 */
private int nextChannelNumber() 
{
  int savedNumber = nextChannel;
  
  do
  {
    if (findSessionByLocalChannel(nextChannel) == null)
      return nextChannel;

    nextChannel = (nextChannel + 1) % 65535;
  }
  while (nextChannel != savedNumber);
  
  throw new SqlException(LinkCreditError, "The maximum number of channels has been reached.");
}

/**
 * Works like nextChannelNumber but over link handles, wrapping modulo 0xFFFFFFFF and checking
 * every link through findLinkByHandle.
 */
private long nextHandleNumber() 
{
  long savedNumber = nextHandle;
  
  do
  {
    if (findLinkByHandle(nextHandle) == null)
      return nextHandle;

    nextHandle = (nextHandle + 1) % 0xFFFFFFFFL;
  }
  while (nextHandle != savedNumber);
  
  throw new SqlException(LinkCreditError, "The maximum number of link handles has been reached.");
}

/**
 * Gives the position in links passed to listener callbacks, or -1 when the name is not found.
 */
private int indexOfLink(String name)
{
  for (int i=0; i < links.size(); i++)
    if (((LinkState)links.get(i)).getLinkName().equals(name))
      return i;
  
  return -1;
}

private int indexOfSession(String name)
{
  for (int i=0; i < sessions.size(); i++)
      if (((SessionState)sessions.get(i)).getLabel().equals(name))
          return i;
  
  return -1;
}

/**
 * Returns true once the peer's attach has set lsAttached, and otherwise throws. When remove is
 * true, a failed link is taken out of its session and out of links before the exception is wrapped
 * in a SqlException.
 */
private boolean attachLink(LinkState link, boolean remove) 
{
  try 
  {
    sendFrame(buildAttachFrame(link));

    link.setState(lsAttachClientSent);
    
    while(link.getState() != lsAttached)
      doEvents();
    
    return true;
  } 
  catch(Exception e) 
  {
    if (remove)
    {
      if (link.getSession() != null)
      {
    	  link.getSession().removeLink(link);
    	  link.setSession((SessionState)null);
      }
      
      links.remove(link);
    }
    
	throw new SqlException(e);
  }
}

/**
 * Drops the session and every link it owns from links, clearing each link's session reference. The
 * session's own link list is left as it is.
 */
private void removeSession(SessionState session)
{
  sessions.remove(session);
  for (int i = 0; i < session.linkCount(); i++)
  {
    session.getLink(i).setSession((SessionState)null);
    links.remove(session.getLink(i));
  }
}
  
/**
 * Removes the link from both lists and clears its session reference. The link must still have a
 * session, because getSession() is used without a null check.
 */
private void removeLink(LinkState link)
{
  links.remove(link);
  
  link.getSession().removeLink(link);
  link.setSession((SessionState)null);
}

}
