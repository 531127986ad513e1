/*
 * Computes a SHA-1 digest incrementally. update fills a 64-byte block buffer and compresses each
 * full block into the five-word chaining state through processBlock, while keeping a 64-bit
 * message bit count in two ints. finalizeDigest pads the last block with 0x80, zeros and the
 * big-endian bit count, then writes the state out as 20 big-endian bytes. The constructor calls
 * reset to load the initial state. Both update and finalizeDigest throw unless the SHA-1 switch in
 * Constants is on.
 */
package WelveVex;

public class Sha1Digest2 extends AbstractDigest {

    /**
     * Additive constants for the four groups of 20 rounds, in round order.
     */
    private static final int[] ROUND_CONSTANTS = {
            0x5a827999, 0x6ed9eba1, 0x8f1bbcdc, 0xca62c1d6
    };

    /**
     * Chaining state; the hashing code reads and writes only the first five ints, though clone
     * copies all twenty.
     */
    private int[] hashState = new int[20];
    /**
     * Number of message bytes now held in buffer, from 0 to 64; processBlock sets it back to 0.
     */
    private int bufferLength = 0;
    private byte[] buffer = new byte[64];
    /**
     * High and low halves of the unsigned 64-bit count of message bits, written as the last eight
     * bytes of the padding.
     */
    private int countHigh = 0;
    private int countLow = 0;
    /**
     * Set once the padding has been compressed, so a second finalizeDigest call reads the state
     * again instead of padding a second time; reset clears it.
     */
    private boolean finished = false;
    /**
     * Message schedule W[0..79], rebuilt in full by every processBlock call.
     */
    private int[] schedule = new int[80];

    public Sha1Digest2() {
        // Digest length in bits, giving the 20-byte output.
        digestSize = 160;
        reset();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copies element by element into a fresh instance, so the copy shares no arrays with this
        // one and both can go on hashing on their own.
        Sha1Digest2 copy = new Sha1Digest2();
        for (int i = 0; i < 20; i++)
            copy.hashState[i] = hashState[i];
        copy.bufferLength = bufferLength;
        for (int i = 0; i < buffer.length; i++)
            copy.buffer[i] = buffer[i];
        copy.countHigh = countHigh;
        copy.countLow = countLow;
        copy.finished = finished;
        for (int i = 0; i < schedule.length; i++)
            copy.schedule[i] = schedule[i];
        return copy;
    }

    @Override
    public void reset() {
        countLow = 0;
        countHigh = 0;
        bufferLength = 0;
        // Standard SHA-1 initial hash values.
        hashState[0] = 0x67452301;
        hashState[1] = 0xefcdab89;
        hashState[2] = 0x98badcfe;
        hashState[3] = 0x10325476;
        hashState[4] = 0xc3d2e1f0;
        finished = false;
    }

    @Override
    protected byte[] finalizeDigest() {
        if (!Constants.allowSha1) {
            throw new SqlException(702, "SHA1 is deprecated.");
        }
        if (!finished) {
            padAndFinish();
            // Wipes the buffered message bytes and the counts after the final block; hashState is
            // kept so the digest can still be read out.
            for (int i = 0; i < 64; i++)
                buffer[i] = 0;
            countLow = 0;
            countHigh = 0;
            finished = true;
        }
        digestBytes = new byte[20];
        // Byte i comes from word i/4, shifted so the word's top byte comes first; for i = 5, word
        // 1 is shifted right by 8*(3-1) = 16 bits.
        for (int i = 0; i < 20; i++)
            digestBytes[i] = (byte) (hashState[i >>> 2] >>> (8 * (3 - (i & 3))));
        return digestBytes;
    }

    @Override
    protected void update(byte[] data, int offset, int len) {
        if (!Constants.allowSha1) {
            throw new SqlException(702, "SHA1 is deprecated.");
        }
        if (data == null)
            throw new NullParameterException("data");
        while (len > 0) {
            // Takes only as much input as still fits in the current block, so a full block is
            // compressed before more data is copied.
            int chunk = Math.min(len, 64 - bufferLength);
            CoreUtils.copyBytes(data, offset, buffer, bufferLength, chunk);
            offset += chunk;
            len -= chunk;
            bufferLength += chunk;
            // bit count kept as an unsigned 64-bit value split into two ints
            int newCountLow = countLow + chunk * 8;
            // Each step adds at most 512 bits, so a low word that goes from negative to
            // non-negative has passed 2^32 as an unsigned value, and the carry goes into the high
            // word.
            if (countLow < 0 && newCountLow >= 0) {
                countHigh++;
                // If the high word itself wraps to zero, the method returns at once, leaving
                // countLow at its old value and the rest of the input unread.
                if (countHigh == 0)
                    return;
            }
            countLow = newCountLow;
            if (bufferLength == 64)
                processBlock();
        }
    }

    private void processBlock() {
        // Loads sixteen big-endian words; each byte is masked because Java bytes are signed and
        // would otherwise spread one-bits into the upper positions.
        for (int t = 0; t < 16; t++) {
            schedule[t] = (buffer[t * 4] << 24) & 0xff000000;
            schedule[t] |= (buffer[t * 4 + 1] << 16) & 0xff0000;
            schedule[t] |= (buffer[t * 4 + 2] << 8) & 0xff00;
            schedule[t] |= buffer[t * 4 + 3] & 0xff;
        }
        for (int t = 16; t < 80; t++) {
            // Extends the schedule to 80 words: each is the XOR of four earlier words, rotated
            // left by one bit.
            int mixed = schedule[t - 3] ^ schedule[t - 8] ^ schedule[t - 14] ^ schedule[t - 16];
            schedule[t] = (mixed << 1) | (mixed >>> 31);
        }

        int wa = hashState[0];
        int wb = hashState[1];
        int wc = hashState[2];
        int wd = hashState[3];
        int we = hashState[4];

        // Rounds 0-19 use the choice function, where each bit of b selects the bit from c or from
        // d.
        for (int round = 0; round < 20; round++) {
            int temp = (wa << 5 | wa >>> 27)
                    + (wb & wc | ~wb & wd)
                    + we + schedule[round] + ROUND_CONSTANTS[0];
            // Shifts the five working variables along; b is rotated left by 30 as it moves into c.
            we = wd; wd = wc; wc = (wb << 30) | (wb >>> 2); wb = wa; wa = temp;
        }
        // Rounds 20-39 use plain XOR parity of b, c and d.
        for (int round = 20; round < 40; round++) {
            int temp = (wa << 5 | wa >>> 27)
                    + (wb ^ wc ^ wd) + we + schedule[round] + ROUND_CONSTANTS[1];
            we = wd; wd = wc; wc = (wb << 30) | (wb >>> 2); wb = wa; wa = temp;
        }
        // Rounds 40-59 use the majority function: a bit is set when at least two of b, c and d
        // have it set.
        for (int round = 40; round < 60; round++) {
            int temp = (wa << 5 | wa >>> 27)
                    + (wb & wc | wb & wd | wc & wd) + we + schedule[round] + ROUND_CONSTANTS[2];
            we = wd; wd = wc; wc = (wb << 30) | (wb >>> 2); wb = wa; wa = temp;
        }
        // Rounds 60-79 use parity again, with the last constant.
        for (int round = 60; round < 80; round++) {
            int temp = (wa << 5 | wa >>> 27)
                    + (wb ^ wc ^ wd) + we + schedule[round] + ROUND_CONSTANTS[3];
            we = wd; wd = wc; wc = (wb << 30) | (wb >>> 2); wb = wa; wa = temp;
        }

        // Adds the block result into the chaining state, so every block builds on all earlier
        // ones.
        hashState[0] += wa;
        hashState[1] += wb;
        hashState[2] += wc;
        hashState[3] += wd;
        hashState[4] += we;
        bufferLength = 0;
    }

    private void padAndFinish() {
        // The 0x80 marker and the 8-byte length need 9 bytes, so with more than 55 bytes buffered
        // they don't fit and an extra block is padded and compressed first. With 56 bytes, 0x80
        // goes at 56, zeros fill 57-63, and the next block is zeros up to 56.
        if (bufferLength > 55) {
            buffer[bufferLength++] = (byte) 0x80;
            while (bufferLength < 64)
                buffer[bufferLength++] = 0;
            processBlock();
            // processBlock set bufferLength back to 0, so this zero-fills positions 0-55.
            while (bufferLength < 56)
                buffer[bufferLength++] = 0;
        } else {
            buffer[bufferLength++] = (byte) 0x80;
            while (bufferLength < 56)
                buffer[bufferLength++] = 0;
        }
        // Writes the bit count big-endian, high word first, into the last eight bytes before the
        // final compression.
        buffer[56] = (byte) (countHigh >>> 24);
        buffer[57] = (byte) (countHigh >>> 16);
        buffer[58] = (byte) (countHigh >>> 8);
        buffer[59] = (byte) countHigh;
        buffer[60] = (byte) (countLow >>> 24);
        buffer[61] = (byte) (countLow >>> 16);
        buffer[62] = (byte) (countLow >>> 8);
        buffer[63] = (byte) countLow;
        processBlock();
    }
}
