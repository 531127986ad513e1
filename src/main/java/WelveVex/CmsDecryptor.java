/*
 * Decrypts a CMS enveloped-data message that arrives in chunks and passes the plaintext to a
 * ByteBlockListener. update strips optional PEM or Base64 armor, then feeds the bytes, together
 * with whatever the previous call left unconsumed, to a CmsParser built around this object. The
 * first write sets up the cipher: initDecryptor picks the RecipientInfo that fits a recipient
 * certificate, unwraps the content key with RSA (PKCS#1 v1.5 or OAEP) and creates the symmetric
 * decryptor. write and decryptBlock decrypt whole blocks as data arrives but keep the trailing
 * block back, and finish drains every buffer, decrypts that block last and marks the final chunk.
 */
package WelveVex;

import java.math.BigInteger;
import java.util.Hashtable;
import java.util.Vector;

class CmsDecryptor implements StreamDecryptor {
    private EventSink8 listener;
    private TraceSink logger;

    /**
     * Candidate recipient certificates; the constructor puts the given one first, addRecipient
     * appends, and matching refers to them by index.
     */
    private Vector recipients = new Vector();
    private ByteBlockListener outputSink = null;
    private CmsParser parser = null;
    private CipherEngine cipher = null;

    protected Hashtable oidNames = new Hashtable();

    /**
     * pendingCount bytes of pendingBlock are ciphertext held back from decryption so finish can
     * hand them to the cipher's final call; pendingBlock is sized to one cipher block in
     * initDecryptor.
     */
    private int pendingCount = 0;
    private byte[] pendingBlock = null;
    /**
     * Bytes the parser did not consume on the previous update; they are put in front of the next
     * chunk.
     */
    private byte[] leftover = new byte[0];
    private int bufferCount = 0;
    /**
     * 64 KiB staging area for write; data is decrypted only once it would fill this buffer, or in
     * finish.
     */
    private byte[] buffer = new byte[65536];

    /**
     * While firstChunk is true, input is gathered in armorBuffer until 512 bytes exist so the
     * Base64 test sees enough text; armorBuffer is set to null once used.
     */
    private boolean firstChunk = true;
    private ByteBuilder3 armorBuffer = new ByteBuilder3();
    private Base64Decoder base64Decoder = null;
    private ArmorDetector armorDetector = new ArmorDetector();

    private String encryptionOid;
    private String recipientSubject;
    private String keyAlgorithm;
    private String recipientIssuer = "";
    /**
     * allowFallback permits a random content key when RSA PKCS#1 v1.5 unwrapping fails;
     * usedFallback records that this happened, and finish then ignores a failed final block.
     */
    private boolean allowFallback = true;
    private boolean usedFallback = false;
    private boolean requireOaep = false;
    private ByteBuilder3 tempBuffer = new ByteBuilder3();

    /**
     * Set from the unwrapped key length; stays at its previous value (0 at first) when the
     * fallback key is used.
     */
    private int secretKeyBits = 0;

    /**
     * Stores the sink, first recipient and the configured subject/issuer strings before
     * validating. Throws if the certificate is null or invalid, or if subject, issuer and the
     * certificate's serial number are all empty, since nothing would then be available to match a
     * RecipientInfo.
     */
    CmsDecryptor(EventSink8 handler, ByteBlockListener sink,
        CertificateHolder recipientCert, String recipientSubject, String recipientIssuer)
    {
        listener = handler;
        outputSink = sink;

        recipients.clear();
        recipients.add(recipientCert);

        parser = new CmsParser(this);

        this.recipientSubject = recipientSubject;
        this.recipientIssuer = recipientIssuer;
        allowFallback = true;
        usedFallback = false;

        // Initialize attribute names commonly found in S/MIME
        CoreUtils.mapPut(oidNames, "1.2.840.113549.1.9.1", "E");
        CoreUtils.mapPut(oidNames, "2.5.4.3", "CN");
        CoreUtils.mapPut(oidNames, "2.5.4.6", "C");
        CoreUtils.mapPut(oidNames, "2.5.4.7", "L");
        CoreUtils.mapPut(oidNames, "2.5.4.8", "S");
        CoreUtils.mapPut(oidNames, "2.5.4.9", "STREET");
        CoreUtils.mapPut(oidNames, "2.5.4.10", "O");
        CoreUtils.mapPut(oidNames, "2.5.4.11", "OU");
        CoreUtils.mapPut(oidNames, "2.5.4.12", "T");
        CoreUtils.mapPut(oidNames, "2.5.4.17", "PostalCode");

        if (recipientCert == null || !recipientCert.isValid()) {
            throw new SqlException(OffsetConstants.CODE_R, "No digital id was specified.");
        }
        String serialNumber = recipientCert.getSerial();

        if (recipientSubject == null || recipientSubject.length() == 0) {
            if (recipientIssuer == null || recipientIssuer.length() == 0) {
                if (serialNumber == null || serialNumber.length() == 0) {
                    throw new SqlException(OffsetConstants.CODE_K, "No recipient info could be matched with this certificate.  Please select another certificate or set the RecipientCert configuration.");
                }
            }
        }
    }

    public void addRecipient(CertificateHolder recipientCert) {
        recipients.add(recipientCert);
    }

    public String getEncryptionOid() {
        return encryptionOid;
    }

    public String getKeyAlgorithm() {
        return keyAlgorithm;
    }

    /**
     * Changing the setting also clears usedFallback, so the flag reflects only decryptions started
     * afterwards.
     */
    public void setAllowFallback(boolean allowFallback) {
        this.allowFallback = allowFallback;
        usedFallback = false;
    }

    public boolean isUsingFallback() {
        return usedFallback;
    }

    public void setRequireOaep(boolean requireOaep) {
        this.requireOaep = requireOaep;
    }

    public void setLogger(TraceSink logger) {
        this.logger = logger;
    }

    public int getSecretKeyBits() {
        return secretKeyBits;
    }

    /**
     * Returns the number of bytes of the combined buffer (earlier leftover plus this chunk, after
     * armor decoding) that the parser consumed, not a count of this call's input; it returns 0
     * while the armor detector or the first-chunk buffer is still holding data.
     */
    public int update(byte[] data, int offset, int length) {
        // When the detector claims the input, it supplies its own buffer window, which replaces
        // data, offset and length; an empty window means it is still collecting.
        if (armorDetector.feed(data, offset, length)) {
            data = armorDetector.getBuffer();
            offset = armorDetector.getOffset();
            length = armorDetector.getLength();

            if (length == 0) {
                return 0;
            }
            if (armorDetector.isPem()) {
                logMessage(logger, 1, "INFO", "Input message PEM encoded");
            }
            // The decoder is created once; later PEM chunks reuse it, and setting firstChunk to
            // false skips the raw Base64 test below.
            if (base64Decoder == null) {
                if (armorDetector.isPem()) {
                    firstChunk = false;
                    base64Decoder = new Base64Decoder();
                }
            }
        }

        if (firstChunk) {
            // Example: three 200-byte calls return 0, 0 and then test all 600 bytes together. When
            // finish calls update after setting armorBuffer to null, this gathering is skipped and
            // the test runs on whatever arrived.
            if (armorBuffer != null) {
                armorBuffer.appendRange(data, offset, offset + length);
                if (armorBuffer.size() < 512) {
                    return 0;
                }
                data = armorBuffer.toByteArray();
                offset = 0;
                length = data.length;
                armorBuffer = null;
            }

            // Only the first 512 or more bytes decide whether the whole stream is Base64 decoded;
            // later chunks are not tested again.
            if (SmimeDecoder.isTextual(data, offset, length)) {
                logMessage(logger, 1, "INFO", "Input message Base64 encoded");
                base64Decoder = new Base64Decoder();
            }

            firstChunk = false;
        }

        if (base64Decoder != null) {
            data = base64Decoder.decode(data, offset, length);
            offset = 0;
            length = data.length;
        }

        // Example: 10 leftover bytes plus 100 new ones give 110; if the parser consumes 96, the
        // last 14 become the new leftover.
        byte[] combined = new byte[leftover.length + length];
        System.arraycopy(leftover, 0, combined, 0, leftover.length);
        System.arraycopy(data, offset, combined, leftover.length, length);
        int consumed = parser.parse(combined, 0);
        leftover = new byte[combined.length - consumed];
        System.arraycopy(combined, consumed, leftover, 0, combined.length - consumed);
        return consumed;
    }

    @Override
    public void write(byte[] data, int offset, int length) {
        // The cipher is built lazily on the first write, when the parser has already read the
        // envelope headers that initDecryptor needs.
        if (cipher == null) {
            initDecryptor();
        }
        // Example: with 65000 bytes staged and 600 arriving, 65600 reaches the limit, so staged
        // and new bytes are decrypted together in one array and staging restarts at 0.
        if (bufferCount + length >= buffer.length) {
            byte[] combined = new byte[bufferCount + length];
            System.arraycopy(buffer, 0, combined, 0, bufferCount);
            System.arraycopy(data, offset, combined, bufferCount, length);
            decryptBlock(combined, 0, combined.length);
            bufferCount = 0;
        }
        else {
            System.arraycopy(data, offset, buffer, bufferCount, length);
            bufferCount += length;
        }
    }

    /**
     * Formats the RecipientInfo's encoded issuer name as a string, then normalizes both names
     * before comparing, so differences in spacing or formatting that normalizeName removes do not
     * prevent a match.
     */
    private static boolean matchesIssuer(String certIssuer, IssuerAndSerialNumberDecoder issuerBlock) {
        String infoIssuer = CertificateValidator.formatName(issuerBlock.kbuffer.buffer);
        String decodedCertIssuer = CertificateValidator.normalizeName(certIssuer);
        String decodedInfoIssuer = CertificateValidator.normalizeName(infoIssuer);
        return decodedInfoIssuer.equals(decodedCertIssuer);
    }

    /**
     * Checks the envelope, finds the matching RecipientInfo, unwraps the content key and creates
     * cipher and pendingBlock. Every failure is rethrown as a SessionException with code CODE_C
     * and a message that also carries the original SqlException code.
     */
    private void initDecryptor() {
        logMessage(logger, 1, "DECRYPT", "Initializing decryptor");

        String userIssuer = "";
        byte[] userSerialBytes = null;
        byte[] userKeyId = null;

        try {
            // A configured subject takes precedence over a configured issuer. Either one loads a
            // CertificateHolder whose subject name, serial bytes and key id become the preferred
            // match for the loop below.
            if (recipientSubject != null && recipientSubject.length() > 0) {
                CertificateHolder km = new CertificateHolder(7, recipientSubject, "", "*");
                userIssuer = km.getSubjectName();
                userSerialBytes = TextCodec.fromHex(km.getSerial());
                userKeyId = km.getKeyId();
            }
            else if (recipientIssuer != null && recipientIssuer.length() > 0) {
                CertificateHolder km = new CertificateHolder(6, recipientIssuer, "", "*");
                userIssuer = km.getSubjectName();
                userSerialBytes = TextCodec.fromHex(km.getSerial());
                userKeyId = km.getKeyId();
            }
            else {
                // With neither string configured, matching relies on the recipient list, so it is
                // rejected only if no certificate has a serial number and none has a key id.
                boolean allMissingSerials = true;
                boolean allMissingKeyIds = true;
                for (int i = 0; i < recipients.size(); i++) {
                    CertificateHolder km = (CertificateHolder) recipients.get(i);
                    if (allMissingSerials) {
                        allMissingSerials = TextCodec.isEmpty(km.getSerial());
                    }
                    if (allMissingKeyIds) {
                        allMissingKeyIds = km.getKeyId() == null || km.getKeyId().length == 0;
                    }
                }
                if (allMissingSerials && allMissingKeyIds) {
                    throw new SqlException(OffsetConstants.CODE_K, "No recipient info could be matched with this certificate.  Please select another certificate or set the RecipientCert configuration.");
                }
            }

            CmsEnvelopedData envelopedData;
            // Requires the parser to have reached enveloped data; any other content type stops
            // decryption.
            if (parser.content.child instanceof CmsEnvelopedData) {
                envelopedData = (CmsEnvelopedData) parser.content.child;
            }
            else {
                throw new SqlException(OffsetConstants.CODE_D, "Data is not encrypted data!");
            }
            logRecipientInfos(logger, envelopedData, "DECRYPT");

            // Only the plain data content type (id-data) is accepted as encrypted content.
            if (!envelopedData.encryptedContentInfo.contentType.oid.equals("1.2.840.113549.1.7.1")) {
                throw new SqlException(OffsetConstants.CODE_D, "Unrecognized encrypted content type.");
            }

            BerDecoder ivBlock;
            byte[] iv = null;
            encryptionOid = envelopedData.encryptedContentInfo.contentEncryptionAlgorithm.oidReader.oid;
            // The accepted set matches the ciphers created below: 3DES, RC2, RC4, DES and the
            // three AES-CBC key sizes.
            if (!encryptionOid.equals("1.2.840.113549.3.7") &&
                !encryptionOid.equals("1.2.840.113549.3.2") &&
                !encryptionOid.equals("1.2.840.113549.3.4") &&
                !encryptionOid.equals("1.3.14.3.2.7") &&
                !encryptionOid.equals("2.16.840.1.101.3.4.1.2") &&
                !encryptionOid.equals("2.16.840.1.101.3.4.1.22") &&
                !encryptionOid.equals("2.16.840.1.101.3.4.1.42"))
            {
                throw new SqlException(OffsetConstants.CODE_E, "Unrecognized encryption algorithm.");
            }

            ivBlock = envelopedData.encryptedContentInfo.contentEncryptionAlgorithm.params;
            // 3DES, DES and AES carry the IV directly as the parameter octets; RC2 parameters are
            // a structure whose cipherState holds the IV; RC4 has none.
            if (encryptionOid.equals("1.2.840.113549.3.7") ||
                encryptionOid.equals("1.3.14.3.2.7") ||
                encryptionOid.startsWith("2.16.840.1.101.3.4.1"))
            {
                iv = ivBlock.data;
            }
            else if (encryptionOid.equals("1.2.840.113549.3.2")) {
                byte[] paramData = ivBlock.getEncodedBytes();
                RC2Params rc2Params = new RC2Params();
                rc2Params.decode(paramData);
                iv = rc2Params.cipherState.data;
                rc2Params.clear();
            }
            else {
                iv = null;
            }

            if (encryptionOid.startsWith("2.16.840.1.101.3.4.1") && iv.length != 16) {
                throw new SqlException(OffsetConstants.CODE_C, "Length of initialization vector must be 16.");
            }
            // RC4 and AES are excluded from the 8-byte rule, which leaves 3DES, DES and RC2 with
            // 8-byte blocks.
            if (!encryptionOid.equals("1.2.840.113549.3.4") &&
                !encryptionOid.startsWith("2.16.840.1.101.3.4.1") &&
                iv.length != 8)
            {
                throw new SqlException(OffsetConstants.CODE_C, "Length of initialization vector must be 8.");
            }

            if (envelopedData.recipientInfos.childCount() == 0) {
                throw new SqlException(OffsetConstants.CODE_C, "No RecipientInfos specified!");
            }

            KeyTransRecipientDecoder matchedRecipientInfo = null;
            int matchedRecipientIndex = -1;
            int matchedCertIndex = -1;
            String allRecipientsStr = "";

            EventSink8 listener = this.listener;

            // Each RecipientInfo is tried in order: by the configured serial number (issuer
            // checked separately), by the configured key id, and then by scanning the recipient
            // certificates. The first one accepted ends the loop; the others are collected for the
            // error message.
            for (int i = 0; i < envelopedData.recipientInfos.childCount(); i++) {
                KeyTransRecipientDecoder recipientInfo = (KeyTransRecipientDecoder) envelopedData.recipientInfos.childAt(i);
                byte[] serialNumber = recipientInfo.listCodec.vbuffer.data;
                byte[] keyId = recipientInfo.mapCodec.data;
                // Reading the serial as positive and re-encoding it gives a canonical form, e.g.
                // bytes 00 00 1A become 1A, and a leading byte of 0x80 or above gains a 00 prefix.
                byte[] serialBigEndian = new BigInteger(1, serialNumber).toByteArray();
                String serial = TextCodec.toHex(serialBigEndian).toUpperCase();
                String issuer = CertificateValidator.formatName(recipientInfo.listCodec.kbuffer.buffer);

                String[] infoIssuerHolder = new String[] {""};
                boolean matchKeyAndSubject = false;
                boolean matchBoth = false;
                boolean matchKeyIndex = false;
                boolean matchSubject = false;

                if (userSerialBytes != null && CertificateValidator.serialsEqual(serialBigEndian, userSerialBytes)) {
                    matchKeyAndSubject = true;
                    matchBoth = matchesIssuer(userIssuer, ((KeyTransRecipientDecoder)envelopedData.recipientInfos.childAt(i)).listCodec);
                    // The index is recorded even when the issuer differs, so the code after the
                    // loop can still use this RecipientInfo if nothing better is found; the
                    // certificate used is the last in the list.
                    matchedRecipientIndex = i;

                    matchedCertIndex = recipients.size() - 1;

                    if (matchBoth) {
                        infoIssuerHolder[0] = userIssuer;
                    }
                }
                else if (userKeyId != null && userKeyId.length > 0 && arraysEqual(keyId, userKeyId)) {
                    matchKeyIndex = true;
                    matchedRecipientIndex = i;
                    matchedCertIndex = recipients.size() - 1;
                }
                else {
                    int certIndex = findRecipientIndex(((KeyTransRecipientDecoder)envelopedData.recipientInfos.childAt(i)).listCodec, keyId, recipients, infoIssuerHolder);
                    if (certIndex >= 0) {
                        matchedCertIndex = certIndex;
                        matchSubject = true;
                        matchedRecipientIndex = i;
                        // Once a certificate from the list matches, its subject and serial replace
                        // the configured values for the issuer check below and for the log lines
                        // after the loop.
                        userIssuer = ((CertificateHolder) recipients.get(matchedCertIndex)).getSubjectName();
                        userSerialBytes = TextCodec.fromHex(((CertificateHolder) recipients.get(matchedCertIndex)).getSerial());
                    }
                }

                // report each recipient to the event sink
                if (listener != null) {
                    // Reports the matched certificate's subject name when one was found, otherwise
                    // the issuer formatted from the RecipientInfo.
                    String logIssuer = infoIssuerHolder[0].length() > 0 ? infoIssuerHolder[0] : issuer;
                    listener.onRecord(logIssuer, serial, TextCodec.toHex(keyId).toUpperCase(), encryptionOid);
                }

                if (!matchSubject && !matchKeyAndSubject && !matchKeyIndex) {
                    int certIndex = findRecipientIndex(((KeyTransRecipientDecoder)envelopedData.recipientInfos.childAt(i)).listCodec, keyId, recipients, infoIssuerHolder);
                    if (certIndex >= 0) {
                        matchedCertIndex = certIndex;
                        matchSubject = true;
                        matchedRecipientIndex = i;
                        userIssuer = ((CertificateHolder) recipients.get(matchedCertIndex)).getSubjectName();
                        userSerialBytes = TextCodec.fromHex(((CertificateHolder) recipients.get(matchedCertIndex)).getSerial());
                    }
                }

                // The issuer is compared only if no certificate search has filled it in;
                // userIssuer may by now be a matched certificate's subject.
                if (TextCodec.isEmpty(infoIssuerHolder[0])) {
                    matchBoth = matchesIssuer(userIssuer, ((KeyTransRecipientDecoder)envelopedData.recipientInfos.childAt(i)).listCodec);
                    if (matchBoth) {
                        infoIssuerHolder[0] = userIssuer;
                    }
                }

                // Since && binds tighter than ||, a serial match counts only with a matching
                // issuer, while a key-id or certificate-list match counts on its own.
                if (matchKeyAndSubject && matchBoth || matchKeyIndex || matchSubject) {
                    matchedRecipientInfo = (KeyTransRecipientDecoder) envelopedData.recipientInfos.childAt(i);
                    break;
                }
                else {
                    allRecipientsStr += "\r\nRecipient SerialNumber: " + serial + ";  ";
                    if (infoIssuerHolder[0].length() > 0) {
                        allRecipientsStr += "Recipient Issuer: " + infoIssuerHolder[0] + "";
                    }
                    else {
                        allRecipientsStr += "Recipient Issuer: " + issuer + "";
                    }
                }
            }
            // When no RecipientInfo was accepted but one matched the configured serial despite a
            // different issuer, the last such one is used.
            if (matchedRecipientInfo == null && matchedRecipientIndex != -1) {
                matchedRecipientInfo = (KeyTransRecipientDecoder) envelopedData.recipientInfos.childAt(matchedRecipientIndex);
            }

            // The full list of recipient serials and issuers goes only to the listener's status
            // event; the exception carries a short message.
            if (matchedRecipientInfo == null) {
                String message = "This certificate cannot be used to decrypt this message. The message can be decrypted with one of the following certificates:" + allRecipientsStr;
                if (listener != null) {
                    listener.onStatus(OffsetConstants.CODE_K, message);
                }
                throw new SqlException(OffsetConstants.CODE_K, "This certificate cannot be used to decrypt this message. Check the error event for more detailed information.");
            }
            logMessage(logger, 1, "DECRYPT", "RecipientInfo " + matchedRecipientIndex + " Matched");
            logMessage(logger, 1, "DECRYPT", "Matched Issuer      : " + CertificateValidator.normalizeName(userIssuer));
            logMessage(logger, 1, "DECRYPT", "Matched SerialNumber: " + TextCodec.toHex(userSerialBytes));
            logMessage(logger, 1, "DECRYPT", "Encryption algorithm: " + encryptionOid + " (" + CertificateValidator.oidName(encryptionOid) + ")");
            logMessage(logger, 3, "DECRYPT", "EncryptedKey        : " +
                "(" + matchedRecipientInfo.stageThree.data.length + " bytes) " +
                TextCodec.toHex(matchedRecipientInfo.stageThree.data));

            byte[] encryptedKey = matchedRecipientInfo.stageThree.data;
            CertificateHolder recipientCert = (CertificateHolder) recipients.get(matchedCertIndex);

            byte[] decryptedKey = null;
            // Key transport must be rsaEncryption (PKCS#1 v1.5) or RSAES-OAEP; anything else is
            // rejected before the private key is loaded.
            keyAlgorithm = CryptoOids.getRsaEncryptionName(matchedRecipientInfo.stageTwo.oidReader.oid);

            boolean useOaep;
            if (matchedRecipientInfo.stageTwo.oidReader.oid.equals("1.2.840.113549.1.1.1")) {
                useOaep = false;
            }
            else if (matchedRecipientInfo.stageTwo.oidReader.oid.equals("1.2.840.113549.1.1.7")) {
                useOaep = true;
            }
            else {
                throw new SqlException(OffsetConstants.CODE_E, "Unrecognized secret key encryption algorithm (OID: " + matchedRecipientInfo.stageTwo.oidReader.oid + "). Please use RSA.");
            }

            Object rsaPrivateKey = null;
            // Certificates with store type 3 get their private key through privateKeyFromStore;
            // all others through privateKeyOf.
            if (recipientCert.getStoreType() == 3) {
                rsaPrivateKey = CertificateValidator.privateKeyFromStore(recipientCert);
            }
            else {
                rsaPrivateKey = CertificateValidator.privateKeyOf(recipientCert);
            }

            byte[] label = null;
            String hash = null;
            String maskGenAlg = null;

            // OAEP parameters are optional; hash, mask generation hash and label stay null unless
            // present, and the label is taken only when it has at least one byte.
            if (useOaep) {
                RsaOaepParameters oaepParams = (RsaOaepParameters)matchedRecipientInfo.stageTwo.params;
                if (oaepParams != null) {
                    if (oaepParams.hashAlgorithm != null) {
                        hash = CryptoOids.getHashName(oaepParams.hashAlgorithm.oidReader.oid);
                    }
                    if (oaepParams.maskGenAlgorithm != null) {
                        maskGenAlg = CryptoOids.getHashName(oaepParams.maskGenAlgorithm.pssParams.oidReader.oid);
                    }
                    if (oaepParams.pSourceAlgorithm != null &&
                        oaepParams.pSourceAlgorithm.params != null &&
                        oaepParams.pSourceAlgorithm.params.data != null &&
                        oaepParams.pSourceAlgorithm.params.data.length > 0)
                    {
                        label = oaepParams.pSourceAlgorithm.params.data;
                    }
                }
            }
            else if (requireOaep) {
                throw new SqlException(OffsetConstants.CODE_C, "S/MIME message was not encrypted with RSAES-OAEP.");
            }

            // On a failed PKCS#1 v1.5 unwrap with fallback allowed, decryption continues with a
            // random key of the content cipher's size (e.g. 128 bits gives 16 bytes), and
            // usedFallback makes finish tolerate the final block failing. If the cipher's key size
            // is unknown (negative), the original error is rethrown.
            try {
                decryptedKey = CryptoUtil2.rsaDecrypt(rsaPrivateKey, encryptedKey, useOaep, label, hash, maskGenAlg);
                secretKeyBits = decryptedKey.length * 8;
                logMessage(logger, 3, "DECRYPT", "Decrypted secret key: (" + decryptedKey.length + " bytes)");
            }
            catch (Exception e) {
                if (!useOaep && allowFallback) {
                    int fallbackBits = CryptoOids.getCipherKeyBits(encryptionOid);
                    if (fallbackBits < 0) {
                        throw e;
                    }
                    decryptedKey = new byte[fallbackBits / 8];
                    CryptoUtil2.randomFill(decryptedKey);
                    usedFallback = true;
                }
                else {
                    throw e;
                }
            }

            CipherAlgorithm decryptAlg = null;
            if (encryptionOid.equals("1.2.840.113549.3.7")) {
                decryptAlg = CryptoFactory.createSymmetric("3des");
            }
            else if (encryptionOid.equals("1.2.840.113549.3.2")) {
                decryptAlg = CryptoFactory.createSymmetric("rc2");
            }
            else if (encryptionOid.equals("1.3.14.3.2.7")) {
                decryptAlg = CryptoFactory.createSymmetric("des");
            }
            else if (encryptionOid.equals("1.2.840.113549.3.4")) {
                decryptAlg = CryptoFactory.createSymmetric("rc4");
            }
            else if (encryptionOid.startsWith("2.16.840.1.101.3.4.1")) {
                decryptAlg = CryptoFactory.createSymmetric("aes");
            }

            CryptoUtil2.setMode(decryptAlg, 2);
            decryptAlg.setKey(decryptedKey); decryptAlg.setIv(iv); cipher = decryptAlg.createDecryptor();
            // decryptBlock and finish rely on pendingBlock holding exactly one cipher input block.
            pendingBlock = new byte[cipher.getInputBlockSize()];
        }
        catch (Exception e) {
            String logMessage = "Unable to decrypt message: " + SqlException.getMessageText(e);
            if (e instanceof SqlException) {
                logMessage += " (Code " + ((SqlException)e).getErrorCode() + ")";
            }
            throw new SessionException(e, OffsetConstants.CODE_C, logMessage);
        }
    }

    /**
     * Walks the certificates in list order and returns the first index whose serial and issuer
     * both match or whose key id equals the RecipientInfo's key identifier, or -1 if the list is
     * empty or nothing matches. Only a serial match writes the certificate's subject into
     * infoIssuerHolder[0]. Odd-length hex serials are zero-padded, e.g. "ABC" becomes "0ABC", so
     * they convert to whole bytes.
     */
    private int findRecipientIndex(IssuerAndSerialNumberDecoder infoTBS, byte[] infoKeyIdentifier, Vector recipientCertificates, String[] infoIssuerHolder) {
        int recipientIndex = -1;

        if (recipientCertificates == null || recipientCertificates.size() == 0) {
            return -1;
        }

        byte[] infoSerialBytes = new BigInteger(1, infoTBS.vbuffer.data).toByteArray();

        for (int i = 0; i < recipientCertificates.size(); i++) {
            CertificateHolder certificate = (CertificateHolder) recipientCertificates.get(i);
            String certSerial = certificate.getSerial();
            if (certSerial.length() % 2 == 1) {
                certSerial = "0" + certSerial;
            }
            if (!TextCodec.isEmpty(certSerial)) {
                byte[] certSerialBytes = TextCodec.fromHex(certSerial);
                if (CertificateValidator.serialsEqual(infoSerialBytes, certSerialBytes)) {
                    if (matchesIssuer(certificate.getSubjectName(), infoTBS)) {
                        recipientIndex = i;
                        infoIssuerHolder[0] = certificate.getSubjectName();
                        break;
                    }
                }
            }

            byte[] certKeyId = certificate.getKeyId();
            if (certKeyId != null && certKeyId.length > 0 &&
                arraysEqual(infoKeyIdentifier, certKeyId))
            {
                recipientIndex = i;
                break;
            }
        }
        return recipientIndex;
    }

    /**
     * Logs at level 2 or above; RecipientInfos carrying a key identifier are shown by key id,
     * others by issuer and serial, and encrypted keys appear only at level 3.
     */
    public static void logRecipientInfos(TraceSink logger, CmsEnvelopedData contentInfo, String component) {
        if (logger == null || logger.getLogLevel() < 2) {
            return;
        }
        if (!logger.supportsLogging()) {
            return;
        }

        int numRecipientInfos = contentInfo.recipientInfos.childCount();
        logMessage(logger, 2, component, "RecipientInfo count: " + numRecipientInfos);
        for (int i = 0; i < numRecipientInfos; i++) {
            KeyTransRecipientDecoder recipientInfo = (KeyTransRecipientDecoder) contentInfo.recipientInfos.childAt(i);

            logMessage(logger, 2, component, "-----BEGIN RecipientInfo " + i + "-----");
            logMessage(logger, 2, component, "CMSVersion      : " + recipientInfo.headerCodec.value);
            if (recipientInfo.mapCodec.data.length > 0) {
                logMessage(logger, 2, component, "SubjectKeyIdentifier   : " + TextCodec.toHex(recipientInfo.mapCodec.data));
            }
            else {
                logMessage(logger, 2, component, "Issuer          : " + CertificateValidator.formatName(recipientInfo.listCodec.kbuffer.buffer));
                logMessage(logger, 2, component, "SerialNumber    : " + TextCodec.toHex(recipientInfo.listCodec.vbuffer.data));
            }
            logMessage(logger, 2, component, "KeyEncryptionAlg: " + recipientInfo.stageTwo.oidReader.oid + " (" + CertificateValidator.oidName(recipientInfo.stageTwo.oidReader.oid) + ")");
            logMessage(logger, 3, component, "EncryptedKey    : " + "(" + recipientInfo.stageThree.data.length + " bytes) " + TextCodec.toHex(recipientInfo.stageThree.data));
            logMessage(logger, 2, component, "-----END RecipientInfo " + i + "-----");
        }
        logMessage(logger, 2, component, "ContentEncryptionAlg: " +
            contentInfo.encryptedContentInfo.contentEncryptionAlgorithm.oidReader.oid + " (" +
            CertificateValidator.oidName(contentInfo.encryptedContentInfo.contentEncryptionAlgorithm.oidReader.oid) + ") ");
    }

    /**
     * The order matters: armor and first-chunk buffers are pushed through update first, staged
     * ciphertext is decrypted next, and only then is the held-back block finalized.
     */
    public void finish() {
        byte[] leftoverBuf = armorDetector.flush();
        if (leftoverBuf != null) {
            update(leftoverBuf, 0, leftoverBuf.length);
        }
        if (firstChunk) {
            if (armorBuffer != null) {
                if (armorBuffer.size() > 0) {
                    byte[] acc = armorBuffer.toByteArray();
                    armorBuffer = null;
                    update(acc, 0, acc.length);
                }
            }
        }

        if (bufferCount > 0) {
            decryptBlock(buffer, 0, bufferCount);
        }

        // Input that ended before the parser finished the structure is treated as an error even if
        // decryption succeeded so far.
        if (!parser.done) {
            throw new SessionException(447, "No more data.");
        }

        byte[] finalBytes = Constants.EMPTY_BYTES;

        try {
            // The last held-back block goes through the cipher's final call; if that fails after a
            // fallback key was used, finalBytes stays empty instead of raising an error.
            finalBytes = cipher.decodeBlock(pendingBlock, 0, pendingCount);
        } catch (Exception e) {
            if (!usedFallback) {
                throw new SessionException(OffsetConstants.CODE_C, "Could not decode message.");
            }
        }
        // The final flag is true only for this call; decryptBlock always passes false.
        outputSink.onChunk(finalBytes, 0, finalBytes.length, true);
    }

    /**
     * Joins the held-back bytes with the new input and keeps the last partial block, or a full
     * block when the total is block-aligned, for the next call or finish. Example with 8-byte
     * blocks: 20 bytes keep 4 and decrypt 16; 24 bytes keep 8 and decrypt 16.
     */
    private void decryptBlock(byte[] input, int offset, int length) {
        tempBuffer.clear();
        tempBuffer.appendRange(pendingBlock, 0, pendingCount);
        tempBuffer.appendRange(input, offset, offset + length);
        pendingCount = tempBuffer.size() % cipher.getInputBlockSize();
        pendingCount = pendingCount > 0 ? pendingCount : cipher.getInputBlockSize();
        int decryptLen = tempBuffer.size() - pendingCount;

        // The tail is copied into pendingBlock before the remaining bytes are decrypted and sent
        // on.
        System.arraycopy(tempBuffer.toByteArray(), decryptLen, pendingBlock, 0, pendingCount);
        byte[] output = new byte[decryptLen];
        int outputLen;
        try {
            outputLen = cipher.encodeBlock(tempBuffer.toByteArray(), 0, decryptLen, output, 0);
        } catch (Exception e) {
            throw new SessionException(OffsetConstants.CODE_P, "Unknown crypto error: " + SqlException.getMessageText(e));
        }

        outputSink.onChunk(output, 0, outputLen, false);
    }

    /**
     * Two null arrays count as equal, one null array never equals a non-null one, and otherwise
     * lengths and every byte must agree.
     */
    public static boolean arraysEqual(byte[] array1, byte[] array2) {
        if (array1 == null && array2 == null) {
            return true;
        }
        else if (array1 == null || array2 == null) {
            return false;
        }
        else if (array1.length != array2.length) {
            return false;
        }

        for (int i = 0; i < array1.length; i++) {
            if (array1[i] != array2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes only when a logger exists, its level is at least the message level and it reports
     * that logging is supported.
     */
    private static void logMessage(TraceSink logger,
        int level, String category, String message)
    {
        if (logger == null || logger.getLogLevel() < level) {
            return;
        }
        if (!logger.supportsLogging()) {
            return;
        }
        logger.logMessage(level, message, category);
    }
}
