package WelveVex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * OpenPGP key management.
 */
public class KeyEditor extends AbstractConnectionSetup implements PassphraseProvider
{
    // Key id text last passed to loadKeyring
    private TextBuffer currentKey;

    private KeyRing2 keyringManager;

    // Current key.
    private PgpKey currentKeyRef;

    private TextBuffer listOutput;

    private TextBuffer revokeOutput;

    // ///////////////////////////////////////////
    // Parameters
    private int primaryKeyLength;

    private int subkeyLength;

    private int primaryKeyUsage;

    private int subkeyUsage;

    private TextBuffer signatureHashName;

    private TextBuffer keyEncryptionCipher;

    private TextBuffer publicKeyAlgorithm;

    private TextBuffer subkeyAlgorithm;

    private TextBuffer curveName;

    private TextBuffer subkeyCurveName;

    private int keyValidityDays;

    private int logLevel;

    private boolean importAllKeys;

    private TextBuffer publicKeyringFile;

    private TextBuffer secretKeyringFile;

    private boolean autoSelectHashAlgorithm;

    private boolean createRsaSubkeyForEncrypt;

    private boolean allowEmptyPassword;

    private boolean changeSubkeyPassphrase;

    private int revocationCode;

    private TextBuffer revocationReason;

    private int keySelectionMethod;

    private KeyEditorListener eventListener = null;

    /** Set by the wrapper while it applies its defaults. */
    public boolean initializing = false;

    /**
     * Initialize a new key editor instance.
     *
     * @param listener   Event listener; it is used only if it is a KeyEditorListener.
     * @param settings   Key editor configurations.
     */
    public KeyEditor(Object listener, Object settings)
    {
        // The base constructor runs before any field below exists, so nothing here can be reached
        // from it.
        super(settings);

        currentKey = new TextBuffer();
        keyringManager = new KeyRing2();
        signatureHashName = new TextBuffer();
        keyEncryptionCipher = new TextBuffer();
        publicKeyAlgorithm = new TextBuffer();
        subkeyAlgorithm = new TextBuffer();
        curveName = new TextBuffer();
        subkeyCurveName = new TextBuffer();
        listOutput = new TextBuffer();
        revokeOutput = new TextBuffer();
        publicKeyringFile = new TextBuffer();
        secretKeyringFile = new TextBuffer();
        revocationReason = new TextBuffer();

        // Any other listener type is ignored. eventListener then stays null and every notify and
        // report method drops its event.
        if (listener instanceof KeyEditorListener)
        {
            eventListener = (KeyEditorListener)listener;
        }

        // Defaults are applied before the key objects are wired, so option values are in place
        // before the first key exists.
        resetDefaults();
        keyringManager.setListener(this);

        // The editor is its own user id monitor and passphrase provider. Callbacks from the key
        // come back into this instance.
        currentKeyRef = new PgpKey();
        currentKeyRef.setUserIdSetMonitor(this);
        currentKeyRef.setPassphraseProvider((PassphraseProvider)this);

        // Set after resetDefaults, which does not touch keySelectionMethod. The initial value is
        // 2.
        keySelectionMethod = 2;
    }

    // ///////////////////////////////////////
    // Accessors

    /**
     * Get the current key.
     */
    public PgpKey getCurrentKey()
    {
        return currentKeyRef;
    }


    /**
     * Set the current key. A null key is replaced by a new empty key.
     */
    public void setCurrentKey(PgpKey key)
    {
        // After this line currentKeyRef is never null. Passing null installs a fresh empty PgpKey
        // instead.
        currentKeyRef = key != null ? key : new PgpKey();
        // Every key made current gets the same monitor and provider wiring. Keys set by other
        // paths would not report back here.
        currentKeyRef.setUserIdSetMonitor(this);
        currentKeyRef.setPassphraseProvider((PassphraseProvider)this);
    }


    /**
     * Get the previously set key id text.
     */
    public String getKeyIdText()
    {
        return currentKey.getString();
    }


    /**
     * Switch to keyring access mode and specify a search key id.
     *
     * @param keyIdOrNull The key id to search in the keyring. The keyring files will be read according to the
     *                    PublicKeyringFile and SecretKeyringFile options.
     */
    public void loadKeyring(String keyIdOrNull)
    {
        // The previous keyring is dropped first, even if the load below fails.
        keyringManager.clearKeys();

        // With no key id and both file options still at their defaults, no file is read and the
        // current key becomes an empty key.
        if (PgpUtil.isEmpty(keyIdOrNull) && publicKeyringFile.equals("pubring.gpg") && secretKeyringFile.equals("secring.gpg"))
        {
            setCurrentKey((PgpKey)null);
        }
        else
        {
            keyringManager.loadKeyring(keyIdOrNull, publicKeyringFile.getString(), secretKeyringFile.getString());
            // "*" selects whichever key findKey returns for a wildcard as the new current key.
            setCurrentKey(keyringManager.findKey("*"));
        }
        // Recorded only after a successful load. If the load throws, the previous id text is kept.
        currentKey.setString(keyIdOrNull);
    }


    /**
     * Switch to keyring access mode using keyring data.
     *
     * @param publicKeyring      Public keyring. Can be empty.
     * @param publicKeyringSize  Data size of the public keyring.
     * @param secretKeyring      Secret keyring. Can be empty.
     * @param secretKeyringSize  Data size of the secret keyring.
     */
    public void loadKeyringBytes(byte[] publicKeyring, int publicKeyringSize, byte[] secretKeyring, int secretKeyringSize)
    {
        keyringManager.clearKeys();
        // Byte-based loading has no key id, so the stored id text is cleared.
        currentKey.clear();

        // When both sizes are zero the arrays are never read, so they may be empty.
        if (publicKeyringSize == 0 && secretKeyringSize == 0)
        {
            setCurrentKey((PgpKey)null);
        }
        else
        {
            keyringManager.loadKeysFromBytes(publicKeyring, publicKeyringSize, secretKeyring, secretKeyringSize);
            setCurrentKey(keyringManager.findKey("*"));
        }
    }


    /**
     * Get a numeric code indicating the way to compare keys.
     */
    public int getKeySelectionMethod()
    {
        return keySelectionMethod;
    }


    /**
     * Set a numeric code indicating the way to compare keys.
     */
    public void setKeySelectionMethod(int keySelectionMethod)
    {
        this.keySelectionMethod = keySelectionMethod;
    }


    /**
     * Get the usage flags of the current key.
     */
    public int getCurrentKeyUsageFlags()
    {
        return currentKeyRef.getSubkeyCount();
    }


    // ///////////////////////////////////////
    // Commands

    /**
     * Enumerate keys in the keyring.
     *
     * @return The enumerated keys.
     */
    public String listKeys()
    {
        return dispatchCommand(0, null);
    }


    /**
     * Import a key file into the keyring files.
     *
     * @param currentKeyUserId Path of the key file to import.
     */
    public void importKeys(String currentKeyUserId)
    {
        dispatchCommand(1, new Object[] {currentKeyUserId});
    }


    /**
     * Import a key from the keyring files and make it the current key.
     *
     * @param currentKeyUserId   User id of current key used for searching in the keyring file.
     * @param currentKeyPassword Passphrase of the current key.
     */
    public void loadKeyWithPassphrase(String currentKeyUserId, String currentKeyPassword)
    {
        dispatchCommand(2, new Object[] {currentKeyUserId, currentKeyPassword});
    }


    /**
     * Load a key into current session.
     *
     * @param keyBytes           The key data.
     * @param currentKeyPassword Current key passphrase.
     */
    public void loadKeyFromBytesWithPassphrase(byte[] keyBytes, String currentKeyPassword)
    {
        // keyBytes must not be null, and its whole length is imported.
        int keyBytesSize = keyBytes.length;
        dispatchCommand(16, new Object[] {keyBytes, Integer.valueOf(keyBytesSize), currentKeyPassword});
    }


    /**
     * Remove a single key from the keyring.
     *
     * @param currentKeyUserId User id or key id of the key to remove.
     */
    public void removeKey(String currentKeyUserId)
    {
        dispatchCommand(3, new Object[] {currentKeyUserId});
    }


    /**
     * Create a new key pair.
     *
     * @param currentKeyUserId   Current key user id.
     * @param currentKeyPassword Current key passphrase.
     */
    public void createKey(String currentKeyUserId, String currentKeyPassword)
    {
        dispatchCommand(4, new Object[] {currentKeyUserId, currentKeyPassword});
    }


    /**
     * Add a subkey to current key.
     */
    public void addSubkey()
    {
        dispatchCommand(19, null);
    }


    /**
     * Enter keyring mode and load a key file.
     *
     * @param path The full path of the key file to import, i.e. /usr/local/tmp/key.asc.
     */
    public void loadKeyFile(String path)
    {
        dispatchCommand(14, new Object[] {path});
    }


    /**
     * Load a keyring into current session.
     *
     * @param publicKeyring      The public keyring bytes.
     * @param secretKeyring      The secret keyring bytes.
     */
    public void importKeysFromBytes(byte[] publicKeyring, byte[] secretKeyring)
    {
        // Neither array may be null. The full length of each is used.
        int secretKeyringSize = secretKeyring.length;
        int publicKeyringSize = publicKeyring.length;
        dispatchCommand(20, new Object[] {publicKeyring, Integer.valueOf(publicKeyringSize), secretKeyring,
            Integer.valueOf(secretKeyringSize)});
    }


    /**
     * Add a user id to current key.
     *
     * @param currentKeyUserId The user id to add.
     */
    public void addUserId(String currentKeyUserId)
    {
        dispatchCommand(5, new Object[] {currentKeyUserId});
    }


    /**
     * Export current secret key to a file.
     *
     * @param path        The full path of the file to save to, i.e. /usr/local/tmp/key.asc.
     * @param enableArmor If true, the key data will be encoded in ASCII armored format, otherwise in raw mode.
     */
    public void exportSecretKey(String path, boolean enableArmor)
    {
        dispatchCommand(6, new Object[] {path, Boolean.valueOf(enableArmor)});
    }


    /**
     * Sign the user id of current key by the specified issuer key.
     *
     * @param currentKeyUserId Current key user id to be signed.
     * @param issuerKeyId      Issuer key id.
     */
    public void signUserId(String currentKeyUserId, String issuerKeyId)
    {
        dispatchCommand(7, new Object[] {currentKeyUserId, issuerKeyId});
    }


    /**
     * Set current key expiration time.
     *
     * @param expirationDays In days.
     */
    public void setKeyExpiry(int expirationDays)
    {
        dispatchCommand(8, new Object[] {Integer.valueOf(expirationDays)});
    }


    /**
     * Change the passphrase of current key.
     *
     * @param newPassword New password.
     */
    public void setKeyPassphrase(String newPassword)
    {
        dispatchCommand(9, new Object[] {newPassword});
    }


    /**
     * Export current public key to a file.
     *
     * @param path        The full path of the file to save to, i.e. /usr/local/tmp/key.asc.
     * @param enableArmor If true, the key data will be encoded in ASCII armored format, otherwise in raw mode.
     */
    public void exportPublicKey(String path, boolean enableArmor)
    {
        dispatchCommand(10, new Object[] {path, Boolean.valueOf(enableArmor)});
    }


    /**
     * List signature packets of current key.
     *
     * @return The listed signatures.
     */
    public String listSignatures()
    {
        return dispatchCommand(11, null);
    }


    /**
     * List subkey packets of current key.
     *
     * @return The listed subkeys.
     */
    public String listSubkeys()
    {
        return dispatchCommand(12, null);
    }


    /**
     * Check if the passphrase is correct for current key.
     */
    public boolean verifyPassphrase(String currentKeyPassword)
    {
        // checkPassphrase returns "TRUE" on success and "" otherwise, so any non-empty result
        // means the passphrase was verified.
        return dispatchCommand(15, new Object[] {currentKeyPassword}).length() > 0;
    }


    /**
     * Revoke a key by the current key.
     *
     * @param currentKeyUserId Key id of the key to revoke.
     * @return Armored revocation data.
     */
    public String revokeKey(String currentKeyUserId)
    {
        return dispatchCommand(17, new Object[] {currentKeyUserId});
    }


    /**
     * Add a designated revoker to current key.
     */
    public void addRevoker(String currentKeyUserId)
    {
        dispatchCommand(18, new Object[] {currentKeyUserId});
    }


    /**
     * Reset the current key, key id, keyring and internal results.
     */
    public void resetKeyring()
    {
        dispatchCommand(13, null);
    }


    /**
     * Apply an option.
     *
     * @param r Option request. Property names are used as request names.
     * @return Option value if passed in valueless request.
     */
    @Override
    protected String applyOption(PropertyRequest r) throws ApiException
    {
        // Each option either returns its current value for a valueless request or stores the given
        // value. A stored value falls through and returns "".
        if (r.matchesName("PublicKeyLength"))
        {
            if (r.isValueless())
            {
                return "" + primaryKeyLength;
            }

            primaryKeyLength = r.getIntegerValue();
        }

        else if (r.matchesName("DSAPublicSubKeyLength"))
        {
            if (r.isValueless())
            {
                return "" + subkeyLength;
            }

            subkeyLength = r.getIntegerValue();
        }

        else if (r.matchesName("KeyUsage"))
        {
            if (r.isValueless())
            {
                return "" + primaryKeyUsage;
            }

            primaryKeyUsage = r.getIntegerValue();
        }

        else if (r.matchesName("SubkeyUsage"))
        {
            if (r.isValueless())
            {
                return "" + subkeyUsage;
            }

            subkeyUsage = r.getIntegerValue();
        }

        else if (r.isValueless() && r.matchesName("CurrentKeyPrimaryKeyUsageFlags"))
        {
            return "" + getCurrentKeyUsageFlags();
        }

        else if (r.matchesName("PublicKeySignatureHashAlgorithm"))
        {
            if (r.isValueless())
            {
                return signatureHashName.getString();
            }

            signatureHashName.setString(r.getValue());
        }

        else if (r.matchesName("KeyEncryptionAlgorithm"))
        {
            if (r.isValueless())
            {
                return keyEncryptionCipher.getString();
            }

            keyEncryptionCipher.setString(r.getValue());
        }

        else if (r.matchesName("PublicKeyAlgorithm"))
        {
            if (r.isValueless())
            {
                return publicKeyAlgorithm.getString();
            }

            publicKeyAlgorithm.setString(r.getValue());
        }

        else if (r.matchesName("SubKeyAlgorithm"))
        {
            if (r.isValueless())
            {
                return subkeyAlgorithm.getString();
            }

            subkeyAlgorithm.setString(r.getValue());
        }

        else if (r.matchesName("Curve"))
        {
            if (r.isValueless())
            {
                return curveName.getString();
            }

            curveName.setString(r.getValue());
        }

        else if (r.matchesName("SubkeyCurve"))
        {
            if (r.isValueless())
            {
                return subkeyCurveName.getString();
            }

            subkeyCurveName.setString(r.getValue());
        }

        else if (r.matchesName("KeyValidityTime"))
        {
            if (r.isValueless())
            {
                return "" + keyValidityDays;
            }

            keyValidityDays = r.getIntegerValue();
        }

        else if (r.matchesName("RawKeyData") && r.isValueless())
        {
            TextBuffer tempBuffer = new TextBuffer();
            dumpState(tempBuffer);
            return tempBuffer.getString();
        }

        else if (r.matchesName("ImportAllKeys"))
        {
            if (r.isValueless())
            {
                return "" + importAllKeys;
            }

            importAllKeys = r.getBooleanValue();
        }

        else if (r.matchesName("PublicKeyringFile"))
        {
            if (r.isValueless())
            {
                return publicKeyringFile.getString();
            }

            publicKeyringFile.setString(r.getValue());
        }

        else if (r.matchesName("SecretKeyringFile"))
        {
            if (r.isValueless())
            {
                return secretKeyringFile.getString();
            }

            secretKeyringFile.setString(r.getValue());
        }

        else if (r.matchesName("VersionHeader"))
        {
            // The version header lives in static PgpUtil state, so a setting here affects every
            // instance.
            if (r.isValueless())
            {
                return PgpUtil.getVersion();
            }

            PgpUtil.appendVersion(r.getValue());
        }

        else if (r.matchesName("KeyIdLength"))
        {
            if (r.isValueless())
            {
                return "" + PgpUtil.trimFactor;
            }

            // Only 8 is kept as given. Any other value, 0 or 16 for example, becomes 4. This field
            // is static and shared.
            PgpUtil.trimFactor = (r.getIntegerValue() == 8) ? 8 : 4;
        }

        else if (r.matchesName("KeyPreferredSymmetricAlgorithms") && r.isValueless())
        {
            TextBuffer tempBuffer = new TextBuffer();
            getCurrentKey().writeSubkeyInfo(tempBuffer);
            return PgpUtil.formatAlgorithmList(11, tempBuffer.getBytes());
        }

        else if (r.matchesName("KeyPreferredHashAlgorithms") && r.isValueless())
        {
            TextBuffer tempBuffer = new TextBuffer();
            getCurrentKey().writeUserAttributes(tempBuffer);
            return PgpUtil.formatAlgorithmList(21, tempBuffer.getBytes());
        }

        else if (r.matchesName("KeyPreferredCompressionAlgorithms") && r.isValueless())
        {
            TextBuffer tempBuffer = new TextBuffer();
            getCurrentKey().writeRevocationKeys(tempBuffer);
            return PgpUtil.formatAlgorithmList(22, tempBuffer.getBytes());
        }

        else if (r.matchesName("LogLevel"))
        {
            if (r.isValueless())
            {
                return "" + logLevel;
            }

            logLevel = r.getIntegerValue();
        }

        else if (r.matchesName("PreferredSymmetricAlgorithms"))
        {
            byte[] tempBytes;

            // The three Preferred*Algorithms options read and write static PgpUtil buffers
            // through mode-8 string encoding. The bytes are not held per instance.
            if (r.isValueless())
            {
                tempBytes = StringUtil.encodeBytesMode(8, PgpUtil.getSalt());
                return StringUtil.bytesToString(tempBytes);
            }

            tempBytes = StringUtil.transformBytes(8, StringUtil.stringToPlatformBytes(r.getValue()));
            PgpUtil.appendSalt(tempBytes, tempBytes.length);
        }

        else if (r.matchesName("PreferredHashAlgorithms"))
        {
            byte[] tempBytes;

            if (r.isValueless())
            {
                tempBytes = StringUtil.encodeBytesMode(8, PgpUtil.getIv());
                return StringUtil.bytesToString(tempBytes);
            }

            tempBytes = StringUtil.transformBytes(8, StringUtil.stringToPlatformBytes(r.getValue()));
            PgpUtil.appendIv(tempBytes, tempBytes.length);
        }

        else if (r.matchesName("PreferredCompressionAlgorithms"))
        {
            byte[] tempBytes;

            if (r.isValueless())
            {
                tempBytes = StringUtil.encodeBytesMode(8, PgpUtil.getPadding());
                return StringUtil.bytesToString(tempBytes);
            }

            tempBytes = StringUtil.transformBytes(8, StringUtil.stringToPlatformBytes(r.getValue()));
            PgpUtil.appendPadding(tempBytes, tempBytes.length);
        }

        else if (r.matchesName("AutoSelectDSASignatureHashAlgorithm") || r.matchesName("EnsureValidDSASignatureHashAlgorithm"))
        {
            if (r.isValueless())
            {
                return "" + autoSelectHashAlgorithm;
            }

            autoSelectHashAlgorithm = r.getBooleanValue();
        }

        else if (r.matchesName("CreateRsaSubkeyForEncrypt"))
        {
            if (r.isValueless())
            {
                return "" + createRsaSubkeyForEncrypt;
            }

            createRsaSubkeyForEncrypt = r.getBooleanValue();
        }

        else if (r.matchesName("AllowEmptyPassword"))
        {
            if (r.isValueless())
            {
                return "" + allowEmptyPassword;
            }

            allowEmptyPassword = r.getBooleanValue();
        }

        else if (r.matchesName("ChangeSubkeyPassphrase"))
        {
            if (r.isValueless())
            {
                return "" + changeSubkeyPassphrase;
            }

            changeSubkeyPassphrase = r.getBooleanValue();
        }

        else if (r.matchesName("Revoker") && r.isValueless())
        {
            return getCurrentKey().getEncryptedSecretKey();
        }

        else if (r.matchesName("RevocationCode"))
        {
            if (r.isValueless())
            {
                return "" + getCurrentKey().getPacketCount();
            }

            revocationCode = r.getIntegerValue();
        }

        else if (r.matchesName("RevocationReason"))
        {
            if (r.isValueless())
            {
                return getCurrentKey().getSecretKeyDump();
            }

            revocationReason.setString(r.getValue());
        }

        else if (r.matchesName("UseFipsCompliantAlgorithms"))
        {
            if (r.isValueless())
            {
                return "" + PgpUtil.isFipsEnabled();
            }

            // The FIPS flag is global to PgpUtil, not per editor.
            PgpUtil.setFipsEnabled(r.getBooleanValue());

            if (PgpUtil.isFipsEnabled())
            {
                // Only the default cipher name "CAST5" (matched case-insensitively) is replaced.
                // Turning FIPS off later does not restore it.
                if (keyEncryptionCipher.equalsIgnoreCase("CAST5"))
                {
                    // Use AES instead.
                    keyEncryptionCipher.setString("AES128");
                }
            }
        }

        else if (r.matchesName("ContinueOnInvalidKey"))
        {
            // This option maps onto the keyring manager's modified flag.
            if (r.isValueless())
            {
                return "" + keyringManager.isModified();
            }

            keyringManager.setModified(r.getBooleanValue());
        }

        else if (r.matchesName("KeySelectionMethod"))
        {
            if (r.isValueless())
            {
                return "" + getKeySelectionMethod();
            }

            setKeySelectionMethod(r.getIntegerValue());
        }

        else
        {
            // Unknown names and value-carrying read-only names go to the base class.
            return super.applyOption(r);
        }

        return "";
    }


    /**
     * Execute a sub command according to the command id. Errors are reported and rethrown.
     */
    private String dispatchCommand(int commandId, Object[] args) throws ApiException
    {
        // A single entry point for all commands, so every ApiException is logged and reported once
        // before it leaves this class.
        String returnValue = "";
        ApiException exceptionHandle = null;

        try
        {
            // An unknown command id does nothing and returns "".
            switch (commandId)
            {
            case 0:
                returnValue = listKeysToOutput();
                break;

            case 1:
                importKeyringFile((String)args[0]);
                break;

            case 2:
                loadKeyWithPassphraseInternal((String)args[0], (String)args[1]);
                break;

            case 3:
                removeKeyById((String)args[0]);
                break;

            case 4:
                createKeyPair((String)args[0], (String)args[1]);
                break;

            case 5:
                appendUserId((String)args[0]);
                break;

            case 6:
                writeSecretKey((String)args[0], ((Boolean)args[1]).booleanValue());
                break;

            case 7:
                signUserIdInternal((String)args[0], (String)args[1]);
                break;

            case 8:
                setKeyExpiryInternal(((Integer)args[0]).intValue());
                break;

            case 9:
                setKeyPassphraseInternal((String)args[0]);
                break;

            case 10:
                writePublicKey((String)args[0], ((Boolean)args[1]).booleanValue());
                break;

            case 11:
                returnValue = listSignaturesInternal();
                break;

            case 12:
                returnValue = listSubkeysInternal();
                break;

            case 13:
                resetState();
                break;

            case 14:
                loadKeyring((String)args[0]);
                break;

            case 15:
                returnValue = checkPassphrase((String)args[0]);
                break;

            case 16:
                loadKeyFromBytes((byte[])args[0], ((Integer)args[1]).intValue(), (String)args[2]);
                break;

            case 17:
                returnValue = revokeKeyInternal((String)args[0]);
                break;

            case 18:
                addRevokerInternal((String)args[0]);
                break;

            case 19:
                addSubkeyToCurrent();
                break;

            case 20:
                loadKeyringBytes((byte[])args[0], ((Integer)args[1]).intValue(), (byte[])args[2], ((Integer)args[3]).intValue());
                break;
            }
        }

        catch (ApiException ex)
        {
            // Log errors.
            exceptionHandle = ex;
        }

        finally
        {
            // The logging happens in finally and the same exception is rethrown. Only ApiException
            // is logged this way; other exceptions pass through unlogged.
            if (exceptionHandle != null)
            {
                logError(exceptionHandle.getErrorCode(), exceptionHandle.getMessage());
                throw exceptionHandle;
            }
        }

        return returnValue;
    }


    /**
     * List keys of the current keyring.
     */
    private String listKeysToOutput()
    {
        // listOutput is cleared first, so the result holds only rows appended by logKeyFound
        // during this loop.
        listOutput.clear();
        setDatabase("Listing keys from current keyring");

        TextBuffer statusText = new TextBuffer();
        TextBuffer keyIdText = new TextBuffer();
        TextBuffer keyFingerprint = new TextBuffer();

        Vector publicKey = keyringManager.getKeys();

        for (int i = 0; i < publicKey.size(); i++)
        {
            PgpKey key = (PgpKey)publicKey.get(i);

            statusText.clear();
            keyIdText.clear();
            keyFingerprint.clear();

            key.writeTrustInfo(statusText);
            key.writePublicKeyExport(keyIdText);
            key.writeKeyDescription(keyFingerprint);
            logKeyFound(statusText.getString(), keyIdText.getString(), keyFingerprint.getString(), key.hasSecretKey(), key.getAlgorithmName(), key.getKeyLength(), key.getKeyName());
            // The key description is emitted only at log level 2 or higher.
            attachSession(key, true, true);
        }

        setDatabase("Finished key listing");
        return listOutput.getString();
    }


    /**
     * Import a single keyring file.
     *
     * @param path The full path of the file to import.
     */
    private void importKeyringFile(String path)
    {
        keyringManager.saveKeyring(path, publicKeyringFile.getString(), secretKeyringFile.getString());
    }


    /**
     * Load the current key from the keyring files.
     */
    private void loadKeyWithPassphraseInternal(String userId, String passphrase)
    {
        // The buffer is passed to importKey, and the key is then looked up by whatever text the
        // buffer holds after that call.
        TextBuffer passphraseBuffer = new TextBuffer();
        passphraseBuffer.setString(passphrase);

        keyringManager.importKey(userId, publicKeyringFile.getString(), secretKeyringFile.getString(), passphraseBuffer, importAllKeys);
        setCurrentKey(keyringManager.findKey(passphraseBuffer.getString()));

        // Always true here, since setCurrentKey never leaves the field null.
        if (currentKeyRef != null)
        {
            setCharset("Current key:");
            attachSession(currentKeyRef, true, true);
        }
    }


    /**
     * Load a key to session.
     *
     * @param keyData The key data to import.
     * @param size    The data length to be imported.
     * @param passphrase The passphrase to be verified.
     */
    private void loadKeyFromBytes(byte[] keyData, int size, String passphrase)
    {
        TextBuffer passphraseBuffer = new TextBuffer();
        passphraseBuffer.setString(passphrase);

        keyringManager.importKeyFromData(keyData, size, passphraseBuffer, importAllKeys);
        setCurrentKey(keyringManager.findKey(passphraseBuffer.getString()));

        if (currentKeyRef != null)
        {
            setCharset("Current key:");
            attachSession(currentKeyRef, true, true);
        }
    }


    /**
     * Remove a key from keyring.
     *
     * @param userId Current key user id or id string.
     */
    private void removeKeyById(String userId)
    {
        // Computed before deleteKey, because after deletion the current key can no longer be
        // matched against the id.
        int isDeletingCurrentKey = 0;

        if (currentKeyRef != null)
        {
            isDeletingCurrentKey = (currentKeyRef.hasUserId(userId) || currentKeyRef.hasRevocationCert(userId)) ? 1 : 0;
        }

        keyringManager.deleteKey(userId);

        // Only when the current key matched is it replaced with the findKey("*") result. Otherwise
        // it stays current.
        if (isDeletingCurrentKey != 0)
        {
            setCurrentKey(keyringManager.findKey("*"));
        }
    }


    /**
     * Create a new key.
     */
    private void createKeyPair(String userId, String passphrase)
    {
        TextBuffer préférésHashAlgorithmName = new TextBuffer();
        setDatabase("Starting to create key");
        // Starts from the configured hash name. Auto selection below may replace it for this key
        // only, leaving signatureHashName unchanged.
        préférésHashAlgorithmName.copyFrom(signatureHashName);

        if (autoSelectHashAlgorithm)
        {
            // Key size used to pick the hash. For example, RSA 1024 gives 160, RSA 2048 or more
            // gives 256, and for algorithm values 19 or 22 the curve's bit size is used.
            int keySize = 160;
            byte publicKeyAlgorithmValue = PgpUtil.parsePublicKeyAlgorithm(publicKeyAlgorithm.getString());

            if (publicKeyAlgorithmValue == 19 || publicKeyAlgorithmValue == 22)
            {
                keySize = PgpUtil.getEccKeyBits(PgpUtil.validateCurve(publicKeyAlgorithmValue, curveName.getString()));
            }
            else
            {
                if (primaryKeyLength >= 2048)
                {
                    keySize = 256;
                }
            }

            préférésHashAlgorithmName.setString(PgpUtil.getHashName(PgpUtil.selectHashAlgorithm(
                    publicKeyAlgorithm.getString(), keySize, PgpUtil.parseHashAlgorithm(préférésHashAlgorithmName.getString()))));

            // The change is logged only when the chosen hash differs from the configured one,
            // compared case-insensitively.
            if (!préférésHashAlgorithmName.equalsIgnoreCase(signatureHashName.getString()))
            {
                TextBuffer logBuffer = new TextBuffer();
                logBuffer.setString("Auto change signature hash algorithm to \"");
                logBuffer.append(préférésHashAlgorithmName.getString());
                logBuffer.append("\"");
                setDatabase(logBuffer.getString());
            }
        }

        // A subkeyLength of 0 or less means the subkey uses primaryKeyLength. With the defaults
        // that is 1024. Validity is converted from days to seconds.
        setCurrentKey(
            keyringManager.createKey(
                userId,
                passphrase,
                primaryKeyLength,
                (subkeyLength > 0) ? subkeyLength
                                   : primaryKeyLength,
                primaryKeyUsage,
                préférésHashAlgorithmName.getString(),
                keyEncryptionCipher.getString(),
                publicKeyAlgorithm.getString(),
                curveName.getString(),
                subkeyAlgorithm.getString(),
                subkeyCurveName.getString(),
                subkeyUsage,
                PgpUtil.daysToSeconds(keyValidityDays),
                createRsaSubkeyForEncrypt,
                allowEmptyPassword));
    }


    /**
     * Add a subkey to current key.
     */
    private void addSubkeyToCurrent()
    {
        TextBuffer préférésHashAlgorithmName = new TextBuffer();
        // This buffer is also handed to selectSignatureHash, which may overwrite it with its own
        // log or error text.
        préférésHashAlgorithmName.setString("Adding subkey to current key.");
        setDatabase(préférésHashAlgorithmName.getString());

        // Checks run in this order: empty key, then missing secret key, then hash support. The
        // first failure decides the error code.
        if (currentKeyRef == null)
        {
            throw new ApiException(114, "The key is empty.");
        }

        if (!currentKeyRef.hasSecretKey())
        {
            throw new ApiException(114, "The secret key is not available in the current key.");
        }

        // Throws 126 if the resolved hash is not allowed by the global options.
        byte hashAlgorithmValue = selectSignatureHash(préférésHashAlgorithmName);
        currentKeyRef.addSubkey(
            subkeyAlgorithm.getString(),
            subkeyCurveName.getString(),
            (subkeyLength > 0) ? subkeyLength
                               : primaryKeyLength,
            subkeyUsage,
            PgpUtil.daysToSeconds(keyValidityDays),
            hashAlgorithmValue);
    }


    /**
     * Add a user id to current key.
     */
    private void appendUserId(String userId)
    {
        TextBuffer préférésHashAlgorithmName = new TextBuffer();
        préférésHashAlgorithmName.setString("Adding user id \"");
        préférésHashAlgorithmName.append(userId);
        préférésHashAlgorithmName.append("\" to current key");
        setDatabase(préférésHashAlgorithmName.getString());

        if (currentKeyRef == null)
        {
            throw new ApiException(114, "The key is empty.");
        }
        else if (!currentKeyRef.hasSecretKey())
        {
            throw new ApiException(114, "The secret key is not available in the current key.");
        }

        // The hash is resolved before the user id is validated, so an unsupported hash is reported
        // ahead of an invalid user id.
        byte hashAlgorithmValue = selectSignatureHash(préférésHashAlgorithmName);

        if (!PgpUtil.isValidUserId(userId))
        {
            throw new ApiException(121, PgpUtil.getErrorMessage(121));
        }

        // The new user id is signed with the resolved hash.
        currentKeyRef.setUserIdPrimary(userId, hashAlgorithmValue);
        setCharset("Current key:");
        attachSession(currentKeyRef, true, true);
        setDatabase("The user id is added to current key");
    }


    /**
     * Write the current secret key to a file.
     *
     * @param path The output file path.
     */
    private void writeSecretKey(String path, boolean armoredForm)
    {
        TextBuffer préférésHashAlgorithmName = new TextBuffer();
        préférésHashAlgorithmName.setString("Exporting current secret key to \"");
        préférésHashAlgorithmName.append(path);
        préférésHashAlgorithmName.append("\" ");
        préférésHashAlgorithmName.append(armoredForm ? "with" : "without");
        préférésHashAlgorithmName.append(" ASCII armor");
        setDatabase(préférésHashAlgorithmName.getString());

        if (currentKeyRef == null)
        {
            throw new ApiException(114, "The key is empty.");
        }

        if (!currentKeyRef.hasSecretKey())
        {
            throw new ApiException(114, "The secret key is not available in the current key.");
        }

        TextBuffer outputBuffer = new TextBuffer();
        setCharset("Exporting current key");
        // Only the secret key packet is written. The armor type passed below is 2 for secret keys
        // and 1 for public keys.
        KeyRing.writeKeyRing(currentKeyRef.getSecretKeyPacket(), outputBuffer);
        attachSession(currentKeyRef, true, true);

        if (armoredForm)
        {
            TextBuffer armoredBuffer = new TextBuffer();
            setCharset("Starting ASCII armor encoding");
            ArmorCodec.encode(armoredBuffer, outputBuffer.getBytes(), outputBuffer.length(), 2);
            // The armored text replaces the raw bytes, so the file gets one form, never both.
            outputBuffer.copyFrom(armoredBuffer);
            setCharset("Finished ASCII armor encoding");
        }

        writeFile(path, outputBuffer);
        setDatabase("Finished exporting secret key");
    }


    /**
     * Sign the user id of current key.
     *
     * @param userId         User id.
     * @param issuerKeyId Issuer key id. The corresponding key must be available in the accessible keyring.
     */
    private void signUserIdInternal(String userId, String issuerKeyId)
    {
        TextBuffer préférésHashAlgorithmName = new TextBuffer();
        préférésHashAlgorithmName.setString("Signing user id \"");
        préférésHashAlgorithmName.append(userId);
        préférésHashAlgorithmName.append("\" of current key by key \"");
        préférésHashAlgorithmName.append(issuerKeyId);
        préférésHashAlgorithmName.append("\"");
        setDatabase(préférésHashAlgorithmName.getString());

        if (currentKeyRef == null)
        {
            throw new ApiException(114, "The key is empty.");
        }

        TextBuffer searchText = new TextBuffer();
        byte hashAlgorithmValue = selectSignatureHash(préférésHashAlgorithmName);
        searchText.setString(userId);

        // "*" bypasses the existence check and stands for all user ids. Any other id must exist on
        // the current key.
        if (!(searchText.contentEquals("*") || currentKeyRef.hasUserId(userId)))
        {
            throw new ApiException(114, "The UserId does not exist in the current key.");
        }

        PgpKey issuerKey = keyringManager.findKey(issuerKeyId);

        // The issuer must be found in the loaded keyring and must hold a secret key to sign.
        if (issuerKey == null || !issuerKey.hasSecretKey())
        {
            throw new ApiException(114, "The secret key is not available in the issuer key.");
        }

        setCharset("Issuer key:");
        attachSession(issuerKey, true, true);
        // Wiring the issuer routes its passphrase requests and user id events through this editor.
        issuerKey.setUserIdSetMonitor(this);
        issuerKey.setPassphraseProvider((PassphraseProvider)this);

        currentKeyRef.signUserIdentity(userId, issuerKey, hashAlgorithmValue, keySelectionMethod);
        setCharset("Current key:");
        attachSession(currentKeyRef, true, true);
        setDatabase("Finished signing user id");
    }


    /**
     * Set current key expiration time.
     *
     * @param expirationDays The expiry in days.
     */
    private void setKeyExpiryInternal(int expirationDays)
    {
        if (currentKeyRef == null)
        {
            throw new ApiException(114, "The key is empty.");
        }

        if (!currentKeyRef.hasSecretKey())
        {
            throw new ApiException(114, "The secret key is not available in the current key.");
        }

        currentKeyRef.setExpirationTime(PgpUtil.daysToSeconds(expirationDays));
        setCharset("Current key:");
        attachSession(currentKeyRef, true, true);
    }


    /**
     * Set current key passphrase.
     *
     * @param passphrase The new passphrase text.
     */
    private void setKeyPassphraseInternal(String passphrase)
    {
        // Checked before the key state, so an empty passphrase is rejected with 122 even when no
        // key is loaded.
        if (!allowEmptyPassword && PgpUtil.isEmpty(passphrase))
        {
            throw new ApiException(122, PgpUtil.getErrorMessage(122));
        }

        if (currentKeyRef == null)
        {
            throw new ApiException(114, "The key is empty.");
        }

        if (!currentKeyRef.hasSecretKey())
        {
            throw new ApiException(114, "The secret key is not available in the current key.");
        }

        // Subkey passphrases change too only when ChangeSubkeyPassphrase is set.
        currentKeyRef.changePassphrase(passphrase, changeSubkeyPassphrase);
    }


    /**
     * Write the current public key to a file.
     *
     * @param path The output file path.
     */
    private void writePublicKey(String path, boolean armored)
    {
        TextBuffer préférésHashAlgorithmName = new TextBuffer();
        préférésHashAlgorithmName.setString("Exporting current public key to \"");
        préférésHashAlgorithmName.append(path);
        préférésHashAlgorithmName.append("\" ");
        préférésHashAlgorithmName.append(armored ? "with" : "without");
        préférésHashAlgorithmName.append(" ASCII armor");
        setDatabase(préférésHashAlgorithmName.getString());

        // A key with only a secret part still passes, because the public key packet is exported
        // from it.
        if (currentKeyRef == null || !(currentKeyRef.hasPublicKey() || currentKeyRef.hasSecretKey()))
        {
            throw new ApiException(114, "The key is empty.");
        }

        TextBuffer outputBuffer = new TextBuffer();

        setCharset("Exporting current key");
        KeyRing.writeKeyRing(currentKeyRef.getPublicKeyPacket(), outputBuffer);
        attachSession(currentKeyRef, true, true);

        if (armored)
        {
            TextBuffer armoredBuffer = new TextBuffer();
            setCharset("Starting ASCII armor encoding");
            ArmorCodec.encode(armoredBuffer, outputBuffer.getBytes(), outputBuffer.length(), 1);
            outputBuffer.copyFrom(armoredBuffer);
            setCharset("Finished ASCII armor encoding");
        }

        writeFile(path, outputBuffer);
        setDatabase("Finished exporting public key");
    }


    /**
     * List signatures of current key.
     *
     * @return Listed signatures.
     */
    private String listSignaturesInternal()
    {
        setDatabase("Listing signatures of current key");

        if (currentKeyRef == null || !(currentKeyRef.hasPublicKey() || currentKeyRef.hasSecretKey()))
        {
            throw new ApiException(114, "The key is empty.");
        }

        listOutput.clear();
        setCharset("Current key:");
        attachSession(currentKeyRef, true, true);
        // Rows reach listOutput through the callbacks this call triggers, which is why the buffer
        // is cleared before it.
        currentKeyRef.notifyKeyChanges();
        setDatabase("Finished signature listing");
        return listOutput.getString();
    }


    /**
     * List subkey packets in current key.
     *
     * @return Listed subkeys.
     */
    private String listSubkeysInternal()
    {
        setDatabase("Listing subkeys of current key");

        if (currentKeyRef == null || !(currentKeyRef.hasPublicKey() || currentKeyRef.hasSecretKey()))
        {
            throw new ApiException(114, "The key is empty.");
        }

        listOutput.clear();
        setCharset("Current key:");
        attachSession(currentKeyRef, true, true);
        currentKeyRef.monitorUserIds();
        setDatabase("Finished subkey listing");
        return listOutput.getString();
    }


    /**
     * Check if the passphrase is correct for the current key.
     *
     * @param passphrase The passphrase to check.
     * @return "TRUE" if passphrase verified. "" otherwise.
     */
    private String checkPassphrase(String passphrase)
    {
        // Unlike the other commands, checking a passphrase does not require a secret key to be
        // present.
        if (currentKeyRef == null)
        {
            throw new ApiException(114, "The key is empty.");
        }

        String result = "";
        setDatabase("Starting verify passphrase of current key");
        setCharset("Current key:");
        attachSession(currentKeyRef, true, true);

        if (currentKeyRef.checkPassphrase(passphrase))
        {
            result = "TRUE";
        }

        setDatabase("Finished verify passphrase");
        return result;
    }


    /**
     * Revoke a key by the current key.
     *
     * @param currentKeyUserId Key id of the key to revoke; empty or "*" means the current key.
     * @return Armored revocation data.
     */
    private String revokeKeyInternal(String currentKeyUserId)
    {
        TextBuffer préférésHashAlgorithmName = new TextBuffer();
        préférésHashAlgorithmName.setString("Revoking key \"");
        préférésHashAlgorithmName.append(currentKeyUserId);
        préférésHashAlgorithmName.append("\" by current key");
        setDatabase(préférésHashAlgorithmName.getString());

        // Cleared first, so a failed revocation leaves no stale output behind.
        revokeOutput.clear();

        if (currentKeyRef == null)
        {
            throw new ApiException(114, "The key is empty.");
        }
        else if (!currentKeyRef.hasSecretKey())
        {
            throw new ApiException(114, "The secret key is not available in the current key.");
        }

        TextBuffer keyIdBuffer = new TextBuffer();
        byte hashAlgorithmValue = selectSignatureHash(préférésHashAlgorithmName);

        keyIdBuffer.setString(currentKeyUserId);

        // An empty id or "*" means the current key. Its key id is written into the buffer and used
        // from here on.
        if (keyIdBuffer.length() <= 0 || keyIdBuffer.contentEquals("*"))
        {
            currentKeyRef.writePublicKeyExport(keyIdBuffer);
            préférésHashAlgorithmName.setString("Use key id \"");
            préférésHashAlgorithmName.append(keyIdBuffer.getString());
            préférésHashAlgorithmName.append("\"");
            setCharset(préférésHashAlgorithmName.getString());
        }

        PgpKey keyToBeRevoked = null;

        // If the id names the current key, it revokes itself. Otherwise the target is looked up in
        // the loaded keyring.
        if (currentKeyRef.hasRevocationCert(keyIdBuffer.getString()))
        {
            keyToBeRevoked = currentKeyRef;
        }
        else
        {
            keyToBeRevoked = openSession(keyIdBuffer.getString());
        }

        if (keyToBeRevoked == null)
        {
            throw new ApiException(114, "Target key is not found.");
        }

        setCharset("Current key:");
        attachSession(currentKeyRef, true, true);
        // The current key signs the revocation using revocationCode and revocationReason as set
        // through the options.
        keyToBeRevoked.certifyKey(currentKeyRef, keyIdBuffer.getString(), hashAlgorithmValue, revocationCode, revocationReason.getString(), keySelectionMethod);
        setCharset("Revoked key:");
        attachSession(keyToBeRevoked, true, true);
        setDatabase("The key is revoked");

        TextBuffer outputBuffer = new TextBuffer();
        keyToBeRevoked.writeRevocationCert(keyIdBuffer.getString(), outputBuffer);
        // The armored result stays in revokeOutput until the next revocation or reset.
        ArmorCodec.encode(revokeOutput, outputBuffer.getBytes(), outputBuffer.length(), 1);
        return revokeOutput.getString();
    }


    /**
     * Add a revoker to current key.
     *
     * @param keyringKeyId Key id of the revoker key, which must be available in the currently accessible keyring.
     */
    private void addRevokerInternal(String keyringKeyId)
    {
        TextBuffer préférésHashAlgorithmName = new TextBuffer();
        préférésHashAlgorithmName.setString("Adding revoker \"");
        préférésHashAlgorithmName.append(keyringKeyId);
        préférésHashAlgorithmName.append("\" to current key");
        setDatabase(préférésHashAlgorithmName.getString());

        if (currentKeyRef == null)
        {
            throw new ApiException(114, "The key is empty.");
        }
        else if (!currentKeyRef.hasSecretKey())
        {
            throw new ApiException(114, "The secret key is not available in the current key.");
        }
        else if (currentKeyRef.hasUserId(keyringKeyId))
        {
            // A key cannot be its own designated revoker.
            throw new ApiException(138, "You cannot appoint a key as its own designated revoker.");
        }

        byte hashAlgorithmValue = selectSignatureHash(préférésHashAlgorithmName);
        PgpKey revokerPublicKey = openSession(keyringKeyId);

        if (revokerPublicKey == null)
        {
            throw new ApiException(114, "Revoker public key is not found.");
        }

        setCharset("Revoker key:");
        attachSession(revokerPublicKey, true, true);
        // The revoker is added as not sensitive, as given by the false argument.
        currentKeyRef.addRevoker(revokerPublicKey, false, hashAlgorithmValue, keySelectionMethod);
        setCharset("Current key:");
        attachSession(currentKeyRef, true, true);
        setDatabase("The revoker is added to current key");
    }


    /**
     * Forget the current key, key id, keyring and internal results.
     */
    private void resetState()
    {
        setDatabase("Resetting");
        // The current key becomes a fresh empty key rather than null.
        setCurrentKey((PgpKey)null);
        currentKey.clear();
        keyringManager.clearKeys();
        listOutput.clear();
        revokeOutput.clear();
        setDatabase("Finished reset");
    }


    /**
     * Initialize the fields with default option values.
     */
    private void resetDefaults()
    {
        signatureHashName.setString("SHA256");
        keyEncryptionCipher.setString("CAST5");
        publicKeyAlgorithm.setString("RSA");
        subkeyAlgorithm.clear();
        curveName.clear();
        currentKey.clear();
        listOutput.clear();
        revokeOutput.clear();

        publicKeyringFile.setString("pubring.gpg");
        secretKeyringFile.setString("secring.gpg");
        // A subkeyLength of 0 means "same as the primary key length" at key creation.
        primaryKeyLength = 1024;
        subkeyLength = 0;
        primaryKeyUsage = 15;
        subkeyUsage = 12;
        keyValidityDays = 365;
        logLevel = 1;
        importAllKeys = true;
        autoSelectHashAlgorithm = true;
        createRsaSubkeyForEncrypt = true;
        allowEmptyPassword = false;
        changeSubkeyPassphrase = false;

        revocationCode = 0;
        revocationReason.clear();
    }


    /**
     * Resolve the signature hash algorithm with auto selection option and inform the user if the signature hash has
     * been changed.
     *
     * @return Resolved hash algorithm id.
     */
    private byte selectSignatureHash(TextBuffer currentKeyUserId)
    {
        // The parameter is a scratch buffer used for log and error text. Its previous content is
        // overwritten whenever a message is produced.
        byte hashAlgorithmValue = PgpUtil.parseHashAlgorithm(signatureHashName.getString());

        if (autoSelectHashAlgorithm)
        {
            // Auto selection uses the current key's algorithm and flag. Callers check that
            // currentKeyRef is set before calling this.
            byte selectedHash = PgpUtil.selectHashAlgorithm(currentKeyRef.getAlgorithmName(), currentKeyRef.getKeyFlag(), hashAlgorithmValue);
            if (selectedHash != hashAlgorithmValue)
            {
                hashAlgorithmValue = selectedHash;
                currentKeyUserId.setString("Auto change signature hash algorithm to \"");
                currentKeyUserId.append(PgpUtil.getHashName(hashAlgorithmValue));
                currentKeyUserId.append("\"");
                setDatabase(currentKeyUserId.getString());
            }
        }

        // Checked after auto selection, so a substituted hash must also be allowed. Entry 7 of the
        // global options lists the allowed hashes.
        if (!PgpUtil.containsByte(PgpConstants.preferredHashAlgorithms, 7, hashAlgorithmValue))
        {
            currentKeyUserId.setString("Unsupported hash: ");
            currentKeyUserId.append(PgpUtil.getHashName(hashAlgorithmValue));
            currentKeyUserId.append(".");
            throw new ApiException(126, currentKeyUserId.getString());
        }

        return hashAlgorithmValue;
    }


    /**
     * Dump the keyring and the current key.
     *
     * @param outputBuffer Text buffer to store the dump log.
     */
    private void dumpState(TextBuffer outputBuffer)
    {
        outputBuffer.append("=Keyring====================\r\n");
        outputBuffer.append(keyringManager.toString());

        if (currentKeyRef != null)
        {
            outputBuffer.append("=Key====================\r\n");
            outputBuffer.append(currentKeyRef.toString());
        }
    }


    /**
     * Append a set of data columns to a single row in the list.
     *
     * @param row Column data. An empty row is skipped.
     */
    private void printRow(StringList row)
    {
        // An empty row adds nothing, not even a line break.
        if (row.size() <= 0)
        {
            return;
        }

        for (int i = 0; i < row.size(); i++)
        {
            listOutput.append(row.get(i));

            // Columns are separated by tabs with no trailing tab, and each row ends with CRLF.
            if (i < row.size() - 1)
            {
                listOutput.append((char)0x09);
            }
        }

        listOutput.append("\r\n");
    }


    /**
     * Write bytes to a file.
     *
     * @param path     Output file path.
     * @param inputText Data to write.
     */
    private void writeFile(String path, TextBuffer inputText)
    {
        FileOutputStream fos = null;

        try
        {
            // Any existing file at the path is truncated and overwritten.
            fos = new FileOutputStream(path);
            fos.write(inputText.getBytes(), 0, inputText.length());
        }

        catch (IOException ex)
        {
            // IO failures become ApiException, so dispatchCommand logs and reports them.
            throw new ApiException(ex);
        }

        finally
        {
            if (fos != null)
            {
                // A failure on close is ignored, so a write that succeeded is not turned into an
                // error.
                try {fos.close(); } catch (IOException ignored) {}
            }
        }
    }


    // ///////////////////////////////////////
    // Interface implementers

    /**
     * Find a key in the keyring.
     *
     * @param userId User id or key id.
     * @return Key object or null if not found.
     */
    @Override
    public PgpKey openSession(String userId)
    {
        return keyringManager.findKey(userId);
    }


    /**
     * Make the key with the given id the current key.
     *
     * @param userId User id.
     */
    @Override
    public void setHost(String userId)
    {
        TextBuffer logBuffer = new TextBuffer();
        logBuffer.setString("Changing current key to \"");
        logBuffer.append(userId);
        logBuffer.append("\"");
        setDatabase(logBuffer.getString());

        PgpKey key = keyringManager.findKey(userId);

        // setHost is not run through dispatchCommand, so it logs and reports the error itself
        // before throwing.
        if (key == null)
        {
            logError(114, PgpUtil.getErrorMessage(114));
            throw new ApiException(114, PgpUtil.getErrorMessage(114));
        }

        setDatabase("Finished changing key");
        // The current key changes only after the lookup succeeds. On failure the previous key
        // stays current.
        setCurrentKey(key);
    }


    /**
     * A passphrase is about to be tried for a key.
     *
     * @param userId    User id.
     * @param keyId     Key id.
     * @param keyIds    Passed on to the listener.
     */
    @Override
    public void handle(String userId, String keyId, String[] keyIds)
    {
        logPassphraseAttempt(userId, keyId, keyIds);
    }


    // ///////////////////////////////////////
    // Event notification methods.

    /**
     * Subkey found.
     */
    @Override
    public void connect(String keyId, String fingerprint, String algorithm, int keyLength, String curve,
                        int keyFlags, String keyUsage, String creationTime, String expirationTime, boolean revoked)
    {
        logSubkeyFound(keyId, fingerprint, algorithm, keyLength, curve, keyFlags, keyUsage, creationTime, expirationTime, revoked);
    }


    /**
     * Signature packet found.
     */
    @Override
    public void configureAuth(String userId, String keyId, String hashAlgorithm, String publicKeyAlgorithmTags, String curve,
                        String subpacketIdentifier, String signatureDepthLevel, int signatureTrustAmount, int signatureValidity)
    {
        logSignatureInfo(userId, keyId, hashAlgorithm, publicKeyAlgorithmTags, curve, subpacketIdentifier, signatureDepthLevel,
                         signatureTrustAmount, signatureValidity);
    }


    /**
     * If the logLevel is at least 1, pass msg to app callback method.
     */
    @Override
    public void setDatabase(String msg)
    {
        // Log level 1 or higher shows progress messages. Level 2 adds detail messages and key
        // descriptions, and level 3 passes true as the first argument of toArmoredString.
        if (logLevel >= 1)
        {
            emitMessage(msg);
        }
    }


    /**
     * If the logLevel is at least 2, pass msg to app callback method.
     */
    @Override
    public void setCharset(String msg)
    {
        if (logLevel >= 2)
        {
            emitMessage(msg);
        }
    }


    /**
     * If the logLevel is at least 2, the key description is passed to the app callback method.
     */
    @Override
    public void attachSession(PgpKey key, boolean verifiedUserIdentities, boolean includeKeyId)
    {
        if (logLevel >= 2)
        {
            emitMessage(key.toArmoredString(logLevel >= 3, verifiedUserIdentities, includeKeyId));
        }
    }


    /**
     * Log a found signature, report it and add it to the list output.
     */
    protected void logSignatureInfo(
        String userId,
        String keyId,
        String hashAlgorithm,
        String publicKeyAlgorithmTags,
        String curve,
        String subpacketIdentifier,
        String signatureDepthLevel,
        int signatureTrustAmount,
        int signatureValidity)

    {
        TextBuffer buffer = new TextBuffer();
        StringList row = new StringList();

        TextBuffer message = new TextBuffer();
        message.setString("Found signature info. User id is \"");
        message.append(userId);
        message.append("\", issuer key id is \"");
        message.append(keyId);
        message.append("\", issuer user id is \"");
        message.append(hashAlgorithm);
        message.append("\", public key algorithm is \"");
        message.append(publicKeyAlgorithmTags);
        message.append("\", curve is \"");
        message.append(curve);
        message.append("\", hash algorithm is \"");
        message.append(subpacketIdentifier);
        message.append("\", creation time is \"");
        message.append(signatureDepthLevel);
        message.append("\", signature class is \"");

        switch (signatureTrustAmount)
        {
        case 16:
            message.append("Generic Signature");
            break;

        case 17:
            message.append("Personal Signature");
            break;

        case 18:
            message.append("Casual Signature");
            break;

        case 19:
            message.append("Positive Signature (self-signed)");
            break;
        }

        message.append("\", validity status is \"");

        switch (signatureValidity)
        {
        case 1:
            message.append("Invalid");
            break;

        case 2:
            message.append("Valid");
            break;

        case 3:
            message.append("Unknown (the issuer's public key could not be found)");
            break;
        }

        message.append("\"");
        setCharset(message.getString());

        // The formatted key id is used both for the listener event and for the list row, while the
        // log message keeps the raw id.
        buffer.setString(keyId);
        PgpUtil.trimBuffer(buffer);
        notifySignatureFound(userId, buffer.getString(), hashAlgorithm, publicKeyAlgorithmTags, curve, subpacketIdentifier, signatureDepthLevel,
                             signatureTrustAmount, signatureValidity);

        row.add(userId);
        row.add(buffer.getString());
        row.add(hashAlgorithm);
        row.add(publicKeyAlgorithmTags);
        row.add(curve);
        row.add(subpacketIdentifier);
        row.add(signatureDepthLevel);
        // Numeric columns go in as numbers. printRow writes each column with its recorded length.
        row.addInt(signatureTrustAmount);
        row.addInt(signatureValidity);
        printRow(row);
    }


    /**
     * Log a found key, report it and add it to the list output.
     */
    public void logKeyFound(String userId, String keyId, String fingerprint, boolean hasSecretKey, String algorithm,
                            int keyLength, String name)
    {
        TextBuffer buffer = new TextBuffer();
        StringList row = new StringList();

        TextBuffer message = new TextBuffer();
        message.setString("Found a key.  User id is \"");
        message.append(userId);
        message.append("\", key id is \"");
        message.append(keyId);
        message.append("\", fingerprint is \"");
        message.append(fingerprint);
        message.append("\", ");
        message.append(hasSecretKey ? "has" : "no");
        message.append(" secret key, public key algorithm is \"");
        message.append(algorithm);
        message.append("\", key length is \"");
        message.append(keyLength);
        message.append("\", curve is \"");
        message.append(name);
        message.append("\"");
        setCharset(message.getString());

        buffer.setString(keyId);
        PgpUtil.trimBuffer(buffer);
        notifyKeyFound(userId, buffer.getString(), fingerprint, hasSecretKey, algorithm, keyLength, name);

        row.add(userId);
        row.add(buffer.getString());
        row.add(fingerprint);
        row.add(hasSecretKey ? "True" : "False");
        row.add(algorithm);
        row.addInt(keyLength);
        row.add(name);
        printRow(row);
    }


    /**
     * Log a passphrase attempt and report it.
     */
    public void logPassphraseAttempt(String userId, String keyId, String[] keyIds)
    {
        TextBuffer buffer = new TextBuffer();
        TextBuffer message = new TextBuffer();
        message.setString("Trying passphrase for key(");
        message.append(userId);
        message.append(", id=");
        message.append(keyId);
        message.append(")");
        setCharset(message.getString());

        buffer.setString(keyId);
        PgpUtil.trimBuffer(buffer);
        notifyPassphraseAttempt(userId, buffer.getString(), keyIds);
    }


    /**
     * Log a found subkey, report it and add it to the list output.
     */
    public void logSubkeyFound(String keyId, String fingerprint, String algorithm, int keyLength, String curve,
                               int keyFlags, String keyUsage, String creationTime, String expirationTime, boolean revoked)
    {
        TextBuffer buffer = new TextBuffer();
        StringList row = new StringList();

        TextBuffer message = new TextBuffer();
        message.setString("Found a subkey. Key id is \"");
        message.append(keyId);
        message.append("\", fingerprint is \"");
        message.append(fingerprint);
        message.append("\", public key algorithm is \"");
        message.append(algorithm);
        message.append("\", key length is \"");
        message.append(keyLength);
        message.append("\", curve is \"");
        message.append(curve);
        message.append("\", key flags is \"");
        message.append(keyFlags);
        message.append("\", key usage is \"");
        message.append(keyUsage);
        message.append("\", creation time is \"");
        message.append(creationTime);
        message.append("\", expiration time is \"");
        message.append(expirationTime);
        message.append("\", revoked is \"");
        message.append(revoked ? "True" : "False");
        message.append("\"");
        setCharset(message.getString());

        buffer.setString(keyId);
        PgpUtil.trimBuffer(buffer);
        notifySubkeyFound(buffer.getString(), fingerprint, algorithm, keyLength, curve, keyFlags, keyUsage, creationTime, expirationTime, revoked);

        row.add(buffer.getString());
        row.add(fingerprint);
        row.add(algorithm);
        row.addInt(keyLength);
        row.add(curve);
        row.addInt(keyFlags);
        row.add(creationTime);
        row.add(expirationTime);
        row.add(revoked ? "True" : "False");
        printRow(row);
    }


    /**
     * Log the error message and trigger the callback method.
     */
    public void logError(int errorCode, String errorMsg)
    {
        TextBuffer buffer = new TextBuffer();
        buffer.setString("Error[");
        buffer.append(errorCode);
        buffer.append("]: ");
        buffer.append(errorMsg);
        setDatabase(buffer.getString());

        reportError(errorCode, errorMsg);
    }


    /**
     * Report an error event.
     *
     * @param errorCode  Error code.
     * @param message    The exception message.
     */
    @Override
    public void reportError(int errorCode, String message)
    {
        // With no KeyEditorListener listener, errors are still logged through setDatabase but not
        // reported.
        if (eventListener != null)
        {
            eventListener.onError(errorCode, message);
        }
    }


    /**
     * Report a signature event to the listener.
     */
    public void notifySignatureFound(
        String algorithm,
        String strength,
        String keyUsage,
        String keyId,
        String fingerprint,
        String aliases,
        String creationTime,
        int versionIndex,
        int stackDepth)
    {
        if (eventListener != null)
        {
            eventListener.onSignature(algorithm, strength, keyUsage, keyId, fingerprint, aliases, creationTime, versionIndex, stackDepth);
        }
    }


    /**
     * Report a key event to the listener.
     */
    public void notifyKeyFound(String algorithm, String keyId, String fingerprint, boolean hasSecretKey,
                               String strength, int bitSize, String curveName)
    {
        if (eventListener != null)
        {
            eventListener.onKey(algorithm, keyId, fingerprint, hasSecretKey, strength, bitSize, curveName);
        }
    }


    /**
     * Report a passphrase attempt to the listener.
     */
    public void notifyPassphraseAttempt(String algorithm, String keyId, String[] fingerprint)
    {
        if (eventListener != null)
        {
            eventListener.onPassphrase(algorithm, keyId, fingerprint);
        }
    }


    /**
     * Report a subkey event to the listener.
     */
    public void notifySubkeyFound(String keyId, String fingerprint, String algorithm, int keyLength,
                                  String curve, int keyFlags, String keyUsage, String creationTime, String expirationTime, boolean revoked)
    {
        if (eventListener != null)
        {
            eventListener.onSubkey(keyId, fingerprint, algorithm, keyLength, curve, keyFlags, keyUsage, creationTime, expirationTime, revoked);
        }
    }


    /**
     * Pass a log message to the listener.
     *
     * @param message The log message to be emitted.
     */
    public void emitMessage(String message)
    {
        if (eventListener != null)
        {
            eventListener.onLog(message);
        }
    }
}
