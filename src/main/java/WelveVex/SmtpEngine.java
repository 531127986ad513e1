package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The SMTP engine of MailClient: SmtpClient with the members that facade calls. Its
 * events go to the facade's SmtpEventListener methods.
 *
 * Where the facade's name for a member and the default it gives it disagree, the default decides:
 * the facade's RemoteHost is the encryption algorithm (default "3DES"), its BodyText the signing
 * algorithm (default "SHA256") and its BufferSize the timeout (default 60); the certificates and the
 * two algorithms are kept for the facade. Its SecureConnection is UseSSL, its SecurityMode the SSL
 * start mode.
 * The recipients (getRecipients(), type 0 To, 1 Cc, 2 Bcc) become the address fields at send, and the
 * header list (getHeaders()), the sender, comment, version (X-Mailer), priority, importance and
 * sensitivity add header lines. A message can be queued as a file in the working directory
 * (queueMessage()), the queue sent (sendQueue()) or emptied (clearQueue()).
 */
public class SmtpEngine extends SmtpClient {
	/** Set by the facade while it applies its defaults. */
	public boolean applyingDefaults = false;

	private final SmtpEventListener handle;
	private CertificateInfo certificate = new CertificateInfo();
	private CertificateInfo privateKey = new CertificateInfo();
	private CertificateInfo publicKey = new CertificateInfo();
	private CertificateInfo rootCertificate = new CertificateInfo();
	private FirewallSettings firewall = new FirewallSettings();
	private final Vector headers = new Vector();
	private final Vector recipients = new Vector();

	private String encryptionAlgorithm = "3DES";
	private String signingAlgorithm = "SHA256";
	private String keyStorePath = "";
	private boolean keyStoreOpen = false;
	private boolean keyValidation = false;
	private boolean autoClose = true;
	private boolean trace = false;
	private String description = "";
	private String sessionId = "";
	private String versionString = "";
	private String comment = "";
	private String sender = "";
	private String securityToken = "";
	private String banner = "";
	private String workingDirectory = "";
	private int priority = 0;
	private int importance = 0;
	private int sensitivity = 0;

	public SmtpEngine(Object handle, Object owner) {
		super(handle, owner);
		this.handle = handle instanceof SmtpEventListener ? (SmtpEventListener) handle : null;
	}

	// ---------------------------------------------------------------- certificates and settings

	public CertificateInfo getCertificate() { return certificate; }
	public void setCertificate(CertificateInfo value) { certificate = value; }
	public CertificateInfo getPrivateKey() { return privateKey; }
	public void setPrivateKey(CertificateInfo value) { privateKey = value; }
	public CertificateInfo getPublicKey() { return publicKey; }
	public void setPublicKey(CertificateInfo value) { publicKey = value; }
	public CertificateInfo getRootCertificate() { return rootCertificate; }

	public FirewallSettings getFirewall() { return firewall; }
	public void setFirewall(FirewallSettings value) { firewall = value; }

	public String getEncryptionAlgorithm() { return encryptionAlgorithm; }
	public void setEncryptionAlgorithm(String value) { encryptionAlgorithm = StringUtil.nullToEmpty(value); }
	public String getSigningAlgorithm() { return signingAlgorithm; }
	public void setSigningAlgorithm(String value) { signingAlgorithm = StringUtil.nullToEmpty(value); }

	public void setKeyStorePath(String value) { keyStorePath = StringUtil.nullToEmpty(value); }
	public boolean isKeyStoreOpen() { return keyStoreOpen; }
	public void setKeyStoreOpen(boolean value) { keyStoreOpen = value; }
	public boolean isKeyValidation() { return keyValidation; }
	public void setKeyValidation(boolean value) { keyValidation = value; }
	public String getSecurityToken() { return securityToken; }
	public void setSecurityToken(String value) { securityToken = StringUtil.nullToEmpty(value); }

	public String getDescription() { return description; }
	public void setDescription(String value) { description = StringUtil.nullToEmpty(value); }
	public String getBanner() { return banner; }
	public void setBanner(String value) { banner = StringUtil.nullToEmpty(value); }
	public String getSessionId() { return sessionId; }
	public void setSessionId(String value) { sessionId = StringUtil.nullToEmpty(value); }

	/**
	 * Whether the connection is closed (QUIT) after each message sent.
	 */
	public boolean isAutoClose() { return autoClose; }
	public void setAutoClose(boolean value) { autoClose = value; }

	/**
	 * Whether the protocol trace is reported.
	 */
	public boolean isTrace() { return trace; }
	public void setTrace(boolean value) { trace = value; }

	public void setCharset(String value) { setEncoding(StringUtil.nullToEmpty(value)); }
	public String getLocale() { return java.util.Locale.getDefault().toString(); }

	/**
	 * True opens the session when it is not open; false closes it.
	 */
	public void setSessionOpen(boolean value) throws ApiException {
		if (value && !isConnected())
			transmit(1);
		else if (!value && isConnected())
			transmit(2);
	}

	// ---------------------------------------------------------------- message

	public Vector getHeaders() { return headers; }
	public Vector getRecipients() { return recipients; }

	public String getSender() { return sender; }
	public void setSender(String value) { sender = StringUtil.nullToEmpty(value); }
	public String getComment() { return comment; }
	public void setComment(String value) { comment = StringUtil.nullToEmpty(value); }
	public String getVersionString() { return versionString; }
	public void setVersionString(String value) { versionString = StringUtil.nullToEmpty(value); }

	public int getPriority() { return priority; }
	public void setPriority(int value) { priority = value; }
	public int getImportance() { return importance; }
	public void setImportance(int value) { importance = value; }
	public int getSensitivity() { return sensitivity; }
	public void setSensitivity(int value) { sensitivity = value; }

	/**
	 * The message text, as bytes in the charset.
	 */
	public byte[] getPlainTextBytes() { return encoder.encode(getPlainText()); }
	public void setPlainTextBytes(byte[] value) { setPlainText(value == null ? "" : encoder.decode(value)); }

	/**
	 * Writes a line at the end of the message text.
	 */
	public void appendLine(String line) {
		String text = getPlainText();
		setPlainText(text + (text.length() == 0 || text.endsWith("\r\n") ? "" : "\r\n") + StringUtil.nullToEmpty(line) + "\r\n");
	}

	/**
	 * Reads the message text from the stream, in the charset.
	 */
	public void readPlainText(InputStream in) throws ApiException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
			setPlainText(encoder.decode(out.toByteArray()));
		} catch (IOException e) {
			throw new ApiException(e, 305, "Cannot read the message: " + e.getMessage());
		}
	}

	/**
	 * The message as it is sent: the header block, a blank line and the text.
	 */
	public String getMessageText() {
		String head = getContent();
		return head + (head.endsWith("\r\n") ? "" : "\r\n") + "\r\n" + getPlainText();
	}

	/**
	 * The text as a header value: an RFC 2047 encoded word (Base64, in the charset) when it has
	 * characters outside ASCII, else as it is.
	 */
	public String toEncodedWord(String text) {
		String value = StringUtil.nullToEmpty(text);
		for (int i = 0; i < value.length(); i++) {
			if (value.charAt(i) > 126) {
				return "=?" + getCharset() + "?B?" + java.util.Base64.getEncoder().encodeToString(encoder.encode(value)) + "?=";
			}
		}
		return value;
	}

	@Override
	public String getOtherHeaders() {
		StringBuilder sb = new StringBuilder(super.getOtherHeaders());
		if (sb.length() > 0 && !sb.toString().endsWith("\r\n"))
			sb.append("\r\n");
		if (sender.length() > 0)
			sb.append("Sender: ").append(sender).append("\r\n");
		if (comment.length() > 0)
			sb.append("Comments: ").append(toEncodedWord(comment)).append("\r\n");
		if (versionString.length() > 0)
			sb.append("X-Mailer: ").append(versionString).append("\r\n");
		appendRankHeaders(sb, priority, "", importance, sensitivity);
		for (int i = 0; i < headers.size(); i++) {
			MessageHeader h = (MessageHeader) headers.elementAt(i);
			if (h.getHeaderName() != null && h.getHeaderName().length() > 0)
				sb.append(h.getHeaderName()).append(": ").append(h.getHeaderText() == null ? "" : h.getHeaderText()).append("\r\n");
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- actions

	public void startSession() throws ApiException { transmit(1); }
	public void endSession() throws ApiException { transmit(2); }
	public void resetSession() throws ApiException { transmit(4); }
	public void sendNoop() throws ApiException { transmit(5); }

	/**
	 * Sends the message; with AutoClose the session is closed after it.
	 */
	public void sendMail() throws ApiException {
		setAddresses(recipients);
		transmit(3);
		if (autoClose && isConnected())
			transmit(2);
	}

	/**
	 * Sends the command as it stands and reads the reply (getLastReply).
	 */
	public void sendCommand(String command) throws ApiException {
		sendCommand(command, 0);
	}

	/**
	 * Asks the server to expand the address or list (EXPN); each line of the reply is reported
	 * and the whole reply returned.
	 */
	public String expand(String address) throws ApiException {
		sendCommand("EXPN " + StringUtil.nullToEmpty(address), 0);
		String[] lines = getLastReply().split("\r\n");
		if (handle != null)
			for (int i = 0; i < lines.length; i++)
				handle.sendMessage(lines[i].length() > 4 ? lines[i].substring(4) : "");
		return getLastReply();
	}

	/**
	 * Sends the bytes to the server as they are.
	 */
	public void sendBytes(byte[] value) throws ApiException {
		send(value == null ? emptyBody : value);
	}

	/**
	 * Reads what the server sent, if anything.
	 */
	public void readIncoming() throws ApiException {
		doEvents();
		throwLastError();
	}

	/**
	 * The directory messages are queued in.
	 */
	public void setWorkingDirectory(String value) { workingDirectory = StringUtil.nullToEmpty(value); }

	/**
	 * Queues the message: it is written, with its envelope (the sender and recipients as the first
	 * lines), to a new file in the working directory.
	 */
	public void queueMessage() throws ApiException {
		setAddresses(recipients);
		File dir = new File(workingDirectory.length() == 0 ? "." : workingDirectory);
		File file = new File(dir, "msg" + Long.toHexString(System.currentTimeMillis()) + Integer.toHexString(System.identityHashCode(this)) + ".eml");
		String envelope = "X-Envelope-From: " + getFrom() + "\r\nX-Envelope-To: " + getSendTo() + "\r\nX-Envelope-Cc: " + getCc() + "\r\nX-Envelope-Bcc: " + getBcc() + "\r\n";
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(encoder.encode(envelope + getMessageText()));
		} catch (IOException e) {
			throw new ApiException(e, 306, "Cannot write the queue file \"" + file.getPath() + "\": " + e.getMessage());
		}
	}

	/**
	 * Sends each message queued in the working directory, and deletes its file once it is sent.
	 */
	public void sendQueue() throws ApiException {
		File[] files = new File(workingDirectory.length() == 0 ? "." : workingDirectory).listFiles();
		if (files == null)
			return;
		String from = getFrom(), to = getSendTo(), cc = getCc(), bcc = getBcc(), text = getPlainText();
		try {
			for (int i = 0; i < files.length; i++) {
				if (!files[i].getName().endsWith(".eml"))
					continue;
				String message;
				try (InputStream in = new FileInputStream(files[i])) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0; )
						out.write(buffer, 0, n);
					message = encoder.decode(out.toByteArray());
				} catch (IOException e) {
					throw new ApiException(e, 305, "Cannot read the queue file \"" + files[i].getPath() + "\": " + e.getMessage());
				}
				String[] lines = message.split("\r\n", 5);
				if (lines.length < 5)
					continue;
				setFrom(lines[0].substring(lines[0].indexOf(':') + 1).trim());
				setSendTo(lines[1].substring(lines[1].indexOf(':') + 1).trim());
				setCc(lines[2].substring(lines[2].indexOf(':') + 1).trim());
				setBcc(lines[3].substring(lines[3].indexOf(':') + 1).trim());
				int blank = lines[4].indexOf("\r\n\r\n");
				setRawContent(blank < 0 ? lines[4] : lines[4].substring(0, blank + 2));
				setPlainText(blank < 0 ? "" : lines[4].substring(blank + 4));
				transmit(3);
				files[i].delete();
			}
		} finally {
			setRawContent("");
			setFrom(from);
			setSendTo(to);
			setCc(cc);
			setBcc(bcc);
			setPlainText(text);
		}
	}

	/**
	 * Deletes the messages queued in the working directory.
	 */
	public void clearQueue() {
		File[] files = new File(workingDirectory.length() == 0 ? "." : workingDirectory).listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++)
			if (files[i].getName().endsWith(".eml"))
				files[i].delete();
	}

	// ---------------------------------------------------------------- events

	@Override
	public void onEvent(String event, int statusCode, String description, String extra) {
		if (handle != null)
			handle.sendEvent(event, statusCode, description);
	}

	@Override
	public void onStatus(int direction) {
		if (handle != null)
			handle.sendStatus(direction);
	}

	@Override
	public void onData(int direction, long bytesTransferred, byte[] data) {
		super.onData(direction, bytesTransferred, data);
		if (handle != null)
			handle.sendProgress(direction, bytesTransferred, transfers[direction].progress(bytesTransferred));
	}

	@Override
	public void onStep(int direction) {
		if (handle != null)
			handle.sendAck(direction);
	}

	@Override
	public void onMessage(int direction, String line) {
		if (trace && handle != null)
			handle.sendCode(direction, line);
	}

	@Override
	public void onError(int code, String message) {
		if (handle != null)
			handle.sendNamedCode(code, message);
	}
}
