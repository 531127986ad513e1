package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The SOAP message security client of the attachment profiles. It writes a SOAP message, with its
 * attachments as a multipart/related message (SOAP with Attachments), and protects it with a
 * WS-Security header: an X.509 signature over the body, the header blocks named and the
 * attachments, XML encryption of the body content and the attachments under a key encrypted for
 * the recipient certificates, a username token and a timestamp. It reads such a message back:
 * it splits the MIME parts, decrypts what is encrypted for it and verifies the signature.
 * EbmsMessageComponent builds its ebMS messages on it; SoapSecurityFacade exposes it as a component.
 *
 * The owner given to the constructor gets the engine's events when it is a MessageCallback.
 *
 * Security tokens: a token format of 0 puts the certificate in a BinarySecurityToken that the
 * KeyInfo references, 1 names it by issuer and serial number, 2 by its subject key identifier.
 * With a BinarySecurityToken, key identifier type 0 carries the one certificate (X509v3) and 1 the
 * certificate chain (X509PKIPathv1).
 */
class SoapSecurityClient {
    static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    static final String WSU_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    static final String DS_NS = "http://www.w3.org/2000/09/xmldsig#";
    static final String XENC_NS = "http://www.w3.org/2001/04/xmlenc#";
    static final String XENC11_NS = "http://www.w3.org/2009/xmlenc11#";
    static final String SOAP11_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String SOAP12_NS = "http://www.w3.org/2003/05/soap-envelope";
    private static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";
    private static final String EXC_C14N = "http://www.w3.org/2001/10/xml-exc-c14n#";
    private static final String TOKEN_PROFILE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0";
    private static final String MESSAGE_SECURITY = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0";
    private static final String USERNAME_PROFILE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0";
    private static final String SWA = "http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1";
    private static final String RSA_15 = "http://www.w3.org/2001/04/xmlenc#rsa-1_5";
    private static final String RSA_OAEP_MGF1P = "http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p";
    private static final String RSA_OAEP = "http://www.w3.org/2009/xmlenc11#rsa-oaep";

    // the SOAP envelope part, the attachment parts after it and the boundary that separates them
    private MimePart bodyPart = new MimePart();
    private Vector partList = new Vector();
    private String boundaryId = "boundary" + Long.toHexString(System.nanoTime());

    /** True while the owner applies its defaults. */
    public boolean initializing = false;

    private MessageCallback owner = null;
    private final Object context;

    private FileLog logger = null;
    private String logOptions = "all";
    private int logLevel = 1;
    private String logComponentName = "soap";

    private String soapPrefix = "soapenv";
    private int soapVersion = 2;
    private String ebPrefix = "eb3";
    private String messagingHeader = "";
    private String messagingId = "";
    private String messagingPath = "/Envelope/Header/Messaging";
    private String extraHeader = "";
    private String signedHeaderXml = "";
    private String encryptedHeaderXml = "";
    private byte[] rootPart = null;
    private String tempPath = "";
    private int contentTransferEncoding = 4;
    private boolean enableSendingSoap = false;

    private CertificateHolder signingKey = new CertificateInfo();
    private CertificateHolder verifyingKey = new CertificateInfo();
    private CertificateHolder decryptionKey = new CertificateInfo();
    private Vector attachedCerts = new Vector();
    private Vector signerCaCerts = new Vector();
    private boolean verifySignerCertChain = false;

    private String signatureAlgorithm = "SHA256";
    private String referenceHashAlgorithm = "SHA256";
    private String digestAlgorithm = "SHA1";
    private String transformAlgorithm = "";
    private int bufferLimit = 4;
    private String encryptionAlgorithm = "AES128GCM";
    private boolean encryptionEnabled = true;
    private String keyEncryptionAlgorithm = RSA_OAEP;
    private String rsaHashAlgorithm = "SHA256";
    private String mgf1HashAlgorithm = "SHA256";
    private String oaepParams = "";
    private int signingTokenFormat = 0;
    private int encryptionTokenFormat = 0;
    private int keyIdentifierType = 0;
    private boolean buildInclusiveNamespaces = true;
    private boolean normalizeIssuerSubject = true;
    private boolean forceSigningCert = true;
    private boolean useEncryptionTokenRef = false;
    private String encryptionTokenRef = "";
    private boolean useNonce = true;
    private boolean enableTokenReferenceTokenType = false;
    private int ttl = 0;
    private boolean signTtl = false;
    private Vector wsseHeaderPayloadNodes = new Vector();
    private String username = "";
    private String password = "";
    private int passwordType = 0;
    private Vector debugSymmetricKeys = new Vector();

    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private String customHeaders = "";
    private String transportHeaders = "";

    // what was read or built
    private String messageText = "";
    private Document envelope = null;
    private String charset = "";
    private String securityPath = "";
    private boolean signed = false;
    private boolean encrypted = false;
    private boolean prepared = false;
    private boolean multipart = false;
    private String rootContentId = "";

    SoapSecurityClient(Object owner, Object context) {
        if (owner instanceof MessageCallback) {
            this.owner = (MessageCallback) owner;
        }
        this.context = context;
    }

    public MimePart getBodyPart() {
        return bodyPart;
    }

    public Vector getPartList() {
        return partList;
    }

    public String getBoundaryId() {
        return boundaryId;
    }

    /**
     * Reads the body of a decrypted attachment, which follows its headers in the stream, into the
     * part's work buffer.
     */
    static void readMimePart(MimePart part, InputStream in, TextBuffer errors) throws IOException {
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            part.writeBodyBytes(buffer, 0, n);
        }
    }

    // ---- logging -------------------------------------------------------------------------------

    public void setLogger(FileLog logger) {
        this.logger = logger;
    }

    /**
     * The kinds of entry written to the log files, separated by commas or spaces: "log" (the log
     * lines), "soap" (the SOAP envelope read or written), "mime" (the whole message read or
     * written), or "all".
     */
    public void setLogOptions(String value) {
        logOptions = value == null ? "" : value;
    }

    public boolean hasLogOption(String option) {
        String[] names = logOptions.toLowerCase().split("[,;\\s]+");
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals("all") || names[i].equalsIgnoreCase(option)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 0 logs errors, 1 adds information, 2 adds debug detail.
     */
    public void setLogLevel(int value) {
        logLevel = value;
    }

    /** The name log lines are marked with. */
    public void setLogComponentName(String value) {
        logComponentName = value == null ? "" : value;
    }

    private void log(int level, String message) {
        if (level > logLevel) {
            return;
        }
        String type = level == 0 ? "ERROR" : level == 1 ? "INFO" : "DEBUG";
        if (logger != null && hasLogOption("log")) {
            logger.writeString(".log", "[" + type + "]" + message + "\r\n");
        }
        if (owner != null) {
            owner.fireLogEvent(type, "[" + logComponentName + "]" + message);
        }
    }

    private void logData(String option, String extension, byte[] data) {
        if (logger != null && hasLogOption(option)) {
            logger.writeBytes(extension, data);
        }
    }

    // ---- settings --------------------------------------------------------------------------------

    public void setTempPath(String value) {
        tempPath = value == null ? "" : value;
    }

    public String getSoapPrefix() {
        return soapPrefix;
    }

    public void setSoapPrefix(String value) {
        soapPrefix = value == null || value.length() == 0 ? "soapenv" : value;
    }

    /** 1 writes SOAP 1.1, any other value SOAP 1.2. */
    public void setSoapVersion(int value) {
        soapVersion = value;
    }

    public void setEbPrefix(String value) {
        ebPrefix = value == null ? "" : value;
    }

    /** The ebMS Messaging header block, written first in the SOAP header and signed. */
    public void setMessagingHeader(String value) {
        messagingHeader = value == null ? "" : value;
    }

    /** The wsu:Id of the Messaging header block, by which the signature references it. */
    public void setMessagingId(String value) {
        messagingId = value == null ? "" : value;
    }

    /**
     * The path of the ebMS header block in a message read. A message counts as signed (isSigned)
     * only when its signature covers that block, when the message has one.
     */
    public void setMessagingPath(String value) {
        messagingPath = value == null ? "" : value;
    }

    /** Header blocks (XML) written into the SOAP header as they are. */
    public void setExtraHeader(String value) {
        extraHeader = value == null ? "" : value;
    }

    /**
     * Header blocks (XML) that an encode adds to the SOAP header and signs; after a decode, the
     * header blocks the signature covered.
     */
    public String getSignedHeaderXml() {
        return signedHeaderXml;
    }

    public void setSignedHeaderXml(String value) {
        signedHeaderXml = value == null ? "" : value;
    }

    /**
     * Header blocks (XML) that an encode adds to the SOAP header with their content encrypted;
     * after a decode, the header blocks whose content was decrypted.
     */
    public String getEncryptedHeaderXml() {
        return encryptedHeaderXml;
    }

    public void setEncryptedHeaderXml(String value) {
        encryptedHeaderXml = value == null ? "" : value;
    }

    /** The content of the SOAP body (an XML payload) of the message written. */
    public void setRootPart(byte[] value) {
        rootPart = value;
    }

    public void setContentTransferEncoding(int value) {
        contentTransferEncoding = value;
    }

    /**
     * Whether a message without attachments is written as a plain SOAP message; otherwise every
     * message is written as a multipart/related message.
     */
    public void setEnableSendingSoap(boolean value) {
        enableSendingSoap = value;
    }

    public CertificateHolder getSigningKey() {
        return signingKey;
    }

    /** The certificate with the private key the message is signed with. */
    public void setSigningKey(CertificateHolder value) {
        signingKey = value;
    }

    public CertificateHolder getVerifyingKey() {
        return verifyingKey;
    }

    /** The certificate a signature is verified with; without one, the certificate the message carries. */
    public void setVerifyingKey(CertificateHolder value) {
        verifyingKey = value;
    }

    public CertificateHolder getDecryptionKey() {
        return decryptionKey;
    }

    /** The certificate with the private key encrypted content is decrypted with. */
    public void setDecryptionKey(CertificateHolder value) {
        decryptionKey = value;
    }

    /** The recipient certificates (CertificateHolder entries) the content is encrypted for. */
    public Vector getAttachedCerts() {
        return attachedCerts;
    }

    public void setAttachedCerts(Vector value) {
        attachedCerts = value == null ? new Vector() : value;
    }

    /** The CA certificates (encoded text) a signer certificate chain is checked against. */
    public void setSignerCaCerts(Vector value) {
        signerCaCerts = value == null ? new Vector() : value;
    }

    public void setVerifySignerCertChain(boolean value) {
        verifySignerCertChain = value;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    /** The hash of the signature ("SHA256", "sha-1" and so on). */
    public void setSignatureAlgorithm(String value) {
        signatureAlgorithm = hashName(value);
    }

    public String getReferenceHashAlgorithm() {
        return referenceHashAlgorithm;
    }

    /** The hash of the digests of the signed parts. */
    public void setReferenceHashAlgorithm(String value) {
        referenceHashAlgorithm = hashName(value);
    }

    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    /** The hash of computeValue and of a username token's password digest. */
    public void setDigestAlgorithm(String value) {
        digestAlgorithm = hashName(value);
    }

    public String getTransformAlgorithm() {
        return transformAlgorithm;
    }

    /**
     * The transform (a canonicalization URI or name) applied to the signed elements; empty for
     * exclusive canonicalization.
     */
    public void setTransformAlgorithm(String value) {
        transformAlgorithm = value == null ? "" : value;
    }

    /**
     * The canonicalization of the SignedInfo: 0 C14N, 1 C14N with comments, 2 C14N 1.1, 3 C14N 1.1
     * with comments, 4 exclusive C14N, 5 exclusive C14N with comments.
     */
    public int getBufferLimit() {
        return bufferLimit;
    }

    public void setBufferLimit(int value) {
        bufferLimit = value;
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    /** The content cipher: 3DES, DES, AES128, AES192, AES256, AES128GCM, AES192GCM, AES256GCM or a URI. */
    public void setEncryptionAlgorithm(String value) {
        encryptionAlgorithm = value == null ? "" : value;
    }

    /** Whether encodeSoapMessage encrypts for the recipient certificates. */
    public void setEncryptionEnabled(boolean value) {
        encryptionEnabled = value;
    }

    /** The key transport algorithm URI (RSA 1.5 or RSA-OAEP). */
    public void setKeyEncryptionAlgorithm(String value) {
        keyEncryptionAlgorithm = value == null || value.length() == 0 ? RSA_OAEP : value;
    }

    /** The hash of RSA-OAEP. */
    public void setRsaHashAlgorithm(String value) {
        rsaHashAlgorithm = hashName(value);
    }

    /** The hash of the mask generation function of RSA-OAEP. */
    public void setMgf1HashAlgorithm(String value) {
        mgf1HashAlgorithm = hashName(value);
    }

    /** The RSA-OAEP parameters, in hex. */
    public void setOaepParams(String value) {
        oaepParams = value == null ? "" : value;
    }

    public void setSigningTokenFormat(int value) {
        signingTokenFormat = value;
    }

    public void setEncryptionTokenFormat(int value) {
        encryptionTokenFormat = value;
    }

    public int getKeyIdentifierType() {
        return keyIdentifierType;
    }

    public void setKeyIdentifierType(int value) {
        keyIdentifierType = value;
    }

    /** Whether exclusive canonicalization lists the prefixes in scope as inclusive namespaces. */
    public void setBuildInclusiveNamespaces(boolean value) {
        buildInclusiveNamespaces = value;
    }

    /** Whether an issuer name is written in RFC 2253 form rather than as the certificate gives it. */
    public void setNormalizeIssuerSubject(boolean value) {
        normalizeIssuerSubject = value;
    }

    /** Whether the signing certificate is put in the message even when the KeyInfo names it otherwise. */
    public void setForceSigningCert(boolean value) {
        forceSigningCert = value;
    }

    /** Whether the encrypted key names its key by the token encryptionTokenRef instead of the recipient certificate. */
    public void setUseEncryptionTokenRef(boolean value) {
        useEncryptionTokenRef = value;
    }

    /** The wsu:Id of a security token in the message that the encrypted key references. */
    public void setEncryptionTokenRef(String value) {
        encryptionTokenRef = value == null ? "" : value;
    }

    /** Whether a username token carries a nonce. */
    public void setUseNonce(boolean value) {
        useNonce = value;
    }

    /** Whether a security token reference names the type of the token it references. */
    public void setEnableTokenReferenceTokenType(boolean value) {
        enableTokenReferenceTokenType = value;
    }

    /** The minutes a message is valid for; more than 0 adds a timestamp. */
    public void setTtl(int value) {
        ttl = value;
    }

    /** Whether the timestamp is signed. */
    public void setSignTtl(boolean value) {
        signTtl = value;
    }

    public int getWsseHeaderPayloadNodesCount() {
        return wsseHeaderPayloadNodes.size();
    }

    public void setWsseHeaderPayloadNodesCount(int value) {
        wsseHeaderPayloadNodes.setSize(value);
    }

    /**
     * The elements (XML) of the security header besides those this engine writes or processes:
     * written into the header of a message written, and collected from the header of one read.
     */
    public String getWsseHeaderPayloadNode(int index) {
        if (index < 0 || index >= wsseHeaderPayloadNodes.size() || wsseHeaderPayloadNodes.get(index) == null) {
            return "";
        }
        return (String) wsseHeaderPayloadNodes.get(index);
    }

    public void setWsseHeaderPayloadNode(int index, String value) {
        if (index >= 0 && index < wsseHeaderPayloadNodes.size()) {
            wsseHeaderPayloadNodes.setElementAt(value, index);
        }
    }

    public String getUsername() {
        return username;
    }

    /** The user of the username token; empty for none. */
    public void setUsername(String value) {
        username = value == null ? "" : value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        password = value == null ? "" : value;
    }

    /** 0 sends the password as a digest, 1 as text. */
    public int getPasswordType() {
        return passwordType;
    }

    public void setPasswordType(int value) {
        passwordType = value;
    }

    /**
     * Applies a setting, "Name=Value". DebugSymmetricKey adds a content key (hex) that encrypted
     * content is decrypted with when the encrypted key cannot be.
     */
    public void applyConfig(String setting) {
        AttributeParser attr = new AttributeParser(setting);
        if (attr.matchesName("DebugSymmetricKey")) {
            if (!attr.isValueless() && attr.getValue().length() > 0) {
                debugSymmetricKeys.add(attr.getValue());
            }
        } else {
            throw new ApiException(202, "Unknown config setting: \"" + attr.getName() + "\".");
        }
    }

    /** The transport headers of the message read ("Name: value" lines), the Content-Type among them. */
    public void setCustomHeaders(String value) {
        customHeaders = value == null ? "" : value;
    }

    /**
     * The transport headers that go with the message written; they are logged in front of it.
     */
    public void parseContentType(String headers) {
        transportHeaders = headers == null ? "" : headers;
    }

    public void setInputStream(InputStream value) {
        inputStream = value;
    }

    public void setOutputStream(OutputStream value) {
        outputStream = value;
    }

    /** The charset of the message read, from its content type; empty when it names none. */
    public String getCharset() {
        return charset;
    }

    /** The digest of the text (UTF-8) with the digest algorithm, in Base64. */
    public String computeValue(String value) {
        return StringUtil.toBase64(digest(digestAlgorithm, StringUtil.stringToUtf8Bytes(value == null ? "" : value)));
    }

    // ---- state -----------------------------------------------------------------------------------

    /**
     * Drops the message read or built and its parts; the settings stay.
     */
    public void reset() {
        clearState();
        inputStream = null;
        outputStream = null;
        customHeaders = "";
        transportHeaders = "";
        messageText = "";
        envelope = null;
        charset = "";
        securityPath = "";
        signed = false;
        encrypted = false;
        wsseHeaderPayloadNodes.clear();
        debugSymmetricKeys.clear();
        rootPart = null;
    }

    /**
     * Releases the parts of the message and their buffers, so a message can be built again.
     */
    public void clearState() {
        for (int i = 0; i < partList.size(); i++) {
            ((MimePart) partList.get(i)).close();
        }
        partList.clear();
        bodyPart.close();
        bodyPart = new MimePart();
        prepared = false;
        multipart = false;
    }

    /** Closes the streams and drops the message. */
    public void close() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            throw new ApiException(e, 1224, "An I/O exception has occurred: " + ApiException.getMessageText(e));
        }
        reset();
    }

    public String getMessageText() {
        return messageText;
    }

    /** The markup inside the SOAP header of the message read; empty when it has none. */
    public String getHeaderXml() {
        if (envelope == null) {
            return "";
        }
        Element header = child(envelope.getDocumentElement(), "Header");
        if (header == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Node n = header.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                sb.append(WssUtils.serializeInScope((Element) n));
            }
        }
        return sb.toString();
    }

    /** The content of the SOAP body of the message read (after decryption), as UTF-8. */
    public byte[] getBodyBytes() {
        if (envelope == null) {
            return new byte[0];
        }
        Element body = child(envelope.getDocumentElement(), "Body");
        return StringUtil.stringToUtf8Bytes(body == null ? "" : contentOf(body).trim());
    }

    /** The MIME part that holds the SOAP envelope. */
    public MimePart getRootPart() {
        return bodyPart;
    }

    /** The attachment with this Content-ID, with or without angle brackets; null when none has it. */
    public MimePart getPartByContentId(String contentId) {
        if (contentId == null || contentId.length() == 0) {
            return null;
        }
        for (int i = 0; i < partList.size(); i++) {
            MimePart part = (MimePart) partList.get(i);
            if (part.getContentId().length() > 0 && part.contentIdMatches(contentId)) {
                return part;
            }
        }
        return null;
    }

    /** The path of the security header of the message read; empty when it has none. */
    public void readSecurityPath(TextBuffer out) {
        out.setText(securityPath);
    }

    public boolean isSigned() {
        return signed;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    // ---- reading -------------------------------------------------------------------------------

    /**
     * Reads the message from the input stream: a multipart/related message (by the Content-Type of
     * the transport headers, or of the headers the data starts with) is split into the SOAP part
     * and the attachments; any other data is the SOAP envelope itself.
     */
    public void readMessage() {
        clearState();
        messageText = "";
        envelope = null;
        charset = "";
        signed = false;
        encrypted = false;
        securityPath = "";
        if (inputStream == null) {
            throw new ApiException(1201, "There is no message to read.");
        }
        byte[] data;
        try {
            data = readAll(inputStream);
        } catch (IOException e) {
            throw new ApiException(e, 1224, "An I/O exception has occurred: " + ApiException.getMessageText(e));
        }
        log(2, "Read " + data.length + " bytes.");
        String contentType = headerValue(customHeaders, "Content-Type");
        if (contentType.length() == 0 && data.length > 0 && data[0] != '<') {
            // the data may start with its own MIME headers
            int end = headerEnd(data, 0);
            if (end > 0) {
                String headers = latin1(data, 0, end);
                if (headerValue(headers, "Content-Type").length() > 0 && headers.indexOf(':') > 0) {
                    contentType = headerValue(headers, "Content-Type");
                    data = slice(data, skipLineBreaks(data, end), data.length);
                }
            }
        }
        logData("mime", ".in", data);
        multipart = contentType.toLowerCase().startsWith("multipart/");
        byte[] soap = data;
        if (multipart) {
            String boundary = parameterOf(contentType, "boundary");
            if (boundary.length() == 0) {
                throw new ApiException(1201, "The multipart message has no boundary.");
            }
            String start = parameterOf(contentType, "start");
            List<byte[][]> parts = splitMultipart(data, boundary);
            if (parts.isEmpty()) {
                throw new ApiException(1201, "The multipart message has no parts.");
            }
            int root = 0;
            for (int i = 0; i < parts.size() && start.length() > 0; i++) {
                if (sameContentId(headerValue(latin1(parts.get(i)[0]), "Content-ID"), start)) {
                    root = i;
                }
            }
            for (int i = 0; i < parts.size(); i++) {
                MimePart part = i == root ? bodyPart : new MimePart();
                byte[] content = loadPart(part, latin1(parts.get(i)[0]), parts.get(i)[1]);
                if (i == root) {
                    soap = content;
                    contentType = part.getContentType();
                } else {
                    partList.add(part);
                }
            }
            rootContentId = bodyPart.getContentId();
        }
        charset = parameterOf(contentType, "charset");
        messageText = decodeText(soap, charset.length() > 0 ? charset : "UTF-8").trim();
        if (messageText.startsWith("\uFEFF")) {
            messageText = messageText.substring(1);
        }
        logData("soap", ".soap", StringUtil.stringToUtf8Bytes(messageText));
        envelope = WssUtils.parseDocument(messageText);
        Element root = envelope.getDocumentElement();
        if (!"Envelope".equals(WssUtils.localNameOf(root))) {
            throw new ApiException(1201, "The message is not a SOAP envelope.");
        }
        soapPrefix = root.getPrefix() == null ? "" : root.getPrefix();
        Element security = security(root);
        if (security != null) {
            securityPath = "/" + WssUtils.localNameOf(root) + "/Header/" + WssUtils.localNameOf(security);
        }
        log(1, "Read a message with " + partList.size() + " attachment(s).");
    }

    /**
     * Processes the security header of the message read, in the order of its elements: decrypts
     * what an encrypted key references, verifies the signature, checks the username token and the
     * timestamp, and collects the other elements. Header blocks that must be understood and that
     * nothing here processes go to the owner. The message text is then the decrypted message.
     */
    public void parseMessage() {
        processMessage(true, true);
    }

    private void processMessage(boolean verify, boolean decrypt) {
        if (envelope == null) {
            throw new ApiException(1201, "There is no message to parse.");
        }
        Element root = envelope.getDocumentElement();
        Element header = child(root, "Header");
        Element security = security(root);
        boolean changed = false;
        Vector tokens = new Vector();
        wsseHeaderPayloadNodes.clear();
        signed = false;
        encrypted = false;
        if (header != null) {
            checkMustUnderstand(header, security);
        }
        if (security != null) {
            List<Element> entries = elements(security);
            for (int i = 0; i < entries.size(); i++) {
                Element e = entries.get(i);
                String name = WssUtils.localNameOf(e);
                if (name.equals("BinarySecurityToken")) {
                    tokens.add(e);
                } else if (name.equals("EncryptedKey") && XENC_NS.equals(e.getNamespaceURI())) {
                    if (decrypt) {
                        decryptKey(e, tokens);
                        changed = true;
                    }
                } else if (name.equals("Signature") && DS_NS.equals(e.getNamespaceURI())) {
                    if (verify) {
                        verifySignature(e, tokens);
                    }
                } else if (name.equals("UsernameToken")) {
                    checkUsernameToken(e);
                } else if (name.equals("Timestamp")) {
                    checkTimestamp(e);
                } else if (name.equals("EncryptedData") && XENC_NS.equals(e.getNamespaceURI())) {
                    // decrypted through the encrypted key that lists it
                } else {
                    wsseHeaderPayloadNodes.add(WssUtils.serializeInScope(e));
                }
            }
        }
        if (decrypt && !encrypted && debugSymmetricKeys.size() > 0) {
            changed = decryptWithDebugKeys() || changed;
        }
        if (changed) {
            messageText = WssUtils.serializeNode(envelope);
            envelope = WssUtils.parseDocument(messageText);
        }
        log(1, "Processed the message: " + (signed ? "signed" : "not signed") + ", " + (encrypted ? "encrypted" : "not encrypted") + ".");
    }

    private void checkMustUnderstand(Element header, Element security) {
        List<Element> blocks = elements(header);
        for (int i = 0; i < blocks.size(); i++) {
            Element block = blocks.get(i);
            if (block == security || "Messaging".equals(WssUtils.localNameOf(block))) {
                continue;
            }
            String mu = attributeOf(block, "mustUnderstand");
            if (!mu.equals("1") && !mu.equalsIgnoreCase("true")) {
                continue;
            }
            String role = attributeOf(block, "role");
            if (role.length() == 0) {
                role = attributeOf(block, "actor");
            }
            boolean[] understood = new boolean[] { true };
            if (owner != null) {
                owner.onHeaders(WssUtils.localNameOf(block), new String[] { nullToEmpty(block.getNamespaceURI()), role },
                        WssUtils.serializeInScope(block), understood);
            }
            if (!understood[0]) {
                throw new ApiException(1225, "MustUnderstand: the header block " + WssUtils.localNameOf(block) + " is not understood.");
            }
        }
    }

    private void checkUsernameToken(Element token) {
        String user = textOf(child(token, "Username"));
        Element pw = child(token, "Password");
        String value = textOf(pw);
        String nonce = textOf(child(token, "Nonce"));
        String created = textOf(child(token, "Created"));
        boolean digestForm = pw != null && attributeOf(pw, "Type").endsWith("#PasswordDigest");
        if (username.length() == 0) {
            // nothing to check against: the token's user (and a text password) is kept
            username = user;
            password = digestForm ? "" : value;
            return;
        }
        boolean ok = user.equals(username) && (digestForm
                ? value.equals(passwordDigest(nonce.length() > 0 ? StringUtil.fromBase64(nonce) : new byte[0], created, password))
                : value.equals(password));
        if (!ok) {
            throw new ApiException(1229, "The username token of the message does not match.");
        }
        log(2, "The username token matches.");
    }

    private void checkTimestamp(Element timestamp) {
        String expires = textOf(child(timestamp, "Expires"));
        if (expires.length() == 0) {
            return;
        }
        try {
            if (java.time.Instant.parse(expires).isBefore(java.time.Instant.now())) {
                throw new ApiException(1226, "The message has expired (" + expires + ").");
            }
        } catch (java.time.format.DateTimeParseException e) {
            throw new ApiException(e, 1225, "Invalid timestamp: " + expires);
        }
    }

    // ---- decryption ------------------------------------------------------------------------------

    private void decryptKey(Element encryptedKey, Vector tokens) {
        String method = attributeOf(child(encryptedKey, "EncryptionMethod"), "Algorithm");
        Element keyInfo = child(encryptedKey, "KeyInfo");
        String[] id = certificateNamedBy(keyInfo, tokens);
        if (owner != null) {
            owner.onDecryptionCertificate(id[0], id[1], method, id[2].length() > 0 ? StringUtil.fromBase64(id[2]) : null);
        }
        PrivateKey key = decryptionKey == null ? null : decryptionKey.getPrivateKey();
        byte[] contentKey = null;
        if (key == null) {
            if (debugSymmetricKeys.size() == 0) {
                throw new ApiException(1236, "No decryption certificate is set.");
            }
        } else {
            try {
                Cipher cipher = keyTransportCipher(Cipher.DECRYPT_MODE, key, child(encryptedKey, "EncryptionMethod"), method);
                contentKey = cipher.doFinal(StringUtil.fromBase64(textOf(child(child(encryptedKey, "CipherData"), "CipherValue"))));
            } catch (ApiException e) {
                throw e;
            } catch (Exception e) {
                throw new ApiException(e, 1238, "Cannot decrypt the content key: " + ApiException.getMessageText(e));
            }
        }
        Element list = child(encryptedKey, "ReferenceList");
        List<Element> refs = list == null ? new ArrayList<Element>() : elements(list);
        for (int i = 0; i < refs.size(); i++) {
            String uri = attributeOf(refs.get(i), "URI");
            Element data = byId(envelope, uri.startsWith("#") ? uri.substring(1) : uri);
            if (data == null) {
                throw new ApiException(1232, "The encrypted data " + uri + " is not in the message.");
            }
            if (contentKey != null) {
                decryptData(data, contentKey);
            } else if (!decryptWithAnyDebugKey(data)) {
                throw new ApiException(1238, "Cannot decrypt " + uri + " with the debug keys.");
            }
        }
        encrypted = true;
    }

    private boolean decryptWithDebugKeys() {
        boolean any = false;
        List<Element> all = new ArrayList<Element>();
        collect(envelope.getDocumentElement(), XENC_NS, "EncryptedData", all);
        for (int i = 0; i < all.size(); i++) {
            if (decryptWithAnyDebugKey(all.get(i))) {
                any = true;
                encrypted = true;
            }
        }
        return any;
    }

    private boolean decryptWithAnyDebugKey(Element data) {
        for (int k = 0; k < debugSymmetricKeys.size(); k++) {
            try {
                TextBuffer key = new TextBuffer();
                BinaryUtils.appendHexString((String) debugSymmetricKeys.get(k), key);
                decryptData(data, key.getBytes());
                log(2, "Decrypted with debug key " + (k + 1) + ".");
                return true;
            } catch (ApiException e) {
                // the next key is tried
            }
        }
        return false;
    }

    /**
     * Decrypts one EncryptedData: an attachment it names by cid (its content is replaced and its
     * content type restored), or the element or content it stands for in the envelope.
     */
    private void decryptData(Element data, byte[] contentKey) {
        String algorithm = attributeOf(child(data, "EncryptionMethod"), "Algorithm");
        ByteBuffer2 key = new ByteBuffer2();
        key.setBytes(contentKey);
        Element cipherData = child(data, "CipherData");
        Element reference = child(cipherData, "CipherReference");
        try {
            if (reference != null) {
                String uri = attributeOf(reference, "URI");
                MimePart part = uri.startsWith("cid:") ? getPartByContentId(uri.substring(4)) : null;
                if (part == null) {
                    throw new ApiException(1232, "The encrypted attachment " + uri + " is not in the message.");
                }
                ByteArrayOutputStream plain = new ByteArrayOutputStream();
                WssUtils.decryptStream(new ByteArrayInputStream(partBytes(part)), plain, algorithm, key);
                setPartBytes(part, plain.toByteArray());
                String mimeType = attributeOf(data, "MimeType");
                if (mimeType.length() > 0) {
                    part.setContentType(mimeType);
                }
                log(2, "Decrypted attachment " + uri + ".");
            } else {
                byte[] cipherText = StringUtil.fromBase64(textOf(child(cipherData, "CipherValue")));
                String plain = WssUtils.decryptToString(cipherText, algorithm, key);
                replaceWithFragment(data, plain);
                log(2, "Decrypted " + attributeOf(data, "Id") + ".");
            }
        } catch (ApiException e) {
            throw e.getErrorCode() == 1232 ? e : new ApiException(e, 1238, "Decryption failed: " + e.getMessage());
        } catch (IOException e) {
            throw new ApiException(e, 1238, "Decryption failed: " + ApiException.getMessageText(e));
        }
    }

    /**
     * Puts the XML text in place of the node, parsed with the namespaces in scope there.
     */
    private void replaceWithFragment(Element node, String xml) {
        Element parent = (Element) node.getParentNode();
        StringBuilder wrapper = new StringBuilder("<w");
        Set<String> seen = new HashSet<String>();
        for (Node n = parent; n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode()) {
            NamedNodeMap attrs = n.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr a = (Attr) attrs.item(i);
                if (XMLNS_NS.equals(a.getNamespaceURI()) && seen.add(a.getName())) {
                    wrapper.append(' ').append(a.getName()).append("=\"").append(escapeAttribute(a.getValue())).append('"');
                }
            }
        }
        wrapper.append('>').append(xml).append("</w>");
        Element w = WssUtils.parseDocument(wrapper.toString()).getDocumentElement();
        for (Node c = w.getFirstChild(); c != null; c = c.getNextSibling()) {
            parent.insertBefore(envelope.importNode(c, true), node);
        }
        parent.removeChild(node);
        if (parent.getParentNode() != null && "Header".equals(WssUtils.localNameOf(parent.getParentNode()))) {
            encryptedHeaderXml += WssUtils.serializeInScope(parent);
        }
    }

    private Cipher keyTransportCipher(int mode, java.security.Key key, Element methodElement, String method) throws Exception {
        if (method.equalsIgnoreCase(RSA_15)) {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(mode, key);
            return cipher;
        }
        if (!method.equalsIgnoreCase(RSA_OAEP_MGF1P) && !method.equalsIgnoreCase(RSA_OAEP)) {
            throw new ApiException(1231, "Unsupported key encryption algorithm: " + method);
        }
        String digest = "SHA1";
        String mgf = "SHA1";
        byte[] params = new byte[0];
        if (methodElement != null) {
            TextBuffer name = new TextBuffer();
            String digestUri = attributeOf(child(methodElement, "DigestMethod"), "Algorithm");
            if (digestUri.length() > 0) {
                new XmlAlgorithmMap().mapDigestUri(digestUri, name);
                digest = name.length() > 0 ? name.getText() : digest;
            }
            String mgfUri = attributeOf(child(methodElement, "MGF"), "Algorithm");
            if (method.equalsIgnoreCase(RSA_OAEP) && mgfUri.length() > 0) {
                name.clear();
                new XmlAlgorithmMap().mapMgfUri(mgfUri, name);
                mgf = name.length() > 0 ? name.getText() : mgf;
            }
            String p = textOf(child(methodElement, "OAEPparams"));
            params = p.length() > 0 ? StringUtil.fromBase64(p) : params;
        }
        return oaepCipher(mode, key, digest, mgf, params);
    }

    private static Cipher oaepCipher(int mode, java.security.Key key, String digest, String mgf, byte[] params) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        OAEPParameterSpec spec = new OAEPParameterSpec(javaHash(digest), "MGF1", new MGF1ParameterSpec(javaHash(mgf)),
                params.length > 0 ? new PSource.PSpecified(params) : PSource.PSpecified.DEFAULT);
        cipher.init(mode, key, spec);
        return cipher;
    }

    // ---- signature verification -----------------------------------------------------------------

    private void verifySignature(Element signature, Vector tokens) {
        Element signedInfo = child(signature, "SignedInfo");
        if (signedInfo == null) {
            throw new ApiException(1225, "The signature has no SignedInfo.");
        }
        String[] id = certificateNamedBy(child(signature, "KeyInfo"), tokens);
        if (owner != null) {
            owner.onVerifyingCertificate(id[0], id[1], id[2], id[3]);
        }
        X509Certificate cert = verifyingKey == null ? null : verifyingKey.getX509Certificate();
        if (cert == null && id[3].length() > 0) {
            cert = certificateOf(StringUtil.fromBase64(id[3]));
        }
        if (cert == null) {
            throw new ApiException(1227, "No certificate to verify the signature with.");
        }
        if (verifySignerCertChain) {
            checkChain(cert);
        }
        StringBuilder covered = new StringBuilder();
        boolean messagingCovered = false;
        Element messaging = messagingPath.length() > 0 ? WssUtils.selectElement(envelope, messagingPath) : null;
        List<Element> refs = elements(signedInfo);
        for (int i = 0; i < refs.size(); i++) {
            Element ref = refs.get(i);
            if (!"Reference".equals(WssUtils.localNameOf(ref))) {
                continue;
            }
            String uri = attributeOf(ref, "URI");
            String hash = hashOfUri(attributeOf(child(ref, "DigestMethod"), "Algorithm"));
            String expected = textOf(child(ref, "DigestValue")).replaceAll("\\s", "");
            String actual;
            if (uri.startsWith("cid:")) {
                MimePart part = getPartByContentId(uri.substring(4));
                if (part == null) {
                    throw new ApiException(1232, "The signed attachment " + uri + " is not in the message.");
                }
                actual = attachmentDigest(part, hash, transformsOf(ref).contains(SWA + "#Attachment-Complete-Signature-Transform"));
            } else {
                Element target = byId(envelope, uri.startsWith("#") ? uri.substring(1) : uri);
                if (target == null) {
                    throw new ApiException(1232, "The signed element " + uri + " is not in the message.");
                }
                String[] c14n = referenceC14n(ref);
                actual = StringUtil.toBase64(digest(hash, StringUtil.stringToUtf8Bytes(
                        WssUtils.canonicalizeElement(target, c14n[0], c14n[1], false))));
                if (target == messaging) {
                    messagingCovered = true;
                }
                if (target.getParentNode() != null && "Header".equals(WssUtils.localNameOf(target.getParentNode()))) {
                    covered.append(WssUtils.serializeInScope(target));
                }
            }
            if (!actual.equals(expected)) {
                log(0, "The digest of " + uri + " does not match.");
                throw new ApiException(1230, "The signature does not verify: the digest of " + uri + " does not match.");
            }
        }
        Element c14nMethod = child(signedInfo, "CanonicalizationMethod");
        String canonical = WssUtils.canonicalizeElement(signedInfo, attributeOf(c14nMethod, "Algorithm"), inclusivePrefixesOf(c14nMethod), false);
        String method = attributeOf(child(signedInfo, "SignatureMethod"), "Algorithm");
        try {
            Signature verifier = Signature.getInstance(javaSignature(method));
            verifier.initVerify(cert.getPublicKey());
            verifier.update(StringUtil.stringToUtf8Bytes(canonical));
            if (!verifier.verify(StringUtil.fromBase64(textOf(child(signature, "SignatureValue")).replaceAll("\\s", "")))) {
                throw new ApiException(1230, "The signature value does not verify.");
            }
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException(e, 1230, "The signature cannot be verified: " + ApiException.getMessageText(e));
        }
        signedHeaderXml = covered.toString();
        signed = messaging == null || messagingCovered;
        log(1, "The signature verifies.");
    }

    private void checkChain(X509Certificate cert) {
        try {
            Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
            for (int i = 0; i < signerCaCerts.size(); i++) {
                X509Certificate ca = new CertificateHolder(String.valueOf(signerCaCerts.get(i))).getX509Certificate();
                if (ca != null) {
                    anchors.add(new TrustAnchor(ca, null));
                }
            }
            if (anchors.isEmpty()) {
                throw new ApiException(1229, "No CA certificate to check the signer certificate against.");
            }
            PKIXParameters params = new PKIXParameters(anchors);
            params.setRevocationEnabled(false);
            CertPathValidator.getInstance("PKIX").validate(
                    CertificateFactory.getInstance("X.509").generateCertPath(Collections.singletonList(cert)), params);
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException(e, 1229, "The signer certificate chain does not verify: " + ApiException.getMessageText(e));
        }
    }

    /**
     * What a KeyInfo says of its certificate: issuer, serial number (hex), subject key identifier
     * (Base64) and the certificate itself (Base64) when a token in the message carries it.
     */
    private String[] certificateNamedBy(Element keyInfo, Vector tokens) {
        String[] id = new String[] { "", "", "", "" };
        if (keyInfo == null) {
            return id;
        }
        Element str = child(keyInfo, "SecurityTokenReference");
        Element scope = str != null ? str : keyInfo;
        Element x509Data = child(scope, "X509Data");
        Element issuerSerial = x509Data == null ? null : child(x509Data, "X509IssuerSerial");
        if (issuerSerial != null) {
            id[0] = textOf(child(issuerSerial, "X509IssuerName"));
            String serial = textOf(child(issuerSerial, "X509SerialNumber"));
            id[1] = serial.length() > 0 ? new java.math.BigInteger(serial).toString(16).toUpperCase() : "";
        }
        Element keyId = child(scope, "KeyIdentifier");
        if (keyId != null) {
            id[2] = textOf(keyId);
        }
        Element reference = child(scope, "Reference");
        if (reference != null) {
            String uri = attributeOf(reference, "URI");
            Element token = byId(envelope, uri.startsWith("#") ? uri.substring(1) : uri);
            if (token != null && "BinarySecurityToken".equals(WssUtils.localNameOf(token))) {
                X509Certificate cert = tokenCertificate(token);
                if (cert != null) {
                    id[3] = StringUtil.toBase64(encodedOf(cert));
                    id[0] = cert.getIssuerX500Principal().getName();
                    id[1] = cert.getSerialNumber().toString(16).toUpperCase();
                }
            }
        }
        return id;
    }

    private X509Certificate tokenCertificate(Element token) {
        byte[] der = StringUtil.fromBase64(textOf(token).replaceAll("\\s", ""));
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            if (attributeOf(token, "ValueType").endsWith("#X509PKIPathv1")) {
                List certs = cf.generateCertPath(new ByteArrayInputStream(der), "PkiPath").getCertificates();
                return certs.isEmpty() ? null : (X509Certificate) certs.get(0);
            }
            return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            throw new ApiException(e, 1225, "The binary security token holds no certificate: " + ApiException.getMessageText(e));
        }
    }

    private static X509Certificate certificateOf(byte[] der) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            throw new ApiException(e, 1225, "Invalid certificate: " + ApiException.getMessageText(e));
        }
    }

    private static byte[] encodedOf(X509Certificate cert) {
        try {
            return cert.getEncoded();
        } catch (Exception e) {
            throw new ApiException(e, 1225, "Invalid certificate: " + ApiException.getMessageText(e));
        }
    }

    private static List<String> transformsOf(Element reference) {
        List<String> list = new ArrayList<String>();
        Element transforms = child(reference, "Transforms");
        if (transforms != null) {
            List<Element> all = elements(transforms);
            for (int i = 0; i < all.size(); i++) {
                list.add(attributeOf(all.get(i), "Algorithm"));
            }
        }
        return list;
    }

    /** The canonicalization a reference applies (its last transform) and its inclusive prefixes. */
    private static String[] referenceC14n(Element reference) {
        String method = EXC_C14N;
        String prefixes = "";
        Element transforms = child(reference, "Transforms");
        if (transforms != null) {
            List<Element> all = elements(transforms);
            for (int i = 0; i < all.size(); i++) {
                String algorithm = attributeOf(all.get(i), "Algorithm");
                if (algorithm.indexOf("c14n") >= 0) {
                    method = algorithm;
                    prefixes = inclusivePrefixesOf(all.get(i));
                }
            }
        }
        return new String[] { method, prefixes };
    }

    private static String inclusivePrefixesOf(Element method) {
        Element inclusive = method == null ? null : child(method, "InclusiveNamespaces");
        return inclusive == null ? "" : attributeOf(inclusive, "PrefixList");
    }

    // ---- writing ---------------------------------------------------------------------------------

    /** The Content-Type of the message written. */
    public void writeContentType(TextBuffer out) {
        prepare();
        out.setText(contentTypeOfMessage());
    }

    /** The message written, as a stream: the multipart/related message, or the SOAP envelope. */
    public InputStream getContentStream() {
        prepare();
        if (multipart) {
            return new MultipartBoundaryStream(this);
        }
        return new ByteArrayInputStream(StringUtil.stringToUtf8Bytes(messageText));
    }

    /** Writes the message to the output stream. */
    public void writeMessage() {
        prepare();
        if (outputStream == null) {
            throw new ApiException(1224, "No output stream is set.");
        }
        try {
            InputStream in = getContentStream();
            ByteArrayOutputStream copy = logger != null && hasLogOption("mime") ? new ByteArrayOutputStream() : null;
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                outputStream.write(buffer, 0, n);
                if (copy != null) {
                    copy.write(buffer, 0, n);
                }
            }
            outputStream.flush();
            if (copy != null) {
                logData("mime", ".out", StringUtil.stringToUtf8Bytes(transportHeaders + "\r\n"));
                logData("mime", ".out", copy.toByteArray());
            }
        } catch (IOException e) {
            throw new ApiException(e, 1224, "An I/O exception has occurred: " + ApiException.getMessageText(e));
        }
    }

    /** The SOAP envelope of the message written. */
    public String getSoapContent() {
        prepare();
        return messageText;
    }

    private String contentTypeOfMessage() {
        String soapType = soapVersion == 1 ? "text/xml" : "application/soap+xml";
        if (!multipart) {
            return soapType + "; charset=UTF-8";
        }
        return "multipart/related; boundary=\"" + boundaryId + "\"; type=\"" + soapType + "\"; start=\"<" + rootContentId + ">\"";
    }

    /**
     * Builds the message to write once: the envelope (the one read, or one built from the
     * messaging header, the extra header blocks and the root part), its security header as the
     * keys set ask, and the MIME part that holds it.
     */
    private void prepare() {
        if (prepared) {
            return;
        }
        boolean sign = hasPrivateKey(signingKey);
        boolean encrypt = attachedCerts.size() > 0;
        secure(envelope != null ? envelope : WssUtils.parseDocument(buildEnvelope()), sign, encrypt);
    }

    private void secure(Document doc, boolean sign, boolean encrypt) {
        envelope = doc;
        Element root = doc.getDocumentElement();
        String soapNs = nullToEmpty(root.getNamespaceURI());
        String prefix = root.getPrefix() == null ? "" : root.getPrefix();
        Element header = child(root, "Header");
        Element body = child(root, "Body");
        if (body == null) {
            throw new ApiException(1225, "The SOAP envelope has no Body.");
        }
        if (header == null) {
            header = doc.createElementNS(soapNs, prefix.length() > 0 ? prefix + ":Header" : "Header");
            root.insertBefore(header, body);
        }
        List<Element> signedBlocks = appendXml(header, signedHeaderXml);
        List<Element> encryptedBlocks = appendXml(header, encryptedHeaderXml);
        boolean needed = sign || encrypt || username.length() > 0 || ttl > 0 || wsseHeaderPayloadNodes.size() > 0;
        if (needed) {
            Element security = security(root);
            if (security == null) {
                security = doc.createElementNS(WSSE_NS, "wsse:Security");
                security.setAttributeNS(XMLNS_NS, "xmlns:wsse", WSSE_NS);
                security.setAttributeNS(XMLNS_NS, "xmlns:wsu", WSU_NS);
                security.setAttributeNS(soapNs, prefix.length() > 0 ? prefix + ":mustUnderstand" : "mustUnderstand",
                        SOAP11_NS.equals(soapNs) ? "1" : "true");
                header.appendChild(security);
            }
            String timestampId = "";
            if (ttl > 0) {
                timestampId = "TS-" + WssUtils.generateId().substring(1);
                appendXml(security, WssUtils.buildTimestamp(ttl, "wsu", timestampId));
            }
            if (username.length() > 0) {
                appendXml(security, usernameToken());
            }
            for (int i = 0; i < wsseHeaderPayloadNodes.size(); i++) {
                String node = (String) wsseHeaderPayloadNodes.get(i);
                if (node != null && node.trim().length() > 0) {
                    appendXml(security, node);
                }
            }
            if (sign) {
                sign(doc, security, body, signedBlocks, timestampId);
            }
            if (encrypt) {
                encrypt(doc, security, body, encryptedBlocks);
            }
        }
        messageText = WssUtils.serializeNode(doc);
        envelope = WssUtils.parseDocument(messageText);
        multipart = partList.size() > 0 || !enableSendingSoap;
        newBodyPart(soapVersion == 1);
        bodyPart.setEncoding(contentTransferEncoding);
        logData("soap", ".soap", StringUtil.stringToUtf8Bytes(messageText));
        prepared = true;
        log(1, "Built a message with " + partList.size() + " attachment(s)" + (sign ? ", signed" : "") + (encrypt ? ", encrypted" : "") + ".");
    }

    private String buildEnvelope() {
        String ns = soapVersion == 1 ? SOAP11_NS : SOAP12_NS;
        String p = soapPrefix;
        String body = rootPart == null ? "" : stripDeclaration(decodeText(rootPart, "UTF-8"));
        return "<" + p + ":Envelope xmlns:" + p + "=\"" + ns + "\"><" + p + ":Header>" + messagingHeader + extraHeader
                + "</" + p + ":Header><" + p + ":Body>" + body + "</" + p + ":Body></" + p + ":Envelope>";
    }

    private String usernameToken() {
        String created = WssUtils.currentUtcTime();
        byte[] nonce = useNonce ? CryptoFactory.randomBytes(16) : new byte[0];
        StringBuilder sb = new StringBuilder();
        sb.append("<wsse:UsernameToken wsu:Id=\"UT-").append(WssUtils.generateId().substring(1)).append("\">");
        sb.append("<wsse:Username>").append(escapeText(username)).append("</wsse:Username>");
        if (passwordType == 1) {
            sb.append("<wsse:Password Type=\"").append(USERNAME_PROFILE).append("#PasswordText\">").append(escapeText(password)).append("</wsse:Password>");
        } else {
            sb.append("<wsse:Password Type=\"").append(USERNAME_PROFILE).append("#PasswordDigest\">").append(passwordDigest(nonce, created, password)).append("</wsse:Password>");
        }
        if (nonce.length > 0) {
            sb.append("<wsse:Nonce EncodingType=\"").append(MESSAGE_SECURITY).append("#Base64Binary\">").append(StringUtil.toBase64(nonce)).append("</wsse:Nonce>");
        }
        sb.append("<wsu:Created>").append(created).append("</wsu:Created></wsse:UsernameToken>");
        return sb.toString();
    }

    /** Base64(digest(nonce + created + password)), the password digest of the username token profile. */
    private String passwordDigest(byte[] nonce, String created, String secret) {
        byte[] text = StringUtil.stringToUtf8Bytes(created + secret);
        byte[] all = new byte[nonce.length + text.length];
        System.arraycopy(nonce, 0, all, 0, nonce.length);
        System.arraycopy(text, 0, all, nonce.length, text.length);
        return StringUtil.toBase64(digest(digestAlgorithm, all));
    }

    private void sign(Document doc, Element security, Element body, List<Element> signedBlocks, String timestampId) {
        X509Certificate cert = signingKey.getX509Certificate();
        PrivateKey key = signingKey.getPrivateKey();
        if (cert == null || key == null) {
            throw new ApiException(1227, "The signing certificate has no private key.");
        }
        CertificateInfo certInfo = signingKey instanceof CertificateInfo ? (CertificateInfo) signingKey : new CertificateInfo(encodedOf(cert));
        String tokenId = "";
        if (signingTokenFormat == 0 || forceSigningCert) {
            tokenId = "X509-" + WssUtils.generateId().substring(1);
            appendXml(security, binarySecurityToken(tokenId, certInfo));
        }
        // the targets carry their ids before anything is digested
        List<String> ids = new ArrayList<String>();
        ids.add(ensureId(body, "Body"));
        Element messaging = messagingId.length() > 0 ? byId(doc, messagingId) : null;
        if (messaging != null) {
            ids.add(messagingId);
        }
        for (int i = 0; i < signedBlocks.size(); i++) {
            ids.add(ensureId(signedBlocks.get(i), "Header"));
        }
        if (signTtl && timestampId.length() > 0) {
            ids.add(timestampId);
        }
        String digestUri = uriOf(referenceHashAlgorithm);
        String transform = transformAlgorithm.length() > 0 ? c14nUri(transformAlgorithm) : EXC_C14N;
        Vector references = new Vector();
        for (int i = 0; i < ids.size(); i++) {
            Element target = byId(doc, ids.get(i));
            String prefixes = buildInclusiveNamespaces && transform.startsWith(EXC_C14N) ? prefixesInScope(target) : "";
            String value = StringUtil.toBase64(digest(referenceHashAlgorithm,
                    StringUtil.stringToUtf8Bytes(WssUtils.canonicalizeElement(target, transform, prefixes, false))));
            references.add(WssUtils.buildReference("#" + ids.get(i), transform, prefixes, digestUri, value));
        }
        for (int i = 0; i < partList.size(); i++) {
            MimePart part = (MimePart) partList.get(i);
            part.setTransformType(0);
            references.add(WssUtils.buildReference("cid:" + stripBrackets(part.getContentId()), SWA + "#Attachment-Content-Signature-Transform",
                    "", digestUri, attachmentDigest(part, referenceHashAlgorithm, false)));
        }
        String c14n = c14nUriOfMode(bufferLimit);
        String signedInfoPrefixes = buildInclusiveNamespaces && c14n.startsWith(EXC_C14N) ? prefixesInScope(security) : "";
        String keyInfo = keyInfo(signingTokenFormat, certInfo, tokenId);
        String signatureId = "SIG-" + WssUtils.generateId().substring(1);
        String method = signatureMethodUri(key);
        appendXml(security, WssUtils.buildSignedInfo(signatureId, c14n, signedInfoPrefixes, method, references, "", keyInfo));
        // the SignedInfo is signed as it stands in the document
        Element signature = byAttribute(security, "Id", signatureId);
        Element signedInfo = child(signature, "SignedInfo");
        String canonical = WssUtils.canonicalizeElement(signedInfo, c14n, signedInfoPrefixes, false);
        try {
            Signature signer = Signature.getInstance(javaSignature(method));
            signer.initSign(key);
            signer.update(StringUtil.stringToUtf8Bytes(canonical));
            child(signature, "SignatureValue").setTextContent(StringUtil.toBase64(signer.sign()));
        } catch (Exception e) {
            throw new ApiException(e, 1227, "Cannot sign the message: " + ApiException.getMessageText(e));
        }
        log(2, "Signed " + references.size() + " part(s).");
    }

    private void encrypt(Document doc, Element security, Element body, List<Element> encryptedBlocks) {
        String algorithm = encryptionUri(encryptionAlgorithm);
        ByteBuffer2 key = new ByteBuffer2();
        WssUtils.generateKeyForAlgorithm(algorithm, key);
        String keyId = "EK-" + WssUtils.generateId().substring(1);
        Vector dataIds = new Vector();
        List<String> attachmentData = new ArrayList<String>();
        try {
            for (int i = 0; i < partList.size(); i++) {
                MimePart part = (MimePart) partList.get(i);
                String dataId = "ED-" + WssUtils.generateId().substring(1);
                ByteArrayOutputStream cipherText = new ByteArrayOutputStream();
                WssUtils.encryptStream(new ByteArrayInputStream(partBytes(part)), cipherText, algorithm, key);
                attachmentData.add(WssUtils.buildAttachmentEncryptedData(dataId, algorithm, "#" + keyId, part.getContentType(),
                        "cid:" + stripBrackets(part.getContentId()), SWA + "#Attachment-Ciphertext-Transform", "wsse"));
                setPartBytes(part, cipherText.toByteArray());
                part.setContentType("application/octet-stream");
                dataIds.add(dataId);
            }
        } catch (IOException e) {
            throw new ApiException(e, 1224, "An I/O exception has occurred: " + ApiException.getMessageText(e));
        }
        List<Element> contents = new ArrayList<Element>(encryptedBlocks);
        if (elements(body).size() > 0 || textOf(body).length() > 0) {
            contents.add(body);
        }
        for (int i = 0; i < contents.size(); i++) {
            Element target = contents.get(i);
            String plain = contentOf(target);
            String dataId = "ED-" + WssUtils.generateId().substring(1);
            String value = StringUtil.toBase64(WssUtils.encryptToBytes(plain, algorithm, key));
            while (target.getFirstChild() != null) {
                target.removeChild(target.getFirstChild());
            }
            appendXml(target, WssUtils.buildEncryptedData(dataId, algorithm, "#" + keyId, value, "wsse"));
            dataIds.add(dataId);
        }
        // the encrypted keys come first, so that a reader decrypts before it verifies
        Node first = security.getFirstChild();
        for (int r = 0; r < attachedCerts.size(); r++) {
            CertificateHolder recipient = (CertificateHolder) attachedCerts.get(r);
            X509Certificate cert = recipient.getX509Certificate();
            if (cert == null) {
                throw new ApiException(1236, "Recipient certificate " + (r + 1) + " holds no certificate.");
            }
            CertificateInfo info = recipient instanceof CertificateInfo ? (CertificateInfo) recipient : new CertificateInfo(encodedOf(cert));
            String digestUri = uriOf(rsaHashAlgorithm);
            String method = keyEncryptionAlgorithm;
            if (method.equalsIgnoreCase(RSA_OAEP_MGF1P) && (!"SHA1".equals(mgf1HashAlgorithm)
                    || digestUri.endsWith("#sha384") || digestUri.endsWith("#sha512"))) {
                method = RSA_OAEP;
            }
            byte[] wrapped;
            try {
                Cipher cipher = method.equalsIgnoreCase(RSA_15) ? null
                        : oaepCipher(Cipher.ENCRYPT_MODE, cert.getPublicKey(), rsaHashAlgorithm,
                                method.equalsIgnoreCase(RSA_OAEP) ? mgf1HashAlgorithm : "SHA1", hexBytes(oaepParams));
                if (cipher == null) {
                    cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
                }
                wrapped = cipher.doFinal(key.getBytes());
            } catch (Exception e) {
                throw new ApiException(e, 1236, "Cannot encrypt the content key: " + ApiException.getMessageText(e));
            }
            String tokenId = "";
            String keyInfo;
            if (useEncryptionTokenRef && encryptionTokenRef.length() > 0) {
                keyInfo = "<ds:KeyInfo><wsse:SecurityTokenReference><wsse:Reference URI=\"#" + encryptionTokenRef + "\"/></wsse:SecurityTokenReference></ds:KeyInfo>";
            } else {
                if (encryptionTokenFormat == 0) {
                    tokenId = "X509-" + WssUtils.generateId().substring(1);
                    security.insertBefore(importXml(security, binarySecurityToken(tokenId, info)), first);
                }
                keyInfo = keyInfo(encryptionTokenFormat, info, tokenId);
            }
            String encryptedKey = WssUtils.buildEncryptedKey(r == 0 ? keyId : keyId + "-" + r,
                    method.equalsIgnoreCase(RSA_15) ? RSA_15 : method, digestUri, mgf1HashAlgorithm,
                    StringUtil.toBase64(wrapped), prefixed(dataIds, "#"), oaepParams, keyInfo);
            security.insertBefore(importXml(security, encryptedKey), first);
        }
        for (int i = 0; i < attachmentData.size(); i++) {
            security.insertBefore(importXml(security, attachmentData.get(i)), first);
        }
        log(2, "Encrypted " + dataIds.size() + " part(s) for " + attachedCerts.size() + " recipient(s).");
    }

    private String binarySecurityToken(String tokenId, CertificateInfo cert) {
        boolean path = keyIdentifierType == 1;
        String value;
        if (path) {
            try {
                List<X509Certificate> chain = new ArrayList<X509Certificate>();
                CertificateInfo[] all = cert.getChain();
                for (int i = 0; all != null && i < all.length; i++) {
                    chain.add(all[i].getX509Certificate());
                }
                if (chain.isEmpty()) {
                    chain.add(cert.getX509Certificate());
                }
                value = StringUtil.toBase64(CertificateFactory.getInstance("X.509").generateCertPath(chain).getEncoded("PkiPath"));
            } catch (Exception e) {
                throw new ApiException(e, 1227, "Cannot encode the certificate path: " + ApiException.getMessageText(e));
            }
        } else {
            value = StringUtil.toBase64(cert.getEncoded());
        }
        return WssUtils.buildBinarySecurityToken(tokenId, "wsse", "wsu", MESSAGE_SECURITY + "#Base64Binary",
                TOKEN_PROFILE + (path ? "#X509PKIPathv1" : "#X509v3"), value);
    }

    private String keyInfo(int tokenFormat, CertificateInfo cert, String tokenId) {
        int type = tokenFormat == 1 ? 0 : tokenFormat == 2 ? 2 : (keyIdentifierType == 1 ? 3 : 1);
        if (tokenId.length() == 0 && (type == 1 || type == 3)) {
            type = 0;
        }
        String text = WssUtils.buildKeyInfo(type, "KI-" + WssUtils.generateId().substring(1), "STR-" + WssUtils.generateId().substring(1),
                "wsse", "wsu", cert, "#" + tokenId, false, enableTokenReferenceTokenType);
        if (type == 0 && normalizeIssuerSubject) {
            text = text.replace("<ds:X509IssuerName>" + cert.getIssuerName() + "</ds:X509IssuerName>",
                    "<ds:X509IssuerName>" + escapeText(cert.getX509Certificate().getIssuerX500Principal().getName()) + "</ds:X509IssuerName>");
        }
        return text;
    }

    // ---- encode and decode of a message given on the input stream --------------------------------

    /** Reads the message on the input stream, adds the security header the settings ask for and writes it. */
    public void encodeSoapMessage() {
        encode(hasPrivateKey(signingKey), encryptionEnabled && attachedCerts.size() > 0);
    }

    /** As encodeSoapMessage, and signs the message in any case. */
    public void encodeSoapMessageAndSign() {
        if (!hasPrivateKey(signingKey)) {
            throw new ApiException(1227, "No signing certificate with a private key is set.");
        }
        encode(true, encryptionEnabled && attachedCerts.size() > 0);
    }

    /** As encodeSoapMessage, and encrypts the message in any case. */
    public void encodeSoapMessageEncrypted() {
        if (attachedCerts.size() == 0) {
            throw new ApiException(1236, "No recipient certificate is set.");
        }
        encode(hasPrivateKey(signingKey), true);
    }

    /** Reads the message on the input stream, decrypts and verifies it, and writes its SOAP envelope. */
    public void decodeSoapMessage() {
        decode(true, true, false);
    }

    /** As decodeSoapMessage, and writes the whole message: the envelope and its decrypted attachments. */
    public void decodeSoapMessageFull() {
        decode(true, true, true);
    }

    /** Reads the message on the input stream, decrypts it without verifying a signature, and writes its envelope. */
    public void decodeSoapMessageEncrypted() {
        decode(false, true, false);
    }

    private void encode(boolean sign, boolean encrypt) {
        readMessage();
        rootContentId = "";
        secure(envelope, sign, encrypt);
        // a message without attachments is written as the plain SOAP envelope it was read as
        multipart = partList.size() > 0;
        writeResult(multipart);
    }

    private void decode(boolean verify, boolean decrypt, boolean full) {
        readMessage();
        signedHeaderXml = "";
        encryptedHeaderXml = "";
        processMessage(verify, decrypt);
        if (full && partList.size() > 0) {
            newBodyPart(SOAP11_NS.equals(envelope.getDocumentElement().getNamespaceURI()));
            multipart = true;
        } else {
            multipart = false;
        }
        prepared = true;
        writeResult(multipart);
    }

    /** Puts the message text in a new root part, SOAP 1.1 or 1.2 by its content type, with its Content-ID. */
    private void newBodyPart(boolean soap11) {
        bodyPart.close();
        bodyPart = new MimePart();
        try {
            bodyPart.initContent(tempPath);
            bodyPart.writeRaw(StringUtil.stringToUtf8Bytes(messageText));
        } catch (IOException e) {
            throw new ApiException(e, 1224, "An I/O exception has occurred: " + ApiException.getMessageText(e));
        }
        bodyPart.setContentType((soap11 ? "text/xml" : "application/soap+xml") + "; charset=UTF-8");
        if (rootContentId.length() == 0) {
            rootContentId = "soappart-" + WssUtils.generateId().substring(1);
        }
        bodyPart.setContentId(rootContentId);
    }

    /**
     * Writes the result to the output stream, when one is set: a multipart message with its
     * Content-Type header in front, so that it can be read back without transport headers.
     */
    private void writeResult(boolean withHeaders) {
        prepared = true;
        if (outputStream == null) {
            return;
        }
        try {
            if (withHeaders) {
                outputStream.write(StringUtil.stringToUtf8Bytes("Content-Type: " + contentTypeOfMessage() + "\r\n\r\n"));
            }
        } catch (IOException e) {
            throw new ApiException(e, 1224, "An I/O exception has occurred: " + ApiException.getMessageText(e));
        }
        writeMessage();
    }

    // ---- attachments -----------------------------------------------------------------------------

    /**
     * The digest (Base64) of an attachment as the SwA profile takes it: its content (XML content
     * in exclusive canonical form), after its MIME headers for the complete transform.
     */
    private String attachmentDigest(MimePart part, String hash, boolean complete) {
        try {
            byte[] content = partBytes(part);
            if (MimePart.isXmlContent(mediaType(part.getContentType()))) {
                content = StringUtil.stringToUtf8Bytes(WssUtils.canonicalize(stripDeclaration(decodeText(content, "UTF-8")), "", EXC_C14N, "", false, false, false));
            }
            MessageDigest md = MessageDigest.getInstance(javaHash(hash));
            if (complete) {
                TextBuffer headers = new TextBuffer();
                part.writeHeaders(headers);
                md.update(headers.toBytes());
                md.update(new byte[] { 13, 10 });
            }
            return StringUtil.toBase64(md.digest(content));
        } catch (IOException e) {
            throw new ApiException(e, 1224, "An I/O exception has occurred: " + ApiException.getMessageText(e));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new ApiException(e, 1231, "Unsupported digest algorithm: " + hash);
        }
    }

    /**
     * The content of a part: a stream set on it is read into its buffer first.
     */
    private byte[] partBytes(MimePart part) throws IOException {
        if (part.getSourceStream() != null && part.getCurrentBuffer().isEmpty()) {
            byte[] data = readAll(part.getSourceStream());
            part.closeSourceStream();
            setPartBytes(part, data);
        }
        ByteBuilder content = new ByteBuilder();
        part.getCurrentBuffer().copyTo(content);
        return content.toByteArray();
    }

    private void setPartBytes(MimePart part, byte[] data) throws IOException {
        part.setCurrentBuffer(new TempFileBuffer(tempPath, ""));
        part.writeRaw(data);
    }

    /**
     * Fills a part read from a multipart message from its header block and body, and returns its
     * content (base64 content decoded).
     */
    private byte[] loadPart(MimePart part, String headers, byte[] body) {
        Vector lines = new Vector();
        MimeHeaders.parseHeaderLines(lines, headers);
        MimeHeaderList list = new MimeHeaderList();
        list.load(lines, true, true);
        part.setHeaders(list);
        byte[] content = body;
        if (headerValue(headers, "Content-Transfer-Encoding").trim().equalsIgnoreCase("base64")) {
            content = StringUtil.fromBase64(latin1(body).replaceAll("\\s", ""));
        }
        try {
            part.initContent(tempPath);
            setPartBytes(part, content);
        } catch (IOException e) {
            throw new ApiException(e, 1224, "An I/O exception has occurred: " + ApiException.getMessageText(e));
        }
        return content;
    }

    /** The parts of a multipart body: header block and content of each. */
    private static List<byte[][]> splitMultipart(byte[] data, String boundary) {
        List<byte[][]> parts = new ArrayList<byte[][]>();
        byte[] delimiter = latin1Bytes("--" + boundary);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int after = pos + delimiter.length;
            if (after + 1 < data.length && data[after] == '-' && data[after + 1] == '-') {
                break;
            }
            int start = lineEnd(data, after);
            if (start < 0) {
                break;
            }
            int next = indexOf(data, delimiter, start);
            while (next > 0 && data[next - 1] != '\n') {
                next = indexOf(data, delimiter, next + 1);
            }
            int end = next < 0 ? data.length : next - 1;
            if (end > start && data[end - 1] == '\r') {
                end--;
            }
            int headerStop = headerEnd(data, start);
            int contentStart = headerStop < 0 || headerStop > end ? start : skipLineBreaks(data, headerStop);
            String headerText = headerStop < 0 || headerStop > end ? "" : latin1(data, start, headerStop);
            parts.add(new byte[][] { latin1Bytes(headerText), slice(data, Math.min(contentStart, end), end) });
            pos = next;
        }
        return parts;
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static boolean hasPrivateKey(CertificateHolder key) {
        return key != null && key.getX509Certificate() != null && key.getPrivateKey() != null;
    }

    private static Element security(Element envelopeElement) {
        Element header = child(envelopeElement, "Header");
        if (header == null) {
            return null;
        }
        for (Node n = header.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && "Security".equals(WssUtils.localNameOf(n))
                    && WSSE_NS.equals(n.getNamespaceURI())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element child(Element parent, String localName) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(WssUtils.localNameOf(n))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static List<Element> elements(Element parent) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static void collect(Element e, String ns, String localName, List<Element> out) {
        if (localName.equals(WssUtils.localNameOf(e)) && ns.equals(e.getNamespaceURI())) {
            out.add(e);
            return;
        }
        List<Element> children = elements(e);
        for (int i = 0; i < children.size(); i++) {
            collect(children.get(i), ns, localName, out);
        }
    }

    private static String textOf(Element e) {
        return e == null ? "" : e.getTextContent().trim();
    }

    /** The value of an attribute by its local name, in any namespace; "" when there is none. */
    private static String attributeOf(Element e, String localName) {
        if (e == null) {
            return "";
        }
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            if (!XMLNS_NS.equals(a.getNamespaceURI()) && localName.equals(WssUtils.localNameOf(a))) {
                return a.getValue();
            }
        }
        return "";
    }

    /** The element whose Id (wsu:Id, Id, ID or xml:id) is the one given. */
    private static Element byId(Document doc, String id) {
        return id.length() == 0 ? null : byAttribute(doc.getDocumentElement(), "Id", id);
    }

    private static Element byAttribute(Element e, String localName, String value) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            if (value.equals(a.getValue()) && WssUtils.localNameOf(a).equalsIgnoreCase(localName)) {
                return e;
            }
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element found = byAttribute((Element) n, localName, value);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String ensureId(Element e, String prefix) {
        String id = attributeOf(e, "Id");
        if (id.length() > 0) {
            return id;
        }
        id = prefix + "-" + WssUtils.generateId().substring(1);
        e.setAttributeNS(XMLNS_NS, "xmlns:wsu", WSU_NS);
        e.setAttributeNS(WSU_NS, "wsu:Id", id);
        return id;
    }

    /** The prefixes in scope at an element that are declared above it, for an InclusiveNamespaces list. */
    private static String prefixesInScope(Element e) {
        Set<String> prefixes = new TreeSet<String>();
        for (Node n = e.getParentNode(); n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode()) {
            NamedNodeMap attrs = n.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr a = (Attr) attrs.item(i);
                if (XMLNS_NS.equals(a.getNamespaceURI()) && a.getName().startsWith("xmlns:")) {
                    prefixes.add(a.getLocalName());
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String p : prefixes) {
            sb.append(sb.length() > 0 ? " " : "").append(p);
        }
        return sb.toString();
    }

    /** The markup inside an element, each child element with the namespaces in scope on it. */
    private static String contentOf(Element e) {
        StringBuilder sb = new StringBuilder();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                sb.append(WssUtils.serializeInScope((Element) n));
            } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                sb.append(escapeText(n.getNodeValue()));
            }
        }
        return sb.toString();
    }

    /** Appends the elements of an XML fragment to an element; returns them. */
    private List<Element> appendXml(Element parent, String xml) {
        List<Element> added = new ArrayList<Element>();
        if (xml == null || xml.trim().length() == 0) {
            return added;
        }
        Element w = WssUtils.parseDocument(wrap(xml)).getDocumentElement();
        for (Node c = w.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE) {
                Element imported = (Element) parent.getOwnerDocument().importNode(c, true);
                declareNamespaces(imported);
                parent.appendChild(imported);
                added.add(imported);
            }
        }
        return added;
    }

    private Element importXml(Element parent, String xml) {
        Element w = WssUtils.parseDocument(wrap(xml)).getDocumentElement();
        for (Node c = w.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE) {
                Element imported = (Element) parent.getOwnerDocument().importNode(c, true);
                declareNamespaces(imported);
                return imported;
            }
        }
        throw new ApiException(1225, "No element in the fragment.");
    }

    private static String wrap(String xml) {
        return "<w xmlns:wsse=\"" + WSSE_NS + "\" xmlns:wsu=\"" + WSU_NS + "\" xmlns:ds=\"" + DS_NS + "\" xmlns:xenc=\"" + XENC_NS
                + "\" xmlns:ec=\"" + EXC_C14N + "\">" + xml + "</w>";
    }

    /**
     * Puts a declaration for the namespace of every element and attribute of a fragment that
     * lacks one on the fragment's top element, so that the canonical form of any part of it is
     * the same before and after the document is written and read again.
     */
    private static void declareNamespaces(Element top) {
        List<Element> all = new ArrayList<Element>();
        collectAll(top, all);
        for (int i = 0; i < all.size(); i++) {
            Element e = all.get(i);
            declare(top, e, e.getPrefix(), e.getNamespaceURI());
            NamedNodeMap attrs = e.getAttributes();
            for (int j = 0; j < attrs.getLength(); j++) {
                Attr a = (Attr) attrs.item(j);
                if (a.getPrefix() != null && !XMLNS_NS.equals(a.getNamespaceURI()) && !"xml".equals(a.getPrefix())) {
                    declare(top, e, a.getPrefix(), a.getNamespaceURI());
                }
            }
        }
    }

    private static void declare(Element top, Element at, String prefix, String uri) {
        if (uri == null) {
            return;
        }
        String name = prefix == null || prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix;
        for (Node n = at; n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode()) {
            if (((Element) n).hasAttribute(name)) {
                return;
            }
            if (n == top) {
                break;
            }
        }
        top.setAttributeNS(XMLNS_NS, name, uri);
    }

    private static void collectAll(Element e, List<Element> out) {
        out.add(e);
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                collectAll((Element) n, out);
            }
        }
    }

    private static Vector prefixed(Vector ids, String prefix) {
        Vector list = new Vector();
        for (int i = 0; i < ids.size(); i++) {
            list.add(prefix + ids.get(i));
        }
        return list;
    }

    /** "SHA256" for "sha-256", "SHA256" or a digest URI. */
    private static String hashName(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        if (value.indexOf('#') >= 0) {
            return hashOfUri(value);
        }
        return value.replace("-", "").toUpperCase();
    }

    private static String hashOfUri(String uri) {
        TextBuffer name = new TextBuffer();
        new XmlAlgorithmMap().mapDigestUri(uri, name);
        if (name.length() == 0 && uri.toLowerCase().endsWith("#md5")) {
            return "MD5";
        }
        if (name.length() == 0) {
            throw new ApiException(1231, "Unsupported digest algorithm: " + uri);
        }
        return name.getText();
    }

    /** The Java name of a hash: "SHA-256" for "SHA256". */
    private static String javaHash(String name) {
        String n = hashName(name);
        return n.startsWith("SHA") ? "SHA-" + n.substring(3) : n;
    }

    private static byte[] digest(String hash, byte[] data) {
        try {
            return MessageDigest.getInstance(javaHash(hash)).digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new ApiException(e, 1231, "Unsupported digest algorithm: " + hash);
        }
    }

    private static String uriOf(String hash) {
        TextBuffer uri = new TextBuffer();
        new XmlAlgorithmMap().toDigestUri(hashName(hash), uri);
        if (uri.length() == 0) {
            throw new ApiException(1231, "Unsupported digest algorithm: " + hash);
        }
        return uri.getText();
    }

    private String signatureMethodUri(PrivateKey key) {
        String hash = hashName(signatureAlgorithm);
        if ("EC".equals(key.getAlgorithm())) {
            return "http://www.w3.org/2001/04/xmldsig-more#ecdsa-" + hash.toLowerCase();
        }
        TextBuffer uri = new TextBuffer();
        new XmlAlgorithmMap().toSignatureUri(hash, uri);
        if (uri.length() == 0) {
            throw new ApiException(1231, "Unsupported signature algorithm: " + signatureAlgorithm);
        }
        return uri.getText();
    }

    /** The Java signature algorithm of a signature method URI: "SHA256withRSA" for rsa-sha256. */
    private static String javaSignature(String uri) {
        String name = uri.substring(uri.indexOf('#') + 1).toLowerCase();
        int dash = name.indexOf('-');
        if (dash < 0) {
            throw new ApiException(1231, "Unsupported signature method: " + uri);
        }
        String type = name.substring(0, dash);
        String hash = name.substring(dash + 1).toUpperCase();
        if (type.equals("rsa")) {
            return hash + "withRSA";
        }
        if (type.equals("ecdsa")) {
            return hash + "withECDSAinP1363Format";
        }
        throw new ApiException(1231, "Unsupported signature method: " + uri);
    }

    private static String c14nUriOfMode(int mode) {
        String[] uris = { "http://www.w3.org/TR/2001/REC-xml-c14n-20010315", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
                "http://www.w3.org/2006/12/xml-c14n11", "http://www.w3.org/2006/12/xml-c14n11#WithComments", EXC_C14N, EXC_C14N + "WithComments" };
        return mode >= 0 && mode < uris.length ? uris[mode] : EXC_C14N;
    }

    private static String c14nUri(String value) {
        TextBuffer uri = new TextBuffer();
        uri.assign(value);
        new XmlAlgorithmMap().toC14nUri(value, uri);
        return uri.getText();
    }

    /** The URI of a content cipher named by its short name, or the URI itself. */
    private static String encryptionUri(String name) {
        String n = name == null ? "" : name.replace("-", "").replace("_", "").toUpperCase();
        if (n.equals("3DES") || n.equals("TRIPLEDES")) {
            return "http://www.w3.org/2001/04/xmlenc#tripledes-cbc";
        }
        if (n.equals("DES")) {
            return "http://www.w3.org/2001/04/xmlenc#des-cbc";
        }
        if (n.matches("AES(128|192|256)")) {
            return "http://www.w3.org/2001/04/xmlenc#aes" + n.substring(3) + "-cbc";
        }
        if (n.matches("AES(128|192|256)GCM")) {
            return "http://www.w3.org/2009/xmlenc11#aes" + n.substring(3, 6) + "-gcm";
        }
        if (name != null && name.indexOf("://") > 0) {
            return name;
        }
        throw new ApiException(1231, "Unsupported encryption algorithm: " + name);
    }

    private static byte[] hexBytes(String hex) {
        if (hex == null || hex.length() == 0) {
            return new byte[0];
        }
        TextBuffer out = new TextBuffer();
        BinaryUtils.appendHexString(hex, out);
        return out.getBytes();
    }

    /** The value of a header among "Name: value" lines (folded lines joined); "" when absent. */
    private static String headerValue(String headers, String name) {
        String[] lines = (headers == null ? "" : headers).replaceAll("\r?\n[ \t]+", " ").split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0 && lines[i].substring(0, colon).trim().equalsIgnoreCase(name)) {
                return lines[i].substring(colon + 1).trim();
            }
        }
        return "";
    }

    /** A parameter of a header value ("boundary" of a content type), unquoted; "" when absent. */
    private static String parameterOf(String value, String name) {
        String[] params = value.split(";");
        for (int i = 1; i < params.length; i++) {
            int eq = params[i].indexOf('=');
            if (eq > 0 && params[i].substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = params[i].substring(eq + 1).trim();
                return v.length() > 1 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return "";
    }

    private static String mediaType(String contentType) {
        int semi = contentType.indexOf(';');
        return (semi < 0 ? contentType : contentType.substring(0, semi)).trim();
    }

    private static boolean sameContentId(String a, String b) {
        return stripBrackets(a).equalsIgnoreCase(stripBrackets(b));
    }

    private static String stripBrackets(String id) {
        String s = id == null ? "" : id.trim();
        if (s.startsWith("<")) {
            s = s.substring(1);
        }
        if (s.endsWith(">")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    private static String stripDeclaration(String xml) {
        String s = xml.trim();
        if (s.startsWith("\uFEFF")) {
            s = s.substring(1);
        }
        if (s.startsWith("<?xml")) {
            int end = s.indexOf("?>");
            s = end < 0 ? s : s.substring(end + 2).trim();
        }
        return s;
    }

    private static String escapeText(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String escapeAttribute(String s) {
        return escapeText(s).replace("\"", "&quot;");
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String decodeText(byte[] data, String charsetName) {
        try {
            return new String(data, charsetName);
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(data, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static String latin1(byte[] data) {
        return latin1(data, 0, data.length);
    }

    private static String latin1(byte[] data, int from, int to) {
        return new String(data, from, to - from, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static byte[] latin1Bytes(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static byte[] slice(byte[] data, int from, int to) {
        byte[] out = new byte[Math.max(0, to - from)];
        System.arraycopy(data, from, out, 0, out.length);
        return out;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The position after the line break that ends the line at pos; -1 when there is none. */
    private static int lineEnd(byte[] data, int pos) {
        for (int i = pos; i < data.length; i++) {
            if (data[i] == '\n') {
                return i + 1;
            }
        }
        return -1;
    }

    /** Where the header block that starts at pos ends (before its empty line); -1 when none ends. */
    private static int headerEnd(byte[] data, int pos) {
        for (int i = pos; i < data.length; i++) {
            if (data[i] == '\n' && (i + 1 < data.length && data[i + 1] == '\n'
                    || i + 2 < data.length && data[i + 1] == '\r' && data[i + 2] == '\n')) {
                return i + 1;
            }
            if (i == pos && (data[i] == '\n' || data[i] == '\r')) {
                return pos;
            }
        }
        return -1;
    }

    private static int skipLineBreaks(byte[] data, int pos) {
        int p = pos;
        if (p < data.length && data[p] == '\r') {
            p++;
        }
        if (p < data.length && data[p] == '\n') {
            p++;
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
