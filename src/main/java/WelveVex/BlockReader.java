package WelveVex;

/**
 * Block mode whose single-block step is delegated to a separately keyed engine; the fixed 64
 * values passed to the base set its block geometry. The engine is the Salsa20 family keystream
 * (Salsa20BlockMode), keyed with the counter, rounds and extended-nonce flag.
 */
class BlockReader
extends BlockCipherMode {
    private Salsa20BlockMode blockDecoder;

    BlockReader(byte[] key, byte[] iv, int type, int tagLen2, long tagLen, int aadOffset, int aadLen) throws ProviderException {
        super(iv, 64, 64, type, tagLen2, 64);
        // The engine is keyed here, so key, IV and init flags are set together before any block is
        // processed.
        this.blockDecoder = new Salsa20BlockMode(key, iv, type, tagLen2, tagLen, aadOffset, aadLen);
        this.ivInitialized = true;
        this.keyInitialized = true;
        this.ivInitialized = true;
    }

    @Override
    protected void encryptBlock() throws Exception {
        // The engine XORs its keystream into the block in place.
        this.blockDecoder.feedbackBuffer = this.feedbackBuffer;
        this.blockDecoder.encryptBlock();
    }
}
