package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * The AS3 sender (EDI over FTP, RFC 4823) behind As3SenderFacade: it builds the message from
 * the content part and the attachments, signs and encrypts it with S/MIME (SmimeProcessor) as the
 * signing mode and the certificates say, and moves files over FTP (RFC 959) on the line-protocol
 * base: connect logs on, submitText stores the message under a remote name, importText fetches a
 * file (a receipt) into the receipt part, applyText changes the remote folder, exportText writes
 * the message to a local file, logoff says QUIT.
 *
 * The engine's members keep the names the builder calls; where the builder pairs a getter and a
 * setter of different names as one property, they share one value: getLocalHost/setLogOptions
 * (charset), getLocalAddress/setLogDebug (content type), getLogFilename/setLogFilename (the
 * AS3-Version, default "1.0"), getMailUser/setReceiptProtocol (the receipt options),
 * getMailSubject/setCharsetName (subject), getMailSender/setContentTypeName (AS3-From),
 * getSenderAddress/setKeyStoreFile (AS3-To), getStoreName/setKeyPassword (the sender name),
 * getMailPassword/setTemplate (template of the remote file name), getSendMode/setMailer (the
 * X-Mailer header), getCharsetName/setFromAddress (the receipt address),
 * isMaskSensitive/setCompressed, getSigningModeValue/setSigningMode (0 automatic, 1 implicit,
 * 2 explicit, 3 none) and setEncryptionAlgorithm (the encryption algorithm, default "3DES").
 */
public class As3MessageSender extends LineProtocolClient
{
	/** Set by the builder while it applies its defaults. */
	public boolean initializing = false;

	private final SenderEvents handle;
	private final Vector attachments = new Vector();
	private final Vector recipients = new Vector();
	private MimeAttachment bodyPart = new MimeAttachment();
	private MimePart3 mimePart = new MimePart3();
	private FirewallSettings firewallSettings = new FirewallSettings();
	private CertificateHolder signerCert = new CertificateHolder();
	private CertificateHolder encryptionCert = new CertificateHolder();
	private CertificateHolder decryptionCert = new CertificateHolder();
	private CertificateHolder signingCert = new CertificateHolder();
	private CertificateHolder receiptSignerCert = new CertificateHolder();

	private boolean autoReset = false;
	private boolean encrypted = false;
	private boolean compressed = true;
	private int compressionType = 0;
	private int signingMode = 3;
	private int verifyMode = 0;
	private String charset = "";
	private String contentType = "";
	private String version = "1.0";
	private String encryptionAlgorithm = "3DES";
	private String receiptProtocol = "";
	private String subject = "";
	private String mailHeader = "";
	private String from = "";
	private String to = "";
	private String senderName = "";
	private String template = "";
	private String mailer = "";
	private String receiptAddress = "";
	private String hashAlgorithm = "sha-256";
	private String keyAlias = "";
	private String description = "";
	private String user = "";
	private String password = "";
	private String logFile = "";
	private String serverInfo = "";
	private String encodedBody = "";
	private String encodedName = "";

	public As3MessageSender(Object handle, Object owner)
	{
		super(handle, owner);
		this.handle = handle instanceof SenderEvents ? (SenderEvents) handle : null;
		setLineTerminator(LINE_TERMINATOR);
		sentinel = 21;
	}

	// ------------------------------------------------------------------ parts and certificates

	public Vector getAttachments() { return attachments; }
	public Vector recipients() { return recipients; }

	public MimeAttachment bodyPart() { return bodyPart; }
	public void setAttachmentPart(MimeAttachment value) { bodyPart = value; }
	public MimePart3 mimePart() { return mimePart; }
	public void setMimePart(MimePart3 value) { mimePart = value; }

	public FirewallSettings firewallSettings() { return firewallSettings; }
	public void setFirewallSettings(FirewallSettings value) { firewallSettings = value; }

	public CertificateHolder keyStorage() { return signerCert; }
	public void setSignerCert(CertificateHolder value) { signerCert = value; }
	public CertificateHolder encryptionCert() { return encryptionCert; }
	public void setEncryptionCert(CertificateHolder value) { encryptionCert = value; }
	public CertificateHolder decryptionKeyStorage() { return decryptionCert; }
	public void setDecryptionCert(CertificateHolder value) { decryptionCert = value; }
	public CertificateHolder signingKeyStorage() { return signingCert; }
	public void setSigningCert(CertificateHolder value) { signingCert = value; }

	/**
	 * The certificate that signed the last receipt fetched.
	 */
	public CertificateHolder encryptionKeyStorage() { return receiptSignerCert; }

	// ------------------------------------------------------------------ settings

	public void setAutoReset(boolean value) { autoReset = value; }
	public boolean isEncrypted() { return encrypted; }
	public void setEncrypted(boolean value) { encrypted = value; }
	public boolean isMaskSensitive() { return compressed; }
	public void setCompressed(boolean value) { compressed = value; }
	public int getCompressionType() { return compressionType; }
	public void setCompressionType(int value) { compressionType = value; }
	public int getSigningModeValue() { return signingMode; }
	public void setSigningMode(int value) { signingMode = value; }
	public void setVerifyMode(int value) { verifyMode = value; }

	public String getLocalHost() { return charset; }
	public void setLogOptions(String value) { charset = StringUtil.nullToEmpty(value); }
	public String getDefaultCharset() { return charset; }
	public String getLocalAddress() { return contentType; }
	public void setLogDebug(String value) { contentType = StringUtil.nullToEmpty(value); }
	public String getLogFilename() { return version; }
	public void setLogFilename(String value) { version = StringUtil.nullToEmpty(value); }
	public void setEncryptionAlgorithm(String value) { encryptionAlgorithm = StringUtil.nullToEmpty(value); }
	public String getMailUser() { return receiptProtocol; }
	public void setReceiptProtocol(String value) { receiptProtocol = StringUtil.nullToEmpty(value); }
	public String getMailSubject() { return subject; }
	public void setCharsetName(String value) { subject = StringUtil.nullToEmpty(value); }
	public String getMailHeader() { return mailHeader; }
	public void setMailHeader(String value) { mailHeader = StringUtil.nullToEmpty(value); }
	public String getMailSender() { return from; }
	public void setContentTypeName(String value) { from = StringUtil.nullToEmpty(value); }
	public String getSenderAddress() { return to; }
	public void setKeyStoreFile(String value) { to = StringUtil.nullToEmpty(value); }
	public String getStoreName() { return senderName; }
	public void setKeyPassword(String value) { senderName = StringUtil.nullToEmpty(value); }
	public String getMailPassword() { return template; }
	public void setTemplate(String value) { template = StringUtil.nullToEmpty(value); }
	public String getSendMode() { return mailer; }
	public void setMailer(String value) { mailer = StringUtil.nullToEmpty(value); }
	public String getCharsetName() { return receiptAddress; }
	public void setFromAddress(String value) { receiptAddress = StringUtil.nullToEmpty(value); }
	public String getHashAlgorithm() { return hashAlgorithm; }
	public void setHashAlgorithm(String value) { hashAlgorithm = StringUtil.nullToEmpty(value); }
	public void setKeyAlias(String value) { keyAlias = StringUtil.nullToEmpty(value); }
	public String getDescription() { return description; }
	public void setDescription(String value) { description = StringUtil.nullToEmpty(value); }
	public int getTimeoutSeconds() { return getTimeout(); }

	/**
	 * Tries an upload makes before it fails: one.
	 */
	public int getMaxRetries() { return 1; }

	public void setUsername(String value) { user = StringUtil.nullToEmpty(value); }
	public void setPassword(String value) { password = StringUtil.nullToEmpty(value); }
	public String getMailHost() { return getRemoteHost(); }
	public void setMailHost(String value) throws ApiException { setRemoteHost(value); }

	/**
	 * When set, the protocol trace is appended to this file.
	 */
	public void setLogFile(String value) { logFile = StringUtil.nullToEmpty(value); }

	/**
	 * The server's greeting.
	 */
	public String getServerInfo() { return serverInfo; }

	/**
	 * The last message built, as sent.
	 */
	public String getEncodedBody() { return encodedBody; }

	/**
	 * The remote name the last message was stored under.
	 */
	public String getEncodedName() { return encodedName; }

	/**
	 * Applies a setting ("Name=Value") or returns one ("Name").
	 */
	public String resolveSetting(String setting) throws ApiException { return config(setting); }

	/**
	 * Puts the message, the certificates and the settings back to their defaults.
	 */
	@Override
	public void reset()
	{
		attachments.clear();
		recipients.clear();
		bodyPart = new MimeAttachment();
		mimePart = new MimePart3();
		signerCert = new CertificateHolder();
		encryptionCert = new CertificateHolder();
		decryptionCert = new CertificateHolder();
		signingCert = new CertificateHolder();
		encrypted = false;
		compressed = true;
		compressionType = 0;
		signingMode = 3;
		subject = "";
		mailHeader = "";
		encodedBody = "";
		encodedName = "";
	}

	// ------------------------------------------------------------------ the message

	/**
	 * Builds the message: the AS3 headers, then the content (with the attachments, a
	 * multipart/mixed entity), signed when the signing mode is not 3 and a signing certificate is
	 * set, and encrypted to the recipient certificates when Encrypted is set.
	 */
	public byte[] buildMessage() throws ApiException
	{
		String type = bodyPart.getContentType() != null && bodyPart.getContentType().length() > 0 ? bodyPart.getContentType()
				: contentType.length() > 0 ? contentType : "application/edi-x12";
		byte[] content = bodyPart.getContent() == null ? new byte[0] : bodyPart.getContent();
		// the entity: its header lines and its body
		String entityHead = "Content-Type: " + type + (charset.length() > 0 ? "; charset=\"" + charset + "\"" : "") + "\r\n"
				+ "Content-Transfer-Encoding: binary\r\n";
		byte[] entityBody = content;
		if (attachments.size() > 0)
		{
			String boundary = "as3" + Long.toHexString(System.currentTimeMillis());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			write(out, "--" + boundary + "\r\n" + entityHead + "\r\n");
			write(out, content);
			for (int i = 0; i < attachments.size(); i++)
			{
				Attachment a = (Attachment) attachments.elementAt(i);
				write(out, "\r\n--" + boundary + "\r\nContent-Type: " + (a.getContentType().length() > 0 ? a.getContentType() : "application/octet-stream")
						+ "\r\nContent-Transfer-Encoding: base64\r\n\r\n");
				write(out, java.util.Base64.getMimeEncoder().encodeToString(a.getData() == null ? new byte[0] : a.getData()));
			}
			write(out, "\r\n--" + boundary + "--\r\n");
			entityHead = "Content-Type: multipart/mixed; boundary=\"" + boundary + "\"\r\n";
			entityBody = out.toByteArray();
		}
		byte[] data = concat(StringUtil.stringToLatin1Bytes(entityHead + "\r\n"), entityBody);
		boolean sign = signingMode != 3 && !signingCert.isEmpty();
		boolean encrypt = encrypted && recipients.size() > 0;
		if (sign || encrypt)
		{
			// SmimeProcessor writes the protected entity with its own MIME headers first
			SmimeProcessor smime = new SmimeProcessor(null, new Object());
			smime.setInputBytes(entityBody);
			smime.setFormat("SMIME");
			smime.config("InputMessageHeaders=" + entityHead);
			if (sign)
			{
				smime.getRecipients().add(new CertificateInfo(signingCert.getStoreType(), signingCert.getStorePath(), signingCert.getStorePassword(),
						keyAlias.length() > 0 ? keyAlias : signingCert.getSubject()));
				smime.setSubjectKeyId(hashAlgorithm.replace("-", "").toUpperCase());
				smime.setDetached(signingMode != 1);
			}
			if (encrypt)
			{
				for (int i = 0; i < recipients.size(); i++)
					smime.addCertificate(((CertificateHolder) recipients.elementAt(i)).getEncoded());
				smime.setContentType(encryptionAlgorithm);
			}
			if (sign && encrypt)
				smime.signAndEncrypt();
			else if (sign)
				smime.sign();
			else
				smime.encrypt();
			data = smime.getOutputBytes();
		}
		StringBuilder head = new StringBuilder();
		head.append("AS3-Version: ").append(version).append("\r\n");
		if (from.length() > 0)
			head.append("AS3-From: ").append(from).append("\r\n");
		if (to.length() > 0)
			head.append("AS3-To: ").append(to).append("\r\n");
		if (subject.length() > 0)
			head.append("Subject: ").append(subject).append("\r\n");
		if (mailer.length() > 0)
			head.append("X-Mailer: ").append(mailer).append("\r\n");
		head.append("Date: ").append(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date())).append("\r\n");
		head.append("Message-ID: <").append(Long.toHexString(System.currentTimeMillis())).append('.').append(Integer.toHexString(System.identityHashCode(this))).append("@as3>\r\n");
		if (receiptAddress.length() > 0)
		{
			head.append("Disposition-Notification-To: ").append(receiptAddress).append("\r\n");
			if (receiptProtocol.length() > 0)
				head.append("Disposition-Notification-Options: ").append(receiptProtocol).append("\r\n");
		}
		if (mailHeader.length() > 0)
			head.append(mailHeader).append(mailHeader.endsWith("\r\n") ? "" : "\r\n");
		head.append("MIME-Version: 1.0\r\n");
		byte[] message = concat(StringUtil.stringToLatin1Bytes(head.toString()), data);
		encodedBody = StringUtil.bytesToLatin1String(message);
		return message;
	}

	private static byte[] concat(byte[] a, byte[] b)
	{
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static void write(OutputStream out, String text)
	{
		write(out, StringUtil.stringToLatin1Bytes(text));
	}

	private static void write(OutputStream out, byte[] data)
	{
		try
		{
			out.write(data);
		}
		catch (IOException e)
		{
			throw new ApiException(e, 109, "Cannot write data: " + e.getMessage());
		}
	}

	/**
	 * Writes the message to a local file.
	 */
	public void exportText(String path) throws ApiException
	{
		try (FileOutputStream out = new FileOutputStream(path))
		{
			out.write(buildMessage());
		}
		catch (IOException e)
		{
			throw new ApiException(e, 306, "Cannot write file \"" + path + "\": " + e.getMessage());
		}
	}

	// ------------------------------------------------------------------ FTP

	/**
	 * Connects and logs on (USER, PASS), and switches to binary transfers.
	 */
	public void connect() throws ApiException
	{
		beginAction();
		try
		{
			if (isConnected())
				return;
			super.connect();
			command(null, 220);
			serverInfo = response;
			int code = command("USER " + user, 0);
			if (code == 331)
				command("PASS " + password, 230, true);
			else if (code != 230)
				throw new ApiException(code, "FTP protocol error: " + response);
			command("TYPE I", 200);
		}
		finally
		{
			actionCompleted();
		}
	}

	/**
	 * Says QUIT and closes the connection.
	 */
	public void logoff() throws ApiException
	{
		try
		{
			if (isConnected())
				command("QUIT", 221);
		}
		finally
		{
			if (isConnected())
				abort(true, true);
		}
	}

	public void close() throws ApiException { logoff(); }

	@Override
	public void disconnect() throws ApiException { abort(true, true); }

	@Override
	public void closeSession() throws ApiException { closeConnection(); }

	/**
	 * Changes the remote folder.
	 */
	public void applyText(String folder) throws ApiException
	{
		command("CWD " + folder, 250);
	}

	/**
	 * Builds the message and stores it under the remote name (the template, when the name is
	 * empty); with AutoReset the message is cleared after it.
	 */
	public void submitText(String remoteName) throws ApiException
	{
		String name = remoteName != null && remoteName.length() > 0 ? remoteName
				: (template.length() > 0 ? template : "as3") + Long.toHexString(System.currentTimeMillis()) + ".msg";
		byte[] message = buildMessage();
		transfer("STOR " + name, message, null);
		encodedName = name;
		if (autoReset)
			reset();
	}

	/**
	 * Fetches the remote file into the receipt part.
	 */
	public void importText(String remoteName) throws ApiException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transfer("RETR " + remoteName, null, out);
		mimePart = new MimePart3("message/disposition-notification", out.toByteArray());
	}

	// opens a passive data connection, runs the command over it and reads its final reply
	private void transfer(String cmd, byte[] upload, OutputStream download) throws ApiException
	{
		if (!isConnected())
			connect();
		command("PASV", 227);
		int open = response.indexOf('('), close = response.indexOf(')', open + 1);
		String[] f = (open >= 0 && close > open ? response.substring(open + 1, close) : response.substring(4)).split(",");
		if (f.length < 6)
			throw new ApiException(227, "FTP protocol error: " + response);
		String host = f[0].trim() + "." + f[1].trim() + "." + f[2].trim() + "." + f[3].trim();
		int port = Integer.parseInt(f[4].trim()) * 256 + Integer.parseInt(f[5].trim());
		int direction = upload != null ? 0 : 1;
		try (Socket data = new Socket())
		{
			data.connect(new InetSocketAddress(host, port), getTimeout() * 1000);
			data.setSoTimeout(getTimeout() * 1000);
			int code = command(cmd, 0);
			if (code != 125 && code != 150)
				throw new ApiException(code, "FTP protocol error: " + response);
			if (handle != null)
				handle.handleEnd(direction);
			long done = 0;
			if (upload != null)
			{
				transfers[0].remaining = upload.length;
				OutputStream out = data.getOutputStream();
				for (int pos = 0; pos < upload.length; pos += getBlockSize())
				{
					int n = Math.min(getBlockSize(), upload.length - pos);
					out.write(upload, pos, n);
					done += n;
					if (handle != null)
						handle.onRowData(0, done, transfers[0].progress(done), StringUtil.subArray(upload, pos, n));
				}
				out.flush();
			}
			else
			{
				InputStream in = data.getInputStream();
				byte[] buffer = new byte[getBlockSize()];
				for (int n; (n = in.read(buffer)) > 0; )
				{
					download.write(buffer, 0, n);
					done += n;
					if (handle != null)
						handle.onRowData(1, done, transfers[1].progress(done), StringUtil.subArray(buffer, 0, n));
				}
			}
		}
		catch (IOException e)
		{
			throw new ApiException(e, 106, "FTP data connection failed: " + e.getMessage());
		}
		if (handle != null)
			handle.handleBegin(direction);
		command(null, 226);
	}

	private int command(String cmd, int expected) throws ApiException
	{
		return command(cmd, expected, false);
	}

	// sends the command (null only reads a reply), gathers a multiline reply and checks its code
	private int command(String cmd, int expected, boolean secret) throws ApiException
	{
		if (cmd != null)
			trace(0, secret ? cmd.substring(0, cmd.indexOf(' ') + 1) + "********" : cmd);
		sendWithArg(cmd, cmd == null ? null : "\r\n");
		trace(1, response);
		String code = response.length() >= 3 ? response.substring(0, 3) : response;
		if (response.length() > 3 && response.charAt(3) == '-')
		{
			do
			{
				waitForResponse();
				trace(1, response);
			}
			while (!(response.startsWith(code) && response.length() > 3 && response.charAt(3) == ' '));
		}
		int value;
		try
		{
			value = Integer.parseInt(code);
		}
		catch (NumberFormatException e)
		{
			throw new ApiException(171, "FTP protocol error: " + response);
		}
		if (expected != 0 && value != expected)
			throw new ApiException(value, "FTP protocol error: " + response);
		return value;
	}

	private void trace(int direction, String line)
	{
		if (handle != null)
			handle.handleMessage(direction, line);
		if (logFile.length() == 0)
			return;
		try (FileOutputStream out = new FileOutputStream(logFile, true))
		{
			out.write(StringUtil.stringToLatin1Bytes((direction == 0 ? "C: " : "S: ") + line + "\r\n"));
		}
		catch (IOException e)
		{
			if (handle != null)
				handle.handleCode(0, "Cannot write the log file \"" + logFile + "\": " + e.getMessage());
		}
	}

	@Override
	public void fireConnectionStatus(String event, int statusCode, String description, String extra)
	{
		if (handle != null)
			handle.handleStatus(event, statusCode, description);
	}
}
