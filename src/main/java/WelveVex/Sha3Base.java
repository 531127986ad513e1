package WelveVex;

/**
 * SHA-3 (FIPS 202) on the Keccak-f[1600] permutation. Subclasses set digestBits, the output length,
 * and rateBytes, 200 minus twice the output in bytes, then call reset.
 */
public class Sha3Base extends AbstractDigest implements Cloneable {
    private static final long[] ROUND_CONSTANTS = { 0x0000000000000001L, 0x0000000000008082L,
            0x800000000000808AL, 0x8000000080008000L, 0x000000000000808BL, 0x0000000080000001L,
            0x8000000080008081L, 0x8000000000008009L, 0x000000000000008AL, 0x0000000000000088L,
            0x0000000080008009L, 0x000000008000000AL, 0x000000008000808BL, 0x800000000000008BL,
            0x8000000000008089L, 0x8000000000008003L, 0x8000000000008002L, 0x8000000000000080L,
            0x000000000000800AL, 0x800000008000000AL, 0x8000000080008081L, 0x8000000000008080L,
            0x0000000080000001L, 0x8000000080008008L };
    // rotation of lane x + 5 * y
    private static final int[] ROTATIONS = { 0, 1, 62, 28, 27, 36, 44, 6, 55, 20, 3, 10, 43, 25,
            39, 41, 45, 15, 21, 8, 18, 2, 61, 56, 14 };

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
        for (int i = 0; i < rateBytes; i++)
            state[i >> 3] ^= ((long) (block[i] & 0xFF)) << ((i & 7) * 8);
        blockPos = 0;
        permute();
    }

    private void permute() {
        long[] a = state;
        long[] c = new long[5];
        long[] b = new long[25];
        for (int round = 0; round < 24; round++) {
            // theta
            for (int x = 0; x < 5; x++)
                c[x] = a[x] ^ a[x + 5] ^ a[x + 10] ^ a[x + 15] ^ a[x + 20];
            for (int x = 0; x < 5; x++) {
                long d = c[(x + 4) % 5] ^ Long.rotateLeft(c[(x + 1) % 5], 1);
                for (int y = 0; y < 25; y += 5)
                    a[y + x] ^= d;
            }
            // rho and pi
            for (int x = 0; x < 5; x++)
                for (int y = 0; y < 5; y++)
                    b[y + 5 * ((2 * x + 3 * y) % 5)] = Long.rotateLeft(a[x + 5 * y], ROTATIONS[x + 5 * y]);
            // chi
            for (int y = 0; y < 25; y += 5)
                for (int x = 0; x < 5; x++)
                    a[y + x] = b[y + x] ^ (~b[y + (x + 1) % 5] & b[y + (x + 2) % 5]);
            // iota
            a[0] ^= ROUND_CONSTANTS[round];
        }
    }
}
