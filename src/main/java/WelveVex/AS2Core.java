package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * The AS2 sender (RFC 4130) behind AS2Sender: it builds the message from the EDI data and the
 * attachments, signs it with the sender certificate and encrypts it for the recipient certificates
 * (S/MIME through SmimeMessage), posts it over HTTP with the AS2 headers, and checks the receipt
 * (MDN) that comes back in the response or later in a servlet request: its signature (with the
 * receipt signer certificate), its disposition and the MIC of the message it acknowledges.
 *
 * The facade pairs names with values by the order of its properties, so several accessors hold an
 * AS2 value under another name: getSignatureAlgorithm/setSignatureAlgorithm the AS2-From,
 * getEncryptionAlgorithm/setEncryptionAlgorithm the AS2-To, getFromAddress/setFromAddress the
 * encryption algorithm (default "3DES"), getDigestAlgorithm the signing hash, getCompressionPort the
 * Disposition-Notification-Options, getReceiptTo the Disposition-Notification-To and getSubjectHeader
 * the Subject. The actions are named the same way: clearSenderCertList posts, setSenderCertRequest
 * reads an asynchronous receipt, refreshSenderCertList checks the last receipt, clearSenderCertBuffer
 * resets, refreshSenderCert clears the request headers, setSenderCertAlias sets one, addSenderCert
 * handles pending events and addSenderCertLoad interrupts.
 */
public class AS2Core extends HttpClientCore
{
	private BinaryEventSink events = null;

	private String as2From = "";
	private String as2To = "";
	private String messageId = "";
	private int compressionFormat = 0;
	private String encryptionAlgorithm = "3DES";
	private String toAddress = "";
	private String logDirectory = "";
	private String logFile = "";
	private String logLevel = "";
	private String proxyPort = "";
	private String mdnOptions = "";
	private String receiptTo = "";
	private String receiptDeliveryOption = "";
	private String subject = "";
	private String senderCertAlias = "";
	private String senderCertStore = "";
	private String senderCertPassword = "";
	private String digestAlgorithm = "sha-256";
	private boolean secureMode = false;
	private boolean strictMode = false;

	private Vector attachments = new Vector();
	private Vector certStores = new Vector();
	private Vector recipientCerts = new Vector();
	private MimeAttachment message = new MimeAttachment();
	private SigningCertificate signingCertificate = new SigningCertificate();
	private CertificateInfo keyMaterial = new CertificateInfo();
	private CertificateInfo senderCert = new CertificateInfo();
	private CertificateInfo receiptSignerCert = new CertificateInfo();
	private CertificateInfo sslCert = new CertificateInfo();
	private CertificateInfo sslAcceptServerCert = new CertificateInfo();

	// the MIC of the last message sent, and the receipt last received
	private String mic = "";
	private String receiptHeaders = "";
	private byte[] receiptBody = new byte[0];

	public AS2Core(Object listener, Object context)
	{
		super(listener, context);
		if (listener instanceof BinaryEventSink)
		{
			events = (BinaryEventSink) listener;
		}
	}

	// ---- settings ------------------------------------------------------------------------

	/** Connected state: false closes an open connection. */
	public void setInitFlag(boolean value) throws ApiException
	{
		setFlag(value);
	}

	public String getSignatureAlgorithm() { return as2From; }
	public void setSignatureAlgorithm(String value) throws ApiException { as2From = text(value); }
	public String getEncryptionAlgorithm() { return as2To; }
	public void setEncryptionAlgorithm(String value) throws ApiException { as2To = text(value); }
	public String getMessageId() { return messageId; }
	public void setMessageId(String value) throws ApiException { messageId = text(value); }
	public int getCompressionFormat() { return compressionFormat; }
	public void setCompressionFormat(int value) throws ApiException { compressionFormat = value; }
	public String getFromAddress() { return encryptionAlgorithm; }
	public void setFromAddress(String value) throws ApiException { encryptionAlgorithm = text(value); }
	public String getToAddress() { return toAddress; }
	public void setToAddress(String value) throws ApiException { toAddress = text(value); }
	/** A folder each message sent and each receipt received is written to; empty for none. */
	public String getLogDirectory() { return logDirectory; }
	public void setLogDirectory(String value) throws ApiException { logDirectory = text(value); }
	/** The name of the files written to the log folder, without extension; the message id by default. */
	public String getLogFile() { return logFile; }
	public void setLogFile(String value) throws ApiException { logFile = text(value); }
	public String getLogLevelText() { return logLevel; }
	public void setLogLevelText(String value) throws ApiException { logLevel = text(value); }
	public String getProxyServer() { return getProxy().getHost(); }
	public String getProxyPort() { return proxyPort; }
	public void setProxyPort(String value) throws ApiException { proxyPort = text(value); }
	public String getCompressionPort() { return mdnOptions; }
	public void setCompressionPort(String value) throws ApiException { mdnOptions = text(value); }
	public String getReceiptTo() { return receiptTo; }
	public void setReceiptTo(String value) throws ApiException { receiptTo = text(value); }
	/** The URL an asynchronous receipt is sent to; empty asks for the receipt in the response. */
	public String getReceiptDeliveryOption() { return receiptDeliveryOption; }
	public void setReceiptDeliveryOption(String value) throws ApiException { receiptDeliveryOption = text(value); }
	public String getSubjectHeader() { return subject; }
	public void setSubjectHeader(String value) throws ApiException { subject = text(value); }
	public String getSenderCertAlias() { return senderCertAlias; }
	public void setSenderCertAlias(String value) throws ApiException { senderCertAlias = text(value); }
	public String getDigestAlgorithm() { return digestAlgorithm; }
	public void setDigestAlgorithm(String value) throws ApiException { digestAlgorithm = text(value); }
	public String getOtherHeaders() { return getValue(); }
	public void setOtherHeaders(String value) throws ApiException { setValue(text(value)); }
	public boolean isSecureMode() { return secureMode; }
	public void setSecureMode(boolean value) throws ApiException { secureMode = value; }
	public boolean isStrictMode() { return strictMode; }
	public void setStrictMode(boolean value) throws ApiException { strictMode = value; }

	/** The character set text is read and written in (the Charset setting). */
	public String getStringEncoding()
	{
		return encoder.getEncoding();
	}

	public Vector getAttachments() { return attachments; }
	public Vector getCertStores() { return certStores; }
	/** The certificates the message is encrypted for. */
	public Vector getRecipientCerts() { return recipientCerts; }

	/** The EDI data. */
	public MimeAttachment getMessage() { return message; }
	public void setMessage(MimeAttachment value) throws ApiException { message = value == null ? new MimeAttachment() : value; }
	public SigningCertificate getSigningCertificate() { return signingCertificate; }
	public void setSigningCertificate(SigningCertificate value) throws ApiException { signingCertificate = value == null ? new SigningCertificate() : value; }
	public CertificateInfo getKeyMaterial() { return keyMaterial; }
	public void setKeyMaterial(CertificateInfo value) throws ApiException { keyMaterial = cert(value); }
	/** The certificate the message is signed with; it needs its private key. */
	public CertificateInfo getSenderCert() { return senderCert; }
	public void setSenderCert(CertificateInfo value) throws ApiException { senderCert = cert(value); }
	/** The certificate the receipt's signature is checked with. */
	public CertificateInfo getReceiptSignerCert() { return receiptSignerCert; }
	public void setReceiptSignerCert(CertificateInfo value) throws ApiException { receiptSignerCert = cert(value); }

	/** The client certificate of the TLS connection. */
	public CertificateInfo getSslCert() { return sslCert; }
	public void setSslCert(CertificateInfo value) throws ApiException
	{
		sslCert = cert(value);
		setPrimaryInfo(sslCert);
	}

	/** A server certificate to accept although the default trust would refuse it. */
	public CertificateInfo getSslAcceptServerCert() { return sslAcceptServerCert; }
	public void setSslAcceptServerCert(CertificateInfo value) throws ApiException
	{
		sslAcceptServerCert = cert(value);
		setSecondaryInfo(sslAcceptServerCert);
	}

	/** The certificate the server presented in the last TLS handshake. */
	public CertificateInfo getSslServerCert()
	{
		return new CertificateInfo(getResultInfo());
	}

	public String configure(String setting) throws ApiException
	{
		return config(setting);
	}

	// ---- the sender certificate from a store -------------------------------------------------

	/** The store file the sender certificate is read from by setSenderCertFile. */
	public void setSenderCertStore(String value) throws ApiException
	{
		senderCertStore = text(value);
	}

	public void setSenderCertPassword(String value) throws ApiException
	{
		senderCertPassword = text(value);
	}

	/**
	 * Reads the sender certificate (with its private key) from the PFX file named, or from the
	 * store set when the name is empty, choosing the certificate by the sender certificate alias.
	 */
	public void setSenderCertFile(String value) throws ApiException
	{
		String file = text(value).length() > 0 ? value : senderCertStore;
		senderCert = new CertificateInfo(2, file, senderCertPassword, senderCertAlias.length() > 0 ? senderCertAlias : "*");
	}

	// ---- actions ----------------------------------------------------------------------------

	/** Handles the events waiting. */
	public void addSenderCert() throws ApiException
	{
		processEvents(0);
	}

	/** Ends the post under way. */
	public void addSenderCertLoad() throws ApiException
	{
		interrupt();
	}

	/** Sets a header of the request, replacing one of the same name. */
	public void setSenderCertAlias(String name, String value) throws ApiException
	{
		setHeader(name, value);
	}

	/** Clears the headers set for the request and the other headers. */
	public void refreshSenderCert() throws ApiException
	{
		clearHeaders();
	}

	/** Puts every setting back to its default and forgets the last receipt. */
	public void clearSenderCertBuffer() throws ApiException
	{
		reset();
		as2From = "";
		as2To = "";
		messageId = "";
		compressionFormat = 0;
		encryptionAlgorithm = "3DES";
		receiptTo = "";
		receiptDeliveryOption = "";
		subject = "";
		digestAlgorithm = "sha-256";
		attachments.clear();
		recipientCerts.clear();
		message = new MimeAttachment();
		senderCert = new CertificateInfo();
		receiptSignerCert = new CertificateInfo();
		mic = "";
		receiptHeaders = "";
		receiptBody = new byte[0];
	}

	/** Closes the connection. */
	public void closeSession() throws ApiException
	{
		disconnect();
	}

	/**
	 * Sends the message. With a Disposition-Notification-To and no asynchronous delivery option,
	 * the receipt comes back in the response and is checked.
	 */
	public void clearSenderCertList() throws ApiException
	{
		if (as2From.length() == 0 || as2To.length() == 0)
		{
			throw new ApiException(701, "AS2-From and AS2-To must be set before posting.");
		}
		if (getUrl().length() == 0)
		{
			throw new ApiException(701, "The URL must be set before posting.");
		}
		if (messageId.length() == 0)
		{
			messageId = "<" + Long.toHexString(System.currentTimeMillis()) + "." + Integer.toHexString(System.identityHashCode(this))
					+ "@" + as2From.replace(' ', '_') + ">";
		}
		String[] entity = buildEntity();
		String headers = entity[0];
		byte[] body = entity[1].getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);

		StringBuffer as2 = new StringBuffer();
		as2.append("AS2-Version: 1.2\r\n");
		as2.append("AS2-From: ").append(quote(as2From)).append("\r\n");
		as2.append("AS2-To: ").append(quote(as2To)).append("\r\n");
		as2.append("Message-ID: ").append(messageId).append("\r\n");
		as2.append("Date: ").append(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date())).append("\r\n");
		as2.append("Mime-Version: 1.0\r\n");
		if (subject.length() > 0)
		{
			as2.append("Subject: ").append(subject).append("\r\n");
		}
		if (receiptTo.length() > 0)
		{
			as2.append("Disposition-Notification-To: ").append(receiptTo).append("\r\n");
			if (mdnOptions.length() > 0)
			{
				as2.append("Disposition-Notification-Options: ").append(mdnOptions).append("\r\n");
			}
			if (receiptDeliveryOption.length() > 0)
			{
				as2.append("Receipt-Delivery-Option: ").append(receiptDeliveryOption).append("\r\n");
			}
		}
		// The entity's own headers other than Content-Type go with the request headers.
		String contentType = "";
		for (String line : unfold(headers).split("\r\n"))
		{
			if (line.toLowerCase().startsWith("content-type:"))
			{
				contentType = line.substring(13).trim();
			}
			else if (line.length() > 0 && !line.toLowerCase().startsWith("mime-version:"))
			{
				as2.append(line).append("\r\n");
			}
		}
		String other = getValue();
		setValue(as2.toString() + other);
		setContentType(contentType);
		setPostData(body);
		writeLog(".out", headers, body);
		try
		{
			post(getUrl());
		}
		finally
		{
			setValue(other);
		}
		if (receiptTo.length() > 0 && receiptDeliveryOption.length() == 0)
		{
			receiptHeaders = getResponseHeaderText();
			receiptBody = getBody();
			refreshSenderCertList();
		}
	}

	/**
	 * Reads an asynchronous receipt from the request the server received, and checks it.
	 */
	public void setSenderCertRequest(HttpServletRequest request) throws ApiException
	{
		RequestReader reader = new RequestReader(request);
		receiptHeaders = reader.getHeaders();
		receiptBody = reader.getBody();
		refreshSenderCertList();
	}

	/**
	 * Checks the last receipt: its signature when it is signed (with the receipt signer certificate
	 * when one is set), its disposition, which must be "processed" without an error, and the MIC it
	 * reports, which must be the one of the message sent when that was signed.
	 */
	public void refreshSenderCertList() throws ApiException
	{
		String type = header(receiptHeaders, "Content-Type");
		byte[] report = receiptBody;
		writeLog(".mdn", receiptHeaders, receiptBody);
		if (type.toLowerCase().startsWith("multipart/signed"))
		{
			SmimeMessage verifier = new SmimeMessage(null, context);
			verifier.reset();
			if (!receiptSignerCert.isEmpty())
			{
				verifier.getVerifyingCerts().addElement(receiptSignerCert);
			}
			verifier.setInputHeaderText("Content-Type: " + type + "\r\n");
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			verifier.setInputStream(new ByteArrayInputStream(receiptBody));
			verifier.setOutputStream(content);
			verifier.verify();
			report = content.toByteArray();
		}
		else if (!type.toLowerCase().startsWith("multipart/report"))
		{
			throw new ApiException(720, "The response is not a receipt (Content-Type: " + type + ").");
		}
		String text = new String(report, java.nio.charset.StandardCharsets.ISO_8859_1);
		String disposition = header(unfold(text), "Disposition");
		if (disposition.length() == 0)
		{
			throw new ApiException(720, "The receipt has no Disposition.");
		}
		String result = disposition.indexOf(';') >= 0 ? disposition.substring(disposition.indexOf(';') + 1).trim() : "";
		if (!result.toLowerCase().startsWith("processed") || result.toLowerCase().indexOf("/error") >= 0)
		{
			throw new ApiException(721, "The receipt reports a failure: " + disposition);
		}
		String receivedMic = header(unfold(text), "Received-Content-MIC");
		if (mic.length() > 0 && receivedMic.length() > 0)
		{
			String value = receivedMic.indexOf(',') >= 0 ? receivedMic.substring(0, receivedMic.indexOf(',')) : receivedMic;
			String own = mic.substring(0, mic.indexOf(','));
			if (!value.trim().equals(own))
			{
				throw new ApiException(722, "The receipt's MIC " + value.trim() + " is not the one of the message sent (" + own + ").");
			}
		}
	}

	// ---- the message -----------------------------------------------------------------------

	/**
	 * The entity to send: its header lines and its body (as ISO-8859-1 text): the EDI data, with
	 * the attachments as a multipart/mixed, compressed, signed and encrypted as set.
	 */
	private String[] buildEntity() throws ApiException
	{
		byte[] data = messageData();
		String type = message.getContentType() != null && message.getContentType().length() > 0 ? message.getContentType() : "application/edi-x12";
		String headers = "Content-Type: " + type + "\r\n";
		if (message.getFileName() != null && message.getFileName().length() > 0)
		{
			headers += "Content-Disposition: attachment; filename=\"" + new File(message.getFileName()).getName() + "\"\r\n";
		}
		headers += "Content-Transfer-Encoding: binary\r\n";
		if (attachments.size() > 0)
		{
			MimeMultipart mixed = new MimeMultipart(null, context);
			mixed.setContentType("multipart/mixed");
			mixed.getParts().addElement(new MimeBodyPart(headers, 4, data));
			for (int i = 0; i < attachments.size(); i++)
			{
				Attachment attachment = (Attachment) attachments.elementAt(i);
				String partHeaders = "Content-Type: " + (attachment.getContentType().length() > 0 ? attachment.getContentType() : "application/octet-stream") + "\r\n";
				if (attachment.getFileName() != null && attachment.getFileName().length() > 0)
				{
					partHeaders += "Content-Disposition: attachment; filename=\"" + new File(attachment.getFileName()).getName() + "\"\r\n";
				}
				mixed.getParts().addElement(new MimeBodyPart(partHeaders, 4, attachmentData(attachment)));
			}
			mixed.assemble();
			headers = mixed.getHeaders() + "\r\n";
			data = mixed.getEncodedData();
		}
		if (compressionFormat != 0)
		{
			data = CmsCompressed.encode(headers, data);
			headers = "Content-Type: application/pkcs7-mime; smime-type=compressed-data; name=\"smime.p7z\"\r\n"
					+ "Content-Transfer-Encoding: binary\r\n";
		}
		boolean sign = !senderCert.isEmpty();
		boolean encrypt = recipientCerts.size() > 0;
		mic = sign ? computeMic(headers, data) : "";
		if (sign || encrypt)
		{
			SmimeMessage smime = new SmimeMessage(null, context);
			smime.reset();
			smime.setDigestAlgorithm(digestAlgorithm);
			smime.setEncryptionAlgorithm(encryptionAlgorithm);
			if (sign)
			{
				smime.setSigningId(senderCert);
			}
			for (int i = 0; i < recipientCerts.size(); i++)
			{
				smime.getEncryptionCerts().addElement(recipientCerts.elementAt(i));
			}
			smime.setContentHeader(headers);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			smime.setInputStream(new ByteArrayInputStream(data));
			smime.setOutputStream(out);
			if (sign && encrypt)
			{
				smime.encryptAndSign();
			}
			else if (sign)
			{
				smime.sign();
			}
			else
			{
				smime.encrypt();
			}
			headers = smime.getOutputHeaderText();
			data = out.toByteArray();
		}
		return new String[] { headers, new String(data, java.nio.charset.StandardCharsets.ISO_8859_1) };
	}

	private byte[] messageData() throws ApiException
	{
		try
		{
			if (message.getInputStream() != null)
			{
				return readAll(message.getInputStream());
			}
			byte[] content = message.getContent();
			if ((content == null || content.length == 0) && message.getFileName() != null && message.getFileName().length() > 0
					&& new File(message.getFileName()).isFile())
			{
				return readAll(new FileInputStream(message.getFileName()));
			}
			return content == null ? new byte[0] : content;
		}
		catch (IOException e)
		{
			throw new ApiException(e, 702, "Cannot read the EDI data: " + e.getMessage());
		}
	}

	private static byte[] attachmentData(Attachment attachment) throws ApiException
	{
		try
		{
			if (attachment.getInputStream() != null)
			{
				return readAll(attachment.getInputStream());
			}
			byte[] data = attachment.getData();
			if ((data == null || data.length == 0) && attachment.getFileName() != null && new File(attachment.getFileName()).isFile())
			{
				return readAll(new FileInputStream(attachment.getFileName()));
			}
			return data == null ? new byte[0] : data;
		}
		catch (IOException e)
		{
			throw new ApiException(e, 702, "Cannot read the attachment: " + e.getMessage());
		}
	}

	/**
	 * The MIC of RFC 4130: the digest of the signed entity, headers and body, in base64, followed
	 * by the algorithm name.
	 */
	private String computeMic(String headers, byte[] data) throws ApiException
	{
		String algorithm = digestAlgorithm.length() > 0 ? digestAlgorithm.toLowerCase() : "sha-256";
		String jca = algorithm.replace("sha", "SHA").replace("md5", "MD5");
		if (jca.matches("SHA\\d+"))
		{
			jca = "SHA-" + jca.substring(3);
		}
		if (jca.equals("SHA-1") || jca.equals("SHA1"))
		{
			jca = "SHA-1";
		}
		try
		{
			MessageDigest digest = MessageDigest.getInstance(jca);
			digest.update(headers.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
			digest.update(new byte[] { 13, 10 });
			digest.update(data);
			return java.util.Base64.getEncoder().encodeToString(digest.digest()) + ", " + algorithm;
		}
		catch (java.security.NoSuchAlgorithmException e)
		{
			throw new ApiException(e, 703, "Unknown digest algorithm: " + digestAlgorithm);
		}
	}

	private void writeLog(String extension, String headers, byte[] body) throws ApiException
	{
		if (logDirectory.length() == 0)
		{
			return;
		}
		String name = logFile.length() > 0 ? logFile : messageId.replaceAll("[<>:/\\\\@]", "_");
		File target = new File(logDirectory, name + extension);
		try
		{
			target.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(target);
			try
			{
				out.write(headers.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
				out.write(new byte[] { 13, 10 });
				out.write(body);
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			throw new ApiException(e, 704, "Cannot write the log file " + target + ": " + e.getMessage());
		}
	}

	// ---- events --------------------------------------------------------------------------------

	@Override
	protected void notifyText(int code, String text)
	{
		if (events != null) events.writeString(code, text);
	}

	@Override
	protected void notifyCodeText(int code, String text)
	{
		if (events != null) events.writeTextLine(code, text);
	}

	@Override
	protected void notifyEnd(int direction)
	{
		super.notifyEnd(direction);
		if (events != null) events.writeCount(direction);
	}

	@Override
	protected void notifyCode(int code, String message)
	{
		if (events != null) events.writeTagged(code, message);
	}

	@Override
	protected void notifyPair(String name, String value)
	{
		if (events != null) events.writeNamed(name, value);
	}

	@Override
	protected void notifyTriple(int level, String message, String type)
	{
		super.notifyTriple(level, message, type);
		if (events != null) events.writeBinaryNamed(type, StringUtil.stringToUtf8Bytes(message));
	}

	@Override
	protected void notifyServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
	{
		if (events != null) events.writeEntry(certificate, subject, issuer, status, accept);
	}

	@Override
	protected void notifyMessage(String message)
	{
		if (events != null) events.writeHeader(message);
	}

	@Override
	protected void notifyStart(int direction)
	{
		super.notifyStart(direction);
		if (events != null) events.writeFlag(direction);
	}

	@Override
	protected void notifyData(int direction, long amount, byte[] data)
	{
		super.notifyData(direction, amount, data);
		if (events != null) events.writeBlock(direction, counters[direction].total(), counters[direction].percent(), data);
	}

	// ---- helpers -------------------------------------------------------------------------------

	private static String text(String value)
	{
		return value == null ? "" : value;
	}

	private static CertificateInfo cert(CertificateInfo value)
	{
		return value == null ? new CertificateInfo() : value;
	}

	// AS2 names with spaces or specials are sent quoted
	private static String quote(String name)
	{
		return name.matches("[!#-\\[\\]-~]+") ? name : "\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String unfold(String text)
	{
		return text.replace("\r\n ", " ").replace("\r\n\t", " ");
	}

	// the value of a header in header lines; empty when there is none
	private static String header(String headers, String name)
	{
		for (String line : unfold(headers).split("\r?\n"))
		{
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name))
			{
				return line.substring(colon + 1).trim();
			}
		}
		return "";
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int n;
			while ((n = in.read(chunk)) > 0)
			{
				out.write(chunk, 0, n);
			}
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * CMS CompressedData (RFC 3274) with zlib, the compression of AS2 (RFC 5402): the content
	 * compressed is the MIME entity, its headers included.
	 */
	private static class CmsCompressed
	{
		// id-ct-compressedData, id-alg-zlibCompress and id-data
		private static final byte[] COMPRESSED_DATA = { 0x06, 0x0B, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x09, 0x10, 0x01, 0x09 };
		private static final byte[] ZLIB = { 0x30, 0x0D, 0x06, 0x0B, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x09, 0x10, 0x03, 0x08 };
		private static final byte[] DATA = { 0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x07, 0x01 };

		static byte[] encode(String headers, byte[] body)
		{
			ByteArrayOutputStream entity = new ByteArrayOutputStream();
			byte[] head = headers.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
			entity.write(head, 0, head.length);
			entity.write(13);
			entity.write(10);
			entity.write(body, 0, body.length);
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			java.util.zip.DeflaterOutputStream zlib = new java.util.zip.DeflaterOutputStream(packed);
			try
			{
				zlib.write(entity.toByteArray());
				zlib.close();
			}
			catch (IOException e)
			{
				throw new ApiException(e, 705, "Cannot compress the message: " + e.getMessage());
			}
			byte[] encap = der(0x30, concat(DATA, der(0xA0, der(0x04, packed.toByteArray()))));
			byte[] compressed = der(0x30, concat(new byte[] { 0x02, 0x01, 0x00 }, concat(ZLIB, encap)));
			return der(0x30, concat(COMPRESSED_DATA, der(0xA0, compressed)));
		}

		private static byte[] der(int tag, byte[] content)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(tag);
			int length = content.length;
			if (length < 0x80)
			{
				out.write(length);
			}
			else
			{
				int bytes = length > 0xFFFFFF ? 4 : length > 0xFFFF ? 3 : length > 0xFF ? 2 : 1;
				out.write(0x80 | bytes);
				for (int i = bytes - 1; i >= 0; i--)
				{
					out.write((length >> (8 * i)) & 0xFF);
				}
			}
			out.write(content, 0, content.length);
			return out.toByteArray();
		}

		private static byte[] concat(byte[] a, byte[] b)
		{
			byte[] all = new byte[a.length + b.length];
			System.arraycopy(a, 0, all, 0, a.length);
			System.arraycopy(b, 0, all, a.length, b.length);
			return all;
		}
	}
}
