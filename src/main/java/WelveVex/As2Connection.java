package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * The receiving side of an AS2 message exchange (RFC 4130), which AS3 (RFC 4823) carries over FTP:
 * it reads a request (its headers, then the entity, decrypted with the certificate, its signature
 * checked against the signer certificate, decompressed) into the EDI data and attachments, and
 * makes the receipt (MDN, RFC 3798) the sender asked for, signed when it asked for a signed one.
 * The transport (HTTP, FTP) is the subclass's: it hands the request over in requestStream and
 * sends the receipt it gets from prepareFiles.
 *
 * The header names (headerFrom, headerTo, headerVersion) are AS2's; a subclass sets its own. The
 * connection's own events (a log line, the data of the request and the receipt) go to the sink it
 * was made with.
 */
public class As2Connection
{
	/** The blank line between the header lines and the body of a message. */
	protected static final byte[] separator = { 13, 10 };

	/**
	 * Set by the facade while it applies its defaults.
	 */
	public boolean loadingDefaults = false;

	protected String headerFrom = "AS2-From";
	protected String headerTo = "AS2-To";
	protected String headerVersion = "AS2-Version";

	/** The temporary files of the requests and receipts. */
	protected final TempFiles config = new TempFiles();
	/** The file the last request was read from. */
	protected String outputFilePath = "";
	/** The request a subclass hands over; loadRequest reads it. */
	protected InputStream requestStream = null;
	/**
	 * The extra headers of the receipt for the request that was read (NamedText); reading a new
	 * request drops those of the previous one.
	 */
	protected final Vector pendingRequests = new Vector();
	/** The receipt; prepareFiles makes it when it is not set. */
	protected MimePart3 mdn = null;
	/** The remote name of the request, as the subclass names it. */
	protected String remoteName = "";
	/** The settings object the connection was made with. */
	protected final Object baseSettings;

	private final ByteSink3 sink;

	// the request
	private byte[] request = new byte[0];
	private final Vector headers = new Vector();
	private final Vector attachments = new Vector();
	private CertificateSettings ediData = new CertificateSettings();
	private String fromValue = "";
	private String toValue = "";
	private String subjectValue = "";
	private String messageId = "";
	private String mdnToValue = "";
	private String mdnOptions = "";
	private String charset = "";
	private boolean compressed = false;
	private boolean signed = false;
	private boolean encrypted = false;
	private String signatureType = "";
	private String encryptionType = "";
	private String mic = "";
	private String micAlgorithm = "";
	/** The disposition modifier of the receipt: empty, or "error: ..." when the request failed. */
	private String processingError = "";

	// settings
	private String senderValue = "1.0";
	private CertificateHolder certificate = new CertificateHolder();
	private CertificateHolder signerCertificate = new CertificateHolder();
	private CertificateHolder sslAcceptServerCert = new CertificateHolder();
	private CertificateHolder sslCert = new CertificateHolder();
	private FirewallSettings firewall = new FirewallSettings();
	private int timeout = 60;
	private String account = "";
	private String ownName = "";
	private String logDirectory = "";
	private String logFile = "";
	private String logFilename = "";
	private int logOptions = 3;
	private boolean logDebug = false;
	private String mdnToOverride = "";
	private String receiptMessage = "";
	private String defaultCharset = "";
	private boolean requireEncrypt = false;
	private boolean requireSign = false;

	public As2Connection(ByteSink3 sink, Object keyValues)
	{
		this.sink = sink;
		this.baseSettings = keyValues;
	}

	//--------------------------------------------------------------------------
	// hooks of the transport

	/**
	 * Whether this connection started the temporary files (and removes them when it ends).
	 */
	protected boolean hasGeneratedKeys()
	{
		return false;
	}

	/**
	 * The account the transport signs in with.
	 */
	public void setSubjectLine(String value)
	{
		account = value == null ? "" : value;
	}

	public String getAccountName()
	{
		return account;
	}

	/**
	 * Closes the transport's connection; the base has none.
	 */
	void closeConnection() throws SqlException
	{
		log("The connection is closed.");
	}

	/**
	 * Ends the connection: the transport's connection is closed and the temporary files the
	 * connection started are removed unless they are kept.
	 */
	public void disconnect() throws SqlException
	{
		closeConnection();
		if (hasGeneratedKeys() && !config.isKeep())
			config.clear();
	}

	/**
	 * Forgets the request and the receipt.
	 */
	public void clearSession() throws SqlException
	{
		resetConnection();
	}

	/**
	 * Restores the state before any request: no request, headers, attachments, EDI data or
	 * receipt.
	 */
	public void resetConnection()
	{
		clearRequest();
	}

	private void clearRequest()
	{
		request = new byte[0];
		headers.clear();
		attachments.clear();
		pendingRequests.clear();
		ediData = new CertificateSettings();
		fromValue = toValue = subjectValue = messageId = mdnToValue = mdnOptions = charset = "";
		compressed = signed = encrypted = false;
		signatureType = encryptionType = mic = micAlgorithm = processingError = "";
		mdn = null;
		outputFilePath = "";
	}

	/**
	 * Ends the connection and releases what it holds.
	 */
	public void close() throws SqlException
	{
		disconnect();
		clearRequest();
	}

	/**
	 * Applies or reads a configuration setting ("Name=Value" or "Name").
	 */
	public String queryValue(String setting) throws SqlException
	{
		return handleProperty(new PropertyRequest(setting));
	}

	/**
	 * The settings of the receiving side: LogOptions (1 the requests, 2 the receipts are written
	 * to the log directory), LogDebug (the EDI data read is written too), RequireEncrypt and
	 * RequireSign (a request that is not is refused in its receipt).
	 */
	protected String handleProperty(PropertyRequest attr) throws SqlException
	{
		if (attr.matchesName("LogOptions"))
		{
			if (attr.isValueless())
				return "" + logOptions;
			logOptions = attr.getIntegerValue();
		}
		else if (attr.matchesName("LogDebug"))
		{
			if (attr.isValueless())
				return "" + logDebug;
			logDebug = attr.getBooleanValue();
		}
		else if (attr.matchesName("RequireEncrypt"))
		{
			if (attr.isValueless())
				return "" + requireEncrypt;
			requireEncrypt = attr.getBooleanValue();
		}
		else if (attr.matchesName("RequireSign"))
		{
			if (attr.isValueless())
				return "" + requireSign;
			requireSign = attr.getBooleanValue();
		}
		else
			throw new SqlException(202, "Unknown config setting: \"" + attr.getName() + "\".");
		return "";
	}

	//--------------------------------------------------------------------------
	// settings

	public int getTimeout()
	{
		return timeout;
	}

	/** The timeout in seconds. */
	public void setBlockSize(int value)
	{
		timeout = value;
	}

	public FirewallSettings getMessageDigest()
	{
		return firewall;
	}

	public void setFirewallSettings(FirewallSettings value) throws SqlException
	{
		firewall = value != null ? value : new FirewallSettings();
	}

	/** The server certificate the transport accepts besides the ones the system trusts. */
	public CertificateHolder getTransmitOptions()
	{
		return sslAcceptServerCert;
	}

	public void setCertificateInfo(CertificateHolder value) throws SqlException
	{
		sslAcceptServerCert = value != null ? value : new CertificateHolder();
	}

	/** The client certificate the transport presents. */
	public void setEncryptionCertificate(CertificateHolder value) throws SqlException
	{
		sslCert = value != null ? value : new CertificateHolder();
	}

	/**
	 * The receiver's certificate with its private key: requests are decrypted and receipts signed
	 * with it.
	 */
	public CertificateHolder getMessageKey()
	{
		return certificate;
	}

	public void setMessageKey(CertificateHolder value) throws SqlException
	{
		certificate = value != null ? value : new CertificateHolder();
	}

	/**
	 * The sender's certificate: a signed request must be signed with it (when it is set).
	 */
	public CertificateHolder getPartKey()
	{
		return signerCertificate;
	}

	public void setPartKey(CertificateHolder value) throws SqlException
	{
		signerCertificate = value != null ? value : new CertificateHolder();
	}

	/** The version the receipt names in the version header ("1.0"). */
	public String getSenderValue()
	{
		return senderValue;
	}

	public void setSenderValue(String value)
	{
		senderValue = value == null ? "" : value;
	}

	/** Whether the temporary files are kept after use. */
	public void setEnabled(boolean value)
	{
		config.setKeep(value);
	}

	/** The directory of the temporary files (empty: the system's). */
	public String getConnectionOption()
	{
		return config.getDirectory();
	}

	public void setConnectionOption(String value) throws SqlException
	{
		config.setDirectory(value);
	}

	/**
	 * The receiver's own name: when set, a request to another name is refused in its receipt.
	 */
	public String getConnectionAlias()
	{
		return ownName;
	}

	public void setConnectionAlias(String value) throws SqlException
	{
		ownName = value == null ? "" : value;
	}

	/**
	 * The directory the requests and receipts are logged to (empty: none).
	 */
	public String getConnectionName()
	{
		return logDirectory;
	}

	public void setConnectionName(String value) throws SqlException
	{
		logDirectory = value == null ? "" : value;
	}

	/** The name of the log files of a request (empty: its message id); see LogFilename. */
	public String getLogFilename()
	{
		return logFilename;
	}

	public void setLogFilename(String value)
	{
		logFilename = value == null ? "" : value;
	}

	/** The log file last written (without its extension). */
	public String getConnectionLabel()
	{
		return logFile;
	}

	/**
	 * The address the receipt goes to: the one set, else the request's
	 * Disposition-Notification-To.
	 */
	public String getConnectionNote()
	{
		return getMdnTo();
	}

	public void setConnectionNote(String value) throws SqlException
	{
		mdnToOverride = value == null ? "" : value;
	}

	protected String getMdnTo()
	{
		return mdnToOverride.length() > 0 ? mdnToOverride : mdnToValue;
	}

	/** The Message-ID of the request. */
	public String getConnectionExtra()
	{
		return messageId;
	}

	/** The human-readable text of the receipt (empty: one is made). */
	public String getConnectionToken()
	{
		return receiptMessage;
	}

	public void setConnectionToken(String value) throws SqlException
	{
		receiptMessage = value == null ? "" : value;
		mdn = null;
	}

	/** The request as it came (its headers and entity). */
	public byte[] getConnectionBytes()
	{
		return request;
	}

	/**
	 * Sets the request and reads it, as loadRequest does with the request stream.
	 */
	public void setConnectionBytes(byte[] value) throws SqlException
	{
		if (value == null || value.length == 0)
		{
			request = new byte[0];
			return;
		}
		requestStream = new java.io.ByteArrayInputStream(value);
		try
		{
			loadRequest();
		}
		catch (IOException e)
		{
			throw new SqlException(305, "Could not read the request: " + e.getMessage());
		}
		finally
		{
			requestStream = null;
		}
	}

	/** The charset text without one is read with (empty: ISO-8859-1). */
	public String getDefaultCharset()
	{
		return defaultCharset;
	}

	public void setDefaultCharset(String value) throws SqlException
	{
		defaultCharset = value == null ? "" : value;
	}

	/** The size of the request in bytes. */
	public int getLineLength()
	{
		return request.length;
	}

	/** The request's headers (NamedText). */
	public Vector getHeaders()
	{
		return headers;
	}

	/** The parts of the request after the EDI data (Attachment). */
	public Vector getAttachments()
	{
		return attachments;
	}

	/** The EDI data of the request. */
	public CertificateSettings getEnvelopeData()
	{
		return ediData;
	}

	/** The charset of the EDI data, from its Content-Type. */
	public String getCharset()
	{
		return charset;
	}

	/** 1 when the request was compressed (ZLIB), else 0. */
	public int getCompressionLevel()
	{
		return compressed ? 1 : 0;
	}

	/** The receipt; made by prepareFiles, or set. */
	public MimePart3 getMimePart()
	{
		return mdn;
	}

	public void setMimePart(MimePart3 value) throws SqlException
	{
		mdn = value;
	}

	public String getSubjectValue()
	{
		return subjectValue;
	}

	public String getFromValue()
	{
		return fromValue;
	}

	public String getToValue()
	{
		return toValue;
	}

	/** The signature of the request: "pkcs7-signature", or empty when it was not signed. */
	protected String getSignatureType()
	{
		return signatureType;
	}

	/** The algorithm the request was encrypted with, or empty. */
	protected String getEncryptionType()
	{
		return encryptionType;
	}

	/**
	 * Adds a header (name: value) to the receipt of the request that was read; a description is
	 * added to the receipt's text.
	 */
	public void addEntry(String name, String value, String description) throws SqlException
	{
		if (name != null && name.length() > 0)
			pendingRequests.addElement(new NamedText(name, value == null ? "" : value));
		if (description != null && description.length() > 0)
			receiptMessage = receiptMessage.length() > 0 ? receiptMessage + "\r\n" + description : description;
		mdn = null;
	}

	//--------------------------------------------------------------------------
	// events

	/**
	 * Data of the exchange: the request as it came ("Request") and the receipt ("MDN"); it goes
	 * to the sink as a log line.
	 */
	public void onBinary(String name, byte[] data)
	{
		log(name + ": " + (data == null ? 0 : data.length) + " bytes.");
	}

	private void log(String text)
	{
		if (sink != null)
			sink.writeHeader(text);
	}

	//--------------------------------------------------------------------------
	// reading the request

	/**
	 * Reads the request from requestStream: its headers, then its entity, which is decrypted,
	 * checked and decompressed as it says, into the EDI data and the attachments. A request the
	 * receiver cannot accept is read as far as it goes and the failure is thrown; the receipt made
	 * for it then names the failure.
	 */
	protected void loadRequest() throws IOException
	{
		byte[] all = readAll(requestStream);
		clearRequest();
		request = all;
		onBinary("Request", all);
		int split = headerEnd(all);
		String headerText = StringUtil.bytesToLatin1StringRange(all, 0, split < 0 ? all.length : split);
		byte[] body = split < 0 ? new byte[0] : StringUtil.copySlice(all, bodyStart(all, split), all.length - bodyStart(all, split));
		Vector parsed = new Vector();
		MimeHeaders.parseHeaderLines(parsed, headerText);
		headers.addAll(parsed);
		fromValue = unquote(MimeHeaders.getHeaderValue(parsed, headerFrom));
		toValue = unquote(MimeHeaders.getHeaderValue(parsed, headerTo));
		subjectValue = MimeHeaders.getHeaderValue(parsed, "Subject");
		messageId = MimeHeaders.getHeaderValue(parsed, "Message-ID");
		mdnToValue = MimeHeaders.getHeaderValue(parsed, "Disposition-Notification-To");
		mdnOptions = MimeHeaders.unfoldLines(MimeHeaders.getHeaderValue(parsed, "Disposition-Notification-Options"));
		micAlgorithm = requestedMicAlgorithm();
		writeLog(".request", all, 1);
		try
		{
			if (ownName.length() > 0 && !toValue.equals(ownName))
				fail("unknown-trading-partner", 421, "The request is for \"" + toValue + "\", not \"" + ownName + "\".");
			// the entity: the content headers (of the message's headers) and the body
			String entityHead = contentHeaders(parsed);
			readEntity(entityHead, body, 0);
			if (requireEncrypt && !encrypted)
				fail("insufficient-message-security", 423, "The request is not encrypted.");
			if (requireSign && !signed)
				fail("insufficient-message-security", 423, "The request is not signed.");
		}
		catch (SqlException e)
		{
			if (processingError.length() == 0)
				processingError = "error: unexpected-processing-error";
			throw e;
		}
	}

	/**
	 * Reads one entity: decrypts, verifies or decompresses it (each of which gives an inner
	 * entity), or takes its content as the EDI data and its other parts as attachments.
	 */
	private void readEntity(String head, byte[] body, int depth)
	{
		if (depth > 5)
			fail("unexpected-processing-error", 420, "The request is nested too deeply.");
		Vector h = new Vector();
		MimeHeaders.parseHeaderLines(h, head);
		String type = MimeHeaders.unfoldLines(MimeHeaders.getHeaderValue(h, "Content-Type"));
		String media = (type.indexOf(';') < 0 ? type : type.substring(0, type.indexOf(';'))).trim().toLowerCase();
		String smimeType = param(type, "smime-type").toLowerCase();
		byte[] entity = join(head, body);
		if ((media.equals("application/pkcs7-mime") || media.equals("application/x-pkcs7-mime")) && smimeType.startsWith("compressed"))
		{
			compressed = true;
			byte[] inner = decompress(cmsContent(head, body));
			readInner(inner, depth);
			return;
		}
		if (media.equals("application/pkcs7-mime") || media.equals("application/x-pkcs7-mime"))
		{
			if (certificate == null || !certificate.hasPrivateKey())
				fail("decryption-failed", 424, "The request is encrypted and no certificate with a private key is set.");
			SmimeProcessor smime = new SmimeProcessor(null, new Object());
			smime.setFormat("SMIME");
			smime.setInputBytes(entity);
			smime.getRecipients().add(toCertificateInfo(certificate));
			try
			{
				smime.decrypt();
			}
			catch (SqlException e)
			{
				fail("decryption-failed", 424, "The request cannot be decrypted: " + SqlException.getMessageText(e));
			}
			encrypted = true;
			encryptionType = smime.getContentType();
			readInner(smime.getOutputBytes(), depth);
			return;
		}
		if (media.equals("multipart/signed"))
		{
			signatureType = param(type, "protocol").toLowerCase().endsWith("pkcs7-signature") ? "pkcs7-signature" : param(type, "protocol");
			String alg = param(type, "micalg");
			if (micAlgorithm.length() == 0 && alg.length() > 0)
				micAlgorithm = alg;
			// the MIC covers the signed entity: the first part, as it came
			byte[] signedPart = firstPart(body, param(type, "boundary"));
			if (signedPart == null)
				fail("integrity-check-failed", 425, "The signed request has no signed part.");
			mic = computeMic(signedPart);
			SmimeProcessor smime = new SmimeProcessor(null, new Object());
			smime.setFormat("SMIME");
			smime.setInputBytes(entity);
			if (signerCertificate != null && signerCertificate.getEncoded() != null)
				smime.addCertificate(signerCertificate.getEncoded());
			try
			{
				smime.verify();
			}
			catch (SqlException e)
			{
				fail("integrity-check-failed", 425, "The signature of the request is not valid: " + SqlException.getMessageText(e));
			}
			if (signerCertificate != null && signerCertificate.getEncoded() != null && !signedBy(smime.getSignerInfos(), signerCertificate.getEncoded()))
				fail("authentication-failed", 426, "The request is not signed with the signer certificate.");
			signed = true;
			readInner(signedPart, depth);
			return;
		}
		if (mic.length() == 0)
			mic = computeMic(entity);
		// the content: the first part is the EDI data, the others are attachments
		MimeMultipart mp = new MimeMultipart(null, new Object());
		mp.setHeaders(head);
		mp.setBody(body);
		mp.parse();
		for (int i = 0; i < mp.getParts().size(); i++)
		{
			MimeBodyPart part = mp.getPart(i);
			if (i == 0)
				setEdiData(part);
			else
			{
				Attachment a = new Attachment();
				a.setContentType(part.getContentType());
				a.setName(part.getName());
				a.setFileName(part.getFileName());
				a.setData(part.getContent());
				attachments.addElement(a);
			}
		}
	}

	/**
	 * The first part of a multipart body, as it came: between the first boundary line and the
	 * CRLF before the next one; null when there is none.
	 */
	private static byte[] firstPart(byte[] body, String boundary)
	{
		if (boundary.length() == 0)
			return null;
		byte[] marker = StringUtil.stringToLatin1Bytes("--" + boundary);
		int start = indexOf(body, marker, 0);
		if (start < 0)
			return null;
		start += marker.length;
		while (start < body.length && body[start] != '\n')
			start++;
		start++;
		int end = indexOf(body, marker, start);
		if (end < 0)
			return null;
		// the CRLF before the boundary belongs to the boundary
		if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n')
			end -= 2;
		else if (end >= 1 && body[end - 1] == '\n')
			end -= 1;
		return start <= end ? StringUtil.copySlice(body, start, end - start) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from)
	{
		outer:
		for (int i = from; i + pattern.length <= data.length; i++)
		{
			for (int k = 0; k < pattern.length; k++)
			{
				if (data[i + k] != pattern[k])
					continue outer;
			}
			return i;
		}
		return -1;
	}

	private void readInner(byte[] inner, int depth)
	{
		int split = headerEnd(inner);
		String head = split < 0 ? "" : StringUtil.bytesToLatin1StringRange(inner, 0, split);
		byte[] body = split < 0 ? inner : StringUtil.copySlice(inner, bodyStart(inner, split), inner.length - bodyStart(inner, split));
		readEntity(head, body, depth + 1);
	}

	private void setEdiData(MimeBodyPart part)
	{
		String type = part.getContentType();
		charset = param(type, "charset");
		byte[] data = part.getContent();
		ediData.setData(data);
		ediData.setFormat(type.indexOf(';') < 0 ? type.trim() : type.substring(0, type.indexOf(';')).trim());
		ediData.setName(part.getName());
		ediData.setFileName(part.getFileName());
		OutputStream out = ediData.getOutputStream();
		if (out != null)
		{
			try
			{
				out.write(data);
				out.flush();
			}
			catch (IOException e)
			{
				fail("unexpected-processing-error", 305, "Cannot write the EDI data: " + e.getMessage());
			}
		}
		if (logDebug)
			writeLog(".edi", data, 1);
	}

	private void fail(String disposition, int code, String text)
	{
		if (processingError.length() == 0)
			processingError = "error: " + disposition;
		throw new SqlException(code, text);
	}

	//--------------------------------------------------------------------------
	// the receipt

	/**
	 * Makes the receipt of the request when none is set: a multipart/report with its text and
	 * its message/disposition-notification (RFC 3798), signed when the request asked for a signed
	 * receipt and a certificate with a private key is set. Its headers carry the names of the
	 * exchange turned around.
	 */
	protected void prepareFiles()
	{
		if (mdn != null)
			return;
		String boundary = "----=_mdn" + Long.toHexString(System.currentTimeMillis());
		String disposition = "automatic-action/MDN-sent-automatically; processed" + (processingError.length() > 0 ? "/" + processingError : "");
		String text = receiptMessage.length() > 0 ? receiptMessage
			: processingError.length() > 0 ? "The message could not be processed: " + processingError.substring(processingError.indexOf(':') + 1).trim() + "."
			: "The message was received and processed.";
		StringBuilder notification = new StringBuilder();
		notification.append("Reporting-UA: AS receiver\r\n");
		if (toValue.length() > 0)
		{
			notification.append("Original-Recipient: rfc822; ").append(toValue).append("\r\n");
			notification.append("Final-Recipient: rfc822; ").append(toValue).append("\r\n");
		}
		if (messageId.length() > 0)
			notification.append("Original-Message-ID: ").append(messageId).append("\r\n");
		if (mic.length() > 0 && processingError.length() == 0)
			notification.append("Received-Content-MIC: ").append(mic).append(", ").append(micName()).append("\r\n");
		notification.append("Disposition: ").append(disposition).append("\r\n");
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		write(report, "--" + boundary + "\r\nContent-Type: text/plain\r\nContent-Transfer-Encoding: 7bit\r\n\r\n" + text + "\r\n");
		write(report, "--" + boundary + "\r\nContent-Type: message/disposition-notification\r\nContent-Transfer-Encoding: 7bit\r\n\r\n");
		write(report, notification.toString());
		write(report, "\r\n--" + boundary + "--\r\n");
		String reportHead = "Content-Type: multipart/report; report-type=disposition-notification; boundary=\"" + boundary + "\"\r\n";
		byte[] body = report.toByteArray();
		String contentHead = reportHead;
		if (signedReceiptRequested() && certificate != null && certificate.hasPrivateKey())
		{
			// The signed entity is the report with its own header: the processor writes the
			// input as the first part.
			SmimeProcessor smime = new SmimeProcessor(null, new Object());
			smime.setInputBytes(join(reportHead, body));
			smime.setFormat("SMIME");
			smime.config("InputMessageHeaders=Content-Transfer-Encoding: binary\r\n");
			smime.getRecipients().add(toCertificateInfo(certificate));
			smime.setSubjectKeyId(micName().replace("-", "").toUpperCase());
			smime.setDetached(true);
			smime.sign();
			byte[] out = smime.getOutputBytes();
			int split = headerEnd(out);
			contentHead = StringUtil.bytesToLatin1StringRange(out, 0, split);
			if (!contentHead.endsWith("\r\n"))
				contentHead += "\r\n";
			body = StringUtil.copySlice(out, bodyStart(out, split), out.length - bodyStart(out, split));
		}
		StringBuilder head = new StringBuilder();
		head.append(headerVersion).append(": ").append(senderValue).append("\r\n");
		head.append(headerFrom).append(": ").append(quote(toValue.length() > 0 ? toValue : ownName)).append("\r\n");
		head.append(headerTo).append(": ").append(quote(fromValue)).append("\r\n");
		head.append("Message-ID: <").append(Long.toHexString(System.currentTimeMillis())).append('.').append(Integer.toHexString(System.identityHashCode(this))).append("@as-receiver>\r\n");
		head.append("Date: ").append(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date())).append("\r\n");
		head.append("Subject: Message Disposition Notification\r\n");
		if (contentHead.toLowerCase().indexOf("mime-version:") < 0)
			head.append("Mime-Version: 1.0\r\n");
		for (int i = 0; i < pendingRequests.size(); i++)
		{
			NamedText t = (NamedText) pendingRequests.elementAt(i);
			head.append(t.getName()).append(": ").append(t.getValue()).append("\r\n");
		}
		head.append(contentHead);
		mdn = new MimePart3(head.toString(), body);
		onBinary("MDN", join(head.toString(), body));
		writeLog(".mdn", join(head.toString(), body), 2);
	}

	private boolean signedReceiptRequested()
	{
		return mdnOptions.toLowerCase().indexOf("signed-receipt-protocol") >= 0 && mdnOptions.toLowerCase().indexOf("pkcs7-signature") >= 0;
	}

	/**
	 * The MIC algorithm the request asked for (signed-receipt-micalg), the first the receiver
	 * knows.
	 */
	private String requestedMicAlgorithm()
	{
		String lower = mdnOptions.toLowerCase();
		int i = lower.indexOf("signed-receipt-micalg");
		if (i < 0)
			return "";
		int eq = lower.indexOf('=', i);
		int end = lower.indexOf(';', i);
		String[] values = lower.substring(eq + 1, end < 0 ? lower.length() : end).split(",");
		for (int k = 0; k < values.length; k++)
		{
			String v = values[k].trim();
			if (v.equals("sha1") || v.equals("sha-1") || v.equals("sha-256") || v.equals("sha256") || v.equals("sha-384") || v.equals("sha-512") || v.equals("md5"))
				return v;
		}
		return "";
	}

	private String micName()
	{
		String a = micAlgorithm.length() > 0 ? micAlgorithm.toLowerCase() : "sha-256";
		if (a.equals("sha1"))
			return "sha-1";
		if (a.startsWith("sha") && !a.startsWith("sha-"))
			return "sha-" + a.substring(3);
		return a;
	}

	private String computeMic(byte[] data)
	{
		String name = micName();
		String jca = name.equals("md5") ? "MD5" : name.toUpperCase();
		try
		{
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance(jca).digest(data));
		}
		catch (NoSuchAlgorithmException e)
		{
			return "";
		}
	}

	//--------------------------------------------------------------------------
	// helpers

	/**
	 * Writes the data to the log directory under the request's name, when the log options ask for
	 * that kind.
	 */
	private void writeLog(String extension, byte[] data, int kind)
	{
		if (logDirectory.length() == 0 || (logOptions & kind) == 0)
			return;
		String name = logFilename.length() > 0 ? logFilename : messageId.replaceAll("[<>]", "").replaceAll("[^A-Za-z0-9._@-]", "_");
		if (name.length() == 0)
			name = "request" + System.currentTimeMillis();
		File dir = new File(logDirectory);
		dir.mkdirs();
		logFile = new File(dir, name).getPath();
		try (OutputStream out = new FileOutputStream(logFile + extension))
		{
			out.write(data);
		}
		catch (IOException e)
		{
			log("Cannot write the log file " + logFile + extension + ": " + e.getMessage());
		}
	}

	private static String contentHeaders(Vector parsed)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parsed.size(); i++)
		{
			NamedText h = (NamedText) parsed.elementAt(i);
			if (h.getName().toLowerCase().startsWith("content-"))
				sb.append(h.getName()).append(": ").append(h.getText()).append("\r\n");
		}
		return sb.toString();
	}

	/** The CMS data of an application/pkcs7-mime body: base64 when the entity says so. */
	private static byte[] cmsContent(String head, byte[] body)
	{
		Vector h = new Vector();
		MimeHeaders.parseHeaderLines(h, head);
		String cte = MimeHeaders.getHeaderValue(h, "Content-Transfer-Encoding").trim();
		return cte.equalsIgnoreCase("base64") ? Base64.getMimeDecoder().decode(body) : body;
	}

	/**
	 * The content of a CMS CompressedData (RFC 3274): the zlib stream of its encapsulated content.
	 */
	private static byte[] decompress(byte[] cms)
	{
		// The zlib stream starts with 0x78 inside the OCTET STRING of the encapsulated content.
		for (int i = 0; i + 1 < cms.length; i++)
		{
			if ((cms[i] & 0xff) == 0x78 && ((cms[i] & 0xff) * 256 + (cms[i + 1] & 0xff)) % 31 == 0)
			{
				java.util.zip.Inflater inflater = new java.util.zip.Inflater();
				inflater.setInput(cms, i, cms.length - i);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				try
				{
					while (!inflater.finished())
					{
						int n = inflater.inflate(buffer);
						if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
							break;
						out.write(buffer, 0, n);
					}
				}
				catch (java.util.zip.DataFormatException e)
				{
					continue;
				}
				finally
				{
					inflater.end();
				}
				if (out.size() > 0)
					return out.toByteArray();
			}
		}
		throw new SqlException(427, "The compressed request cannot be decompressed.");
	}

	private static boolean signedBy(Vector signers, byte[] encoded)
	{
		for (int i = 0; signers != null && i < signers.size(); i++)
		{
			Object s = signers.elementAt(i);
			if (s instanceof CertificateHolder && java.util.Arrays.equals(((CertificateHolder) s).getEncoded(), encoded))
				return true;
		}
		return false;
	}

	static CertificateInfo toCertificateInfo(CertificateHolder cert)
	{
		if (cert instanceof CertificateInfo)
			return (CertificateInfo) cert;
		if (cert.getStorePath().length() > 0)
			return new CertificateInfo(cert.getStoreType(), cert.getStorePath(), cert.getStorePassword(), cert.getSubject());
		return new CertificateInfo(cert.getEncoded());
	}

	private static String param(String headerValue, String name)
	{
		String v = MailPart.paramOf(headerValue, name);
		return v == null ? "" : v;
	}

	private static String unquote(String s)
	{
		String t = s.trim();
		return t.length() >= 2 && t.startsWith("\"") && t.endsWith("\"") ? t.substring(1, t.length() - 1) : t;
	}

	private static String quote(String s)
	{
		return s.indexOf(' ') >= 0 ? "\"" + s + "\"" : s;
	}

	/** Where the blank line after the header lines starts, or -1. */
	private static int headerEnd(byte[] data)
	{
		for (int i = 0; i + 1 < data.length; i++)
		{
			if (data[i] == '\n' && data[i + 1] == '\n')
				return i + 1;
			if (data[i] == '\r' && i + 3 < data.length && data[i + 1] == '\n' && data[i + 2] == '\r' && data[i + 3] == '\n')
				return i + 2;
		}
		return -1;
	}

	private static int bodyStart(byte[] data, int headerEnd)
	{
		return data[headerEnd] == '\r' ? headerEnd + 2 : headerEnd + 1;
	}

	private static byte[] join(String head, byte[] body)
	{
		byte[] h = StringUtil.stringToLatin1Bytes(head + (head.endsWith("\r\n") ? "" : "\r\n") + "\r\n");
		byte[] all = new byte[h.length + body.length];
		System.arraycopy(h, 0, all, 0, h.length);
		System.arraycopy(body, 0, all, h.length, body.length);
		return all;
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		if (in == null)
			throw new IOException("No request to read.");
		return in.readAllBytes();
	}

	private static void write(ByteArrayOutputStream out, String s)
	{
		byte[] b = StringUtil.stringToLatin1Bytes(s);
		out.write(b, 0, b.length);
	}

	/**
	 * The temporary files of a connection: a directory of its own, under the directory set or the
	 * system's, started once and removed unless the files are kept.
	 */
	protected static class TempFiles
	{
		private String directory = "";
		private File folder = null;
		private boolean keep = false;
		private int count = 0;

		public boolean isInitialized()
		{
			return folder != null;
		}

		/** Chooses the folder of the connection's files. */
		public void start()
		{
			String base = directory.length() > 0 ? directory : System.getProperty("java.io.tmpdir");
			folder = new File(base, "as" + Long.toHexString(System.nanoTime()));
		}

		/** Makes the folder. */
		public void load() throws SqlException
		{
			if (!folder.isDirectory() && !folder.mkdirs())
				throw new SqlException(304, "Could not create the temporary directory \"" + folder + "\".");
		}

		/** A new file name in the folder, with the extension. */
		public String createTempName(String extension)
		{
			if (folder == null)
			{
				start();
				load();
			}
			count++;
			return new File(folder, Long.toHexString(System.currentTimeMillis()) + "_" + count + extension).getPath();
		}

		public boolean isKeep()
		{
			return keep;
		}

		public void setKeep(boolean value)
		{
			keep = value;
		}

		public String getDirectory()
		{
			return directory;
		}

		public void setDirectory(String value)
		{
			directory = value == null ? "" : value;
		}

		/** Removes the folder and its files. */
		public void clear()
		{
			if (folder != null)
			{
				File[] files = folder.listFiles();
				for (int i = 0; files != null && i < files.length; i++)
					files[i].delete();
				folder.delete();
				folder = null;
			}
		}
	}
}
