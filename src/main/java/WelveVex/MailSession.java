package WelveVex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The mail session of HtmlMailClient: the HTML mailer (HtmlMailer over the SMTP client) with a
 * recipient list, the priority, importance, sensitivity and delivery receipt headers, header and
 * footer text, a signature, custom header lines and the certificates the facade keeps.
 *
 * At send the recipients (type 0 To, 1 Cc, 2 Bcc) become the address fields, and the body is the
 * header text, the body text, the signature and the footer text: parsed as HTML when HtmlBody is
 * set, else sent as plain text. The facade's ServerName (default "3DES") is the encryption
 * algorithm and its TextPart (default "SHA256") the signing algorithm kept with the certificates;
 * Hostname is the mail server, LocalHostName the name sent with EHLO, and SenderDomain the domain
 * of the Message-ID made when none is given.
 */
public class MailSession extends HtmlMailer
{
	/** Set by the facade while it applies its defaults. */
	public boolean constructing = false;

	private final Vector recipients = new Vector();
	private FirewallSettings firewall = new FirewallSettings();
	private CertificateInfo certificate = new CertificateInfo();
	private CertificateInfo clientCertificate = new CertificateInfo();
	private CertificateInfo encryptionCertificate = new CertificateInfo();
	private CertificateInfo signerCertificate = new CertificateInfo();

	private boolean debug = false;
	private boolean htmlBody = true;
	private boolean deliveryReceipt = false;
	private boolean multipart = true;
	private boolean fipsModeEnabled = false;
	private int priority = 0;
	private int importance = 0;
	private int sensitivity = 0;
	private String priorityLabel = "";
	private String serverName = "3DES";
	private String textPart = "SHA256";
	private String headerText = "";
	private String footerText = "";
	private String bodyText = "";
	private String senderName = "";
	private String senderAddress = "";
	private String senderDomain = "";
	private String signature = "";
	private String sslVersion = "";
	private String logFilePath = "";
	private String customHeaders = "";

	public MailSession(Object handle, Object owner)
	{
		super(handle, owner);
	}

	// --------------------------------------------------------------- collections

	public Vector attachments() { return getAttachments(); }
	public Vector inlineImages() { return getImages(); }
	public Vector recipients() { return recipients; }

	public FirewallSettings firewall() { return firewall; }
	public void setFirewall(FirewallSettings value) { firewall = value; }

	public CertificateInfo certificate() { return certificate; }
	public void setCertificate(CertificateInfo value) { certificate = value; }
	public CertificateInfo clientCertificate() { return clientCertificate; }
	public CertificateInfo encryptionCertificate() { return encryptionCertificate; }
	public void setEncryptionCertificate(CertificateInfo value) { encryptionCertificate = value; }
	public CertificateInfo signerCertificate() { return signerCertificate; }
	public void setSignerCertificate(CertificateInfo value) { signerCertificate = value; }

	// --------------------------------------------------------------- settings

	public void setDebug(boolean value) { debug = value; }

	public int getAuthMethod() { return getAuthMechanism(); }
	public void setAuthMethod(int value) throws ApiException { setAuthMechanism(value); }

	public String getHostname() { return getRemoteHost(); }
	public void setHostname(String value) throws ApiException { setRemoteHost(value); }

	public String getServerName() { return serverName; }
	public void setServerName(String value) { serverName = StringUtil.nullToEmpty(value); }

	public String getTextPart() { return textPart; }
	public void setTextPart(String value) { textPart = StringUtil.nullToEmpty(value); }

	public boolean isSecureMode() { return isUseSsl(); }
	public void setSecureMode(boolean value) { setUseSsl(value); }

	public int getSslMode() { return getSslStartMode(); }
	public void setSslMode(int value) { setSslStartMode(value); }

	public String getSslVersion() { return sslVersion; }
	public void setSslVersion(String value) { sslVersion = StringUtil.nullToEmpty(value); }

	public boolean isFipsModeEnabled() { return fipsModeEnabled; }

	/**
	 * FIPS mode: only FIPS engines are used, in every component (see CryptoConstants).
	 */
	public void setFipsModeEnabled(boolean value)
	{
		fipsModeEnabled = value;
		CryptoConstants.useFips = value;
		CryptoConstants.fipsEnabled = value;
	}

	public String getLocalHostName() { return getHeloName(); }
	public void setLocalHostName(String value) { setHeloName(value); }

	/**
	 * When set, the protocol trace is appended to this file.
	 */
	public void setLogFilePath(String value) { logFilePath = StringUtil.nullToEmpty(value); }

	/**
	 * Applies a setting ("Name=Value") of the session.
	 */
	public void setSessionOption(String option) throws ApiException { config(option); }

	/**
	 * True when the server offers the CHUNKING extension (BDAT) in its EHLO reply.
	 */
	public boolean isChunkedTransfer() { return hasExtension("CHUNKING"); }

	public String getCharsetName() { return getCharset(); }
	public String getEncoding() { return getCharset(); }

	@Override
	public void setEncoding(String value) { super.setEncoding(StringUtil.nullToEmpty(value)); }

	/**
	 * The transfer encoding code of the text parts (MessageTextEncoding).
	 */
	public int getBodyEncoding() { return Integer.parseInt(config("MessageTextEncoding")); }
	public void setBodyEncoding(int value) throws ApiException { config("MessageTextEncoding=" + value); }

	// --------------------------------------------------------------- message

	public String getPriorityLabel() { return priorityLabel; }
	public void setPriorityLabel(String value) { priorityLabel = StringUtil.nullToEmpty(value); }

	public int getPriority() { return priority; }
	public void setPriority(int value) { priority = value; }

	public int getImportance() { return importance; }
	public void setImportance(int value) { importance = value; }

	public int getSensitivity() { return sensitivity; }
	public void setSensitivity(int value) { sensitivity = value; }

	public boolean isHtmlBody() { return htmlBody; }
	public void setHtmlBody(boolean value) { htmlBody = value; }

	public boolean isDeliveryReceipt() { return deliveryReceipt; }
	public void setDeliveryReceipt(boolean value) { deliveryReceipt = value; }

	public boolean isMultipart() { return multipart; }

	public void setMultipart(boolean value) { multipart = value; }

	public String getHeaderText() { return headerText; }
	public void setHeaderText(String value) { headerText = StringUtil.nullToEmpty(value); }

	public String getFooterText() { return footerText; }
	public void setFooterText(String value) { footerText = StringUtil.nullToEmpty(value); }

	public String getBodyText() { return bodyText; }
	public void setBodyText(String value) { bodyText = StringUtil.nullToEmpty(value); }

	/**
	 * The body text, given as bytes in the session charset.
	 */
	public void setBodyBytes(byte[] value) throws ApiException
	{
		try
		{
			bodyText = value == null ? "" : new String(value, getCharset());
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new ApiException(e, 0, "Unknown charset '" + getCharset() + "'.");
		}
	}

	/**
	 * The HTML body is read from the stream.
	 */
	public void setBodyStream(InputStream value) throws ApiException
	{
		setSendToParser(true);
		setInputStream(value);
	}

	public String getSenderName() { return senderName; }
	public void setSenderName(String value) { senderName = StringUtil.nullToEmpty(value); }

	public String getSenderAddress() { return senderAddress; }
	public void setSenderAddress(String value) { senderAddress = StringUtil.nullToEmpty(value); }

	public String getSenderDomain() { return senderDomain; }
	public void setSenderDomain(String value) { senderDomain = StringUtil.nullToEmpty(value); }

	public String getSignature() { return signature; }
	public void setSignature(String value) { signature = StringUtil.nullToEmpty(value); }

	/**
	 * Adds a header line ("Name: value") to the message.
	 */
	public void setHeaderLine(String line)
	{
		String text = StringUtil.nullToEmpty(line).trim();
		if (text.length() == 0)
			return;
		customHeaders += text + "\r\n";
	}

	/**
	 * The header line of that name that was added, "Name: value"; "" when there is none.
	 */
	public String getHeaderLine(String name)
	{
		String[] lines = customHeaders.split("\r\n");
		for (int i = 0; i < lines.length; i++)
		{
			int colon = lines[i].indexOf(':');
			if (colon > 0 && lines[i].substring(0, colon).trim().equalsIgnoreCase(name))
				return lines[i];
		}
		return "";
	}

	/**
	 * The value of the header line of that name that was added; "" when there is none.
	 */
	public String getCustomHeader(String name)
	{
		String line = getHeaderLine(name);
		int colon = line.indexOf(':');
		return colon < 0 ? "" : line.substring(colon + 1).trim();
	}

	/**
	 * The header lines the fields of the session add: Sender, Priority (X-Priority), Importance,
	 * Sensitivity, Disposition-Notification-To, then the lines added with setHeaderLine.
	 */
	@Override
	public String getOtherHeaders()
	{
		StringBuilder sb = new StringBuilder(super.getOtherHeaders());
		if (sb.length() > 0 && !sb.toString().endsWith("\r\n"))
			sb.append("\r\n");
		if (senderAddress.length() > 0)
			sb.append("Sender: ").append(senderName.length() > 0 ? "\"" + senderName + "\" <" + senderAddress + ">" : senderAddress).append("\r\n");
		appendRankHeaders(sb, priority, priorityLabel, importance, sensitivity);
		if (deliveryReceipt && getFrom().length() > 0)
			sb.append("Disposition-Notification-To: ").append(getFrom()).append("\r\n");
		sb.append(customHeaders);
		return sb.toString();
	}

	// --------------------------------------------------------------- actions

	/**
	 * Builds the addresses and the body from the session, then sends.
	 */
	@Override
	public void send() throws SqlException
	{
		setAddresses(recipients);
		if (getMessageId().length() == 0 && senderDomain.length() > 0)
			setMessageId("<" + Long.toHexString(System.currentTimeMillis()) + "." + Integer.toHexString(System.identityHashCode(this)) + "@" + senderDomain + ">");
		String text = headerText + bodyText + (signature.length() > 0 ? "\r\n-- \r\n" + signature : "") + footerText;
		if (text.length() > 0)
		{
			if (htmlBody)
			{
				setSendToParser(true);
				setSourceText(text);
			}
			else
			{
				setPlainText(text);
			}
		}
		super.send();
	}

	public void connect() throws ApiException { transmit(1); }

	/**
	 * Says QUIT and closes the connection.
	 */
	public void quit() throws ApiException { transmit(2); }

	@Override
	public void logout() throws ApiException { transmit(2); }

	/**
	 * Resets the SMTP session (RSET).
	 */
	public void resetState() throws ApiException { transmit(4); }

	/**
	 * Reads what the server sent, if anything.
	 */
	public void receive() throws ApiException
	{
		doEvents();
		throwLastError();
	}

	/**
	 * Clears the message: addresses, recipients, texts, headers and attachments.
	 */
	public void deleteMessage()
	{
		clearAll();
		recipients.clear();
		bodyText = "";
		customHeaders = "";
	}

	/**
	 * Puts the message and the session settings back to their defaults.
	 */
	public void resetSettings()
	{
		deleteMessage();
		clearMessage();
		firewall = new FirewallSettings();
		certificate = new CertificateInfo();
		clientCertificate = new CertificateInfo();
		encryptionCertificate = new CertificateInfo();
		signerCertificate = new CertificateInfo();
		htmlBody = true;
		deliveryReceipt = false;
		multipart = true;
		priority = 0;
		importance = 0;
		sensitivity = 0;
		priorityLabel = "";
		serverName = "3DES";
		textPart = "SHA256";
		headerText = "";
		footerText = "";
		senderName = "";
		senderAddress = "";
		senderDomain = "";
		signature = "";
	}

	/**
	 * The protocol trace goes to the listener, and to the log file when one is set.
	 */
	@Override
	public void onMessage(int direction, String line)
	{
		setKeyName(direction, line);
		if (logFilePath.length() == 0 && !debug)
			return;
		String text = (direction == 0 ? "C: " : "S: ") + line + "\r\n";
		if (debug)
			System.err.print(text);
		if (logFilePath.length() == 0)
			return;
		try (FileOutputStream out = new FileOutputStream(logFilePath, true))
		{
			out.write(StringUtil.stringToLatin1Bytes(text));
		}
		catch (IOException e)
		{
			reportError(new SqlException(0, "Cannot write the log file \"" + logFilePath + "\": " + e.getMessage()));
		}
	}
}
