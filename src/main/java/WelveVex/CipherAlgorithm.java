package WelveVex;

/**
 * Base for block ciphers: key, IV and sizes are kept here, and subclasses supply key/IV generation
 * and the transform objects. Sizes are in bits.
 */
public abstract class CipherAlgorithm {

    protected int keySize;
    protected int blockSize;
    protected int ivBits;

    protected byte[] iv = null;
    protected byte[] key = null;

    protected KeySizeRange[] blockSizeRanges;
    protected KeySizeRange[] keySizeRanges;
    protected int modeParamA;
    protected int modeParamB;
    /** The feedback (chunk) size in bits of the feedback modes; 0 when not set. */
    protected int chunkSize;

    public int getKeySize() {
        return keySize;
    }

    /**
     * Rejects sizes not listed in keySizeRanges, so the key size is never changed to an
     * unsupported value.
     */
    public void setKeySize(int size) throws ProviderException {
        if (!isValidKeySize(size)) {
            throw new ProviderException("Key size is not valid for this algorithm.");
        }
        this.keySize = size;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int size) throws ProviderException {
        if (!isValidBlockSize(size)) {
            throw new ProviderException("Block size is not valid for this algorithm.");
        }
        this.blockSize = size;
    }

    public void setIvBits(int bits) {
        ivBits = bits;
    }

    /**
     * The IV length sets ivBits (bytes * 8), and the array is cloned so later changes by the
     * caller do not reach the cipher.
     */
    public void setIv(byte[] v) {
        setIvBits(v.length * 8);
        iv = v.clone();
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getKey() {
        return key;
    }

    /**
     * The size check runs before the key is stored, so a key of unsupported length throws and
     * leaves the old key in place.
     */
    public void setKey(byte[] k) throws ProviderException {
        setKeySize(k.length * 8);
        key = k.clone();
    }

    public void setModeParamA(int val) {
        this.modeParamA = val;
    }

    public void setModeParamB(int val) {
        this.modeParamB = val;
    }

    /**
     * Sets the feedback size in bits, the size of the chunks the feedback modes work on.
     */
    public void setChunkSize(int size) {
        this.chunkSize = size;
    }

    /**
     * The padding, as setModeParamB stored it.
     */
    public int getModeParamB() {
        return modeParamB;
    }

    // Create an encryptor, generating a key and an initial vector when none is set
    public StreamTransform2 createEncryptor() throws ProviderException {
        if(key == null) generateKey();
        if(iv == null) generateIv();
        return newEncryptor(key, iv);
    }

    // Create a decryptor from the current key and initial vector
    public StreamTransform2 createDecryptor() throws ProviderException {
        return newDecryptor(key, iv);
    }

    public abstract void generateKey() throws ProviderException;
    public abstract void generateIv() throws ProviderException;
    public abstract StreamTransform2 newEncryptor(byte[] key, byte[] iv) throws ProviderException;
    public abstract StreamTransform2 newDecryptor(byte[] key, byte[] iv) throws ProviderException;

    /**
     * Checks if the key size for this algorithm is valid
     */
    public boolean isValidKeySize(int size) {
        // Walks each range from min in step increments and stops at max. The value only matches if
        // min + n*step lands exactly on it.
        int i = 0;
        while (i < keySizeRanges.length) {
            KeySizeRange currRange = keySizeRanges[i];
            int j = currRange.getMin();
            while (true) {
                if (j == size) {
                    return true;
                }
                if (j == currRange.getMax()) {
                    i++;
                    break;
                }
                j += currRange.getStep();
            }
        }
        return false;

    }

    /**
     * Checks if the block size for this algorithm is valid
     */
    private boolean isValidBlockSize(int size) {
        // The loop bound is keySizeRanges.length while it indexes blockSizeRanges, so the two
        // arrays are expected to have matching lengths.
        for (int i = 0; i < keySizeRanges.length; i++) {
            KeySizeRange currRange = blockSizeRanges[i];
            if (currRange.getStep() > 0) {
                for (int j = currRange.getMin(); j <= currRange.getMax(); j += currRange.getStep()) {
                    if (j==size) {
                        return true;
                    }
                }
            } else {
                // special case, just one value
                if (size==currRange.getMin() || size==currRange.getMax()) {
                    return true;
                }
            }
        }
        return false;

    }

}
