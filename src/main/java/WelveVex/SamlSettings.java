package WelveVex;

/**
 * Thin facade over SamlCore. Every setter turns a checked ApiException into an unchecked
 * ConnectionClosedException, so callers never have to declare or catch ApiException. Getters call
 * the core directly and add no wrapping of their own.
 */
public class SamlSettings implements SettingsListener {

    // The version of the SAML message.
    /**
     * SAML v1.1
     */
    public static final int SAML_V11 = 0;
    /**
     * SAML v2.0
     */
    public static final int SAML_V20 = 1;

    // The desired type of the identity provider.
    /**
     * SharePoint Online
     */
    public static final int SHARE_POINT_ONLINE = 0;
    /**
     * Dynamics CRM
     */
    public static final int DYNAMICS_CRM = 1;
    /**
     * AD FS
     */
    public static final int ADFS = 2;
    /**
     * Custom
     */
    public static final int CUSTOM = 3;

    // Private objects
    private SamlCore core = null;
    /**
     * Events arriving while this is null are dropped, not queued. A listener set later only sees
     * events raised after it is set.
     */
    private SettingsListener listener = null;

    /**
     * Creates an instance of the SamlSettings class.
     */
    public SamlSettings() {
        // Same as passing a null listener. Every forwarded event is then discarded until
        // setListener is called.
        this(null);
    }

    /**
     * Creates an instance of the SamlSettings class referencing a listener.
     *
     * @param listener The listener instance.
     */
    public SamlSettings(SettingsListener listener) {
        // A null owner makes this instance its own owner inside the core.
        this(listener, null);
    }

    /**
     * Creates an instance of the SamlSettings class referencing a listener and an owner.
     *
     * @param listener The listener instance.
     * @param owner    The object owner; this instance is used when null.
     */
    public SamlSettings(SettingsListener listener, Object owner) {
        // The listener is stored before the core is built, so anything the core raises during
        // construction can already reach it.
        this.listener = listener;

        // The defaults are applied while the core is flagged as initializing. This lets the core
        // tell construction-time values apart from later changes made by the caller.
        try {
            // When no owner is supplied, this instance is passed as both the settings object and
            // the owner.
            core = new SamlCore(this, owner == null ? this : owner);
            // Must be set before the default setters below run, or they would be treated as
            // ordinary changes.
            core.initializing = true;
            // Setup the default values.
            core.setEnabled(false);
            // The default issuer starts as an empty string rather than null.
            core.setDefaultIssuer("");
        } catch (ApiException e) {
            // A failure while applying the defaults is ignored.
        }
        // Cleared after the try block, so it is reset whether or not applying the defaults
        // succeeded.
        core.initializing = false;

    }

    /**
     * Sets the listener for this object.
     *
     * @param listener The listener instance.
     */
    public void setListener(SettingsListener listener) {
        // Replaces any previous listener; passing null silences all forwarded events from then on.
        this.listener = listener;
    }

    /**
     * Gets the SAML Issuer.
     *
     * @return The SAML Issuer.
     */
    public String getIssuer() {
        return core.getIssuer();
    }

    /**
     * Sets the SAML Issuer.
     *
     * @param value The new Issuer.
     */
    public void setIssuer(String value) {
        // Any ApiException raised by the core on this value reaches the caller as
        // ConnectionClosedException carrying the original as its cause.
        try {
            core.setIssuer(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the Subject Name.
     *
     * @return The Subject Name.
     */
    public String getSubjectName() {
        return core.getSubjectName();
    }

    /**
     * Gets the Subject Name Format.
     *
     * @return The Subject Name Format.
     */
    public String getNameIdFormat() {
        return core.getNameIdFormat();
    }

    /**
     * Gets the Audience.
     *
     * @return The SAML Audience value.
     */
    public String getAudience() {
        return core.getAudience();
    }

    /**
     * Gets the Recipient URL.
     *
     * @return The SAML Recipient URL.
     */
    public String getRecipient() {
        return core.getRecipient();
    }

    /**
     * Gets the Session Index.
     *
     * @return The SAML Session Index.
     */
    public String getSessionIndex() {
        return core.getSessionIndex();
    }

    /**
     * Gets the Authentication Context.
     *
     * @return The SAML Authentication Context.
     */
    public String getAuthnContext() {
        return core.getAuthnContext();
    }

    /**
     * Gets the version of the SAML message.
     *
     * @return (0) SAML v1.1, (1) SAML v2.0.
     */
    public int getVersionIndex() {
        // Returns the raw code; 0 matches SAML_V11 and 1 matches SAML_V20.
        return core.getSamlVersion();
    }

    /**
     * Gets the version of the SAML message.
     *
     * @return SAMLV_11 or SAMLV_20.
     */
    public String getSamlVersion() {
        // The default branch throws inside the try, so an unknown code is wrapped straight away
        // and surfaces as ConnectionClosedException. For example, a stored 2 gives "The Enum value
        // '2' is invalid.".
        try {
            int version = getVersionIndex();
            // Codes must stay in step with SAML_V11 and SAML_V20 and with setSamlVersionName;
            // adding a version means updating all three.
            switch (version) {
                case 0:
                    return "SAMLV_11";
                case 1:
                    return "SAMLV_20";
                default:
                    throw new ApiException("The Enum value '" + version + "' is invalid.");
            }
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the SamlVersion property.
     *
     * @param value The new value.
     */
    public void setSamlVersion(int value) {
        // No range check is done here, so any int is passed on to the core as is.
        try {
            core.setSamlVersion(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the SamlVersion property.
     *
     * @param value The new value.
     */
    public void setSamlVersionName(String value) {
        // This is the inverse of getSamlVersion: the names accepted here are exactly the names
        // that method returns.
        try {
            // A null name fails with an ApiException that is caught below, so the caller sees
            // ConnectionClosedException rather than NullPointerException.
            if (value == null) {
                throw new ApiException("The Enum string value can't be null.");
            }
            // Matching ignores case, so "samlv_20" and "SAMLV_20" both select code 1.
            if (value.equalsIgnoreCase("SAMLV_11")) {
                // Goes through setSamlVersion, so the core's own checks still apply. Its
                // ConnectionClosedException is unchecked and passes through the catch below
                // untouched.
                setSamlVersion(0);
            } else if (value.equalsIgnoreCase("SAMLV_20")) {
                setSamlVersion(1);
            } else {
                // Any other spelling, including the empty string, is rejected and no value is
                // changed.
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the path to the signing certificate.
     *
     * @return Path to the signing certificate.
     */
    public String getSigningCertPath() {
        return core.getSigningCertPath();
    }

    /**
     * Gets the desired type of the identity provider.
     *
     * @return (0) SharePoint Online, (1) Dynamics CRM, (2) AD FS, (3) Custom.
     */
    public int getIdpType() {
        // Returns the raw code; 0 to 3 match SHARE_POINT_ONLINE, DYNAMICS_CRM, ADFS and CUSTOM.
        return core.getIdpType();
    }

    /**
     * Gets the desired type of the identity provider.
     *
     * @return SharePoint Online, Dynamics CRM, AD FS, Custom.
     */
    public String getIdpTypeName() {
        // The returned names are the constant names, not the display text in the javadoc. For
        // example, code 2 gives "ADFS".
        try {
            int idpType = getIdpType();
            // Must stay aligned with the IdP constants and with setIdpTypeName. A code outside 0
            // to 3 ends in ConnectionClosedException.
            switch (idpType) {
                case 0:
                    return "SHARE_POINT_ONLINE";
                case 1:
                    return "DYNAMICS_CRM";
                case 2:
                    return "ADFS";
                case 3:
                    return "CUSTOM";
                default:
                    throw new ApiException("The Enum value '" + idpType + "' is invalid.");
            }
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the IdpType property.
     *
     * @param value The new value.
     */
    public void setIdpType(int value) {
        // No range check is done here; the int goes to the core unchanged.
        try {
            core.setIdpType(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the IdpType property.
     *
     * @param value The new value.
     */
    public void setIdpTypeName(String value) {
        // This is the inverse of getIdpTypeName and matches the same four names without regard to
        // case.
        try {
            // A null name fails before any comparison and is reported as
            // ConnectionClosedException.
            if (value == null) {
                throw new ApiException("The Enum string value can't be null.");
            }
            // For example, "adfs" matches the ADFS branch and stores 2.
            if (value.equalsIgnoreCase("SHARE_POINT_ONLINE")) {
                setIdpType(0);
            } else if (value.equalsIgnoreCase("DYNAMICS_CRM")) {
                setIdpType(1);
            } else if (value.equalsIgnoreCase("ADFS")) {
                setIdpType(2);
            } else if (value.equalsIgnoreCase("CUSTOM")) {
                setIdpType(3);
            } else {
                // An unknown name leaves the current IdP type unchanged.
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Clears the Certificate property.
     */
    public void clearCertificate() {
        // Passes an explicit null, unlike resetCertificate, which installs an empty
        // CertificateInfo. The cast picks the CertificateInfo overload of setCertificate.
        try {
            core.setCertificate((CertificateInfo)null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Resets the Certificate property to an empty certificate.
     */
    public void resetCertificate() {
        // Installs a new empty CertificateInfo instead of null. The getSigning* accessors then act
        // on that object rather than on no object at all.
        try {
            core.setCertificate(new CertificateInfo());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the Certificate property given its string representation.
     *
     * @param value The certificate.
     */
    public void setCertificateText(String value) {
        // The certificate text is handed over as given; this wrapper does no parsing.
        try {
            core.setCertificate(new CertificateInfo(value));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the Certificate property given its byte array representation.
     *
     * @param value The certificate bytes.
     */
    public void setCertificateBytes(byte[] value) {
        // The array is cloned so that later changes to the caller's array cannot alter the stored
        // certificate. A null array is passed on as null.
        try {
            core.setCertificate(new CertificateInfo(value != null ? value.clone() : null));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the Certificate property from a certificate store.
     *
     * @param storeType The type of the certificate store.
     * @param storePath The path of the store.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate.
     */
    public void setKeyStoreEntry(int storeType, String storePath, String password, String subjectDN) {
        try {
            // All four store values are passed in this order; swapping storePath and subjectDN
            // would still compile, because both are Strings.
            core.setCertificate(new CertificateInfo(storeType, storePath, password, subjectDN));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the Certificate property from a certificate store.
     *
     * @param storeType The type of the certificate store.
     * @param storePath The path of the store.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate.
     * @param keyHash   The hash of the key to use.
     */
    public void setKeyStoreEntryFull(int storeType, String storePath, String password, String subjectDN, String keyHash) {
        try {
            // Same as setKeyStoreEntry, plus the key hash as a fifth argument.
            core.setCertificate(new CertificateInfo(storeType, storePath, password, subjectDN, keyHash));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the Certificate property from a certificate store.
     *
     * @param storeType The type of the certificate store.
     * @param storeBlob The path of the store.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate, as bytes.
     */
    public void setKeyStoreEntryBytes(int storeType, String storeBlob, String password, byte[] subjectDN) {
        try {
            // Only the byte subject is cloned; the store string is immutable and needs no copy.
            core.setCertificate(new CertificateInfo(storeType, storeBlob, password, subjectDN != null ? subjectDN.clone() : null));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the Certificate property from a certificate store given as bytes.
     *
     * @param storeType The type of the certificate store.
     * @param storeBlob The store contents.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate.
     */
    public void setKeyStoreBlobEntry(int storeType, byte[] storeBlob, String password, String subjectDN) {
        try {
            // The store blob is cloned so that changes made later by the caller do not reach the
            // stored certificate; null stays null.
            core.setCertificate(new CertificateInfo(storeType, storeBlob != null ? storeBlob.clone() : null, password, subjectDN));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the Certificate property from a certificate store given as bytes.
     *
     * @param storeType The type of the certificate store.
     * @param storeBlob The store contents.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate.
     * @param keyHash   The hash of the key to use.
     */
    public void setKeyStoreBlobEntryFull(int storeType, byte[] storeBlob, String password, String subjectDN, String keyHash) {
        try {
            // Same copy rule as setKeyStoreBlobEntry, with the key hash added.
            core.setCertificate(new CertificateInfo(storeType, storeBlob != null ? storeBlob.clone() : null, password, subjectDN, keyHash));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the Certificate property from a certificate store given as bytes.
     *
     * @param storeType The type of the certificate store.
     * @param storeBlob The store contents.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate, as bytes.
     */
    public void setKeyStoreBlobEntryBytes(int storeType, byte[] storeBlob, String password, byte[] subjectDN) {
        try {
            // Both arrays are copied independently, and each may be null on its own.
            core.setCertificate(new CertificateInfo(storeType, storeBlob != null ? storeBlob.clone() : null, password, subjectDN != null ? subjectDN.clone() : null));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Returns the content of the loaded certificate.
     *
     * @return The text contained in the loaded key.
     */
    public String getSigningText() {
        // Reads from whichever certificate object is current; replacing it with one of the
        // set*Entry methods changes what this returns.
        return core.getCertificate().getText();
    }

    /**
     * Returns the contents of the loaded key in binary format.
     *
     * @return The bytes contained in the loaded key.
     */
    public byte[] getSigningBytes() {
        // Returns whatever the certificate object returns; this wrapper makes no copy.
        return core.getCertificate().getBytes();
    }

    /**
     * Sets the contents of the key via byte array.
     *
     * @param value The key bytes.
     */
    public void setSigningBytes(byte[] value) {
        // This changes the contents of the existing certificate object rather than replacing it.
        // The array is cloned, and null is passed as null.
        try {
            core.getCertificate().setBytes(value != null ? value.clone() : null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the contents of the key via a slice of a byte array.
     *
     * @param dataArray  The key bytes.
     * @param dataOffset The offset within the data array from which to start.
     * @param dataLength The amount of data to use.
     */
    public void setSigningBytesRange(byte[] dataArray, int dataOffset, int dataLength) {
        try {
            // Only dataLength bytes starting at dataOffset are copied. For example, offset 4 and
            // length 16 on a 32-byte array stores bytes 4 to 19. Bounds are left to copySlice.
            core.getCertificate().setBytes(StringUtil.copySlice(dataArray, dataOffset, dataLength));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the contents of the key via string.
     *
     * @param value The key in string format.
     */
    public void setSigningText(String value) {
        // Encodes with the platform default charset, so non-ASCII text can give different bytes on
        // different systems. A null value throws NullPointerException before the try block has
        // anything to catch.
        try {
            core.getCertificate().setBytes(value.getBytes());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the path to the certificate store.
     *
     * @return The certificate store path.
     */
    public String getSigningFilePath() {
        return core.getCertificate().getFilePath();
    }

    /**
     * Gets the alias used to unlock the certificate.
     *
     * @return The alias used to unlock the certificate.
     */
    public String getSigningAlias() {
        return core.getCertificate().getAlias();
    }

    /**
     * Sets the path to the certificate store.
     *
     * @param value The certificate store path.
     */
    public void setSigningFilePath(String value) {
        try {
            // Modifies the current certificate object in place; other fields of that object are
            // untouched.
            core.getCertificate().setFilePath(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the password of the certificate store.
     *
     * @return The certificate store password.
     */
    public String getSigningPassword() {
        return core.getCertificate().getPassword();
    }

    /**
     * Alias of the key entry.
     *
     * @return The alias of the key entry.
     */
    public String getSigningKeyAlias() {
        return core.getCertificate().getKeyAlias();
    }

    /**
     * Key entry password of the password-protected alias.
     *
     * @return The password to the key entry.
     */
    public String getSigningKeyPassword() {
        return core.getCertificate().getKeyPassword();
    }

    /**
     * Sets the alias used to unlock the certificate.
     *
     * @param value The alias used to unlock the certificate.
     */
    public void setSigningAlias(String value) {
        try {
            // Set on the current certificate object, so a later setCertificate* call discards it.
            core.getCertificate().setAlias(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the alias that selects the certificate in the store.
     *
     * @return The certificate alias.
     */
    public String getSigningCertAlias() {
        return core.getCertificate().getCertAlias();
    }

    /**
     * Determines whether the certificate is enabled or not.
     *
     * @return Whether the certificate is enabled or not.
     */
    public boolean isSigningEnabled() {
        return core.getCertificate().isEnabled();
    }

    /**
     * Gets the certificate file path.
     *
     * @return The certificate file path.
     */
    public String getSigningCertFile() {
        return core.getCertificate().getCertFile();
    }

    /**
     * Gets the certificate store type.
     *
     * @return The certificate store type.
     */
    public String getSigningStoreType() {
        return core.getCertificate().getFormat();
    }

    /**
     * Gets the certificate store path.
     *
     * @return The certificate store path.
     */
    public String getSigningStorePath() {
        return core.getCertificate().getStorePath();
    }

    /**
     * Selects the certificate, if the certificate store requires an alias to select a certificate.
     *
     * @param value The certificate alias.
     */
    public void setSigningCertAlias(String value) {
        try {
            // Only affects the currently loaded certificate object; it is lost when the
            // certificate is replaced.
            core.getCertificate().setCertAlias(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the certificate flags.
     *
     * @return The certificate flags.
     */
    public int getSigningFlags() {
        return core.getCertificate().getFlags();
    }

    /**
     * Gets the certificate name.
     *
     * @return The certificate name.
     */
    public String getSigningName() {
        return core.getCertificate().getName();
    }

    /**
     * Gets the certificate domain.
     *
     * @return The certificate domain.
     */
    public String getSigningDomain() {
        return core.getCertificate().getDomain();
    }

    /**
     * Gets the hash of the data to be signed.
     *
     * @return The hash bytes.
     */
    public byte[] getSigningHash() {
        return core.getCertificate().getStore();
    }

    /**
     * Sets the hash of the data to be signed.
     *
     * @param value The hash of the data to be signed.
     */
    public void setSigningHash(byte[] value) {
        try {
            // The array is cloned before storing, so the caller may reuse it afterwards; null
            // clears through the same call.
            core.getCertificate().setStore(value != null ? value.clone() : null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the hash of the data to be signed.
     *
     * @param dataArray  The hash of the data to be signed.
     * @param dataOffset The offset within the data array from which to start.
     * @param dataLength The amount of data to use.
     */
    public void setSigningHashRange(byte[] dataArray, int dataOffset, int dataLength) {
        try {
            // Stores only the slice; for example, offset 0 and length 20 on a 64-byte buffer keeps
            // the first 20 bytes.
            core.getCertificate().setStore(StringUtil.copySlice(dataArray, dataOffset, dataLength));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the hash of the data to be signed.
     *
     * @param value The hash of the data to be signed.
     */
    public void setSigningHashText(String value) {
        try {
            // Uses the platform default charset. A null string fails with NullPointerException,
            // not with the wrapped exception.
            core.getCertificate().setStore(value.getBytes());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * The encoding in which the property is entered or supposed to be in.
     *
     * @return The string encoding.
     */
    public String getSigningEncoding() {
        return core.getCertificate().getEncoding();
    }

    /**
     * The encoding in which the property is entered or supposed to be in.
     *
     * @param value The string encoding.
     */
    public void setSigningEncoding(String value) {
        try {
            // Stored as given on the current certificate object; no validation of the name happens
            // here.
            core.getCertificate().setEncoding(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Flag that indicates the format of the certificate store.
     *
     * @return The store type.
     */
    public int getSigningFormat() {
        return core.getCertificate().getStoreType();
    }

    /**
     * Flag that indicates the format of the certificate store.
     *
     * @return The store type.
     */
    public String getSigningFormatName() {
        // The format codes run 0 to 22 with no gaps, then jump to 99 for AUTO. Any other value,
        // such as 23, is rejected and wrapped.
        try {
            int format = getSigningFormat();
            // This table is repeated for the encryption, decryption, SSL and client certificates;
            // a new format must be added to all ten mapping methods.
            switch (format) {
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
                // 99 is the only code outside the 0 to 22 run; it must be handled separately from
                // the contiguous codes.
                case 99:
                    return "AUTO";
                default:
                    throw new ApiException("The Enum value '" + format + "' is invalid.");
            }
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Flag that indicates the format of the certificate store.
     *
     * @param value The store type.
     */
    public void setSigningFormat(int value) {
        try {
            // The int is forwarded without checking it against the table in getSigningFormatName.
            core.getCertificate().setStoreType(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Flag that indicates the format of the certificate store.
     *
     * @param value The store type.
     */
    public void setSigningFormatName(String value) {
        // This is the inverse of getSigningFormatName; every name returned there must be accepted
        // here with the same code.
        try {
            if (value == null) {
                throw new ApiException("The Enum string value can't be null.");
            }
            // Comparisons ignore case, so "pfxfile" selects code 2 just like "PFXFILE".
            if (value.equalsIgnoreCase("USER")) {
                setSigningFormat(0);
            } else if (value.equalsIgnoreCase("MACHINE")) {
                setSigningFormat(1);
            } else if (value.equalsIgnoreCase("PFXFILE")) {
                setSigningFormat(2);
            } else if (value.equalsIgnoreCase("PFXBLOB")) {
                setSigningFormat(3);
            } else if (value.equalsIgnoreCase("JKSFILE")) {
                setSigningFormat(4);
            } else if (value.equalsIgnoreCase("JKSBLOB")) {
                setSigningFormat(5);
            } else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
                setSigningFormat(6);
            } else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
                setSigningFormat(7);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setSigningFormat(8);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setSigningFormat(9);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setSigningFormat(10);
            } else if (value.equalsIgnoreCase("P7BFILE")) {
                setSigningFormat(11);
            } else if (value.equalsIgnoreCase("P7BBLOB")) {
                setSigningFormat(12);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setSigningFormat(13);
            } else if (value.equalsIgnoreCase("PPKFILE")) {
                setSigningFormat(14);
            } else if (value.equalsIgnoreCase("PPKBLOB")) {
                setSigningFormat(15);
            } else if (value.equalsIgnoreCase("XMLFILE")) {
                setSigningFormat(16);
            } else if (value.equalsIgnoreCase("XMLBLOB")) {
                setSigningFormat(17);
            } else if (value.equalsIgnoreCase("JWKFILE")) {
                setSigningFormat(18);
            } else if (value.equalsIgnoreCase("JWKBLOB")) {
                setSigningFormat(19);
            } else if (value.equalsIgnoreCase("SECURITY_KEY")) {
                setSigningFormat(20);
            } else if (value.equalsIgnoreCase("BCFKSFILE")) {
                setSigningFormat(21);
            } else if (value.equalsIgnoreCase("BCFKSBLOB")) {
                setSigningFormat(22);
            } else if (value.equalsIgnoreCase("AUTO")) {
                // AUTO maps to 99, not to 23, matching the getter.
                setSigningFormat(99);
            } else {
                // Unmatched names leave the stored format unchanged.
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the URI of the certificate.
     *
     * @return The URI of the certificate.
     */
    public String getSigningUri() {
        return core.getCertificate().getUri();
    }

    /**
     * Sets the URI of the certificate.
     *
     * @param value The URI of the certificate.
     */
    public void setSigningUri(String value) {
        try {
            core.getCertificate().setUri(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the URL containing the key.
     *
     * @return The key URL.
     */
    public String getSigningUrl() {
        return core.getCertificate().getUrl();
    }

    /**
     * Sets the audience.
     *
     * @param value The audience.
     */
    public void setSigningAudience(String value) {
        try {
            core.getCertificate().setAudience(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the endpoint.
     *
     * @return The endpoint.
     */
    public String getSigningEndpoint() {
        return core.getCertificate().getEndpoint();
    }

    /**
     * Gets the realm.
     *
     * @return The realm.
     */
    public String getSigningRealm() {
        return core.getCertificate().getRealm();
    }

    /**
     * Gets the scope.
     *
     * @return The scope.
     */
    public String getSigningScope() {
        return core.getCertificate().getScope();
    }

    /**
     * Gets the audience.
     *
     * @return The audience.
     */
    public String getSigningAudience() {
        return core.getCertificate().getAudience();
    }

    /**
     * Gets the request timeout.
     *
     * @return The request timeout.
     */
    public int getSigningTimeout() {
        return core.getCertificate().getTimeout();
    }

    /**
     * Sets the request timeout.
     *
     * @param value The request timeout.
     */
    public void setSigningTimeout(int value) {
        try {
            // The int is passed to the certificate object as is; the unit and range are not
            // checked here.
            core.getCertificate().setTimeout(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the location of the key.
     *
     * @return The location of the key.
     */
    public String getSigningLocation() {
        return core.getCertificate().getLocation();
    }

    /**
     * Gets the number of attributes in the SAML token.
     *
     * @return The number of attributes in the SAML token.
     */
    public int getAttributeCount() {
        // Valid indexes for the getAttribute* and setAttributeFlags methods run from 0 to this
        // count minus 1.
        return core.getAttributes().size();
    }

    /**
     * Gets the attribute name.
     *
     * @param attributeIndex The attribute index.
     *
     * @return The attribute name.
     */
    public String getAttributeName(int attributeIndex) {
        // The index is not checked here, and each element is cast to AttributeEntry, so every
        // element in that collection must be one.
        return ((AttributeEntry)core.getAttributes().elementAt(attributeIndex)).getTypeName();
    }

    /**
     * Gets the attribute value.
     *
     * @param attributeIndex The attribute index.
     *
     * @return The attribute value.
     */
    public String getAttributeValue(int attributeIndex) {
        return ((AttributeEntry)core.getAttributes().elementAt(attributeIndex)).getDescription();
    }

    /**
     * Gets the attribute type.
     *
     * @param attributeIndex The attribute index.
     *
     * @return The attribute type.
     */
    public int getAttributeType(int attributeIndex) {
        // The attribute type is read from the entry's count field; the name mapping between this
        // API and AttributeEntry is not one-to-one.
        return ((AttributeEntry)core.getAttributes().elementAt(attributeIndex)).getCount();
    }

    /**
     * Gets the attribute flags.
     *
     * @param attributeIndex The attribute index.
     *
     * @return The attribute flags.
     */
    public int getAttributeFlags(int attributeIndex) {
        // The flags are held in the entry's index field; setAttributeFlags writes the same field.
        return ((AttributeEntry)core.getAttributes().elementAt(attributeIndex)).getIndex();
    }

    /**
     * Sets the attribute flags.
     *
     * @param attributeIndex The attribute index.
     * @param value          The attribute flags.
     */
    public void setAttributeFlags(int attributeIndex, int value) {
        // Changes the entry in place in the core's collection; no new entry is created.
        try {
            ((AttributeEntry)core.getAttributes().elementAt(attributeIndex)).setIndex(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the attribute Namespace.
     *
     * @param attributeIndex The attribute index.
     *
     * @return The attribute namespace.
     */
    public String getAttributeNamespace(int attributeIndex) {
        // The namespace is read from the entry's current name, and the friendly name below from
        // its current value.
        return ((AttributeEntry)core.getAttributes().elementAt(attributeIndex)).getCurrentName();
    }

    /**
     * Gets the attribute FriendlyName.
     *
     * @param attributeIndex The attribute index.
     *
     * @return The attribute friendly name.
     */
    public String getAttributeFriendlyName(int attributeIndex) {
        return ((AttributeEntry)core.getAttributes().elementAt(attributeIndex)).getCurrentValue();
    }

    /**
     * Gets the attribute DisplayName.
     *
     * @param attributeIndex The attribute index.
     *
     * @return The display name of the SAML attribute.
     */
    public String getAttributeDisplayName(int attributeIndex) {
        // The display name comes from the entry's name, the issuer from its alias, and the scope
        // from its data type.
        return ((AttributeEntry)core.getAttributes().elementAt(attributeIndex)).getName();
    }

    /**
     * Gets the attribute Issuer.
     *
     * @param attributeIndex The attribute index.
     *
     * @return The attribute issuer.
     */
    public String getAttributeIssuer(int attributeIndex) {
        return ((AttributeEntry)core.getAttributes().elementAt(attributeIndex)).getAlias();
    }

    /**
     * Gets the attribute scope.
     *
     * @param attributeIndex The attribute index.
     *
     * @return The attribute scope.
     */
    public String getAttributeScope(int attributeIndex) {
        return ((AttributeEntry)core.getAttributes().elementAt(attributeIndex)).getDataType();
    }

    /**
     * Gets the relay state included in the SAML message.
     *
     * @return The relay state.
     */
    public String getRelayState() {
        return core.getRelayState();
    }

    /**
     * Sets the relay state included in the SAML message.
     *
     * @param value The relay state.
     */
    public void setRelayState(String value) {
        try {
            // Only an ApiException from the core is wrapped; other runtime exceptions pass through
            // unchanged.
            core.setRelayState(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the text of the relay state.
     *
     * @return The text of the relay state.
     */
    public String getRelayText() {
        return core.getRelayText();
    }

    /**
     * Sets the URL to which the SAML token will be submitted.
     *
     * @param value The destination URL.
     */
    public void setDestination(String value) {
        try {
            core.setDestination(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the value that will be set as the SAML Issuer.
     *
     * @return The SAML Issuer.
     */
    public String getSpIssuer() {
        return core.getSpIssuer();
    }

    /**
     * Sets the value that will be set as the SAML Issuer.
     *
     * @param value The SAML Issuer.
     */
    public void setSpIssuer(String value) {
        try {
            core.setSpIssuer(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the url to which the SAML token will be posted to login.
     *
     * @return The url to which the SAML token will be posted to login.
     */
    public String getLoginUrl() {
        return core.getLoginUrl();
    }

    /**
     * Sets the url to which the SAML token will be posted to login.
     *
     * @param value The url to which the SAML token will be posted to login.
     */
    public void setLoginUrl(String value) {
        try {
            core.setLoginUrl(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Clears the ProxySettings property.
     */
    public void clearProxy() {
        try {
            // An explicit null proxy, as opposed to resetProxy, which installs empty proxy
            // settings.
            core.setProxy((ProxySettings)null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Resets the ProxySettings property to empty settings.
     */
    public void resetProxy() {
        try {
            // Installs a fresh ProxySettings so that the getProxy* and setProxy* accessors act on
            // an object rather than on none.
            core.setProxy(new ProxySettings());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the ProxySettings property by providing a Proxy host name or IP address, and a Proxy port.
     *
     * @param host The Proxy host.
     * @param port The Proxy port.
     */
    public void setProxyHostPort(String host, int port) {
        try {
            // Replaces the whole proxy object; any user, password, mode or auth type set earlier
            // is dropped.
            core.setProxy(new ProxySettings(host, port));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the ProxySettings property by providing a Proxy host, port, user, and password.
     *
     * @param host     The Proxy host.
     * @param port     The Proxy port.
     * @param user     The Proxy user.
     * @param password The Proxy password.
     */
    public void setProxyCredentials(String host, int port, String user, String password) {
        try {
            // Replaces the proxy object with one built from all four values at once.
            core.setProxy(new ProxySettings(host, port, user, password));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the authorization type used when the proxy server requests authorization.
     *
     * @return (0) Basic, (1) Digest, (2) Proprietary, (3) None, (4) NTLM, (5) Negotiate.
     */
    public int getProxyAuthType() {
        return core.getProxy().getAuthScheme();
    }

    /**
     * Gets the authorization type used when the proxy server requests authorization.
     *
     * @return BASIC, DIGEST, PROPRIETARY, NONE, NTLM or NEGOTIATE.
     */
    public String getProxyAuthTypeName() {
        // Codes 0 to 5 map in order to BASIC, DIGEST, PROPRIETARY, NONE, NTLM and NEGOTIATE;
        // anything else is wrapped as ConnectionClosedException.
        try {
            int authType = getProxyAuthType();
            switch (authType) {
                case 0:
                    return "BASIC";
                case 1:
                    return "DIGEST";
                case 2:
                    return "PROPRIETARY";
                case 3:
                    return "NONE";
                case 4:
                    return "NTLM";
                case 5:
                    return "NEGOTIATE";
                default:
                    throw new ApiException("The Enum value '" + authType + "' is invalid.");
            }
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the authorization type used when the proxy server requests authorization.
     *
     * @param value (0) Basic, (1) Digest, (2) Proprietary, (3) None, (4) NTLM, (5) Negotiate.
     */
    public void setProxyAuthType(int value) {
        try {
            // Changes the existing proxy object, so a later setProxyHostPort or resetProxy
            // discards the value.
            core.getProxy().setAuthScheme(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the authorization type used when the proxy server requests authorization.
     *
     * @param value BASIC, DIGEST, PROPRIETARY, NONE, NTLM or NEGOTIATE.
     */
    public void setProxyAuthTypeName(String value) {
        // Inverse of getProxyAuthTypeName; matching ignores case, so "ntlm" stores 4.
        try {
            if (value == null) {
                throw new ApiException("The Enum string value can't be null.");
            }
            if (value.equalsIgnoreCase("BASIC")) {
                setProxyAuthType(0);
            } else if (value.equalsIgnoreCase("DIGEST")) {
                setProxyAuthType(1);
            } else if (value.equalsIgnoreCase("PROPRIETARY")) {
                setProxyAuthType(2);
            } else if (value.equalsIgnoreCase("NONE")) {
                setProxyAuthType(3);
            } else if (value.equalsIgnoreCase("NTLM")) {
                setProxyAuthType(4);
            } else if (value.equalsIgnoreCase("NEGOTIATE")) {
                setProxyAuthType(5);
            } else {
                // An unknown name is rejected before any setter runs, so the proxy stays as it
                // was.
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Whether the Proxy is enabled.
     *
     * @return Whether the Proxy is enabled.
     */
    public boolean isProxyEnabled() {
        return core.getProxy().isAutoDetect();
    }

    /**
     * Enables or disables the Proxy.
     *
     * @param value Whether the Proxy is enabled.
     */
    public void setProxyEnabled(boolean value) {
        try {
            core.getProxy().setAutoDetect(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * The Proxy host name or IP address.
     *
     * @return The Proxy host name or IP address.
     */
    public String getProxyHost() {
        return core.getProxy().getHost();
    }

    /**
     * The Proxy host name or IP address.
     *
     * @param value The Proxy host name or IP address.
     */
    public void setProxyHost(String value) {
        try {
            core.getProxy().setHost(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * The Proxy port.
     *
     * @return The Proxy port.
     */
    public int getProxyPort() {
        return core.getProxy().getPort();
    }

    /**
     * The Proxy port.
     *
     * @param value The Proxy port.
     */
    public void setProxyPort(int value) {
        try {
            // The port is forwarded without a range check.
            core.getProxy().setPort(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * A Proxy user name if the proxy requires authentication.
     *
     * @return A Proxy user name if the proxy requires authentication.
     */
    public String getProxyUser() {
        return core.getProxy().getUser();
    }

    /**
     * A Proxy user name if the proxy requires authentication.
     *
     * @param value A Proxy user name if the proxy requires authentication.
     */
    public void setProxyUser(String value) {
        try {
            core.getProxy().setUser(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the mode of utilization of the proxy.
     *
     * @return (0) Automatic, (1) Always, (2) Never, (3) Tunnel.
     */
    public int getProxyMode() {
        return core.getProxy().getSslMode();
    }

    /**
     * Gets the mode of utilization of the proxy.
     *
     * @return AUTOMATIC, ALWAYS, NEVER or TUNNEL.
     */
    public String getProxyModeName() {
        // Codes 0 to 3 map to AUTOMATIC, ALWAYS, NEVER and TUNNEL; other values are wrapped as
        // ConnectionClosedException.
        try {
            int mode = getProxyMode();
            switch (mode) {
                case 0:
                    return "AUTOMATIC";
                case 1:
                    return "ALWAYS";
                case 2:
                    return "NEVER";
                case 3:
                    return "TUNNEL";
                default:
                    throw new ApiException("The Enum value '" + mode + "' is invalid.");
            }
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the mode of utilization of the proxy.
     *
     * @param value (0) Automatic, (1) Always, (2) Never, (3) Tunnel.
     */
    public void setProxyMode(int value) {
        try {
            core.getProxy().setSslMode(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the mode of utilization of the proxy.
     *
     * @param value AUTOMATIC, ALWAYS, NEVER or TUNNEL.
     */
    public void setProxyModeName(String value) {
        // Inverse of getProxyModeName; for example, "Tunnel" stores 3.
        try {
            if (value == null) {
                throw new ApiException("The Enum string value can't be null.");
            }
            if (value.equalsIgnoreCase("AUTOMATIC")) {
                setProxyMode(0);
            } else if (value.equalsIgnoreCase("ALWAYS")) {
                setProxyMode(1);
            } else if (value.equalsIgnoreCase("NEVER")) {
                setProxyMode(2);
            } else if (value.equalsIgnoreCase("TUNNEL")) {
                setProxyMode(3);
            } else {
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * A Proxy password if the proxy requires authentication.
     *
     * @return The Proxy password.
     */
    public String getProxyPassword() {
        return core.getProxy().getPassword();
    }

    /**
     * A Proxy password if the proxy requires authentication.
     *
     * @param value The Proxy password.
     */
    public void setProxyPassword(String value) {
        try {
            core.getProxy().setPassword(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Contains the Proxy domain.
     *
     * @return The Proxy domain.
     */
    public String getProxyDomain() {
        // Read from the core itself, not from the proxy object, so it is unaffected by clearProxy
        // and resetProxy.
        return core.getProxyDomain();
    }

    /**
     * Clears the EncryptionKey property.
     */
    public void clearEncryption() {
        try {
            // An explicit null, as opposed to resetEncryption, which installs an empty
            // certificate.
            core.setEncryptionKey((CertificateInfo)null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Resets the EncryptionKey property to an empty certificate.
     */
    public void resetEncryption() {
        try {
            core.setEncryptionKey(new CertificateInfo());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the EncryptionKey property by providing a string representation.
     *
     * @param value The certificate.
     */
    public void setEncryptionText(String value) {
        try {
            core.setEncryptionKey(new CertificateInfo(value));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the EncryptionKey property by providing a byte array representation.
     *
     * @param value The certificate.
     */
    public void setEncryptionBytes(byte[] value) {
        try {
            // The array is cloned so that later caller edits do not change the stored encryption
            // key; null stays null.
            core.setEncryptionKey(new CertificateInfo(value != null ? value.clone() : null));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the EncryptionKey property from a certificate store.
     *
     * @param storeType The type of the certificate store.
     * @param storePath The path of the store.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate.
     */
    public void setEncryptionEntry(int storeType, String storePath, String password, String subjectDN) {
        try {
            // Store values are passed in fixed order; storePath and subjectDN are both Strings, so
            // a swap would still compile.
            core.setEncryptionKey(new CertificateInfo(storeType, storePath, password, subjectDN));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the EncryptionKey property from a certificate store.
     *
     * @param storeType The type of the certificate store.
     * @param storePath The path of the store.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate.
     * @param keyHash   The hash of the key to use.
     */
    public void setEncryptionEntryFull(int storeType, String storePath, String password, String subjectDN, String keyHash) {
        try {
            core.setEncryptionKey(new CertificateInfo(storeType, storePath, password, subjectDN, keyHash));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the EncryptionKey property from a certificate store.
     *
     * @param storeType The type of the certificate store.
     * @param storePath The path of the store.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate, as bytes.
     */
    public void setEncryptionEntryBytes(int storeType, String storePath, String password, byte[] subjectDN) {
        try {
            // Only the byte subject is cloned; the other arguments are immutable.
            core.setEncryptionKey(new CertificateInfo(storeType, storePath, password, subjectDN != null ? subjectDN.clone() : null));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the EncryptionKey property from a certificate store given as bytes.
     *
     * @param storeType The type of the certificate store.
     * @param storeBlob The store contents.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate.
     */
    public void setEncryptionBlobEntry(int storeType, byte[] storeBlob, String password, String subjectDN) {
        try {
            // The store blob is copied before use; null is forwarded as null.
            core.setEncryptionKey(new CertificateInfo(storeType, storeBlob != null ? storeBlob.clone() : null, password, subjectDN));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the EncryptionKey property from a certificate store given as bytes.
     *
     * @param storeType The type of the certificate store.
     * @param storeBlob The store contents.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate.
     * @param keyHash   The hash of the key to use.
     */
    public void setEncryptionBlobEntryFull(int storeType, byte[] storeBlob, String password, String subjectDN, String keyHash) {
        try {
            core.setEncryptionKey(new CertificateInfo(storeType, storeBlob != null ? storeBlob.clone() : null, password, subjectDN, keyHash));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the EncryptionKey property from a certificate store given as bytes.
     *
     * @param storeType The type of the certificate store.
     * @param storeBlob The store contents.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate, as bytes.
     */
    public void setEncryptionBlobEntryBytes(int storeType, byte[] storeBlob, String password, byte[] subjectDN) {
        try {
            // Both arrays are cloned independently; either may be null.
            core.setEncryptionKey(new CertificateInfo(storeType, storeBlob != null ? storeBlob.clone() : null, password, subjectDN != null ? subjectDN.clone() : null));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Returns the content of the loaded certificate.
     *
     * @return The text contained in the loaded key.
     */
    public String getEncryptionText() {
        return core.getEncryptionKey().getText();
    }

    /**
     * Returns the contents of the loaded key in binary format.
     *
     * @return The bytes contained in the loaded key.
     */
    public byte[] getEncryptionBytes() {
        return core.getEncryptionKey().getBytes();
    }

    /**
     * Sets the contents of the key via byte array.
     *
     * @param value The key bytes.
     */
    public void setEncryptionBytesOnly(byte[] value) {
        try {
            // Changes the bytes of the current encryption key object in place, using a copy of the
            // caller's array.
            core.getEncryptionKey().setBytes(value != null ? value.clone() : null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the contents of the key via a slice of a byte array.
     *
     * @param dataArray  The key bytes.
     * @param dataOffset The offset within the data array from which to start.
     * @param dataLength The amount of data to use.
     */
    public void setEncryptionBytesRange(byte[] dataArray, int dataOffset, int dataLength) {
        try {
            // Copies dataLength bytes from dataOffset; for example, offset 2 and length 8 keeps
            // bytes 2 to 9.
            core.getEncryptionKey().setBytes(StringUtil.copySlice(dataArray, dataOffset, dataLength));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the contents of the key via string.
     *
     * @param value The key in string format.
     */
    public void setEncryptionTextBytes(String value) {
        try {
            // Platform default charset; a null value throws NullPointerException outside the
            // wrapping.
            core.getEncryptionKey().setBytes(value.getBytes());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the path to the certificate store.
     *
     * @return The certificate store path.
     */
    public String getEncryptionFilePath() {
        return core.getEncryptionKey().getFilePath();
    }

    /**
     * Gets the alias used to unlock the certificate.
     *
     * @return The alias used to unlock the certificate.
     */
    public String getEncryptionAlias() {
        return core.getEncryptionKey().getAlias();
    }

    /**
     * Sets the path to the certificate store.
     *
     * @param value The certificate store path.
     */
    public void setEncryptionFilePath(String value) {
        try {
            core.getEncryptionKey().setFilePath(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the password of the certificate store.
     *
     * @return The certificate store password.
     */
    public String getEncryptionPassword() {
        return core.getEncryptionKey().getPassword();
    }

    /**
     * Alias of the key entry.
     *
     * @return The alias of the key entry.
     */
    public String getEncryptionKeyAlias() {
        return core.getEncryptionKey().getKeyAlias();
    }

    /**
     * Key entry password of the password-protected alias.
     *
     * @return The password to the key entry.
     */
    public String getEncryptionKeyPassword() {
        return core.getEncryptionKey().getKeyPassword();
    }

    /**
     * Sets the alias used to unlock the certificate.
     *
     * @param value The alias used to unlock the certificate.
     */
    public void setEncryptionAlias(String value) {
        try {
            core.getEncryptionKey().setAlias(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the alias that selects the certificate in the store.
     *
     * @return The certificate alias.
     */
    public String getEncryptionCertAlias() {
        return core.getEncryptionKey().getCertAlias();
    }

    /**
     * Determines whether the certificate is enabled or not.
     *
     * @return Whether the certificate is enabled or not.
     */
    public boolean isEncryptionEnabled() {
        return core.getEncryptionKey().isEnabled();
    }

    /**
     * Gets the certificate file path.
     *
     * @return The certificate file path.
     */
    public String getEncryptionCertFile() {
        return core.getEncryptionKey().getCertFile();
    }

    /**
     * Gets the certificate store type.
     *
     * @return The certificate store type.
     */
    public String getEncryptionStoreType() {
        return core.getEncryptionKey().getFormat();
    }

    /**
     * Gets the certificate store path.
     *
     * @return The certificate store path.
     */
    public String getEncryptionStorePath() {
        return core.getEncryptionKey().getStorePath();
    }

    /**
     * Selects the certificate, if the certificate store requires an alias to select a certificate.
     *
     * @param value The certificate alias.
     */
    public void setEncryptionCertAlias(String value) {
        try {
            core.getEncryptionKey().setCertAlias(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the certificate flags.
     *
     * @return The certificate flags.
     */
    public int getEncryptionFlags() {
        return core.getEncryptionKey().getFlags();
    }

    /**
     * Gets the certificate name.
     *
     * @return The certificate name.
     */
    public String getEncryptionName() {
        return core.getEncryptionKey().getName();
    }

    /**
     * Gets the certificate domain.
     *
     * @return The certificate domain.
     */
    public String getEncryptionDomain() {
        return core.getEncryptionKey().getDomain();
    }

    /**
     * Gets the hash of the data to be signed.
     *
     * @return The hash bytes.
     */
    public byte[] getEncryptionHash() {
        return core.getEncryptionKey().getStore();
    }

    /**
     * Sets the hash of the data to be signed.
     *
     * @param value The hash of the data to be signed.
     */
    public void setEncryptionHash(byte[] value) {
        try {
            core.getEncryptionKey().setStore(value != null ? value.clone() : null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the hash of the data to be signed.
     *
     * @param dataArray  The hash of the data to be signed.
     * @param dataOffset The offset within the data array from which to start.
     * @param dataLength The amount of data to use.
     */
    public void setEncryptionHashRange(byte[] dataArray, int dataOffset, int dataLength) {
        try {
            core.getEncryptionKey().setStore(StringUtil.copySlice(dataArray, dataOffset, dataLength));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the hash of the data to be signed.
     *
     * @param value The hash of the data to be signed.
     */
    public void setEncryptionHashText(String value) {
        try {
            core.getEncryptionKey().setStore(value.getBytes());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * The encoding in which the property is entered or supposed to be in.
     *
     * @return The string encoding.
     */
    public String getEncryptionEncoding() {
        return core.getEncryptionKey().getEncoding();
    }

    /**
     * The encoding in which the property is entered or supposed to be in.
     *
     * @param value The string encoding.
     */
    public void setEncryptionEncoding(String value) {
        try {
            core.getEncryptionKey().setEncoding(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Flag that indicates the format of the certificate store.
     *
     * @return The store type.
     */
    public int getEncryptionFormat() {
        return core.getEncryptionKey().getStoreType();
    }

    /**
     * Flag that indicates the format of the certificate store.
     *
     * @return The store type.
     */
    public String getEncryptionFormatName() {
        // Same code table as the signing format. It must stay identical across all the certificate
        // slots, with 99 as AUTO.
        try {
            int format = getEncryptionFormat();
            switch (format) {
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
                default:
                    throw new ApiException("The Enum value '" + format + "' is invalid.");
            }
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Flag that indicates the format of the certificate store.
     *
     * @param value The store type.
     */
    public void setEncryptionFormat(int value) {
        try {
            core.getEncryptionKey().setStoreType(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Flag that indicates the format of the certificate store.
     *
     * @param value The store type.
     */
    public void setEncryptionFormatName(String value) {
        // Inverse of getEncryptionFormatName, with case-insensitive matching; an unknown name
        // leaves the format as it was.
        try {
            if (value == null) {
                throw new ApiException("The Enum string value can't be null.");
            }
            if (value.equalsIgnoreCase("USER")) {
                setEncryptionFormat(0);
            } else if (value.equalsIgnoreCase("MACHINE")) {
                setEncryptionFormat(1);
            } else if (value.equalsIgnoreCase("PFXFILE")) {
                setEncryptionFormat(2);
            } else if (value.equalsIgnoreCase("PFXBLOB")) {
                setEncryptionFormat(3);
            } else if (value.equalsIgnoreCase("JKSFILE")) {
                setEncryptionFormat(4);
            } else if (value.equalsIgnoreCase("JKSBLOB")) {
                setEncryptionFormat(5);
            } else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
                setEncryptionFormat(6);
            } else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
                setEncryptionFormat(7);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setEncryptionFormat(8);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setEncryptionFormat(9);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setEncryptionFormat(10);
            } else if (value.equalsIgnoreCase("P7BFILE")) {
                setEncryptionFormat(11);
            } else if (value.equalsIgnoreCase("P7BBLOB")) {
                setEncryptionFormat(12);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setEncryptionFormat(13);
            } else if (value.equalsIgnoreCase("PPKFILE")) {
                setEncryptionFormat(14);
            } else if (value.equalsIgnoreCase("PPKBLOB")) {
                setEncryptionFormat(15);
            } else if (value.equalsIgnoreCase("XMLFILE")) {
                setEncryptionFormat(16);
            } else if (value.equalsIgnoreCase("XMLBLOB")) {
                setEncryptionFormat(17);
            } else if (value.equalsIgnoreCase("JWKFILE")) {
                setEncryptionFormat(18);
            } else if (value.equalsIgnoreCase("JWKBLOB")) {
                setEncryptionFormat(19);
            } else if (value.equalsIgnoreCase("SECURITY_KEY")) {
                setEncryptionFormat(20);
            } else if (value.equalsIgnoreCase("BCFKSFILE")) {
                setEncryptionFormat(21);
            } else if (value.equalsIgnoreCase("BCFKSBLOB")) {
                setEncryptionFormat(22);
            } else if (value.equalsIgnoreCase("AUTO")) {
                setEncryptionFormat(99);
            } else {
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the URI of the certificate.
     *
     * @return The URI of the certificate.
     */
    public String getEncryptionUri() {
        return core.getEncryptionKey().getUri();
    }

    /**
     * Sets the URI of the certificate.
     *
     * @param value The URI of the certificate.
     */
    public void setEncryptionUri(String value) {
        try {
            core.getEncryptionKey().setUri(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the URL containing the key.
     *
     * @return The key URL.
     */
    public String getEncryptionUrl() {
        return core.getEncryptionKey().getUrl();
    }

    /**
     * Gets the endpoint.
     *
     * @return The endpoint.
     */
    public String getEncryptionEndpoint() {
        return core.getEncryptionKey().getEndpoint();
    }

    /**
     * Gets the realm.
     *
     * @return The realm.
     */
    public String getEncryptionRealm() {
        return core.getEncryptionKey().getRealm();
    }

    /**
     * Gets the scope.
     *
     * @return The scope.
     */
    public String getEncryptionScope() {
        return core.getEncryptionKey().getScope();
    }

    /**
     * Gets the audience.
     *
     * @return The audience.
     */
    public String getEncryptionAudience() {
        return core.getEncryptionKey().getAudience();
    }

    /**
     * Sets the audience.
     *
     * @param value The audience.
     */
    public void setEncryptionAudience(String value) {
        try {
            core.getEncryptionKey().setAudience(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the request timeout.
     *
     * @return The request timeout.
     */
    public int getEncryptionTimeout() {
        return core.getEncryptionKey().getTimeout();
    }

    /**
     * Sets the request timeout.
     *
     * @param value The request timeout.
     */
    public void setEncryptionTimeout(int value) {
        try {
            core.getEncryptionKey().setTimeout(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the location of the key.
     *
     * @return The location of the key.
     */
    public String getEncryptionLocation() {
        return core.getEncryptionKey().getLocation();
    }

    /**
     * Clears the DecryptionKey property.
     */
    public void clearDecryption() {
        try {
            // An explicit null, as opposed to resetDecryption, which installs an empty
            // certificate.
            core.setDecryptionKey((CertificateInfo)null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Resets the DecryptionKey property to an empty certificate.
     */
    public void resetDecryption() {
        try {
            core.setDecryptionKey(new CertificateInfo());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the DecryptionKey property given its string representation.
     *
     * @param value The certificate.
     */
    public void setDecryptionText(String value) {
        try {
            core.setDecryptionKey(new CertificateInfo(value));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the DecryptionKey property given its byte array representation.
     *
     * @param value The certificate bytes.
     */
    public void setDecryptionBytes(byte[] value) {
        try {
            // Cloned so that the caller's later changes to the array do not affect the decryption
            // key.
            core.setDecryptionKey(new CertificateInfo(value != null ? value.clone() : null));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the DecryptionKey property from a certificate store.
     *
     * @param storeType The type of the certificate store.
     * @param storePath The path of the store.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate.
     */
    public void setDecryptionEntry(int storeType, String storePath, String password, String subjectDN) {
        try {
            core.setDecryptionKey(new CertificateInfo(storeType, storePath, password, subjectDN));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the DecryptionKey property from a certificate store.
     *
     * @param storeType The type of the certificate store.
     * @param storePath The path of the store.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate.
     * @param keyHash   The hash of the key to use.
     */
    public void setDecryptionEntryFull(int storeType, String storePath, String password, String subjectDN, String keyHash) {
        try {
            core.setDecryptionKey(new CertificateInfo(storeType, storePath, password, subjectDN, keyHash));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the DecryptionKey property from a certificate store.
     *
     * @param storeType The type of the certificate store.
     * @param storePath The path of the store.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate, as bytes.
     */
    public void setDecryptionEntryBytes(int storeType, String storePath, String password, byte[] subjectDN) {
        try {
            core.setDecryptionKey(new CertificateInfo(storeType, storePath, password, subjectDN != null ? subjectDN.clone() : null));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the DecryptionKey property from a certificate store given as bytes.
     *
     * @param storeType The type of the certificate store.
     * @param storeBlob The store contents.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate.
     */
    public void setDecryptionBlobEntry(int storeType, byte[] storeBlob, String password, String subjectDN) {
        try {
            core.setDecryptionKey(new CertificateInfo(storeType, storeBlob != null ? storeBlob.clone() : null, password, subjectDN));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the DecryptionKey property from a certificate store given as bytes.
     *
     * @param storeType The type of the certificate store.
     * @param storeBlob The store contents.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate.
     * @param keyHash   The hash of the key to use.
     */
    public void setDecryptionBlobEntryFull(int storeType, byte[] storeBlob, String password, String subjectDN, String keyHash) {
        try {
            core.setDecryptionKey(new CertificateInfo(storeType, storeBlob != null ? storeBlob.clone() : null, password, subjectDN, keyHash));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the DecryptionKey property from a certificate store given as bytes.
     *
     * @param storeType The type of the certificate store.
     * @param storeBlob The store contents.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate, as bytes.
     */
    public void setDecryptionBlobEntryBytes(int storeType, byte[] storeBlob, String password, byte[] subjectDN) {
        try {
            // Both arrays are copied; either may be null independently.
            core.setDecryptionKey(new CertificateInfo(storeType, storeBlob != null ? storeBlob.clone() : null, password, subjectDN != null ? subjectDN.clone() : null));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Returns the content of the loaded certificate.
     *
     * @return The text contained in the loaded key.
     */
    public String getDecryptionText() {
        return core.getDecryptionKey().getText();
    }

    /**
     * Returns the contents of the loaded key in binary format.
     *
     * @return The bytes contained in the loaded key.
     */
    public byte[] getDecryptionBytes() {
        return core.getDecryptionKey().getBytes();
    }

    /**
     * Sets the contents of the key via byte array.
     *
     * @param value The key bytes.
     */
    public void setDecryptionBytesOnly(byte[] value) {
        try {
            // In-place update of the current decryption key's bytes, made from a copy.
            core.getDecryptionKey().setBytes(value != null ? value.clone() : null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the contents of the key via a slice of a byte array.
     *
     * @param dataArray  The key bytes.
     * @param dataOffset The offset within the data array from which to start.
     * @param dataLength The amount of data to use.
     */
    public void setDecryptionBytesRange(byte[] dataArray, int dataOffset, int dataLength) {
        try {
            // Copies only the slice; for example, offset 0 and length 32 on a 100-byte buffer
            // keeps the first 32 bytes.
            core.getDecryptionKey().setBytes(StringUtil.copySlice(dataArray, dataOffset, dataLength));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the contents of the key via string.
     *
     * @param value The key in string format.
     */
    public void setDecryptionTextBytes(String value) {
        try {
            // Platform default charset; a null value is not converted into
            // ConnectionClosedException.
            core.getDecryptionKey().setBytes(value.getBytes());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the path to the certificate store.
     *
     * @return The certificate store path.
     */
    public String getDecryptionFilePath() {
        return core.getDecryptionKey().getFilePath();
    }

    /**
     * Gets the alias used to unlock the certificate.
     *
     * @return The alias used to unlock the certificate.
     */
    public String getDecryptionAlias() {
        return core.getDecryptionKey().getAlias();
    }

    /**
     * Sets the path to the certificate store.
     *
     * @param value The certificate store path.
     */
    public void setDecryptionFilePath(String value) {
        try {
            core.getDecryptionKey().setFilePath(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the password of the certificate store.
     *
     * @return The certificate store password.
     */
    public String getDecryptionPassword() {
        return core.getDecryptionKey().getPassword();
    }

    /**
     * Alias of the key entry.
     *
     * @return The alias of the key entry.
     */
    public String getDecryptionKeyAlias() {
        return core.getDecryptionKey().getKeyAlias();
    }

    /**
     * Key entry password of the password-protected alias.
     *
     * @return The password to the key entry.
     */
    public String getDecryptionKeyPassword() {
        return core.getDecryptionKey().getKeyPassword();
    }

    /**
     * Sets the alias used to unlock the certificate.
     *
     * @param value The alias used to unlock the certificate.
     */
    public void setDecryptionAlias(String value) {
        try {
            core.getDecryptionKey().setAlias(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the alias that selects the certificate in the store.
     *
     * @return The certificate alias.
     */
    public String getDecryptionCertAlias() {
        return core.getDecryptionKey().getCertAlias();
    }

    /**
     * Determines whether the certificate is enabled or not.
     *
     * @return Whether the certificate is enabled or not.
     */
    public boolean isDecryptionEnabled() {
        return core.getDecryptionKey().isEnabled();
    }

    /**
     * Gets the certificate file path.
     *
     * @return The certificate file path.
     */
    public String getDecryptionCertFile() {
        return core.getDecryptionKey().getCertFile();
    }

    /**
     * Gets the certificate store type.
     *
     * @return The certificate store type.
     */
    public String getDecryptionStoreType() {
        return core.getDecryptionKey().getFormat();
    }

    /**
     * Gets the certificate store path.
     *
     * @return The certificate store path.
     */
    public String getDecryptionStorePath() {
        return core.getDecryptionKey().getStorePath();
    }

    /**
     * Selects the certificate, if the certificate store requires an alias to select a certificate.
     *
     * @param value The certificate alias.
     */
    public void setDecryptionCertAlias(String value) {
        try {
            core.getDecryptionKey().setCertAlias(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the certificate flags.
     *
     * @return The certificate flags.
     */
    public int getDecryptionFlags() {
        return core.getDecryptionKey().getFlags();
    }

    /**
     * Gets the certificate name.
     *
     * @return The certificate name.
     */
    public String getDecryptionName() {
        return core.getDecryptionKey().getName();
    }

    /**
     * Gets the certificate domain.
     *
     * @return The certificate domain.
     */
    public String getDecryptionDomain() {
        return core.getDecryptionKey().getDomain();
    }

    /**
     * Gets the hash of the data to be signed.
     *
     * @return The hash bytes.
     */
    public byte[] getDecryptionHash() {
        return core.getDecryptionKey().getStore();
    }

    /**
     * Sets the hash of the data to be signed.
     *
     * @param value The hash of the data to be signed.
     */
    public void setDecryptionHash(byte[] value) {
        try {
            core.getDecryptionKey().setStore(value != null ? value.clone() : null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the hash of the data to be signed.
     *
     * @param dataArray  The hash of the data to be signed.
     * @param dataOffset The offset within the data array from which to start.
     * @param dataLength The amount of data to use.
     */
    public void setDecryptionHashRange(byte[] dataArray, int dataOffset, int dataLength) {
        try {
            core.getDecryptionKey().setStore(StringUtil.copySlice(dataArray, dataOffset, dataLength));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the hash of the data to be signed.
     *
     * @param value The hash of the data to be signed.
     */
    public void setDecryptionHashText(String value) {
        try {
            core.getDecryptionKey().setStore(value.getBytes());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * The encoding in which the property is entered or supposed to be in.
     *
     * @return The string encoding.
     */
    public String getDecryptionEncoding() {
        return core.getDecryptionKey().getEncoding();
    }

    /**
     * The encoding in which the property is entered or supposed to be in.
     *
     * @param value The string encoding.
     */
    public void setDecryptionEncoding(String value) {
        try {
            core.getDecryptionKey().setEncoding(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Flag that indicates the format of the certificate store.
     *
     * @return The store type.
     */
    public int getDecryptionFormat() {
        return core.getDecryptionKey().getStoreType();
    }

    /**
     * Flag that indicates the format of the certificate store.
     *
     * @return The store type.
     */
    public String getDecryptionFormatName() {
        // Same format table as the other certificate slots; an unlisted code is wrapped as
        // ConnectionClosedException.
        try {
            int format = getDecryptionFormat();
            switch (format) {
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
                default:
                    throw new ApiException("The Enum value '" + format + "' is invalid.");
            }
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Flag that indicates the format of the certificate store.
     *
     * @param value The store type.
     */
    public void setDecryptionFormat(int value) {
        try {
            core.getDecryptionKey().setStoreType(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Flag that indicates the format of the certificate store.
     *
     * @param value The store type.
     */
    public void setDecryptionFormatName(String value) {
        // Inverse of getDecryptionFormatName; for example, "jwkblob" stores 19.
        try {
            if (value == null) {
                throw new ApiException("The Enum string value can't be null.");
            }
            if (value.equalsIgnoreCase("USER")) {
                setDecryptionFormat(0);
            } else if (value.equalsIgnoreCase("MACHINE")) {
                setDecryptionFormat(1);
            } else if (value.equalsIgnoreCase("PFXFILE")) {
                setDecryptionFormat(2);
            } else if (value.equalsIgnoreCase("PFXBLOB")) {
                setDecryptionFormat(3);
            } else if (value.equalsIgnoreCase("JKSFILE")) {
                setDecryptionFormat(4);
            } else if (value.equalsIgnoreCase("JKSBLOB")) {
                setDecryptionFormat(5);
            } else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
                setDecryptionFormat(6);
            } else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
                setDecryptionFormat(7);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setDecryptionFormat(8);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setDecryptionFormat(9);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setDecryptionFormat(10);
            } else if (value.equalsIgnoreCase("P7BFILE")) {
                setDecryptionFormat(11);
            } else if (value.equalsIgnoreCase("P7BBLOB")) {
                setDecryptionFormat(12);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setDecryptionFormat(13);
            } else if (value.equalsIgnoreCase("PPKFILE")) {
                setDecryptionFormat(14);
            } else if (value.equalsIgnoreCase("PPKBLOB")) {
                setDecryptionFormat(15);
            } else if (value.equalsIgnoreCase("XMLFILE")) {
                setDecryptionFormat(16);
            } else if (value.equalsIgnoreCase("XMLBLOB")) {
                setDecryptionFormat(17);
            } else if (value.equalsIgnoreCase("JWKFILE")) {
                setDecryptionFormat(18);
            } else if (value.equalsIgnoreCase("JWKBLOB")) {
                setDecryptionFormat(19);
            } else if (value.equalsIgnoreCase("SECURITY_KEY")) {
                setDecryptionFormat(20);
            } else if (value.equalsIgnoreCase("BCFKSFILE")) {
                setDecryptionFormat(21);
            } else if (value.equalsIgnoreCase("BCFKSBLOB")) {
                setDecryptionFormat(22);
            } else if (value.equalsIgnoreCase("AUTO")) {
                setDecryptionFormat(99);
            } else {
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the URI of the certificate.
     *
     * @return The URI of the certificate.
     */
    public String getDecryptionUri() {
        return core.getDecryptionKey().getUri();
    }

    /**
     * Sets the URI of the certificate.
     *
     * @param value The URI of the certificate.
     */
    public void setDecryptionUri(String value) {
        try {
            core.getDecryptionKey().setUri(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the URL containing the key.
     *
     * @return The key URL.
     */
    public String getDecryptionUrl() {
        return core.getDecryptionKey().getUrl();
    }

    /**
     * Gets the endpoint.
     *
     * @return The endpoint.
     */
    public String getDecryptionEndpoint() {
        return core.getDecryptionKey().getEndpoint();
    }

    /**
     * Gets the realm.
     *
     * @return The realm.
     */
    public String getDecryptionRealm() {
        return core.getDecryptionKey().getRealm();
    }

    /**
     * Gets the scope.
     *
     * @return The scope.
     */
    public String getDecryptionScope() {
        return core.getDecryptionKey().getScope();
    }

    /**
     * Gets the audience.
     *
     * @return The audience.
     */
    public String getDecryptionAudience() {
        return core.getDecryptionKey().getAudience();
    }

    /**
     * Sets the audience.
     *
     * @param value The audience.
     */
    public void setDecryptionAudience(String value) {
        try {
            core.getDecryptionKey().setAudience(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the request timeout.
     *
     * @return The request timeout.
     */
    public int getDecryptionTimeout() {
        return core.getDecryptionKey().getTimeout();
    }

    /**
     * Sets the request timeout.
     *
     * @param value The request timeout.
     */
    public void setDecryptionTimeout(int value) {
        try {
            core.getDecryptionKey().setTimeout(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the location of the key.
     *
     * @return The location of the key.
     */
    public String getDecryptionLocation() {
        return core.getDecryptionKey().getLocation();
    }

    /**
     * Clears the SslCertificate property.
     */
    public void clearSsl() {
        try {
            // An explicit null, as opposed to resetSsl, which installs an empty certificate.
            core.setSslCertificate((CertificateInfo)null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Resets the SslCertificate property to an empty certificate.
     */
    public void resetSsl() {
        try {
            core.setSslCertificate(new CertificateInfo());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the SslCertificate property given its string representation.
     *
     * @param value The certificate.
     */
    public void setSslText(String value) {
        try {
            core.setSslCertificate(new CertificateInfo(value));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the SslCertificate property given its byte array representation.
     *
     * @param value The certificate bytes.
     */
    public void setSslBytes(byte[] value) {
        try {
            // Cloned before storing; null passes through as null.
            core.setSslCertificate(new CertificateInfo(value != null ? value.clone() : null));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the SslCertificate property from a certificate store.
     *
     * @param storeType The type of the certificate store.
     * @param storePath The path of the store.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate.
     */
    public void setSslEntry(int storeType, String storePath, String password, String subjectDN) {
        try {
            core.setSslCertificate(new CertificateInfo(storeType, storePath, password, subjectDN));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the SslCertificate property from a certificate store.
     *
     * @param storeType The type of the certificate store.
     * @param storePath The path of the store.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate.
     * @param keyHash   The hash of the key to use.
     */
    public void setSslEntryFull(int storeType, String storePath, String password, String subjectDN, String keyHash) {
        try {
            core.setSslCertificate(new CertificateInfo(storeType, storePath, password, subjectDN, keyHash));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the SslCertificate property from a certificate store.
     *
     * @param storeType The type of the certificate store.
     * @param storePath The path of the store.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate, as bytes.
     */
    public void setSslEntryBytes(int storeType, String storePath, String password, byte[] subjectDN) {
        try {
            core.setSslCertificate(new CertificateInfo(storeType, storePath, password, subjectDN != null ? subjectDN.clone() : null));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the SslCertificate property from a certificate store given as bytes.
     *
     * @param storeType The type of the certificate store.
     * @param storeBlob The store contents.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate.
     */
    public void setSslBlobEntry(int storeType, byte[] storeBlob, String password, String subjectDN) {
        try {
            core.setSslCertificate(new CertificateInfo(storeType, storeBlob != null ? storeBlob.clone() : null, password, subjectDN));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the SslCertificate property from a certificate store given as bytes.
     *
     * @param storeType The type of the certificate store.
     * @param storeBlob The store contents.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate.
     * @param keyHash   The hash of the key to use.
     */
    public void setSslBlobEntryFull(int storeType, byte[] storeBlob, String password, String subjectDN, String keyHash) {
        try {
            core.setSslCertificate(new CertificateInfo(storeType, storeBlob != null ? storeBlob.clone() : null, password, subjectDN, keyHash));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the SslCertificate property from a certificate store given as bytes.
     *
     * @param storeType The type of the certificate store.
     * @param storeBlob The store contents.
     * @param password  The password of the store.
     * @param subjectDN The subject identifying the certificate, as bytes.
     */
    public void setSslBlobEntryBytes(int storeType, byte[] storeBlob, String password, byte[] subjectDN) {
        try {
            // Both arrays are cloned independently before use.
            core.setSslCertificate(new CertificateInfo(storeType, storeBlob != null ? storeBlob.clone() : null, password, subjectDN != null ? subjectDN.clone() : null));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Returns the content of the loaded certificate.
     *
     * @return The text contained in the loaded key.
     */
    public String getSslText() {
        return core.getSslCertificate().getText();
    }

    /**
     * Returns the contents of the loaded key in binary format.
     *
     * @return The bytes contained in the loaded key.
     */
    public byte[] getSslBytes() {
        return core.getSslCertificate().getBytes();
    }

    /**
     * Sets the contents of the key via byte array.
     *
     * @param value The key bytes.
     */
    public void setSslBytesOnly(byte[] value) {
        try {
            // In-place update of the current SSL certificate's bytes from a copy.
            core.getSslCertificate().setBytes(value != null ? value.clone() : null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the contents of the key via a slice of a byte array.
     *
     * @param dataArray  The key bytes.
     * @param dataOffset The offset within the data array from which to start.
     * @param dataLength The amount of data to use.
     */
    public void setSslBytesRange(byte[] dataArray, int dataOffset, int dataLength) {
        try {
            // Copies only dataLength bytes from dataOffset.
            core.getSslCertificate().setBytes(StringUtil.copySlice(dataArray, dataOffset, dataLength));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the contents of the key via string.
     *
     * @param value The key in string format.
     */
    public void setSslTextBytes(String value) {
        try {
            // Platform default charset; a null value throws NullPointerException directly.
            core.getSslCertificate().setBytes(value.getBytes());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the path to the certificate store.
     *
     * @return The certificate store path.
     */
    public String getSslFilePath() {
        return core.getSslCertificate().getFilePath();
    }

    /**
     * Gets the alias used to unlock the certificate.
     *
     * @return The alias used to unlock the certificate.
     */
    public String getSslAlias() {
        return core.getSslCertificate().getAlias();
    }

    /**
     * Sets the path to the certificate store.
     *
     * @param value The certificate store path.
     */
    public void setSslFilePath(String value) {
        try {
            core.getSslCertificate().setFilePath(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the password of the certificate store.
     *
     * @return The certificate store password.
     */
    public String getSslPassword() {
        return core.getSslCertificate().getPassword();
    }

    /**
     * Alias of the key entry.
     *
     * @return The alias of the key entry.
     */
    public String getSslKeyAlias() {
        return core.getSslCertificate().getKeyAlias();
    }

    /**
     * Key entry password of the password-protected alias.
     *
     * @return The password to the key entry.
     */
    public String getSslKeyPassword() {
        return core.getSslCertificate().getKeyPassword();
    }

    /**
     * Sets the alias used to unlock the certificate.
     *
     * @param value The alias used to unlock the certificate.
     */
    public void setSslAlias(String value) {
        try {
            core.getSslCertificate().setAlias(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the alias that selects the certificate in the store.
     *
     * @return The certificate alias.
     */
    public String getSslCertAlias() {
        return core.getSslCertificate().getCertAlias();
    }

    /**
     * Determines whether the certificate is enabled or not.
     *
     * @return Whether the certificate is enabled or not.
     */
    public boolean isSslEnabled() {
        return core.getSslCertificate().isEnabled();
    }

    /**
     * Gets the certificate file path.
     *
     * @return The certificate file path.
     */
    public String getSslCertFile() {
        return core.getSslCertificate().getCertFile();
    }

    /**
     * Gets the certificate store type.
     *
     * @return The certificate store type.
     */
    public String getSslStoreType() {
        return core.getSslCertificate().getFormat();
    }

    /**
     * Gets the certificate store path.
     *
     * @return The certificate store path.
     */
    public String getSslStorePath() {
        return core.getSslCertificate().getStorePath();
    }

    /**
     * Selects the certificate, if the certificate store requires an alias to select a certificate.
     *
     * @param value The certificate alias.
     */
    public void setSslCertAlias(String value) {
        try {
            core.getSslCertificate().setCertAlias(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the certificate flags.
     *
     * @return The certificate flags.
     */
    public int getSslFlags() {
        return core.getSslCertificate().getFlags();
    }

    /**
     * Gets the certificate name.
     *
     * @return The certificate name.
     */
    public String getSslName() {
        return core.getSslCertificate().getName();
    }

    /**
     * Gets the certificate domain.
     *
     * @return The certificate domain.
     */
    public String getSslDomain() {
        return core.getSslCertificate().getDomain();
    }

    /**
     * Gets the hash of the data to be signed.
     *
     * @return The hash bytes.
     */
    public byte[] getSslHash() {
        return core.getSslCertificate().getStore();
    }

    /**
     * Sets the hash of the data to be signed.
     *
     * @param value The hash of the data to be signed.
     */
    public void setSslHash(byte[] value) {
        try {
            core.getSslCertificate().setStore(value != null ? value.clone() : null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the hash of the data to be signed.
     *
     * @param dataArray  The hash of the data to be signed.
     * @param dataOffset The offset within the data array from which to start.
     * @param dataLength The amount of data to use.
     */
    public void setSslHashRange(byte[] dataArray, int dataOffset, int dataLength) {
        try {
            core.getSslCertificate().setStore(StringUtil.copySlice(dataArray, dataOffset, dataLength));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the hash of the data to be signed.
     *
     * @param value The hash of the data to be signed.
     */
    public void setSslHashText(String value) {
        try {
            core.getSslCertificate().setStore(value.getBytes());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * The encoding in which the property is entered or supposed to be in.
     *
     * @return The string encoding.
     */
    public String getSslEncoding() {
        return core.getSslCertificate().getEncoding();
    }

    /**
     * The encoding in which the property is entered or supposed to be in.
     *
     * @param value The string encoding.
     */
    public void setSslEncoding(String value) {
        try {
            core.getSslCertificate().setEncoding(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Flag that indicates the format of the certificate store.
     *
     * @return The store type.
     */
    public int getSslFormat() {
        return core.getSslCertificate().getStoreType();
    }

    /**
     * Flag that indicates the format of the certificate store.
     *
     * @return The store type.
     */
    public String getSslFormatName() {
        // Same table as the other slots: 0 to 22, then 99 for AUTO.
        try {
            int format = getSslFormat();
            switch (format) {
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
                default:
                    throw new ApiException("The Enum value '" + format + "' is invalid.");
            }
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Flag that indicates the format of the certificate store.
     *
     * @param value The store type.
     */
    public void setSslFormat(int value) {
        try {
            core.getSslCertificate().setStoreType(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Flag that indicates the format of the certificate store.
     *
     * @param value The store type.
     */
    public void setSslFormatName(String value) {
        // Inverse of getSslFormatName; names are matched without regard to case.
        try {
            if (value == null) {
                throw new ApiException("The Enum string value can't be null.");
            }
            if (value.equalsIgnoreCase("USER")) {
                setSslFormat(0);
            } else if (value.equalsIgnoreCase("MACHINE")) {
                setSslFormat(1);
            } else if (value.equalsIgnoreCase("PFXFILE")) {
                setSslFormat(2);
            } else if (value.equalsIgnoreCase("PFXBLOB")) {
                setSslFormat(3);
            } else if (value.equalsIgnoreCase("JKSFILE")) {
                setSslFormat(4);
            } else if (value.equalsIgnoreCase("JKSBLOB")) {
                setSslFormat(5);
            } else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
                setSslFormat(6);
            } else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
                setSslFormat(7);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setSslFormat(8);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setSslFormat(9);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setSslFormat(10);
            } else if (value.equalsIgnoreCase("P7BFILE")) {
                setSslFormat(11);
            } else if (value.equalsIgnoreCase("P7BBLOB")) {
                setSslFormat(12);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setSslFormat(13);
            } else if (value.equalsIgnoreCase("PPKFILE")) {
                setSslFormat(14);
            } else if (value.equalsIgnoreCase("PPKBLOB")) {
                setSslFormat(15);
            } else if (value.equalsIgnoreCase("XMLFILE")) {
                setSslFormat(16);
            } else if (value.equalsIgnoreCase("XMLBLOB")) {
                setSslFormat(17);
            } else if (value.equalsIgnoreCase("JWKFILE")) {
                setSslFormat(18);
            } else if (value.equalsIgnoreCase("JWKBLOB")) {
                setSslFormat(19);
            } else if (value.equalsIgnoreCase("SECURITY_KEY")) {
                setSslFormat(20);
            } else if (value.equalsIgnoreCase("BCFKSFILE")) {
                setSslFormat(21);
            } else if (value.equalsIgnoreCase("BCFKSBLOB")) {
                setSslFormat(22);
            } else if (value.equalsIgnoreCase("AUTO")) {
                setSslFormat(99);
            } else {
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the URI of the certificate.
     *
     * @return The URI of the certificate.
     */
    public String getSslUri() {
        return core.getSslCertificate().getUri();
    }

    /**
     * Sets the URI of the certificate.
     *
     * @param value The URI of the certificate.
     */
    public void setSslUri(String value) {
        try {
            core.getSslCertificate().setUri(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the URL containing the key.
     *
     * @return The key URL.
     */
    public String getSslUrl() {
        return core.getSslCertificate().getUrl();
    }

    /**
     * Gets the endpoint.
     *
     * @return The endpoint.
     */
    public String getSslEndpoint() {
        return core.getSslCertificate().getEndpoint();
    }

    /**
     * Gets the realm.
     *
     * @return The realm.
     */
    public String getSslRealm() {
        return core.getSslCertificate().getRealm();
    }

    /**
     * Gets the scope.
     *
     * @return The scope.
     */
    public String getSslScope() {
        return core.getSslCertificate().getScope();
    }

    /**
     * Gets the audience.
     *
     * @return The audience.
     */
    public String getSslAudience() {
        return core.getSslCertificate().getAudience();
    }

    /**
     * Sets the audience.
     *
     * @param value The audience.
     */
    public void setSslAudience(String value) {
        try {
            core.getSslCertificate().setAudience(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the request timeout.
     *
     * @return The request timeout.
     */
    public int getSslTimeout() {
        return core.getSslCertificate().getTimeout();
    }

    /**
     * Sets the request timeout.
     *
     * @param value The request timeout.
     */
    public void setSslTimeout(int value) {
        try {
            core.getSslCertificate().setTimeout(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the location of the key.
     *
     * @return The location of the key.
     */
    public String getSslLocation() {
        return core.getSslCertificate().getLocation();
    }

    /**
     * Returns the content of the loaded certificate.
     *
     * @return The text contained in the loaded key.
     */
    public String getClientText() {
        // No clear, reset or replace method exists for the client certificate here; all client
        // accessors work on whatever object the core returns.
        return core.getClientCertificate().getText();
    }

    /**
     * Returns the contents of the loaded key in binary format.
     *
     * @return The bytes contained in the loaded key.
     */
    public byte[] getClientBytes() {
        return core.getClientCertificate().getBytes();
    }

    /**
     * Sets the contents of the key via byte array.
     *
     * @param value The key bytes.
     */
    public void setClientBytesOnly(byte[] value) {
        try {
            // Updates the client certificate's bytes in place from a clone of the array.
            core.getClientCertificate().setBytes(value != null ? value.clone() : null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the contents of the key via a slice of a byte array.
     *
     * @param dataArray  The key bytes.
     * @param dataOffset The offset within the data array from which to start.
     * @param dataLength The amount of data to use.
     */
    public void setClientBytesRange(byte[] dataArray, int dataOffset, int dataLength) {
        try {
            // Stores only the requested slice of the array.
            core.getClientCertificate().setBytes(StringUtil.copySlice(dataArray, dataOffset, dataLength));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the contents of the key via string.
     *
     * @param value The key in string format.
     */
    public void setClientTextBytes(String value) {
        try {
            // Platform default charset; a null value is not wrapped.
            core.getClientCertificate().setBytes(value.getBytes());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the path to the certificate store.
     *
     * @return The certificate store path.
     */
    public String getClientFilePath() {
        return core.getClientCertificate().getFilePath();
    }

    /**
     * Gets the alias used to unlock the certificate.
     *
     * @return The alias used to unlock the certificate.
     */
    public String getClientAlias() {
        return core.getClientCertificate().getAlias();
    }

    /**
     * Sets the path to the certificate store.
     *
     * @param value The certificate store path.
     */
    public void setClientFilePath(String value) {
        try {
            core.getClientCertificate().setFilePath(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the password of the certificate store.
     *
     * @return The certificate store password.
     */
    public String getClientPassword() {
        return core.getClientCertificate().getPassword();
    }

    /**
     * Alias of the key entry.
     *
     * @return The alias of the key entry.
     */
    public String getClientKeyAlias() {
        return core.getClientCertificate().getKeyAlias();
    }

    /**
     * Key entry password of the password-protected alias.
     *
     * @return The password to the key entry.
     */
    public String getClientKeyPassword() {
        return core.getClientCertificate().getKeyPassword();
    }

    /**
     * Sets the alias used to unlock the certificate.
     *
     * @param value The alias used to unlock the certificate.
     */
    public void setClientAlias(String value) {
        try {
            core.getClientCertificate().setAlias(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the alias that selects the certificate in the store.
     *
     * @return The certificate alias.
     */
    public String getClientCertAlias() {
        return core.getClientCertificate().getCertAlias();
    }

    /**
     * Determines whether the certificate is enabled or not.
     *
     * @return Whether the certificate is enabled or not.
     */
    public boolean isClientEnabled() {
        return core.getClientCertificate().isEnabled();
    }

    /**
     * Gets the certificate file path.
     *
     * @return The certificate file path.
     */
    public String getClientCertFile() {
        return core.getClientCertificate().getCertFile();
    }

    /**
     * Gets the certificate store type.
     *
     * @return The certificate store type.
     */
    public String getClientStoreType() {
        return core.getClientCertificate().getFormat();
    }

    /**
     * Gets the certificate store path.
     *
     * @return The certificate store path.
     */
    public String getClientStorePath() {
        return core.getClientCertificate().getStorePath();
    }

    /**
     * Selects the certificate, if the certificate store requires an alias to select a certificate.
     *
     * @param value The certificate alias.
     */
    public void setClientCertAlias(String value) {
        try {
            core.getClientCertificate().setCertAlias(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the certificate flags.
     *
     * @return The certificate flags.
     */
    public int getClientFlags() {
        return core.getClientCertificate().getFlags();
    }

    /**
     * Gets the certificate name.
     *
     * @return The certificate name.
     */
    public String getClientName() {
        return core.getClientCertificate().getName();
    }

    /**
     * Gets the certificate domain.
     *
     * @return The certificate domain.
     */
    public String getClientDomain() {
        return core.getClientCertificate().getDomain();
    }

    /**
     * Gets the hash of the data to be signed.
     *
     * @return The hash bytes.
     */
    public byte[] getClientHash() {
        return core.getClientCertificate().getStore();
    }

    /**
     * Sets the hash of the data to be signed.
     *
     * @param value The hash of the data to be signed.
     */
    public void setClientHash(byte[] value) {
        try {
            core.getClientCertificate().setStore(value != null ? value.clone() : null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the hash of the data to be signed.
     *
     * @param dataArray  The hash of the data to be signed.
     * @param dataOffset The offset within the data array from which to start.
     * @param dataLength The amount of data to use.
     */
    public void setClientHashRange(byte[] dataArray, int dataOffset, int dataLength) {
        try {
            core.getClientCertificate().setStore(StringUtil.copySlice(dataArray, dataOffset, dataLength));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the hash of the data to be signed.
     *
     * @param value The hash of the data to be signed.
     */
    public void setClientHashText(String value) {
        try {
            core.getClientCertificate().setStore(value.getBytes());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * The encoding in which the property is entered or supposed to be in.
     *
     * @return The string encoding.
     */
    public String getClientEncoding() {
        return core.getClientCertificate().getEncoding();
    }

    /**
     * The encoding in which the property is entered or supposed to be in.
     *
     * @param value The string encoding.
     */
    public void setClientEncoding(String value) {
        try {
            core.getClientCertificate().setEncoding(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Flag that indicates the format of the certificate store.
     *
     * @return The store type.
     */
    public int getClientFormat() {
        return core.getClientCertificate().getStoreType();
    }

    /**
     * Flag that indicates the format of the certificate store.
     *
     * @return The store type.
     */
    public String getClientFormatName() {
        // Same format table as the other slots; keep all five getters and five setters in step.
        try {
            int format = getClientFormat();
            switch (format) {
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
                default:
                    throw new ApiException("The Enum value '" + format + "' is invalid.");
            }
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Flag that indicates the format of the certificate store.
     *
     * @param value The store type.
     */
    public void setClientFormat(int value) {
        try {
            core.getClientCertificate().setStoreType(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Flag that indicates the format of the certificate store.
     *
     * @param value The store type.
     */
    public void setClientFormatName(String value) {
        // Inverse of getClientFormatName; an unknown name leaves the format unchanged.
        try {
            if (value == null) {
                throw new ApiException("The Enum string value can't be null.");
            }
            if (value.equalsIgnoreCase("USER")) {
                setClientFormat(0);
            } else if (value.equalsIgnoreCase("MACHINE")) {
                setClientFormat(1);
            } else if (value.equalsIgnoreCase("PFXFILE")) {
                setClientFormat(2);
            } else if (value.equalsIgnoreCase("PFXBLOB")) {
                setClientFormat(3);
            } else if (value.equalsIgnoreCase("JKSFILE")) {
                setClientFormat(4);
            } else if (value.equalsIgnoreCase("JKSBLOB")) {
                setClientFormat(5);
            } else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
                setClientFormat(6);
            } else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
                setClientFormat(7);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setClientFormat(8);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setClientFormat(9);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setClientFormat(10);
            } else if (value.equalsIgnoreCase("P7BFILE")) {
                setClientFormat(11);
            } else if (value.equalsIgnoreCase("P7BBLOB")) {
                setClientFormat(12);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setClientFormat(13);
            } else if (value.equalsIgnoreCase("PPKFILE")) {
                setClientFormat(14);
            } else if (value.equalsIgnoreCase("PPKBLOB")) {
                setClientFormat(15);
            } else if (value.equalsIgnoreCase("XMLFILE")) {
                setClientFormat(16);
            } else if (value.equalsIgnoreCase("XMLBLOB")) {
                setClientFormat(17);
            } else if (value.equalsIgnoreCase("JWKFILE")) {
                setClientFormat(18);
            } else if (value.equalsIgnoreCase("JWKBLOB")) {
                setClientFormat(19);
            } else if (value.equalsIgnoreCase("SECURITY_KEY")) {
                setClientFormat(20);
            } else if (value.equalsIgnoreCase("BCFKSFILE")) {
                setClientFormat(21);
            } else if (value.equalsIgnoreCase("BCFKSBLOB")) {
                setClientFormat(22);
            } else if (value.equalsIgnoreCase("AUTO")) {
                setClientFormat(99);
            } else {
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the URI of the certificate.
     *
     * @return The URI of the certificate.
     */
    public String getClientUri() {
        return core.getClientCertificate().getUri();
    }

    /**
     * Sets the URI of the certificate.
     *
     * @param value The URI of the certificate.
     */
    public void setClientUri(String value) {
        try {
            core.getClientCertificate().setUri(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the URL containing the key.
     *
     * @return The key URL.
     */
    public String getClientUrl() {
        return core.getClientCertificate().getUrl();
    }

    /**
     * Gets the endpoint.
     *
     * @return The endpoint.
     */
    public String getClientEndpoint() {
        return core.getClientCertificate().getEndpoint();
    }

    /**
     * Gets the realm.
     *
     * @return The realm.
     */
    public String getClientRealm() {
        return core.getClientCertificate().getRealm();
    }

    /**
     * Gets the scope.
     *
     * @return The scope.
     */
    public String getClientScope() {
        return core.getClientCertificate().getScope();
    }

    /**
     * Gets the audience.
     *
     * @return The audience.
     */
    public String getClientAudience() {
        return core.getClientCertificate().getAudience();
    }

    /**
     * Sets the audience.
     *
     * @param value The audience.
     */
    public void setClientAudience(String value) {
        try {
            core.getClientCertificate().setAudience(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the request timeout.
     *
     * @return The request timeout.
     */
    public int getClientTimeout() {
        return core.getClientCertificate().getTimeout();
    }

    /**
     * Sets the request timeout.
     *
     * @param value The request timeout.
     */
    public void setClientTimeout(int value) {
        try {
            core.getClientCertificate().setTimeout(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the location of the key.
     *
     * @return The location of the key.
     */
    public String getClientLocation() {
        return core.getClientCertificate().getLocation();
    }

    /**
     * The AD FS Relying Party Realm to request a token.
     *
     * @return The AD FS Relying Party Realm to request a token.
     */
    public String getAdfsRealm() {
        return core.getAdfsRealm();
    }

    /**
     * The AD FS Relying Party Realm to request a token.
     *
     * @param value The AD FS Relying Party Realm to request a token.
     */
    public void setAdfsRealm(String value) {
        try {
            core.setAdfsRealm(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Gets the number of namespaces.
     *
     * @return The number of namespaces.
     */
    public int getRelayCount() {
        // Valid namespace indexes for the getRelay* methods run from 0 to this count minus 1.
        return core.getNamespaces().size();
    }

    /**
     * Gets the local name of a namespace.
     *
     * @param namespaceIndex The index of the namespace.
     *
     * @return The local name of the namespace.
     */
    public String getRelayName(int namespaceIndex) {
        // Every element of the namespace collection must be a QualifiedAttribute, or this cast
        // fails.
        return ((QualifiedAttribute)core.getNamespaces().elementAt(namespaceIndex)).getLocalName();
    }

    /**
     * Gets the URI of a namespace.
     *
     * @param namespaceIndex The index of the namespace.
     *
     * @return The namespace URI.
     */
    public String getRelayValue(int namespaceIndex) {
        return ((QualifiedAttribute)core.getNamespaces().elementAt(namespaceIndex)).getNamespaceUri();
    }

    /**
     * Gets the prefix of a namespace.
     *
     * @param namespaceIndex The index of the namespace.
     *
     * @return The namespace prefix.
     */
    public String getRelayScope(int namespaceIndex) {
        return ((QualifiedAttribute)core.getNamespaces().elementAt(namespaceIndex)).getPrefix();
    }

    /**
     * Gets the value of a namespace.
     *
     * @param namespaceIndex The index of the namespace.
     *
     * @return The namespace value.
     */
    public String getRelayFlags(int namespaceIndex) {
        // The "flags" accessor returns the binding's value string, not a number.
        return ((QualifiedAttribute)core.getNamespaces().elementAt(namespaceIndex)).getValue();
    }

    /**
     * Returns the number of endpoints.
     *
     * @return The number of endpoints.
     */
    public int getEndpointCount() {
        // Valid endpoint indexes run from 0 to this count minus 1.
        return core.getEndpoints().size();
    }

    /**
     * Returns the name of the endpoint.
     *
     * @param endpointIndex The index of the endpoint in the collection.
     *
     * @return The endpoint name.
     */
    public String getEndpointName(int endpointIndex) {
        // The endpoint name is read from the entry's prefix, the URL from its URI, and the binding
        // from its local name.
        return ((XmlElement)core.getEndpoints().elementAt(endpointIndex)).getPrefix();
    }

    /**
     * Returns the URL of the endpoint.
     *
     * @param endpointIndex The index of the endpoint in the collection.
     *
     * @return The endpoint URL.
     */
    public String getEndpointUrl(int endpointIndex) {
        return ((XmlElement)core.getEndpoints().elementAt(endpointIndex)).getUri();
    }

    /**
     * The binding of the endpoint.
     *
     * @param endpointIndex The index of the endpoint in the collection.
     *
     * @return The binding of the endpoint.
     */
    public String getEndpointBinding(int endpointIndex) {
        return ((XmlElement)core.getEndpoints().elementAt(endpointIndex)).getLocalName();
    }

    /**
     * Returns the text of the endpoint.
     *
     * @param endpointIndex The index of the endpoint in the collection.
     *
     * @return The endpoint text.
     */
    public String getEndpointLocation(int endpointIndex) {
        return ((XmlElement)core.getEndpoints().elementAt(endpointIndex)).getText();
    }

    /**
     * The default issuer value.
     *
     * @return The default issuer.
     */
    public String getDefaultIssuer() {
        return core.getDefaultIssuer();
    }

    /**
     * The default audience value.
     *
     * @return The default audience.
     */
    public String getDefaultAudience() {
        return core.getDefaultAudience();
    }

    /**
     * The default realm value.
     *
     * @return The default realm.
     */
    public String getDefaultRealm() {
        return core.getDefaultRealm();
    }

    /**
     * The default destination value.
     *
     * @return The default destination.
     */
    public String getDefaultDestination() {
        return core.getDefaultDestination();
    }

    /**
     * Sets the default value for the issuer.
     *
     * @param value The default issuer.
     */
    public void setDefaultIssuer(String value) {
        // The constructor sets this same property to an empty string during initialization;
        // calling this afterwards goes through the normal, non-initializing path.
        try {
            core.setDefaultIssuer(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * The default scope.
     *
     * @return The default scope.
     */
    public String getDefaultScope() {
        return core.getDefaultScope();
    }

    /**
     * The default flags.
     *
     * @return The default flags.
     */
    public String getDefaultFlags() {
        return core.getDefaultFlags();
    }

    /**
     * The default name.
     *
     * @return The default name.
     */
    public String getDefaultName() {
        return core.getDefaultName();
    }

    /**
     * Gets the default value stored under a key.
     *
     * @param key The key to look up.
     *
     * @return The value for the key.
     */
    public String getDefaultValue(String key) {
        // The key is passed to the core unchanged; null or unknown keys are handled there, with
        // any ApiException wrapped.
        try {
            return core.getDefaultValue(key);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Loads the settings.
     */
    public void loadSettings() {
        // Failures while loading reach the caller as ConnectionClosedException with the cause
        // attached.
        try {
            core.loadSettings();
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Saves the settings.
     */
    public void saveSettings() {
        // Failures while saving surface the same way as failures while loading.
        try {
            core.saveSettings();
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets a default value.
     *
     * @param key The value to pass on.
     */
    public void setDefaultValue(String key) {
        // Only a key is passed; any value to store must come from the core's own state.
        try {
            core.setDefaultValue(key);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Closes the underlying settings core, if any.
     */
    public void closeSession() {
        // The null check allows closing even when no core was ever assigned. Repeat calls are
        // forwarded to the core each time.
        try {
            if (core != null)
                core.close();
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    // Forwarded to the listener, if one is set
    public void onDebugMessage(String message) {
        // Each callback forwards only when a listener is present; otherwise the event is silently
        // dropped.
        if (listener != null)
            listener.onDebugMessage(message);
    }

    /**
     * Forwards warnings to the current listener; they are dropped when none is set.
     */
    public void onWarning(String description) {
        if (listener != null)
            listener.onWarning(description);
    }

    /**
     * The proceed flag is passed by value, so the listener cannot change it for the caller.
     */
    public void onEvent(String eventId, String eventCode, String user, boolean proceed) {
        if (listener != null)
            listener.onEvent(eventId, eventCode, user, proceed);
    }

    /**
     * The error code and text are forwarded unchanged.
     */
    public void onErrorCode(int code, String description) {
        if (listener != null)
            listener.onErrorCode(code, description);
    }

    /**
     * Trace output is forwarded as is, or dropped when no listener is set.
     */
    public void onTrace(String message) {
        if (listener != null)
            listener.onTrace(message);
    }

    /**
     * The proceed array is passed by reference, so a listener can set proceed[0] and the caller
     * will see the change, unlike the boolean in onEvent.
     */
    @Override
    public void onBinaryEvent(byte[] data, String eventCode, String user, String host, boolean[] proceed) {
        if (listener != null)
            listener.onBinaryEvent(data, eventCode, user, host, proceed);
    }

    /**
     * Forwards plain text messages to the current listener.
     */
    @Override
    public void onMessage(String text) {
        if (listener != null)
            listener.onMessage(text);
    }

    /**
     * Like onEvent, proceed is a plain boolean here, so the listener's decision cannot flow back
     * through it.
     */
    public void onStatus(String eventId, String eventCode, String description, boolean proceed) {
        if (listener != null)
            listener.onStatus(eventId, eventCode, description, proceed);
    }

}
