/*
 * Holds S/MIME options and builds the output as a chain of wrapping InputStreams. wrapStream can
 * log and transfer-decode the input, puts a DigestVerifyingInputStream over it, then adds
 * compression, signing and encryption layers. Each layer sets the headers field to the MIME
 * headers of the new outermost layer, and getHeaders returns that value afterwards. Compression
 * goes before signing when preferCompress is set and after it otherwise, and encryption is always
 * last. getOutputBytes and setKeyInfo act on the digest stream, so wrapStream must have run first;
 * signData signs a byte array directly with the same signer settings.
 */
package WelveVex;

import java.io.InputStream;
import java.util.Vector;

class SmimeMessage2 extends BaseControl {

    private boolean includeCertificates = false;
    private boolean compress = false;
    /**
     * True by default, so signing yields a multipart/signed body rather than an enveloping
     * signed-data part.
     */
    private boolean detachedSignature = true;
    private boolean encrypt = false;
    private boolean allowWeak = false;
    private boolean signedAttributes = true;
    private boolean contentTypeAttr = true;
    private boolean includeTime = false;
    private boolean sign = false;
    /**
     * When true, compression wraps the content before signing; when false, it wraps the signed
     * output.
     */
    private boolean preferCompress = false;
    private boolean armor = true;
    private boolean decodeTransfer = false;
    private String digestAlgorithm = "sha256";
    private String encryptionKeyName = "";
    private String encryptionProvider = "";
    private String contentOid = "1.2.840.113549.1.7.1";
    private String signerName = "";
    private boolean strictMode = false;
    /**
     * Rebuilt by each wrapStream call. After that call returns, it holds the headers of the
     * outermost layer only.
     */
    private String headers = "";
    private String cipherOid = "";
    private int keySize = 0;
    private String hashAlgorithm = "";
    private Vector recipients = new Vector();
    /**
     * Index 0 is the signer and index 1 the countersigner. The whole Vector is handed to the
     * signing streams.
     */
    private Vector signers = new Vector();
    private int signerVersion = 0;
    private int encryptionVersion = 0;
    /**
     * Any nonzero value marks the detached signing stream as prebuffered.
     */
    private int emitHashAttrs = 0;
    /**
     * Null until wrapStream runs, so the methods that dereference it fail before then.
     */
    private DigestVerifyingInputStream digestStream = null;
    private TraceSink logger = null;

    SmimeMessage2(Object owner) {
        super(owner);
    }

    /**
     * Restores the defaults of most options but leaves decodeTransfer, contentOid, signerName,
     * signerVersion, encryptionVersion and emitHashAttrs unchanged. recipients gets a fresh
     * Vector, while signers is cleared in place, which also empties any Vector passed in through
     * setSigners.
     */
    public void reset() {
        includeCertificates = false;
        compress = false;
        detachedSignature = true;
        encrypt = false;
        allowWeak = false;
        signedAttributes = true;
        contentTypeAttr = true;
        includeTime = false;
        sign = false;
        preferCompress = false;
        armor = true;
        digestAlgorithm = "sha256";
        encryptionKeyName = "";
        encryptionProvider = "";
        strictMode = false;
        headers = "";
        cipherOid = "";
        keySize = 0;
        hashAlgorithm = "";
        recipients = new Vector();
        signers.clear();
        digestStream = null;
        logger = null;
    }

    /**
     * Reads from the current digest stream, which is the compression layer's stream when
     * compression runs before signing.
     */
    public byte[] getOutputBytes() {
        return digestStream.getEncodedDigest();
    }

    public Vector getRecipients() {
        return recipients;
    }

    public void setRecipients(Vector recipients) {
        this.recipients = recipients;
    }

    public CertificateInfo getSigner() {
        return signers.size() > 0 ? (CertificateInfo) signers.get(0) : null;
    }

    public CertificateInfo getCounterSigner() {
        return signers.size() > 1 ? (CertificateInfo) signers.get(1) : null;
    }

    /**
     * Pads the list with nulls so that slot 1 exists. An empty list becomes [null, certificate],
     * and a later setSigner fills slot 0. A null argument changes nothing.
     */
    public void setCounterSigner(CertificateInfo certificate) {
        if (certificate != null) {
            while (signers.size() < 2) {
                signers.add(null);
            }

            signers.setElementAt(certificate, 1);
        }
    }

    /**
     * Appends to an empty list and otherwise overwrites slot 0, leaving any countersigner in slot
     * 1 untouched. A null argument is ignored.
     */
    public void setSigner(CertificateInfo certificate) {
        if (certificate != null) {
            if (signers.size() == 0) {
                signers.add(certificate);
            } else {
                signers.setElementAt(certificate, 0);
            }
        }
    }

    public void setSigners(Vector signers) {
        this.signers = signers;
    }

    public void setSignerVersion(int version) {
        signerVersion = version;
    }

    public void setEncryptionVersion(int version) {
        encryptionVersion = version;
    }

    public void setContentOid(String oid) {
        contentOid = oid;
    }

    public void setEmitHashAttrs(int value) {
        emitHashAttrs = value;
    }

    /**
     * If the name looked up for the cipher OID is AES or RC2, the key size is appended, so AES
     * with keySize 256 gives AESCBC256. Any other name is returned unchanged.
     */
    public String getCipherName() {
        String name = AlgorithmOid.nameForOid(cipherOid);
        if (!StringUtil.isNullOrEmpty(name) && (name.equalsIgnoreCase("AES") || name.equalsIgnoreCase("RC2"))) {
            name = name + "CBC" + keySize;
        }

        return name;
    }

    /**
     * Upper-cases the input, picks the key size from the named cipher forms, then converts the
     * value to an OID with AlgorithmOid.oidForName. For example, aescbc192 becomes AESCBC192, so
     * keySize is 192. Input that matches no branch leaves keySize at 0. If the converted OID is
     * one of the two checked at the end, the size then falls back to 128.
     */
    public void setAlgorithm(String algorithm) {
        algorithm = algorithm.toUpperCase();
        cipherOid = StringUtil.nullToEmpty(algorithm);
        if (!cipherOid.equals("RC2CBC40") && !cipherOid.equals("1.2.840.113549.3.2")) {
            if (!cipherOid.equals("RC2CBC64") && !cipherOid.equals("1.2.840.113549.3.2")) {
                if (!cipherOid.equals("RC2CBC128") && !cipherOid.equals("1.2.840.113549.3.2")) {
                    if (!cipherOid.equals("AESCBC128") && !cipherOid.equals("2.16.840.1.101.3.4.1.2")) {
                        if (!cipherOid.equals("AESCBC192") && !cipherOid.equals("2.16.840.1.101.3.4.1.22")) {
                            if (!cipherOid.equals("AESCBC256") && !cipherOid.equals("2.16.840.1.101.3.4.1.42")) {
                                keySize = 0;
                            } else {
                                keySize = 256;
                            }
                        } else {
                            keySize = 192;
                        }
                    } else {
                        keySize = 128;
                    }
                } else {
                    keySize = 128;
                }
            } else {
                keySize = 64;
            }
        } else {
            keySize = 40;
        }

        cipherOid = AlgorithmOid.oidForName(cipherOid);
        if ((cipherOid.equals("1.2.840.113549.3.2") || cipherOid.equals("2.16.840.1.101.3.4.1.2")) && keySize == 0) {
            keySize = 128;
        }

    }

    public boolean getAllowWeak() {
        return allowWeak;
    }

    public void setAllowWeak(boolean allowWeak) {
        this.allowWeak = allowWeak;
    }

    public void setDecodeTransfer(boolean decodeTransfer) {
        this.decodeTransfer = decodeTransfer;
    }

    public void setDigestAlgorithm(String digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    public void setEncryptionKeyName(String encryptionKeyName) {
        this.encryptionKeyName = encryptionKeyName;
    }

    public void setEncryptionProvider(String encryptionProvider) {
        this.encryptionProvider = encryptionProvider;
    }

    public void setIncludeCertificates(boolean includeCertificates) {
        this.includeCertificates = includeCertificates;
    }

    public void setDetachedSignature(boolean detachedSignature) {
        this.detachedSignature = detachedSignature;
    }

    public void setSignedAttributes(boolean signedAttributes) {
        this.signedAttributes = signedAttributes;
    }

    public void setContentTypeAttr(boolean contentTypeAttr) {
        this.contentTypeAttr = contentTypeAttr;
    }

    public void setIncludeTime(boolean includeTime) {
        this.includeTime = includeTime;
    }

    public void setHashAlgorithm(String hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }

    /**
     * Forwards to the current digest stream, so wrapStream must have run first.
     */
    public void setKeyInfo(String keyName, String keyValue, String keyType, String keyParams) {
        digestStream.setMdnData(keyName, keyValue, keyType, keyParams);
    }

    public String getHeaders() {
        return headers;
    }

    public boolean getPreferCompress() {
        return preferCompress;
    }

    public void setPreferCompress(boolean preferCompress) {
        this.preferCompress = preferCompress;
    }

    public void setLogger(TraceSink logger) {
        this.logger = logger;
    }

    /**
     * Decides whether wrapStream adds the LoggingInputStream layers. Unlike logMessage, it ignores
     * the sink's log level.
     */
    public boolean isLoggingEnabled() {
        return logger != null && logger.supportsLogging();
    }

    public boolean getArmor() {
        return armor;
    }

    public void setArmor(boolean armor) {
        this.armor = armor;
    }

    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    public boolean getStrictMode() {
        return strictMode;
    }

    public void setSignerName(String signerName) {
        this.signerName = signerName;
    }

    /**
     * Each call replaces encrypt, compress, sign, digestStream and headers, so nothing from a
     * previous build carries over. With sign set and hashId 0, the id comes from hashAlgorithm;
     * while hashAlgorithm is still its empty default, that lookup throws ApiException.
     */
    public InputStream wrapStream(InputStream stream, boolean encrypt, boolean compress, boolean sign, String inputHeaders, boolean base64, int hashId) {
        if (!StringUtil.isNullOrEmpty(inputHeaders)) {
            logMessage(logger, 2, "Input headers: " + inputHeaders);
        }

        this.encrypt = encrypt;
        this.compress = compress;
        this.sign = sign;
        if (sign && hashId == 0) {
            hashId = hashIdFor(hashAlgorithm);
        }

        if (isLoggingEnabled()) {
            stream = new LoggingInputStream(stream, logger, ".input", inputHeaders);
        }

        if (decodeTransfer) {
            // Only the exact lowercase header forms, with one space after the colon, are
            // recognised. Any other encoding header leaves the stream undecoded.
            if (inputHeaders.toLowerCase().contains("content-transfer-encoding: base64")) {
                stream = new Base64InputStream(stream);
            } else if (inputHeaders.toLowerCase().contains("content-transfer-encoding: quoted-printable")) {
                stream = new QuotedPrintableInputStream(stream);
            }
        }

        // The digest covers the input after any transfer decoding, and it receives the input
        // headers.
        digestStream = new DigestVerifyingInputStream(stream, inputHeaders, hashId);
        InputStream output = digestStream;
        // Cleared so each layer below writes a fresh header block. When no layer applies, the
        // result is an empty string.
        headers = "";
        // compress before signing
        if (compress && preferCompress) {
            logMessage(logger, 2, "Compression enabled");
            logMessage(logger, 1, "Beginning compression");
            output = new CompressingInputStream(output, headers, logger);
            // Base64 applies here only when this compressed part ends up outermost, with no
            // signing or encryption layer around it.
            boolean encodeCompressed = base64 && !sign && !encrypt;
            headers = "Content-Type: application/pkcs7-mime; smime-type=compressed-data; name=\"smime.p7z\"\r\n";
            headers = headers + "Content-Disposition: attachment; filename=smime.p7z\r\n";
            headers = headers + "Content-Transfer-Encoding: " + (encodeCompressed ? "base64" : "binary") + "\r\n\r\n";
            if (encodeCompressed) {
                output = new Base64InputStream(output);
            }

            if (isLoggingEnabled()) {
                output = new LoggingInputStream(output, logger, ".compress", headers);
            }

            // Replaced so that the signing streams below read the compressed data instead of the
            // raw input.
            digestStream = new DigestVerifyingInputStream(output, headers, hashId);
        }

        if (sign) {
            // Names the hash for the micalg parameter; for example, id 4 gives sha-256 and id 1
            // gives sha1.
            String micalg = hashNameFor(hashId);
            // Base64 applies only when the signed part ends up outermost, meaning no encryption
            // and no compression after signing. For example, with compress true and preferCompress
            // false, this stays false.
            boolean encodeSigned = base64 && !encrypt && (!compress || preferCompress);
            logMessage(logger, 1, "Beginning signing");
            if (detachedSignature) {
                logMessage(logger, 2, "Signature detached");
                String boundary = createBoundary();
                logMessage(logger, 2, "Generated boundary: " + boundary);
                output = new SignedMimeStream(digestStream, boundary, includeCertificates, signedAttributes, contentTypeAttr, includeTime, hashId, signers, armor, strictMode, signerVersion);
                ((SignedMimeStream) output).setContentType(contentOid);
                ((SignedMimeStream) output).setPrebuffered(emitHashAttrs != 0);
                ((SignedMimeStream) output).setExtraAttributes(signerName);
                // Replaces the headers rather than appending to them; the earlier headers were
                // already given to the digest stream's constructor.
                headers = "MIME-Version: 1.0\r\n";
                headers = headers + "Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=" + micalg + "; boundary=\"" + boundary + "\"\r\n\r\n";
            } else {
                logMessage(logger, 2, "Signature non-detached");
                output = new NonDetachedSignStream(digestStream, signedAttributes, contentTypeAttr, includeTime, hashId, signers, armor, strictMode, signerVersion, contentOid, logger);
                headers = "Mime-Version: 1.0\r\n";
                headers = headers + "Content-Type: application/pkcs7-mime; smime-type=signed-data; name=\"smime.p7m\"\r\n";
                if (encodeSigned) {
                    headers = headers + "Content-Transfer-Encoding: base64\r\n";
                }

                headers = headers + "Content-Disposition: attachment; filename=\"smime.p7m\"\r\n\r\n";
                if (encodeSigned) {
                    output = new Base64InputStream(output);
                }
            }

            if (isLoggingEnabled()) {
                output = new LoggingInputStream(output, logger, ".sign", headers);
            }
        }

        // compress after signing
        if (compress && !preferCompress) {
            logMessage(logger, 2, "Compression enabled");
            logMessage(logger, 1, "Beginning compression");
            // The signed output and its headers go in together. Base64 applies unless encryption
            // follows.
            output = new CompressingInputStream(output, headers, logger);
            boolean encodeCompressed = base64 && !encrypt;
            headers = "Content-Type: application/pkcs7-mime; smime-type=compressed-data; name=\"smime.p7z\"\r\n";
            headers = headers + "Content-Disposition: attachment; filename=smime.p7z\r\n";
            headers = headers + "Content-Transfer-Encoding: " + (encodeCompressed ? "base64" : "binary") + "\r\n\r\n";
            if (encodeCompressed) {
                output = new Base64InputStream(output);
            }

            if (isLoggingEnabled()) {
                output = new LoggingInputStream(output, logger, ".compress", headers);
            }
        }

        if (encrypt) {
            logMessage(logger, 1, "Beginning encryption");
            // Encryption is the last layer, so its base64 choice depends only on the base64
            // argument. The current headers and the full recipient list go in with the data.
            output = new CmsEncryptingInputStream(output, headers, recipients, recipients.size(), cipherOid, keySize, allowWeak, digestAlgorithm, encryptionKeyName, encryptionProvider, encryptionVersion, logger);
            headers = "Mime-Version: 1.0\r\n";
            headers = headers + "Content-Type: application/pkcs7-mime; smime-type=enveloped-data; name=\"smime.p7m\"\r\n";
            if (base64) {
                headers = headers + "Content-Transfer-Encoding: base64\r\n";
            }

            headers = headers + "Content-Disposition: attachment; filename=\"smime.p7m\"\r\n\r\n";
            if (base64) {
                output = new Base64InputStream(output);
            }

            if (isLoggingEnabled()) {
                output = new LoggingInputStream(output, logger, ".encrypt", headers);
            }
        }

        return output;
    }

    public byte[] signData(byte[] data) throws ApiException {
        try {
            // Uses the same hash mapping as wrapStream; for example, hashAlgorithm sha-384 maps to
            // id 5, whose name sha-384 selects the digest. A ProviderException is rethrown wrapped
            // in ApiException.
            int hashId = hashIdFor(hashAlgorithm);
            return SignedMimeStream.buildSignedData(Hasher2.hash(hashNameFor(hashId), data), signers, hashId, signedAttributes, contentTypeAttr, includeTime, armor, strictMode, signerVersion, contentOid, logger, "");
        } catch (ProviderException e) {
            throw new ApiException(e);
        }
    }

    /**
     * Names are compared case-insensitively and OIDs exactly, and sha1 also accepts sha-1. The ids
     * are sha1 1, md5 2, sha-224 3, sha-256 4, sha-384 5 and sha-512 6. Anything else, including
     * sha256 without a dash, throws ApiException.
     */
    private static int hashIdFor(String algorithm) {
        int id;
        if (algorithm.toLowerCase().equals("sha1") || algorithm.toLowerCase().equals("sha-1") || algorithm.equals("1.3.14.3.2.26")) {
            id = 1;
        } else if (algorithm.toLowerCase().equals("md5") || algorithm.equals("1.2.840.113549.2.5")) {
            id = 2;
        } else if (algorithm.toLowerCase().equals("sha-256") || algorithm.equals("2.16.840.1.101.3.4.2.1")) {
            id = 4;
        } else if (algorithm.toLowerCase().equals("sha-384") || algorithm.equals("2.16.840.1.101.3.4.2.2")) {
            id = 5;
        } else if (algorithm.toLowerCase().equals("sha-512") || algorithm.equals("2.16.840.1.101.3.4.2.3")) {
            id = 6;
        } else {
            if (!algorithm.toLowerCase().equals("sha-224") && !algorithm.equals("2.16.840.1.101.3.4.2.4")) {
                throw new ApiException(OffsetConstants.CODE_E, "Unrecognized hash algorithm.");
            }

            id = 3;
        }

        return id;
    }

    /**
     * Inverse of hashIdFor, giving the dashed form for the SHA-2 names. An unknown id yields an
     * empty string.
     */
    private static String hashNameFor(int id) {
        String name = "";
        if (id == 1) {
            name = "sha1";
        } else if (id == 2) {
            name = "md5";
        } else if (id == 4) {
            name = "sha-256";
        } else if (id == 5) {
            name = "sha-384";
        } else if (id == 6) {
            name = "sha-512";
        } else if (id == 3) {
            name = "sha-224";
        }

        return name;
    }

    // derives the MIME boundary from this object's hash code
    private String createBoundary() {
        byte[] seed = StringUtil.intToMinimalBytes(hashCode());
        DataCoder encoder = new DataCoder(null, new Object());
        encoder.setInput(seed);

        // The encoder formats are set by number, and any ApiException from setting them is ignored
        // before the output is read.
        try {
            encoder.setInputFormat(1);
            encoder.setOutputFormat(2);
        } catch (ApiException ignored) {
            ;
        }

        return "boundary" + StringUtil.bytesToLatin1String(encoder.getOutput());
    }

    private static void logMessage(TraceSink traceSink, int level, String message) {
        // Writes only when a sink exists, its level is at least the requested level and it
        // supports logging. For example, at sink level 1, level 2 messages are dropped.
        if (traceSink != null && traceSink.getLogLevel() >= level && traceSink.supportsLogging()) {
            traceSink.logMessage(level, message, "INFO");
        }

    }
}
