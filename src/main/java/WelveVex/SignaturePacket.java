/*
 * Models a signature packet of version 3 or 4 and holds its fields, its hashed and unhashed
 * subpacket lists, the two left hash bytes and up to two signature integers. Getters first call
 * parseIfReady so values come from the stored body, and setters call resetBody after a change.
 * Signing and verifying share one path: computeHash or hashSignedData feeds the signed material
 * and a version-specific trailer into a digest, then signHash or verifyHash works on that output.
 * Subpackets are looked up by tag, hashed area first, and created on demand by createPacket, while
 * writeContent and parseContent encode and decode the matching byte layout.
 */
package WelveVex;

import java.util.Vector;

/**
 * The Signature packet is used to sign text or files, it is used to assert
 * integrity of the data and also can show the authenticity of the sender.
 * Versions 3 and 4 are supported.
 */
class SignaturePacket extends PgpPacket {


    //v3: A V3 signature packet contains the following fields:
    //- A one-octet version number (3).
    //- A one-octet length of following hashed material.  MUST be 5.
    //- A one-octet signature type.
    //- A four-octet creation time.
    //- An eight-octet key ID of the signer.
    //- A one-octet public key algorithm.
    //- A one-octet hash algorithm.
    //- Two octets of the left 16 bits of the signed hash value.
    //- One or more multi-precision integers comprising the signature.

    private int version;
    private int signatureType;
    private int publicKeyAlgorithm;
    private int hashAlgorithm;
    /**
     * Subpackets in this list are written before hashedLength is recorded, so they fall inside the
     * body bytes that the version 4 trailer hashes.
     */
    private Vector hashedSubpackets = new Vector();
    /**
     * Written after hashedLength, so these subpackets are never part of the hashed input.
     */
    private Vector unhashedSubpackets = new Vector();
    /**
     * Expected to hold exactly two bytes, the first two bytes of the hash output, which verifyHash
     * compares before any key work.
     */
    private TextBuffer leftHash = new TextBuffer();
    /**
     * First signature integer; for algorithms 17, 19 and 22 it holds the first half of the
     * computed signature, otherwise the whole of it.
     */
    private TextBuffer signedData1 = new TextBuffer();
    /**
     * Second signature integer; signHash clears it for algorithms other than 17, 19 and 22, and
     * writeContent emits it only when it is non-empty.
     */
    private TextBuffer signedData2 = new TextBuffer();
    /**
     * Written to the body and hashed only for version 3; version 4 reads the creation time from
     * subpacket 2 instead.
     */
    private long creationTime;
    /**
     * Issuer key ID for version 3, written as eight bytes after the timestamp; setIssuerKeyId
     * updates it alongside subpacket 16.
     */
    private TextBuffer v3SignedData = new TextBuffer();
    /**
     * The length is from beginning of the body to the end of the hashed
     * subpackets. This field is not part of the SignaturePacket.
     */
    private int hashedLength;
    /**
     * Shared zero-length result returned by getIssuerKeyId and getRevocationKey when nothing is
     * found, so callers never get null.
     */
    private static final byte[] emptyBytes = new byte[0];

    /**
     * Defaults describe a version 4 signature of type 0, stamped with the current time; the
     * subpacket lists start empty.
     */
    public SignaturePacket() {
        this.setTag(2);
        version = 4;
        signatureType = 0;
        publicKeyAlgorithm = 1;
        hashAlgorithm = 2;
        hashedLength = 0;
        creationTime = PgpUtil.currentTimeMillis();
    }

    public int getVersion() {
        this.parseIfReady();
        return version;
    }

    /**
     * Currently, only 3 and 4 version is supported.
     *
     * @param version
     *             3:V3; 4:V4.
     */
    public void setVersion(int version) {
        // Only an actual change is validated and resets the body, so calling it again with the
        // same version does nothing.
        if (this.version != version) {
            // Checked before assignment, so a version other than 3 or 4 throws ApiException 108
            // and leaves the field as it was.
            this.checkVersion(version);
            this.version = version;
            if (this.version <= 3) {
                this.setReady(false);
            }
            this.resetBody();
        }
    }

    public int getSignatureType() {
        this.parseIfReady();
        return this.signatureType;
    }

    public void setSignatureType(int signatureType) {
        // As in the other setters, comparing first avoids resetting the body when the value is
        // unchanged.
        if (this.signatureType != signatureType) {
            this.signatureType = signatureType;
            this.resetBody();
        }
    }

    public int getPublicKeyAlgorithm() {
        this.parseIfReady();
        return this.publicKeyAlgorithm;
    }

    public void setPublicKeyAlgorithm(int publicKeyAlgorithm) {
        if (this.publicKeyAlgorithm != publicKeyAlgorithm) {
            this.publicKeyAlgorithm = publicKeyAlgorithm;
            this.resetBody();
        }
    }

    public int getHashAlgorithm() {
        this.parseIfReady();
        return this.hashAlgorithm;
    }

    public void setHashAlgorithm(int hashId) {
        if (this.hashAlgorithm != hashId) {
            this.hashAlgorithm = hashId;
            this.resetBody();
        }
    }

    public Vector getHashedSubpackets() {
        this.parseIfReady();
        return hashedSubpackets;
    }

    public Vector getUnhashedSubpackets() {
        this.parseIfReady();
        return unhashedSubpackets;
    }

    public byte[] getLeftHash() {
        this.parseIfReady();
        return leftHash.getBytes();
    }

    public int getLeftHashLength() {
        this.parseIfReady();
        return leftHash.length();
    }

    /**
     * Only the first length bytes are taken; signHash passes the full hash with length 2 to keep
     * its first two bytes.
     */
    public void setLeftHash(byte[] leftHash, int length) {
        this.leftHash.setBytes(leftHash, length);
        this.resetBody();
    }

    public byte[] getSignedData1() {
        this.parseIfReady();
        return signedData1.getBytes();
    }

    public int getSignedData1Length() {
        this.parseIfReady();
        return signedData1.length();
    }

    public byte[] getSignedData2() {
        this.parseIfReady();
        return signedData2.getBytes();
    }

    public int getSignedData2Length() {
        this.parseIfReady();
        return signedData2.length();
    }

    /**
     * The getBody() result is discarded; the call comes before hashedLength is read, and
     * writeContent assigns that field while encoding.
     */
    public int getHashedLength() {
        this.parseIfReady();
        this.getBody();
        return this.hashedLength;
    }

    /**
     * Adds common Signature Subpackets which are frequently used.
     */
    public void addCertificationSubpackets(int signatureType) {
        // The creation time subpacket is always added to the hashed area, whatever the signature
        // type.
        SignatureCreationTimePacket creationTime = (SignatureCreationTimePacket) createPacket(2, false);
        creationTime.setTime(PgpUtil.currentTimeMillis());
        hashedSubpackets.add(creationTime);

        // Only types 16 to 19 get the preference subpackets below; for example type 24 returns
        // here with just the creation time added.
        if (!(signatureType <= 19 && signatureType >= 16)) {
            return;
        }

        SymmetricAlgorithmsPacket symmetricAlg = (SymmetricAlgorithmsPacket) createPacket(11, false);
        // The symmetric, hash and compression preference subpackets are filled from PgpUtil byte
        // arrays with their reported lengths.
        symmetricAlg.setBytes(PgpUtil.getSalt(),
                PgpUtil.getSaltLength());
        hashedSubpackets.add(symmetricAlg);

        HashAlgorithmsPacket hashAlg = (HashAlgorithmsPacket) createPacket(21, false);
        hashAlg.setBytes(PgpUtil.getIv(), PgpUtil.getIvLength());
        hashedSubpackets.add(hashAlg);

        CompressionAlgorithmsPacket compAlg = (CompressionAlgorithmsPacket) createPacket(22,
                false);
        compAlg.setBytes(PgpUtil.getPadding(), PgpUtil.getPaddingLength());
        hashedSubpackets.add(compAlg);

        // Features
        FeaturesPacket featureSubpacket = (FeaturesPacket) createPacket(30, false);
        byte[] featureBuf = new byte[1];
        featureBuf[0] = 1;
        featureSubpacket.setBytes(featureBuf, 1);
        hashedSubpackets.add(featureSubpacket);

        // KeyServerPreferences
        KeyServerPreferencesPacket serverPre = (KeyServerPreferencesPacket) createPacket(23, false);
        // The same one-byte array is reused; its value is set to 0x80 before it is handed to the
        // key server preferences subpacket.
        featureBuf[0] = (byte) 0x80; //NO-modify
        serverPre.setBytes(featureBuf, 1);
        hashedSubpackets.add(serverPre);
    }

    /**
     * Hashes this packet's own trailer into the given digest, which must already hold the signed
     * content, then checks the result.
     */
    public boolean verify(PgpPublicKeyPacket publicKey, AbstractDigest hash) throws ApiException {
        TextBuffer result = new TextBuffer();
        this.computeHash(hash, result);
        return this.verifyHash(publicKey, result.getBytes(), result.length());
    }

    /**
     * Hashes the key packet and the signed packet with a fresh digest for this signature's hash
     * algorithm, then checks with the same key.
     */
    public boolean verify(PgpPublicKeyPacket publicKey,
            PgpPacket singed) throws ApiException {
        TextBuffer result = new TextBuffer();
        this.hashSignedData(publicKey, singed, result);
        return this.verifyHash(publicKey, result.getBytes(), result.length());
    }

    /**
     * The signed key and packet form the hashed data, while publicKey is used only to check the
     * signature.
     */
    public boolean verify(PgpPublicKeyPacket publicKey, PgpPublicKeyPacket singed,
            PgpPacket userAttributePacket)
            throws ApiException {
        TextBuffer result = new TextBuffer();
        this.hashSignedData(singed, userAttributePacket, result);
        return this.verifyHash(publicKey, result.getBytes(), result.length());
    }

    public void sign(SecretKeyPacket secretKey, String passphrase,
            boolean version3, AbstractDigest hash) throws ApiException {
        TextBuffer hashed = new TextBuffer();
        // The version is fixed before hashing because computeHash chooses its trailer format from
        // it.
        if (version3) {
            this.setVersion(3);
        } else {
            // A secret key whose version is not 3 or 4 makes setVersion throw before anything is
            // hashed.
            this.setVersion(secretKey.getVersion());
        }
        this.computeHash(hash, hashed);
        this.signHash(secretKey, passphrase, hashed.getBytes(), hashed.length());
    }

    public void sign(SecretKeyPacket secretKey, String passphrase,
            PgpPacket singed) throws ApiException {
        TextBuffer result = new TextBuffer();
        this.setVersion(secretKey.getVersion());
        this.hashSignedData(secretKey, singed, result);
        this.signHash(secretKey, passphrase, result.getBytes(), result.length());
    }

    public void sign(SecretKeyPacket secretKey, PgpPublicKeyPacket singed,
            String passphrase, PgpPacket userAttributePacket)
            throws ApiException {
        TextBuffer result = new TextBuffer();
        this.setVersion(secretKey.getVersion());
        this.hashSignedData(singed, userAttributePacket, result);
        this.signHash(secretKey, passphrase, result.getBytes(), result.length());
    }

    /**
     * Version 3 returns the stored key ID bytes; version 4 reads subpacket 16 from either area and
     * falls back to an empty array.
     */
    public byte[] getIssuerKeyId() {
        if (this.getVersion() == 3) {
            return v3SignedData.getBytes();
        }
        IssuerKeyIdPacket issuerKeyIdSubpacket = (IssuerKeyIdPacket) this.getSubpacket(16);
        byte[] result = null;
        if (issuerKeyIdSubpacket == null) {
            result = emptyBytes;
        } else {
            result = issuerKeyIdSubpacket.getKeyId();
        }
        return result;
    }

    public void setIssuerKeyId(byte[] keyId, int length) {
        // An existing subpacket is updated in whichever area it was found; a new one goes to the
        // unhashed area.
        IssuerKeyIdPacket issuerKeyIdSubpacket = (IssuerKeyIdPacket) this.getSubpacket(16);
        if (issuerKeyIdSubpacket == null) {
            issuerKeyIdSubpacket = (IssuerKeyIdPacket) createPacket(16, false);
            issuerKeyIdSubpacket.setKeyId(keyId, length);
            this.getUnhashedSubpackets().add(issuerKeyIdSubpacket);
        } else {
            issuerKeyIdSubpacket.setKeyId(keyId, length);
        }
        // Also stored for version 3 encoding, so the key ID is ready whichever version is written
        // later.
        v3SignedData.setBytes(keyId, length);
        this.resetBody();
    }

    /**
     * Issuer Fingerprint
     */
    public void setIssuerFingerprint(byte[] fingerprint, int length) {
        // A new fingerprint subpacket goes to the hashed area; checkType receives the signature
        // version on both paths.
        VersionFingerprintPacket issuerFpSubpacket = (VersionFingerprintPacket) this
                .getSubpacket(33);
        if (issuerFpSubpacket == null) {
            issuerFpSubpacket = (VersionFingerprintPacket) createPacket(33, false);
            issuerFpSubpacket.checkType(this.getVersion());
            issuerFpSubpacket.setFingerprint(fingerprint, length);
            this.getHashedSubpackets().add(issuerFpSubpacket);
        } else {
            issuerFpSubpacket.checkType(this.getVersion());
            issuerFpSubpacket.setFingerprint(fingerprint, length);
        }
        this.resetBody();
    }

    /**
     * Subpacket 32 is created in the unhashed area when absent, otherwise its bytes are replaced
     * in place.
     */
    public void setEmbeddedSignature(byte[] value, int length) {
        EmbeddedSignaturePacket backSigSubpacket = (EmbeddedSignaturePacket) this
                .getSubpacket(32);
        if (backSigSubpacket == null) {
            EmbeddedSignaturePacket newSubpacket = (EmbeddedSignaturePacket) createPacket(32, false);
            newSubpacket.setBytes(value, length);
            this.getUnhashedSubpackets().add(newSubpacket);
        } else {
            backSigSubpacket.setBytes(value, length);
        }
        this.resetBody();
    }

    public long getCreationTime() {
        if (this.getVersion() == 3) {
            return this.creationTime;
        }
        SignatureCreationTimePacket creationTimeSubpacket = (SignatureCreationTimePacket) this
                .getSubpacket(2);
        // A version 4 signature without subpacket 2 reports 0.
        long result = 0;
        if (creationTimeSubpacket != null) {
            result = creationTimeSubpacket.getTime();
        }
        return result;
    }

    public int getKeyExpirationTime() {
        if (this.getVersion() == 3) {
            return 0;
        }
        KeyExpirationTimePacket timePacket = (KeyExpirationTimePacket) this
                .getSubpacket(9);
        if (timePacket == null) {
            return 0;
        } else {
            return timePacket.getSeconds();
        }
    }

    public void setKeyExpirationTime(int value) {
        KeyExpirationTimePacket timePacket = (KeyExpirationTimePacket) this
                .getSubpacket(9);
        if (timePacket == null) {
            // Asking for 0 when no subpacket exists adds nothing, but an existing subpacket is
            // updated even to 0.
            if (value != 0) { //not exist, and value != 0
                timePacket = (KeyExpirationTimePacket) createPacket(9, false);
                timePacket.setSeconds(value);
                this.getHashedSubpackets().add(timePacket);
            }
        } else {
            timePacket.setSeconds(value);
        }
        this.resetBody();
    }

    public boolean hasKeyFlags() {
        if (this.getVersion() == 3) {
            return false;
        }
        KeyFlagsPacket keyFlags = (KeyFlagsPacket) this
                .getSubpacket(27);
        return keyFlags != null;
    }

    public int getKeyFlags() {
        // 1 key can be used to do all tasks for version 3
        if (this.getVersion() == 3) {
            // Version 3 has no flags subpacket, so 15 (all four low bits set) is returned, the
            // same value used when subpacket 27 is absent.
            return 15;
        }
        KeyFlagsPacket subpacket = (KeyFlagsPacket) this
                .getSubpacket(27);
        if (subpacket == null) {
            return 15;
        } else {
            // Only the first byte of the subpacket body is read, masked to 0 to 255.
            return subpacket.getBytes()[0] & 0xFF;
        }
    }

    public int getFeatures() {
        // Unlike the other getters this does not special-case version 3; it just searches both
        // subpacket areas.
        FeaturesPacket subpacket = (FeaturesPacket) this.getSubpacket(30);
        if (subpacket == null) {
            return 0;
        }
        return subpacket.getBytes()[0] & 0xFF;
    }

    /**
     * Set to 0 to clear the flags.
     */
    public void setKeyFlags(int value) {
        // The value is cut to its low byte, so 0x1FF is stored as 0xFF.
        byte[] tmp = new byte[1];
        tmp[0] = (byte) (value & 0xFF);
        KeyFlagsPacket packet = (KeyFlagsPacket) this.getSubpacket(27);
        if (packet == null) {
            packet = (KeyFlagsPacket) createPacket(27, false);
            packet.setBytes(tmp, 1);
            this.getHashedSubpackets().add(packet);
        } else {
            packet.setBytes(tmp, 1);
        }
        this.resetBody();
    }

    public byte[] getRevocationKey() {
        if (this.getVersion() == 3) {
            return emptyBytes;
        }
        RevocationKeyPacket subpacket = (RevocationKeyPacket) this.getSubpacket(12);
        if (subpacket == null) {
            return emptyBytes;
        } else {
            return subpacket.getKeyBytes();
        }
    }

    public void setRevocationKey(byte[] fingerPrint, int length) {
        RevocationKeyPacket packet = (RevocationKeyPacket) this.getSubpacket(12);
        if (packet == null) {
            packet = (RevocationKeyPacket) createPacket(12, false);
            packet.setKeyBytes(fingerPrint, length);
            this.getHashedSubpackets().add(packet);
        } else {
            packet.setKeyBytes(fingerPrint, length);
        }
        this.resetBody();
    }

    /**
     * Shares subpacket 12 with setRevocationKey, so both setters change the same subpacket object.
     */
    public void setSensitive(boolean sensitive) {
        RevocationKeyPacket packet = (RevocationKeyPacket) this.getSubpacket(12);
        if (packet == null) {
            packet = (RevocationKeyPacket) createPacket(12, false);
            packet.setKeyFlag(sensitive);
            this.getHashedSubpackets().add(packet);
        } else {
            packet.setKeyFlag(sensitive);
        }
        this.resetBody();
    }

    public void setRevocable(boolean value) {
        RevocablePacket packet = (RevocablePacket) this.getSubpacket(7);
        if (packet == null) {
            // Only false creates a new subpacket; true with no subpacket present leaves the areas
            // unchanged.
            if (!value) {
                packet = (RevocablePacket) createPacket(7, false);
                packet.setBool(value);
                this.getHashedSubpackets().add(packet);
            }
        } else {
            packet.setBool(value);
        }
        this.resetBody();
    }

    public int getRevocationReason() {
        if (this.getVersion() == 3) {
            return 0;
        }
        RevocationReasonPacket subpacket = (RevocationReasonPacket) this.getSubpacket(29);
        if (subpacket == null) {
            return 0;
        } else {
            return subpacket.getCode();
        }
    }

    /**
     * Both setRevocationReason overloads work on the one subpacket 29, so the code and the text
     * can be set separately.
     */
    public void setRevocationReason(int reason) {
        RevocationReasonPacket packet = (RevocationReasonPacket) this.getSubpacket(29);
        if (packet == null) {
            packet = (RevocationReasonPacket) createPacket(29, false);
            packet.setCode(reason);
            this.getHashedSubpackets().add(packet);
        } else {
            packet.setCode(reason);
        }
        this.resetBody();
    }

    public String getRevocationReasonText() {
        if (this.getVersion() == 3) {
            return "";
        }
        RevocationReasonPacket subpacket = (RevocationReasonPacket) this.getSubpacket(29);
        if (subpacket == null) {
            return "";
        } else {
            return subpacket.getReason();
        }
    }

    public void setRevocationReason(String reasonText) {
        RevocationReasonPacket packet = (RevocationReasonPacket) this.getSubpacket(29);
        if (packet == null) {
            packet = (RevocationReasonPacket) createPacket(29, false);
            packet.setReason(reasonText);
            this.getHashedSubpackets().add(packet);
        } else {
            packet.setReason(reasonText);
        }
        this.resetBody();
    }

    /**
     * Version 3, or version 4 without subpacket 11, appends the first 8 bytes of the default
     * table.
     */
    public void encodePreferredSymmetric(TextBuffer out) {
        if (this.getVersion() == 3) {
            out.appendBytes(PgpConstants.preferredSymmetricAlgorithms, 8);
            return;
        }

        SymmetricAlgorithmsPacket algorithmsPacket = (SymmetricAlgorithmsPacket) getSubpacket(11);

        if (algorithmsPacket == null) {
            // default algorithms;
            out.appendBytes(PgpConstants.preferredSymmetricAlgorithms, 8);
        } else {
            out.appendBytes(algorithmsPacket.getBytes(), algorithmsPacket.getBytesLength());
        }
    }

    /**
     * Same rule with subpacket 21 and the first 7 bytes of the default hash table.
     */
    public void encodePreferredHash(TextBuffer out) {
        if (this.getVersion() == 3) {
            out.appendBytes(PgpConstants.preferredHashAlgorithms, 7);
            return;
        }

        HashAlgorithmsPacket hashAlgorithmsPacket = (HashAlgorithmsPacket) getSubpacket(21);

        if (hashAlgorithmsPacket == null) {
            // default algorithms;
            out.appendBytes(PgpConstants.preferredHashAlgorithms, 7);
        } else {
            out.appendBytes(hashAlgorithmsPacket.getBytes(), hashAlgorithmsPacket.getBytesLength());
        }
    }

    /**
     * Same rule with subpacket 22 and the first 4 bytes of the default compression table.
     */
    public void encodePreferredCompression(TextBuffer out) {
        if (this.getVersion() == 3) {
            out.appendBytes(PgpConstants.preferredCompressionAlgorithms, 4);
            return;
        }

        CompressionAlgorithmsPacket compressionAlgorithmsPacket = (CompressionAlgorithmsPacket) getSubpacket(22);

        if (compressionAlgorithmsPacket == null) {
            // default algorithms;
            out.appendBytes(PgpConstants.preferredCompressionAlgorithms, 4);
        } else {
            out.appendBytes(compressionAlgorithmsPacket.getBytes(), compressionAlgorithmsPacket.getBytesLength());
        }
    }

    /**
     * Throws ApiException 108 with the rejected number in its message for anything other than 3 or
     * 4.
     */
    private void checkVersion(int check) {
        if (check != 3 && check != 4) {
            TextBuffer tb = new TextBuffer();
            tb.setText("Do not support version ");
            tb.appendInt(check);
            tb.appendText("  signature packet");
            throw new ApiException(108, tb
                    .getText());
        }
    }

    /**
     * A subpacket in the hashed area is found before one of the same type in the unhashed area.
     */
    private PgpPacket getSubpacket(int subType) {
        // trying to get from the hashed packets first, if it could not find
        // it there, then the following code uses the unhashed packets
        Vector vector = getHashedSubpackets();
        // Returns the first match by tag, so a duplicate later in either list is never seen.
        for (int i = 0; i < vector.size(); i++) {
            PgpPacket packet = (PgpPacket) vector.get(i);
            if (packet.getTag() == subType) {
                return packet;
            }
        }
        vector = getUnhashedSubpackets();
        for (int i = 0; i < vector.size(); i++) {
            PgpPacket packet = (PgpPacket) vector.get(i);
            if (packet.getTag() == subType) {
                return packet;
            }
        }
        return null;
    }

    /**
     * @param f {asn1-prefix, hashVal}
     *
     * @param fLength actual byte length.
     */
    private boolean verifyHash(PgpPublicKeyPacket publicKey, byte[] f,
            int fLength) throws ApiException {
        this.checkVersion(getVersion());
        // Returns false without key work if the hash is shorter than two bytes or the stored left
        // hash is not exactly two bytes.
        if (fLength < 2 || this.getLeftHashLength() != 2) {
            return false;
        }
        // Cheap pre-check: both leading bytes of the hash must equal the stored left hash before
        // PgpUtil verifies the signature integers.
        if (f[0] != this.getLeftHash()[0] || f[1] != this.getLeftHash()[1]) {
            return false; // hash value check
        }
        Object keyMat = publicKey.toKeyMaterial();
        return PgpUtil.verifySignature(keyMat, this
                .getSignedData1(), this.getSignedData1Length(), this
                .getSignedData2(), this.getSignedData2Length(), f, fLength,
                PgpUtil.getHashName(this.getHashAlgorithm()));
    }

    /**
     * @param hash  {asn1 prefix, hash value}; its first two bytes
     *         become the left hash.
     */
    private void signHash(SecretKeyPacket secretKey, String passphrase,
            byte[] hash, int hashLength) throws ApiException {
        // Left hash is set before signing, so the stored packet holds the first two bytes of this
        // hash even if signing then fails.
        this.checkVersion(this.getVersion());
        this.setLeftHash(hash, 2);
        try {
            Object keyMat = secretKey.unlock(passphrase);
            int algorithmId = this.getPublicKeyAlgorithm();
            TextBuffer signature = new TextBuffer();
            PgpUtil.computeSignature(keyMat, hash,
                    hashLength, PgpUtil.getHashName(this
                    .getHashAlgorithm()), signature);
            // For algorithms 17, 19 and 22 the signature is split in half, for example 64 bytes
            // gives 32 and 32, and 65 bytes gives 32 and 33.
            if (algorithmId == 17
                    || algorithmId == 19
                    || algorithmId == 22) {
                int sie = signature.length() / 2;
                this.signedData1.setBytes(signature.getBytes(), sie);
                this.signedData2.setBytes(signature.getBytesFrom(sie),
                        signature.length() - sie);
            } else {
                this.signedData1.setBytes(signature.getBytes(), signature.length());
                this.signedData2.clear();
            }
        } catch (ProviderException e) {
            // A provider failure during unlock or signing becomes ApiException 120, and the issuer
            // key ID below is then not set.
            throw new ApiException(e, 120,
                    PgpUtil.getErrorMessage(120));
        }
        // The key ID written by the secret key becomes the issuer key ID, stored in subpacket 16
        // and in v3SignedData.
        TextBuffer tb = new TextBuffer();
        ((PgpPublicKeyPacket) secretKey).writeKeyId(tb);
        this.setIssuerKeyId(tb.getBytes(), tb.length());
    }

    /**
     * Hashes the signature trailer and writes the hash result.
     *
     * @param hashedBuf:
     *            the buffer stores {asn1IfxData, hashCode}
     */
    private void computeHash(AbstractDigest hash, TextBuffer hashedBuf) throws ApiException {
        // A null digest throws ApiException 508 before any version check.
        if (hash == null) {
            throw new ApiException(508, "hash is null, should not happen!");
        }
        this.checkVersion(this.getVersion());
        byte[] buffer = new byte[2];
        try {
            TextBuffer signature = new TextBuffer();
            // Version 4 hashes the body from its start up to hashedLength, then 0x04 0xFF, then
            // hashedLength as four bytes; for a hashed length of 40 the last bytes are 00 00 00
            // 28.
            if (this.getVersion() == 4) {
                buffer[0] = 4;
                buffer[1] = (byte) 0xFF;
                PgpUtil.updateHash(hash, this.getBody(), 0,
                        this.getHashedLength());
                PgpUtil.updateHash(hash, buffer, 2);
                writeUnsigned(signature, this.getHashedLength(), 4);
            } else if (this.getVersion() == 3) {
                // Version 3 trailer is the one-byte signature type followed by the creation
                // timestamp, with no body bytes.
                writeUnsigned(signature, this.getSignatureType(), 1);
                writeTimestamp(signature, this.getCreationTime());
            }
            // The trailer bytes are fed after the updates above, and the digest output is appended
            // to hashedBuf for signing or checking.
            PgpUtil.feedHash(hash, signature.getBytes(), signature.length());
            PgpUtil.appendHashOutput(hash, hashedBuf);
        } catch (ProviderException e) {
            throw new ApiException(e);
        }
    }

    /**
     * @param userAttributePacket : the signed packet; a user ID, a key or
     *            literal data packet.
     */
    private void hashSignedData(PgpPublicKeyPacket subPublicKey,
            PgpPacket userAttributePacket, TextBuffer hashedBuf)
            throws ApiException {
        this.checkVersion(this.getVersion());

        PgpPacket signedPacket = userAttributePacket;
        TextBuffer tmpBuffer = new TextBuffer();

        try {
            int[] validSignatureTypes = new int[5];
            byte[] buffer = new byte[2];
            AbstractDigest hash = PgpUtil.createHash(this.getHashAlgorithm());

            // Every tag except 11 starts with 0x99, then getKeyId() of subPublicKey as two bytes,
            // then that many bytes of its body.
            if (signedPacket.getTag() != 11) { // only literal data do not need the following code
                buffer[0] = (byte) 0x99;
                PgpUtil.updateHash(hash, buffer, 1);
                tmpBuffer.clear();
                writeUnsigned(tmpBuffer, subPublicKey.getKeyId(), 2);
                PgpUtil.updateHash(hash, tmpBuffer.getBytes(), tmpBuffer.length());
                PgpUtil.updateHash(hash, subPublicKey.getBody(), subPublicKey.getKeyId());
            }

            // Tag 13 accepts only types 16 to 19; version 4 adds 0xB4 and the four-byte body
            // length before the body, version 3 hashes the body alone.
            if (signedPacket.getTag() == 13) {
                validSignatureTypes[0] = 16;
                validSignatureTypes[1] = 17;
                validSignatureTypes[2] = 18;
                validSignatureTypes[3] = 19;
                buffer[0] = (byte) 0xB4;
                this.checkSignatureType(validSignatureTypes, 4);
                if (this.getVersion() == 4) {
                    PgpUtil.updateHash(hash, buffer, 1);
                    tmpBuffer.clear();
                    writeUnsigned(tmpBuffer, signedPacket.getBodyLength(), 4);
                    PgpUtil.updateHash(hash, tmpBuffer.getBytes(), tmpBuffer.length());
                }
                PgpUtil.updateHash(hash, signedPacket.getBody(), signedPacket
                        .getBodyLength());
            } else if (signedPacket.getTag() == 6
                    || signedPacket.getTag() == 14
                    || signedPacket.getTag() == 5
                    || signedPacket.getTag() == 7) {
                // Tags 6, 14, 5 and 7 accept types 24, 25, 40, 32 and 31; only 24, 25 and 40 also
                // hash the signed packet as a key.
                validSignatureTypes[0] = 24;
                validSignatureTypes[1] = 25;
                validSignatureTypes[2] = 40;
                validSignatureTypes[3] = 32;
                validSignatureTypes[4] = 31;
                this.checkSignatureType(validSignatureTypes, 5);
                if (this.getSignatureType() == 24
                        || this.getSignatureType() == 25
                        || this.getSignatureType() == 40) {
                    // The signed packet is cast to a key packet and hashed with the same 0x99
                    // prefix form used for subPublicKey.
                    PgpPublicKeyPacket primaryKey = (PgpPublicKeyPacket) signedPacket;
                    buffer[0] = (byte) 0x99;
                    PgpUtil.updateHash(hash, buffer, 1);
                    tmpBuffer.clear();
                    writeUnsigned(tmpBuffer, primaryKey.getKeyId(), 2);
                    PgpUtil.updateHash(hash, tmpBuffer.getBytes(), tmpBuffer.length());
                    PgpUtil.updateHash(hash, primaryKey.getBody(), primaryKey.getKeyId());
                }
            } else if (signedPacket.getTag() == 11) {
                // Literal data accepts types 0 and 1 and hashes only the data bytes, never the
                // packet header.
                validSignatureTypes[0] = 0;
                validSignatureTypes[1] = 1;
                LiteralDataPacket literalData = (LiteralDataPacket) signedPacket;
                this.checkSignatureType(validSignatureTypes, 2);
				/* do not hash header of Literal Data Packet!! */
                PgpUtil.updateHash(hash, literalData.getData(), literalData
                        .getDataLength());
            } else {
                // Any other tag throws ApiException 112 before the trailer is hashed.
                throw new ApiException(112, "Unsupported signature type.");
            }

            // Same trailer as computeHash, built in tmpBuffer and fed to the digest after the
            // signed content.
            if (this.getVersion() == 4) {
                buffer[0] = 0x04;
                buffer[1] = (byte) 0xFF;
                PgpUtil.updateHash(hash, this.getBody(), this.getHashedLength());
                PgpUtil.updateHash(hash, buffer, 2);
                tmpBuffer.clear();
                writeUnsigned(tmpBuffer, this.getHashedLength(), 4);
            } else if (this.getVersion() == 3) {
                tmpBuffer.clear();
                writeUnsigned(tmpBuffer, this.getSignatureType(), 1);
                writeTimestamp(tmpBuffer, this.getCreationTime());
            }
            PgpUtil.feedHash(hash, tmpBuffer.getBytes(),
                    tmpBuffer.length());
            PgpUtil.appendHashOutput(hash, hashedBuf);
        } catch (ProviderException e) {
            throw new ApiException(e);
        }

    }

    /**
     * @param count :the number of entries to check
     */
    private void checkSignatureType(int[] signatureType, int count) throws ApiException {
        // Only the first count entries are checked; with count 4 the unset fifth slot, which is 0,
        // cannot let type 0 pass.
        if (signatureType != null) {
            for (int i = 0; i < count; i++) {
                if (this.getSignatureType() == signatureType[i]) {
                    return;
                }
            }
        }
        throw new ApiException(111, "Unexpected signature type.");
    }

    /**
     * Write the body of this packet, without its header.
     */
    @Override
    protected void writeContent(TextBuffer buffer) throws ApiException {
        // The raw field is used rather than getVersion(), so encoding does not trigger parsing.
        this.checkVersion(this.version);
        writeUnsigned(buffer, version, 1);
        if (version == 3) {
            // Version 3 layout is version, the fixed 5, type, timestamp, eight key ID bytes, then
            // the two algorithm bytes.
            writeUnsigned(buffer, 5, 1); // length of "hashed material".
        }
        writeUnsigned(buffer, signatureType, 1);
        if (version == 3) {
            writeTimestamp(buffer, this.creationTime);
            this.writeEightBytes(buffer, this.v3SignedData.getBytes(),
                    this.v3SignedData.length());
        }
        writeUnsigned(buffer, publicKeyAlgorithm, 1);
        writeUnsigned(buffer, hashAlgorithm, 1);
        if (version == 4) {
            encodeSubpackets(buffer, this.hashedSubpackets);
            // Records the buffer length right after the hashed area, which is the range
            // computeHash and hashSignedData hash when the buffer holds only this body.
            this.hashedLength = buffer.length();
            encodeSubpackets(buffer, this.unhashedSubpackets);
        }
        buffer.appendBytes(leftHash.getBytes(), leftHash.length());
        // Each signature integer is written only when non-empty, so an unsigned packet ends after
        // the left hash.
        if (signedData1.length() > 0) {
            writeMpi(buffer, signedData1.getBytes(), signedData1.length());
        }
        if (signedData2.length() > 0) {
            writeMpi(buffer, signedData2.getBytes(), signedData2.length());
        }
    }

    /**
     * Parse the body of this packet.
     */
    @Override
    protected void parseContent() throws ApiException {
        version = readUnsigned(1);
        this.checkVersion(this.version);
        if (version == 3) {
            // Version 3 must carry the fixed hashed length byte 5; any other value throws
            // ApiException 105.
            if (readUnsigned(1) != 5) { // length of hashed data.
                throw new ApiException(105, "Unexpected data.");
            }
        }
        signatureType = readUnsigned(1);
        if (version == 3) {
            this.creationTime = this.readTimestamp();
            this.v3SignedData.clear();
            this.readLongBytes(v3SignedData);
        }
        publicKeyAlgorithm = readUnsigned(1);
        hashAlgorithm = readUnsigned(1);
        if (version == 4) {
            this.hashedSubpackets.clear();
            this.decodeSubpackets(this.hashedSubpackets);
            // The read position after the hashed area gives hashedLength, mirroring what
            // writeContent records.
            this.hashedLength = this.getPosition();
            this.unhashedSubpackets.clear();
            this.decodeSubpackets(this.unhashedSubpackets);
        }
        leftHash.clear();
        readBytes(leftHash, 2);
        signedData1.clear();
        // Integers are read only while bytes remain, so a body ending after the left hash leaves
        // both empty.
        if (this.hasRemaining()) {
            readMpi(signedData1);
        }
        signedData2.clear();
        if (this.hasRemaining()) {
            readMpi(signedData2);
        }
    }

    private void decodeSubpackets(Vector subpackets) throws ApiException {
        this.ensureAvailable(2);
        // A two-byte total length limits the area; subpackets are read until position reaches
        // position plus that total.
        int bytesRemaining = readUnsigned(2);
        if (bytesRemaining > 0) {
            this.ensureAvailable(bytesRemaining);
            int ending = this.position + bytesRemaining;
            while (this.position < ending) {
                int length = this.getBody()[this.position++] & 0xFF;
                // A first byte of 192 to 223 starts a two-byte length, for example 0xC5 0x10 gives
                // (5 << 8) + 16 + 192 = 1488.
                if (length >= 192 && length <= 223) {
                    if (this.position >= ending) {
                        throw new ApiException(105, "Unexpected data.");
                    }
                    length = ((length - 192) << 8)
                            + (this.getBody()[this.position++] & 0xFF) + 192;
                } else if (length == 255) {
                    if (ending - this.position < 4) {
                        throw new ApiException(105, "Unexpected data.");
                    }
                    length = PgpUtil.digestBytes(this.getBody(),
                            this.position, 4);
                    this.position += 4;
                }
                // The length counts the type byte, so it must be at least 1 and must not run past
                // the end of the area.
                if (length < 1 || length > ending - this.position) {
                    throw new ApiException(105, "Unexpected data.");
                }
                byte typeInfo = this.getBody()[this.position++];
                // The high bit of the type byte marks the subpacket critical, and the low seven
                // bits select the class in createPacket.
                boolean isCritical = PgpUtil.isBitSet(typeInfo, 7);
                PgpPacket packet = createPacket(typeInfo & 0x7F, isCritical);
                // One is taken off for the type byte already consumed, leaving the body length
                // that is copied.
                length--;
                byte[] data = StringUtil.copySlice(this.getBody(),
                        this.position, length);
                packet.appendBody(data, length);
                this.position += length;
                subpackets.add(packet);
            }
        }
    }

    private static void encodeSubpackets(TextBuffer out, Vector subpackets)
            throws ApiException {
        TextBuffer psb = new TextBuffer();
        TextBuffer pdb = new TextBuffer();
        // A null list is accepted and encodes as an area of length zero.
        for (int i = 0; subpackets != null && i < subpackets.size(); i++) {
            PgpPacket subpacket = (PgpPacket) subpackets.get(i);
            // A packet that is not a subpacket throws ApiException 106, so no partial area is
            // written to out.
            if (!subpacket.isSubpacket()) {
                throw new ApiException(106, PgpUtil
                        .getErrorMessage(106));
            }
            pdb.setBytes(subpacket.getBody(), subpacket.getBodyLength());
            int length = pdb.length() + 1;
            // Lengths include the type byte: above 8383 use 255 and four bytes; 192 to 8383 use
            // two bytes, for example 1000 gives 808, written as 195 then 40.
            if (length > 8383) {
                psb.appendByte((byte) 255);
                PgpUtil.appendBigEndian(psb, length, 4);
            } else if (length >= 192) {
                length -= 192;
                psb.appendByte((byte) ((length >> 8) + 192));
                psb.appendByte((byte) (length & 0xFF));
            } else {
                psb.appendByte((byte) (length & 0xFF));
            }
            byte typeInfo = (byte) (subpacket.getTag() & 0xFF);
            if (subpacket.isCritical()) {
                typeInfo |= (byte) 0x80;
            }
            psb.appendByte(typeInfo);
            psb.appendBytes(pdb.getBytes(), pdb.length());
        }
        // The area is built in psb first because its total length must precede it as two bytes.
        writeUnsigned(out, psb.length(), 2);
        out.appendBytes(psb.getBytes(), psb.length());
    }

    /**
     * Known subpacket types map to their classes; only the default branch records the critical
     * flag, on a generic PgpPacket.
     */
    private static PgpPacket createPacket(int type, boolean critical) throws ApiException {
        PgpPacket result = null;
        switch (type) {
            case 2:
                result = new SignatureCreationTimePacket();
                break;
            case 3:
                result = new SignatureExpirationTimePacket();
                break;
            case 4:
                result = new ExportableCertificationPacket();
                break;
            case 5:
                result = new TrustSignaturePacket();
                break;
            case 6:
                result = new RegularExpressionPacket();
                break;
            case 7:
                result = new RevocablePacket();
                break;
            case 9:
                result = new KeyExpirationTimePacket();
                break;
            case 10:
                result = new PlaceholderPacket();
                break;
            case 11:
                result = new SymmetricAlgorithmsPacket();
                break;
            case 12:
                result = new RevocationKeyPacket();
                break;
            case 16:
                result = new IssuerKeyIdPacket();
                break;
            case 20:
                result = new NotationDataPacket();
                break;
            case 21:
                result = new HashAlgorithmsPacket();
                break;
            case 22:
                result = new CompressionAlgorithmsPacket();
                break;
            case 23:
                result = new KeyServerPreferencesPacket();
                break;
            case 24:
                result = new PreferredKeyServerPacket();
                break;
            case 25:
                result = new PrimaryUserIdPacket();
                break;
            case 26:
                result = new PolicyUriPacket();
                break;
            case 27:
                result = new KeyFlagsPacket();
                break;
            case 28:
                result = new SignerUserIdPacket();
                break;
            case 29:
                result = new RevocationReasonPacket();
                break;
            case 30:
                result = new FeaturesPacket();
                break;
            case 31:
                result = new SignatureTargetPacket();
                break;
            case 32:
                result = new EmbeddedSignaturePacket();
                break;
            case 33:
                result = new VersionFingerprintPacket();
                break;
            default:
                result = new PgpPacket();
                result.setSubpacketType(type, critical);
        }
        return result;
    }

    @Override
    public String toString() {
        // The result of super.toString() is discarded; the text is read back from output after the
        // lines below append to it.
        super.toString();
        this.output.appendText("\r\n\tVersion: ");
        this.output.appendInt(this.getVersion());
        this.output.appendText("\r\n\tSignature Type: ");
        this.output.appendInt(this.getSignatureType());
        this.output.appendText(", ");
        this.output.appendText(PgpUtil.getSignatureTypeName(this
                .getSignatureType()));
        this.output.appendText("\r\n\tPublic-key Algorithm: ");
        this.output.appendText(PgpUtil.getPublicKeyName(this
                .getPublicKeyAlgorithm()));
        this.output.appendText("\r\n\tHash Algorithm: ");
        this.output
                .appendText(PgpUtil.getHashName(this.getHashAlgorithm()));
        // Version 4 lists both subpacket areas, while version 3 prints its creation time and eight
        // issuer key ID bytes instead.
        if (this.getVersion() == 4) {
            this.writeNamedList("Hashed Subpacket", this
                    .getHashedSubpackets(), this.output);
            this.writeNamedList("Unhashed Subpacket", this
                    .getUnhashedSubpackets(), this.output);
        } else if (this.getVersion() == 3) {
            this.output.appendText("\r\n\tCreation Time: ");
            PgpUtil
                    .appendFormattedDate(this.getCreationTime(),
                            "dd-MMM-yyyy HH:mm:ss",
                            this.output);
            this.output.appendText("\r\n\tIssuer KeyId: ");
            PgpUtil.appendEncodedTime(this.getIssuerKeyId(),
                    8, this.output);
        }
        this.output.appendText("\r\n\tLeft 16 bits Hash: ");
        PgpUtil.appendEncodedTime(this.getLeftHash(), this
                .getLeftHashLength(), this.output);
        if (this.getSignedData1Length() > 0) {
            this.output.appendText("\r\n\tSigned Data1: ");
            PgpUtil.appendEncodedTime(this.getSignedData1(),
                    this.getSignedData1Length(), this.output);
        }
        if (this.getSignedData2Length() > 0) {
            this.output.appendText("\r\n\tSigned Data2: ");
            PgpUtil.appendEncodedTime(this.getSignedData2(),
                    this.getSignedData2Length(), this.output);
        }
        return this.output.getText();
    }
}
