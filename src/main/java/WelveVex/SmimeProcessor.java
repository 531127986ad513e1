/*
 * Runs S/MIME encryption, signing, decryption, verification and digest operations. Input can come
 * from a caller stream, a file or a byte array, and output goes to a caller stream, a file or an
 * in-memory buffer. Each public action passes an operation code to runOperation. That method opens
 * the working streams and a log file in prepareStreams, then dispatches to a do* method, which
 * configures a SmimeMessage2, SmimeDecoder or EnvelopedMessageReader from this object's settings.
 * closeStreams then closes the streams this object owns and captures outputBytes. The decoding
 * paths first probe the input for a MIME header block and consume it, so the decoder gets headers
 * and body separately. The object is also the logger handed to those helpers: it forwards events
 * to an optional LogSink2 listener and appends lines to a log file created for each run.
 */
package WelveVex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.Vector;

/**
 * Every SmimeMessage2 and SmimeDecoder built here gets setLogger(this), so their log calls arrive
 * at logMessage and the file-writing methods below.
 */
public class SmimeProcessor extends CryptoConstants implements TraceSink, EventSink8
//---------------------------------------------------------------------------
// processes S/MIME data
//---------------------------------------------------------------------------
{
    /**
     * Derived from format by updateTextFormat and passed to wrapStream. The SMIME format leaves it
     * at its last value, which is true until a DER run sets it false.
     */
    private boolean pemFormat = true;

    /**
     * prepareStreams sets these when it opened the working input or output itself. Owned streams
     * are closed after every run; caller streams are closed only when the matching
     * CloseInputStreamAfterProcess or CloseOutputStreamAfterProcess setting is on.
     */
    private boolean ownsInput = false;
    private boolean ownsOutput = false;
    private boolean detached = false;
    private boolean generateSignatureTimestamp = true;
    /**
     * In the builder paths this value reaches SmimeMessage2 only through setAllowWeak.
     */
    private boolean includeCertificates = false;
    /**
     * In the sign paths this value reaches SmimeMessage2 only through setStrictMode.
     */
    private boolean includeSigningTime = false;
    private boolean requireOaep = false;
    private boolean requirePss = false;
    /**
     * Given to wrapStream as its third flag when building, and to setAllowEmptyHeaders when
     * decoding.
     */
    private boolean includeContent = false;
    private boolean compressBeforeSign = false;
    private boolean wrapDigestInfo = true;
    private boolean includeHeaders = true;
    private boolean overwrite = true;
    private boolean useRandomFilling = true;
    /**
     * Recomputed by prepareHeaders on each build run. It becomes true only for detached signing
     * when the input carries transfer-encoding information, and the sign paths pass it to
     * setDecodeTransfer.
     */
    private boolean mimeHeadersNeeded = false;
    private boolean includeInternalHeaders = true;
    private boolean useAlgorithmOids = false;

    /**
     * Identities added by addRecipient. They serve as the signers when signing, and for decryption
     * the first entry is the key identity given to setDigitalId.
     */
    private Vector recipients = new Vector();
    /**
     * Certificates added by addCertificate. They are the encryption targets when encrypting and
     * the candidate certificates handed to the decoder when verifying.
     */
    private Vector certificates = new Vector();
    /**
     * Replaced by the decoder's verified certificate list after each verify run; restoreDefaults
     * does not clear it.
     */
    private Vector signerInfos = new Vector();
    private CertificateInfo signingCertificate = null;

    /**
     * Backs the configure setting OAEPRSAHashAlgorithm as well as setDigestAlgorithm, and is
     * passed to SmimeMessage2.setDigestAlgorithm when encrypting.
     */
    private String digestAlgorithm = "sha256";
    private String oaepMgf1HashAlgorithm = "";
    private String oaepParams = "";
    /**
     * Content OID that the sign paths hand to setContentOid; it can be changed through the
     * ContentTypeOID setting.
     */
    private String contentTypeOid = "1.2.840.113549.1.7.1";
    /**
     * After a successful doVerify this holds whatever the decoder's getSignerName returned. It is
     * also readable and writable through configure.
     */
    private String signatureTimeStamp = "";
    /**
     * Algorithm name passed to setAlgorithm when encrypting. restoreDefaults sets it to 3DES, and
     * decrypt runs overwrite it with the algorithm the decoder reports.
     */
    private String contentType = "";
    /**
     * Holds the OID that setSubjectKeyId looked up from an algorithm name; the sign paths pass it
     * to setHashAlgorithm.
     */
    private String subjectKeyId = "";
    private String comment = "";
    private String recipientCert = "";
    private String recipientCertFile = "";
    /**
     * Caller-supplied headers for the input. Decrypt and detached verify use them when the input
     * has no header block of its own, and prepareHeaders checks them for existing Content-Type and
     * Content-Transfer-Encoding entries.
     */
    private String inputMessageHeaders = "";
    /**
     * Built by prepareHeaders and passed to wrapStream only while includeInternalHeaders is true.
     */
    private String extraHeaders = "";
    /**
     * Headers that were not written into the output. writeOutput leaves them here unless it wrote
     * them inline, and doVerify stores the decoder's current headers here.
     */
    private String outputMessageHeaders = "";
    private String inputContentType = "";
    private String inputContentTransferEncoding = "";

    private String logFileName = "";
    private String logDirectory = "";
    /**
     * Full path of the current log file without its extension, chosen by prepareLogFile;
     * writeToLogFile appends the extension on each write.
     */
    private String logFilePath = "";

    // 0 = SMIME, 1 = PEM, 2 = DER
    private int format = 1;
    /**
     * Selects the signed attributes in both sign paths; the mapping is traced where doSign applies
     * it.
     */
    private int paddingMode = 1;
    /**
     * Code of the running action. runOperation sets it before the streams are opened so that
     * prepareHeaders can branch on it, and resets it to 0 after a completed run.
     */
    private int operation = 0;
    /**
     * signerInfoType goes to setSignerVersion in doSign; recipientInfoType goes to
     * setEncryptionVersion when encrypting.
     */
    private int signerInfoType = 0;
    private int recipientInfoType = 0;
    /**
     * logMessage drops any message whose level is above this value; the default is 1.
     */
    private int logLevel = 1;

    //data buffers & stream pointers
    private byte[] content = DEFAULT_BYTES;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    /**
     * Null unless the constructor's sink was a LogSink2. The on* callbacks and logMessage forward
     * to it only when it is set.
     */
    private LogSink2 listener = null;

    private String inputFile;
    private byte[] inputBytes;
    private String outputFile;
    private byte[] outputBytes;
    /**
     * The stream an operation actually reads. isSmime may replace it with a pushback wrapper, so
     * code must read this field again after probing.
     */
    private InputStream workingInput;
    private OutputStream workingOutput;

    /**
     * In detached mode, holds the original file or byte input that content displaced. doVerify
     * hands it to setCertStream, and closeStreams closes it.
     */
    private InputStream savedInput = null;
    private boolean closeInputAfterProcess;
    private boolean closeOutputAfterProcess;

    /**
     * Non-null only while doVerify runs, so addCertificate calls made during that run also update
     * the decoder.
     */
    private SmimeDecoder verifier = null;

    // set by a facade while it applies its defaults
    public boolean constructing = false;

    /**
     * Logging callbacks are dropped unless sink is a LogSink2. restoreDefaults runs after
     * super(config), so the defaults are applied on top of the base constructor's setup.
     */
    public SmimeProcessor(Object sink, Object config)
        //-----------------------------------------------------------------------
        // Initialize cms object
        //-----------------------------------------------------------------------
    {
        super(config);
        if (sink instanceof LogSink2)
            listener = (LogSink2) sink;

        restoreDefaults();
    }

    /**
     * Every branch follows the same rule. A request with no value returns the current setting as
     * text: booleans as true or false, numbers in decimal. A request with a value stores it and
     * returns the empty string. For example, LogLevel with no value on a new object returns 1.
     * Names not listed here go to the base class.
     */
    @Override
    protected String configure(PropertyRequest p)
        throws ApiException
        //----------------------------------------------------------------------
        // Function: Process low-level configuration settings for Smime processor.
        //
        // Inputs. p	Input parameter containing
        //				  Command parameters for the property
        //
        // Returns. Property settings or ""
        //----------------------------------------------------------------------
    {
        if (p.matchesName("GenerateSignatureTimestamp")) {
            if (p.isValueless())
                return generateSignatureTimestamp + "";
            generateSignatureTimestamp = p.getBooleanValue();
        } else if (p.matchesName("CloseInputStreamAfterProcess")) {
            if (p.isValueless())
                return closeInputAfterProcess + "";
            closeInputAfterProcess = p.getBooleanValue();
        } else if (p.matchesName("CloseOutputStreamAfterProcess")) {
            if (p.isValueless())
                return closeOutputAfterProcess + "";
            closeOutputAfterProcess = p.getBooleanValue();
        } else if (p.matchesName("CompressBeforeSign")) {
            if (p.isValueless())
                return compressBeforeSign + "";
            compressBeforeSign = p.getBooleanValue();
        } else if (p.matchesName("ContentTypeOID")) {
            if (p.isValueless())
                return contentTypeOid;
            contentTypeOid = p.getRawValue();
        } else if (p.matchesName("IncludeHeaders")) {
            if (p.isValueless())
                return includeHeaders + "";
            includeHeaders = p.getBooleanValue();
        } else if (p.matchesName("IncludeInternalHeaders")) {
            if (p.isValueless())
                return includeInternalHeaders + "";
            includeInternalHeaders = p.getBooleanValue();
        } else if (p.matchesName("InputContentType")) {
            if (p.isValueless())
                return inputContentType + "";
            inputContentType = p.getRawValue();
        } else if (p.matchesName("InputContentTransferEncoding")) {
            if (p.isValueless())
                return inputContentTransferEncoding + "";
            inputContentTransferEncoding = p.getRawValue();
        } else if (p.matchesName("InputMessageHeaders")) {
            if (p.isValueless())
                return inputMessageHeaders;
            inputMessageHeaders = p.getRawValue();
        } else if (p.matchesName("LogDirectory")) {
            if (p.isValueless())
                return logDirectory;
            logDirectory = p.getRawValue();
        } else if (p.matchesName("LogFileName")) {
            if (p.isValueless())
                return logFileName;
            logFileName = p.getRawValue();
        } else if (p.matchesName("LogLevel")) {
            if (p.isValueless())
                return logLevel + "";
            logLevel = p.getIntegerValue();
        } else if (p.matchesName("OutputMessageHeaders")) {
            if (p.isValueless())
                return outputMessageHeaders;
            outputMessageHeaders = p.getRawValue();
        } else if (p.matchesName("OAEPRSAHashAlgorithm")) {
            // OAEPRSAHashAlgorithm reads and writes digestAlgorithm, the same field that
            // setDigestAlgorithm writes.
            if (p.isValueless())
                return getDigestAlgorithm() + "";
            setDigestAlgorithm(p.getRawValue());
        } else if (p.matchesName("OAEPMGF1HashAlgorithm")) {
            if (p.isValueless())
                return getOaepMgf1HashAlgorithm() + "";
            setOaepMgf1HashAlgorithm(p.getRawValue());
        } else if (p.matchesName("OAEPParams")) {
            if (p.isValueless())
                return getOaepParams() + "";
            setOaepParams(p.getRawValue());
        } else if (p.matchesName("RecipientCert")) {
            if (p.isValueless())
                return recipientCert;
            recipientCert = p.getRawValue();
        } else if (p.matchesName("RecipientCertFile")) {
            if (p.isValueless())
                return recipientCertFile;
            recipientCertFile = p.getRawValue();
        } else if (p.matchesName("RecipientInfoType")) {
            if (p.isValueless())
                return recipientInfoType + "";
            recipientInfoType = p.getIntegerValue();
        } else if (p.matchesName("RequireOAEP")) {
            if (p.isValueless())
                return requireOaep + "";
            requireOaep = p.getBooleanValue();
        } else if (p.matchesName("RequirePSS")) {
            if (p.isValueless())
                return requirePss + "";
            requirePss = p.getBooleanValue();
        } else if (p.matchesName("SignatureTimeStamp")) {
            if (p.isValueless())
                return signatureTimeStamp;
            signatureTimeStamp = p.getRawValue();
        } else if (p.matchesName("SignerInfoType")) {
            if (p.isValueless())
                return signerInfoType + "";
            signerInfoType = p.getIntegerValue();
        } else if (p.matchesName("UseAlgorithmOIDs")) {
            if (p.isValueless())
                return useAlgorithmOids + "";
            useAlgorithmOids = p.getBooleanValue();
        } else if (p.matchesName("UseRandomFilling")) {
            if (p.isValueless())
                return useRandomFilling + "";
            useRandomFilling = p.getBooleanValue();
        } else if (p.matchesName("WrapDigestInfo")) {
            if (p.isValueless())
                return wrapDigestInfo + "";
            wrapDigestInfo = p.getBooleanValue();
        } else {
            // not matched,  fall to the super class
            return super.configure(p);
        }
        // Reached only after a setter branch; read requests return earlier.
        return "";
    }


    /**
     * A caller stream takes priority over inputFile and inputBytes in prepareStreams. It is closed
     * after a run only if CloseInputStreamAfterProcess is on, and detached content never replaces
     * it.
     */
    public void setInputStream(InputStream in)
        throws ApiException
        //--------------------------------------------------------------------------
        // Sets the input stream
        //--------------------------------------------------------------------------
    {
        inputStream = in;
    }

    /**
     * Takes priority over outputFile. While a stream is set, outputBytes is not filled and the
     * Overwrite check is skipped.
     */
    public void setOutputStream(OutputStream out)
        throws ApiException
        //--------------------------------------------------------------------------
        // Sets the output stream
        //--------------------------------------------------------------------------
    {
        outputStream = out;
    }


    /**
     * An entry counts towards requireRecipients only if its CertificateInfo reports certificate
     * bytes of non-zero length.
     */
    public void addRecipient(int keyset, String subject, String container, String issuer)
        //-----------------------------------------------------------------------
        // Adds a certificate entry to the recipients list.
        //-----------------------------------------------------------------------
    {
        CertificateInfo pID;

        pID = new CertificateInfo(keyset, subject, container, issuer);
        recipients.add(pID);
    }

    /**
     * verifier is set only inside doVerify, so outside a verify run the entry is simply stored for
     * the next operation.
     */
    public void addCertificate(byte[] cert)
        throws ApiException
        //-----------------------------------------------------------------------
        // Adds a certificate and passes the list to an active verifier.
        //-----------------------------------------------------------------------
    {
        CertificateInfo pID;

        pID = new CertificateInfo(cert);
        certificates.add(pID);
        if (verifier != null)
            verifier.setCertificates(certificates);
    }

    /**
     * Needs at least one certificate from addCertificate with non-empty bytes; otherwise
     * requireRecipients throws CODE_R.
     */
    public void encrypt()
        throws ApiException
        //--------------------------------------------------------------------------
        // Encrypts the input data.
        //--------------------------------------------------------------------------
    {
        runOperation(1); // Smime encrypt
    }

    /**
     * Needs at least one signer from addRecipient with non-empty certificate bytes.
     */
    public void sign()
        throws ApiException
        //--------------------------------------------------------------------------
        // Signs the input data.
        //--------------------------------------------------------------------------
    {
        runOperation(2); // Smime sign
    }

    public void signAndEncrypt()
        throws ApiException
        //--------------------------------------------------------------------------
        // Signs and encrypts the input data.
        //--------------------------------------------------------------------------
    {
        runOperation(3); // Smime sign and encrypt
    }

    /**
     * Needs a usable addRecipient entry; the first entry of the list is used as the decryption
     * identity.
     */
    public void decrypt()
        throws ApiException
        //--------------------------------------------------------------------------
        // Decrypts the S/MIME data.
        //--------------------------------------------------------------------------
    {
        runOperation(4); // Smime decrypt
    }

    public void decryptAndVerify()
        throws ApiException
        //--------------------------------------------------------------------------
        // Decrypts and verifies the S/MIME data.
        //--------------------------------------------------------------------------
    {
        runOperation(6); // Smime decrypt and verify
    }

    public void verify()
        throws ApiException
        //--------------------------------------------------------------------------
        // Verifies the S/MIME data.
        //--------------------------------------------------------------------------
    {
        runOperation(5); // Smime verify
    }

    /**
     * Code 0 bypasses both prepareStreams and closeStreams and only calls restoreDefaults.
     */
    public void reset()
        throws ApiException
        //--------------------------------------------------------------------------
        // Reset the Smime object to its default state.
        //--------------------------------------------------------------------------
    {
        runOperation(0); // Smime reset
    }

    /**
     * Code 7 reaches doDigest, which checks neither recipients nor readiness.
     */
    public void digest()
    //--------------------------------------------------------------------------
    // Runs the digest operation.
    //--------------------------------------------------------------------------
    {
        runOperation(7);
    }

    /**
     * Code 8 reaches doVerifyDetached, which verifies strictly and passes no preset certificates
     * to the decoder.
     */
    public void verifyDetached()
    //--------------------------------------------------------------------------
    // Verifies data against a detached signature.
    //--------------------------------------------------------------------------
    {
        runOperation(8);
    }

    public void setGenerateSignatureTimestamp(boolean val)
        //------------------------------------------------------------------------
        // Sets whether signing writes signed attributes; the setting
        // GenerateSignatureTimestamp.
        //------------------------------------------------------------------------
    {
        generateSignatureTimestamp = val;
    }

    public void setDetached(boolean val)
        //------------------------------------------------------------------------
        // Defines whether detached signatures are used.
        //------------------------------------------------------------------------
    {
        detached = val;
    }

    public boolean isDetached()
        //------------------------------------------------------------------------
        // Returns whether detached signatures are to be used.
        //------------------------------------------------------------------------
    {
        return detached;
    }

    /**
     * The array is read only when detached is true and no caller input stream is set.
     */
    public void setContent(byte[] content)
        //------------------------------------------------------------------------
        // Sets the content of the supplied data;  only useful for detached
        // signatures.
        //------------------------------------------------------------------------
    {
        this.content = content;
    }

    public byte[] getContent()
        //------------------------------------------------------------------------
        // Gets the content of the supplied data;  only useful for detached
        // signatures.
        //------------------------------------------------------------------------
    {
        return content;
    }

    /**
     * Passed to SmimeMessage2.setAlgorithm when encrypting. A decrypt run replaces it with the
     * algorithm it found, and a later encrypt on the same object then uses that value unless it is
     * set again.
     */
    public void setContentType(String contenttype)
        //------------------------------------------------------------------------
        // Sets the algorithm that will be used to protect the enveloped data.
        //------------------------------------------------------------------------
    {
        contentType = contenttype;
    }

    public String getContentType()
        //------------------------------------------------------------------------
        // Gets the algorithm that will be used to protect the enveloped data.
        //------------------------------------------------------------------------
    {
        return contentType;
    }

    /**
     * Returns the live list, so changes the caller makes to it affect the next operation.
     */
    public Vector getRecipients()
        //------------------------------------------------------------------------
        // Obtains the list of certificates used for signing and decryption.
        //------------------------------------------------------------------------
    {
        return recipients;
    }

    /**
     * Returns the live list, so certificates added or removed here are seen by the next run.
     */
    public Vector getCertificates()
        //------------------------------------------------------------------------
        // Obtains a list of certificates to be used as recipient for the
        // encrypted data.
        //------------------------------------------------------------------------
    {
        return certificates;
    }

    /**
     * Returns the list from the last verify run; the next verify run assigns a new list.
     */
    public Vector getSignerInfos()
        //------------------------------------------------------------------------
        // Get the signer info collected during verification.
        //------------------------------------------------------------------------
    {
        return signerInfos;
    }

    /**
     * Upper-cases the name before the lookup, so sha1 and SHA1 give the same OID. The stored OID
     * is what the sign paths pass to setHashAlgorithm.
     */
    public void setSubjectKeyId(String val)
        //------------------------------------------------------------------------
        // Sets the hash algorithm to be used when the message is signed.
        //------------------------------------------------------------------------
    {
        subjectKeyId = AlgorithmOid.oidForName(StringUtil.nullToEmpty(val.toUpperCase()));
    }

    public String getSubjectKeyId()
        //------------------------------------------------------------------------
        // Gets the hash algorithm to be used when the message is signed.
        //------------------------------------------------------------------------
    {
        return subjectKeyId;
    }

    public boolean isIncludeSigningTime()
        //------------------------------------------------------------------------
        // Returns whether the signing time should be included.
        //------------------------------------------------------------------------
    {
        return includeSigningTime;
    }

    public void setIncludeSigningTime(boolean val)
        //------------------------------------------------------------------------
        // Sets whether the signing time should be included.
        //------------------------------------------------------------------------
    {
        includeSigningTime = val;
    }

    public boolean isIncludeCertificates()
        //------------------------------------------------------------------------
        // Returns whether certificates should be included in the enveloped
        // message.
        //------------------------------------------------------------------------
    {
        return includeCertificates;
    }

    public void setIncludeCertificates(boolean val)
        //------------------------------------------------------------------------
        // Sets whether certificates should be included in the enveloped
        // message.
        //------------------------------------------------------------------------
    {
        includeCertificates = val;
    }

    public void setDigestAlgorithm(String val)
        //------------------------------------------------------------------------
        // Defines the hash algorithm to used with RSA OAEP encryption/decryption.
        //------------------------------------------------------------------------
    {
        digestAlgorithm = val;
    }

    public String getDigestAlgorithm()
        //------------------------------------------------------------------------
        // Obtains the hash algorithm used with RSA OAEP encryption/decryption.
        //------------------------------------------------------------------------
    {
        return digestAlgorithm;
    }

    /**
     * Passed to SmimeMessage2.setEncryptionKeyName when encrypting.
     */
    public void setOaepMgf1HashAlgorithm(String val)
        //------------------------------------------------------------------------
        // Defines the MGF1 hash algorithm used with RSA OAEP encryption/decryption.
        //------------------------------------------------------------------------
    {
        oaepMgf1HashAlgorithm = val;
    }

    public String getOaepMgf1HashAlgorithm()
        //------------------------------------------------------------------------
        // Obtains the MGF1 hash algorithm used with RSA OAEP encryption/decryption.
        //------------------------------------------------------------------------
    {
        return oaepMgf1HashAlgorithm;
    }

    /**
     * Passed to SmimeMessage2.setEncryptionProvider when encrypting.
     */
    public void setOaepParams(String val)
        //------------------------------------------------------------------------
        // Defines the parameters used with RSA OAEP encryption/decryption.
        //------------------------------------------------------------------------
    {
        oaepParams = val;
    }

    public String getOaepParams()
        //------------------------------------------------------------------------
        // Obtains the parameters used with RSA OAEP encryption/decryption.
        //------------------------------------------------------------------------
    {
        return oaepParams;
    }

    public void setIncludeContent(boolean val)
        //------------------------------------------------------------------------
        // Whether to include content in the message.
        //------------------------------------------------------------------------
    {
        includeContent = val;
    }

    public boolean isIncludeContent()
        //------------------------------------------------------------------------
        // Returns whether to include content in the message.
        //------------------------------------------------------------------------
    {
        return includeContent;
    }

    public void setPaddingMode(int val)
        //------------------------------------------------------------------------
        // Defines the attribute mode used when signing (0, 1 or 2).
        //------------------------------------------------------------------------
    {
        paddingMode = val;
    }

    public int getPaddingMode()
        //------------------------------------------------------------------------
        // Obtains the attribute mode used when signing.
        //------------------------------------------------------------------------
    {
        return paddingMode;
    }

    /**
     * Matching ignores case and surrounding spaces, so " pem " selects 1. Any other text throws
     * CODE_P and leaves format unchanged.
     */
    public void setFormat(String val)
        //------------------------------------------------------------------------
        // Defines how output S/MIME is generated.  Supported formats are
        // SMIME, PEM and DER.
        //------------------------------------------------------------------------
    {
        val = val.trim();

        if (StringUtil.equalsIgnoreCaseStr(val, "SMIME"))
            format = 0;
        else if (StringUtil.equalsIgnoreCaseStr(val, "PEM"))
            format = 1;
        else if (StringUtil.equalsIgnoreCaseStr(val, "DER"))
            format = 2;
        else
            throw new ApiException(OffsetConstants.CODE_P,
                "invalid format,  it should be in the format of 'SMIME', 'PEM' or 'DER' ");
    }

    /**
     * Inverse of setFormat; writeOutput also uses it for its log line.
     */
    public String getFormat()
        //------------------------------------------------------------------------
        // Obtains the format of output S/MIME.  Supported formats are
        // SMIME, PEM and DER.
        //------------------------------------------------------------------------
    {
        if (format == 0)
            return "SMIME";
        else if (format == 1)
            return "PEM";
        else if (format == 2)
            return "DER";
        else
            return "";
    }

    /**
     * writeToLogFile reports its own failures here with code 304, so they reach the listener
     * instead of being thrown.
     */
    @Override
    public void onStatus(int code, String text)
        //----------------------------------------------------------------------
        // Forwards a status to the listener.
        //----------------------------------------------------------------------
    {
        if (listener != null)
            listener.log(code, text);

    }

    @Override
    public void onRecord(String name, String dir, String tag, String value)
        //----------------------------------------------------------------------
        // Forwards a recorded event to the listener.
        //----------------------------------------------------------------------
    {
        if (listener != null)
            listener.logEvent(name, dir, tag, value);
    }

    @Override
    public void onBinaryRecord(String name, String dir, String tag, byte[] blob)
        //----------------------------------------------------------------------
        // Forwards recorded binary data to the listener.
        //----------------------------------------------------------------------
    {
        if (listener != null)
            listener.logBytes(name, dir, tag, blob);
    }

    @Override
    public int getLogLevel()
        //--------------------------------------------------------------------------
        // Gets the log level used in log file.
        //--------------------------------------------------------------------------
    {
        return logLevel;
    }

    /**
     * Both outputs use the same gate: a message is kept only when logLevel is at least level. With
     * logLevel 1, a level-1 message is kept and a level-2 message is dropped. The file line has
     * the shape [timestamp] [level] [channel] message, ends in CRLF and is encoded as UTF-8.
     */
    @Override
    public void logMessage(int level, String message, String channel)
        //--------------------------------------------------------------------------
        // Logs the message.
        //--------------------------------------------------------------------------
    {
        if ((logLevel >= level) && listener != null)
            listener.logWithCode(level, message, channel);

        if ((logLevel >= level) && !StringUtil.isNullOrEmpty(logDirectory))
        {
            String timestamp = DateTimeUtil.currentTimestamp();
            String line = TextBuffer.format("[%s] [%d] [%s] %s\r\n", timestamp, level, channel, message);
            byte[] bytes = StringUtil.stringToUtf8Bytes(line);
            writeToLogFile(".log", bytes, 0, bytes.length);
        }
    }

    @Override
    public void writeLog(String extension, byte[] data, int offset, int length)
    //--------------------------------------------------------------------------
    // Writes a log file with the specific file extension
    //--------------------------------------------------------------------------
    {
        writeToLogFile(extension, data, offset, length);
    }

    /**
     * Has the same effect as writeLog, since every write opens the log file in append mode.
     */
    @Override
    public void appendLog(String extension, byte[] data, int offset, int length)
    //--------------------------------------------------------------------------
    // An alias for WriteLog
    //--------------------------------------------------------------------------
    {
        writeLog(extension, data, offset, length);
    }

    @Override
    public boolean supportsLogging()
    //--------------------------------------------------------------------------
    // Always true.
    //--------------------------------------------------------------------------
    {
        return true;
    }

    /**
     * Opens, appends and closes the file on every call, so no handle stays open between messages.
     * Errors go to onStatus with code 304 instead of propagating, and nothing is written while
     * logDirectory is empty.
     */
    private void writeToLogFile(String extension, byte[] data, int offset, int length)
        //--------------------------------------------------------------------------
        // Writes data to log file
        //--------------------------------------------------------------------------
    {
        if (StringUtil.isNullOrEmpty(logDirectory))
            return;

        FileOutputStream fileStream = null;
        try
        {
            fileStream = new FileOutputStream(logFilePath + extension, true);
            fileStream.write(data, offset, length);
            fileStream.flush();
        } catch (Exception fe)
        {
            onStatus(304, "Unable to write log file " + logFilePath + ": " + ApiException.getMessageText(fe));
        } finally
        {
            if (fileStream != null)
            {
                try
                {
                    fileStream.close();
                } catch (Exception e)
                {
                    // ignore
                }
            }
        }
    }

    /**
     * Called at the end of every prepareStreams, so each operation creates its own log file.
     */
    private void prepareLogFile()
        //--------------------------------------------------------------------------
        // Initializes log files
        //--------------------------------------------------------------------------
    {
        if (StringUtil.isNullOrEmpty(logDirectory))
            return;

        String logDir = "";
        try
        {
            File current = new File(logDirectory);
            // The canonical path gets a trailing separator so the file name can be appended
            // directly.
            logDir = current.getCanonicalPath();
            if (!logDir.endsWith(File.separatorChar + ""))
                logDir = logDir + File.separatorChar;

            // Creates the directory if it does not exist
            File Folder = new File(logDir);
            // The mkdirs result is not checked; if the directory still does not exist,
            // createNewFile below fails and the failure becomes error 306.
            Folder.mkdirs();
        } catch (Exception e)
        {
            throw new ApiException(306, "Cannot create log directory \"" + logDir + "\": " + ApiException.getMessageText(e));
        }

        String logName = logFileName;
        String pattern = "yyyy-MM-dd-HH-mm-ss-SSS";
        // Without LogFileName, the name is the current time formatted from year down to
        // milliseconds with dashes between the fields.
        if (StringUtil.isNullOrEmpty(logName))
        {
            logName = DateTimeUtil.formatNow(pattern);
        }

        int tryCount = 0;
        String fullPath = logDir + logName;
        // Locking context keeps objects that share it from picking the same name between the
        // exists check and createNewFile.
        synchronized (context)
        {
            File newLogFile = new File(fullPath + ".log");
            try
            {
                // If base.log already exists, the suffixes -2 through -2000 are tried in order.
                // For example, with LogFileName run and run.log present, run-2.log is created and
                // logFilePath ends in run-2. Because every operation calls this method, the next
                // run with the same name gets the next free suffix.
                if (newLogFile.exists() || !newLogFile.createNewFile())
                {
                    boolean bOk = false;
                    for (tryCount = 2; tryCount <= 2000; tryCount++)
                    {
                        newLogFile = new File(fullPath + "-" + tryCount + ".log");
                        if (!newLogFile.exists() && newLogFile.createNewFile())
                        {
                            bOk = true;
                            break;
                        }
                    }
                    // If all 1999 alternatives are taken or cannot be created, the run fails with
                    // error 306.
                    if (!bOk)
                    {
                        String sMessage = "Cannot create log file in directory \"" + logDir + "\": access denied or too many duplicate logs detected.";
                        throw new ApiException(306, sMessage);
                    }
                    fullPath = fullPath + "-" + tryCount;
                }
            } catch (IOException e)
            {
                String sMessage = "Cannot create log file in directory \"" + logDir + "\": " + ApiException.getMessageText(e);
                throw new ApiException(306, sMessage);
            }
        }
        // Stored without an extension; each writer adds .log or its own extension.
        logFilePath = fullPath;
    }

    /**
     * Used only when no input stream is set. A missing file becomes an ApiException in
     * prepareStreams.
     */
    public void setInputFile(String val)
        //------------------------------------------------------------------------
        // Sets the input file path.
        //------------------------------------------------------------------------
    {
        inputFile = val;
    }

    public String getInputFile()
        //------------------------------------------------------------------------
        // Gets the input file path.
        //------------------------------------------------------------------------
    {
        return inputFile;
    }

    /**
     * The input of last resort, used when neither a stream nor a file is given.
     */
    public void setInputBytes(byte[] val)
        //------------------------------------------------------------------------
        // Sets the input data.
        //------------------------------------------------------------------------
    {
        inputBytes = val;
    }

    public byte[] getInputBytes()
        //------------------------------------------------------------------------
        // Gets the input data.
        //------------------------------------------------------------------------
    {
        return inputBytes;
    }

    /**
     * Used only when no output stream is set. An existing file is replaced only while overwrite is
     * true, which restoreDefaults sets.
     */
    public void setOutputFile(String outputFile)
    //------------------------------------------------------------------------
    // Sets the output file path.
    //------------------------------------------------------------------------
    {
        this.outputFile = outputFile;
    }

    public String getOutputFile()
    //------------------------------------------------------------------------
    // Gets output file path.
    //------------------------------------------------------------------------
    {
        return outputFile;
    }

    /**
     * closeStreams fills this only when output went to the internal buffer, meaning no output
     * stream and no output file were given. Otherwise it keeps its earlier value.
     */
    public byte[] getOutputBytes()
        //------------------------------------------------------------------------
        // Gets the output data.
        //------------------------------------------------------------------------
    {
        return outputBytes;
    }

    /**
     * Fields it does not assign keep their values: the caller streams, the logging settings,
     * signerInfos, pemFormat and most flags set via configure.
     */
    public void restoreDefaults()
        throws ApiException
        //-----------------------------------------------------------------------
        // Restore to original state.
        //-----------------------------------------------------------------------
    {
        operation = 0;

        detached = false;
        content = DEFAULT_BYTES;
        inputBytes = DEFAULT_BYTES;
        outputBytes = DEFAULT_BYTES;
        certificates.clear();
        recipients.clear();

        setResetFlag(true);
        setContentType("3DES");
        // The default passes through setSubjectKeyId, so it is stored as the OID looked up for
        // SHA256.
        setSubjectKeyId("SHA256");
        inputFile = "";
        outputFile = "";
        extraHeaders = "";

        closeOutputAfterProcess = false;
        closeInputAfterProcess = false;
        useRandomFilling = true;
        overwrite = true;
        format = 0;

        savedInput = null;
    }

    /**
     * Non-zero codes open the streams first; the dispatch then runs and closeStreams collects
     * outputBytes. If the base reports ready, an ApiException from the dispatch is rethrown after
     * closing only the streams this object opened. If it is not ready, the exception is swallowed
     * and the normal close follows. Exceptions of other types propagate without reaching either
     * close step.
     */
    private void runOperation(int op)
        throws ApiException
        //--------------------------------------------------------------------------
        // Depending on op,  call appropriate encrypt/sign routine.
        //--------------------------------------------------------------------------
    {
        // Set before prepareStreams so that prepareHeaders inside the do* methods sees the current
        // code.
        operation = op;

        if (op != 0)
            prepareStreams();

        try
        {
            switch (op)
            {
                case 0:
                    // Returns before closeStreams, so a reset never touches the streams.
                    restoreDefaults();
                    return;
                case 1:
                    doEncrypt();
                    break;
                case 2:
                    doSign();
                    break;
                case 3:
                    doSignAndEncrypt();
                    break;
                case 4:
                    doDecrypt();
                    break;
                case 5:
                    doVerify();
                    break;
                case 6:
                    doDecryptAndVerify();
                    break;
                case 7:
                    doDigest();
                    break;
                case 8:
                    doVerifyDetached();
                    break;
            }
        }
        catch (ApiException E)
        {
            if (!isNotReady())
            {
                try
                {
                    if (ownsInput)
                    {
                        workingInput.close();
                        workingInput = null;
                    }
                    if (ownsOutput)
                    {
                        workingOutput.close();
                        workingOutput = null;
                    }
                } catch (Exception ex)
                {
                    // ignore
                }
                throw E;
            }
        }
        // closeStreams relies on the ownership flags that prepareStreams set for this run.
        closeStreams();
        operation = 0;
    }

    /**
     * Each builder path calls this first, so the pemFormat flag given to wrapStream and
     * setIncludeCertificates matches the current format.
     */
    private void updateTextFormat()
    //------------------------------------------------------------------------
    // Updates the text format specifier
    //------------------------------------------------------------------------
    {
        if (format == 1)
        {
            pemFormat = true;
        } else if (format == 2)
        {
            pemFormat = false;
        }
    }

    /**
     * Only the SMIME format with includeHeaders on writes the headers into the output, and it then
     * clears outputMessageHeaders; otherwise the headers stay there for the caller. PEM wraps the
     * body in BEGIN CMS and END CMS lines encoded as Latin-1 with CRLF, while DER writes the body
     * bare.
     */
    private void writeOutput(InputStream stream, OutputStream output, 
                             int smimeFormat, String headers)
    //------------------------------------------------------------------------
    // Writes the supplied data to the output buffer.
    //------------------------------------------------------------------------
        throws IOException
    {
        outputMessageHeaders = headers;
        logMessage(1, "Using format: " + getFormat(), "INFO");

        if (!includeHeaders || smimeFormat != 0)
        {
            if (smimeFormat == 1)
                output.write(StringUtil.stringToLatin1Bytes("-----BEGIN CMS-----\r\n"));
        } else
        {
            output.write(StringUtil.stringToLatin1Bytes(headers));
            outputMessageHeaders = "";
        }

        int count = 0;
        byte[] buf = new byte[65536];
        // Copies in 64 KiB chunks until read reports the end of the stream.
        while ((count = stream.read(buf)) > 0)
            output.write(buf, 0, count);

        if (smimeFormat == 1)
            output.write(StringUtil.stringToLatin1Bytes("\r\n-----END CMS-----\r\n"));
    }

    /**
     * The order matters: updateTextFormat, the readiness check, the recipient check and
     * prepareHeaders must run before the SmimeMessage2 is built, because pemFormat and
     * extraHeaders feed it. If the base is not ready, the method returns quietly with nothing
     * written.
     */
    private void doEncrypt()
        throws ApiException
        //------------------------------------------------------------------------
        // Encrypts the input data.
        //------------------------------------------------------------------------
    {
        updateTextFormat();
        if (isNotReady())
            return;

        // Encryption targets come from certificates (addCertificate), not from recipients.
        requireRecipients(certificates);

        prepareHeaders();

        SmimeMessage2 smime = new SmimeMessage2(context);

        smime.setAlgorithm(contentType);
        smime.setRecipients(certificates);
        smime.setAllowWeak(includeCertificates);
        smime.setDigestAlgorithm(getDigestAlgorithm());
        smime.setEncryptionKeyName(getOaepMgf1HashAlgorithm());
        smime.setEncryptionProvider(getOaepParams());
        smime.setLogger(this);
        smime.setEncryptionVersion(recipientInfoType);

        // The second and fourth wrapStream flags are (true, false) here, (false, true) in doSign
        // and (true, true) in doSignAndEncrypt. writeOutput drains the returned stream.
        InputStream stream = smime.wrapStream(workingInput, true, 
                                              includeContent, false, 
                                              includeInternalHeaders ? extraHeaders : "", 
                                              pemFormat, 0);
        try
        {
            writeOutput(stream, workingOutput, format, smime.getHeaders());
        } catch (IOException e)
        {
            // I/O failures while the wrapped stream is pulled become CODE_P.
            throw new ApiException(OffsetConstants.CODE_P, 
                                   "Unable to encrypt stream(" + 
                                   ApiException.getTrimmedMessage(e, true) + ").");
        }
    }

    /**
     * Unlike doEncrypt, this checks the recipients list. prepareHeaders must run before
     * setDecodeTransfer below, because it sets mimeHeadersNeeded.
     */
    private void doSign()
        throws ApiException
        //------------------------------------------------------------------------
        // Signs S/MIME data (only valid if have a signing cert).
        //------------------------------------------------------------------------
    {
        updateTextFormat();
        if (isNotReady())
            return;

        requireRecipients(recipients);

        prepareHeaders();

        SmimeMessage2 smime = new SmimeMessage2(context);

        // Certificates are embedded only when pemFormat is false. After updateTextFormat, that
        // means a DER run, or an SMIME run that follows a DER run on the same object.
        smime.setIncludeCertificates(!pemFormat);
        smime.setSignerVersion(signerInfoType);
        smime.setSigners(recipients);
        smime.setCounterSigner(signingCertificate);
        smime.setDetachedSignature(detached);
        smime.setSignedAttributes(generateSignatureTimestamp);
        smime.setHashAlgorithm(subjectKeyId);
        smime.setContentOid(contentTypeOid);
        smime.setEmitHashAttrs(format);
        // paddingMode 0 sets neither the content-type attribute nor the time, 1 sets only the
        // content type, and 2 sets both. For example, 2 leads to setContentTypeAttr(true) and
        // setIncludeTime(true). Any other value skips both calls and leaves SmimeMessage2 with its
        // own choice.
        if (paddingMode == 0)
        {
            smime.setContentTypeAttr(false);
            smime.setIncludeTime(false);
        } else if (paddingMode == 1)
        {
            smime.setContentTypeAttr(true);
            smime.setIncludeTime(false);
        } else if (paddingMode == 2)
        {
            smime.setContentTypeAttr(true);
            smime.setIncludeTime(true);
        }
        smime.setArmor(wrapDigestInfo);
        smime.setStrictMode(includeSigningTime);
        smime.setAllowWeak(includeCertificates);
        smime.setDecodeTransfer(mimeHeadersNeeded);
        smime.setPreferCompress(compressBeforeSign);
        smime.setLogger(this);

        InputStream stream = smime.wrapStream(workingInput, false, 
                                              includeContent, true, 
                                              includeInternalHeaders ? extraHeaders : "", 
                                              pemFormat, 0);
        try
        {
            writeOutput(stream, workingOutput, format, smime.getHeaders());
        } catch (IOException e)
        {
            throw new ApiException(OffsetConstants.CODE_P, 
                                   "Unable to sign stream(" + 
                                   ApiException.getTrimmedMessage(e, true) + ").");
        }
    }

    /**
     * Configures signing and encryption on one SmimeMessage2, with signers from recipients and
     * encryption targets from certificates. requireRecipients checks only certificates.
     */
    private void doSignAndEncrypt()
    //------------------------------------------------------------------------
    // Signs and encrypts S/MIME data (only valid if have a signing cert).
    //------------------------------------------------------------------------
    {
        updateTextFormat();
        if (isNotReady())
            return;

        requireRecipients(certificates);

        prepareHeaders();

        SmimeMessage2 smime = new SmimeMessage2(context);

        smime.setIncludeCertificates(!pemFormat);
        smime.setSigners(recipients);
        smime.setCounterSigner(signingCertificate);
        smime.setDetachedSignature(detached);
        smime.setAlgorithm(contentType);
        smime.setSignedAttributes(generateSignatureTimestamp);
        smime.setHashAlgorithm(subjectKeyId);
        smime.setContentOid(contentTypeOid);
        smime.setEmitHashAttrs(format);
        if (paddingMode == 0)
        {
            smime.setContentTypeAttr(false);
            smime.setIncludeTime(false);
        } else if (paddingMode == 1)
        {
            smime.setContentTypeAttr(true);
            smime.setIncludeTime(false);
        } else if (paddingMode == 2)
        {
            smime.setContentTypeAttr(true);
            smime.setIncludeTime(true);
        }
        smime.setRecipients(certificates);
        smime.setAllowWeak(includeCertificates);
        smime.setDigestAlgorithm(getDigestAlgorithm());
        smime.setEncryptionKeyName(getOaepMgf1HashAlgorithm());
        smime.setEncryptionProvider(getOaepParams());
        smime.setArmor(wrapDigestInfo);
        smime.setStrictMode(includeSigningTime);
        smime.setDecodeTransfer(mimeHeadersNeeded);
        smime.setPreferCompress(compressBeforeSign);
        smime.setLogger(this);
        smime.setEncryptionVersion(recipientInfoType);

        InputStream stream = smime.wrapStream(workingInput, true, 
                                              includeContent, true, 
                                              includeInternalHeaders ? extraHeaders : "", 
                                              pemFormat, 0);
        try
        {
            writeOutput(stream, workingOutput, format, smime.getHeaders());
        } catch (IOException e)
        {
            throw new ApiException(OffsetConstants.CODE_P,
                                   "Unable to encrypt stream (" + 
                                   ApiException.getTrimmedMessage(e,true) + ").");
        }
    }

    /**
     * Headers come from the input's own header block when isSmime finds one, otherwise from
     * InputMessageHeaders. The recipient check runs before the readiness check, so a missing
     * identity throws even when the base is not ready.
     */
    private void doDecrypt()
        throws ApiException
        //------------------------------------------------------------------------
        // Decrypts the data.
        //------------------------------------------------------------------------
    {
        String headers;

        headers = inputMessageHeaders;
        if (isSmime())
            headers = readHeaderBlock(workingInput);

        requireRecipients(recipients);

        if (isNotReady())
            return;
        SmimeDecoder decrypt = new SmimeDecoder(this, context, workingOutput);

        decrypt.setStrictDecrypt(useRandomFilling);
        decrypt.setEncrypted(true);
        decrypt.setLegacyMode(requireOaep);
        decrypt.setVerifyLegacy(requirePss);
        // Only the first entry of recipients is passed as the key identity.
        decrypt.setDigitalId((CertificateInfo) recipients.get(0));
        decrypt.setRecipientCert(recipientCert);
        decrypt.setRecipientCertFile(recipientCertFile);
        decrypt.setLogger(this);
        decrypt.processMessage(headers, workingInput);
        // contentType takes the decoder's algorithm, so a later encrypt on this object uses it
        // unless it is set again or the object is reset.
        setContentType(decrypt.getDecryptAlgorithm());
        if (decrypt.isDecrypted())
        {
            throw new ApiException(OffsetConstants.CODE_C,
                "Unable to decrypt message.");
        }
    }

    /**
     * Headers stay empty unless the input starts with a header block; InputMessageHeaders is not
     * consulted on this path.
     */
    private void doVerify()
        throws ApiException
        //------------------------------------------------------------------------
        // Verifies the data and collects the signer certificates.
        //------------------------------------------------------------------------
    {
        String headers = "";

        if (isSmime())
            headers = readHeaderBlock(workingInput);

        if (isNotReady())
            return;

        try
        {
            // Stored in the field rather than a local, so addCertificate calls made while
            // processMessage runs update this decoder's list.
            verifier = new SmimeDecoder(this, context, workingOutput);
            verifier.setSignatureStarted(true);
            verifier.setLegacyMode(requireOaep);
            verifier.setVerifyLegacy(requirePss);
            verifier.setCertificates(certificates);
            // savedInput is non-null only in detached mode with content set, where it holds the
            // file or byte input that content displaced.
            verifier.setCertStream(savedInput);
            verifier.setLogger(this);
            verifier.setAllowEmptyHeaders(includeContent);
            verifier.processMessage(headers, workingInput);
            // On success, outputMessageHeaders, signatureTimeStamp and signerInfos are all
            // replaced from the decoder.
            outputMessageHeaders = verifier.getCurrentHeaders();
            signatureTimeStamp = verifier.getSignerName();
            signerInfos = verifier.getVerifiedCertificates();
        } catch (Exception e)
        {
            // An ApiException keeps CODE_K, any other ApiException code becomes CODE_G, and any
            // non-ApiException failure also becomes CODE_G. For example, a CODE_P failure is
            // rethrown as CODE_G with the prefix Unable to verify signature.
            if (e instanceof ApiException)
            {
                int code = ((ApiException) e).getErrorCode();
                if (code != OffsetConstants.CODE_K)
                    code = OffsetConstants.CODE_G;

                throw new ApiException(code, 
                    "Unable to verify signature: " + 
                    ApiException.getMessageText(e));
            } else
                throw new ApiException(OffsetConstants.CODE_G,
                    "Unable to verify signature: " + 
                    ApiException.getMessageText(e));
        } finally
        {
            // Cleared on every exit, so later addCertificate calls only store the certificate.
            verifier = null;
        }
    }

    /**
     * Sets up the decoder as doDecrypt does, plus the signature flag and the certificates list.
     * Here readiness is checked before the recipient check, and failures are not remapped as they
     * are in doVerify.
     */
    private void doDecryptAndVerify()
        //------------------------------------------------------------------------
        // Decrypts and verifies the data.
        //------------------------------------------------------------------------
    {
        String headers = "";

        if (isSmime())
            headers = readHeaderBlock(workingInput);

        if (isNotReady())
            return;

        requireRecipients(recipients);

        SmimeDecoder decrypt = new SmimeDecoder(this, context, workingOutput);

        decrypt.setStrictDecrypt(useRandomFilling);
        decrypt.setEncrypted(true);
        decrypt.setSignatureStarted(true);
        decrypt.setLegacyMode(requireOaep);
        decrypt.setVerifyLegacy(requirePss);
        decrypt.setDigitalId((CertificateInfo) recipients.get(0));
        decrypt.setRecipientCert(recipientCert);
        decrypt.setRecipientCertFile(recipientCertFile);
        decrypt.setCertificates(certificates);
        decrypt.setLogger(this);
        decrypt.setAllowEmptyHeaders(includeContent);
        decrypt.processMessage(headers, workingInput);
        setContentType(decrypt.getDecryptAlgorithm());
        // signerInfos is assigned before the decrypt-status check below, so it is updated even
        // when that check throws.
        signerInfos = decrypt.getVerifiedCertificates();

        if (decrypt.isDecrypted())
            throw new ApiException(OffsetConstants.CODE_C,
                "Unable to decrypt message.");
    }

    /**
     * Runs without a readiness or recipient check. The header block, if any, and the rest of the
     * input go to an EnvelopedMessageReader built with this object, with leniency taken from
     * UseAlgorithmOIDs. This method writes nothing to workingOutput itself.
     */
    private void doDigest()
    //--------------------------------------------------------------------------
    // Processes the message with the enveloped message reader.
    //--------------------------------------------------------------------------
        throws ApiException
    {
        String buf = "";

        if (isSmime())
            buf = readHeaderBlock(workingInput);


        EnvelopedMessageReader env = new EnvelopedMessageReader(this);

        env.setLenient(useAlgorithmOids);
        env.decrypt(buf, workingInput);
    }

    /**
     * Falls back to InputMessageHeaders as doDecrypt does. It sets strict verification and passes
     * no preset certificates, then replaces signerInfos with the decoder's result.
     */
    private void doVerifyDetached()
    //------------------------------------------------------------------------
    // Verifies an existing file with detached signatures.
    //------------------------------------------------------------------------
        throws ApiException
    {
        String headers;

        headers = inputMessageHeaders;
        if (isSmime())
            headers = readHeaderBlock(workingInput);

        SmimeDecoder verify = new SmimeDecoder(this, context, workingOutput);

        verify.setSignatureStarted(true);
        verify.setLogger(this);
        verify.setAllowEmptyHeaders(includeContent);
        verify.setStrictVerify(true);
        verify.processMessage(headers, workingInput);
        signerInfos = verify.getVerifiedCertificates();
        return;
    }

    /**
     * Inverts the base class isReady; the do* methods return early when it is true.
     */
    private boolean isNotReady()
        //----------------------------------------------------------------------
        // Returns true when the base object is not ready for processing.
        //----------------------------------------------------------------------
    {
        if (!isReady())
            return true;

        return false;
    } 

    /**
     * Input priority is the caller stream, then inputFile, then inputBytes; output priority is the
     * caller stream, then outputFile, then an in-memory buffer. Whatever this method opens itself
     * is marked as owned. It ends by creating the log file for the run.
     */
    protected void prepareStreams()
        //--------------------------------------------------------------------------
        // Opens the working input and output streams for an operation.
        //--------------------------------------------------------------------------
    {
        if (isNotReady() && operation != 7)
        {
        }

        // without an output stream, an existing output file is only replaced
        // when overwriting is allowed
        if (outputStream == null)
        {
            // Checked only when output goes to a file. With Overwrite false and the file present,
            // the run stops with 10289 before any stream is opened.
            if (outputFile.length() > 0)
            {
                if (!overwrite && new File(outputFile).exists())
                    throw new ApiException(10289,
                        "OutputFile already exists and Overwrite is False.");
            }
        }
        // Reset on each run so that ownership from a previous run cannot cause a caller stream to
        // be closed as owned.
        ownsInput = false;
        ownsOutput = false;

        workingInput = inputStream;
        if (workingInput == null)
        {
            if (inputFile.length() > 0)
            {
                try
                {
                    workingInput = new BufferedInputStream(new FileInputStream(inputFile));
                } catch (FileNotFoundException e)
                {
                    throw new ApiException(e);
                }
            } else
                workingInput = new ByteArrayInputStream(inputBytes);

            // Detached substitution happens only for input this method opened. For example, with
            // detached true, inputBytes holding the signature and content holding the data, the
            // decoder reads content while the inputBytes stream waits in savedInput.
            if (detached)
            {
                if (content.length > 0)
                {
                    savedInput = workingInput;
                    workingInput = new ByteArrayInputStream(content);
                }
            }
            ownsInput = true;
        }
        workingOutput = outputStream;
        if (workingOutput == null)
        {
            if (outputFile.length() > 0)
            {
                try
                {
                    workingOutput = new BufferedOutputStream(new FileOutputStream(outputFile));
                } catch (FileNotFoundException e)
                {
                    throw new ApiException(e);
                }
            } else
                workingOutput = new ByteArrayOutputStream();
            ownsOutput = true;
        }

        prepareLogFile();
    }

    /**
     * Caller streams are closed only when the CloseInputStreamAfterProcess or
     * CloseOutputStreamAfterProcess settings ask for it, while savedInput is always closed. Any
     * IOException becomes an ApiException with code 0.
     */
    protected void closeStreams()
        throws ApiException
        //--------------------------------------------------------------------------
        // Closes the working streams and collects the output data.
        //--------------------------------------------------------------------------
    {
        if (isNotReady() && operation != 7)
        {
        }

        try
        {
            if (ownsInput || closeInputAfterProcess)
            {
                workingInput.close();
                workingInput = null;
            }

            // Only the internal-buffer case fills outputBytes, and the copy is taken before the
            // stream is closed below.
            if (ownsOutput && workingOutput instanceof ByteArrayOutputStream)
                outputBytes = ((ByteArrayOutputStream) workingOutput).toByteArray();

            if (savedInput != null)
            {
                savedInput.close();
                savedInput = null;
            }

            if (ownsOutput || closeOutputAfterProcess)
            {
                workingOutput.close();
                workingOutput = null;
            }
        } catch (IOException e)
        {
            throw new ApiException(0,
                "Error writing data (" + 
                ApiException.getTrimmedMessage(e, true) + ").");
        }
    }

    /**
     * Counts the entries whose certificate bytes are non-empty. An empty list, or one where every
     * entry has zero-length bytes, throws CODE_R. The parameter hides the recipients field, so the
     * check applies to whichever list the caller passes.
     */
    protected void requireRecipients(Vector recipients)
        throws ApiException
        //--------------------------------------------------------------------------
        // Throws an exception if the caller didn't provide recipients (certificates)
        // for encryption.
        //--------------------------------------------------------------------------
    {
        int i;
        int non_empty;
        CertificateInfo cert;

        non_empty = 0;
        for (i = 0; i < recipients.size(); i++)
        {
            cert = (CertificateInfo) recipients.elementAt(i);
            if (cert.getCertificateBytes().length > 0)
                ++non_empty;
        } // for i

        if (non_empty == 0)
            throw new ApiException(OffsetConstants.CODE_R,
                "An encryption certificate was not specified.");
    }

    /**
     * Only one read of up to 4096 bytes is probed, so a header block counts only if its terminator
     * appears within that first read. A header block longer than 4096 bytes, for instance, is
     * reported as not SMIME. All bytes read are pushed back, so the stream still starts at its
     * first byte.
     */
    private boolean isSmime()
    //-----------------------------------------------------------------------------
    // A quick probe on the input stream for a MIME header block.  The probed
    // bytes are pushed back, and the working input is replaced by the
    // pushback stream.
    //-----------------------------------------------------------------------------
    {
        try
        {
            boolean found = false;
            PushbackInputStream pushback = new PushbackInputStream(workingInput, 4096);
            byte[] buffer = new byte[4096];

            int count = pushback.read(buffer);
            if (count > 0)
            {
                ByteBuilder str = new ByteBuilder(buffer, 0, count);
                int pos = str.indexOf(CryptoConstants.HEADER_TERMINATOR);
                if (pos >= 0)
                {
                    // The bytes before the terminator must also pass isPrintableHeader before the
                    // input is treated as SMIME.
                    if (SmimeDecoder.isPrintableHeader(str.copyRange(0, pos),
                        true))
                    {
                        found = true;
                    }
                }
                pushback.unread(str.toByteArray());
            }

            // Callers must read workingInput again after this call, because reading the old stream
            // object would skip the probed bytes.
            workingInput = pushback;
            return found;
        } catch (IOException e)
        {
            throw new ApiException(0,
                "Error reading data:" + 
                ApiException.getMessageText(e));
        }
    }

    /**
     * Reads one byte at a time so nothing past the blank line is consumed, which leaves the stream
     * positioned at the body. It stops after LF LF or LF CR LF; for example, "A: b\r\n\r\nbody"
     * stops after the second LF and leaves body unread. MimeHeaders then parses and reformats the
     * raw bytes.
     */
    public static String readHeaderBlock(InputStream is)
        //
        // Reads a MIME header block from the supplied stream until the empty line
        // is reached and returns the formatted headers.
        //
    {
        try
        {
            ByteBuilder ht = new ByteBuilder();

            int c;
            while ((c = is.read()) > -1)
            {
                ht.appendByte((byte) c);

                if (c == '\n')
                {
                    c = is.read();
                    ht.appendByte((byte) c);
                    if (c == '\r')
                    {
                        c = is.read();
                        ht.appendByte((byte) c);
                        if (c == '\n')
                            break;
                    } else if (c == '\n')
                        break;
                }
            } // while

            Vector headers = new Vector();
            MimeHeaders.parseHeaderLines(headers, ht.toString());
            return MimeHeaders.format(headers);
        } catch (IOException e)
        {
            throw new ApiException(0,
                "Error reading data:" + 
                ApiException.getMessageText(e));
        }
    }

    /**
     * Builds headers only for the SMIME format with IncludeInternalHeaders on. In every other case
     * it clears mimeHeadersNeeded and leaves extraHeaders as it was.
     */
    private void prepareHeaders()
        //
        // Builds the internal MIME headers for the SMIME format, unless
        // IncludeInternalHeaders is set to False
        //
    {
        mimeHeadersNeeded = false;
        if (format == 0
            && !includeInternalHeaders)
        {
            return;
        }

        if (format == 1
            || format == 2)
        {
            return;
        }

        Vector headers = new Vector();
        switch (operation)
        {
            case 1: // Smime encrypt
                // Encrypt adds defaults only when the caller gave no input headers: Content-Type
                // text/plain with iso-8859-1 and Content-Transfer-Encoding 8bit.
                if (inputMessageHeaders.length() == 0)
                {
                    headers.add(new MessageHeader("Content-Type",
                        "text/plain; charset=\"iso-8859-1\""));
                    headers.add(new MessageHeader("Content-Transfer-Encoding",
                        "8bit"));
                }
                break;
            case 2: // Smime sign
            case 3: // Smime sign and encrypt
            {
                String[] pair = null;
                // For detached signing from a file, MimePart.headersOf may supply a content type
                // and transfer-encoding pair, which replaces the defaults below.
                if (detached && inputStream == null)
                {
                    if (!StringUtil.isNullOrEmpty(inputFile))
                        pair = MimePart.headersOf(inputFile);
                }
                // mimeHeadersNeeded becomes true only for detached signing, and only when a file
                // pair was found, InputContentTransferEncoding is set, or the input headers
                // mention Content-Transfer-Encoding.
                if (detached)
                {
                    if (pair != null || !StringUtil.isNullOrEmpty(inputContentTransferEncoding)
                        || inputMessageHeaders.contains("Content-Transfer-Encoding"))
                    {
                        mimeHeadersNeeded = true;
                    }
                }
                // With no input headers, the defaults are text/plain with iso-8859-1 and 7bit; a
                // non-detached sign of bytes gets exactly those two headers. With input headers,
                // only a missing transfer encoding (8bit, or the file's) is added, plus a missing
                // Content-Type when a file pair exists.
                if (StringUtil.isNullOrEmpty(inputMessageHeaders))
                {
                    headers.add(new MessageHeader("Content-Type",
                        pair == null ? 
                            "text/plain; charset=\"iso-8859-1\"" : pair[0]));
                    headers.add(new MessageHeader("Content-Transfer-Encoding",
                        pair == null ? "7bit" : pair[1]));
                } else {
                    if (!inputMessageHeaders.contains("Content-Transfer-Encoding"))
                        headers.add(new MessageHeader("Content-Transfer-Encoding",
                            pair == null ? "8bit" : pair[1]));
                    if (pair != null && !inputMessageHeaders.contains("Content-Type"))
                        headers.add(new MessageHeader("Content-Type", pair[0]));
                }
                break;
            }
        }
        // An empty list leaves extraHeaders from an earlier run in place; only restoreDefaults
        // clears it.
        if (headers.size() > 0)
        {
            extraHeaders = MimeHeaders.format(headers);
        }
    }
} // SmimeProcessor
