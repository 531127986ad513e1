/*
 * Runs a POP3 mail session over a line-based connection: each public operation maps to a numbered
 * action that performAction runs one at a time, sending commands and requiring a reply starting
 * with "+". Login opens the connection, may switch to TLS, authenticates with the selected
 * mechanism and loads STAT counts. Retrieval sends RETR or TOP and then blocks in waitForResponse2
 * while onData, steered by pendingMode, turns header lines into MessageHeader objects and
 * recipients. It then streams dot-unstuffed body lines to the output, the message buffer and the
 * listener until a closing dot sets the mode back to 0. LIST and UIDL lines reach the listener the
 * same way, and eventLock guards the state, headers and buffer shared by actions and data
 * callbacks.
 */
package WelveVex;

import java.io.OutputStream;
import java.util.Vector;

public class Pop3Client extends LineProtocolClient
{
	protected static final byte[] OK_PREFIX = StringUtil.stringToLatin1Bytes("+");
	protected static final byte[] STLS_COMMAND = StringUtil.stringToLatin1Bytes("STLS\r\n");
	/**
	 * Holds the greeting's angle-bracket token including the brackets, or null after openSession
	 * when the greeting has none; computeApopDigest depends on it.
	 */
	private String timestamp; // APOP server timestamp
// -----------------------------------------------------------------------------
	// Current session state and parameters
	private int state; // Action currently being performed
	/**
	 * 0 passes lines to the base class, 1 parses header lines, 2 handles body lines, 3 LIST
	 * entries and 4 UIDL entries; waitForResponse2 blocks until onData or interrupt sets it back
	 * to 0.
	 */
	private int pendingMode; // Interpretation of the next server response
	private int messageCount; // Number of messages currently on server
	private long mailboxSize; // Space currently used by mail on server
	private int messageNumber; // Number of the current message
	/**
	 * -1 is set only by retrieveHeaders and sends TOP n 0; setLimitLines stores negatives as 0.
	 */
	private int limitLines; // Line limit for TOP (0 retrieves the whole message)
	private boolean includeHeaders; // Save headers with message
	private long bytesRead; // Number of message bytes received thus far
	private String customCommand; // Custom command to execute
	private String username; // User name for authentication
	private String password; // Password for authentication (clear text)
	private String authIdentity; // For identity proxy

	private boolean autoDecodeHeaders; // Decode encoded words in headers

	private String lastHeaderName;
	private Vector headers; // Vector< MessageHeader >
	private ByteBuilder messageBuffer; // Buffer for received message bytes
	/**
	 * 0 means not yet fetched, so getMessageSize asks the server again; selectMessage resets it.
	 */
	private int messageSize; // Current message size
	/**
	 * Null until getUidl fetches it for the selected message; selectMessage clears it.
	 */
	private String uidl; // Current unique message identifier
	/**
	 * Only a chunk that starts a line is tested for a leading dot.
	 */
	private boolean inBody; // Previous data ended a line
	private boolean getMessageSize; // If true, get remote message size

	/**
	 * -1 keeps every header; otherwise handleHeaderLine stores at most this many MessageHeader
	 * entries.
	 */
	private int maxHeaders; // (Affects headers propagated via callbacks.)
	private Vector recipients; // List of Strings (To, CC)
	/**
	 * Index of the latest stored header, -1 when none, used to re-parse TO or CC recipients after
	 * a continuation line.
	 */
	private int lastHeaderIndex;
	/**
	 * Trimmed raw value of the previous header line, used to join adjacent encoded words.
	 */
	private String lastLine;
    private String subject; private String from; private String date; private String cc; private String replyTo; private String to;
	private String charset; // MIME character set

	private boolean allowTerminationOctet; // A single .LF is legal in body
	private Pop3EventListener listener; // Listener for headers and encoded message data
	private boolean populateMessageText; // If true, store message text
// -----------------------------------------------------------------------------
	public Pop3Client( Object eventListener, Object extraObject )
	{
		super( eventListener, extraObject );

		timestamp = "";
		state = 0;
		messageCount = 0;
		mailboxSize = 0;
		messageNumber = 1;
		limitLines = 0;
		includeHeaders = false;
		customCommand = "";
		username = "";
		password = "";
		authIdentity = "";
		autoDecodeHeaders = true;
		lastHeaderName = "";
		headers = new Vector();
		messageBuffer = null;
		messageSize = 0;
		uidl = null;
		inBody = false;
		getMessageSize = false;
		maxHeaders = -1;
		recipients = new Vector();
		lastHeaderIndex = -1;
		lastLine = "";
		subject = "";
		from = "";
		date = "";
		cc = "";
		replyTo = "";
		to = "";
		charset = "";
		allowTerminationOctet = false;
		listener = null;
		populateMessageText = true;

		// The listener is kept only when it implements Pop3EventListener; otherwise the callbacks
		// below do nothing.
		if( eventListener instanceof Pop3EventListener )
			listener = (Pop3EventListener)eventListener;

	    setLineTerminator(LINE_TERMINATOR);

		// An ApiException from opening on 110, the standard POP3 port, is swallowed so
		// construction does not fail on it.
		try
		{
	    	openConnection( 110 );
		}
		catch( ApiException e )
		{
		}

		sentinel = 110;
	}

	@Override
	public void setListener( Object eventListener )
	{
		// A listener of another type leaves the previous typed listener in place while the base
		// class still receives it.
		if( eventListener instanceof Pop3EventListener )
			listener = (Pop3EventListener)eventListener;

		super.setListener( eventListener );
	}

	@Override
	public void setAuthMechanism( int secondsTimeout ) throws ApiException
	{
		final int CERT_STORE = 6;

		// Mechanism value 6 is rejected here; every other value goes to the base class.
		if( secondsTimeout == CERT_STORE )
	    {
			throw new ApiException( 702, "This functionality is not available in the Java edition." );
		}

		super.setAuthMechanism( secondsTimeout );
	}

	// Modifies a loose list of name:value attribute pairs
	@Override
	protected String processConfig( PropertyRequest request )
		throws ApiException
	{
		// For each recognised name, a request without a value returns the current setting as text,
		// and one with a value stores it and returns an empty string; unknown names go to the base
		// class.
		if ( request.matchesName( "MaxHeaders" ) )
		{
			if ( request.isValueless() )
			{
				return ""+maxHeaders;
			}
			else
			{
				maxHeaders = request.getIntegerValue();
			}
		}
		else if ( request.matchesName( "IncludeHeaders" ) )
		{
			if( request.isValueless() )
			{
				return ""+includeHeaders;
			}
			else
			{
				includeHeaders = request.getBooleanValue();
			}
		}
		else if ( request.matchesName( "GetMessageSize" ) )
		{
			if ( request.isValueless() )
			{
				return ""+getMessageSize;
			}
			else
			{
				getMessageSize = request.getBooleanValue();
			}
		}
		else if ( request.matchesName( "AuthorizationIdentity" ) )
		{
			if ( request.isValueless() )
			{
				return ""+authIdentity;
			}
			else
			{
				authIdentity = request.getValue();
			}
		}
		else if ( request.matchesName( "AutoDecodeHeaders" ) )
		{
			if ( request.isValueless() )
			{
				return ""+isAutoDecodeHeaders();
			}
			else
			{
				setAutoDecodeHeaders( request.getBooleanValue() );
			}
		}
		else if( request.matchesName( "PopulateMessageText" ) )
		{
			if( request.isValueless() )
			{
				return ""+populateMessageText;
			}
			else
			{
				populateMessageText = request.getBooleanValue();
			}
		}
		else if( request.matchesName( "charset" ) ||
				 request.matchesName( "encoding" ) )
		{
	    	// The raw charset is remembered for prepare() and also forwarded, so the base class
	    	// result is returned for both reading and setting.
	    	if( !request.isValueless() )
	    	{
				charset = request.getRawValue();
			}

			return super.processConfig( request );
	    }
		else if ( request.matchesName( "AllowTerminationOctetInBody" ) )
		{
			if ( request.isValueless() )
			{
				return ""+allowTerminationOctet;
			}
			else
			{
				allowTerminationOctet = request.getBooleanValue();
			}
		}
		else
		{
			return super.processConfig( request );
		}

		return "";
	}

	public void login() throws ApiException
	{
		execute( 1 );
	}

	public void deleteMessage() throws ApiException
	{
		execute( 4 );
	}

	@Override
	public void disconnect() throws ApiException
	{
		execute( 2 );
	}

	@Override
	public void reset() throws ApiException
	{
		// RSET runs first; the charset is then cleared so the next prepare() starts the codec
		// without it.
		execute( 5 );
		charset = "";
	}

	@Override
	public void interrupt() throws ApiException
	{
		synchronized( eventLock )
		{
			super.interrupt();
			// Clearing the mode under the lock lets waitForResponse2 leave its loop.
			pendingMode = 0;
		}
	}

	// Retrieves headers and message for current message number
	public void retrieveMessage() throws ApiException
	{
		// With GetMessageSize on, the message size seeds the remaining count used for progress,
		// fetched with LIST n when not yet cached; otherwise it is 0.
		transfers[1].remaining = getMessageSize ? getMessageSize()
			: 0;

		execute( 3 );
	}

	// Retrieves headers for current message number
	public void retrieveHeaders() throws ApiException
	{
		// limitLines -1 makes the retrieve action send TOP n 0; the finally restores the caller's
		// limit even when execute throws.
		int prevLen = limitLines;
		limitLines = -1;

		try { execute( 3 ); }
		finally
		{
			limitLines = prevLen;
		}
	}

	public void listMessages() throws ApiException
	{
		execute( 7 );
	}

	public void listUniqueIds() throws ApiException
	{
		execute( 8 );
	}

	public String decodeHeader( String value ) throws ApiException
	{
		return textCodec.decodeWords( value );
	}


	public void writeTo( OutputStream outputStream )
		throws ApiException
	{
		setOutputStream( outputStream );

		// An empty outputFile keeps openOutputFile from being called, so output goes to the
		// stream.
		if( this.outputStream != null )
			outputFile = "";
	}

	// Transmits the given command and waits for a response
	private void sendCommand( String command ) throws ApiException
	{
		// A null command skips the outgoing status event; readGreeting uses this to take the
		// server greeting as the response.
		if( command != null )
		{
			synchronized( eventLock )
			{
				onStatus( 0, command );
			}
		}

		sendWithArg( command, "\r\n" );

		synchronized( eventLock )
		{
			onStatus( 1, response );
		}

		// Only the first character is checked, so "+OK" and the "+ " continuation of SASL
		// exchanges both pass; anything else raises error 171 carrying the reply text.
		if( !response.startsWith( "+" ) )
		{
			throw new ApiException( 171, "POP protocol error. " + response + "." );
		}
	}

	private void extractHeaders()
	{
		// A header name that repeats overwrites the earlier value, and headers other than these
		// six are ignored.
		for( int i = 0; i < headers.size(); i++ )
		{
			MessageHeader vHeader = (MessageHeader)headers.get(i);

			if( vHeader.matchesName( "subject" ) )
			{
				subject = vHeader.getText();
			}
			else if( vHeader.matchesName( "from" ) )
			{
				from = vHeader.getText();
			}
			else if( vHeader.matchesName( "date" ) )
			{
				date = vHeader.getText();
			}
			else if( vHeader.matchesName( "cc" ) )
			{
				cc = vHeader.getText();
			}
			else if( vHeader.matchesName( "reply-to" ) )
			{
				replyTo = vHeader.getText();
			}
			else if( vHeader.matchesName( "to" ) )
			{
				to = vHeader.getText();
			}
		}
	}

	private void resetMessage()
	{
		to = "";
		replyTo = "";
		cc = "";
		date = "";
		from = "";
		subject = "";
		lastHeaderName = "";
		headers.clear();
		// A fresh buffer, where selectMessage leaves null, lets onData append this message's text.
		messageBuffer = new ByteBuilder();
	}

	private void waitForResponse2() throws ApiException
	{
		synchronized( eventLock )
		{
			setWaiting(true);

			// onData clears the mode on the closing dot or a LIST or UIDL line that fails to
			// parse, and interrupt clears it too.
			while( pendingMode != 0 )
			{
				waitForEvent();
			}
		}

		setWaiting( false );
	}

	// Parses the message count and mailbox size
	private void parseStat() throws ApiException
	{
		sendCommand( "STAT" );

		// Receive number of messages and mailbox size

		int vEnd = response.indexOf( ' ', 5 );
		// For "+OK 2 320" the search for a space from index 5 finds index 5, so the count is "2"
		// from index 4 and the size is 320 from the rest; a reply shaped otherwise throws from
		// parseInt or substring.
		messageCount = Integer.parseInt( response.substring( 4, vEnd ) );

		String mailboxSize = response.substring( vEnd + 1 );
		this.mailboxSize = Long.parseLong( mailboxSize );
	}

	@Override
	void prepare()
	{
    	super.prepare();
		// The codec is reset before every action and given the configured charset, so a
		// Content-Type charset learned from one message does not carry into the next.
		textCodec.reset();
		textCodec.setCharset( charset );
	}

	public boolean isIdle()
	{
		return state == 0;
	}

	public void execute(int action) throws ApiException
	{
		performAction(action);
	}

	// Synchronously performs an action
	private void performAction( int action ) throws ApiException
	{
		// Action 0 only pumps pending events and does not touch the busy state.
		if( action == 0 )
		{
			doEvents();
			return;
		}

		// Ensure another action is not already occurring

		synchronized( eventLock )
		{
			// The busy check and the claim of state happen together under eventLock, so two
			// actions cannot both pass it.
			if( state != 0 )
				throw new ApiException( 174, "Busy performing current action." );

			prepare();
			state = action;
		}

		try
		{
			switch( action )
			{
			case 1:
				// Issue appropriate login commands and wait for server reply
				if( !isConnected() ) openSession();

				// Each mechanism sends its own command sequence, and any non-"+" reply throws
				// inside sendCommand, stopping login before STAT.
				switch( getAuthMechanism() )
				{
				case 0:
					sendCommand( "USER "+username );
					sendCommand( "PASS "+password );
					break;

				case 1:
					sendCommand( "AUTH CRAM-MD5" );

					// The CRAM-MD5 challenge is the reply text after its first space.
					sendCommand( StringUtil.bytesToString( computeCramMd5(
						StringUtil.stringToPlatformBytes( response.substring(
							response.indexOf( " " ) + 1 ) ),
						username, password ) ) );
					break;

				case 2:
					sendCommand( "AUTH NTLM" );

					String negotiate = buildAuthToken(
						"NTLM", username,
						password, getRemoteHost(), "" );

					sendCommand( negotiate );
					// The second NTLM token is built from the server challenge that follows the
					// first space of the previous reply.
					negotiate = buildAuthToken( "NTLM", username,
						password, getRemoteHost(),
						response.substring( response.indexOf( " " ) + 1 ) );
					sendCommand( negotiate );
					break;

				case 3:
					// The digest is built from the greeting timestamp followed by the password; a
					// missing timestamp throws.
					sendCommand( "APOP " + username + " " + computeApopDigest() );
					break;

				case 4:
					SaslAuthEncoder vPlainSasl = new SaslAuthEncoder();
					vPlainSasl.setProtocol( 1 );
					sendCommand( "AUTH PLAIN " + vPlainSasl.buildAuthToken(
						username, password, authIdentity ) );
					break;

				case 5:
					DigestMd5Auth vDigestSasl = new DigestMd5Auth();
					vDigestSasl.setProtocol( 1 );
					vDigestSasl.setDigestUri( "pop/" + getHostName() );
					sendCommand( "AUTH DIGEST-MD5" );
					vDigestSasl.setChallenge( response.substring( response.indexOf( " " ) + 1 ) );
					// Line breaks are removed so the built response goes out as a single command
					// line.
					sendCommand( vDigestSasl.buildResponse(
						username, password, authIdentity ).replaceAll( "\r\n", "" ) );
					break;

				case 6:
					String gssapiAsyncServicePrincipal = getServicePrincipalName();
					// Without a configured principal the service name becomes POP3/ followed by
					// the remote host.
					if( gssapiAsyncServicePrincipal == null || gssapiAsyncServicePrincipal.length() == 0 ) gssapiAsyncServicePrincipal = "POP3" + "/" + getRemoteHost();
					sendCommand( "AUTH GSSAPI" );
					sendCommand( buildAuthToken( "Kerberos", username, password, gssapiAsyncServicePrincipal, "" ) );
					sendCommand( buildGssapiResponse( StringUtil.substringFrom( response, response.indexOf( " " ) + 1 ), username ) );
					break;

				case 7:
					AuthStringBuilder vXoauthSasl = new AuthStringBuilder();
					vXoauthSasl.setProtocol( 1 );

					String vXoauthCommand = "AUTH XOAUTH2";
					String vXoauthArg = vXoauthSasl.buildAuthString( username, password, authIdentity );

					// Send the token separately when the command line would be too long
					if( vXoauthCommand.length() + vXoauthArg.length() + 2 > 255 )
					{
						// With a 242-character token, 12 + 242 + 2 = 256 exceeds 255, so the
						// command goes alone and the token follows only after a "+ " reply.
						sendCommand( vXoauthCommand );

						if( response.startsWith( "+ " ) )
						{
							sendCommand( vXoauthArg );
						}
					}
					else
					{
						sendCommand( vXoauthCommand + " " + vXoauthArg );
					}

					// XOAUTH2 SASL requires an extra client response (just a \r\n).

					if( response.startsWith( "+ " ) )
					{
						// A "+ " reply here carries a base64 error detail, which is decoded for
						// the exception text after the empty client response is sent.
						String vXoauthError = StringUtil.bytesToLatin1String(
							StringUtil.decodeBase64Latin1( response.substring( 2 ).trim() ) );
						sendCommand( "\r\n" );
						throw new ApiException( 171, "POP protocol error.  Invalid SASL XOAUTH2 credentials. " + vXoauthError + "." );
					}
					break;
				}

				// STAT after every mechanism fills messageCount and mailboxSize.
				parseStat();
				break;

			case 2:
				if( isConnected() )
				{
					try
					{
						synchronized( eventLock )
						{
							onStatus( 2, "Forcing disconnection from POP server." );
						}

						sendCommand( "QUIT" );
					}
					finally
					{
						// The connection is dropped even when QUIT fails.
						dropConnection(false);
					}
				}
				break;

			case 3:
				// Recipients are rebuilt from this message's TO and CC headers.
				recipients.clear();
				String command;

				synchronized( eventLock )
				{
					resetMessage();
					// -1 gives headers only (TOP n 0), 0 the whole message (RETR n), and a
					// positive N the headers plus N body lines.
					switch( limitLines )
					{
					case -1:
						command = "TOP "+messageNumber+" 0";
						break;
					case 0:
						command = "RETR "+messageNumber;
						break;

					default:
						command = "TOP " + messageNumber +
							" " + limitLines;
					}
				}

				sendCommand (command);
				// The mode is switched only after the reply line was read, so that status line is
				// not parsed as a header.
				pendingMode = 1;
				bytesRead = 0;

		        if (includeHeaders)
		        {
		          // With IncludeHeaders on, the output file opens before headers arrive so they
		          // are written to it; otherwise finishMessage opens it when the body starts.
		          if (outputFile.length() != 0)
		          {
		            try { openOutputFile(0); }
		            catch (ApiException ex) { logException( (Exception)ex ); fireError( ex ); }
		          }

		          onProgress( 1 );
		        }

		        // Blocks until onData meets the closing dot; only then are the summary headers
		        // copied into their fields.
		        waitForResponse2();
		        extractHeaders();
				break;

			case 4:
				sendCommand ("DELE "+messageNumber);
				// STAT afterwards refreshes the message count and mailbox size.
				parseStat();
				break;

			case 5:
				sendCommand ("RSET");
				break;

			case 6:
		        // An empty custom command sends nothing.
		        if (customCommand.length() > 0)
		        {
		        	sendCommand (customCommand);
				}
		        break;

			case 7:
	            this.sendCommand ("LIST");
	            // Each following line is parsed in onData case 3 until one fails to parse.
	            this.pendingMode = 3;
	            this.waitForResponse2();
	            break;

	        case 8:
		        sendCommand ("UIDL");
		        pendingMode = 4;
		        waitForResponse2();
				break;

	        case 9:
		        parseStat();
		        break;

	        case 10:
				sendCommand ("LIST "+messageNumber);
	            break;

	        case 11:
				sendCommand ("UIDL "+messageNumber);
		        break;
			}
		}
		finally
		{
			synchronized( eventLock )
			{
				try
				{
					// An error recorded during the action is rethrown here, with code 201 first
					// aborting the connection; failures of that abort are ignored.
					if( lastError != null )
					{
						if( lastError.getCode() == 201 )
						{
							try
							{
								abort( false, true );
							}
							catch( ApiException e )
							{
							}
						}

						throwLastError();
					}
	            }
		        finally
		        {
	        		// State is cleared in an inner finally so the client is not left busy when the
	        		// rethrow happens.
	        		state = 0;
					actionCompleted();
				}
	        }
	    }
	}

	@Override
	void initState()
	{
		protocolMode = 3;
	}

	private void openSession() throws ApiException
	{
		// Counts and the APOP timestamp are cleared, the old connection closed and message 1
		// selected before connecting.
		messageCount = 0;
		mailboxSize = 0;
		timestamp = null;

		onStatus( 2, "Connecting to mail server." );

		closeConnection();
		selectMessage( 1 );

		boolean sslEstablished = false;

		// Mode 0 starts TLS at once unless the port is 110, where it falls through to mode 2: read
		// the greeting, send STLS, then start TLS; mode 1 starts TLS directly, and sslEstablished
		// records that the greeting was already read.
		switch ( getSslStartMode() )
		{
		case 0:
			if( getRemotePort() != 110 )
			{
				startSsl();
				break;
			}
			//$FALL-THROUGH$

		case 2:
			readGreeting();
			sslEstablished = true;
			sendCommand( "STLS" );
			startSsl();
			break;

		case 1:
			startSsl();

		default:
			break;
		}

		// Every path except the STLS one reads the greeting here, after any immediate TLS start.
		if( !sslEstablished )
		{
			readGreeting();
		}
	}

	private void readGreeting() throws ApiException
	{
  		sendCommand( null );
  		// The APOP timestamp runs from "<" to the matching ">". It stays null when the
  		// greeting has none, and APOP then fails.
  		int pos = response.indexOf( "<" );

  		// For a greeting "+OK ready <1.2@host>" the timestamp is "<1.2@host>"; with no closing ">"
  		// it runs to the end of the reply.
  		if( pos > -1 )
		{
  			int end = response.indexOf( ">", pos );
  			timestamp = ( end > -1 ) ? response.substring( pos, end + 1 ) : response.substring( pos );
  		}
	}

	private String computeApopDigest() throws ApiException
	{
		if( timestamp == null )
		{
			throw new ApiException( 10000, "APOP timestamp not found." );
		}

		return StringUtil.encodeStringModeAlt( 8,
			StringUtil.encodeStringModeAlt( 6, timestamp + password ) );
	}

	public void setAutoDecodeHeaders( boolean enableAutoDecodeHeaders )
	{
		autoDecodeHeaders = enableAutoDecodeHeaders;
	}

	public boolean isAutoDecodeHeaders()
	{
		return autoDecodeHeaders;
	}

	public Vector getRecipients()
	{
		return recipients;
	}

	public String getHostName()
	{
	    // Return current hostname
	    return getRemoteHost();
	}

	public void setHostName( String hostName ) throws ApiException
	{
	    //  Set hostname
	    setRemoteHost(hostName);
	}

	public int getPort()
	{
		// Return current TCP port
		return getRemotePort();
	}

	public void connectOnPort( int serverPort ) throws ApiException
	{
		openConnection( serverPort );
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername( String userName )
	{
		// Null becomes an empty string, so the login commands never concatenate null.
		username = (userName != null) ? userName : "";
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword( String password )
	{
		this.password = (password != null) ? password : "";
	}

	public String getUidl()
	{
		// A disconnected client gets an empty string without any server call.
		if( !isConnected() )
		{
			return "";
		}

		// The id is cached until selectMessage clears it; for the reply "+OK 1 abc" the text after
		// the space found from index 4 is "abc". A failure fires an error event and returns an
		// empty string without caching.
		if( uidl == null )
		{
			try
			{
				performAction( 11 );
				uidl = response.substring( response.indexOf( ' ', 4 ) + 1 );
			}
			catch( Exception e )
			{
				fireError( new ApiException( e ) );
				return "";
			}
		}

		return uidl;
	}

	public int getMessageCount()
	{
		return messageCount;
	}

	public long getMailboxSize()
	{
		// STAT runs again on every call; on failure an error event fires and the last known size
		// is returned.
		try {
      	  performAction( 9 );
    	} catch (Exception e) { fireError( new ApiException( e ) ); }

		return mailboxSize;
	}

	public int getMessageNumber()
	{
		return messageNumber;
	}

	public void selectMessage( int message )
	{
		synchronized( eventLock )
		{
			// Numbers below 1 become 1, and the headers, text, size and id cached for the previous
			// selection are dropped.
			messageNumber = (message < 1) ? 1 : message;
			headers.clear();
			messageBuffer = null;
			messageSize = 0;
			uidl = null;
		}
	}

	public int getMessageSize()
	{
		if ( !isConnected() )
		{
			return 0;
		}

		// 0 doubles as unknown, so a message whose size is 0 is queried on every call; for "+OK 1
		// 320" the size parsed is 320.
		if ( messageSize == 0 )
		{
			try {
	      	  performAction( 10 );

	            messageSize = Integer.parseInt( response.substring(
	            	response.indexOf( ' ', 4 ) + 1 ) );
	    	} catch (Exception e) { fireError( new ApiException( e ) ); }

		}

		return messageSize;
	}

	public int getLimitLines()
	{
		return limitLines;
	}

	public void setLimitLines( int limitLines )
	{
		// Negative limits are stored as 0, so -1 (headers only) is reached only through
		// retrieveHeaders.
		this.limitLines = (limitLines > 0) ? limitLines : 0;
	}

	public boolean getIncludeHeaders()
	{
		return includeHeaders;
	}

	public void setIncludeHeaders( boolean getHeaders )
	{
		includeHeaders = getHeaders;
	}

	public void setCustomCommand( String command )
		throws ApiException
	{
		customCommand = (command != null) ? command : "";
		// The command is sent at once rather than at the next action.
		performAction( 6 );
	}

	/**
	 * <p>Returns the headers from the last message download, as a vector.
	 * This vector contains a MessageHeader object for each
	 * header.</p>
	 *
	 * @return The message headers
	 */
	public Vector getHeaders()
	{
		synchronized( eventLock )
		{
			// The field itself is returned, so a later retrieval changes what callers hold.
			return headers;
		}
	}
// -----------------------------------------------------------------------------
	public String getMessageText()
	{
		synchronized( eventLock )
		{
			if( messageBuffer == null )
				return "";

			try
			{
				// Decoding uses the charset taken from Content-Type; if it fails the buffer's
				// toString is returned instead.
				return messageBuffer.decode();
			}
			catch( ApiException e )
			{
				return messageBuffer.toString();
			}
		}
	}

	public String getHeadersText()
	{
		String tempHeaders = "";

		// A header Subject with text Hi yields "Subject: Hi\r\n", while an entry with an empty
		// name yields " Hi\r\n".
		for ( int i = 0; i < headers.size(); i++)
		{
			if( ( (MessageHeader)headers.elementAt( i ) ).getName().length() > 0 )
			{
				tempHeaders += ( (MessageHeader)headers.elementAt( i ) ).getName() + ":";
			}

			tempHeaders += " " + ( (MessageHeader)headers.elementAt( i ) ).getText() +
				"\r\n";
		}

		return tempHeaders;
	}

	public void parseHeaders( String headersText )
	{
		// The parsed lines go into the same headers vector that retrieval fills.
		MimeHeaders.parseHeaderLines( headers, headersText );
	}

	void appendMessageBytes( byte[] body )
	{
		// The buffer is created on demand before the bytes are handed to it.
		if( messageBuffer == null )
			messageBuffer = new ByteBuilder();

		messageBuffer.assign( body );
	}

	public byte[] getMessageBytes()
	{
		// After selectMessage has dropped the buffer, the shared empty array is returned.
		return ( messageBuffer == null ) ?
			EMPTY_BYTES : messageBuffer.toByteArray();
	}

	public String getSubject()
	{
		return subject;
	}

	public String getFrom()
	{
		return from;
	}

	public String getDate()
	{
		return date;
	}

	public String getCc()
	{
		return cc;
	}

	public String getReplyTo()
	{
		return replyTo;
	}

	public String getTo()
	{
		return to;
	}

	@Override
	public void onNamedValue( String name, int code, String value, String orig )
	{
		if( listener != null )
		{
			listener.writeNamedInt( name, code, value );
		}
	}

	@Override
	public void onConnected( int code, String desc )
	{
		// A nonzero code is reported as an error event rather than thrown.
		if( code == 0 )
		{
			onStatus( 2, "Connected." );
		}
		else
		{
			fireError( new ApiException( 172,
				"Error communicating with server." ) );
		}
	}

	@Override
	public void onDisconnected( int code, String desc )
	{
		if( code == 0 )
		{
			onStatus( 2, "Disconnected." );
		}
		else
		{
			fireError( new ApiException( 172,
				"Error communicating with server." ) );
		}
	}
// -----------------------------------------------------------------------------
	private void finishMessage()
	{
		// Without IncludeHeaders the output file opens only now, so it receives just the body.
		if( !includeHeaders )
	    {
	      // An unparsed body is redirected to an available file.

	      if( outputFile.length() != 0 )
	      {
	        try { openOutputFile( 0 ); }
	        catch( ApiException ex ) { logException( (Exception)ex ); fireError( ex ); }
	      }
	    }

		// inBody true makes the first body line be checked for a leading dot.
		inBody = true;
		pendingMode = 2;
		onProgress( 1 );
    	lastHeaderIndex = -1;
		lastLine = "";
	}

	@Override
	public void onData( byte[] data, boolean endOfLine )
	{
		// In header mode a lone "." first switches to body mode, and the same call then reaches
		// case 2, which treats it as the end of the message.
		if( pendingMode == 1 && endOfLine &&
			data.length == 1 && data[0] == '.' )
		{
			finishMessage();
		}

		switch( pendingMode )
		{
		case 0:
			super.onData( data, endOfLine );
			break;

		case 1: // RETR or TOP
			// With IncludeHeaders on, each header line goes to the output and to the message
			// buffer, with CRLF restored when the line ended.
			if( includeHeaders )
			{
				try
				{
					writeWithSuffix( data, endOfLine ? Pop3Client.LINE_TERMINATOR
						: EMPTY_BYTES );
				}
				catch( ApiException ex ) { logException( (Exception)ex ); fireError( ex ); }

				if( messageBuffer != null && populateMessageText )
				{
					messageBuffer.assignOrAppend( data ).appendBytes( endOfLine
						? Pop3Client.LINE_TERMINATOR : EMPTY_BYTES );
				}
			}

			// We're in the headers.  Save headers as collection of MessageHeader objects

		    if( endOfLine )
			{
		    	// An empty line ends the headers.
		    	if( data.length == 0 )
		      	{
		        	// End of headers!

					if( transfers[1].remaining >=
						getLineEnding().length )
					{
						// A blank line counts only its line ending against the remaining total.
						transfers[1].remaining -=
							getLineEnding().length;
					}
					finishMessage();
				}
				else
				{
					// remaining shrinks only when it is large enough, so it stays non-negative;
					// with 100 remaining, a 20-byte line and a 2-byte ending leave 78.
					if( transfers[1].remaining >=
						data.length + getLineEnding().length )
					{
						transfers[1].remaining -= (data.length +
							getLineEnding().length);
					}

					// Parse a single header, noting any embedded character set

					String line = StringUtil.bytesToLatin1String( data );
					String name = MimeHeaders.headerName( line );
					String value = MimeHeaders.headerValue( line );
					// The undecoded value is kept for encoded-word joining in handleHeaderLine.
					String rawValue = value;

					if( autoDecodeHeaders )
					{
						// Use current character set to decode headers

						value = textCodec.decodeWords( value );
					}

					// Normalize headers and save
					handleHeaderLine( name, value, rawValue );

					// TO values go into recipients tagged 0 and CC values tagged 1.
					if( name.length() > 0 )
					{
						if( name.equalsIgnoreCase( "TO" ) )
						{
							CommaListParser.setItems( recipients, value, 0 );
						}
						else if( name.equalsIgnoreCase( "CC" ) )
						{
							CommaListParser.setItems( recipients, value, 1 );
						}
					}
					else
					{ // Handle headers continued onto next line

						// A continuation re-parses the whole text of the last stored header, so a
						// TO or CC list split across lines is recovered.
						if( value.length() > 0 && lastHeaderIndex > -1 )
						{
							try
							{
								MessageHeader last = (MessageHeader)
									headers.elementAt( lastHeaderIndex );

								if( "TO".equalsIgnoreCase( last.getName() ) )
								{
									CommaListParser.setItems( recipients,
										last.getText(), 0 );
								}
								else if( "CC".equalsIgnoreCase(
									last.getName() ) )
								{
									CommaListParser.setItems( recipients,
										last.getText(), 1 );
								}
							}
							catch( ApiException ex ) { logException( (Exception)ex ); fireError( ex ); }
						}
					}

					// lastHeaderName survives continuation lines, so each continuation of a
					// Content-Type is also applied to the codec.
					if( name.length() > 0 )
					{
						lastHeaderName = name;
					}

					if( lastHeaderName.equalsIgnoreCase( "Content-Type" ) )
					{
						// The charset found here is copied to the buffer so getMessageText decodes
						// with it.
						textCodec.applyContentType( value );

						if( messageBuffer != null )
						{
							messageBuffer.setCharset( textCodec.getCharset() );
						}
					}
				}
			}
			break;

		case 2: // message data
			int dataLen = data.length;

			// Only a line start can carry the dot: ".." becomes "." and a lone "." ends the
			// message unless AllowTerminationOctetInBody is on and more data is pending.
			if( inBody && dataLen > 0 && data[ 0 ] == '.' )
			{
				if( --dataLen == 0 && ( !allowTerminationOctet || !hasPendingData() ) )
				{
					// End of message data: Return to normal mode

					closeOutputFile();
					onEnd( 1 );

					pendingMode = 0;
					// Wakes waitForResponse2 now that the mode is back to 0.
					PlatformUtils.notifyAllOn( eventLock );
					break;
				}
				else if( !allowTerminationOctet || dataLen > 0 )
				{
					// Strip the leading dot of a dot-stuffed line
					byte[] encoded = data;
					// With AllowTerminationOctetInBody on, a lone "." is kept as body data;
					// otherwise the leading dot is stripped, so "..x" becomes ".x".
					data = new byte[ dataLen ];
					System.arraycopy( encoded, 1, data, 0, dataLen );
				}
			}

			// A chunk that did not end a line means the next chunk is no line start and skips the
			// dot check.
			inBody = endOfLine;
			// bytesRead adds 2 per line ending, so "abc" ending a line counts 5.
			bytesRead += dataLen;
			if( endOfLine ) bytesRead += 2;

			try
			{
				writeWithSuffix( data, endOfLine ? Pop3Client.LINE_TERMINATOR
					: EMPTY_BYTES );
			}
			catch( ApiException ex )
			{
				logException( (Exception)ex );
				fireError( ex );
			}

			if( messageBuffer != null && populateMessageText )
			{
				messageBuffer.assignOrAppend( data ).appendBytes( endOfLine
					? Pop3Client.LINE_TERMINATOR : EMPTY_BYTES );
			}

			// Decode using the message character set

			if( textCodec.getCharset().length() > 0 )
			{
				// The raw bytes have already gone to the file and the buffer; only the listener
				// receives charset-decoded data.
				data = StringUtil.stringToPlatformBytes( textCodec.decode( data ) );
			}

			notifyMessageData( 1, bytesRead, data,
				endOfLine );
			break;

		case 3: // LIST response
			String line1 = textCodec.decode( data );
			int spacePos = line1.indexOf( ' ' );
			// For "1 320" the listener gets 1 and 320; the closing "." has no space, so substring
			// throws and pendingMode returns to 0, ending the wait.
			try
			{
				int n1 = Integer.parseInt( line1.substring( 0, spacePos ) );
				int n2 = Integer.parseInt( line1.substring( spacePos + 1 ) );
				notifyStatus( n1, n2 );
			}
			catch( Exception nfe ) { pendingMode = 0; }
			break;

		case 4: // UIDL response
			String line2 = textCodec.decode( data );
			spacePos = line2.indexOf( ' ' );
			try
			{
				// For "1 abc" the listener gets 1 and "abc"; a line without a space ends the
				// listing as in LIST.
				int n = Integer.parseInt( line2.substring( 0, spacePos ) );
				notifyResponse( n, line2.substring( spacePos + 1 ) );
			}
			catch( Exception nfe ) { pendingMode = 0; }
		}
	}

	@Override
	public void onProgress( int status )
	{
		if( listener != null )
		{
			listener.writeTag( status );
		}
	}

	public void notifyMessageData( int id, long bytesRead,
		byte[] value, boolean endOfLine )
	{
		if( listener != null )
		{
			// Progress for the id is computed by the transfer whose remaining count
			// retrieveMessage may have seeded.
			listener.writeBinaryValue( id, bytesRead, transfers[ id ].progress(
				bytesRead ), value, endOfLine );
		}
	}

	@Override
	public void onRecord( int id, long bytesRead, byte[] value )
	{
		if( listener != null )
		{
			listener.writeBinaryValue( id, bytesRead, transfers[ id ].progress(
				bytesRead ), value, false );
		}
	}

	@Override
	public void onEnd( int id )
	{
		if( listener != null )
		{
			listener.writeEnd( id );
		}
	}

	@Override
	public void onMessage( int id, String value )
	{
		if( listener != null )
		{
			listener.writeTaggedString( id, value );
		}
	}

	public void notifyStatus( int status, int code )
	{
		if( listener != null )
		{
			listener.writeTypedInt( status, "", code );
		}
	}

	public void notifyResponse( int status, String response )
	{
		if( listener != null )
		{
			listener.writeTypedInt( status, response, 0 );
		}
	}

	@Override
	public void onStatus( int status, String response )
	{
		if( listener != null )
		{
			listener.writeTypedString( status, response );
		}
  	}

	public void handleHeaderLine( String name, String value, String rawValue )
    {
    	// A nameless line continues the last header while the count is at most maxHeaders, but a
    	// new header is stored only below the limit; with maxHeaders 2 a third header is dropped
    	// while the second still takes its continuation.
    	if( name.length() == 0 && ( maxHeaders == -1 ||
    		headers.size() <= maxHeaders ) )
    	{
    		MessageHeader last = (MessageHeader)headers.lastElement();
    		rawValue = rawValue.trim();

    		// Adjacent encoded words, one ending "?=" and the next starting "=?", are joined by
    		// plain concatenation, while other continuations go through appendText.
    		if( autoDecodeHeaders && lastLine.endsWith( "?=" ) &&
				rawValue.startsWith( "=?" ) )
    		{
				// Append to same object if prior header is encoded
    			last.setText( last.getText() + value );
			}
    		else
			{
				// Append to same object rather than create new one if from next line
    			last.appendText( value );
    		}
        }
    	else if( maxHeaders == -1 || headers.size() < maxHeaders )
    	{
            headers.addElement( new MessageHeader( name, value ) );
            lastHeaderIndex = headers.size() - 1;
        }

		// lastLine and the listener see every line, including lines the limit dropped.
		lastLine = rawValue;

		// Propagate to the listener
		if( listener != null )
		{
			listener.writeNamedString( name, value );
		}
    }
}
