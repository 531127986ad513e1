package WelveVex;

/**
 * SHA-3 (FIPS 202) on the Keccak-f[1600] permutation. Subclasses set digestBits, the output length,
 * and rateBytes, 200 minus twice the output in bytes, then call reset.
 */
public class Sha3Base extends AbstractDigest implements Cloneable {
    /**
     * Output length in bits.
     */
    protected int digestBits = 256;
    /**
     * Rate in bytes.
     */
    protected int rateBytes = 136;

    private final long[] state = new long[25];
    private byte[] block = null;
    private int blockPos = 0;

    /**
     * Clears the state and the pending block; takes digestBits and rateBytes as they are now.
     */
    public void reset() {
        java.util.Arrays.fill(state, 0L);
        digestSize = digestBits;
        block = new byte[rateBytes];
        blockPos = 0;
        processed = 0;
    }

    /**
     * Copies every field so the copy can go on hashing on its own.
     */
    protected void copyStateTo(final Sha3Base copy) {
        copy.digestBits = this.digestBits;
        copy.rateBytes = this.rateBytes;
        copy.digestSize = this.digestSize;
        copy.processed = this.processed;
        System.arraycopy(this.state, 0, copy.state, 0, this.state.length);
        copy.block = (this.block == null) ? null : this.block.clone();
        copy.blockPos = this.blockPos;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        final Sha3Base copy = new Sha3Base();
        copyStateTo(copy);
        return copy;
    }

    protected void update(byte[] src, int off, int len) {
        if (block == null || block.length != rateBytes)
            reset();
        for (int i = 0; i < len; i++) {
            block[blockPos++] = src[off + i];
            if (blockPos == rateBytes)
                absorb();
        }
        processed += len;
    }

    protected byte[] finalizeDigest() {
        if (block == null || block.length != rateBytes)
            reset();
        // SHA-3 domain bits 01, then the first and last bits of pad10*1
        java.util.Arrays.fill(block, blockPos, rateBytes, (byte) 0);
        block[blockPos] ^= 0x06;
        block[rateBytes - 1] ^= (byte) 0x80;
        absorb();
        byte[] out = new byte[digestBits / 8];
        for (int i = 0; i < out.length; i++)
            out[i] = (byte) (state[i >> 3] >>> ((i & 7) * 8));
        digestBytes = out;
        reset();
        return out;
    }

    private void absorb() {
        SpongeDigest.absorb(state, block, rateBytes);
        blockPos = 0;
    }
}
