/*
 * Delegates RSA key import and export, key wrap and unwrap, hash signing and verification, and key
 * clearing to one handle. Each call picks BcfipsCrypto or RsaEngine2 by reading the static
 * CryptoConstants.useFips flag at that moment. The handle is cast on every call, so it must be an
 * instance of whichever class the flag selects, or a ClassCastException follows. The key size,
 * exposed as getState and setState, is read and written through CryptoUtil2, and a
 * ProviderException there is rethrown wrapped in ApiException. The other operations let
 * ProviderException propagate as declared.
 */
package WelveVex;

/**
 * Wraps a crypto engine handle and delegates each operation either to the
 * FIPS implementation or to the default RSA engine.
 */
class ConnectionHandleWrapper {

    private SlotBase handle = null;
    /**
     * Set by the constructor and by setState, but getState never reads it and asks the handle
     * instead.
     */
    private int state;

    ConnectionHandleWrapper(SlotBase handle, int state) {
        this.handle = handle;
        this.state = state;
    }

    protected SlotBase getHandle() {
        return handle;
    }

    public int getState() {
        try {
            // The value comes from the handle through CryptoUtil2, so it can differ from the
            // stored state field.
            return CryptoUtil2.getAsymKeySize(handle);
        } catch (ProviderException e) {
            throw new ApiException(e);
        }
    }

    public void setState(int state) {
        try {
            CryptoUtil2.setAsymKeySize(handle, state);
            // The field is updated only after CryptoUtil2 succeeds, so a failed call leaves it
            // unchanged.
            this.state = state;
        } catch (ProviderException e) {
            throw new ApiException(e);
        }
    }

    public void release() {
        // Not declared to throw ProviderException, unlike the other delegating operations.
        if (CryptoConstants.useFips) {
            ((BcfipsCrypto) handle).clearKeys();
        } else {
            ((RsaEngine2) handle).clearKeys();
        }
    }

    public void write(RsaKeyData data) throws ProviderException {
        if (CryptoConstants.useFips) {
            ((BcfipsCrypto) handle).importKey(data);
        } else {
            ((RsaEngine2) handle).importKey(data);
        }
    }

    public RsaKeyData read(boolean isPrivate, boolean isPemFormat) throws ProviderException {
        if (CryptoConstants.useFips) {
            // On the FIPS path the export result is cast to RsaKeyData, and isPemFormat is not
            // passed on.
            return (RsaKeyData) ((BcfipsCrypto) handle).exportKey(isPrivate);
        } else {
            return ((RsaEngine2) handle).exportKey(isPrivate, isPemFormat);
        }
    }

    public byte[] transformIn(byte[] content, boolean isBase64Encode, byte[] publicKey, Object privKeyAlias, String keyAliasOrPassword)
            throws ProviderException {
        if (CryptoConstants.useFips) {
            return ((BcfipsCrypto) handle).wrapKey(content, isBase64Encode, publicKey, privKeyAlias, keyAliasOrPassword);
        } else {
            return ((RsaEngine2) handle).wrapKey(content, isBase64Encode, publicKey, privKeyAlias, keyAliasOrPassword);
        }
    }

    public byte[] transformOut(byte[] content, boolean isBase4Decode, byte[] privateKeyOrAlias, Object privKeyAlias, String keyAliasOrPassword)
            throws ProviderException {
        if (CryptoConstants.useFips) {
            return ((BcfipsCrypto) handle).unwrapKey(content, isBase4Decode, privateKeyOrAlias, privKeyAlias, keyAliasOrPassword);
        } else {
            return ((RsaEngine2) handle).unwrapKey(content, isBase4Decode, privateKeyOrAlias, privKeyAlias, keyAliasOrPassword);
        }
    }

    public byte[] hash(byte[] source, String hashAlg, boolean base64Encode, int maxBlockSize) throws ProviderException {
        if (CryptoConstants.useFips) {
            return ((BcfipsCrypto) handle).signHashWithOptions(source, hashAlg, base64Encode, hashAlg, maxBlockSize);
        } else {
            return ((RsaEngine2) handle).signHashWithOptions(source, hashAlg, base64Encode, hashAlg, maxBlockSize);
        }
    }

    public boolean verify(byte[] source, String hashAlg, byte[] checkSum, boolean base64Encode, int maxBlockSize, boolean bouncyCastleEmbedded)
            throws ProviderException {
        if (CryptoConstants.useFips) {
            return ((BcfipsCrypto) handle).verifyHashWithOptions(source, hashAlg, checkSum, base64Encode, hashAlg, maxBlockSize, bouncyCastleEmbedded);
        } else {
            return ((RsaEngine2) handle).verifyHashWithOptions(source, hashAlg, checkSum, base64Encode, hashAlg, maxBlockSize, bouncyCastleEmbedded);
        }
    }

}
