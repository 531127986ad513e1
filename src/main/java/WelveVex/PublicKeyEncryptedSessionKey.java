/*
 * Models a public-key encrypted session key packet (tag 1, version 3) that carries a recipient key
 * ID, a public-key algorithm number and one or two encrypted fields. encryptSessionKey builds a
 * plaintext of one symmetric-algorithm byte, the session key and a checksum, and encrypts it on
 * the ElGamal (16), RSA or ECDH (18) path into firstMpi and secondMpi. decryptSessionKey reverses
 * this and verifies the checksum. writeContent and parseContent convert the fields to and from the
 * packet body. Most getters call parseIfReady first, and setters call resetBody when a value
 * changes.
 */
package WelveVex;

public class PublicKeyEncryptedSessionKey extends PgpPacket {
    private int version;
    private TextBuffer keyId;
    private int publicKeyAlgorithm;
    private TextBuffer firstMpi;
    private TextBuffer secondMpi;
    /**
     * This value is not written to the packet body. decryptSessionKey sets it from the first
     * decrypted byte, and encryptSessionKey puts it in front of the plaintext.
     */
    private byte symmetricAlgorithm;
    private TextBuffer sessionKeyData;

    /**
     * The defaults are tag 1, version 3, public-key algorithm 1 and symmetric algorithm 3; parsing
     * or the setters replace them.
     */
    public PublicKeyEncryptedSessionKey()	{
        keyId = new TextBuffer();
        firstMpi = new TextBuffer();
        secondMpi = new TextBuffer();
        sessionKeyData = new TextBuffer();

        setTag(1);

        version = 3;
        publicKeyAlgorithm = 1;
        symmetricAlgorithm = 3;
    }

    public int getVersion() {
        parseIfReady();
        return version;
    }

    public byte[] getKeyId() {
        parseIfReady();
        return keyId.getBytes();
    }

    public void setKeyId( byte[] newKeyId, int length ) {
        // Only a changed key ID calls resetBody; setting identical bytes skips it.
        if (!keyId.contentEquals(newKeyId, length)) {
            keyId.set(newKeyId, length);
            resetBody();
        }
    }

    public int getPublicKeyAlgorithm() {
        parseIfReady();
        return publicKeyAlgorithm;
    }

    public void setPublicKeyAlgorithm(int newPublicKeyAlgorithm) {
        if (publicKeyAlgorithm != newPublicKeyAlgorithm) {
            publicKeyAlgorithm = newPublicKeyAlgorithm;
            resetBody();
        }
    }

    public byte[] getFirstMpi() {
        parseIfReady();
        return firstMpi.getBytes();
    }

    public int getFirstMpiLength() {
        parseIfReady();
        return firstMpi.length();
    }

    /**
     * Unlike the key ID, algorithm and session-key setters, this calls resetBody every time, even
     * for identical bytes.
     */
    public void setFirstMpi(byte[] newFirstMpi, int length) {
        firstMpi.set(newFirstMpi, length);
        resetBody();
    }

    public byte[] getSecondMpi() {
        parseIfReady();
        return secondMpi.getBytes();
    }

    public int getSecondMpiLength() {
        parseIfReady();
        return secondMpi.length();
    }

    public void setSecondMpi(byte[] newSecondMpi, int length) {
        secondMpi.set(newSecondMpi, length);
        resetBody();
    }

    /**
     * There is no parseIfReady here because the symmetric algorithm is not read from the body. It
     * only reflects the constructor default, the setter or the last decryptSessionKey.
     */
    public byte getSymmetricAlgorithm() {
        return symmetricAlgorithm;
    }

    public void setSymmetricAlgorithm(byte newSymmetricAlgorithm) {
        if (symmetricAlgorithm != newSymmetricAlgorithm) {
            symmetricAlgorithm = newSymmetricAlgorithm;
            resetBody();
        }
    }

    /**
     * Returns the cleartext key data, following initial byte and preceding 2
     * bytes checksum.
     */
    public byte[] getSessionKey() {
        return sessionKeyData.getBytes();
    }

    /**
     * Returns the length of the key data
     */
    public int getSessionKeyLength() {
        return sessionKeyData.length();
    }

    public void setSessionKey(byte[] newSessionKey, int length) {
        if (!sessionKeyData.contentEquals(newSessionKey, length)) {
            sessionKeyData.set(newSessionKey, length);
            resetBody();
        }
    }

    /**
     * Decrypts the stored fields with skey, whose type must match the algorithm, and checks the
     * plaintext layout [algorithm byte][key][2-byte checksum]. pfp and pup are used only on the
     * ECDH path, as KDF parameters. On success symmetricAlgorithm is overwritten and the key bytes
     * are appended to sessionKeyData.
     */
    public void decryptSessionKey(Object skey, TextBuffer pfp, TextBuffer pup) throws ProviderException {
        TextBuffer sessionKey = new TextBuffer();

        if (getPublicKeyAlgorithm() == 16) {
            // Algorithm 16 uses ElGamal, which is refused with code 109 whenever FIPS mode is on,
            // before the key type is even checked.
            if (!PgpUtil.isFipsEnabled()) {
                if (!(skey instanceof ElGamalKeyData)) {
                    throw new SqlException(508, "Mismatch key and algorithm, should not happen!");
                } else {
                    PacketCodec cipher = (PacketCodec)CryptoFactory.createAsymmetric("ElGamal");
                    cipher.setKey((ElGamalKeyData)skey);
                    // ElGamal decryption takes both fields as its two ciphertext values.
                    sessionKey.set(cipher.decrypt(new byte[][]{this.getFirstMpi(), this.getSecondMpi()}));
                }
            } else {
                throw new SqlException(109, "ElGamal is not a FIPS compliant algorithm.");
            }
        } else if (PgpUtil.isRsa(getPublicKeyAlgorithm())) {
            if (!(skey instanceof RsaKeyData)) {
                throw new SqlException(508, "Mismatch key and algorithm, should not happen!");
            } else {
                RsaEngine2 cipher = (RsaEngine2)CryptoFactory.createAsymmetric("RSA");
                cipher.importKey((RsaKeyData)skey);
                // RSA needs only the first field; encryptSessionKey leaves the second one empty
                // for this algorithm.
                sessionKey.set(cipher.unwrapKey(getFirstMpi(), false, null, null, null));
            }
        } else if (getPublicKeyAlgorithm() == 18) {
            if (!(skey instanceof CurveKeyPair)) {
                throw new SqlException(508, "Mismatch key and algorithm, should not happen!");
            } else {
                final CurveKeyPair key = (CurveKeyPair)skey;
                final CurveKeyPair ephPublicKey = new CurveKeyPair();
                // The sender's ephemeral public key is rebuilt from the first field on the private
                // key's curve.
                ephPublicKey.curveCode = key.curveCode;

                // Rebuild the ephemeral public key from the first MPI
                if (ephPublicKey.isX25519()) {
                    ephPublicKey.publicKey = PgpUtil.stripEdPrefix(this.getFirstMpi());
                } else {
                    ephPublicKey.decode(this.getFirstMpi());
                }

                // The second field starts with its own length byte, which is not part of the wrapped key.
                int secondLength = this.getSecondMpiLength();
                TextBuffer wrappedKey = new TextBuffer();
                // secondMpi holds a one-byte length followed by the wrapped key, as stored by
                // parseContent and encryptSessionKey. bytesFrom(1) and length - 1 drop that length
                // byte.
                wrappedKey.set(secondMpi.bytesFrom(1), secondLength - 1);
                ecdhKeyWrap(sessionKey, false, wrappedKey.getBytes(), key, ephPublicKey, pfp, pup);
            }
        } else {
            throw new SqlException(508, "Unsupported asymmetric algorithm, should not happen!");
        }

        // At least three bytes are needed, one for the algorithm and two for the checksum; exactly
        // three leaves an empty key.
        if (sessionKey.length() < 3) {
            throw new SqlException(508, "Invalid session key data, should not happen!");
        } else {
            symmetricAlgorithm = sessionKey.getBytes()[0];
            TextBuffer check = new TextBuffer();
            TextBuffer newSessionKeyTL = new TextBuffer();
            TextBuffer checksumTL = new TextBuffer();

            // Take a 35-byte plaintext as an example. Byte 0 is the algorithm, bytes 1 to 32 are
            // the key (35 - 3 = 32 bytes), and bytes 33 and 34 are the stored checksum, which is
            // compared against one recomputed over the key bytes.
            check.set(sessionKey.bytesFrom(sessionKey.length() - 2), 2);
            newSessionKeyTL.set(sessionKey.bytesFrom(1), sessionKey.length() -3);
            PgpUtil.appendChecksum(newSessionKeyTL.getBytes(), newSessionKeyTL.length(), checksumTL);

            if (!checksumTL.contentEquals(check.getBytes(), check.length())) {
                throw new SqlException(130, "Invalid public key session key.");
            } else {
                // This is reached only after the checksum matches.
                sessionKeyData.append(newSessionKeyTL);
            }
        }
    }

    /**
     * sessionKeyData and symmetricAlgorithm must be set beforehand, and pkey must be a public key
     * of the type that matches getPublicKeyAlgorithm. The plaintext built here, [algorithm
     * byte][key][checksum of the key], is the layout decryptSessionKey expects.
     */
    public void encryptSessionKey(Object pkey, TextBuffer pfp, TextBuffer pup) throws ProviderException {
        TextBuffer encryptedSessionKey = new TextBuffer();
        encryptedSessionKey.append(getSymmetricAlgorithm());
        encryptedSessionKey.append(sessionKeyData.getBytes(), sessionKeyData.length());
        PgpUtil.appendChecksum(sessionKeyData.getBytes(), sessionKeyData.length(), encryptedSessionKey);

        if(getPublicKeyAlgorithm() == 16) {
            if(!PgpUtil.isFipsEnabled()) {
                if(!(pkey instanceof ElGamalKeyData)) {
                    throw new SqlException(508, "Mismatch key and algorithm, should not happen!");
                } else {
                    PacketCodec cipher = (PacketCodec)CryptoFactory.createAsymmetric("ElGamal");
                    cipher.setKey((ElGamalKeyData)pkey);
                    // ElGamal produces two values, which are stored as the first and second
                    // fields.
                    byte[][] encParams = cipher.encrypt(encryptedSessionKey.getBytes());
                    this.setFirstMpi(encParams[0], encParams[0].length);
                    this.setSecondMpi(encParams[1], encParams[1].length);
                }
            } else {
                throw new SqlException(109, "ElGamal is not a FIPS compliant algorithm.");
            }
        } else if(PgpUtil.isRsa(getPublicKeyAlgorithm())) {
            if(!(pkey instanceof RsaKeyData)) {
                throw new SqlException(508, "Mismatch key and algorithm, should not happen!");
            } else {
                RsaEngine2 cipher = (RsaEngine2)CryptoFactory.createAsymmetric("RSA");
                cipher.importKey((RsaKeyData)pkey);
                TextBuffer retorno = new TextBuffer();
                retorno.set(cipher.wrapKey(encryptedSessionKey.getBytes(), false, null, null, null));
                this.setFirstMpi(retorno.getBytes(), retorno.length());
                // RSA output is a single value, so the second field is emptied.
                this.setSecondMpi(EMPTY_BYTES, 0);
            }
        } else if(getPublicKeyAlgorithm() == 18) {
            if(!(pkey instanceof CurveKeyPair)) {
                throw new SqlException(508, "Mismatch key and algorithm, should not happen!");
            } else {
                final CurveKeyPair key = (CurveKeyPair)pkey;

                EcKeyEngine dhEngine = (EcKeyEngine)CryptoFactory.createAsymmetric("ECDH");
                TextBuffer buffer = new TextBuffer();
                dhEngine.setCurve(key.curveCode);

                // The key pair from copyKey(true) on the recipient's curve acts as the sender
                // side. In ecdhKeyWrap it takes the ecKey role and the recipient key takes the
                // ephKey role, the reverse of the roles in decryptSessionKey.
                CurveKeyPair kg = dhEngine.copyKey(true);

                ecdhKeyWrap(buffer, true, encryptedSessionKey.getBytes(), kg, key, pfp, pup);
                byte[] eph;
                // X25519 public keys go through addEdPrefix and others through encode(false);
                // decryptSessionKey undoes these with stripEdPrefix and decode.
                if(kg.isX25519()) {
                    eph = PgpUtil.addEdPrefix(kg.publicKey);
                } else {
                    eph = kg.encode(false);
                }

                this.setFirstMpi(eph, eph.length);
                // encryptedSessionKey is reused to build the second field: a one-byte length
                // followed by the wrapped key, the same shape parseContent reads for algorithm 18.
                encryptedSessionKey.clear();
                writeUnsigned(encryptedSessionKey, buffer.length(), 1);
                encryptedSessionKey.append(buffer.getBytes(), buffer.length());
                this.setSecondMpi(encryptedSessionKey.getBytes(), encryptedSessionKey.length());
            }
        } else {
            throw new SqlException(508, "Unsupported asymmetric algorithm, should not happen!");
        }
    }

    @Override
    protected void writeContent(TextBuffer bufferSession) throws SqlException {
        // The body is laid out as version (1 byte), key ID (8 bytes), algorithm (1 byte), then the
        // algorithm-specific fields.
        writeUnsigned(bufferSession, version,1);
        writeEightBytes(bufferSession, keyId.getBytes(), keyId.length());
        writeUnsigned(bufferSession, publicKeyAlgorithm, 1);

        // An empty first field is rejected for every algorithm, so the fields must be filled, by
        // encryptSessionKey or parsing, before the packet is written.
        if(firstMpi.length() <= 0) { 
            throw new SqlException(113, PgpUtil.getErrorMessage(113));
        } else {
            if(PgpUtil.isRsa(publicKeyAlgorithm)) {
                writeMpi(bufferSession, firstMpi.getBytes(), firstMpi.length());
            } else {
                // For 18, secondMpi already starts with its own length byte, so it is copied raw
                // rather than written as an MPI. For 16 both fields are MPIs. Any other non-RSA
                // algorithm is rejected with code 109.
                if(publicKeyAlgorithm != 16) {
                    if(publicKeyAlgorithm != 18) {
                        TextBuffer msg = new TextBuffer();
                        msg.set("Unsupport public-key algorithms: ");
                        msg.append(PgpUtil.getPublicKeyName(this.publicKeyAlgorithm));

                        throw new SqlException(109, msg.asString());
                    }

                    writeMpi(bufferSession, firstMpi.getBytes(), firstMpi.length());
                    bufferSession.append(secondMpi.getBytes(), secondMpi.length());
                } else {
                    writeMpi(bufferSession, firstMpi.getBytes(), firstMpi.length());
                    writeMpi(bufferSession, secondMpi.getBytes(), secondMpi.length());
                }
            }
        }
    }

    @Override
    protected void parseContent()  throws SqlException {
        version = readUnsigned(1);
        // Only version 3 is accepted; any other version fails with code 108 before the rest of the
        // body is read.
        if (version != 3) {
            throw new SqlException(108, "Unsupport version of Public-Key Encrypted Session Key Packet.");
        }

        keyId.clear();
        readLongBytes(keyId);

        publicKeyAlgorithm = readUnsigned(1);

        // Both fields are cleared first, so an algorithm other than RSA, 16 or 18 leaves them
        // empty instead of holding old values.
        this.firstMpi.clear();
        this.secondMpi.clear();

        if (PgpUtil.isRsa(this.publicKeyAlgorithm)) {
            readMpi(this.firstMpi);
        } else if (this.publicKeyAlgorithm == 16) {
            readMpi(this.firstMpi);
            readMpi(this.secondMpi);
        } else if (this.publicKeyAlgorithm == 18) {
             readMpi(this.firstMpi);
             int wrappedLength = readUnsigned(1);
             // The length byte is kept at the start of secondMpi so that writeContent can copy it
             // back unchanged; decryptSessionKey skips it.
             writeUnsigned(this.secondMpi, wrappedLength, 1);
             TextBuffer wrapped = new TextBuffer();
             readBytes(wrapped, wrappedLength);
             this.secondMpi.append(wrapped.getBytes(), wrapped.length());
        }
    }

    @Override
    public String toString() {
        // This call is made for its effect on output, which the lines below append to; its return
        // value is not used.
        super.toString();

        output.append("\r\n\tVersion: ");
        output.append(getVersion());
        output.append("\r\n\tKeyId: ");
        PgpUtil.appendEncodedTime(getKeyId(), 8, output);
        output.append("\r\n\tPublic-key algorithm: ");
        output.append(PgpUtil.getPublicKeyName(this.getPublicKeyAlgorithm()));
        output.append("\r\n\tSymmetric algorithm: ");
        output.append(PgpUtil.getSymmetricName(this.getSymmetricAlgorithm()));

        if (PgpUtil.isRsa(this.getPublicKeyAlgorithm())) {
            output.append("\r\n\tField1: ");
            PgpUtil.appendEncodedTime(this.getFirstMpi(), this.getFirstMpiLength(), output);
        } else if (this.getPublicKeyAlgorithm() == 16) {
            output.append("\r\n\tField1: ");
            PgpUtil.appendEncodedTime(this.getFirstMpi(), this.getFirstMpiLength(), output);
            output.append("\r\n\tField2: ");
            PgpUtil.appendEncodedTime(this.getSecondMpi(), this.getSecondMpiLength(), output);
        } else {
            output.append("\r\nUnsupported public-key algorithm!!!");
        }

        return output.asString();
    }

    /**
     * Derives a key-encryption key through ECDH plus a KDF, then AES-wraps (encode) or unwraps the
     * session key into result. ap2 supplies the KDF parameters: its character 2 is the digest
     * algorithm, which must be 8, 9 or 10, and character 3 the symmetric algorithm, which must be
     * 7, 8 or 9. Failures use code 123 when wrapping and 130 when unwrapping.
     */
    public static void ecdhKeyWrap(TextBuffer result, boolean encode, byte[] sessionKey, CurveKeyPair ecKey,
                                   CurveKeyPair ephKey, TextBuffer ap1, TextBuffer ap2) throws ProviderException {
        TextBuffer sbSuppPubInfo = new TextBuffer();
        int sessionKeyLen = sessionKey.length;
        int exceptionCode = encode ? 123 : 130;

        char kdfDigestAlgo = ap2.charAt(2);
        char kdfSymmAlgo = ap2.charAt(3);
        if (kdfSymmAlgo == 7 || kdfSymmAlgo == 8 || kdfSymmAlgo == 9) {
            if (kdfDigestAlgo != 8 && kdfDigestAlgo != 9 && kdfDigestAlgo != 10) {
                throw new SqlException(exceptionCode, "Unsupported KDF Hash algorithm.");
            } else {
                // sbSuppPubInfo first holds the curve OID with its length. When encoding, the same
                // buffer is later reused for the padded key.
                writeBytesWithLength(sbSuppPubInfo, PgpUtil.getEccCurveOid(ephKey.curveCode));
                byte[] algByte = new byte[] { 18 };
                byte[] anonByte = StringUtil.stringToUtf8Bytes("Anonymous Sender    ");
                String hashAlgo = PgpUtil.getHashName(kdfDigestAlgo);
                TextBuffer exchangeKey = new TextBuffer();

                EcKeyEngine dhEngine = (EcKeyEngine)CryptoFactory.createAsymmetric("ECDH");
                dhEngine.importKey(ecKey);

                exchangeKey.set(dhEngine.deriveKeyWithKdf(ephKey, hashAlgo, sbSuppPubInfo.getBytes(), algByte, ap2.getBytes(), anonByte, ap1.getBytes()));
                // The derived bytes are cut to the key size of the KDF symmetric algorithm in
                // bytes; a 256-bit size keeps 32 bytes, for example.
                exchangeKey.setLength(PgpUtil.getSymmetricKeySize(kdfSymmAlgo) / 8);
                if (encode) {
                    // Pad the session key to a multiple of 8 bytes
                    int length =  8 - sessionKeyLen % 8;
                    sbSuppPubInfo.set(sessionKey, sessionKeyLen);
                    for (int index = 0; index < length; ++index) {
                        sbSuppPubInfo.append((char)length);
                    }
                    sessionKey = sbSuppPubInfo.getBytes();
                    sessionKeyLen = sbSuppPubInfo.length();
                }

                AesKeyWrapper aesWrap = new AesKeyWrapper();
                TextBuffer ret = new TextBuffer();
                try {
                    if (encode) {
                        ret.set(aesWrap.wrap(exchangeKey.getBytes(), sessionKey, 0, sessionKeyLen));
                    } else {
                        ret.set(aesWrap.unwrap(exchangeKey.getBytes(), sessionKey, 0, sessionKeyLen));
                    }
                } catch (Exception ex) {
                    // Any wrap or unwrap failure is replaced by an SqlException carrying
                    // exceptionCode.
                    sbSuppPubInfo.clear();
                    sbSuppPubInfo.appendFormat("Failed to %s AES cipher", new Object[]{encode?"wrap":"unwrap"});
                    throw new SqlException(exceptionCode, sbSuppPubInfo.asString());
                }

                int retLen = ret.length();
                if (!encode) {
                    // The last byte is the pad count. It must be at most 16 and must not exceed
                    // the data length, and the unwrapped data must be longer than 8 bytes. A
                    // 24-byte result ending in 5 yields a 19-byte key.
                    if (retLen <= 8 || ret.charAt(retLen - 1) > 16 || ret.charAt(retLen - 1) > retLen) {
                        throw new SqlException(508, "Invalid padded session key, should not happen!");
                    }

                    retLen -= ret.charAt(retLen - 1);
                }

                result.set(ret.getBytes(), retLen);
            }
        } else {
            throw new SqlException(exceptionCode, "Unsupported KDF symmetric algorithm.");
        }
    }
}
