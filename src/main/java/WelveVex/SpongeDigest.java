package WelveVex;

/**
 * Keccak-f[1600] sponge with SHAKE padding. Subclasses set the capacity and output length in bits
 * and the rate in bytes; init changes the output length, so the digest works as an
 * extendable-output function.
 */
public class SpongeDigest extends AbstractDigest {
    private static final long[] roundConstants = { 0x0000000000000001L, 0x0000000000008082L,
            0x800000000000808AL, 0x8000000080008000L, 0x000000000000808BL, 0x0000000080000001L,
            0x8000000080008081L, 0x8000000000008009L, 0x000000000000008AL, 0x0000000000000088L,
            0x0000000080008009L, 0x000000008000000AL, 0x000000008000808BL, 0x800000000000008BL,
            0x8000000000008089L, 0x8000000000008003L, 0x8000000000008002L, 0x8000000000000080L,
            0x000000000000800AL, 0x800000008000000AL, 0x8000000080008081L, 0x8000000000008080L,
            0x0000000080000001L, 0x8000000080008008L };
    private static final int[] rotations = { 0, 1, 62, 28, 27, 36, 44, 6, 55, 20, 3, 10, 43, 25,
            39, 41, 45, 15, 21, 8, 18, 2, 61, 56, 14 };

    /**
     * Capacity in bits; the rate is 1600 minus the capacity.
     */
    protected int capacity;
    /**
     * Rate in bytes.
     */
    protected int rate;
    /**
     * Output length in bits.
     */
    protected int outputLength;

    private final long[] state = new long[25];
    private byte[] block = null;
    private int blockPos = 0;

    public SpongeDigest() {
    }

    /**
     * Sets the output length in bits and starts a new digest.
     */
    public void init(int bits) {
        outputLength = bits;
        reset();
    }

    public int getDigestSize() {
        return outputLength;
    }

    public byte[] digest(byte[] data, int offset, int length) throws ProviderException {
        return digestRange(data, offset, length);
    }

    public void reset() {
        for (int i = 0; i < state.length; i++)
            state[i] = 0;
        block = null;
        blockPos = 0;
    }

    protected void update(byte[] src, int off, int len) {
        if (block == null)
            block = new byte[rate];
        for (int i = 0; i < len; i++) {
            block[blockPos++] = src[off + i];
            if (blockPos == rate) {
                absorb();
            }
        }
    }

    protected byte[] finalizeDigest() {
        if (block == null)
            block = new byte[rate];
        // SHAKE domain bits 1111, then the final bit of pad10*1
        for (int i = blockPos; i < rate; i++)
            block[i] = 0;
        block[blockPos] ^= 0x1F;
        block[rate - 1] ^= (byte) 0x80;
        absorb();
        byte[] out = new byte[(outputLength + 7) / 8];
        int pos = 0;
        while (true) {
            for (int i = 0; i < rate && pos < out.length; i++, pos++)
                out[pos] = (byte) (state[i >> 3] >>> ((i & 7) * 8));
            if (pos >= out.length)
                break;
            permute(state);
        }
        reset();
        return out;
    }

    private void absorb() {
        absorb(state, block, rate);
        blockPos = 0;
    }

    /**
     * XORs the first rate bytes of the block into the state, little-endian, and permutes it; Sha3Base and
     * Sha3DigestEngine absorb the same way.
     */
    static void absorb(long[] state, byte[] block, int rate) {
        for (int i = 0; i < rate; i++)
            state[i >> 3] ^= ((long) (block[i] & 0xFF)) << ((i & 7) * 8);
        permute(state);
    }

    /**
     * Keccak-f[1600] on the 25 lanes.
     */
    private static void permute(long[] a) {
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
                    b[y + 5 * ((2 * x + 3 * y) % 5)] = Long.rotateLeft(a[x + 5 * y], rotations[x + 5 * y]);
            // chi
            for (int y = 0; y < 25; y += 5)
                for (int x = 0; x < 5; x++)
                    a[y + x] = b[y + x] ^ (~b[y + (x + 1) % 5] & b[y + (x + 2) % 5]);
            // iota
            a[0] ^= roundConstants[round];
        }
    }
}
