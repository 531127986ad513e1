/*
 * Computes a SHA-256 digest incrementally. update copies bytes into a 64-byte block buffer and
 * keeps a 64-bit bit count split across two ints. Each full block is compressed into the
 * eight-word hash state by processBlock. finalizeDigest pads the last block with the bit count and
 * writes the state out big-endian as 32 bytes. reset restores the starting state so the object can
 * hash again, and clone copies the whole running state.
 */
package WelveVex;

public class Sha256Digest extends AbstractDigest {
    /**
     * Round constants, indexed by round 0 to 63 in processBlock.
     */
    public static final int[] roundConstants = new int[] { 0x428A2F98, 0x71374491, 0xB5C0FBCF,
            0xE9B5DBA5, 0x3956C25B, 0x59F111F1, 0x923F82A4, 0xAB1C5ED5, 0xD807AA98, 0x12835B01,
            0x243185BE, 0x550C7DC3, 0x72BE5D74, 0x80DEB1FE, 0x9BDC06A7, 0xC19BF174, 0xE49B69C1,
            0xEFBE4786, 0x0FC19DC6, 0x240CA1CC, 0x2DE92C6F, 0x4A7484AA, 0x5CB0A9DC, 0x76F988DA,
            0x983E5152, 0xA831C66D, 0xB00327C8, 0xBF597FC7, 0xC6E00BF3, 0xD5A79147, 0x06CA6351,
            0x14292967, 0x27B70A85, 0x2E1B2138, 0x4D2C6DFC, 0x53380D13, 0x650A7354, 0x766A0ABB,
            0x81C2C92E, 0x92722C85, 0xA2BFE8A1, 0xA81A664B, 0xC24B8B70, 0xC76C51A3, 0xD192E819,
            0xD6990624, 0xF40E3585, 0x106AA070, 0x19A4C116, 0x1E376C08, 0x2748774C, 0x34B0BCB5,
            0x391C0CB3, 0x4ED8AA4A, 0x5B9CCA4F, 0x682E6FF3, 0x748F82EE, 0x78A5636F, 0x84C87814,
            0x8CC70208, 0x90BEFFFA, 0xA4506CEB, 0xBEF9A3F7, 0xC67178F2 };
    protected int[] hashState = new int[8];
    private int bufferPos = 0;
    private byte[] buffer = new byte[64];
    private int bitCountHigh = 0;
    private int bitCountLow = 0;
    /**
     * Set once padding is done, so a repeated finalizeDigest returns the same bytes without
     * padding again; reset clears it.
     */
    private boolean finished = false;
    /**
     * Set when the bit count wraps past 64 bits; from then on update ignores further input.
     */
    private boolean overflow = false;

    public Sha256Digest() {
        digestSize = 256;
        reset();
    }

    /**
     * Copies element by element into the target's own arrays, so the clone and the original share
     * no buffer and can keep hashing independently.
     */
    protected void copyInto(final Sha256Digest digest) {
        for (int i = 0; i < this.hashState.length; i++) digest.hashState[i] = this.hashState[i];
        digest.bufferPos = this.bufferPos;
        for (int i = 0; i < this.buffer.length; i++) digest.buffer[i] = this.buffer[i];
        digest.bitCountHigh = this.bitCountHigh;
        digest.bitCountLow = this.bitCountLow;
        digest.finished = this.finished;
        digest.overflow = this.overflow;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        final Sha256Digest digest = new Sha256Digest();
        copyInto(digest);
        return digest;
    }

    @Override
    public void reset() {
        this.bitCountLow = 0;
        this.bitCountHigh = 0;
        this.bufferPos = 0;
        this.hashState[0] = 0x6A09E667;
        this.hashState[1] = 0xBB67AE85;
        this.hashState[2] = 0x3C6EF372;
        this.hashState[3] = 0xA54FF53A;
        this.hashState[4] = 0x510E527F;
        this.hashState[5] = 0x9B05688C;
        this.hashState[6] = 0x1F83D9AB;
        this.hashState[7] = 0x5BE0CD19;
        finished = false;
        overflow = false;
    }

    private int rotateRight(final int value, final int n) {
        // The unsigned shift brings in zeros, and the left shift moves the low n bits to the top;
        // n is always between 2 and 25 here.
        return value >>> n | value << (32 - n);
    }

    @Override
    protected byte[] finalizeDigest() {
        if (!finished) {
            finishPadding();
            for (int i = 0; i < this.buffer.length; i++) {
                this.buffer[i] = 0;
            }
            this.bitCountLow = 0;
            this.bitCountHigh = 0;
            finished = true;
        }
        this.digestBytes = new byte[digestSize / 8];
        for (int i = 0; i < this.digestBytes.length; i++) {
            // Byte i comes from word i/4, most significant first: for i = 0 the shift is 24, for i
            // = 3 it is 0, and i = 4 starts on the next word.
            this.digestBytes[i] = (byte) (this.hashState[i >>> 2] >>> ((3 - (i & 3)) << 3));
        }
        return this.digestBytes;
    }

    @Override
    protected void update(final byte[] data, int offset, int length) {
        if (data == null) throw new NullParameterException("data");
        while (length > 0 && !overflow) {
            --length;
            this.buffer[this.bufferPos++] = data[offset++];
            // The low half grows by 8 per byte and wraps to exactly 0 after 2^29 bytes, which is
            // when the high half gets its carry.
            this.bitCountLow += 8;
            if (bitCountLow == 0) {
                this.bitCountHigh++;
                if (bitCountHigh == 0) overflow = true;
            }
            if (bufferPos == 64) processBlock();
        }
    }

    private void processBlock() {
        final int[] w = new int[64];
        for (int t = 0; t < 16; t++) {
            // Bytes are signed, so each shifted byte is masked; without the mask, a 0xFF byte
            // shifted by 16 would fill the upper bits with ones.
            w[t] = this.buffer[t * 4] << 24 & 0xFF000000;
            w[t] |= this.buffer[t * 4 + 1] << 16 & 0x00FF0000;
            w[t] |= this.buffer[t * 4 + 2] << 8 & 0x0000FF00;
            w[t] |= this.buffer[t * 4 + 3] & 0x000000FF;
        }
        for (int t = 16; t < 64; t++) {
            final int sig0 = rotateRight(w[t - 15], 7)
                    ^ rotateRight(w[t - 15], 18)
                    ^ (w[t - 15] >>> 3);
            final int sig1 = rotateRight(w[t - 2], 17)
                    ^ rotateRight(w[t - 2], 19)
                    ^ (w[t - 2] >>> 10);
            // Each later schedule word mixes four earlier ones, and int addition wraps mod 2^32 as
            // the algorithm requires.
            w[t] = w[t - 16] + sig0 + w[t - 7] + sig1;
        }
        int va = this.hashState[0];
        int vb = this.hashState[1];
        int vc = this.hashState[2];
        int vd = this.hashState[3];
        int ve = this.hashState[4];
        int vf = this.hashState[5];
        int vg = this.hashState[6];
        int vh = this.hashState[7];
        for (int t = 0; t < 64; t++) {
            final int round1 = (rotateRight(va, 2) ^ rotateRight(va, 13) ^ rotateRight(va, 22))
                    + ((va & vb) ^ (va & vc) ^ (vb & vc));
            final int round2 = vh + (rotateRight(ve, 6) ^ rotateRight(ve, 11) ^ rotateRight(ve, 25))
                    + ((ve & vf) ^ (~ve & vg)) + roundConstants[t] + w[t];
            vh = vg;
            vg = vf;
            vf = ve;
            ve = vd + round2;
            vd = vc;
            vc = vb;
            vb = va;
            va = round2 + round1;
        }
        this.hashState[0] += va;
        this.hashState[1] += vb;
        this.hashState[2] += vc;
        this.hashState[3] += vd;
        this.hashState[4] += ve;
        this.hashState[5] += vf;
        this.hashState[6] += vg;
        this.hashState[7] += vh;
        this.bufferPos = 0;
    }

    private void finishPadding() {
        // Past 55 bytes there is no room for the 0x80 marker plus the 8-byte length, so the length
        // moves to an extra block. With 60 bytes buffered, bytes 60 to 63 are filled and the block
        // is compressed. processBlock then resets bufferPos to 0, and bytes 0 to 55 of the new
        // block are zeroed.
        if (bufferPos > 55) {
            buffer[bufferPos++] = (byte) 0x80;
            while (bufferPos < 64) buffer[bufferPos++] = 0;
            processBlock();
            while (bufferPos < 56) buffer[bufferPos++] = 0;
        } else {
            buffer[bufferPos++] = (byte) 0x80;
            while (bufferPos < 56) buffer[bufferPos++] = 0;
        }
        // The bit count goes big-endian into the last eight bytes, high half first.
        buffer[56] = (byte) (bitCountHigh >>> 24);
        buffer[57] = (byte) (bitCountHigh >>> 16);
        buffer[58] = (byte) (bitCountHigh >>> 8);
        buffer[59] = (byte) bitCountHigh;
        buffer[60] = (byte) (bitCountLow >>> 24);
        buffer[61] = (byte) (bitCountLow >>> 16);
        buffer[62] = (byte) (bitCountLow >>> 8);
        buffer[63] = (byte) bitCountLow;
        processBlock();
    }
}
