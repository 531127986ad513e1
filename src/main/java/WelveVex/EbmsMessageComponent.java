/*
 * Holds the state of one ebMS 3.0 exchange. It writes that state into SOAP Messaging headers for
 * sending, and reads it back out of a received message. For sending, buildSoapContext copies the
 * security settings into a new SoapSecurityClient and writes the UserMessage, receipt, PullRequest
 * and Error signals into one Messaging header; buildUserMessage also turns payload parts into MIME
 * parts. For receiving, readMessage feeds inputStream to the shared parser and reads the header,
 * then parseMessage decrypts, verifies, extracts payloads and creates a receipt. processingState
 * (0 after reset, 1 header read, 2 parsed, 3 receipt created) stops steps from repeating, and many
 * failures are also recorded in errors as ebMS Error entries.
 */
package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

abstract class EbmsMessageComponent extends HttpClientCore implements DnsListener, MessageCallback
{
	
	/**
	 * Label put in square brackets in front of every message that log passes to fireLogEvent.
	 */
	private String componentName = "";
	/**
	 * Directory where saveOriginalMessage stores sent messages as <MessageId>.msg. verifyReceipt
	 * later loads them from here for a receipt that arrives on its own. Empty turns off both
	 * storing and loading.
	 */
	private String asyncReceiptInfoDir = "";
	/**
	 * When set, processReceivedMessage writes each received payload that has no output stream of
	 * its own to a file in this directory instead of to memory.
	 */
	private String tempDir = "";
	/**
	 * Read as a flag: the value 1, set by both non-zero profiles, makes buildUserMessage gzip the
	 * outgoing parts.
	 */
	private int bufferSize = 0;
	/**
	 * Only matters when parts are compressed; false leaves parts with an XML content type
	 * uncompressed.
	 */
	private boolean compressXmlPayloads = true;
	private String encryptionAlgorithm = "AES128GCM";
	private String keyEncryptionAlgorithm = "http://www.w3.org/2009/xmlenc11#rsa-oaep";
	private String rsaHashAlgorithm = "SHA256";
	private String referenceHashAlgorithm = "SHA256";
	private String mgf1HashAlgorithm = "SHA256";
	private String oaepParams = "";
	/**
	 * When true, parseMessage checks for marker files named after the received ids in the log
	 * directory, and processReceivedMessage creates them. A hit only sets duplicateDetected and
	 * logs; processing continues.
	 */
	private boolean detectDuplicates = false;
	private boolean duplicateDetected = false;
	/**
	 * Text placed after the '@' in every message id and content id generated here.
	 */
	private String idRight = "nsoftware";
	/**
	 * Namespace prefixes used when writing. parseMessagingHeader overwrites both with the prefixes
	 * of the received message.
	 */
	private String soapPrefix = "soapenv";
	private String ebPrefix = "eb3";
	/**
	 * Read by readMessage and processReceivedMessage. With 2, no response data is expected and no
	 * receipt is created. With 1, a failed read is tolerated when the response text is empty or
	 * '200 OK'.
	 */
	protected int operationMode = 0;
	protected int profile = 0;
	protected String messageId = "";
	protected String messageIdSource = "";
	protected String timestamp = "";
	protected String refToMessageId = "";
	/**
	 * True only after setMessageId. buildUserMessage then keeps the id instead of generating one,
	 * and updateMessageId keeps the current log file.
	 */
	protected boolean messageIdAssigned = false;
	/**
	 * Filled from a received PullRequest by parsePullRequest and parseSignalMessage, or written
	 * out as a PullRequest by buildSoapContext, which also generates pullMessageId and
	 * pullTimestamp.
	 */
	protected String pullMessageId = "";
	protected String pullTimestamp = "";
	protected String pullRefToMessageId = "";
	protected String pullConversationId = "";
	protected String pullAgreementRef = "";
	protected String pullService = "";
	protected String pullServiceType = "";
	protected String pullAction = "";
	protected String receiptMessageId = "";
	protected String receiptTimestamp = "";
	protected String errorMessageId = "";
	protected String errorTimestamp = "";
	/**
	 * The sent message that a received receipt is checked against. Together with originalMessageId
	 * it is either set by the caller or loaded from asyncReceiptInfoDir by verifyReceipt.
	 */
	protected String originalSoapMessage = "";
	protected String originalMessageId = "";
	protected PartyProperties fromParty = new PartyProperties(true);
	protected PartyProperties toParty = new PartyProperties(false);
	protected String agreementRef = "";
	protected String agreementRefType = "";
	protected String agreementRefPMode = "";
	protected String service = "";
	protected String serviceType = "";
	protected String action = "";
	protected String conversationId = "";
	protected String mpc = "";
	/**
	 * properties holds EbmsProperty items, payloadParts EbmsPayload items and errors EbmsError
	 * items. The raw Vectors are cast on every read, so other types put in through the getters
	 * fail there.
	 */
	protected Vector properties = new Vector();
	protected Vector payloadParts = new Vector();
	protected Vector errors = new Vector();
	/**
	 * In both pairs the key is the RefToMessageId and the value is the receipt XML. writeReceipt
	 * fills sentReceipt; parseReceipt replaces receivedReceipt with a new object each time it
	 * runs.
	 */
	protected KeyValuePair2 sentReceipt = new KeyValuePair2();
	protected KeyValuePair2 receivedReceipt = new KeyValuePair2();
	/**
	 * When true while inputStream is non-null, a failed readMessage and every parseMessage close
	 * the stream and clear both fields.
	 */
	protected boolean receiptFlag = false;
	private CertificateHolder signingKey = null;
	private String signatureAlgorithm = "SHA256";
	private CertificateHolder verifyingKey = null;
	private CertificateHolder decryptionKey = null;
	private Vector attachedCerts = new Vector();
	/**
	 * Set by parseUserMessage and cleared by resetSignalInfo. When false, processReceivedMessage
	 * copies no payloads and creates no receipt.
	 */
	private boolean userMessageFound = false;
	private boolean closeStreamAfterProcessing = true;
	private String logOptions = "all";
	protected FileLog logger = null;
	private int logLevel = 1;
	protected InputStream inputStream = null;
	private byte[] inputBytes = EbmsMessageComponent.EMPTY_BYTES;
	protected Vector customHeaders = new Vector();
	protected boolean bufferRequest = true;
	protected boolean useStatusCodeOnly = false;
	protected boolean warnOnReceiptFailure = false;
	protected String tempPath = "";
	private boolean requireEncryption = false;
	private boolean requireSignature = false;
	private String extraHeader = "";
	private int keyIdentifierType = 0;
	private String encryptionTokenRef = "";
	private boolean useNonce = true;
	/**
	 * Name of the part property that carries a payload's file name, both when PartProperties are
	 * read and when they are written. Empty writes no such property.
	 */
	private String filenameProperty = "";
	/**
	 * Bit set built while parsing: 1 PullRequest, 2 UserMessage, 4 Receipt, 8 Error. Only
	 * resetConfig clears it, so bits add up over several parsed headers.
	 */
	private int messageType = 0;
	private boolean attachXmlFiles = true;
	private boolean allowWarnings = false;
	/**
	 * Guards the receive steps: readMessage sets 1, parseMessage skips at 2 or more, and
	 * createReceipt skips at 3 or more.
	 */
	protected int processingState = 0;
	/**
	 * Single parser reused for every received message; readMessage resets and reconfigures it each
	 * time.
	 */
	protected SoapSecurityClient parser = null;
	/**
	 * Holds a 1201 raised while readMessage parsed the Messaging header. parseMessage parses the
	 * header again after the parser's own parse succeeds, then clears it.
	 */
	protected SqlException pendingError = null;
	private int signingTokenFormat = 0;
	private int encryptionTokenFormat = 0;
	private boolean buildInclusiveNamespaces = true;
	private boolean transformReceipt = true;
	private boolean normalizeIssuerSubject = true;
	private boolean forceSigningCert = true;
	private boolean quoteFilename = true;
	/**
	 * String entries. The count setter pads with nulls or drops entries from the end.
	 */
	private Vector wsseHeaderPayloadNodes = new Vector();
	private int contentTransferEncoding = 4;
	/**
	 * CA certificates handed to the parser for checking the signer chain; edited only through the
	 * SignerCACert setting and never cleared by resetConfig.
	 */
	private Vector signerCaCerts = new Vector();
	private boolean verifySignerCertChain = false;
	private int ttl = 0;
	private boolean signTtl = false;
	private boolean enableSendingSoap = false;
	private boolean fireEdiLogInEvent = false;
	private boolean enableTokenReferenceTokenType = false;
	/**
	 * Entries of the form DebugSymmetricKey=<value>, each passed to parser.applyConfig before
	 * every read.
	 */
	private Vector debugSymmetricKeys = new Vector();
	
	/**
	 * The logger and parser are created here and kept for the component's life. resetConfig resets
	 * the parser but does not replace either one, so methods such as getLogFileTemplate and log
	 * can rely on them being non-null.
	 */
	public EbmsMessageComponent(String componentName, Object callbackObj, Object context)
	{
		super(callbackObj, context);
		this.componentName = componentName;
		logger = new FileLog(this);
		parser = new SoapSecurityClient(this, context);
		parser.setLogger(logger);
		profile = 0;
		ebPrefix = "eb3";
		soapPrefix = "soapenv";
		enableSendingSoap = false;
	}
	
	public int getContentTransferEncoding()
	{
		return contentTransferEncoding;
	}
	
	public void setContentTransferEncoding(int newVal)
	{
		contentTransferEncoding = newVal;
	}
	
	public String getPullRefToMessageId()
	{
		return pullRefToMessageId;
	}
	
	public void setPullRefToMessageId(String newVal)
	{
		pullRefToMessageId = newVal;
	}
	
	public String getPullConversationId()
	{
		return pullConversationId;
	}
	
	public void setPullConversationId(String newVal)
	{
		pullConversationId = newVal;
	}
	
	public String getPullAgreementRef()
	{
		return pullAgreementRef;
	}
	
	public void setPullAgreementRef(String newVal)
	{
		pullAgreementRef = newVal;
	}
	
	public String getPullService()
	{
		return pullService;
	}
	
	public void setPullService(String newVal)
	{
		pullService = newVal;
	}
	
	public String getPullServiceType()
	{
		return pullServiceType;
	}
	
	public void setPullServiceType(String newVal)
	{
		pullServiceType = newVal;
	}
	
	public String getPullAction()
	{
		return pullAction;
	}
	
	public void setPullAction(String newVal)
	{
		pullAction = newVal;
	}
	
	public int getWsseHeaderPayloadNodesCount()
	{
		return wsseHeaderPayloadNodes.size();
	}
	
	/**
	 * Growing the list pads it with null entries, which getWsseHeaderPayloadNode then returns as
	 * null; shrinking drops the tail.
	 */
	public void setWsseHeaderPayloadNodesCount(int newVal)
	{
		wsseHeaderPayloadNodes.setSize(newVal);
	}
	
	/**
	 * An index outside the list returns an empty string instead of throwing; the setter below
	 * ignores such an index.
	 */
	public String getWsseHeaderPayloadNode(int wsseHeaderPayloadNodesIndex)
	{
		String tmpVal = "";
		if(wsseHeaderPayloadNodesIndex < 0 || wsseHeaderPayloadNodesIndex >= wsseHeaderPayloadNodes.size())
		{
			return tmpVal;
		}
		tmpVal = (String)(wsseHeaderPayloadNodes.get(wsseHeaderPayloadNodesIndex));
		return tmpVal;
	}
	
	public void setWsseHeaderPayloadNode(int wsseHeaderPayloadNodesIndex, String newVal)
	{
		if(wsseHeaderPayloadNodesIndex < 0 || wsseHeaderPayloadNodesIndex >= wsseHeaderPayloadNodes.size())
		{
			return;
		}
		wsseHeaderPayloadNodes.setElementAt(newVal, wsseHeaderPayloadNodesIndex);
	}
	
	public void setQuoteFilename(boolean newVal)
	{
		quoteFilename = newVal;
	}
	
	public boolean isQuoteFilename()
	{
		return quoteFilename;
	}
	
	public boolean isNormalizeIssuerSubject()
	{
		return normalizeIssuerSubject;
	}
	
	public void setNormalizeIssuerSubject(boolean newVal)
	{
		normalizeIssuerSubject = newVal;
	}
	
	public boolean isTransformReceipt()
	{
		return transformReceipt;
	}
	
	public void setTransformReceipt(boolean newVal)
	{
		transformReceipt = newVal;
	}
	
	public boolean isBuildInclusiveNamespaces()
	{
		return buildInclusiveNamespaces;
	}
	
	public void setBuildInclusiveNamespaces(boolean newVal)
	{
		buildInclusiveNamespaces = newVal;
	}
	
	public int getSigningSecurityTokenFormat()
	{
		return signingTokenFormat;
	}
	
	public void setSigningSecurityTokenFormat(int newVal)
	{
		signingTokenFormat = newVal;
	}
	
	public int getEncryptionSecurityTokenFormat()
	{
		return encryptionTokenFormat;
	}
	
	public void setEncryptionSecurityTokenFormat(int newVal)
	{
		encryptionTokenFormat = newVal;
	}
	
	public String getLogOptions()
	{
		return logOptions;
	}
	
	/**
	 * Also forwards the options to the parser, so its own log output follows the same settings as
	 * this component.
	 */
	public void setLogOptions(String newVal)
	{
		logOptions = newVal;
		if(parser != null)
		{
			parser.setLogOptions(newVal);
		}
	}
	
	public String getLogFileTemplate()
	{
		return logger.getNameTemplate();
	}

	/**
	 * The name of the log files (without extension), a template that may use %MessageId%,
	 * %AS4From% and the time fields.
	 */
	public void setLogFileTemplate(String newVal)
	{
		logger.setNameTemplate(newVal);
	}
	
	public void setAsyncReceiptInfoDir(String newVal)
	{
		asyncReceiptInfoDir = newVal;
	}
	
	public String getAsyncReceiptInfoDir()
	{
		return asyncReceiptInfoDir;
	}
	
	public void setMpc(String newVal)
	{
		mpc = newVal;
	}
	
	public String getMpc()
	{
		return mpc;
	}
	
	public int getBufferSize()
	{
		return bufferSize;
	}
	
	public void setBufferSize(int newVal)
	{
		bufferSize = newVal;
	}
	
	public String getEncryptionAlgorithm()
	{
		return encryptionAlgorithm;
	}
	
	public void setEncryptionAlgorithm(String newVal)
	{
		encryptionAlgorithm = newVal;
	}
	
	public void setRsaHashAlgorithm(String newVal)
	{
		rsaHashAlgorithm = newVal;
	}
	
	public String getRsaHashAlgorithm()
	{
		return rsaHashAlgorithm;
	}
	
	public String getMgf1HashAlgorithm()
	{
		return mgf1HashAlgorithm;
	}
	
	public void setMgf1HashAlgorithm(String newVal)
	{
		mgf1HashAlgorithm = newVal;
	}
	
	public void setOaepParams(String newVal)
	{
		oaepParams = newVal;
	}
	
	public String getOaepParams()
	{
		return oaepParams;
	}
	
	public Vector getAttachedCerts()
	{
		return attachedCerts;
	}
	
	public CertificateHolder getSigningKey()
	{
		return signingKey;
	}
	
	public void setSigningKey(CertificateHolder newVal)
	{
		signingKey = newVal;
	}
	
	public String getOriginalSoapMessage()
	{
		return originalSoapMessage;
	}
	
	/**
	 * Besides storing the message, this sets originalMessageId from the UserMessage MessageId when
	 * that path exists. An empty message only clears the stored one.
	 */
	public void setOriginalSoapMessage(String newVal)
	{
		originalSoapMessage = newVal;
		if(TextCodec.isEmpty(newVal))
		{
			return;
		}
		// Also try to get the message ID from the original message.
		XmlParser originalParser = new XmlParser(null, context);
		originalParser.setIgnorePrefixes(true);
		originalParser.parse(originalSoapMessage);
		// Prefixes are ignored, so any namespace prefix on these elements matches. When the path
		// is missing, the previous originalMessageId is kept.
		String path = "/Envelope/Header/Messaging/UserMessage/MessageInfo/MessageId";
		if(originalParser.hasPath(path))
		{
			originalParser.selectPath(path);
			setOriginalMessageId(originalParser.getText());
		}
	}
	
	public String getOriginalMessageId()
	{
		return originalMessageId;
	}
	
	public void setOriginalMessageId(String newVal)
	{
		originalMessageId = newVal;
	}
	
	public int getOperationMode()
	{
		return operationMode;
	}
	
	public void setOperationMode(int newVal)
	{
		operationMode = newVal;
	}
	
	public PartyProperties getFromParty()
	{
		return fromParty;
	}
	
	public void setFromParty(PartyProperties newVal)
	{
		fromParty = newVal;
	}
	
	public PartyProperties getToParty()
	{
		return toParty;
	}
	
	public void setToParty(PartyProperties newVal)
	{
		toParty = newVal;
	}
	
	public CertificateHolder getVerifyingKey()
	{
		return verifyingKey;
	}
	
	public void setVerifyingKey(CertificateHolder newVal)
	{
		verifyingKey = newVal;
	}
	
	public String getConversationId()
	{
		return conversationId;
	}
	
	public void setConversationId(String newVal)
	{
		conversationId = newVal;
	}
	
	/**
	 * Only 0, 1 and 2 are accepted; any other value throws 1219 and leaves the profile unchanged.
	 * Profile 0 changes nothing else. Profile 1 turns on compression and duplicate detection.
	 * Profile 2 turns on compression, requires signed and encrypted input, and sets both token
	 * formats to 1. Both fix every hash setting to SHA256. Setting 0 later does not undo these
	 * settings.
	 */
	public void setProfile(int newVal)
	{
		if(newVal != 0 && newVal != 1 && newVal != 2)
		{
			throw new SqlException(1219, "Invalid profile value: " + newVal);
		}
		profile = newVal;
		if(newVal == 1)
		{
			setBufferSize((1));
			setAttachXmlFiles(true);
			setEncryptionAlgorithm("AES128GCM");
			detectDuplicates = true;
			setSignatureAlgorithm("SHA256");
			setRsaHashAlgorithm("SHA256");
			setReferenceHashAlgorithm("SHA256");
			setMgf1HashAlgorithm("SHA256");
		}
		if(newVal == 2)
		{
			setBufferSize((1));
			setAttachXmlFiles(true);
			setEncryptionAlgorithm("AES128GCM");
			setRequireEncryption(true);
			setRequireSignature(true);
			setSignatureAlgorithm("SHA256");
			setRsaHashAlgorithm("SHA256");
			setReferenceHashAlgorithm("SHA256");
			setMgf1HashAlgorithm("SHA256");
			setEncryptionSecurityTokenFormat((1));
			setSigningSecurityTokenFormat((1));
		}
	}
	
	public int getProfile()
	{
		return profile;
	}
	
	public Vector getPayloadParts()
	{
		return payloadParts;
	}
	
	public Vector getErrors()
	{
		return errors;
	}
	
	public String getMessageId()
	{
		return messageId;
	}
	
	/**
	 * Marks the id as assigned, so buildUserMessage sends it as given and updateMessageId keeps
	 * the current log file.
	 */
	public void setMessageId(String newVal)
	{
		messageId = newVal;
		messageIdAssigned = true;
	}
	
	public String getRefToMessageId()
	{
		return refToMessageId;
	}
	
	public void setRefToMessageId(String newVal)
	{
		refToMessageId = newVal;
	}
	
	public Vector getProperties()
	{
		return properties;
	}
	
	public KeyValuePair2 getReceivedReceipt()
	{
		return receivedReceipt;
	}
	
	public KeyValuePair2 getSentReceipt()
	{
		return sentReceipt;
	}
	
	public void setSentReceipt(KeyValuePair2 newVal)
	{
		sentReceipt = newVal;
	}
	
	public String getService()
	{
		return service;
	}
	
	public void setService(String newVal)
	{
		service = newVal;
	}
	
	public String getServiceType()
	{
		return serviceType;
	}
	
	public void setServiceType(String newVal)
	{
		serviceType = newVal;
	}
	
	public String getAction()
	{
		return action;
	}
	
	public void setAction(String newVal)
	{
		action = newVal;
	}
	
	public String getAgreementRef()
	{
		return agreementRef;
	}
	
	public void setAgreementRef(String newVal)
	{
		agreementRef = newVal;
	}
	
	public String getAgreementRefPMode()
	{
		return agreementRefPMode;
	}
	
	public void setAgreementRefPMode(String newVal)
	{
		agreementRefPMode = newVal;
	}
	
	public String getAgreementRefType()
	{
		return agreementRefType;
	}
	
	public void setAgreementRefType(String newVal)
	{
		agreementRefType = newVal;
	}
	
	public String getSignatureAlgorithm()
	{
		return signatureAlgorithm;
	}
	
	/**
	 * Names are matched in lower case, with or without a hyphen, along with the dotted identifiers
	 * listed, and stored in one upper-case form; for example 'Sha-256' becomes 'SHA256'. Null and
	 * empty clear the setting. Any other value throws 601 and keeps the old one.
	 */
	public void setSignatureAlgorithm(String newVal)
	{
		if(newVal == null) newVal = "";
		String newAlgo = newVal.toLowerCase();
		if(newAlgo.equals(""))
		{
			signatureAlgorithm = "";
		}
		else if(newAlgo.equals("sha1") || newAlgo.equals("sha-1") || newAlgo.equals("1.3.14.3.2.26"))
		{
			signatureAlgorithm = "SHA1";
		}
		else if(newAlgo.equals("md5") || newAlgo.equals("1.2.840.113549.2.5"))
		{
			signatureAlgorithm = "MD5";
		}
		else if(newAlgo.equals("sha-256") || newAlgo.equals("sha256") || newAlgo.equals("1.3.14.3.2.26"))
		{
			signatureAlgorithm = "SHA256";
		}
		else if(newAlgo.equals("sha-384") || newAlgo.equals("sha384") || newAlgo.equals("1.3.14.3.2.26"))
		{
			signatureAlgorithm = "SHA384";
		}
		else if(newAlgo.equals("sha-512") || newAlgo.equals("sha512") || newAlgo.equals("1.3.14.3.2.26"))
		{
			signatureAlgorithm = "SHA512";
		}
		else if(newAlgo.equals("sha-224") || newAlgo.equals("sha224") || newAlgo.equals("1.3.14.3.2.26"))
		{
			signatureAlgorithm = "SHA224";
		}
		else
		{
			throw new SqlException(601, "Unsupported signature algorithm.");
		}
	}
	
	public void setDecryptionKey(CertificateHolder newVal)
	{
		decryptionKey = newVal;
	}
	
	public CertificateHolder getDecryptionKey()
	{
		return decryptionKey;
	}
	
	public byte[] getInputBytes()
	{
		return inputBytes;
	}
	
	/**
	 * A null or empty array leaves inputStream null. Otherwise the bytes are wrapped in a new
	 * stream, which readMessage passes to the parser.
	 */
	public void setInputBytes(byte[] newVal)
	{
		inputStream = null;
		byte[] tmpBytes = (newVal != null ? newVal : EbmsMessageComponent.EMPTY_BYTES);
		if(tmpBytes.length > 0)
		{
			inputStream = new ByteArrayInputStream(tmpBytes);
		}
	}
	
	public String getCustomHeaders()
	{
		return CoreUtils.formatHeaders(customHeaders);
	}
	
	/**
	 * The text is parsed into customHeaders; getCustomHeaders formats them back, and readMessage
	 * passes that text to the parser.
	 */
	public void setCustomHeaders(String newVal)
	{
		CoreUtils.parseHeaders(customHeaders, newVal);
	}
	
	public int getMessageType()
	{
		return messageType;
	}
	
	public boolean isAttachXmlFiles()
	{
		return attachXmlFiles;
	}
	
	public void setAttachXmlFiles(boolean newVal)
	{
		attachXmlFiles = newVal;
	}
	
	public boolean isAllowWarnings()
	{
		return allowWarnings;
	}
	
	public void setAllowWarnings(boolean newVal)
	{
		allowWarnings = newVal;
	}
	
	public boolean isForceSigningCert()
	{
		return forceSigningCert;
	}
	
	public void setForceSigningCert(boolean newVal)
	{
		forceSigningCert = newVal;
	}
	
	public String getReferenceHashAlgorithm()
	{
		return referenceHashAlgorithm;
	}
	
	public void setReferenceHashAlgorithm(String newVal)
	{
		referenceHashAlgorithm = newVal;
	}
	
	public String getKeyEncryptionAlgorithm()
	{
		return keyEncryptionAlgorithm;
	}
	
	/**
	 * Three short names, compared ignoring case, are expanded to their XML Encryption URIs; for
	 * example 'rsa-oaep' becomes the rsa-oaep-mgf1p URI. Any other value, including a full URI, is
	 * stored as given.
	 */
	public void setKeyEncryptionAlgorithm(String newVal)
	{
		if(TextCodec.equalsIgnoreCase(newVal, "RSA-v1.5"))
		{
			newVal = "http://www.w3.org/2001/04/xmlenc#rsa-1_5";
		}
		else if(TextCodec.equalsIgnoreCase(newVal, "RSA-OAEP"))
		{
			newVal = "http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p";
		}
		else if(TextCodec.equalsIgnoreCase(newVal, "RSA-OAEP-XMLENC11"))
		{
			newVal = "http://www.w3.org/2009/xmlenc11#rsa-oaep";
		}
		keyEncryptionAlgorithm = newVal;
	}
	
	@Override
	public void reset()
	{
		resetConfig();
	}
	
	/**
	 * Guarded by processingState: once it reaches 3, later calls only log. A receipt is therefore
	 * built at most once per message until resetConfig sets the state back to 0.
	 */
	public void createReceipt(String refToMessageId, String soapMessage, String securityPath)
	{
		if(processingState >= 3)
		{
			log(2, "The receipt is already created and will not be re-created.");
			return;
		}
		log(1, "Creating receipt.");
		// Create the receipt XML which will be transformed.
		writeReceipt(refToMessageId, soapMessage, securityPath);
		processingState = 3;
		log(1, "Finished creating receipt.");
	}
	
	/**
	 * A pair with an empty value means there is no receipt, and it passes. A receipt with an empty
	 * key fails. An unknown original is loaded from asyncReceiptInfoDir by that key. A signed
	 * receipt must match every Reference of the original's SignedInfo by URI and DigestValue; an
	 * unsigned one must equal the original UserMessage under some normalization. Each failure
	 * records InvalidReceipt and throws 1214.
	 */
	protected void verifyReceipt(KeyValuePair2 kvp)
	{
		// Verify the receipt.
		if(TextCodec.isEmpty(kvp.getValue()))
		{
			// There is no receipt.
			return;
		}
		if(TextCodec.isEmpty(kvp.getKey()))
		{
			// There is no message id referenced.
			addError(1214);
			throw new SqlException(1214, "RefToMessageId of the receipt is empty.");
		}
		// Check if receipt is for this message.
		if(TextCodec.isEmpty(originalMessageId) || TextCodec.isEmpty(originalSoapMessage))
		{
			if(!TextCodec.isEmpty(asyncReceiptInfoDir))
			{
				// The receipt's RefToMessageId names the stored file, <id>.msg.
				String messageId = kvp.getKey();
				if(!TextCodec.isEmpty(messageId))
				{
					// Load the original message ID and validate.
					originalSoapMessage = loadOriginalMessage(messageId);
					if(TextCodec.isEmpty(originalSoapMessage))
					{
						log(0, "Original message was not found in the AsyncReceiptInfoDir: " + getAsyncReceiptInfoDir());
						addError(1214);
						throw new SqlException(1214, "Original message was not found in the AsyncReceiptInfoDir.");
					}
					else
					{
						// Prefixes are ignored, so the path matches whatever prefixes the stored
						// message used. A stored message without a UserMessage leaves
						// originalMessageId empty, which fails just below.
						XmlParser messageParser = new XmlParser(null, new Object());
						messageParser.setIgnorePrefixes(true);
						messageParser.parse(originalSoapMessage);
						String path = "/Envelope/Header/Messaging/UserMessage";
						if(messageParser.hasPath(path))
						{
							XmlElement userMessage = messageParser.getElement(path);
							originalMessageId = getElementValue(getChildElement(userMessage, "MessageInfo", true), "MessageId", true);
						}
					}
				}
			}
			if(TextCodec.isEmpty(originalMessageId) || TextCodec.isEmpty(originalSoapMessage))
			{
				addError(1214);
				throw new SqlException(1214, "OriginalSOAPMessage is empty.");
			}
		}
		// Exact, case-sensitive comparison of the receipt's RefToMessageId with the original id.
		if(!originalMessageId.equals(kvp.getKey()))
		{
			// The receipt message id does not match the original.
			addError(1214);
			throw new SqlException(1214, "The message Id in the receipt does not match the original message Id.");
		}

		// Load the receipt XML and original XML.
		XmlParser receiptParser;
		receiptParser = new XmlParser(this, context);
		receiptParser.setIgnorePrefixes(true);
		receiptParser.parse(kvp.getValue());
		XmlParser originalParser;
		originalParser = new XmlParser(this, context);
		originalParser.setIgnorePrefixes(true);
		originalParser.parse(originalSoapMessage);
		// If the receipt is not signed it will be compared with the UserMessage.
		boolean found = false;
		String receiptPath = "/Receipt/NonRepudiationInformation";
		// Whether a NonRepudiationInformation element is present decides which of the two checks
		// runs.
		if(receiptParser.hasPath(receiptPath))
		{
			// Verify a non-repudiation receipt.
			XmlElement receiptNonRepElement = receiptParser.getElement(receiptPath);
			String originalPath = "/Envelope/Header/Security/Signature/SignedInfo";
			XmlElement signedInfo = originalParser.getElement(originalPath);
			if(signedInfo == null)
			{
				addError(1214);
				throw new SqlException(1214, "The original message was not signed, but the receipt is signed.");
			}
			// Every Reference child of the original SignedInfo needs a receipt part with the same
			// URI and DigestValue. Receipt parts that match no Reference are not checked.
			for(int i = 0; i < signedInfo.getChildCount(); i++)
			{
				XmlElement reference = signedInfo.getChild(i);
				if(reference.isNamed("Reference"))
				{
					String partURI = getAttributeValue(reference, "URI", true);
					// Check if there is a reference for this part in the receipt.
					found = false;
					for(int j = 0; j < receiptNonRepElement.getChildCount(); j++)
					{
						XmlElement partInfoElement = receiptNonRepElement.getChild(j);
						if(partInfoElement.isNamed("MessagePartNRInformation"))
						{
							XmlElement partReference = getChildElement(partInfoElement, "Reference", true);
							if(partURI.equals(getAttributeValue(partReference, "URI", true)))
							{
								found = true;
								if(!getElementValue(reference, "DigestValue", true).equals(
										getElementValue(partReference, "DigestValue", true)))
								{
									addError(1214);
									throw new SqlException(1214, "Receipt digest does not match (part " + partURI + ").");
								}
							}
						}
					}
					if(!found)
					{
						addError(1214);
						throw new SqlException(1214, "Receipt digest does not match (part " + partURI + ").");
					}
				}
			}
		}
		else
		{
			// Verify non-signed receipt by comparing the original UserMessage with the receipt.
			XmlElement messagingHeader = getChildElement(originalParser.getElement("/Envelope/Header/Messaging"), "UserMessage", true);
			// Tried in order: the canonical receipt UserMessage against the raw original slice,
			// the same slice with CRLF turned into LF, and the canonical original. Only if all
			// three differ are both sides canonicalized again with the two extra false arguments
			// and compared as text, then with xmlEquals.
			String receiptUserMessage = WssUtils.canonicalizePath(kvp.getValue(), "/Receipt/UserMessage", "http://www.w3.org/2001/10/xml-exc-c14n#", "");
			String messagingHeaderUserMessage = originalParser.getRawSlice(messagingHeader.position, messagingHeader.level);
			// Try a couple of different normalizations to see if we get a match.
			if(!receiptUserMessage.equals(messagingHeaderUserMessage) &&
					!receiptUserMessage.equals(messagingHeaderUserMessage.replace("\r\n", "\n")) &&
					!receiptUserMessage.equals(WssUtils.canonicalizePath(originalSoapMessage, "/Envelope/Header/Messaging/UserMessage", "http://www.w3.org/2001/10/xml-exc-c14n#", "")))
			{
				receiptUserMessage = WssUtils.canonicalizePath(kvp.getValue(), "/Receipt/UserMessage", "http://www.w3.org/2001/10/xml-exc-c14n#", "", false, false);
				String originalUserMessage = WssUtils.canonicalizePath(originalSoapMessage, "/Envelope/Header/Messaging/UserMessage", "http://www.w3.org/2001/10/xml-exc-c14n#", "", false, false);
				if(!receiptUserMessage.equals(originalUserMessage) &&
						!WssUtils.xmlEquals(originalUserMessage, receiptUserMessage))
				{
					addError(1214);
					throw new SqlException(1214, "The UserMessage in the receipt does not match the original message.");
				}
			}
		}
		// Reached only after every check passed, so the stored copy is removed only for receipts
		// that matched.
		deleteOriginalMessage(originalMessageId);
	}
	
	/**
	 * Each key is found with attr.matches. A query returns the current value as text; a set stores
	 * the value and returns an empty string. Keys not listed go to the base class. PullMessageId
	 * and MessageType can only be queried: setting them is ignored. LogOptions are lower-cased
	 * before they are stored.
	 */
	@Override
	protected String handleProperty(AttributeParser attr) throws SqlException
	{
		if(attr.matches("BufferRequest"))
		{
			if(attr.isQuery())
			{
				return "" + (bufferRequest);
			}
			bufferRequest = attr.getBooleanValue();
		}
		else if(attr.matches("UseStatusCodeOnly"))
		{
			if(attr.isQuery())
			{
				return "" + (useStatusCodeOnly);
			}
			useStatusCodeOnly = attr.getBooleanValue();
		}
		else if(attr.matches("WarnOnReceiptFailure"))
		{
			if(attr.isQuery())
			{
				return "" + (warnOnReceiptFailure);
			}
			warnOnReceiptFailure = attr.getBooleanValue();
		}
		else if(attr.matches("TempPath"))
		{
			if(attr.isQuery())
			{
				return "" + (tempPath);
			}
			tempPath = attr.getValue();
		}
		else if(attr.matches("LogOptions"))
		{
			if(attr.isQuery())
			{
				return getLogOptions();
			}
			setLogOptions(attr.getValue().toLowerCase());
		}
		else if(attr.matches("PullMessageId"))
		{
			if(attr.isQuery())
			{
				return getPullMessageId();
			}
		}
		else if(attr.matches("CompressXmlPayloads"))
		{
			if(attr.isQuery())
			{
				return "" + (isCompressXmlPayloads());
			}
			setCompressXmlPayloads(attr.getBooleanValue());
		}
		else if(attr.matches("DetectDuplicates"))
		{
			if(attr.isQuery())
			{
				return "" + (detectDuplicates);
			}
			detectDuplicates = attr.getBooleanValue();
		}
		else if(attr.matches("CloseStreamAfterProcessing"))
		{
			if(attr.isQuery())
			{
				return "" + (closeStreamAfterProcessing);
			}
			closeStreamAfterProcessing = attr.getBooleanValue();
		}
		else if(attr.matches("IdRight"))
		{
			if(attr.isQuery())
			{
				return "" + (idRight);
			}
			idRight = attr.getValue();
		}
		else if(attr.matches("LogLevel"))
		{
			if(attr.isQuery())
			{
				return "" + (logLevel);
			}
			setLogLevel(attr.getIntValue());
		}
		else if(attr.matches("RequireEncryption"))
		{
			if(attr.isQuery())
			{
				return "" + (requireEncryption);
			}
			setRequireEncryption(attr.getBooleanValue());
		}
		else if(attr.matches("RequireSignature"))
		{
			if(attr.isQuery())
			{
				return "" + (requireSignature);
			}
			setRequireSignature(attr.getBooleanValue());
		}
		else if(attr.matches("UseNonce"))
		{
			if(attr.isQuery())
			{
				return "" + (useNonce);
			}
			setUseNonce(attr.getBooleanValue());
		}
		else if(attr.matches("FilenameProperty"))
		{
			if(attr.isQuery())
			{
				return "" + (filenameProperty);
			}
			filenameProperty = attr.getRawValue();
		}
		else if(attr.matches("MessageType"))
		{
			if(attr.isQuery())
			{
				return "" + (messageType);
			}
		}
		else if(attr.matches("AttachXMLFiles"))
		{
			if(attr.isQuery())
			{
				return "" + (isAttachXmlFiles());
			}
			setAttachXmlFiles(attr.getBooleanValue());
		}
		else if(attr.matches("AllowWarnings"))
		{
			if(attr.isQuery())
			{
				return "" + (isAllowWarnings());
			}
			setAllowWarnings(attr.getBooleanValue());
		}
		else if(attr.matches("FromIdCount"))
		{
			if(attr.isQuery())
			{
				return "" + (getFromParty().size());
			}
			getFromParty().resize(attr.getIntValue());
		}
		else if(attr.matches("FromId"))
		{
			int fIndex = attr.getIndex();
			if(attr.isQuery())
			{
				return "" + (getFromParty().getNameAt(fIndex));
			}
			getFromParty().setNameAt(fIndex, attr.getValue());
		}
		else if(attr.matches("FromIdType"))
		{
			int fIndex = attr.getIndex();
			if(attr.isQuery())
			{
				return "" + (getFromParty().getValueAt(fIndex));
			}
			getFromParty().setValueAt(fIndex, attr.getValue());
		}
		else if(attr.matches("ToIdCount"))
		{
			if(attr.isQuery())
			{
				return "" + (getToParty().size());
			}
			getToParty().resize(attr.getIntValue());
		}
		else if(attr.matches("ToId"))
		{
			int tIndex = attr.getIndex();
			if(attr.isQuery())
			{
				return "" + (getToParty().getNameAt(tIndex));
			}
			getToParty().setNameAt(tIndex, attr.getValue());
		}
		else if(attr.matches("ToIdType"))
		{
			int tIndex = attr.getIndex();
			if(attr.isQuery())
			{
				return "" + (getToParty().getValueAt(tIndex));
			}
			getToParty().setValueAt(tIndex, attr.getValue());
		}
		else if(attr.matches("agreementRefPMode"))
		{
			if(attr.isQuery())
			{
				return "" + (getAgreementRefPMode());
			}
			setAgreementRefPMode(attr.getValue());
		}
		else if(attr.matches("agreementRefType"))
		{
			if(attr.isQuery())
			{
				return "" + (getAgreementRefType());
			}
			setAgreementRefType(attr.getValue());
		}
		else if(attr.matches("RSAHashAlgorithm") || attr.matches("OAEPRSAHashAlgorithm"))
		{
			if(attr.isQuery())
			{
				return "" + (getRsaHashAlgorithm());
			}
			setRsaHashAlgorithm(attr.getValue());
		}
		else if(attr.matches("MGF1HashAlgorithm") || attr.matches("OAEPMGF1HashAlgorithm"))
		{
			if(attr.isQuery())
			{
				return "" + (getMgf1HashAlgorithm());
			}
			setMgf1HashAlgorithm(attr.getValue());
		}
		else if(attr.matches("OAEPParams"))
		{
			if(attr.isQuery())
			{
				return "" + (getOaepParams());
			}
			setOaepParams(attr.getValue());
		}
		else if(attr.matches("SigningSecurityTokenFormat"))
		{
			if(attr.isQuery())
			{
				return "" + (getSigningSecurityTokenFormat());
			}
			setSigningSecurityTokenFormat(attr.getIntValue());
		}
		else if(attr.matches("EncryptionSecurityTokenFormat"))
		{
			if(attr.isQuery())
			{
				return "" + (getEncryptionSecurityTokenFormat());
			}
			setEncryptionSecurityTokenFormat(attr.getIntValue());
		}
		else if(attr.matches("BuildInclusiveNamespaces"))
		{
			if(attr.isQuery())
			{
				return "" + (isBuildInclusiveNamespaces());
			}
			setBuildInclusiveNamespaces(attr.getBooleanValue());
		}
		else if(attr.matches("TransformReceipt"))
		{
			if(attr.isQuery())
			{
				return "" + (isTransformReceipt());
			}
			setTransformReceipt(attr.getBooleanValue());
		}
		else if(attr.matches("EBPrefix"))
		{
			if(attr.isQuery())
			{
				return "" + (getEbPrefix());
			}
			setEbPrefix(attr.getValue());
		}
		else if(attr.matches("SOAPPrefix"))
		{
			if(attr.isQuery())
			{
				return "" + (getSoapPrefix());
			}
			setSoapPrefix(attr.getValue());
		}
		else if(attr.matches("normalizeIssuerSubject"))
		{
			if(attr.isQuery())
			{
				return "" + (isNormalizeIssuerSubject());
			}
			setNormalizeIssuerSubject(attr.getBooleanValue());
		}
		else if(attr.matches("EDIDataPartId"))
		{
			int partIndex = attr.getIndex();
			// Vector.get throws ArrayIndexOutOfBoundsException for an index outside payloadParts;
			// the null check covers only null entries.
			EbmsPayload data = (EbmsPayload)(payloadParts.get(partIndex));
			if(data != null)
			{
				if(attr.isQuery())
				{
					return data.getHref();
				}
				data.setHref(attr.getRawValue());
			}
		}
		else if(attr.matches("ForceSigningCert"))
		{
			if(attr.isQuery())
			{
				return "" + (isForceSigningCert());
			}
			setForceSigningCert(attr.getBooleanValue());
		}
		else if(attr.matches("ReferenceHashAlgorithm"))
		{
			if(attr.isQuery())
			{
				return "" + (getReferenceHashAlgorithm());
			}
			setReferenceHashAlgorithm(attr.getValue());
		}
		else if(attr.matches("KeyEncryptionAlgorithm"))
		{
			if(attr.isQuery())
			{
				return "" + (getKeyEncryptionAlgorithm());
			}
			setKeyEncryptionAlgorithm(attr.getValue());
		}
		else if(attr.matches("QuoteFilename"))
		{
			if(attr.isQuery())
			{
				return "" + (isQuoteFilename());
			}
			setQuoteFilename(attr.getBooleanValue());
		}
		else if(attr.matches("WsseHeaderPayloadNodesCount"))
		{
			if(attr.isQuery())
			{
				return "" + (getWsseHeaderPayloadNodesCount());
			}
			setWsseHeaderPayloadNodesCount(attr.getIntValue());
		}
		else if(attr.matches("WsseHeaderPayloadNode"))
		{
			int iWsseHeaderPayloadNodes = attr.getIndex();
			if(attr.isQuery())
			{
				return "" + (getWsseHeaderPayloadNode(iWsseHeaderPayloadNodes));
			}
			setWsseHeaderPayloadNode(iWsseHeaderPayloadNodes, attr.getValue());
		}
		else if(attr.matches("PullRefToMessageId"))
		{
			if(attr.isQuery())
			{
				return "" + (getPullRefToMessageId());
			}
			setPullRefToMessageId(attr.getValue());
		}
		else if(attr.matches("PullConversationId"))
		{
			if(attr.isQuery())
			{
				return "" + (getPullConversationId());
			}
			setPullConversationId(attr.getValue());
		}
		else if(attr.matches("PullAgreementRef"))
		{
			if(attr.isQuery())
			{
				return "" + (getPullAgreementRef());
			}
			setPullAgreementRef(attr.getValue());
		}
		else if(attr.matches("PullService"))
		{
			if(attr.isQuery())
			{
				return "" + (getPullService());
			}
			setPullService(attr.getValue());
		}
		else if(attr.matches("PullServiceType"))
		{
			if(attr.isQuery())
			{
				return "" + (getPullServiceType());
			}
			setPullServiceType(attr.getValue());
		}
		else if(attr.matches("PullAction"))
		{
			if(attr.isQuery())
			{
				return "" + (getPullAction());
			}
			setPullAction(attr.getValue());
		}
		else if(attr.matches("ContentTransferEncoding"))
		{
			if(attr.isQuery())
			{
				return "" + (getContentTransferEncoding());
			}
			setContentTransferEncoding(attr.getIntValue());
		}
		else if(attr.matches("SignerCACert"))
		{
			// A query always returns empty. A value starting with '+' is appended without the '+',
			// and any other value replaces the whole list. For example, 'A' then '+B' leaves [A,
			// B], and a later 'C' leaves [C].
			if(attr.isQuery())
			{
				return "";
			}
			else
			{
				String value = attr.getRawValue();
				if(value.startsWith("+"))
				{
					signerCaCerts.add(value.substring(1));
				}
				else
				{
					signerCaCerts.clear();
					signerCaCerts.add(value);
				}
			}
		}
		else if(attr.matches("VerifySignerCertChain"))
		{
			if(attr.isQuery())
			{
				return "" + verifySignerCertChain;
			}
			verifySignerCertChain = attr.getBooleanValue();
		}
		else if(attr.matches("TTL"))
		{
			if(attr.isQuery())
			{
				return "" + ttl;
			}
			ttl = attr.getIntValue();
		}
		else if(attr.matches("signTTL"))
		{
			if(attr.isQuery())
			{
				return "" + signTtl;
			}
			signTtl = attr.getBooleanValue();
		}
		else if(attr.matches("DebugSymmetricKey"))
		{
			// Every set adds another key. The list is cleared only by resetConfig.
			debugSymmetricKeys.add("DebugSymmetricKey=" + attr.getValue());
		}
		else if(attr.matches("EnableSendingSoap"))
		{
			if(attr.isQuery())
			{
				return "" + enableSendingSoap;
			}
			enableSendingSoap = attr.getBooleanValue();
		}
		else if(attr.matches("EnableTokenReferenceTokenType"))
		{
			if(attr.isQuery())
			{
				return "" + enableTokenReferenceTokenType;
			}
			enableTokenReferenceTokenType = attr.getBooleanValue();
		}
		else if(attr.matches("FireEDILogInEvent") || attr.matches("WriteLogFilesToEvent"))
		{
			if(attr.isQuery())
			{
				return "" + fireEdiLogInEvent;
			}
			fireEdiLogInEvent = attr.getBooleanValue();
		}
		else
		{
			return super.handleProperty(attr);
		}
		return "";
	}
	
	/**
	 * Logs at error level and throws 1220; when parseMessage catches that code, addError records
	 * it as DecompressionFailure.
	 */
	private void throwBadGzip()
	{
		String message = "Bad GZIP format.";
		log(0, message);
		throw new SqlException(1220, message);
	}
	
	/**
	 * Copies each part of a received UserMessage into, by preference, the part's own output
	 * stream, a file under tempDir, or a byte array stored with setData. An empty or '#' href
	 * takes the SOAP body, and a 'cid:' href takes the matching MIME part, gunzipped when its
	 * CompressionType is gzip. Afterwards it creates duplicate-marker files, builds a receipt
	 * unless operationMode is 2 or one exists, and logs the errors.
	 */
	protected void processReceivedMessage()
	{
		for(int i = 0; userMessageFound && (i < payloadParts.size()); i++)
		{
			EbmsPayload data = (EbmsPayload)(payloadParts.get(i));
			// The modified flag is saved here and restored after writing, so copying the content
			// does not change it.
			boolean needDecompression = data.isModified();
			
			boolean closeStream = false;
			OutputStream os = data.getOutputStream();
			try
			{
				if(os == null && !TextCodec.isEmpty(getTempDir()))
				{
					// Open a stream to a file.
					File f = new File(tempDir);
					f.mkdirs();
					// A part without a file name is written as edi.data. A name that resolves
					// outside tempDir, such as '../x', throws 1204 before any file is opened.
					String filePath = new File(tempDir, TextCodec.isEmpty(data.getFileName()) ? "edi.data" : data.getFileName()).getPath();
					if(!isInsideDirectory(f, new File(filePath)))
					{
						throw new SqlException(1204, "Invalid payload file name: " + data.getFileName());
					}
					data.setOutputFile(filePath);
					os = new FileOutputStream(filePath);
					closeStream = true;
				}
				boolean bufferData = false;
				if(os == null)
				{
					os = new ByteArrayOutputStream();
					closeStream = true;
					bufferData = true;
				}
				// Write data to stream.
				String href = data.getHref();
				
				if(TextCodec.isEmpty(href) || href.startsWith("#"))
				{
					// Message body, get the content.
					os.write(parser.getBodyBytes());
				}
				else if(href.startsWith("cid:"))
				{
					// The four characters of 'cid:' are stripped so the part can be looked up by
					// its Content-ID.
					MimePart mimePart = parser.getPartByContentId(href.substring(4));
		
					TempFileBuffer filenamePart = mimePart.getCurrentBuffer();
					filenamePart.rewind();
					InputStream is = filenamePart.getInputStream();
		
					if(!TextCodec.isEmpty(data.getCompressionType()))
					{
						// Only gzip is accepted, and a compressed part must also declare a MIME
						// type; both checks run before any byte is read.
						if(!TextCodec.equalsIgnoreCase(data.getCompressionType(), "application/gzip"))
						{
							throw new SqlException(1220, "Unsupported compression type: " +
									data.getCompressionType());
						}
						if(TextCodec.isEmpty(data.getMimeType()))
						{
							throw new SqlException(1245, "MIME type of the payload is required.");
						}
						// Decompress the input.
						try
						{
							GzipInputStream gis = new GzipInputStream(is);
							// Reading the header up front makes a damaged gzip header fail here as
							// 1220 instead of partway through the copy.
							gis.readHeader("");
							is = gis;
						}
						catch(Exception e)
						{
							throwBadGzip();
						}
					}
		
					byte[] msgBuf = new byte[4096];
					for(;;)
					{
						int lenRead = 0;
						try
						{
							lenRead = is.read(msgBuf);
						}
						catch(SqlException e)
						{
							// Codes 101 and 102 raised while reading are reported as bad gzip
							// data; any other code is rethrown unchanged.
							if(e.getErrorCode() == 102 || e.getErrorCode() == 101)
							{
								// Invalid GZip data.
								throwBadGzip();
							}
							else
							{
								throw e;
							}
						}
						if(lenRead <= 0) break;
						os.write(msgBuf, 0, lenRead);
					}
				}
				else
				{
					throw new SqlException(1204, "Invalid part href: " + href);
				}
				if(bufferData)
				{
					data.setData(((ByteArrayOutputStream)os).toByteArray());
				}
				data.setModified(needDecompression);
			}
			catch(IOException e)
			{
				log(0, "Error writing to stream: " + SqlException.getMessageText(e));
				throw new SqlException(774, "Error writing to stream: " + SqlException.getMessageText(e));
			}
			finally
			{
				if(closeStream && os != null)
				{
					try { os.close(); }
					catch(IOException e)
					{
						log(0, "Error closing stream: " + SqlException.getMessageText(e));
					}
				}
			}
		}

		// Runs after all payloads are written, so marker files exist only for messages whose
		// content was extracted without an exception. A failed marker is only logged.
		if(detectDuplicates)
		{
			if(!TextCodec.isEmpty(messageId))
			{
				if(checkMessageIdFile(true, "messageId", parser.getMessageText()) != 0)
				{
					log(0, "Creation of message id file failed for: " + messageId);
				}
			}
			if(!TextCodec.isEmpty(pullMessageId))
			{
				if(checkMessageIdFile(true, "pullMessageId", parser.getMessageText()) != 0)
				{
					log(0, "Creation of message id file failed for: " + pullMessageId);
				}
			}
			if(!TextCodec.isEmpty(receiptMessageId))
			{
				if(checkMessageIdFile(true, "receiptMessageId", parser.getMessageText()) != 0)
				{
					log(0, "Creation of message id file failed for: " + receiptMessageId);
				}
			}
		}

		// Only a received UserMessage gets a receipt, and only when none has been set or created
		// yet. The parser's security path tells writeReceipt where to look for the SignedInfo.
		if(userMessageFound && operationMode != 2)
		{
			if(sentReceipt == null || sentReceipt.isEmpty())
			{
				// There is no receipt yet, so create one for the received message.
				String message = parser.getMessageText();
				TextBuffer tb = new TextBuffer();
				parser.readSecurityPath(tb);

				createReceipt(messageId, message, tb.getText());
			}
		}

		// Also log soap errors that were found.
		for(int i = 0; i < errors.size(); i++)
		{
			log(0, errors.get(i).toString());
		}
	}
	
	/**
	 * Clears what an earlier Messaging header left behind (signal ids, errors, receipts and the
	 * UserMessage flag) before a new header is parsed. The pull fields are not cleared here.
	 */
	protected void resetSignalInfo()
	{
		receiptMessageId = "";
		errorMessageId = "";
		errorTimestamp = "";
		receiptTimestamp = "";
		errors.clear();
		sentReceipt.clear();
		receivedReceipt.clear();
		userMessageFound = false;
	}
	
	/**
	 * Fires the Error event and logs every collected error. Only errors that refer to context go
	 * into the exception; all of them do when context is empty, and so does a lone error. With
	 * allowWarnings, warnings (severity 0) are left out. For example, failures for ids A and B
	 * with context A throw 1213 with only A's text.
	 */
	protected void checkErrors(String context)
	{
		if(errors != null && errors.size() > 0)
		{
			String message = "";
			for(int i = 0; i < errors.size(); i++)
			{
				EbmsError error = (EbmsError)(errors.get(i));
				String errorMessage = error.toString();
				fireError(1213, errorMessage);
				log(0, "Receive error: " + errorMessage);
				
				if(TextCodec.isEmpty(context) || context.equals(error.getSqlState()) || errors.size() == 1)
				{
					if(!allowWarnings || error.getSeverity() != 0)
					{
						// Only fail on errors with a severity of failure
						if(!TextCodec.isEmpty(message))
						{
							message += "\r\n";
						}
						message += errorMessage;
					}
				}
			}
			if(!TextCodec.isEmpty(message))
			{
				throw new SqlException(1213, message);
			}
		}
	}
	
	/**
	 * Restores the message state and most settings to their defaults, resets the shared parser and
	 * clears the debug keys. The keys, certificates, signatureAlgorithm, logOptions, idRight,
	 * customHeaders, ttl and signer CA certificates are left as they are.
	 */
	@Override
	protected void resetConfig()
	{
		super.resetConfig();
		
		processingState = 0;
		inputStream = null;
		inputBytes = EMPTY_BYTES;
		
		messageId = "";
		messageIdSource = "";
		messageIdAssigned = false;
		timestamp = "";
		refToMessageId = "";
		// super.resetConfig has already run, so the base class state is back to its defaults
		// before this class clears its own.
		parser.reset();
		fromParty.clear();
		toParty.clear();
		agreementRef = "";
		agreementRefType = "";
		agreementRefPMode = "";
		service = "";
		serviceType = "";
		action = "";
		conversationId = "";

		properties.clear();
		payloadParts.clear();
		pullMessageId = "";
		pullTimestamp = "";
		pullRefToMessageId = "";
		pullConversationId = "";
		pullAgreementRef = "";
		pullService = "";
		pullServiceType = "";
		pullAction = "";
		receiptMessageId = "";
		receiptTimestamp = "";
		errorMessageId = "";
		errorTimestamp = "";
		tempPath = "";
		profile = 0;
		errors.clear();
		sentReceipt.clear();
		receivedReceipt.clear();

		operationMode = 0;
		bufferSize = 0;
		encryptionAlgorithm = "AES128GCM";
		keyEncryptionAlgorithm = "http://www.w3.org/2009/xmlenc11#rsa-oaep";
		rsaHashAlgorithm = "SHA256";
		referenceHashAlgorithm = "SHA256";
		mgf1HashAlgorithm = "SHA256";
		originalSoapMessage = "";
		originalMessageId = "";
		mpc = "";
		asyncReceiptInfoDir = "";
		tempDir = "";
		compressXmlPayloads = true;
		detectDuplicates = false;
		duplicateDetected = false;
		closeStreamAfterProcessing = true;
		logLevel = 1;
		requireEncryption = false;
		requireSignature = false;
		extraHeader = "";
		keyIdentifierType = 0;
		encryptionTokenRef = "";
		useNonce = true;
		filenameProperty = "";
		messageType = 0;
		attachXmlFiles = true;
		allowWarnings = false;
		ebPrefix = "eb3";
		soapPrefix = "soapenv";
		signingTokenFormat = 0;
		encryptionTokenFormat = 0;
		buildInclusiveNamespaces = true;
		transformReceipt = true;
		normalizeIssuerSubject = true;
		forceSigningCert = true;
		debugSymmetricKeys.clear();
	}
	
	/**
	 * Creates a new SoapSecurityClient configured from this component and gives it one Messaging
	 * header. The header holds, in order, the UserMessage (when isSend), a receipt SignalMessage,
	 * a PullRequest SignalMessage and an Error SignalMessage. Each signal gets a fresh id and
	 * timestamp, stored in the matching fields. The header's generated wsu:Id is also handed to
	 * the client as the messaging id.
	 */
	protected SoapSecurityClient buildSoapContext(String userRefToMessageId, String receiptRefToMessageId,
			String receipt, boolean isPull, boolean isSend)
	{
		XmlWriter writer = new XmlWriter(this, context);
		writer.setIndentString("");
		writer.setNewLineString("");
		writer.writeStartElement(ebPrefix + ":Messaging",
				"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");

		String wssecId = WssUtils.generateId();

		writer.writeAttribute("wsu:Id", 
				"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", 
				wssecId);
		String soapNamespace = "";
		int soapv = 2;
		// An empty prefix is replaced by soapenv. The envelope namespace is always the SOAP 1.2
		// one, which matches the version 2 given to the client below.
		if(TextCodec.isEmpty(soapPrefix))
		{
			setSoapPrefix("soapenv");
		}
		soapNamespace = "http://www.w3.org/2003/05/soap-envelope";
		writer.writeAttribute(soapPrefix + ":mustUnderstand", soapNamespace, "true");
		
		// Create the parser for the SOAP and sub-messages.
		SoapSecurityClient soapContext = new SoapSecurityClient(this, context);
		soapContext.setEbPrefix(ebPrefix);
		soapContext.setLogComponentName("ebms");
		soapContext.setLogger(logger);
		soapContext.setLogOptions(getLogOptions());
		soapContext.setLogLevel(getLogLevel());
		// Configure the local soapContext with the settings from this ebms context.
		soapContext.setTempPath(tempPath);
		soapContext.setSoapPrefix(soapPrefix);
		soapContext.setSoapVersion(soapv);
		soapContext.setSigningKey(getSigningKey());
		soapContext.setSignatureAlgorithm(getSignatureAlgorithm());
		soapContext.setVerifyingKey(getVerifyingKey());
		soapContext.setDecryptionKey(getDecryptionKey());
		soapContext.setEncryptionAlgorithm(getEncryptionAlgorithm());
		soapContext.setKeyEncryptionAlgorithm(getKeyEncryptionAlgorithm());
		soapContext.setRsaHashAlgorithm(getRsaHashAlgorithm());
		soapContext.setReferenceHashAlgorithm(getReferenceHashAlgorithm());
		soapContext.setMgf1HashAlgorithm(getMgf1HashAlgorithm());
		soapContext.setOaepParams(getOaepParams());
		soapContext.setEncryptionTokenFormat(getEncryptionSecurityTokenFormat());
		soapContext.setSigningTokenFormat(getSigningSecurityTokenFormat());
		soapContext.setBuildInclusiveNamespaces(isBuildInclusiveNamespaces());
		soapContext.setNormalizeIssuerSubject(isNormalizeIssuerSubject());
		soapContext.setForceSigningCert(isForceSigningCert());
		// Attached certificates are passed on only when there are some, so an empty list leaves
		// the client's own default.
		if(attachedCerts != null && attachedCerts.size() > 0)
		{
			soapContext.setAttachedCerts(attachedCerts);
		}
		// A non-empty EncryptionTokenRef both switches token references on and supplies the
		// reference.
		soapContext.setUseEncryptionTokenRef(!TextCodec.isEmpty(getEncryptionTokenRef()));
		soapContext.setEncryptionTokenRef(getEncryptionTokenRef());
		soapContext.setExtraHeader(getExtraHeader());
		soapContext.setKeyIdentifierType(getKeyIdentifierType());
		soapContext.setUseNonce(isUseNonce());
		soapContext.setWsseHeaderPayloadNodesCount(getWsseHeaderPayloadNodesCount());
		for(int wssecnodes = 0; wssecnodes < getWsseHeaderPayloadNodesCount(); wssecnodes++)
		{
			soapContext.setWsseHeaderPayloadNode(wssecnodes, getWsseHeaderPayloadNode(wssecnodes));
		}
		soapContext.setContentTransferEncoding(getContentTransferEncoding());
		soapContext.setTtl(ttl);
		soapContext.setSignTtl(signTtl);
		soapContext.setEnableSendingSoap(enableSendingSoap);
		soapContext.setEnableTokenReferenceTokenType(enableTokenReferenceTokenType);
		
		// Any failure while building, including the 1210 validation errors of buildUserMessage, is
		// logged and rethrown as 1206 with the original text.
		if(isSend)
		{
			try
			{
				buildUserMessage(writer, soapContext, userRefToMessageId);
			}
			catch(Exception e)
			{
				String message = "Could not build user message: " +
						SqlException.getMessageText(e);
				log(0, message);
				throw new SqlException(1206, message);
			}
		}
		if(!TextCodec.isEmpty(receipt))
		{
			// Build receipt.
			receiptMessageId = generateMessageId();
			receiptTimestamp = createTimestamp();
			writeSignalMessage(writer, receipt, receiptMessageId, receiptTimestamp,
							receiptRefToMessageId, false);
		}
		
		if(isPull)
		{
			// The PullRequest is written to its own buffer so its XML can be passed as the receipt
			// argument of writeSignalMessage, which writes that text raw.
			XmlWriter pullWriter = new XmlWriter(null, new Object());
			pullWriter.setNewLineString("");
			pullWriter.setIndentString("");
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			pullWriter.setOutputStream(bo);

			pullWriter.writeStartElement(ebPrefix + ":PullRequest",
					"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
			
			if(!TextCodec.isEmpty(mpc))
			{
				pullWriter.writeAttribute("mpc", "", mpc);
			}

			if(!TextCodec.isEmpty(pullRefToMessageId))
			{
				pullWriter.writeStartElement(ebPrefix + ":RefToMessageId",
							"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
				pullWriter.writeCharacters(pullRefToMessageId);
				pullWriter.writeEndElement();
			}
			if(!TextCodec.isEmpty(pullConversationId))
			{
				pullWriter.writeStartElement(ebPrefix + ":ConversationId",
							"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
				pullWriter.writeCharacters(pullConversationId);
				pullWriter.writeEndElement();
			}
			if(!TextCodec.isEmpty(pullAgreementRef))
			{
				pullWriter.writeStartElement(ebPrefix + ":AgreementRef",
							"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
				pullWriter.writeCharacters(pullAgreementRef);
				pullWriter.writeEndElement();
			}
			if(!TextCodec.isEmpty(pullService))
			{
				pullWriter.writeStartElement(ebPrefix + ":Service",
							"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
				if(!TextCodec.isEmpty(pullServiceType))
				{
					pullWriter.writeAttribute("type", "", pullServiceType);
				}
				pullWriter.writeCharacters(pullService);
				pullWriter.writeEndElement();
			}
			if(!TextCodec.isEmpty(pullAction))
			{
				pullWriter.writeStartElement(ebPrefix + ":Action",
							"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
				pullWriter.writeCharacters(pullAction);
				pullWriter.writeEndElement();
			}
			pullWriter.writeEndElement();

			// Flushes the writer so the buffer holds the whole PullRequest before it is read.
			pullWriter.flushAll();
			pullWriter.flushAll();

			// Write the PullRequest signal.
			pullMessageId = generateMessageId();
			pullTimestamp = createTimestamp();
			writeSignalMessage(writer, TextCodec.bytesToString(bo.toByteArray()),
					pullMessageId, pullTimestamp, "", false);
		}
		
		// Errors whose isRetryable is false are dropped first. writeError and parseSignalMessage
		// clear that flag on the errors they handle, so those are not written again.
		removeUnreportedErrors();

		if(errors.size() > 0)
		{
			// There are errors to write in a signal.
			errorMessageId = generateMessageId();
			errorTimestamp = createTimestamp();
			// If all errors refer to the same message Id, add it to the
			// signal message.
			String errorRefToMessageId = ((EbmsError)(errors.get(0))).getSqlState();
			for(int i = 1; i < errors.size(); i++)
			{
				String compareId = ((EbmsError)(errors.get(i))).getSqlState();
				if(TextCodec.isEmpty(compareId) || !compareId.equals(errorRefToMessageId))
				{
					// Differs
					errorRefToMessageId = "";
					break;
				}
			}
			writeSignalMessage(writer, "", errorMessageId, errorTimestamp,
							errorRefToMessageId, true);
		}
		
		writer.flushAll();

		// The header is stored as trimmed text; the client places it in the SOAP header when it
		// builds the envelope.
		soapContext.setMessagingHeader(TextCodec.bytesToText(writer.getBytes()).trim());
		soapContext.setMessagingId(wssecId);

		return soapContext;
	}
	
	/**
	 * Resets and reconfigures the shared parser, reads the raw message from inputStream and parses
	 * the Messaging header. A read failure is tolerated when no reply is expected: always in
	 * operationMode 2, and in mode 1 when the text is empty or '200 OK', ignoring case. Otherwise
	 * it records InvalidHeader and throws 1201.
	 */
	protected void readMessage()
	{
		parser.reset();
		parser.setTempPath(tempPath);
		parser.setLogComponentName("ebms");
		parser.setLogOptions(getLogOptions());
		parser.setLogLevel(getLogLevel());
		
		// Debug keys are applied before every read because the parser was just reset.
		for(int i = 0; i < debugSymmetricKeys.size(); i++)
		{	
			String keyName = debugSymmetricKeys.elementAt(i).toString();
			parser.applyConfig(keyName);			
		}
		
		parser.setCustomHeaders(getCustomHeaders());
		parser.setInputStream(inputStream);
		log(2, "Csoapsa: Starting to read message.");
		try
		{
			parser.readMessage();
		}
		catch(Exception e)
		{
			if(receiptFlag && inputStream != null)
			{
				try { inputStream.close(); }
				catch(Exception e1) {}
				inputStream = null;
				receiptFlag = false;
			}
			boolean dataExpected = true;
			if(operationMode == 2)
			{
				// This operation mode does not expect a response message.
				dataExpected = false;
			}
			else if(operationMode == 1)
			{
				if(parser.getMessageText().length() > 0
						&& !TextCodec.equalsIgnoreCase(parser.getMessageText(), "200 OK"))
				{
					// There is a response and it's not a 200 OK, so data is expected.
					dataExpected = true;
				}
				else
				{
					dataExpected = false;
				}
			}
			if(dataExpected)
			{
				log(0, "Invalid eb message (Unexpected data). " + SqlException.getMessageText(e));
				addError(1201);
				throw new SqlException(1201, "Invalid eb message (Unexpected data). " +
						SqlException.getMessageText(e));
			}
		}
		try
		{
			parseMessagingHeader();
			processingState = 1;
		}
		catch(SqlException ex)
		{
			// A 1201 is held in pendingError with processingState still set to 1, so parseMessage
			// can parse the header again. 1246 and 1247, thrown for a repeated From or To, are
			// rethrown as 1201. Any other code propagates.
			if(ex.getErrorCode() == 1201)
			{
				processingState = 1;
				pendingError = ex;
			}
			else if(ex.getErrorCode() == 1246 || ex.getErrorCode() == 1247)
			{
				// Report these as an invalid header.
				throw new SqlException(1201, ex.getMessage());
			}
			else
			{
				throw ex;
			}
		}
	}
	
	/**
	 * Looks for Messaging first in the SOAP header XML, wrapped in a Header element, then in the
	 * full envelope, and throws 1201 if neither has it. ebPrefix comes from the element (eb3 when
	 * empty). Each UserMessage replaces the previous one. SignalMessages are numbered from 1 in
	 * document order for the XPath in parseReceipt. A message without a SOAP header leaves all
	 * state untouched.
	 */
	private void parseMessagingHeader()
	{
		// Pick out the ebMS message information from SOAP header, if
		// it exists.
		setSoapPrefix(parser.getSoapPrefix());
		String header = parser.getHeaderXml();
		if(header.length() > 0)
		{
			// There was a SOAP header.
			resetSignalInfo(); // Reset information about the ebMS message.
			XmlParser soapParser = new XmlParser(this, context);
			soapParser.setIgnorePrefixes(true);
			soapParser.parse("<Header>" + header + "</Header>");
			if(!soapParser.hasPath("/Header/Messaging"))
			{
				// Try /Envelope/Header/Messaging.
				soapParser.reset();
				soapParser.parse(parser.getMessageText());
				if(soapParser.hasPath("/Envelope/Header/Messaging"))
				{
					soapParser.selectPath("/Envelope/Header/Messaging");
				}
				else
				{
					// There is no Messaging element in the message.
					throw new SqlException(1201,
								"There is no ebXML Messaging element.");
				}
			}
			else
			{
				soapParser.selectPath("/Header/Messaging");
			}
			ebPrefix = soapParser.getCurrentNamespace();
			if(TextCodec.isEmpty(ebPrefix))
			{
				ebPrefix = "eb3";
			}
			Vector mparts = soapParser.getChildren();
			int signalMessageIndex = 0;
			for(int i = 0; i < mparts.size(); i++)
			{
				XmlElement el = (XmlElement)(mparts.get(i));
				if(el.isNamed("UserMessage"))
				{
					parseUserMessage(soapParser, el);
				}
				else if(el.isNamed("SignalMessage"))
				{
					signalMessageIndex++;
					parseSignalMessage(soapParser, el, signalMessageIndex);
				}
			}
		}
	}
	
	/**
	 * Second receive step after readMessage; processingState 2 or more blocks repeats. Order:
	 * duplicate checks, parser.parseMessage with the verifying and decryption keys, copy of the
	 * wsse header nodes, re-parse of a deferred header, signature and encryption checks for
	 * UserMessages, then processReceivedMessage. Each SqlException from the parse or the payload
	 * step is recorded with addError before it is rethrown.
	 */
	protected void parseMessage()
	{
		if(processingState >= 2)
		{
			log(2, "The request is already parsed and will not be re-parsed.");
			return;
		}
		duplicateDetected = false;
		if(detectDuplicates)
		{
			// Marker files live in the log directory, so duplicate detection cannot work without
			// one; this fails before any parsing.
			if(TextCodec.isEmpty(getLogDirectory()))
			{
				// No Log directory specified.
				String error = "LogDirectory must be set if DetectDuplicates is enabled.";
				log(0, error);
				addError(1218);
				throw new SqlException(1218, error);
			}
			// The ids come from the header read by readMessage. A return of 1 means the marker
			// file already exists.
			if(!TextCodec.isEmpty(messageId))
			{
				if(checkMessageIdFile(false, "messageId", parser.getMessageText()) == 1)
				{
					duplicateDetected = true;
					log(0, "Duplicate message detected with Id: " + messageId);
				}
			}
			if(!TextCodec.isEmpty(pullMessageId))
			{
				if(checkMessageIdFile(false, "pullMessageId", parser.getMessageText()) == 1)
				{
					duplicateDetected = true;
					log(0, "Duplicate message detected with Id: " + pullMessageId);
				}
			}
			if(!TextCodec.isEmpty(receiptMessageId))
			{
				if(checkMessageIdFile(false, "receiptMessageId", parser.getMessageText()) == 1)
				{
					duplicateDetected = true;
					log(0, "Duplicate message detected with Id: " + receiptMessageId);
				}
			}
		}

		// Parse the ebMS message.
		log(1, "Parsing eb message.");
		parser.setTempPath(tempPath);
		parser.setVerifyingKey(getVerifyingKey());
		parser.setDecryptionKey(getDecryptionKey());
		parser.setSignerCaCerts(signerCaCerts);
		parser.setVerifySignerCertChain(verifySignerCertChain);
		parser.setMessagingPath("/Envelope/Header/Messaging");
		try
		{
			parser.parseMessage();
			// Copy header element information.
			setWsseHeaderPayloadNodesCount(parser.getWsseHeaderPayloadNodesCount());
			for(int i = 0; i < getWsseHeaderPayloadNodesCount(); i++)
			{
				setWsseHeaderPayloadNode(i, parser.getWsseHeaderPayloadNode(i));
			}
			if(pendingError != null)
			{
				// There was a pending one. Parse the headers now that a new error did not occur.
				parseMessagingHeader();
				pendingError = null;
			}
		}
		catch(SqlException ex)
		{
			addError(ex.getErrorCode());
			throw ex;
		}
		finally
		{
			// Runs on success and failure alike, so a stream flagged by receiptFlag is never left
			// open after parsing.
			if(receiptFlag && inputStream != null)
			{
				// Stream was not closed.
				try { inputStream.close(); }
				catch(Exception e) {}
				inputStream = null;
				receiptFlag = false;
			}
			// A key found by the parser is kept for later calls when none was configured.
			if(getDecryptionKey() == null)
			{
				setDecryptionKey(parser.getDecryptionKey());
			}
		}
		
		// Check for an invalid message.
		if((getMessageType() & 2) == 2)
		{
			if(requireSignature && !parser.isSigned())
			{
				// Message is not signed, but RequireSignature is set to true.
				String message = "RequireSignature is set to 'True', but the message is not signed.";
				log(0, message);
				addError(1239);
				throw new SqlException(1239, message);
			}
			if(requireEncryption && !parser.isEncrypted())
			{
				// Message is not encrypted, but RequireEncryption is set to true.
				String message = "RequireEncryption is set to 'True', but the message is not encrypted.";
				log(0, message);
				addError(1240);
				throw new SqlException(1240, message);
			}
		}
		processingState = 2;
		try
		{
			processReceivedMessage();
		}
		catch(SqlException ex)
		{
			addError(ex.getErrorCode());
			throw ex;
		}
		log(1, "Finished parsing eb message.");
	}
	
	/**
	 * Closes the logger. If it then reports closed, it is reopened with event logging on and the
	 * parser's log options and level are synced. Otherwise event logging is turned on only when
	 * fireEdiLogInEvent is set.
	 */
	protected void enableLogging()
	{
		logger.close();
		if(!logger.isOpen())
		{
			// Log was not yet opened, so turn on logging now if user configured it.
			logger.open();
			logger.setLogToEvent(true);
			parser.setLogOptions(getLogOptions());
			parser.setLogLevel(getLogLevel());
		}
		else
		{
			logger.close();
			if(fireEdiLogInEvent)
			{
				// A log file is open, and FireEDILogInEvent is true, so turn on
				// logging to event.
				logger.setLogToEvent(true);
				parser.setLogOptions(getLogOptions());
				parser.setLogLevel(getLogLevel());
			}
		}
	}
	
	/**
	 * Requires exactly one MessageInfo, PartyInfo and CollaborationInfo. A repeated or missing one
	 * records InvalidHeader and throws 1201; a repeated From or To throws 1246 or 1247 instead.
	 * Unknown children are only logged. PayloadInfo fills payloadParts with the href and
	 * properties only; processReceivedMessage copies the content later.
	 */
	private void parseUserMessage(XmlParser xmlParser, XmlElement element)
	{
		// Get the properties of the UserMessage.
		if(element == null)
		{
			return;
		}
				
		// A message may not contain multiple user messages.
		clearUserMessage();
		userMessageFound = true;
				
		log(2, "Found UserMessage element.");
		messageType |= 2;
		
		// A configured MPC that differs from the received one, ignoring case, is only logged; the
		// received value then replaces it.
		if(!TextCodec.isEmpty(mpc))
		{
			// Compare the MPC.
			String responseMPC = getAttributeValue(element, "mpc", true);
			if(!TextCodec.equalsIgnoreCase(mpc, responseMPC))
			{
				log(0, "The MPC in the response does not match the MPC in the request: expected: " +
						mpc + ", but was: " + responseMPC);
				// Keep the response MPC.
				setMpc(responseMPC);
			}
		}
	
		XmlElement partyInfoElement = null;
		XmlElement messageInfoElement = null;
		XmlElement collaborationInfoElement = null;

		for(int i = 0; i < element.getChildCount(); i++)
		{
			XmlElement tmpElement = element.getChild(i);
			if(tmpElement.isNamed("MessageInfo"))
			{
				log(2, "Found MessageInfo element.");
			
				// Only one MessageInfo element is allowed.
				if(messageInfoElement != null)
				{
					String message = "Invalid eb message (MessageInfo element can only occur once).";
					log(0, message);
					addError(1201);
					throw new SqlException(1201, message);
				}
				messageInfoElement = tmpElement;
				
				// MessageInfo element.
				String messageId = getElementValue(tmpElement, "MessageId", true);
				// messageIdAssigned is cleared first so updateMessageId may reopen the log under
				// the received id; messageIdSource keeps that id as received.
				this.messageIdAssigned = false;
				updateMessageId(messageId);
				this.messageIdSource = messageId;
				timestamp = getElementValue(tmpElement, "Timestamp", true);
				refToMessageId = getElementValue(tmpElement, "RefToMessageId", false);
				log(2, "\tMessageId: " + this.messageId +
						", Timestamp: " + timestamp);
				if(!TextCodec.isEmpty(refToMessageId))
				{
					log(2, "\tRefToMessageId: " + refToMessageId);
				}
			}
			else if(tmpElement.isNamed("PartyInfo"))
			{
				log(2, "Found PartyInfo element.");

				// Get the from and to parties.
				if(partyInfoElement != null)
				{
					String message = "Invalid eb message (PartyInfo element can only occur once).";
					log(0, message);
					addError(1201);
					throw new SqlException(1201, message);
				}
				partyInfoElement = tmpElement;
				
				XmlElement fromElement = null;
				XmlElement toElement = null;
				for(int j = 0; j < partyInfoElement.getChildCount(); j++)
				{
					XmlElement fromToElement = partyInfoElement.getChild(j);
					if(fromToElement.isNamed("From"))
					{
						if(fromElement != null)
						{
							// Already a From element, illegal.
							String message = "Invalid eb message (From element can only occur once).";
							log(0, message);
							addError(1201);
							throw new SqlException(1246, message);
						}
						fromElement = fromToElement;
						log(2, "Found From element in PartyInfo.");

						fromParty.setRole(getElementValue(fromElement, "Role", true));
						for(int k = 0; k < fromElement.getChildCount(); k++)
						{
							XmlElement fromPartyId = fromElement.getChild(k);
							if(fromPartyId.isNamed("PartyId"))
							{
								fromParty.addEntry(fromPartyId.getText(), getAttributeValue(fromPartyId, "type", false));
							}
						}
						log(2, "\tPartyId: " + this.fromParty.getPartyIdsText() +
								", Role: " + fromParty.getRole() +
								", @type: " + fromParty.getPartyIdTypesText());
					}
					else if(fromToElement.isNamed("To"))
					{
						if(toElement != null)
						{
							// Already a To element, illegal.
							String message = "Invalid eb message (To element can only occur once).";
							log(0, message);
							addError(1201);
							throw new SqlException(1247, message);
						}
						toElement = fromToElement;
						log(2, "Found To element in PartyInfo.");
						
						toParty.setRole(getElementValue(toElement, "Role", true));
						for(int k = 0; k < toElement.getChildCount(); k++)
						{
							XmlElement toPartyId = toElement.getChild(k);
							if(toPartyId.isNamed("PartyId"))
							{
								toParty.addEntry(toPartyId.getText(), getAttributeValue(toPartyId, "type", false));
							}
						}
						log(2, "\tPartyId: " + this.toParty.getPartyIdsText() +
								", Role: " + toParty.getRole() +
								", @type: " + toParty.getPartyIdTypesText());
					}
					else
					{
						// Illegal element.
						String message = "Invalid eb message (unexpected element: " + fromToElement.getName() + ").";
						log(0, message);
						addError(1201);
						throw new SqlException(1201, message);
					}
				}
				if(fromElement == null)
				{
					String message = "Invalid eb message (Cannot find From element).";
					log(0, message);
					addError(1201);
					throw new SqlException(1201, message);
				}
				if(toElement == null)
				{
					String message = "Invalid eb message (Cannot find To element).";
					log(0, message);
					addError(1201);
					throw new SqlException(1201, message);
				}
				// Runs after both parties are read, since an %AS4From% template takes the first
				// From PartyId.
				updateLogForFromParty();
			}
			else if(tmpElement.isNamed("CollaborationInfo"))
			{
				log(2, "Found CollaborationInfo element.");
						
				if(collaborationInfoElement != null)
				{
					String message = "Invalid eb message (CollaborationInfo element can only occur once).";
					log(0, message);
					addError(1201);
					throw new SqlException(1201, message);
				}
				collaborationInfoElement = tmpElement;
				
				// CollaborationInfo element.
				// Handle AgreementRef, Service, Action, and ConversationId subelements.
				XmlElement partyElement = getChildElement(collaborationInfoElement, "AgreementRef", false);
				if(partyElement != null)
				{
					// There was an agreement ref element.
					log(2, "Found AgreementRef element.");

					agreementRef = partyElement.getText();
					agreementRefType = getAttributeValue(partyElement, "type", false);
					agreementRefPMode = getAttributeValue(partyElement, "pmode", false);
					
					log(2, "\tAgreementRef: " + agreementRef +
							", @type: " + agreementRefType +
							", @pmode: " + agreementRefPMode);
				}
				
				// Service, Action and ConversationId are required, so a missing one throws 1201
				// from getChildElement; AgreementRef is optional.
				partyElement = getChildElement(collaborationInfoElement, "Service", true);
				log(2, "Found Service element.");
				service = partyElement.getText();
				serviceType = getAttributeValue(partyElement, "type", false);
				log(2, "\tService: " + service +
						", @type: " + serviceType);

				action = getElementValue(collaborationInfoElement, "Action", true);
				log(2, "Found Action element.");
				log(2, "\tAction: " + action);
				conversationId = getElementValue(collaborationInfoElement, "ConversationId", true);
				log(2, "Found ConversationId element.");
				log(2, "\tConversationId: " + conversationId);
			}
			else if(tmpElement.isNamed("MessageProperties"))
			{
				log(2, "Found MessageProperties element.");

				// MessageProperties element.
				for(int propCount = 0; propCount < tmpElement.getChildCount();
									propCount++)
				{
					XmlElement propElement = tmpElement.getChild(propCount);
					if(propElement.isNamed("Property"))
					{
						log(2, "Found Property element.");
							
						// Property element.
						EbmsProperty eh = new EbmsProperty(
									getAttributeValue(propElement, "name", true), propElement.getText(),
									getAttributeValue(propElement, "type", false));
						properties.add(eh);
						log(2, "\tName: " + eh.getName() + ", Value: " +
									eh.getValue() + ", @type: " + eh.getType());
					}
				}
			}
			else if(tmpElement.isNamed("PayloadInfo"))
			{
				log(2, "Found PayloadInfo element.");
				// Get the user message part information.
				// At this point, there is no message to write to.
				// Just pick out the attributes.
				for(int partInfoCount = 0; partInfoCount < tmpElement.getChildCount();
									partInfoCount++)
				{
					XmlElement partInfoElement = tmpElement.getChild(partInfoCount);
					if(partInfoElement.isNamed("PartInfo"))
					{
						log(2, "Found PartInfo element.");

						// PartInfo element.
						EbmsPayload data = new EbmsPayload();
						String href = getAttributeValue(partInfoElement, "href", false);
						data.setHref(href);
						payloadParts.add(data);
						boolean hasMimeType = false;
						boolean hasFileName = false;
						// The PartInfo element may have a PartProperties element
						// which may have a series of Property elements.
						XmlElement partPropertiesElement = getChildElement(
									partInfoElement, "PartProperties", false);
						if(partPropertiesElement != null)
						{
							log(2, "Found PartProperties element.");

							for(int partPropCount = 0; partPropCount <
										partPropertiesElement.getChildCount(); partPropCount++)
							{
								XmlElement partProps = partPropertiesElement.getChild(partPropCount);
								if(partProps.isNamed("Property"))
								{
									log(2, "Found Property element.");

									// Found a Property element.
									String name = getAttributeValue(partProps, "name", true);
									String value = partProps.getText();
									log(2, "\tName: " + name + ", Value: " + value);

									// Handle the known Property values that do not
									// have a dedicated element.
									if(StringUtil3.equalsIgnoreCase(name, "MimeType"))
									{
										// MimeType sets both the MIME and content type. The
										// property named by filenameProperty sets the file name
										// and path. Properties not handled here are kept on the
										// part and written back when it is sent.
										data.setMimeType(value);
										data.setContentType(value);
										hasMimeType = true;
									}
									else if(StringUtil3.equalsIgnoreCase(name, "CompressionType"))
									{
										data.setCompressionType(value);
									}
									else if(StringUtil3.equalsIgnoreCase(name, filenameProperty))
									{
										data.setFileName(value);
										data.setFilePath(value);
										hasFileName = true;
									}
									else
									{
										data.addProperty(new EbmsProperty(name, value));
									}
								}
							}
						}
						// Try to get the MIME data and populate from there.
						MimePart mm = null;
							
						// Falls back to the MIME part's headers when PartProperties gave no
						// MimeType or file name. For the name, the filename parameter is preferred
						// and the name parameter used when it is empty. The path and output file
						// always take the name parameter.
						if(TextCodec.isEmpty(href) || href.startsWith("#"))
						{
							// Message body, get the content.
							mm = parser.getRootPart();
						}
						else if(data.getHref().startsWith("cid:"))
						{
							mm = parser.getPartByContentId(data.getHref().substring(4));
						}
							
						if(mm != null)
						{
							if(!hasMimeType)
							{
								TextBuffer tb = new TextBuffer();
								mm.copyContentType(tb);
								if(tb.length() > 0)
								{
									data.setMimeType(tb.getText());
								}
							}
							if(!hasFileName)
							{
								TextBuffer tb = new TextBuffer();
								mm.copyFileName(tb);
								TextBuffer tb2 = new TextBuffer();
								mm.copyName(tb2);
								if(tb.length() <= 0) tb = tb2;
								if(tb.length() > 0)
								{
									data.setFileName(tb.getText());
									data.setFilePath(tb2.getText());
									data.setOutputFile(tb2.getText());
								}
							}
						}
						// buildUserMessage writes only parts whose modified flag is set, so
						// received parts are not sent back unless they are changed.
						data.setModified(false);
					}
				}
			}
			else
			{
				log(2, "Unknown element " + tmpElement.getName());
			}
		}
		if(partyInfoElement == null)
		{
			String message = "Invalid eb message (Cannot find PartyInfo element).";
			log(0, message);
			addError(1201);
			throw new SqlException(1201, message);
		}
		if(messageInfoElement == null)
		{
			String message = "Invalid eb message (Cannot find MessageInfo element).";
			log(0, message);
			addError(1201);
			throw new SqlException(1201, message);
		}
		if(collaborationInfoElement == null)
		{
			String message = "Invalid eb message (Cannot find CollaborationInfo element).";
			log(0, message);
			addError(1201);
			throw new SqlException(1201, message);
		}
	}
	
	/**
	 * Overwrites mpc with the received attribute, which is empty when absent. Children with other
	 * names are ignored, and for a repeated child the last one wins.
	 */
	private void parsePullRequest(XmlParser xmlParser, XmlElement signal)
	{
		// Get the parts of the PullRequest.
		mpc = getAttributeValue(signal, "mpc", false);
		for(int i = 0; i < signal.getChildCount(); i++)
		{
			XmlElement tElement = signal.getChild(i);
			if(tElement.isNamed("RefToMessageId"))
			{
				pullRefToMessageId = tElement.getText();
			}
			else if(tElement.isNamed("ConversationId"))
			{
				pullConversationId = tElement.getText();
			}
			else if(tElement.isNamed("AgreementRef"))
			{
				pullAgreementRef = tElement.getText();
			}
			else if(tElement.isNamed("Service"))
			{
				pullService = tElement.getText();
				pullServiceType = getAttributeValue(tElement, "type", false);
			}
			else if(tElement.isNamed("Action"))
			{
				pullAction = tElement.getText();
			}
		}
	}
	
	/**
	 * rowCount and partCount are 1-based XPath indices; for example, the second Receipt of the
	 * first SignalMessage is SignalMessage[1]/Receipt[2]. With transformReceipt on, the receipt is
	 * cut from the full message with exclusive C14N; otherwise the raw element text is kept.
	 * parseSignalMessage sets the key.
	 */
	protected KeyValuePair2 parseReceipt(XmlParser xmlParser, XmlElement signal,
			int rowCount, int partCount)
	{
		// Store the received receipt.
		receivedReceipt = new KeyValuePair2();
		if(isTransformReceipt())
		{
			receivedReceipt.setValue(WssUtils.canonicalizePath(parser.getMessageText(), 
						"/Envelope/Header/Messaging/SignalMessage[" +
						rowCount + "]/Receipt[" + partCount + "]",
								"http://www.w3.org/2001/10/xml-exc-c14n#", ""));
		}
		else
		{
			receivedReceipt.setValue(xmlParser.getRawSlice(signal.position, signal.level));
		}
		return receivedReceipt;
	}
	
	/**
	 * errorCode and severity are required, so a missing one throws 1201. refToMessageInError goes
	 * into the sqlState slot, which other code reads as the referenced message id. parseSeverity
	 * turns an unknown severity into warning (0).
	 */
	private EbmsError parseError(XmlElement parent)
	{
		EbmsError error = new EbmsError();
		error.setSystem(getAttributeValue(parent, "origin", false));
		error.setComponent(getAttributeValue(parent, "category", false));
		error.setErrorCode(getAttributeValue(parent, "errorCode", true));
		error.setSeverity(parseSeverity(getAttributeValue(parent, "severity", true)));
		error.setSqlState(getAttributeValue(parent, "refToMessageInError", false));
		error.setDescription(getElementValue(parent, "Description", false));
		error.setDetails(getElementValue(parent, "ErrorDetail", false));
		error.setShortDescription(getAttributeValue(parent, "shortDescription", false));
		return error;
	}
	
	/**
	 * Maps an internal code to an ebMS error code, short name and category. Severity is always
	 * Failure, and refToMessageInError is the current message id, or the pull id for 1242. For
	 * example, 1220 gives EBMS:0303 DecompressionFailure in Communication. Codes not listed become
	 * EBMS:0004 Other.
	 */
	private void addError(int errorCode)
	{
		String errorStr = "";
		String errorCodeStr = "";
		String category = "";
		String refToMessageInError = "";
		String description = "";
		String severity = "Failure";

		if(errorCode == 1225 ||
			errorCode == 1201 ||
			errorCode == 1226 ||
			errorCode == 1231 ||
			errorCode == 1232)
		{
			// An invalid header.
			errorCodeStr = "EBMS:0009";
			errorStr = "InvalidHeader";
			category = "Unpackaging";
			refToMessageInError = getMessageId();
		}
		else if(errorCode == 1242)
		{
			// Failed authentication.
			errorCodeStr = "EBMS:0101";
			errorStr = "FailedAuthentication";
			category = "Processing";
			refToMessageInError = getPullMessageId();
		}
		else if(errorCode == 1230 ||
			errorCode == 1227 ||
			errorCode == 1229)
		{
			// Failed authentication.
			errorCodeStr = "EBMS:0101";
			errorStr = "FailedAuthentication";
			category = "Processing";
			refToMessageInError = getMessageId();
		}
		else if(errorCode == 1238 ||
			errorCode == 1236)
		{
			// Failed decryption.
			errorCodeStr = "EBMS:0102";
			errorStr = "FailedDecryption";
			category = "Processing";
			refToMessageInError = getMessageId();
		}
		else if(errorCode == 1220)
		{
			// Unable to decompress the body.
			errorCodeStr = "EBMS:0303";
			errorStr = "DecompressionFailure";
			category = "Communication";
			refToMessageInError = getMessageId();
		}
		else if(errorCode == 1239 ||
			errorCode == 1240)
		{
			// The message does not meet the signing or encryption requirements.
			errorCodeStr = "EBMS:0103";
			errorStr = "PolicyNoncompliance";
			category = "Processing";
			refToMessageInError = getMessageId();
		}
		else if(errorCode == 1214 ||
			errorCode == 1240)
		{
			// The receipt is invalid.
			errorCodeStr = "EBMS:0302";
			errorStr = "InvalidReceipt";
			category = "Communication";
			refToMessageInError = getMessageId();
		}
		else if(errorCode == 1204)
		{
			errorCodeStr = "EBMS:0011";
			errorStr = "ExternalPayloadError";
			category = "Content";
			refToMessageInError = getMessageId();
		}
		else
		{
			// Any other error.
			errorCodeStr = "EBMS:0004";
			errorStr = "Other";
			category = "Content";
			refToMessageInError = getMessageId();
		}
		EbmsError error = new EbmsError(errorCodeStr, parseSeverity(severity),
				description, errorStr);
		error.setSqlState(refToMessageInError);
		error.setComponent(category);
		errors.add(error);
	}
	
	/**
	 * Only non-empty optional attributes and child elements are written. The retryable flag is
	 * cleared afterwards, so removeUnreportedErrors drops this error before the next signal.
	 */
	private void writeError(XmlWriter writer, EbmsError error)
	{
		writer.writeStartElement(ebPrefix + ":Error",
						"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
		writer.writeAttribute("errorCode", "", error.getErrorCode());
		writer.writeAttribute("severity", "", severityName(error.getSeverity()));
		if(!TextCodec.isEmpty(error.getSystem()))
		{
			writer.writeAttribute("origin", "", error.getSystem());
		}
		if(!TextCodec.isEmpty(error.getComponent()))
		{
			writer.writeAttribute("category", "", error.getComponent());
		}
		if(!TextCodec.isEmpty(error.getSqlState()))
		{
			writer.writeAttribute("refToMessageInError", "", error.getSqlState());
		}
		if(!TextCodec.isEmpty(error.getShortDescription()))
		{
			writer.writeAttribute("shortDescription", "", error.getShortDescription());
		}
		if(!TextCodec.isEmpty(error.getDescription()))
		{
			writer.writeElement(ebPrefix + ":Description",
							"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/",
							error.getDescription());
		}
		if(!TextCodec.isEmpty(error.getDetails()))
		{
			writer.writeElement(ebPrefix + ":ErrorDetail",
							"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/",
							error.getDetails());
		}
		error.setRetryable(false);
		writer.writeEndElement();
	}
	
	/**
	 * Writes nothing when both receipt and errors are empty. Otherwise it writes MessageInfo and
	 * then either every collected error or the receipt text, raw. The receipt must therefore
	 * already be complete XML.
	 */
	private void writeSignalMessage(XmlWriter writer, String receipt,
			String messageId, String timestamp, String refToMessageId,
			boolean writingErrors)
	{
		// Create the SignalMessage header element.
		if(TextCodec.isEmpty(receipt))
		{
			// Only write a signal if there is a receipt or there is an error to write.
			if(errors == null || errors.size() == 0)
			{
				return;
			}
		}
		writer.writeStartElement(ebPrefix + ":SignalMessage",
			"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
		writer.writeStartElement(ebPrefix + ":MessageInfo",
			"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
		writer.writeElement(ebPrefix + ":Timestamp",
			"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/", timestamp);
		writer.writeElement(ebPrefix + ":MessageId",
			"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/",
			messageId);
		if(!TextCodec.isEmpty(refToMessageId))
		{
			writer.writeElement(ebPrefix + ":RefToMessageId",
				"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/",
				refToMessageId);
		}
		writer.writeEndElement();

		if(writingErrors)
		{
			for(int i = 0; i < errors.size(); i++)
			{
				writeError(writer, (EbmsError)(errors.get(i)));
			}
		}
		else
		{
			writer.writeRaw(receipt);
		}
		writer.writeEndElement();
	}
	
	/**
	 * Returns without writing when there are no payload parts, so a message without payloads has
	 * no UserMessage. Otherwise it checks From and To (ids and role), Service and Action, throwing
	 * 1210, and writes the header. It then builds a MimePart for each modified part: the root XML
	 * part goes into the SOAP body and the others into the client's part list, gzipped when
	 * compression applies.
	 */
	private void buildUserMessage(XmlWriter writer, SoapSecurityClient soapContext,
			String refToMessageId) throws IOException
	{
		log(1, "Started building user message.");
		
		if(payloadParts == null || payloadParts.size() <= 0)
		{
			return;
		}
		
		// Validate the context.
		if(fromParty == null || fromParty.size() == 0 || TextCodec.isEmpty(fromParty.getRole()))
		{
			throw new SqlException(1210, "Id and Role of " +
					"AS4From are required.");
		}
		if(toParty == null || toParty.size() == 0 || TextCodec.isEmpty(toParty.getRole()))
		{
			throw new SqlException(1210, "Id and Role of " +
							"AS4To are required.");
		}
		if(TextCodec.isEmpty(service))
		{
			throw new SqlException(1210, "Service is required.");
		}
		if(TextCodec.isEmpty(action))
		{
			throw new SqlException(1210, "ServiceAction is required.");
		}

		writer.writeStartElement(ebPrefix + ":UserMessage",
				"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
		if(!TextCodec.isEmpty(mpc))
		{
			writer.writeAttribute("mpc", "", mpc);
		}

		// A generated id replaces any id not set through setMessageId, including one read from a
		// received message.
		if(TextCodec.isEmpty(messageId) || !messageIdAssigned)
		{
			updateMessageId(generateMessageId());
		}
		log(2, "Building UserMessage at id: " + messageId);

		log(2, "Building MessageInfo element.");
		writer.writeStartElement(ebPrefix + ":MessageInfo",
				"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
		writer.writeElement(ebPrefix + ":Timestamp",
				"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/", createTimestamp());
		writer.writeElement(ebPrefix + ":MessageId",
					"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/",
					messageId);
		// Add RefToMessageId unless profile 1 is used.
		if(profile != 1 &&
				!TextCodec.isEmpty(refToMessageId))
		{
			writer.writeElement(ebPrefix + ":RefToMessageId",
					"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/",
					refToMessageId);
		}
		log(2, "Building UserMessage with RefToMessageId: " + refToMessageId);

		writer.writeEndElement();

		log(2, "Building PartyInfo element.");
		writer.writeStartElement(ebPrefix + ":PartyInfo",
					"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
		// From element.
		writer.writeStartElement(ebPrefix + ":From",
					"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
		for(int i = 0; i < fromParty.size(); i++)
		{
			writer.writeStartElement(ebPrefix + ":PartyId",
							"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
			if(!TextCodec.isEmpty(fromParty.getValueAt(i)))
			{
				writer.writeAttribute("type", "", fromParty.getValueAt(i));
			}
			writer.writeCharacters(fromParty.getNameAt(i));
			writer.writeEndElement();
		}
		writer.writeElement(ebPrefix + ":Role",
						"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/",
						fromParty.getRole());
		writer.writeEndElement();
		// From done. Now add To.
		writer.writeStartElement(ebPrefix + ":To",
					"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
		for(int i = 0; i < toParty.size(); i++)
		{
			writer.writeStartElement(ebPrefix + ":PartyId",
							"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
			if(!TextCodec.isEmpty(toParty.getValueAt(i)))
			{
				writer.writeAttribute("type", "", toParty.getValueAt(i));
			}
			writer.writeCharacters(toParty.getNameAt(i));
			writer.writeEndElement();
		}
		writer.writeElement(ebPrefix + ":Role",
					"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/",
					toParty.getRole());
		writer.writeEndElement();
		writer.writeEndElement();

		updateLogForFromParty();
				
		log(2, "Building CollaborationInfo element.");
		writer.writeStartElement(ebPrefix + ":CollaborationInfo",
					"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
		if(!TextCodec.isEmpty(agreementRef))
		{
			writer.writeStartElement(ebPrefix + ":AgreementRef",
						"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
			if(!TextCodec.isEmpty(agreementRefType))
			{
				writer.writeAttribute("type", "", agreementRefType);
			}
			if(!TextCodec.isEmpty(agreementRefPMode))
			{
				writer.writeAttribute("pmode", "", agreementRefPMode);
			}
			writer.writeCharacters(agreementRef);
			writer.writeEndElement();
		}
		writer.writeStartElement(ebPrefix + ":Service",
					"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
		if(!TextCodec.isEmpty(serviceType))
		{
			writer.writeAttribute("type", "", serviceType);
		}
		writer.writeCharacters(service);
		writer.writeEndElement();
		writer.writeElement(ebPrefix + ":Action",
				"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/",
				action);
		if(profile == 1)
		{
			// Profile 1 sends an empty ConversationId.
			writer.writeElement(ebPrefix + ":ConversationId",
							"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/",
							"");
		}
		else
		{
			// Without an explicit ConversationId the message id is reused; for example, id 'x@y'
			// gives ConversationId 'x@y'.
			writer.writeElement(ebPrefix + ":ConversationId",
							"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/",
							(TextCodec.isEmpty(conversationId) ? messageId : conversationId));
		}
		writer.writeEndElement();

		if(properties != null && properties.size() > 0)
		{
			log(2, "Building MessageProperties element.");
			writer.writeStartElement(ebPrefix + ":MessageProperties",
								"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
			for(int i = 0; i < properties.size(); i++)
			{
				EbmsProperty header = (EbmsProperty)(properties.get(i));
				writer.writeStartElement(ebPrefix + ":Property",
									"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
				writer.writeAttribute("name", "", header.getName());
				if(!TextCodec.isEmpty(header.getType()))
				{
					writer.writeAttribute("type", "", header.getType());
				}
				writer.writeCharacters(header.getValue());
				writer.writeEndElement();
			}
			writer.writeEndElement();
		}

		EbmsPayload rootData = null;
		// Add the attachments to the MIME message.
		log(2, "Building PayloadInfo element.");
		writer.writeStartElement(ebPrefix + ":PayloadInfo",
				"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
		// Iterate the payload parts to build up the XML of the UserMessage.
		boolean attachAsParts = attachXmlFiles || profile == 1;
		for(int i = 0; i < payloadParts.size(); i++)
		{
			EbmsPayload dataPart = (EbmsPayload)(payloadParts.get(i));

			if(dataPart.isModified())
			{
				if(TextCodec.isEmpty(dataPart.getHref()))
				{
					// There is no content ID assigned to this yet.
					// The first XML part becomes the root part unless XML files are attached as parts.
					if(attachAsParts || rootData != null || !MimePart.isXmlContent(dataPart.getContentType()))
					{
						dataPart.setHref(generateContentId());
					}
					else
					{
						rootData = dataPart;
						dataPart.setHref("");
					}
				}

				writer.writeStartElement(ebPrefix + ":PartInfo",
								"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
				if(!TextCodec.isEmpty(dataPart.getHref()))
				{
					writer.writeAttribute("href", "", "cid:" + dataPart.getHref());
				}
				// Add MimeType and filename properties.
				writer.writeStartElement(ebPrefix + ":PartProperties",
									"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
				
				// Handle the known properties.
				Vector edihl = new Vector();
				
				// Decided per part: with bufferSize 1, non-XML parts are always compressed and XML
				// parts only when compressXmlPayloads is on. CompressionType is written before
				// MimeType and before the part's own properties.
				if(getBufferSize() == 1 &&
						(!MimePart.isXmlContent(dataPart.getContentType()) ||
								compressXmlPayloads))
				{
					// Compress the part unless it is XML and CompressXmlPayloads is false.
					edihl.add(new EbmsProperty("CompressionType", "application/gzip"));
					dataPart.setCompressed(true);
					dataPart.setCompressionType("application/gzip");
				}

				if(!TextCodec.isEmpty(dataPart.getContentType()))
				{
					edihl.add(new EbmsProperty("MimeType", dataPart.getContentType()));
				}

				if(dataPart.getPropertyCount() > 0)
				{
					edihl.addAll(dataPart.getProperties());
				}

				// Iterate the known properties and add them.
				for(int j = 0; j < edihl.size(); j++)
				{
					EbmsProperty header = (EbmsProperty)(edihl.get(j));
					writer.writeStartElement(ebPrefix + ":Property",
								"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
					writer.writeAttribute("name", "", header.getName());
					writer.writeCharacters(header.getValue());
					writer.writeEndElement();
				}
				// Added for every part whenever filenameProperty is set, even when the part's file
				// name is empty.
				if(!TextCodec.isEmpty(filenameProperty))
				{
					writer.writeStartElement(ebPrefix + ":Property",
									"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
					// The file name property.
					writer.writeAttribute("name", "", filenameProperty);
					writer.writeCharacters(dataPart.getFileName());
					writer.writeEndElement();
				}
				writer.writeEndElement();

				writer.writeEndElement();
			}
		}
		writer.writeEndElement();

		writer.writeEndElement();

		log(2, "UserMessage XML is ready. Starting to build SOAP message");

		// Finalize the SOAP envelope and add the attachments
		for(int i = 0; i < payloadParts.size(); i++)
		{
			EbmsPayload dataPart = (EbmsPayload)(payloadParts.get(i));

			if(!dataPart.isModified()) continue;
			
			// Create the current MimePart.
			MimePart mimePart = null;
			InputStream is = null;
			boolean dispose = false;
			// Three content sources, in order: a file path (streamed directly, or opened here for
			// compression), the part's input stream, or its byte data.
			if(!TextCodec.isEmpty(dataPart.getFilePath()))
			{
				// Data is from file, compressed, or both.
				if(dataPart.isCompressed())
				{
					// Need to compress from file.
					mimePart = new MimePart();
					mimePart.initContent(tempPath);
					mimePart.setEncoding(getContentTransferEncoding());
					dispose = true;
					try
					{
						is = new FileInputStream(dataPart.getFilePath());
					}
					catch(FileNotFoundException ex)
					{
						log(0, "Error opening file to compress.");
						throw new SqlException(1221, "Input file not found: " + dataPart.getFilePath());
					}
				}
				else
				{
					// Compress not required. Stream straight from the file.
					mimePart = new MimePart(dataPart.getFilePath());
					mimePart.initContent(tempPath);
					mimePart.setEncoding(getContentTransferEncoding());
					String cidRef = dataPart.getHref();
					if(TextCodec.isEmpty(cidRef))
					{
						cidRef = WssUtils.generateId();
					}
					mimePart.setContentId(cidRef);
				}
			}
			else
			{
				// Data stream may be available.
				mimePart = new MimePart();
				mimePart.initContent(tempPath);
				mimePart.setEncoding(getContentTransferEncoding());
				is = dataPart.getInputStream();
				if(is != null)
				{
					mimePart.setSourceStream(is);
				}
				else
				{
					try
					{
						mimePart.writeRaw(dataPart.getData());
					}
					catch(SqlException ex)
					{
						throw new SqlException(1224,
								"Error setting content for data at index " + i + " .");
					}
				}
			}
			mimePart.setCloseSource(closeStreamAfterProcessing);
			mimePart.setContentId(dataPart.getHref());
			mimePart.setContentType(dataPart.getContentType());
			mimePart.setSigned(attachedCerts.size() > 0);
			// The root part is serialized to bytes for the SOAP body instead of being attached.
			// Its stream is closed when it was opened here or when closeStreamAfterProcessing is
			// set.
			if(dataPart == rootData)
			{
				ByteBuilder part = new ByteBuilder();
				mimePart.writeTo(part);
				soapContext.setRootPart(part.toByteArray());
				if((dispose || closeStreamAfterProcessing) && is != null)
				{
					try
					{
						is.close();
					}
					catch(IOException ex)
					{
						log(0, "Error closing file stream.");
					}
				}
			}
			else
			{
				// Add to the MessagePackage's attachments.
				mimePart.setQuoteNames(isQuoteFilename());
				mimePart.setFileName(dataPart.getFileName());
				// For the inner attachments, use the content name.
				mimePart.setName(dataPart.getFileName());
				// The compressed bytes go to a TempFileBuffer under tempPath, and the part's
				// content type becomes the compression type. The original type stays in the
				// MimeType property written above.
				if(dataPart.isCompressed())
				{
					// Write the data to a temp file, compressed to the gzip format.
					TempFileBuffer tfb = new TempFileBuffer(tempPath, "");
					// Use the binary data when there is no stream.
					if(is == null)
					{
						is = new ByteArrayInputStream(dataPart.getData());
					}
					GzipOutput go = new GzipOutput(tfb.getOutputStream());
					try
					{
						int off = 0;
						InputStream toCompress = is;
						byte[] buf = new byte[4096];
						for(;;)
						{
							int lenToWrite = toCompress.read(buf);
							if(lenToWrite <= 0)
							{
								break;
							}
							go.write(buf, off, lenToWrite);
						}
						go.close();
					}
					catch(IOException ex)
					{
						log(0, "Error compressing file.");
						throw new SqlException(1222, "Error compressing file.");
					}
					finally
					{
						// Only streams opened from a file here are closed; a caller's stream
						// follows closeStreamAfterProcessing below.
						if(dispose && is != null)
						{
							try
							{
								is.close();
							}
							catch(IOException ex)
							{
								log(0, "Error closing file stream.");
							}
						}
					}
					tfb.rewind();
					if(closeStreamAfterProcessing)
					{
						mimePart.closeSourceStream();
					}
					else
					{
						mimePart.setSourceStream((InputStream)(null));
					}
					mimePart.setCurrentBuffer(tfb);
					mimePart.setContentType(dataPart.getCompressionType());
				}
				soapContext.getPartList().add(mimePart);
			}
		}
		log(1, "Finished building user message.");
	}
	
	/**
	 * Builds the Receipt for a received message and stores it in sentReceipt, keyed by
	 * refToMessageId. A signed message gets one MessagePartNRInformation per Reference in its
	 * SignedInfo; each is a copy of that Reference, canonicalized or raw depending on
	 * transformReceipt. An unsigned message gets a copy of its UserMessage. A message with neither
	 * throws 1205.
	 */
	private void writeReceipt(String refToMessageId, String soapMessage, String securityPath)
	{
		sentReceipt = new KeyValuePair2();
		sentReceipt.setKey(refToMessageId);
		
		// Build a receipt based on the user message.
		XmlWriter writer = new XmlWriter(this, context);
		writer.setIndentString("");
		writer.setNewLineString("");
		writer.writeStartElement(ebPrefix + ":Receipt",
			"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");

		XmlParser messageParser = new XmlParser(this, context);
		messageParser.setIgnorePrefixes(true);
		messageParser.parse(soapMessage);

		// Default to the WS-Security header when no path is given.
		if(TextCodec.isEmpty(securityPath) && messageParser.hasPath("/Envelope/Header/Security"))
		{
			securityPath = "/Envelope/Header/Security";
		}
		// getElement returns the first Reference, so its parent is the SignedInfo whose children
		// are walked below.
		String signedInfoRef = securityPath + "/Signature/SignedInfo/Reference";

		if(!TextCodec.isEmpty(securityPath) && messageParser.hasPath(signedInfoRef))
		{
			XmlElement signedInfoElement = messageParser.getElement(signedInfoRef);
			// Add a NonRepudiationInformation element referencing each part of the user message.
			writer.writeStartElement("ebbp:NonRepudiationInformation",
							"http://docs.oasis-open.org/ebxml-bp/ebbp-signals-2.0");
			// Add a MessagePartNRInformation element for each Reference element of the SignedInfo.
			int refCount = 0;
			XmlElement signedInfo = signedInfoElement.getParent();
			for(int i = 0; i < signedInfo.getChildCount(); i++)
			{
				XmlElement reference = signedInfo.getChild(i);
				if(reference.isNamed("Reference"))
				{
					refCount++;
					// Add the information for this part.
					writer.writeStartElement("ebbp:MessagePartNRInformation",
									"http://docs.oasis-open.org/ebxml-bp/ebbp-signals-2.0");
					if(isTransformReceipt())
					{
						// refCount is the 1-based position among Reference elements, so the XPath
						// picks the same Reference as the loop; the third Reference uses [3].
						writer.writeRaw(WssUtils.canonicalizePath(soapMessage, signedInfoRef + "[" + refCount + "]", 
										"http://www.w3.org/2001/10/xml-exc-c14n#", "", true, false));
					}
					else
					{
						writer.writeRaw(messageParser.getRawSlice(reference.position, reference.level));
					}
					writer.writeEndElement();
				}
			}
			writer.writeEndElement();
		}
		else
		{
			// There was no signed info element, therefore the UserMessage
			// is included instead.
			XmlElement userMessageElement = messageParser.getElement("/Envelope/Header/Messaging/UserMessage");
			if(userMessageElement == null)
			{
				log(0, "Unknown orginal message.");
				throw new SqlException(1205, "Unknown original message.");
			}
			if(isTransformReceipt())
			{
				writer.writeRaw(WssUtils.canonicalizePath(soapMessage, userMessageElement.getPath(), "http://www.w3.org/2001/10/xml-exc-c14n#", ""));
			}
			else
			{
				writer.writeRaw(messageParser.getRawSlice(userMessageElement.position, userMessageElement.level));
			}
		}

		// The writer must be flushed before getBytes, or the last elements may be missing from the
		// receipt.
		writer.flushAll();
		
		// Get the output as a string and trim.
		sentReceipt.setValue(TextCodec.bytesToText(writer.getBytes()).trim());
	}
	
	/**
	 * Builds <LogDirectory>/{encoded id} through appendIfMatch, after dropping one trailing slash
	 * or backslash from the directory. Returns 1 when the file exists, and 0 when create is true
	 * and the file was newly made. Every other case returns 2: an unmatched prefix, no file with
	 * create false, a failed create or write, or any exception.
	 */
	private int checkMessageIdFile(boolean create, String filenamePrefix, String fileContent)
	{
		try
		{
			String dirPath = getLogDirectory().trim();
			if(dirPath.endsWith("\\") ||
				dirPath.endsWith("/"))
			{
				dirPath = dirPath.substring(0, dirPath.length() - 1);
			}
			StringBuffer filePath = new StringBuffer();
			filePath.append(dirPath + File.separator);
			if(!appendIfMatch(filePath, filenamePrefix))
			{
				return 2;
			}
			File f = new File(filePath.toString());
			if(f.exists())
			{
				return 1;
			}
			if(create && f.createNewFile())
			{
				OutputStream fos = null;
				try
				{
					if(fileContent != null && fileContent.length() > 0)
					{
						fos = new FileOutputStream(f);
						fos.write(TextCodec.stringToBytes(f.getName()));
						fos.flush();
						fos.close();
						fos = null;
					}
					return 0;
				}
				catch(Exception e)
				{
					if(fos != null) fos.close();
					f.delete();
					return 2;
				}
			}
			else
			{
				return 2;
			}
		}
		catch(Exception e)
		{
			log(2, SqlException.getMessageText(e));
			return 2;
		}
	}
	
	/**
	 * Both ids have the form <generated id>@<idRight>.
	 */
	private String generateContentId()
	{
		return WssUtils.generateId() + "@" + getIdRight();
	}
	
	private String generateMessageId()
	{
		return WssUtils.generateId() + "@" + getIdRight();
	}
	
	private String createTimestamp()
	{
		return WssUtils.currentUtcTime();
	}
	
	/**
	 * Stores the new id, then reopens the log under it only when a log template uses %MessageId%
	 * (any case) and the id was not set by setMessageId. An unchanged id, or a null logger,
	 * returns before anything is stored.
	 */
	private void updateMessageId(String messageId)
	{
		if(messageId.equals(this.messageId) ||
			logger == null)
		{
			return;
		}

		// Update the logger message Id if the logger is enabled.
		this.messageId = messageId;
		if(!logger.getDirectoryTemplate().toLowerCase().contains("%messageid%") &&
			!getLogFileTemplate().toLowerCase().contains("%messageid%"))
		{
			return;
		}

		// The message id was assigned explicitly; keep the current log file.
		if(messageIdAssigned)
		{
			return;
		}
		reopenLog();
	}
	
	/**
	 * Closing and reopening the logger recomputes its path from the current templates. If the path
	 * changed, every file of the old log in the old directory is renamed to the new base name and
	 * keeps its extension.
	 */
	private void reopenLog()
	{
		// Copy the existing log files to the new location.
		String originalLogDir = getLogDirectory();
		String assignedLogFile = getLogFile();
		logger.close();
		logger.open();
		if(!assignedLogFile.equals(getLogFile()))
		{
			String newLogFile = new File(getLogFile()).getName();
			String oldLogFile = new File(assignedLogFile).getName();
			// Move the files to a new file with the updated name.
			// There may be multiple files with the same base name.
			File f = new File(originalLogDir);
			// Every entry of the old directory is examined; those that do not belong to the old
			// log are skipped below.
			File[] files = f.listFiles();
			for(int i = 0; i < files.length; i++)
			{
				String fileName = files[i].getName();
				// Only files of the old log are moved; other files in the directory stay.
				if(!fileName.startsWith(oldLogFile + "."))
				{
					continue;
				}
				// The extension is what follows the old base name, so "log.1.txt" keeps ".1.txt".
				String extension = fileName.substring(oldLogFile.length());
				File intendedFile = new File(getLogDirectory(), newLogFile + extension);
				if(!intendedFile.getName().equals(fileName))
				{
					// An existing file with the target name is deleted first so the rename does
					// not collide with it.
					if(intendedFile.exists())
					{
						intendedFile.delete();
					}
					PlatformUtils.renameFile(files[i], intendedFile);
				}
			}
			// Delete the directory.
			if(!getLogDirectory().equals(originalLogDir))
			{
				f.delete();
			}
		}
	}
	
	/**
	 * Called after From is read or written, because the %AS4From% value comes from the first From
	 * PartyId through appendIfMatch.
	 */
	private void updateLogForFromParty()
	{
		// The log file path only changes if it uses %AS4From%.
		if(!logger.getDirectoryTemplate().toLowerCase().contains("%as4from%") &&
			!getLogFileTemplate().toLowerCase().contains("%as4from%"))
		{
			return;
		}
		reopenLog();
	}
	
	/**
	 * A signal is classified by its content: any Error makes it an error signal, otherwise a
	 * PullRequest makes it a pull signal, otherwise it is a receipt signal. Its MessageId and
	 * Timestamp go to the matching fields. With several receipts, only the last one's pair gets
	 * the RefToMessageId key.
	 */
	private void parseSignalMessage(XmlParser xmlParser, XmlElement element, int signalRows)
	{
		if(element == null) return;
		log(2, "Found SignalMessage element.");
		
		// Get the signal message information.
		String messageId = "";
		String timestamp = "";
		String refToMessageId = "";
		boolean isError = false;
		boolean isPull = false;
		int receiptCount = 0;
		KeyValuePair2 receiptKVP = null;
		
		for(int i = 0; i < element.getChildCount(); i++)
		{
			XmlElement tElement = element.getChild(i);
			if(tElement.isNamed("MessageInfo"))
			{
				log(2, "Found MessageInfo element.");
				
				// MessageInfo element.
				messageId = getElementValue(tElement, "MessageId", true);
				timestamp = getElementValue(tElement, "Timestamp", true);
				refToMessageId = getElementValue(tElement, "RefToMessageId", false);
				log(2, "\tMessageId: " + messageId + ", Timestamp: " + timestamp);
				if(!TextCodec.isEmpty(refToMessageId))
				{
					log(2, "\tRefToMessageId: " + refToMessageId);
				}
			}
			else if(tElement.isNamed("Error"))
			{
				// Error element.
				messageType |= 8;
				isError = true;
				log(2, "Found Error element.");
				EbmsError error = parseError(tElement);
				// refToMessageId is read as the loop goes, so this fallback applies only when
				// MessageInfo comes before the Error; the error's own refToMessageInError takes
				// precedence.
				error.setSqlState(refToMessageId);
				String inError = getAttributeValue(tElement, "refToMessageInError", false);
				if(!TextCodec.isEmpty(inError))
				{
					error.setSqlState(inError);
				}
				errors.add(error);
				error.setRetryable(false);
				log(2, "\t@errorCode: " + error.getErrorCode() +
						", @severity: " + severityName(error.getSeverity()) +
						", Description: " + error.getDescription());
			}
			else if(tElement.isNamed("PullRequest"))
			{
				messageType |= 1;
				isPull = true;
				parsePullRequest(xmlParser, tElement);
			}
			else if(tElement.isNamed("Receipt"))
			{
				// SignalMessages may contain more than one receipt element.
				receiptCount++;
				messageType |= 4;
				receiptKVP = parseReceipt(xmlParser, tElement, signalRows, receiptCount);
			}
			else
			{
				// Unknown element.
				log(2, "Unknown element " + tElement.getName());
			}
		}
		
		// Set the message ID and timestamp to the appropriate attribute.
		if(isError)
		{
			errorMessageId = messageId;
			errorTimestamp = timestamp;
		}
		else if(isPull)
		{
			pullMessageId = messageId;
			pullTimestamp = timestamp;
		}
		else
		{
			receiptMessageId = messageId;
			receiptTimestamp = timestamp;
			// Set the RefToMessageId of the receiptKVP only if it is
			// not PullRequest or error.
			receiptKVP.setKey(refToMessageId);
		}
	}
	
	/**
	 * Also clears customHeaders, which resetConfig leaves alone.
	 */
	private void clearUserMessage()
	{
		// Clear the UserMessage specific properties to avoid mixing contents.
		messageId = "";
		messageIdSource = "";
		timestamp = "";
		refToMessageId = "";
		fromParty.clear();
		toParty.clear();
		agreementRef = "";
		agreementRefType = "";
		agreementRefPMode = "";
		service = "";
		serviceType = "";
		action = "";
		conversationId = "";
		properties.clear();
		payloadParts.clear();
		customHeaders.clear();
	}
	
	// Saves data to a file in the AsyncReceiptInfoDir.
	// fileInfo is the file name, fileContent is the data to write.
	private void saveAsyncReceiptInfo(String fileInfo, String fileContent)
	{
		// Does nothing when no directory is configured. The directory is created on demand, and a
		// name that resolves outside it throws 1215.
		if(TextCodec.isEmpty(asyncReceiptInfoDir))
		{
			return;
		}
		File dir = new File(asyncReceiptInfoDir);
		if(!dir.isDirectory()) dir.mkdirs();
		File f = new File(dir, fileInfo);
		if(!isInsideDirectory(dir, f))
		{
			log(0, "Error saving data to AsyncReceiptInfoDir (Invalid file name).");
			throw new SqlException(1215, "Error saving data to AsyncReceiptInfoDir (Invalid file name).");
		}
		FileOutputStream fos = null;
		try
		{
			// Overwrites any earlier file for the same id.
			fos = new FileOutputStream(f, false);
			fos.write(TextCodec.stringToBytes(fileContent));
			fos.flush();
			fos.close();
		}
		catch(FileNotFoundException ex)
		{
			// Problem saving the original SOAP message to a file.
			log(0, "Error saving data to AsyncReceiptInfoDir (File not found).");
			throw new SqlException(1215, "Error saving data to AsyncReceiptInfoDir (File not found).");
		}
		catch(IOException ex)
		{
			log(0, "Error saving data to AsyncReceiptInfoDir.");
			throw new SqlException(1215, "Error saving data to AsyncReceiptInfoDir.");
		}
		finally
		{
			if(fos != null)
			{
				try { fos.close(); }
				catch(IOException ex) {}
			}
		}
	}
	
	/**
	 * Returns empty when there is no directory, the directory or file is missing, or the name
	 * resolves outside the directory. Read errors throw 1216. Reads 4 KB at a time while
	 * available() reports bytes.
	 */
	private String readAsyncReceiptInfo(String fileInfo)
	{
		if(TextCodec.isEmpty(asyncReceiptInfoDir))
		{
			return "";
		}
		File dir = new File(asyncReceiptInfoDir);
		if(!dir.isDirectory()) return "";
		File f = new File(dir, fileInfo);
		if(!isInsideDirectory(dir, f)) return "";
		if(!f.isFile()) return "";
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(f);
			byte[] buffer = new byte[4096];
			int lenRead = 0;
			TextBuffer tb = new TextBuffer();
			while(fis.available() > 0)
			{
				lenRead = fis.read(buffer);
				if(lenRead <= 0) break;
				tb.append(buffer, lenRead);
			}
			return tb.getText();
		}
		catch(FileNotFoundException ex)
		{
			// Problem reading the original SOAP message from a file.
			log(0, "Error reading data from AsyncReceiptInfoDir (File not found).");
			throw new SqlException(1216, "Error reading data from AsyncReceiptInfoDir (File not found).");
		}
		catch(IOException ex)
		{
			log(0, "Error reading data from AsyncReceiptInfoDir.");
			throw new SqlException(1216, "Error reading data from AsyncReceiptInfoDir.");
		}
		finally
		{
			if(fis != null)
			{
				try { fis.close(); }
				catch(IOException ex) {}
			}
		}
	}
	
	/**
	 * Uses the same <id>.msg name as saveOriginalMessage.
	 */
	private String loadOriginalMessage(String msgId)
	{
		return readAsyncReceiptInfo(msgId + ".msg");
	}
	
	/**
	 * Skips every case where the directory or file is missing or the name resolves outside the
	 * directory; the result of delete is ignored.
	 */
	private void deleteOriginalMessage(String msgId)
	{
		// Attempt to delete the file containing the original SOAP.
		String fileInfo = msgId + ".msg";
		if(TextCodec.isEmpty(asyncReceiptInfoDir))
		{
			return;
		}
		File dir = new File(asyncReceiptInfoDir);
		if(!dir.isDirectory()) return;
		File f = new File(dir, fileInfo);
		if(!isInsideDirectory(dir, f)) return;
		if(!f.isFile()) return;
		f.delete();
	}
	
	/**
	 * Compares canonical paths, so '..' and symbolic links are resolved first. A separator is
	 * appended to the base so that a sibling such as 'dir2' does not count as inside 'dir'. Any
	 * IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File dir, File file)
	{
		try
		{
			String base = dir.getCanonicalPath();
			if(!base.endsWith(File.separator)) base += File.separator;
			return file.getCanonicalPath().startsWith(base);
		}
		catch(IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Walks backwards so removing an entry does not shift the indices still to be visited.
	 */
	protected void removeUnreportedErrors()
	{
		// Remove any errors which aren't being explicitly returned.
		for(int i = errors.size() - 1; i >= 0; i--)
		{
			if(!((EbmsError)(errors.get(i))).isRetryable())
			{
				errors.remove(i);
			}
		}
	}
			
	/**
	 * Stores the message under its UserMessage MessageId so a later verifyReceipt can load it.
	 * Messages without a UserMessage are not stored, and a UserMessage without MessageInfo or
	 * MessageId throws 1201.
	 */
	protected void saveOriginalMessage(String soapMessage)
	{
		// Attempt to get the message id from the soapMessage and save the file.
		if(TextCodec.isEmpty(getAsyncReceiptInfoDir()))
		{
			// No output directory set.
			return;
		}
		XmlParser xmlParser = new XmlParser(null, new Object());
		xmlParser.setIgnorePrefixes(true);
		xmlParser.parse(soapMessage);
		String path = "/Envelope/Header/Messaging/UserMessage";
		if(xmlParser.hasPath(path))
		{
			XmlElement userMessage = xmlParser.getElement(path);
			String messageId = getElementValue(getChildElement(userMessage, "MessageInfo", true), "MessageId", true);
			saveAsyncReceiptInfo(messageId + ".msg", soapMessage);
		}
	}
	
	/**
	 * Level 0 is error, 1 info and 2 debug. A message is kept when its level is at most logLevel,
	 * so logLevel 1 keeps errors and info and drops debug. The file line is written only when the
	 * parser's log options include 'log'; the event fires in every kept case.
	 */
	protected void log(int msgType, String message)
	{
		if(msgType <= getLogLevel())
		{
			if(logger != null && parser.hasLogOption("log"))
			{
				logger.writeString(".log", "[" + logLevelName(msgType) + "]" + message + "\r\n");
			}
			fireLogEvent(logLevelName(msgType) , "[" + this.componentName + "]" + message);
		}
	}
	
	protected String getElementValue(XmlElement parent, String element, boolean isRequired)
	{
		// Get the field value if it exists.
		XmlElement tagElement = getChildElement(parent, element, isRequired);
		return (tagElement != null ? tagElement.getText() : "");
	}
	
	/**
	 * A missing required element throws 1201, which addError records as InvalidHeader; a missing
	 * optional one returns null.
	 */
	protected XmlElement getChildElement(XmlElement parent, String element, boolean required)
	{
		XmlElement tagElement = parent.findChild(element);
		if(tagElement == null && required)
		{
			// The element is required.
			throw new SqlException(1201, "The " + element + " element is REQUIRED.");
		}
		return tagElement;
	}
	
	/**
	 * Attributes are matched with isNamed and the first match wins. A missing required attribute
	 * throws 1201, and a missing optional one gives an empty string.
	 */
	protected String getAttributeValue(XmlElement parent, String attr, boolean isRequired)
	{
		// Check for the attribute.
		QualifiedAttribute result = null;
		for(int i = 0; i < parent.attributes.size(); i++)
		{
			if(((QualifiedAttribute)(parent.attributes.elementAt(i))).isNamed(attr))
			{
				result = (QualifiedAttribute)(parent.attributes.elementAt(i));
				break;
			}
		}
		if(result == null && isRequired)
		{
			throw new SqlException(1201, "The " + attr + " attribute is REQUIRED.");
		}
		return (result == null ? "" : result.getValue());
	}
	
	public static String logLevelName(int logLevel)
	{
		switch (logLevel) {
			case 2: return "DEBUG";
			case 0: return "ERROR";
			case 1: return "INFO";
			default: return "";
		}
	}
	
	/**
	 * Anything other than 'failure' (ignoring case), including null or an unknown word, is treated
	 * as warning (0).
	 */
	public static int parseSeverity(String severity)
	{
		if(StringUtil3.equalsIgnoreCase(severity, "warning"))
		{
			return 0;
		}
		if(StringUtil3.equalsIgnoreCase(severity, "failure"))
		{
			return 1;
		}
		return 0;
	}
	
	public static String severityName(int severity)
	{
		switch (severity) {
			case 0: return "WARNING";
			case 1: return "FAILURE";
			default: return "";
		}
	}
	
	/**
	 * Reads one byte at a time and turns each into one char, up to a CR or LF, and drops the
	 * terminator. The byte after a CR is consumed without being checked. At end of stream it
	 * returns what was read, or an empty string.
	 */
	protected static String readLine(InputStream is) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		int next = is.read();
		while(next >= 0)
		{
			if(next == '\r')
			{
				// Read an LF. don't care what it is, as long as we did read it.
				is.read();
				break;
			}
			else if(next == '\n')
			{
				break;
			}
			sb.append((char)(next));
			next = is.read();
		}
		return sb.toString();
	}
	
	/**
	 * Empty here; log and onData call it, so a subclass that overrides it receives every log
	 * event.
	 */
	@Override
	public void fireLogEvent(String value1, String value2)
	{
		
	}

	@Override
	public void onData(String param1, byte[] value2)
	{
		if(fireEdiLogInEvent)
		{
			fireLogEvent(param1, TextCodec.decodeText(value2));
		}
	}

	/**
	 * Ignores the certificate details and gives the parser the configured verifying key, which may
	 * be null.
	 */
	@Override
	public void onVerifyingCertificate(String param1, String param2, String param3, String param4)
	{
		parser.setVerifyingKey(getVerifyingKey());
	}
	
	@Override
	public void onDecryptionCertificate(String param1, String param2, String param3, byte[] param4)
	{
		parser.setDecryptionKey(getDecryptionKey());	
	}

	@Override
	public void onHeaders(String param1, String[] param2, String param3,
			boolean[] param4)
	{
	}

	/**
	 * Reports an error of the message (one received in an ebMS Error signal, or one found while
	 * processing) as the Error event, to the listener the component was created with.
	 */
	public void fireError(int code, String description)
	{
		notifyCode(code, description);
	}
	
	public void setEbPrefix(String newVal)
	{
		ebPrefix = newVal;
	}
	
	public String getEbPrefix()
	{
		return ebPrefix;
	}
	
	public void setSoapPrefix(String newVal)
	{
		soapPrefix = newVal;
	}
	
	public String getSoapPrefix()
	{
		return soapPrefix;
	}
	
	/**
	 * The same directory also holds the duplicate-marker files of checkMessageIdFile.
	 */
	public void setLogDirectory(String newVal)
	{
		logger.setDirectory(newVal);
	}
	
	public String getLogDirectory()
	{
		return logger.getDirectory();
	}
	
	public String getLogFile()
	{
		return logger.getFilePath();
	}
	
	/**
	 * Supplies values for the log name templates. AS4From gives the first From PartyId with ':'
	 * replaced by '_', or a random id when there is no party. MessageId (generated if empty) and
	 * receiptMessageId give the id without one leading '<' and one trailing '>', URL-encoded
	 * inside braces; '<a@b>' yields '{' + encoded 'a@b' + '}'. Other names return false.
	 */
	@Override
	public boolean appendIfMatch(StringBuffer sb, String param)
	{
		// Param may be As4From.
		if(param.equalsIgnoreCase("AS4From"))
		{
			if(fromParty.size() > 0)
			{
				sb.append(fromParty.getNameAt((0)).replace(":", "_"));
			}
			else
			{
				sb.append(WssUtils.generateId());
			}
			return true;
		}

		String messageIdToUse = null;
		if(param.equalsIgnoreCase("MessageId")) 
		{ 
			// Generate a message ID if not set already.
			if(TextCodec.isEmpty(this.messageId))
			{
				this.messageId = generateMessageId();
			}
			messageIdToUse = this.messageId;
		}
		if(param.equalsIgnoreCase("receiptMessageId")) 
		{ 
			messageIdToUse = this.receiptMessageId;
		}

		if(!TextCodec.isEmpty(messageIdToUse))
		{
			// The '<' check needs a non-empty id; the earlier isEmpty check guarantees one for the
			// '>' check as well.
			int start = 0, end = messageIdToUse.length() - 0;
			if(messageIdToUse.length() > 0 && messageIdToUse.charAt(0) == '<')
			{
				start++;
			}
			if(messageIdToUse.charAt(end - 1) == '>')
			{
				end--;
			}
			String messageId = messageIdToUse.substring(start, end);
			// Note: Unencoded values of MessageId can end up
			// containing chars which are invalid in paths.
			sb.append("{" + AggregateConfig.encodeForUrl(messageId) + "}"); 
			return true;
		}
		return false;
	}
	
	public String getTempDir()
	{
		return tempDir;
	}
	
	/**
	 * The directory the temporary files of a message are written to (the TempPath setting); empty
	 * keeps them in memory.
	 */
	public String getTempPath()
	{
		return tempPath;
	}
	
	public void setTempPath(String newVal)
	{
		tempPath = newVal;
	}
	
	public void setTempDir(String newVal)
	{
		tempDir = newVal;
	}
	
	public String getPullMessageId()
	{
		return pullMessageId;
	}
	
	public boolean isCompressXmlPayloads()
	{
		return compressXmlPayloads;
	}
	
	public void setCompressXmlPayloads(boolean newVal)
	{
		compressXmlPayloads = newVal;
	}
	
	public String getIdRight()
	{
		return idRight;
	}
	
	@Override
	public int getLogLevel()
	{
		return logLevel;
	}

	/**
	 * Only 0, 1 and 2 are accepted; anything else throws 1223. The parser is updated too, so both
	 * log at the same level.
	 */
	@Override
	public void setLogLevel(int newVal)
	{
		if(newVal < 0 || newVal > 2)
		{
			throw new SqlException(1223, "Only 0, 1 or 2 is valid for log level.");
		}
		logLevel = newVal;
		if(parser != null)
		{
			parser.setLogLevel(newVal);
		}
	}
	
	public void setRequireEncryption(boolean newVal)
	{
		requireEncryption = newVal;
	}
	
	public void setRequireSignature(boolean newVal)
	{
		requireSignature = newVal;
	}
	
	public void setExtraHeader(String newVal)
	{
		extraHeader = newVal;
	}
	
	public String getExtraHeader()
	{
		return extraHeader;
	}
	
	public void setKeyIdentifierType(int newVal)
	{
		keyIdentifierType = newVal;
	}
	
	public int getKeyIdentifierType()
	{
		return keyIdentifierType;
	}
	
	public void setEncryptionTokenRef(String newVal)
	{
		encryptionTokenRef = newVal;
	}
	
	public String getEncryptionTokenRef()
	{
		return encryptionTokenRef;
	}
	
	public boolean isUseNonce()
	{
		return useNonce;
	}
	
	public void setUseNonce(boolean newVal)
	{
		useNonce = newVal;
	}
}
