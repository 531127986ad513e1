package WelveVex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * The SMTP client (RFC 5321) the mail senders build on, on the line-protocol base as the POP3 and
 * IMAP clients are. transmit runs one action at a time: 1 opens the session (greeting, EHLO or
 * HELO, STARTTLS, AUTH), 2 says QUIT and closes the connection, 3 sends the message (opening the
 * session first when not connected, and closing it after), 4 resets the session (RSET), 5 sends
 * NOOP.
 *
 * The message is the header block getContent returns (the headers given with setRawContent, else
 * the ones built from From, To, Cc, Subject, Date, Reply-To, Message-ID and the other headers), a
 * blank line and the body: the plain text, then the content of the message file when one is set.
 * Bcc addresses get the message but are not written in it.
 *
 * Events go to hooks a subclass overrides: onEvent (a connection status), onStatus (a transfer
 * starts: 0 sending), onData (the bytes of a transfer), onStep (a transfer ends), onMessage (the
 * protocol trail: 0 sent, 1 received) and onError.
 */
public class SmtpClient extends LineProtocolClient {
	protected static final byte[] emptyBody = new byte[0];

	/** The lock an action's state is kept under: the owner object. */
	protected final Object syncRoot;
	/** The bytes of the last transfer event. */
	protected byte[] receivedData = emptyBody;

	private String from = "";
	private String sendTo = "";
	private String cc = "";
	private String bcc = "";
	private String subject = "";
	private String replyTo = "";
	private String messageId = "";
	private String otherHeaders = "";
	private String plainText = "";
	private String rawContent = "";
	private String messageFile = "";
	private String user = "";
	private String password = "";
	private String authIdentity = "";
	private String heloName = "";
	private String mimeOptions = "";
	private String runtimeOptions = "";
	private String lastReply = "";
	private String greeting = "";
	private Vector extensions = new Vector();
	private int state = 0;
	private boolean sessionOpen = false;

	public SmtpClient(Object listener, Object owner) {
		super(listener, owner);
		syncRoot = this.owner;
		setLineTerminator(LINE_TERMINATOR);
		sentinel = 25;
	}

	// ---------------------------------------------------------------- message

	public String getFrom() { return from; }
	public void setFrom(String value) { from = StringUtil.nullToEmpty(value); }

	public String getSendTo() { return sendTo; }
	public void setSendTo(String value) { sendTo = StringUtil.nullToEmpty(value); }

	public String getCc() { return cc; }
	public void setCc(String value) { cc = StringUtil.nullToEmpty(value); }

	public String getBcc() { return bcc; }
	public void setBcc(String value) { bcc = StringUtil.nullToEmpty(value); }

	public String getSubject() { return subject; }
	public void setSubject(String value) { subject = StringUtil.nullToEmpty(value); }

	public String getReplyTo() { return replyTo; }
	public void setReplyTo(String value) { replyTo = StringUtil.nullToEmpty(value); }

	public String getMessageId() { return messageId; }
	public void setMessageId(String value) { messageId = StringUtil.nullToEmpty(value); }

	/**
	 * Header lines ("Name: value", CRLF separated) written after the ones built from the fields.
	 */
	public String getOtherHeaders() { return otherHeaders; }
	public void setOtherHeaders(String value) { otherHeaders = StringUtil.nullToEmpty(value); }

	public String getPlainText() { return plainText; }
	public void setPlainText(String value) { plainText = StringUtil.nullToEmpty(value); }

	/**
	 * The header block to send as it stands instead of the one built from the fields; empty
	 * builds it.
	 */
	public void setRawContent(String value) { rawContent = StringUtil.nullToEmpty(value); }

	/**
	 * A file whose content is sent after the plain text; empty for none.
	 */
	public void setMessageFile(String value) { messageFile = StringUtil.nullToEmpty(value); }

	public String getUser() { return user; }
	public void setUser(String value) { user = StringUtil.nullToEmpty(value); }

	public String getPassword() { return password; }
	public void setPassword(String value) { password = StringUtil.nullToEmpty(value); }

	/**
	 * The name sent with EHLO or HELO; the local host name when empty.
	 */
	public String getHeloName() { return heloName; }
	public void setHeloName(String value) { heloName = StringUtil.nullToEmpty(value); }

	/**
	 * The settings ("Name=Value", comma or line separated) handed to the MIME encoder of a
	 * message, and those handed to the parser of its source text.
	 */
	public String getMimeOptions() { return mimeOptions; }
	public String getRuntimeOptions() { return runtimeOptions; }

	/**
	 * The last reply of the server, all its lines.
	 */
	public String getLastReply() { return lastReply; }

	/**
	 * The greeting (220 reply) the server sent when the session opened.
	 */
	public String getGreeting() { return greeting; }
	public void setGreeting(String value) { greeting = StringUtil.nullToEmpty(value); }

	/**
	 * The header block of the message: each header line ends with CRLF, the blank line after
	 * the block is not part of it.
	 */
	public String getContent() {
		if (rawContent.length() > 0)
			return rawContent;
		StringBuilder sb = new StringBuilder();
		appendHeader(sb, "From", from);
		appendHeader(sb, "To", sendTo);
		appendHeader(sb, "Cc", cc);
		appendHeader(sb, "Subject", subject);
		appendHeader(sb, "Date", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date()));
		appendHeader(sb, "Reply-To", replyTo);
		appendHeader(sb, "Message-ID", messageId);
		String other = getOtherHeaders();
		if (other.length() > 0) {
			sb.append(other);
			if (!other.endsWith("\r\n"))
				sb.append("\r\n");
		}
		return sb.toString();
	}

	private static void appendHeader(StringBuilder sb, String name, String value) {
		if (value.length() > 0)
			sb.append(name).append(": ").append(value).append("\r\n");
	}

	/**
	 * Clears the message: addresses, subject, headers, text and message file.
	 */
	protected void clearAll() {
		from = "";
		sendTo = "";
		cc = "";
		bcc = "";
		subject = "";
		replyTo = "";
		messageId = "";
		otherHeaders = "";
		plainText = "";
		rawContent = "";
		messageFile = "";
	}

	public void clearMessage() {
		clearAll();
	}

	/**
	 * The settings of the client: MimeOptions, RuntimeOptions, HELOName and AuthIdentity; other
	 * names go to the settings every component shares.
	 */
	@Override
	protected String handleProperty(AttributeParser property) throws SqlException {
		if (property.matchesName("MimeOptions")) {
			if (property.isValueless())
				return mimeOptions;
			mimeOptions = StringUtil.nullToEmpty(property.getValue());
		} else if (property.matchesName("RuntimeOptions")) {
			if (property.isValueless())
				return runtimeOptions;
			runtimeOptions = StringUtil.nullToEmpty(property.getValue());
		} else if (property.matchesName("HELOName")) {
			if (property.isValueless())
				return heloName;
			setHeloName(property.getValue());
		} else if (property.matchesName("AuthIdentity")) {
			if (property.isValueless())
				return authIdentity;
			authIdentity = StringUtil.nullToEmpty(property.getValue());
		} else {
			return super.handleProperty(property);
		}
		return "";
	}

	// ---------------------------------------------------------------- actions

	public void send() throws SqlException {
		transmit(3);
	}

	/**
	 * Ends the action that runs and closes the connection at once.
	 */
	public void abort() throws SqlException {
		cancelAction();
		abort(false, true);
		sessionOpen = false;
	}

	/**
	 * Ends the action that runs: its wait ends with error 114.
	 */
	protected void cancelAction() {
		if (state != 0)
			interrupt();
	}

	/**
	 * After an action: the timers stop.
	 */
	protected void endAction() {
		actionCompleted();
		resetTimer();
	}

	/**
	 * The component is idle again: a pending wait ends.
	 */
	protected void notifyIdle() {
		release();
	}

	/**
	 * Reports an error that does not end the action.
	 */
	protected void reportError(SqlException error) {
		onError(error.getErrorCode(), error.getMessage());
	}

	/**
	 * Runs an action (see the class comment); only one runs at a time.
	 */
	public void transmit(int action) throws ApiException {
		synchronized (eventLock) {
			if (state != 0)
				throw new ApiException(166, "Busy performing current action.");
			state = action;
		}
		beginAction();
		try {
			switch (action) {
			case 1:
				openSession();
				break;
			case 2:
				closeSession();
				break;
			case 3:
				boolean wasOpen = sessionOpen && isConnected();
				if (!wasOpen)
					openSession();
				sendMessage();
				if (!wasOpen)
					closeSession();
				break;
			case 4:
				if (sessionOpen && isConnected())
					sendCommand("RSET", 250);
				break;
			case 5:
				if (sessionOpen && isConnected())
					sendCommand("NOOP", 250);
				break;
			default:
				throw new ApiException(122, "Unknown action: " + action + ".");
			}
		} finally {
			synchronized (eventLock) {
				state = 0;
			}
			endAction();
		}
	}

	/**
	 * Sends QUIT when a session is open and closes the connection.
	 */
	@Override
	public void closeSession() throws ApiException {
		try {
			if (sessionOpen && isConnected())
				sendCommand("QUIT", 221);
		} finally {
			sessionOpen = false;
			if (isConnected())
				abort(true, true);
		}
	}

	private void openSession() throws ApiException {
		if (sessionOpen && isConnected())
			return;
		closeConnection();
		extensions.clear();
		connect();
		readReply(220);
		greeting = lastReply;
		sayHello();
		// TLS already runs in implicit mode, and in automatic mode with UseSSL (see connect)
		if (getSslStartMode() == sslExplicit) {
			sendCommand("STARTTLS", 220);
			startTls();
			sayHello();
		}
		sessionOpen = true;
		if (user.length() > 0)
			authenticate();
	}

	private void sayHello() throws ApiException {
		String name = heloName;
		if (name.length() == 0) {
			try {
				name = java.net.InetAddress.getLocalHost().getHostName();
			} catch (IOException e) {
				name = "localhost";
			}
		}
		extensions.clear();
		int code = sendCommand("EHLO " + name, 0);
		if (code != 250) {
			sendCommand("HELO " + name, 250);
			return;
		}
		String[] lines = lastReply.split("\r\n");
		for (int i = 1; i < lines.length; i++) {
			if (lines[i].length() > 4)
				extensions.add(lines[i].substring(4).trim().toUpperCase());
		}
	}

	/**
	 * True when the server named the extension (AUTH, STARTTLS, SIZE ...) in its EHLO reply.
	 */
	public boolean hasExtension(String name) {
		String key = name.toUpperCase();
		for (int i = 0; i < extensions.size(); i++) {
			String ext = (String) extensions.get(i);
			if (ext.equals(key) || ext.startsWith(key + " ") || ext.startsWith(key + "="))
				return true;
		}
		return false;
	}

	private void authenticate() throws ApiException {
		switch (getAuthMechanism()) {
		case 0:
			sendCommand("AUTH LOGIN", 334);
			sendCommand(java.util.Base64.getEncoder().encodeToString(encoder.encode(user)), 334);
			sendSecret(java.util.Base64.getEncoder().encodeToString(encoder.encode(password)), 235);
			break;
		case 1:
			sendCommand("AUTH CRAM-MD5", 334);
			sendSecret(StringUtil.bytesToLatin1String(computeCramMd5(StringUtil.stringToLatin1Bytes(replyText()), user, password)), 235);
			break;
		case 2:
			sendCommand("AUTH NTLM " + buildAuthToken("NTLM", user, password, getRemoteHost(), ""), 334);
			sendSecret(buildAuthToken("NTLM", user, password, getRemoteHost(), replyText()), 235);
			break;
		case 4:
			SaslAuthEncoder plain = new SaslAuthEncoder();
			plain.setProtocol(1);
			sendSecret("AUTH PLAIN " + plain.buildAuthToken(user, password, authIdentity), 235);
			break;
		case 6:
			String spn = getServicePrincipalName();
			if (spn.length() == 0)
				spn = "SMTP/" + getRemoteHost();
			sendCommand("AUTH GSSAPI " + buildAuthToken("Kerberos", user, password, spn, ""), 334);
			sendSecret(buildGssapiResponse(replyText(), user), 235);
			break;
		case 7:
			AuthStringBuilder xoauth = new AuthStringBuilder();
			xoauth.setProtocol(1);
			sendSecret("AUTH XOAUTH2 " + xoauth.buildAuthString(user, password, authIdentity), 235);
			break;
		default:
			throw new ApiException(118, "The authentication mechanism " + getAuthMechanism() + " is not supported by SMTP.");
		}
	}

	// the text after the reply code of the last reply
	private String replyText() {
		return lastReply.length() > 4 ? lastReply.substring(4).trim() : "";
	}

	private void sendMessage() throws ApiException {
		Vector recipients = new Vector();
		addAddresses(recipients, sendTo);
		addAddresses(recipients, cc);
		addAddresses(recipients, bcc);
		if (recipients.size() == 0)
			throw new ApiException(119, "No recipients were given (SendTo, Cc or Bcc).");
		Vector sender = new Vector();
		addAddresses(sender, from);
		sendCommand("MAIL FROM:<" + (sender.size() > 0 ? (String) sender.get(0) : "") + ">", 250);
		for (int i = 0; i < recipients.size(); i++) {
			int code = sendCommand("RCPT TO:<" + recipients.get(i) + ">", 0);
			if (code != 250 && code != 251)
				throw new ApiException(code, "SMTP protocol error: " + lastReply);
		}
		sendCommand("DATA", 354);

		String headers = getContent();
		if (!headers.endsWith("\r\n"))
			headers += "\r\n";
		byte[] head = encoder.encode(headers + "\r\n");
		byte[] text = encoder.encode(plainText);
		long fileLength = messageFile.length() > 0 ? new java.io.File(messageFile).length() : 0;
		transfers[0].remaining = head.length + text.length + fileLength;

		onStatus(0);
		boolean[] lineStart = { true };
		long[] sent = { 0 };
		writeData(head, head.length, lineStart, sent);
		writeData(text, text.length, lineStart, sent);
		if (messageFile.length() > 0) {
			InputStream in = null;
			try {
				in = new FileInputStream(messageFile);
				byte[] buffer = new byte[getBlockSize()];
				for (int n; (n = in.read(buffer)) > 0; )
					writeData(buffer, n, lineStart, sent);
			} catch (IOException e) {
				throw new ApiException(e, 305, "Cannot read file \"" + messageFile + "\": " + e.getMessage());
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
		onStep(0);
		send(encoder.encode(lineStart[0] ? ".\r\n" : "\r\n.\r\n"));
		readReply(250);
	}

	// writes the data with each line that starts with a dot doubled (RFC 5321 4.5.2)
	private void writeData(byte[] data, int length, boolean[] lineStart, long[] sent) throws ApiException {
		ByteBuilder out = new ByteBuilder();
		for (int i = 0; i < length; i++) {
			byte b = data[i];
			if (lineStart[0] && b == '.')
				out.appendByte((byte) '.');
			out.appendByte(b);
			lineStart[0] = b == '\n';
		}
		byte[] bytes = out.toByteArray();
		if (bytes.length == 0)
			return;
		send(bytes);
		sent[0] += length;
		byte[] chunk = new byte[length];
		System.arraycopy(data, 0, chunk, 0, length);
		onData(0, sent[0], chunk);
	}

	private static void addAddresses(Vector list, String addresses) {
		StringBuilder item = new StringBuilder();
		boolean quoted = false;
		int angle = 0;
		for (int i = 0; i <= addresses.length(); i++) {
			char c = i < addresses.length() ? addresses.charAt(i) : ',';
			if (c == '"')
				quoted = !quoted;
			else if (c == '<' && !quoted)
				angle++;
			else if (c == '>' && !quoted && angle > 0)
				angle--;
			if ((c == ',' || c == ';') && !quoted && angle == 0) {
				String entry = item.toString().trim();
				int lt = entry.lastIndexOf('<');
				int gt = entry.lastIndexOf('>');
				if (lt >= 0 && gt > lt)
					entry = entry.substring(lt + 1, gt).trim();
				if (entry.length() > 0)
					list.add(entry);
				item.setLength(0);
			} else {
				item.append(c);
			}
		}
	}

	/**
	 * Sends the command and reads the reply; an expected code other than 0 that the reply does not
	 * have is an ApiException with the reply code. Returns the reply code.
	 */
	protected int sendCommand(String command, int expected) throws ApiException {
		onMessage(0, command);
		sendWithArg(command, "\r\n");
		return finishReply(expected);
	}

	// as sendCommand, but the trail does not show what is sent
	private int sendSecret(String command, int expected) throws ApiException {
		onMessage(0, "********");
		sendWithArg(command, "\r\n");
		return finishReply(expected);
	}

	private int readReply(int expected) throws ApiException {
		sendWithArg(null, null);
		return finishReply(expected);
	}

	// gathers the lines of a multiline reply ("250-...") and checks its code
	private int finishReply(int expected) throws ApiException {
		StringBuilder all = new StringBuilder(response);
		onMessage(1, response);
		while (response.length() > 3 && response.charAt(3) == '-') {
			waitForResponse();
			onMessage(1, response);
			all.append("\r\n").append(response);
		}
		lastReply = all.toString();
		int code;
		try {
			code = Integer.parseInt(response.substring(0, Math.min(3, response.length())));
		} catch (NumberFormatException e) {
			throw new ApiException(171, "SMTP protocol error: " + response);
		}
		if (expected != 0 && code != expected)
			throw new ApiException(code, "SMTP protocol error: " + response);
		return code;
	}

	/**
	 * Sets SendTo, Cc and Bcc from a list of MailAddress entries (type 0 To, 1 Cc, 2 Bcc; any
	 * other type To); an empty list leaves them as they are.
	 */
	protected void setAddresses(Vector recipients) {
		if (recipients.size() == 0)
			return;
		StringBuilder[] lists = { new StringBuilder(), new StringBuilder(), new StringBuilder() };
		for (int i = 0; i < recipients.size(); i++) {
			MailAddress a = (MailAddress) recipients.elementAt(i);
			StringBuilder list = lists[a.getType() >= 0 && a.getType() <= 2 ? a.getType() : 0];
			if (list.length() > 0)
				list.append(", ");
			list.append(a.getName().length() > 0 ? "\"" + a.getName() + "\" <" + a.getAddress() + ">" : a.getAddress());
		}
		setSendTo(lists[0].toString());
		setCc(lists[1].toString());
		setBcc(lists[2].toString());
	}

	/**
	 * Appends the X-Priority (1 high, 2 normal, 3 low; label, when given, as the value), Importance
	 * (1 normal, 2 high, 3 low) and Sensitivity (1 Personal, 2 Private, 3 Company-Confidential)
	 * header lines; 0 leaves a header out.
	 */
	protected static void appendRankHeaders(StringBuilder sb, int priority, String priorityLabel, int importance, int sensitivity) {
		if (priority >= 1 && priority <= 3)
			sb.append("X-Priority: ").append(priorityLabel.length() > 0 ? priorityLabel : new String[] { "1 (Highest)", "3 (Normal)", "5 (Lowest)" }[priority - 1]).append("\r\n");
		if (importance >= 1 && importance <= 3)
			sb.append("Importance: ").append(new String[] { "normal", "high", "low" }[importance - 1]).append("\r\n");
		if (sensitivity >= 1 && sensitivity <= 3)
			sb.append("Sensitivity: ").append(new String[] { "Personal", "Private", "Company-Confidential" }[sensitivity - 1]).append("\r\n");
	}

	// ---------------------------------------------------------------- events

	@Override
	public void fireConnectionStatus(String event, int statusCode, String description, String extra) {
		onEvent(event, statusCode, description, extra);
	}

	/**
	 * A connection status: the event ("Connected", "Disconnected"), its code and description.
	 */
	public void onEvent(String event, int statusCode, String description, String extra) {
	}

	/**
	 * A transfer starts (0 sending).
	 */
	public void onStatus(int direction) {
	}

	/**
	 * The bytes of a transfer: the count moved so far and the bytes of this step.
	 */
	public void onData(int direction, long bytesTransferred, byte[] data) {
		receivedData = data;
	}

	/**
	 * A transfer ends.
	 */
	public void onStep(int direction) {
	}

	/**
	 * An error that does not end the action (reportError); dropped unless a subclass listens.
	 */
	@Override
	public void onError(int code, String message) {
	}
}
