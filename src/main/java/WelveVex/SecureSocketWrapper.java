package WelveVex;

/**
 * Wraps one TLS layer (SslProperties) and passes each of its callbacks to an optional listener. Every
 * ApiException raised while changing a setting or doing I/O comes back out as a
 * ConnectionClosedException, except in the constructor, where errors are dropped.
 */
public
class SecureSocketWrapper implements Configurable {

    /**
     * Never null after the constructor returns, because the constructor assigns it before the try
     * block can fail. Only dispose() checks it for null.
     */
    private SslProperties sx = null;

    /**
     * May be null; every handle* callback checks it first, so events with no listener are dropped
     * silently.
     */
    private SecurityListener listener = null;

    /**
     * Construct a secure socket object.
     */
    public SecureSocketWrapper() {
        // Same as passing a null listener and a null target, so the context notifies this object.
        this(null);
    }

    /**
     * Construct a secure socket object with a security listener.
     *
     * @param listener The security event listener.
     */
    public SecureSocketWrapper(SecurityListener listener) {
        // A null target makes this object the notification target.
        this(listener, null);
    }

    /**
     * Construct a secure socket object with listener and notify target.
     *
     * @param listener The security event listener.
     * @param target The notification target; this object when null.
     */
    public SecureSocketWrapper(SecurityListener listener, Object target) {
        super();
        this.listener = listener;
        try {
            // This object is passed in as the configurable owner, and also as the notification
            // target when none is given. Context callbacks therefore reach the handle* methods
            // below, which pass them on to the listener.
            sx = new SslProperties(this, target == null ? this : target);
            // Set while the defaults are applied, and cleared again below whether or not a setter
            // threw. Reading the flag is left to the context.
            sx.initializing = true;
            // Defaults: disabled, client mode, peer verification on, all protocol versions ("*"),
            // and a 65535-byte maximum record size.
            sx.setActive(false);
            sx.setClientMode(true);
            sx.setVerifyPeer(true);
            sx.setProtocolVersions("*");
            sx.setMaxRecordSize(65535);
            // Each list is a single comma-separated string passed as is. A setter that throws
            // leaves the later defaults unapplied, because the catch is outside the sequence.
            sx.setSignatureAlgorithms("sha1-rsa,sha1-dsa,sha1-ecdsa,sha224-rsa,sha224-dsa,sha224-ecdsa,sha256-rsa,sha256-dsa,sha256-ecdsa,sha384-rsa,sha384-dsa,sha384-ecdsa,sha512-rsa,sha512-dsa,sha512-ecdsa");
            sx.setEcdheGroups("ecdhe_secp256r1,ecdhe_secp384r1,ecdhe_secp521r1");
            sx.setSupportedGroups("ecdhe_secp256r1,ecdhe_secp384r1,ffdhe_2048,ffdhe_3072");
            sx.setSignatureSchemes("rsa_pss_sha256,rsa_pss_sha384,rsa_pss_sha512,rsa_pkcs1_sha256,rsa_pkcs1_sha384,rsa_pkcs1_sha512,ecdsa_secp256r1_sha256,ecdsa_secp384r1_sha384,ecdsa_secp521r1_sha512");
            sx.setKeyShareGroups("ecdhe_secp256r1,ecdhe_secp384r1,ecdhe_secp521r1,ffdhe_2048,ffdhe_3072,ffdhe_4096,ffdhe_6144,ffdhe_8192");
        } catch (ApiException exception) {
            // Errors while applying the defaults are ignored.
        }
        // Runs after the catch, so the flag is cleared even when applying a default failed.
        sx.initializing = false;
    }

    /**
     * Set the security listener.
     *
     * @param listener The security event listener.
     */
    public void setListener(SecurityListener listener) {
        // Can be changed at any time, and events after that go to the new listener. Passing null
        // stops all forwarding.
        this.listener = listener;
    }

    /**
     * Should TLS be started in client or server mode.
     *
     * @return true if TLS will start in client mode.
     */
    public boolean isClientMode() {
        return sx.isClientMode();
    }

    /**
     * Specify if TLS should be started in client mode.
     *
     * @param value true to start TLS in client mode.
     */
    public void setClientMode(boolean value) {
        try {
            sx.setClientMode(value);
        } catch (ApiException exception) {
            // A rejected setting is reported as a closed connection, and the ApiException is kept
            // as the cause. The same wrapping is used by every setter and I/O method below.
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Should the peer certificate chain be verified.
     *
     * @return true if the peer certificate chain should be verified.
     */
    public boolean isVerifyPeer() {
        return sx.isVerifyPeer();
    }

    /**
     * Specify if the peer certificate chain should be verified.
     *
     * @param value The setting for peer certificate chain verification.
     */
    public void setVerifyPeer(boolean value) {
        try {
            sx.setVerifyPeer(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Remove the client certificate.
     */
    public void clearClientCertificate() {
        try {
            // The cast picks the CertificateInfo overload, so the certificate is set to null. The
            // getter-based methods below then call methods on whatever getClientCertificate
            // returns.
            sx.setClientCertificate((CertificateInfo)null);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Set an empty client certificate.
     */
    public void setEmptyClientCertificate() {
        try {
            // An empty CertificateInfo object, which is not the same as null.
            sx.setClientCertificate(new CertificateInfo());
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Set the client certificate specified as a serialized string.
     *
     * @param serializedCert A serialized certificate.
     */
    public void setClientCertificate(java.lang.String serializedCert) {
        try {
            sx.setClientCertificate(new CertificateInfo(serializedCert));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Set the client certificate specified as a bytes buffer.
     *
     * @param serializedCertBytes A serialized certificate.
     */
    public void setClientCertificate(byte[] serializedCertBytes) {
        try {
            // The buffer is cloned, so later changes by the caller do not reach the stored
            // certificate. A null buffer is passed through as null.
            sx.setClientCertificate(new CertificateInfo((serializedCertBytes != null ? serializedCertBytes.clone() : null)));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Set the client certificate specified as individual parameters.
     *
     * @param type The certificate type code.
     * @param storeName The certificate store name.
     * @param algorithm The algorithm to use to open the store.
     * @param storePassword The password of the certificate store.
     */
    public void setClientCertificate(int type, java.lang.String storeName, java.lang.String algorithm, java.lang.String storePassword) {
        try {
            sx.setClientCertificate(new CertificateInfo(type, storeName, algorithm, storePassword));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Set the client certificate specified as individual parameters.
     *
     * @param type The certificate type code.
     * @param path The certificate store path.
     * @param provider The provider to use to open the store.
     * @param storePassword The password of the certificate store.
     * @param certPassword The password of the certificate.
     */
    public void setClientCertificate(int type, java.lang.String path, java.lang.String provider, java.lang.String storePassword, java.lang.String certPassword) {
        try {
            sx.setClientCertificate(new CertificateInfo(type, path, provider, storePassword, certPassword));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Set the client certificate specified as individual parameters.
     *
     * @param type The certificate type code.
     * @param path The certificate store path.
     * @param provider The provider to use to open the store.
     * @param storePasswordBytes The password of the certificate store.
     */
    public void setClientCertificate(int type, java.lang.String path, java.lang.String provider, byte[] storePasswordBytes) {
        try {
            // Only the password bytes are cloned; path and provider strings are passed as they
            // are.
            sx.setClientCertificate(new CertificateInfo(type, path, provider, (storePasswordBytes != null ? storePasswordBytes.clone() : null)));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Set the client certificate specified as individual parameters.
     *
     * @param type The certificate type code.
     * @param keyDataBytes The key data.
     * @param algorithm The algorithm to use to open the store.
     * @param certPassword The password of the certificate.
     */
    public void setClientCertificate(int type, byte[] keyDataBytes, java.lang.String algorithm, java.lang.String certPassword) {
        try {
            sx.setClientCertificate(new CertificateInfo(type, (keyDataBytes != null ? keyDataBytes.clone() : null), algorithm, certPassword));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Set the client certificate specified as individual parameters.
     *
     * @param type The certificate type code.
     * @param keyDataBytes The key data.
     * @param algorithm The algorithm to use to open the store.
     * @param certPassword The password of the certificate.
     * @param certName The name of the certificate.
     */
    public void setClientCertificate(int type, byte[] keyDataBytes, java.lang.String algorithm, java.lang.String certPassword, java.lang.String certName) {
        try {
            sx.setClientCertificate(new CertificateInfo(type, (keyDataBytes != null ? keyDataBytes.clone() : null), algorithm, certPassword, certName));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Set the client certificate specified as individual parameters.
     *
     * @param type The certificate type code.
     * @param keyDataBytes The key data.
     * @param algorithm The algorithm to use to open the store.
     * @param certPasswordBytes The password of the certificate.
     */
    public void setClientCertificate(int type, byte[] keyDataBytes, java.lang.String algorithm, byte[] certPasswordBytes) {
        try {
            // Both the key data and the password bytes are cloned independently, and each may be
            // null.
            sx.setClientCertificate(new CertificateInfo(type, (keyDataBytes != null ? keyDataBytes.clone() : null), algorithm, (certPasswordBytes != null ? certPasswordBytes.clone() : null)));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * The certificate data.
     *
     * @return The certificate data.
     */
    public java.lang.String getCertificateString() {
        // Reads from the current client certificate; after clearClientCertificate there may be
        // none to read from.
        return sx.getClientCertificate().getText();
    }

    /**
     * The certificate data.
     *
     * @return The certificate data.
     */
    public byte[] getCertificateBytes() {
        return sx.getClientCertificate().getEncodedBytes();
    }

    /**
     * The certificate data.
     *
     * @param certDataBytes The new certificate data.
     */
    public void setCertificateBytes(byte[] certDataBytes) {
        try {
            // Changes the certificate already set on the context instead of replacing it.
            sx.getClientCertificate().setEncoded((certDataBytes != null ? certDataBytes.clone() : null));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * The certificate data.
     *
     * @param certDataBytes The new certificate data.
     * @param ofs The offset of the data in the buffer.
     * @param nLen The number of bytes to copy.
     */
    public void setCertificateBytesRange(byte[] certDataBytes, int ofs, int nLen) {
        try {
            // Copies nLen bytes starting at ofs through StringUtil.copySlice; range checking is
            // left to that helper.
            sx.getClientCertificate().setEncoded(StringUtil.copySlice(certDataBytes, ofs, nLen));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * The certificate data.
     *
     * @param value The new certificate data.
     */
    public void setCertificateString(java.lang.String value) {
        try {
            // Uses the platform default charset, and throws NullPointerException on a null value,
            // which is not wrapped.
            sx.getClientCertificate().setEncoded(value.getBytes());
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * The certificate alias.
     *
     * @return The certificate alias.
     */
    public java.lang.String getCertificateAlias() {
        return sx.getClientCertificate().getAlias();
    }

    /**
     * The certificate secret information.
     *
     * @return The certificate secret information.
     */
    public java.lang.String getCertificateSecret() {
        return sx.getClientCertificate().getSecret();
    }

    /**
     * The certificate secret information.
     *
     * @param value The new certificate secret information.
     */
    public void setCertificateSecret(java.lang.String value) {
        try {
            sx.getClientCertificate().setSecret(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * The certificate key name.
     *
     * @return The certificate key name.
     */
    public java.lang.String getCertificateKeyName() {
        return sx.getClientCertificate().getKeyName();
    }

    /**
     * The certificate algorithm.
     *
     * @return The certificate algorithm.
     */
    public java.lang.String getCertificateAlgorithm() {
        return sx.getClientCertificate().getAlgorithm();
    }

    /**
     * The certificate issuer.
     *
     * @return The certificate issuer information.
     */
    public java.lang.String getCertificateIssuer() {
        return sx.getClientCertificate().getIssuer();
    }

    /**
     * The certificate issuer.
     *
     * @param value The new certificate issuer information.
     */
    public void setCertificateIssuer(java.lang.String value) {
        try {
            sx.getClientCertificate().setIssuerName(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * The certificate serial.
     *
     * @return The certificate serial information.
     */
    public java.lang.String getCertificateSerial() {
        return sx.getClientCertificate().getSerial();
    }

    /**
     * The certificate flag.
     *
     * @return The certificate flag.
     */
    public boolean isCertificateFlag() {
        return sx.getClientCertificate().hasFlag();
    }

    /**
     * The certificate info.
     *
     * @return The certificate info.
     */
    public java.lang.String getCertificateInfo() {
        return sx.getClientCertificate().getDetails();
    }

    /**
     * The certificate extra.
     *
     * @return The certificate extra information.
     */
    public java.lang.String getCertificateExtra() {
        return sx.getClientCertificate().getExtra();
    }

    /**
     * The certificate detail.
     *
     * @return The certificate detail.
     */
    public java.lang.String getCertificateDetail() {
        return sx.getClientCertificate().getDetail();
    }

    /**
     * The certificate detail.
     *
     * @param value The new certificate detail.
     */
    public void setCertificateDetail(java.lang.String value) {
        try {
            sx.getClientCertificate().setDetail(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * The certificate level.
     *
     * @return The certificate level.
     */
    public int getCertificateLevel() {
        return sx.getClientCertificate().getLevel();
    }

    /**
     * The certificate usage.
     *
     * @return The certificate usage.
     */
    public java.lang.String getCertificateUsage() {
        return sx.getClientCertificate().getUsage();
    }

    /**
     * The certificate format.
     *
     * @return The certificate format.
     */
    public java.lang.String getCertificateFormat() {
        return sx.getClientCertificate().getFormat();
    }

    /**
     * The certificate data.
     *
     * @return The certificate data.
     */
    public byte[] getCertificateData() {
        return sx.getClientCertificate().getData();
    }

    /**
     * The certificate data.
     *
     * @param dataBytes The new certificate data.
     */
    public void setCertificateData(byte[] dataBytes) {
        try {
            sx.getClientCertificate().setData((dataBytes != null ? dataBytes.clone() : null));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * The certificate data.
     *
     * @param dataBytes The new certificate data.
     * @param ofs The offset of the data in the buffer.
     * @param nLen The number of bytes to copy.
     */
    public void setCertificateDataRange(byte[] dataBytes, int ofs, int nLen) {
        try {
            sx.getClientCertificate().setData(StringUtil.copySlice(dataBytes, ofs, nLen));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * The certificate data.
     *
     * @param value The new certificate data.
     */
    public void setCertificateDataString(java.lang.String value) {
        try {
            // Same default-charset conversion as setCertificateString, and a null value fails the
            // same way.
            sx.getClientCertificate().setData(value.getBytes());
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * The certificate hash.
     *
     * @return The certificate hash.
     */
    public java.lang.String getCertificateHash() {
        return sx.getClientCertificate().getHash();
    }

    /**
     * The certificate hash.
     *
     * @param value The new certificate hash.
     */
    public void setCertificateHash(java.lang.String value) {
        try {
            sx.getClientCertificate().setHash(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * The certificate type.
     *
     * @return The type of the certificate/key.
     */
    public int getCertificateTypeCode() {
        return sx.getClientCertificate().getStoreType();
    }

    /**
     * The certificate type.
     *
     * @return The type of the certificate/key.
     */
    public java.lang.String getCertificateType() {
        try {
            // The codes run 0 to 22, plus 99 for AUTO. Any other stored code throws, and that
            // error is wrapped as ConnectionClosedException.
            int nValue = getCertificateTypeCode();
            switch(nValue) {
                case 0:
                    return "USER";
                case 1:
                    return "MACHINE";
                case 2:
                    return "PFXFILE";
                case 3:
                    return "PFXBLOB";
                case 4:
                    return "JKSFILE";
                case 5:
                    return "JKSBLOB";
                case 6:
                    return "PEMKEY_FILE";
                case 7:
                    return "PEMKEY_BLOB";
                case 8:
                    return "PUBLIC_KEY_FILE";
                case 9:
                    return "PUBLIC_KEY_BLOB";
                case 10:
                    return "SSHPUBLIC_KEY_BLOB";
                case 11:
                    return "P7BFILE";
                case 12:
                    return "P7BBLOB";
                case 13:
                    return "SSHPUBLIC_KEY_FILE";
                case 14:
                    return "PPKFILE";
                case 15:
                    return "PPKBLOB";
                case 16:
                    return "XMLFILE";
                case 17:
                    return "XMLBLOB";
                case 18:
                    return "JWKFILE";
                case 19:
                    return "JWKBLOB";
                case 20:
                    return "SECURITY_KEY";
                case 21:
                    return "BCFKSFILE";
                case 22:
                    return "BCFKSBLOB";
                case 99:
                    return "AUTO";
                default: {
                    // Unknown codes are not mapped to a default name.
                    throw new ApiException("The Enum value '" + (nValue) + "' is invalid.");
                }
            }
        }
        catch(ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * The certificate type.
     *
     * @param value The type of the certificate/key.
     */
    public void setCertificateType(int value) {
        try {
            // The integer is passed without a range check here; getCertificateType later rejects
            // codes it cannot name.
            sx.getClientCertificate().setStoreType(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * The certificate type.
     *
     * @param value The type of the certificate/key.
     */
    public void setCertificateType(java.lang.String value) {
        try {
            // Matching is case-insensitive. For example, "pfxfile" sets code 2, the same as
            // "PFXFILE".
            if (value == null) {
                // A null name gets its own message, different from the one for an unknown name.
                throw new ApiException("The Enum string value can\'t be null.");
            }
            else if (value.equalsIgnoreCase("USER")) {
                setCertificateType(0);
            } else if (value.equalsIgnoreCase("MACHINE")) {
                setCertificateType(1);
            } else if (value.equalsIgnoreCase("PFXFILE")) {
                setCertificateType(2);
            } else if (value.equalsIgnoreCase("PFXBLOB")) {
                setCertificateType(3);
            } else if (value.equalsIgnoreCase("JKSFILE")) {
                setCertificateType(4);
            } else if (value.equalsIgnoreCase("JKSBLOB")) {
                setCertificateType(5);
            } else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
                setCertificateType(6);
            } else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
                setCertificateType(7);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setCertificateType(8);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setCertificateType(9);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setCertificateType(10);
            } else if (value.equalsIgnoreCase("P7BFILE")) {
                setCertificateType(11);
            } else if (value.equalsIgnoreCase("P7BBLOB")) {
                setCertificateType(12);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setCertificateType(13);
            } else if (value.equalsIgnoreCase("PPKFILE")) {
                setCertificateType(14);
            } else if (value.equalsIgnoreCase("PPKBLOB")) {
                setCertificateType(15);
            } else if (value.equalsIgnoreCase("XMLFILE")) {
                setCertificateType(16);
            } else if (value.equalsIgnoreCase("XMLBLOB")) {
                setCertificateType(17);
            } else if (value.equalsIgnoreCase("JWKFILE")) {
                setCertificateType(18);
            } else if (value.equalsIgnoreCase("JWKBLOB")) {
                setCertificateType(19);
            } else if (value.equalsIgnoreCase("SECURITY_KEY")) {
                setCertificateType(20);
            } else if (value.equalsIgnoreCase("BCFKSFILE")) {
                setCertificateType(21);
            } else if (value.equalsIgnoreCase("BCFKSBLOB")) {
                setCertificateType(22);
            } else if (value.equalsIgnoreCase("AUTO")) {
                setCertificateType(99);
            } else {
                throw new ApiException("The Enum string value \'" + value + "\' is invalid.");
            }
        }
        catch(ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * The certificate subject.
     *
     * @return The certificate subject information.
     */
    public java.lang.String getCertificateSubject() {
        return sx.getClientCertificate().getSubject();
    }

    /**
     * The certificate subject.
     *
     * @param value The new certificate subject information.
     */
    public void setCertificateSubject(java.lang.String value) {
        try {
            sx.getClientCertificate().setSubject(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * The certificate authority.
     *
     * @return The certificate authority information.
     */
    public java.lang.String getCertificateAuthority() {
        return sx.getClientCertificate().getAuthority();
    }

    /**
     * The certificate signature.
     *
     * @return The certificate signature.
     */
    public java.lang.String getCertificateSignature() {
        return sx.getClientCertificate().getSignature();
    }

    /**
     * The certificate hash algorithm.
     *
     * @return The certificate hash algorithm.
     */
    public java.lang.String getCertificateHashAlgorithm() {
        return sx.getClientCertificate().getHashAlgorithm();
    }

    /**
     * The certificate public key.
     *
     * @return The certificate public key info.
     */
    public java.lang.String getCertificatePublicKey() {
        return sx.getClientCertificate().getPublicKeyInfo();
    }

    /**
     * The certificate key usage.
     *
     * @return The certificate key usage.
     */
    public java.lang.String getCertificateKeyUsage() {
        return sx.getClientCertificate().getUsage();
    }

    /**
     * The certificate key usage.
     *
     * @param value The new certificate key usage.
     */
    public void setCertificateKeyUsage(java.lang.String value) {
        try {
            sx.getClientCertificate().setUsage(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * The certificate validity.
     *
     * @return The certificate validity period.
     */
    public int getCertificateValidity() {
        return sx.getClientCertificate().getVersion();
    }

    /**
     * The certificate validity.
     *
     * @param value The new certificate validity period.
     */
    public void setCertificateValidity(int value) {
        try {
            sx.getClientCertificate().setVersion(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * The certificate identifier.
     *
     * @return The certificate identifier.
     */
    public java.lang.String getCertificateIdentifier() {
        return sx.getClientCertificate().getIdentity();
    }

    /**
     * Is the TLS handshake finished.
     *
     * @return true if the handshake is finished.
     */
    public boolean isHandshakeComplete() {
        return sx.isHandshakeComplete();
    }

    /**
     * Which versions of the TLS protocol should be supported.
     *
     * @return The protocol versions.
     */
    public java.lang.String getProtocolVersions() {
        return sx.getProtocolVersions();
    }

    /**
     * Which versions of the TLS protocol should be supported.
     *
     * @param value The new protocol versions.
     */
    public void setProtocolVersions(java.lang.String value) {
        try {
            sx.setProtocolVersions(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * The maximum record size.
     *
     * @return The maximum record size.
     */
    public int getMaxRecordSize() {
        return sx.getMaxRecordSize();
    }

    /**
     * The maximum record size.
     *
     * @param value The new maximum record size.
     */
    public void setMaxRecordSize(int value) {
        try {
            sx.setMaxRecordSize(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Which signature algorithms should be supported.
     *
     * @return The signature algorithms.
     */
    public java.lang.String getSignatureAlgorithms() {
        return sx.getSignatureAlgorithms();
    }

    /**
     * Which signature algorithms should be supported.
     *
     * @param value The new signature algorithms.
     */
    public void setSignatureAlgorithms(java.lang.String value) {
        try {
            sx.setSignatureAlgorithms(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Which ECDHE groups should be supported.
     *
     * @return The ECDHE groups.
     */
    public java.lang.String getEcdheGroups() {
        return sx.getEcdheGroups();
    }

    /**
     * Which ECDHE groups should be supported.
     *
     * @param value The new ECDHE groups.
     */
    public void setEcdheGroups(java.lang.String value) {
        try {
            sx.setEcdheGroups(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Which groups should be supported.
     *
     * @return The supported groups.
     */
    public java.lang.String getSupportedGroups() {
        return sx.getSupportedGroups();
    }

    /**
     * Which groups should be supported.
     *
     * @param value The new supported groups.
     */
    public void setSupportedGroups(java.lang.String value) {
        try {
            sx.setSupportedGroups(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Which signature schemes should be supported.
     *
     * @return The signature schemes.
     */
    public java.lang.String getSignatureSchemes() {
        return sx.getSignatureSchemes();
    }

    /**
     * Which signature schemes should be supported.
     *
     * @param value The new signature schemes.
     */
    public void setSignatureSchemes(java.lang.String value) {
        try {
            sx.setSignatureSchemes(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Which key share groups should be supported.
     *
     * @return The key share groups.
     */
    public java.lang.String getKeyShareGroups() {
        return sx.getKeyShareGroups();
    }

    /**
     * Which key share groups should be supported.
     *
     * @param value The new key share groups.
     */
    public void setKeyShareGroups(java.lang.String value) {
        try {
            sx.setKeyShareGroups(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Looks up a value for the given key.
     *
     * @param key The key.
     * @return The value.
     */
    public String lookupAlias(String key) {
        try {
            return sx.config(key);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Write data to the socket.
     *
     * @param binaryData The data to write to the socket.
     * @param ofs The offset of the data in the buffer specified.
     * @param nLen The number of bytes to write.
     * @param flags The write flags.
     */
    public void write(byte[] binaryData, int ofs, int nLen, int flags) {
        try {
            sx.write(binaryData, ofs, nLen, flags);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Write data to the socket.
     *
     * @param binaryData The data to write to the socket.
     * @param ofs The offset of the data in the buffer specified.
     * @param nLen The number of bytes to write.
     */
    public void write(byte[] binaryData, int ofs, int nLen) {
        try {
            sx.write(binaryData, ofs, nLen);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Start the TLS handshake.
     */
    public void startSsl() {
        try {
            // Uses the settings that hold at this moment, so set the mode, verification and
            // certificate first.
            sx.startSsl();
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Shuts down the connection.
     */
    public void close() {
        try {
            // Failures during shutdown are also wrapped, so close() can throw.
            sx.close();
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Releases the resources of the secure context.
     */
    public void dispose() {
        try {
            // The only place that guards against sx being null.
            if (sx != null) {
                // Does not clear sx, so a later call releases it again.
                sx.dispose();
            }
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Forwards incoming data to the listener.
     *
     * @param data The data buffer.
     * @param dataOfs Data buffer offset.
     * @param dataLen Data length.
     */
    @Override
    public void handleDataIn(byte[] data, int dataOfs, int dataLen) {
        if (listener != null) {
            listener.onDataIn(data, dataOfs, dataLen);
        }
    }

    /**
     * Forwards an error to the listener.
     *
     * @param errorCode Error code.
     * @param errorDescription Error message.
     */
    @Override
    public void handleError(int errorCode, String errorDescription) {
        if (listener != null) {
            listener.onError(errorCode, errorDescription);
        }
    }

    /**
     * Forwards a server certificate check to the listener.
     *
     * @param certHandle The certificate data.
     * @param type The certificate type.
     * @param subject The subject.
     * @param serialNumber The serial number.
     * @param validators The result flag.
     */
    @Override
    public void handleServerCertificate(byte[] certHandle, String type, String subject, String serialNumber, boolean[] validators) {
        if (listener != null) {
            // The validators array lets the listener report the check result back to the caller,
            // which reads it afterwards.
            listener.onServerCertificate(certHandle, type, subject, serialNumber, validators);
        }
    }

    /**
     * TLS negotiation completed.
     */
    @Override
    public void handleHandshakeComplete() {
        if (listener != null) {
            listener.onHandshakeComplete();
        }
    }

    /**
     * Forwards outgoing data to the listener.
     *
     * @param buffer The buffer.
     * @param ofs The offset.
     * @param nLen The number of bytes.
     */
    @Override
    public void handleDataOut(byte[] buffer, int ofs, int nLen) {
        if (listener != null) {
            listener.onDataOut(buffer, ofs, nLen);
        }
    }

    /**
     * Shutdown of the connection.
     */
    @Override
    public void handleShutdown() {
        if (listener != null) {
            listener.onShutdown();
        }
    }

    /**
     * Forwards a certificate verification to the listener.
     *
     * @param certHandle The certificate data.
     * @param type The certificate type.
     * @param subject The certificate subject.
     * @param serialNumber The certificate serial number.
     * @param result The validation result.
     */
    @Override
    public void handleVerifyCertificate(byte[] certHandle, String type, String subject, String serialNumber, boolean[] result) {
        if (listener != null) {
            // As with the server certificate check, the listener reports its verdict by writing
            // into the result array.
            listener.onVerifyCertificate(certHandle, type, subject, serialNumber, result);
        }
    }

    /**
     * Debug logger.
     *
     * @param message The log message.
     */
    @Override
    public void handleLog(String message) {
        if (listener != null) {
            listener.onLog(message);
        }
    }
}
