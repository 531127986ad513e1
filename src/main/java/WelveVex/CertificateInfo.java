package WelveVex;

/**
 * A certificate: the key material of CertificateHolder under the name the certificate settings of the
 * components use, with the same constructors.
 */
public class CertificateInfo extends CertificateHolder {

    /** The subject alternative names that were set; null while none were set. */
    private String san = null;
    /** The SHA-256 fingerprint that was set; null while none was set. */
    private String fingerprintSha256 = null;

    public CertificateInfo() {
        super();
    }

    public CertificateInfo(String encodedText) {
        super(encodedText);
    }

    public CertificateInfo(byte[] encoded) {
        super(encoded);
    }

    public CertificateInfo(int storeType, String store, String storePassword, String subject) {
        super(storeType, store, storePassword, subject);
    }

    public CertificateInfo(int storeType, String store, String storePassword, String subject, String configuration) {
        super(storeType, store, storePassword, subject, configuration);
    }

    public CertificateInfo(int storeType, String store, String storePassword, byte[] encoded) {
        super(storeType, store, storePassword, encoded);
    }

    public CertificateInfo(int storeType, byte[] storeBlob, String storePassword, String subject) {
        super(storeType, storeBlob, storePassword, subject);
    }

    public CertificateInfo(int storeType, byte[] storeBlob, String storePassword, String subject, String configuration) {
        super(storeType, storeBlob, storePassword, subject, configuration);
    }

    public CertificateInfo(int storeType, byte[] storeBlob, String storePassword, byte[] encoded) {
        super(storeType, storeBlob, storePassword, encoded);
    }

    /** The certificate of the given key material, with its store, private key and properties. */
    public CertificateInfo(CertificateHolder source) {
        super(source);
    }

    /**
     * True when the store gave a private key with the certificate.
     */
    public boolean isPrivate() {
        return hasPrivateKey();
    }

    /**
     * The file the certificate store is read from (see setFile).
     */
    public String getFile() {
        return getStorePath();
    }

    /**
     * The distinguished name of the subject.
     */
    public String getDn() {
        return getSubjectDn();
    }

    /**
     * The subject alternative names that were set, else those of the certificate, separated by
     * commas.
     */
    public String getSan() {
        return san != null ? san : getSubjectAltNames();
    }

    public void setSan(String value) {
        san = value;
    }

    /**
     * The store type (see CertificateHolder for the codes).
     */
    public int getStoreKind() {
        return getStoreType();
    }

    public void setStoreKind(int value) {
        setStoreType(value);
    }

    /**
     * The alias of the store entry the certificate was read from.
     */
    public String getStoreAlias() {
        return getAlias();
    }

    /**
     * The subject of the certificate the store gave.
     */
    public String getStoreSubject() {
        return getSubject();
    }

    /**
     * The serial number, in hex, of the certificate the store gave.
     */
    public String getStoreSerial() {
        return getSerialNumber();
    }

    /**
     * The SHA-1 thumbprint of the certificate the store gave.
     */
    public String getStoreThumb() {
        return getThumbprint();
    }

    /**
     * The hash that was set, else the thumbprint of the certificate.
     */
    public String getStoreHash() {
        return getHash();
    }

    public void setStoreHash(String value) {
        setHash(value);
    }

    public int getStoreFlags() {
        return getFlags();
    }

    public void setStoreFlags(int value) {
        setFlags(value);
    }

    // ---- the names the SSH reverse tunnel component (SshClientWrapper) uses for its certificates

    private String agentPassphrase = "";
    private String authHost = "";
    private int authPort = 0;

    /** The public key in hex. */
    public String getPublicKeyData() {
        return getPublicKeyInfo();
    }

    /** The store password. */
    public String getPrivateKeyPassphrase() {
        return getStorePassword();
    }

    public void setPrivateKeyPassphrase(String value) {
        setStorePassword(value);
    }

    /** The store entry the key was taken from. */
    public String getPrivateKeyName() {
        return getAlias();
    }

    public String getKeyAlgorithm() {
        return getPublicKeyAlgorithm();
    }

    public String getKeyComment() {
        return getComment();
    }

    public void setKeyComment(String value) {
        setComment(value);
    }

    public String getKeyFingerprint() {
        return getFingerprint();
    }

    /** The algorithm the certificate is signed with. */
    public String getCipherList() {
        return getSignature();
    }

    /** Whether the store gave a private key. */
    public boolean isAgentEnabled() {
        return hasPrivateKey();
    }

    /** The issuer. */
    public String getAgentName() {
        return getIssuer();
    }

    /** The serial number. */
    public String getAgentId() {
        return getSerialNumber();
    }

    /** The file the store is read from. */
    public String getAgentPath() {
        return getStorePath();
    }

    public void setAgentPath(String value) {
        setStorePath(value);
    }

    /** The certificate's version. */
    public int getAgentPort() {
        return getVersion();
    }

    /** The subject alternative names. */
    public String getAgentUser() {
        return getSan();
    }

    /** The SHA-1 thumbprint. */
    public String getAgentPassword() {
        return getThumbprint();
    }

    /** The encoded certificate. */
    public byte[] getAgentKey() {
        return getEncoded();
    }

    public void setAgentKey(byte[] value) {
        setEncoded(value);
    }

    /** A passphrase kept with the certificate. */
    public String getAgentPassphrase() {
        return agentPassphrase;
    }

    public void setAgentPassphrase(String value) {
        agentPassphrase = value == null ? "" : value;
    }

    /** A host kept with the certificate. */
    public String getAuthHost() {
        return authHost;
    }

    public void setAuthHost(String value) {
        authHost = value == null ? "" : value;
    }

    /** A port kept with the certificate. */
    public int getAuthPort() {
        return authPort;
    }

    public void setAuthPort(int value) {
        authPort = value;
    }

    /** The subject. */
    public String getAuthUser() {
        return getSubject();
    }

    /** The SHA-256 thumbprint. */
    public String getAuthPassword() {
        return getThumbprintSha256();
    }

    /** The private key, PKCS#8, in base64. */
    public String getAuthKey() {
        return getPrivateKeyText();
    }

    /** The key usages. */
    public String getAuthKeyName() {
        return getUsageText();
    }

    /** The private key, PKCS#8 encoded, in hex; "" when there is none. */
    public String getAuthKeyBytes() {
        byte[] key = getPrivateKeyBytes();
        return key == null ? "" : TextCodec.toHex(key);
    }

    /** The file the store is read from. */
    public String getAuthFilePath() {
        return getStorePath();
    }

    public void setAuthKeyPath(String value) {
        setStorePath(value);
    }

    // ---- the certificate settings of HtmlMailClient ----------------------------------------------

    /** External information kept with the certificate; null while none was set. */
    private String info = null;
    /** The preferred key type when the store is searched for a signing certificate. */
    private int signingKeyType = 0;
    /** The signer that was set; null while none was set. */
    private String signer = null;

    public String getInfo() {
        return info != null ? info : "";
    }

    public void setInfo(String value) {
        info = value;
    }

    /**
     * The key type preferred when the store is searched for a signing certificate (the codes of
     * getKeyType: 1 RSA, 2 DSA, 3 EC; 0 any).
     */
    public int getSigningKeyType() {
        return signingKeyType;
    }

    public void setSigningKeyType(int value) {
        signingKeyType = value;
    }

    /**
     * The algorithm of the private key the store gave ("RSA", "EC" ...); "" when it gave none.
     */
    public String getPrivateKeyAlgorithm() {
        java.security.PrivateKey key = getPrivateKey();
        return key == null ? "" : key.getAlgorithm();
    }

    /**
     * The signer that was set, else the one the certificate settings hold.
     */
    @Override
    public String getSigner() {
        return signer != null ? signer : super.getSigner();
    }

    public void setSigner(String value) {
        signer = value;
    }

    // ---- the names the FTP server's facade (FtpServerFacade) uses for its certificate

    /** A private key that was set (PKCS #8); it replaces the one the store gave. */
    private java.security.PrivateKey setKey = null;

    /**
     * Whether the certificate is signed by its own key: its issuer is its subject and its own
     * public key verifies its signature.
     */
    public boolean isSelfSigned() {
        java.security.cert.X509Certificate cert = getX509Certificate();
        if (cert == null || !cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
            return false;
        }
        try {
            cert.verify(cert.getPublicKey());
            return true;
        } catch (java.security.GeneralSecurityException ex) {
            return false;
        }
    }

    /**
     * Sets the private key from its PKCS #8 encoding (DER, or PEM text); null clears it.
     */
    public void setPrivateKeyBytes(byte[] value) {
        if (value == null) {
            setKey = null;
            return;
        }
        byte[] der = value;
        String text = new String(value, java.nio.charset.StandardCharsets.ISO_8859_1);
        int b = text.indexOf("-----BEGIN PRIVATE KEY-----");
        if (b >= 0) {
            int e = text.indexOf("-----END PRIVATE KEY-----", b);
            der = java.util.Base64.getMimeDecoder().decode(text.substring(b + 27, e < 0 ? text.length() : e));
        }
        for (String alg : new String[] { "RSA", "EC", "DSA", "Ed25519" }) {
            try {
                setKey = java.security.KeyFactory.getInstance(alg).generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(der));
                return;
            } catch (java.security.GeneralSecurityException ex) {
                // try the next algorithm
            }
        }
        throw new ApiException(274, "The private key is not a PKCS #8 key.");
    }

    @Override
    public java.security.PrivateKey getPrivateKey() {
        return setKey != null ? setKey : super.getPrivateKey();
    }

    @Override
    public boolean hasPrivateKey() {
        return setKey != null || super.hasPrivateKey();
    }

    @Override
    public byte[] getPrivateKeyBytes() {
        return setKey != null ? setKey.getEncoded() : super.getPrivateKeyBytes();
    }

    /** The file the certificate store is read from, as getStorePath. */
    public String getStoreFile() {
        return getStorePath();
    }

    /** The certificate store given as bytes, as getStore and setStore. */
    public byte[] getStoreBytes() {
        return getStore();
    }

    public void setStoreBytes(byte[] value) {
        setStore(value);
    }

    /** The authority of the certificate, as getAuthority. */
    public String getAuthor() {
        return getAuthority();
    }

    /** The key length in bits, as setKeyLength. */
    public void setSize(int value) {
        setKeyLength(value);
    }

    // ---- the names the messaging client (MessagingClient) uses for its certificates

    private String identifier = null;

    /** The base64 encodings of the chain's certificates, one a line. */
    public String getChainText() {
        return chainLines(false);
    }

    /** The subjects of the chain's certificates, one a line. */
    public String getChainNames() {
        return chainLines(true);
    }

    private String chainLines(boolean subjects) {
        StringBuilder sb = new StringBuilder();
        CertificateInfo[] chain = getChain();
        for (int i = 0; chain != null && i < chain.length; i++) {
            if (sb.length() > 0) {
                sb.append("\r\n");
            }
            sb.append(subjects ? chain[i].getSubject() : chain[i].getEncodedText());
        }
        return sb.toString();
    }

    /** The identifier that was set, else the subject key identifier in hex; "" when there is none. */
    public String getIdentifier() {
        if (identifier != null) {
            return identifier;
        }
        byte[] id = getSubjectKeyId();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; id != null && i < id.length; i++) {
            sb.append(String.format("%02X", id[i] & 0xFF));
        }
        return sb.toString();
    }

    public void setIdentifier(String value) {
        identifier = value;
    }

    /** The object identifiers of the certificate's extensions, critical ones first, separated by commas. */
    public String getExtensions() {
        java.security.cert.X509Certificate cert = getX509Certificate();
        if (cert == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (java.util.Set<String> oids : java.util.Arrays.asList(cert.getCriticalExtensionOIDs(), cert.getNonCriticalExtensionOIDs())) {
            if (oids == null) {
                continue;
            }
            for (String oid : new java.util.TreeSet<String>(oids)) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(oid);
            }
        }
        return sb.toString();
    }

    /** The extended key usages (their object identifiers), separated by commas. */
    public String getUsages() {
        java.security.cert.X509Certificate cert = getX509Certificate();
        if (cert == null) {
            return "";
        }
        try {
            java.util.List<String> usages = cert.getExtendedKeyUsage();
            return usages == null ? "" : String.join(",", usages);
        } catch (java.security.cert.CertificateParsingException ex) {
            throw new ApiException(271, "Cannot read the extended key usages: " + ex.getMessage());
        }
    }

    /** The flags (see setFlags) as decimal text. */
    public String getFlagsText() {
        return String.valueOf(getFlags());
    }

    /** Sets the version from text such as "3" or "V3". */
    public void setVersion(String value) {
        String text = value == null ? "" : value.trim();
        if (text.length() > 0 && (text.charAt(0) == 'V' || text.charAt(0) == 'v')) {
            text = text.substring(1);
        }
        try {
            setVersion(Integer.parseInt(text));
        } catch (NumberFormatException ex) {
            throw new ApiException(275, "Invalid certificate version: " + value);
        }
    }

    // ---- the names SecureMailClient reads its certificates under, in the order of its fields

    /** The extended key usages, separated by commas. */
    public String getRecipients() {
        return getEnhancedUsage();
    }

    /** Replaces the extended key usages that getRecipients reads. */
    public void setSender(String value) {
        setEnhancedUsage(value);
    }

    /** The MD5 fingerprint. */
    public String getCc() {
        return getMd5();
    }

    /** The SHA-1 fingerprint. */
    public String getBcc() {
        return getThumbprint();
    }

    /** The SHA-256 fingerprint that was set, else that of the certificate. */
    public String getReplyTo() {
        return fingerprintSha256 != null ? fingerprintSha256 : getThumbprintSha256();
    }

    public void setReplyTo(String value) {
        fingerprintSha256 = value;
    }

    /** The issuer's distinguished name. */
    public String getSubjectHeader() {
        return getIssuer();
    }

    /** True when a private key came with the certificate. */
    public boolean isHtml() {
        return hasPrivateKey();
    }

    /** The container of the private key. */
    public String getCharsetName() {
        return getContainer();
    }

    /** The length of the public key in bits. */
    public int getPriority() {
        return getKeySize();
    }

    /** The name of the signature algorithm. */
    public String getHeaders() {
        return getSignature();
    }

    /** The store type (see CertificateHolder for the codes). */
    public int getEncryptionType() {
        return getStoreType();
    }

    public void setEncryptionType(int value) {
        setStoreType(value);
    }
}
