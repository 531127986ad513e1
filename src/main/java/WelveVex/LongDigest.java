package WelveVex;

/**
 * SHA-512 over 128-byte blocks of 64-bit words; the message length in bytes is kept as a 128-bit
 * count in two longs. Subclasses such as SHA-384 set digestBits and their own initial state, and
 * the output is cut to digestBits.
 */
public class LongDigest extends AbstractDigest {
    public static final long[] roundConstants = new long[] {
        0x428a2f98d728ae22L, 0x7137449123ef65cdL, 0xb5c0fbcfec4d3b2fL,
        0xe9b5dba58189dbbcL, 0x3956c25bf348b538L, 0x59f111f1b605d019L,
        0x923f82a4af194f9bL, 0xab1c5ed5da6d8118L, 0xd807aa98a3030242L,
        0x12835b0145706fbeL, 0x243185be4ee4b28cL, 0x550c7dc3d5ffb4e2L,
        0x72be5d74f27b896fL, 0x80deb1fe3b1696b1L, 0x9bdc06a725c71235L,
        0xc19bf174cf692694L, 0xe49b69c19ef14ad2L, 0xefbe4786384f25e3L,
        0x0fc19dc68b8cd5b5L, 0x240ca1cc77ac9c65L, 0x2de92c6f592b0275L,
        0x4a7484aa6ea6e483L, 0x5cb0a9dcbd41fbd4L, 0x76f988da831153b5L,
        0x983e5152ee66dfabL, 0xa831c66d2db43210L, 0xb00327c898fb213fL,
        0xbf597fc7beef0ee4L, 0xc6e00bf33da88fc2L, 0xd5a79147930aa725L,
        0x06ca6351e003826fL, 0x142929670a0e6e70L, 0x27b70a8546d22ffcL,
        0x2e1b21385c26c926L, 0x4d2c6dfc5ac42aedL, 0x53380d139d95b3dfL,
        0x650a73548baf63deL, 0x766a0abb3c77b2a8L, 0x81c2c92e47edaee6L,
        0x92722c851482353bL, 0xa2bfe8a14cf10364L, 0xa81a664bbc423001L,
        0xc24b8b70d0f89791L, 0xc76c51a30654be30L, 0xd192e819d6ef5218L,
        0xd69906245565a910L, 0xf40e35855771202aL, 0x106aa07032bbd1b8L,
        0x19a4c116b8d2d0c8L, 0x1e376c085141ab53L, 0x2748774cdf8eeb99L,
        0x34b0bcb5e19b48a8L, 0x391c0cb3c5c95a63L, 0x4ed8aa4ae3418acbL,
        0x5b9cca4f7763e373L, 0x682e6ff3d6b2b8a3L, 0x748f82ee5defb2fcL,
        0x78a5636f43172f60L, 0x84c87814a1f0ab72L, 0x8cc702081a6439ecL,
        0x90befffa23631e28L, 0xa4506cebde82bde9L, 0xbef9a3f7b2c67915L,
        0xc67178f2e372532bL, 0xca273eceea26619cL, 0xd186b8c721c0c207L,
        0xeada7dd6cde0eb1eL, 0xf57d4f7fee6ed178L, 0x06f067aa72176fbaL,
        0x0a637dc5a2c898a6L, 0x113f9804bef90daeL, 0x1b710b35131c471bL,
        0x28db77f523047d84L, 0x32caab7b40c72493L, 0x3c9ebe0a15c9bebcL,
        0x431d67c49c100d4cL, 0x4cc5d4becb3e42b6L, 0x597f299cfc657e2aL,
        0x5fcb6fab3ad6faecL, 0x6c44198c4a475817L };
    protected int digestBits = 512;
    protected long[] state = new long[8];
    private byte[] buffer = new byte[128];
    private int bufferPos = 0;
    private long byteCountLow = 0;
    private long byteCountHigh = 0;

    public LongDigest() {
        initialize();
    }

    /**
     * Copies every field so the copy can go on hashing on its own.
     */
    protected void copyStateTo(final LongDigest copy) {
        copy.digestBits = this.digestBits;
        copy.digestSize = this.digestSize;
        System.arraycopy(this.state, 0, copy.state, 0, this.state.length);
        System.arraycopy(this.buffer, 0, copy.buffer, 0, this.buffer.length);
        copy.bufferPos = this.bufferPos;
        copy.byteCountLow = this.byteCountLow;
        copy.byteCountHigh = this.byteCountHigh;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        final LongDigest copy = new LongDigest();
        copyStateTo(copy);
        return copy;
    }

    /**
     * Sets the SHA-512 initial hash values and clears the buffer and the count.
     */
    public void initialize() {
        digestSize = digestBits;
        bufferPos = 0;
        byteCountLow = 0;
        byteCountHigh = 0;
        state[0] = 0x6a09e667f3bcc908L;
        state[1] = 0xbb67ae8584caa73bL;
        state[2] = 0x3c6ef372fe94f82bL;
        state[3] = 0xa54ff53a5f1d36f1L;
        state[4] = 0x510e527fade682d1L;
        state[5] = 0x9b05688c2b3e6c1fL;
        state[6] = 0x1f83d9abfb41bd6bL;
        state[7] = 0x5be0cd19137e2179L;
    }

    @Override
    public void reset() {
        initialize();
    }

    @Override
    protected void update(final byte[] data, int offset, int length) {
        if (data == null) throw new NullParameterException("data");
        while (length > 0) {
            --length;
            buffer[bufferPos++] = data[offset++];
            // The low count wraps to 0 after 2^64 bytes and carries into the high count.
            if (++byteCountLow == 0) byteCountHigh++;
            if (bufferPos == 128) processBlock();
        }
    }

    @Override
    protected byte[] finalizeDigest() {
        // The bit length is the byte count shifted left by 3 across the two longs.
        final long bitsHigh = (byteCountHigh << 3) | (byteCountLow >>> 61);
        final long bitsLow = byteCountLow << 3;
        buffer[bufferPos++] = (byte) 0x80;
        // With more than 112 bytes there is no room for the 16-byte length, so an extra block is
        // needed.
        if (bufferPos > 112) {
            while (bufferPos < 128) buffer[bufferPos++] = 0;
            processBlock();
        }
        while (bufferPos < 112) buffer[bufferPos++] = 0;
        for (int i = 0; i < 8; i++) {
            buffer[112 + i] = (byte) (bitsHigh >>> ((7 - i) << 3));
            buffer[120 + i] = (byte) (bitsLow >>> ((7 - i) << 3));
        }
        processBlock();
        this.digestBytes = new byte[digestBits / 8];
        for (int i = 0; i < this.digestBytes.length; i++) {
            // Writes each word big-endian and stops at digestBits, e.g. 48 bytes for SHA-384.
            this.digestBytes[i] = (byte) (state[i >>> 3] >>> ((7 - (i & 7)) << 3));
        }
        initialize();
        return this.digestBytes;
    }

    private void processBlock() {
        final long[] w = new long[80];
        for (int t = 0; t < 16; t++) {
            long word = 0;
            for (int i = 0; i < 8; i++) word = (word << 8) | (buffer[t * 8 + i] & 0xFF);
            w[t] = word;
        }
        for (int t = 16; t < 80; t++) {
            final long sig0 = Long.rotateRight(w[t - 15], 1) ^ Long.rotateRight(w[t - 15], 8)
                    ^ (w[t - 15] >>> 7);
            final long sig1 = Long.rotateRight(w[t - 2], 19) ^ Long.rotateRight(w[t - 2], 61)
                    ^ (w[t - 2] >>> 6);
            w[t] = w[t - 16] + sig0 + w[t - 7] + sig1;
        }
        long va = state[0];
        long vb = state[1];
        long vc = state[2];
        long vd = state[3];
        long ve = state[4];
        long vf = state[5];
        long vg = state[6];
        long vh = state[7];
        for (int t = 0; t < 80; t++) {
            final long round1 = (Long.rotateRight(va, 28) ^ Long.rotateRight(va, 34)
                    ^ Long.rotateRight(va, 39)) + ((va & vb) ^ (va & vc) ^ (vb & vc));
            final long round2 = vh + (Long.rotateRight(ve, 14) ^ Long.rotateRight(ve, 18)
                    ^ Long.rotateRight(ve, 41)) + ((ve & vf) ^ (~ve & vg)) + roundConstants[t] + w[t];
            vh = vg;
            vg = vf;
            vf = ve;
            ve = vd + round2;
            vd = vc;
            vc = vb;
            vb = va;
            va = round2 + round1;
        }
        state[0] += va;
        state[1] += vb;
        state[2] += vc;
        state[3] += vd;
        state[4] += ve;
        state[5] += vf;
        state[6] += vg;
        state[7] += vh;
        bufferPos = 0;
    }
}
