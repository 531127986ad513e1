package WelveVex;

/**
 * HMAC (RFC 2104) over the named hash algorithm. Until a key is set it gives the plain hash, so
 * the subclasses built with a null key serve as unkeyed digests as well.
 */
public class HmacDigest extends KeyedDigest {
    private AbstractDigest digest;
    private int blockLength;
    private boolean keyed = false;
    private byte[] innerPad;
    private byte[] outerPad;

    /**
     * A null key leaves the digest unkeyed. A hash name that no provider knows is reported as an
     * SqlException, since the subclasses' constructors declare different exceptions.
     */
    public HmacDigest(String algorithm, byte[] key) {
        try {
            this.digest = createDigest(algorithm);
            this.bitLength = digest.getDigestSize();
            this.digestSize = this.bitLength;
            // SHA-3 absorbs 1600 bits less twice the output per block; SHA-384 and SHA-512 take
            // 128-byte blocks and the others 64.
            if (algorithm.toUpperCase().matches("SHA3[-_]?\\d{3}"))
                this.blockLength = (1600 - 2 * bitLength) / 8;
            else
                this.blockLength = bitLength > 256 ? 128 : 64;
            if (key != null)
                setBytes(key);
            reset();
        } catch (ProviderException ex) {
            throw new SqlException(ex);
        }
    }

    protected AbstractDigest createDigest(String algorithm) throws ProviderException {
        return CryptoUtil2.createKeyedHash(algorithm);
    }

    /**
     * Sets the key; a key longer than a block is hashed first, as RFC 2104 requires.
     */
    @Override
    public void setBytes(byte[] value) throws ProviderException {
        super.setBytes(value);
        byte[] k = this.bytes;
        if (k.length > blockLength)
            k = digest.digestAll(k);
        innerPad = new byte[blockLength];
        outerPad = new byte[blockLength];
        for (int i = 0; i < blockLength; i++) {
            byte b = i < k.length ? k[i] : 0;
            innerPad[i] = (byte) (b ^ 0x36);
            outerPad[i] = (byte) (b ^ 0x5c);
        }
        keyed = true;
        reset();
    }

    @Override
    public void reset() throws ProviderException {
        digest.reset();
        if (keyed)
            digest.update(innerPad, 0, blockLength);
    }

    @Override
    protected void update(byte[] src, int off, int len) throws ProviderException {
        digest.update(src, off, len);
    }

    @Override
    protected byte[] computeDigest() throws ProviderException {
        byte[] inner = digest.finalizeDigest().clone();
        if (!keyed)
            return inner;
        digest.reset();
        digest.update(outerPad, 0, blockLength);
        digest.update(inner, 0, inner.length);
        return digest.finalizeDigest().clone();
    }
}
