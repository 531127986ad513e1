package WelveVex;

public abstract class AuthenticatedCipher extends CipherSpecBase implements ExtendedSymmetricCipher {

    /**
     * Nonce (Initial Vector)
     */
    protected byte[] nonce = new byte[0];

    /**
     * AAD (Additional Authenticate Data)
     */
    private byte[] associatedData = new byte[0];

    /**
     * The MAC (tag) length; 0 when not set.
     */
    private int macLength;

    /**
     * Valid MAC sizes.
     */
    protected KeySizeRange[] validLengthRanges = null;

    public void setAssociatedData(byte[] aad) {
        associatedData = aad.clone();
    }

    /**
     * The array is stored without a copy, unlike the key and the associated data, so later changes
     * by the caller show up here.
     */
    public void setNonce(byte[] nonce) throws ProviderException {
        this.nonce = nonce;
    }

    /**
     * The IV of an authenticated cipher is its nonce.
     */
    @Override
    public void setIv(byte[] iv) {
        this.nonce = iv;
    }

    public int getMacLength() {
        return macLength;
    }

    public void setMacLength(int macLength) throws ProviderException {
        // A length of 0 always passes and means not set; any other length needs validLengthRanges
        // to be set, otherwise the check throws NullPointerException.
        if (macLength != 0 && !isValidTagLength(macLength)) {
            throw new ProviderException("Tag length is not valid.");
        }

        this.macLength = macLength;
    }

    @Override
    public void setKey(byte[] key) {
        this.key = key.clone();
    }

    /**
     * Sets the key if its bit length is accepted.
     */
    public boolean setKeyChecked(byte[] key) {
        // The length is checked in bits, e.g. a 16-byte key is checked as 128; by default every
        // length is accepted.
        if (isValidKeyBits(key.length * 8)) {
            this.key = key.clone();
            return true;
        }
        return false;
    }

    public abstract BinaryPayload createCore(byte[] generatedNonce, byte[] aad, byte[] key) throws ProviderException;
    public abstract BinaryPayload createCoreWithAad(byte[] aad, byte[] nonce, byte[] key, byte[]  generatedNonce) throws ProviderException;

    @Override
    public StreamTransform2 buildCipher() throws ProviderException {
        // Key parameters are built lazily the first time a cipher is requested; buildRawCipher
        // skips this and uses the nonce as it stands.
        if (nonce == null || nonce.length == 0) {
            generateIv();
        }
        return createEngineNoAad(key, nonce, associatedData);
    }

    @Override
    public StreamTransform2 buildRawCipher() throws ProviderException {
        return createEngineWithAad(key, nonce, associatedData);
    }

    @Override
    public StreamTransform2 createEncryptor(byte[] aad, byte[] key) throws ProviderException {
        return createCore(aad, key, associatedData);
    }

    @Override
    public StreamTransform2 createDecryptor(byte[] aad, byte[] key) throws ProviderException {
        return createCoreWithAad(aad, key, associatedData, nonce);
    }

    public BinaryPayload createEngineNoAad(byte[] generatedNonce, byte[] aad, byte[] key) throws ProviderException {
        return createCore(generatedNonce, aad, key);
    }

    public BinaryPayload createEngineWithAad(byte[] aad, byte[] nonce, byte[] key) throws ProviderException {
        return createCoreWithAad(aad, nonce, key, this.nonce);
    }

    /**
     * Check if the length is valid.
     *
     * @param macLength the MAC length to test
     *
     * @return true if the length is valid;
     *         false otherwise.
     */
    private boolean isValidTagLength(int macLength) {
        for (int i = 0; i < validLengthRanges.length; i++) {
            KeySizeRange range = validLengthRanges[i];
            // Walks each range from min to max in steps, so a step of 0 or less never ends unless
            // the target equals min.
            for (int v = range.getMin(); v <= range.getMax(); v+=range.getStep()) {
                if (v == macLength) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks whether a key length is accepted.
     *
     * @param keyBits the length of the key in bits
     *
     * @return true if the key length was accepted;
     *         false otherwise.
     */
    protected boolean isValidKeyBits(int keyBits) {
        // Subclasses override this to limit key sizes; here every size is accepted.
        return true;
    }
}
