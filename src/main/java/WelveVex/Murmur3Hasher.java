/*
 * Computes MurmurHash3 hashes in two forms: a streaming 128-bit variant and a standalone 32-bit
 * one. The 128-bit state h1/h2 starts at SEED and is advanced by processBytes, which also receives
 * the bytes that arrive through write. Strings given to processString go through an EncodingBuffer
 * built with this hasher as its sink. finish folds in the total length and mixes both halves into
 * the result. hashInt and hashString call murmur32 with a caller-given seed and never touch the
 * streaming state.
 */
package WelveVex;

public class Murmur3Hasher implements ByteSink6 {

    private static final long SEED = 0xE17A1465L;

    /**
     * The running 128-bit state is held as two 64-bit halves, and length counts every byte passed
     * to processBytes so it can be mixed in by finish.
     */
    private long h1;
    private long h2;
    private int length;

    private EncodingBuffer encodingBuffer;
    /**
     * hashInt reuses this array for the four-byte encoding of its argument, so concurrent hashInt
     * calls on one instance share it.
     */
    private byte[] scratch = new byte[8];

    public Murmur3Hasher() {
        this.encodingBuffer = new EncodingBuffer("utf-8", this);
        this.h1 = SEED;
        this.h2 = SEED;
    }

    public void processString(String s) throws Exception {
        encodingBuffer.writeString(s);
    }

    public void processBytes(byte[] data, int offset, int dataLength) {
        final long c1 = 0x87c37b91114253d5L;
        final long c2 = 0x4cf5ad432745937fL;
        long h1 = this.h1;
        long h2 = this.h2;

        // Only full 16-byte blocks are mixed here. For 37 bytes, dataLength & ~15 is 32, which
        // gives two blocks and leaves 5 bytes for the tail switch.
        for (int i = offset, end = offset + (dataLength & ~15); i < end; i += 16) {
            long k1 = readLongLE(data, i);
            long k2 = readLongLE(data, i + 8);
            k1 *= c1;
            k1 = (k1 << 31) | (k1 >>> (64 - 31));
            k1 *= c2;
            h1 ^= k1;
            h1 = (h1 << 27) | (h1 >>> (64 - 27));
            h1 += h2;
            h1 = h1 * 5 + 0x52dce729;
            k2 *= c2;
            k2 = (k2 << 33) | (k2 >>> (64 - 33));
            k2 *= c1;
            h2 ^= k2;
            h2 = (h2 << 31) | (h2 >>> (64 - 31));
            h2 += h1;
            h2 = h2 * 5 + 0x38495ab5;
        }
        long k1 = 0;
        long k2 = 0;
        int endIndex = offset + (dataLength & ~15);
        // The cases fall through on purpose so that each tail byte is OR-ed into place. Tail bytes
        // 9 to 15 fill k2 and bytes 1 to 8 fill k1, and each word is mixed once.
        switch (dataLength & 15) {
            case 15:
                k2 |= ((long) data[endIndex + 14] & 0xff) << 48;

            case 14:
                k2 |= ((long) data[endIndex + 13] & 0xff) << 40;

            case 13:
                k2 |= ((long) data[endIndex + 12] & 0xff) << 32;

            case 12:
                k2 |= ((long) data[endIndex + 11] & 0xff) << 24;

            case 11:
                k2 |= ((long) data[endIndex + 10] & 0xff) << 16;

            case 10:
                k2 |= ((long) data[endIndex + 9] & 0xff) << 8;

            case 9:
                k2 |= ((long) data[endIndex + 8] & 0xff);
                k2 *= c2;
                k2 = (k2 << 33) | (k2 >>> (64 - 33));
                k2 *= c1;
                h2 ^= k2;
            case 8:
                // The top byte needs no mask because shifting by 56 discards the sign-extended
                // bits.
                k1 |= (long) data[endIndex + 7] << 56;

            case 7:
                k1 |= ((long) data[endIndex + 6] & 0xff) << 48;

            case 6:
                k1 |= ((long) data[endIndex + 5] & 0xff) << 40;

            case 5:
                k1 |= ((long) data[endIndex + 4] & 0xff) << 32;

            case 4:
                k1 |= ((long) data[endIndex + 3] & 0xff) << 24;

            case 3:
                k1 |= ((long) data[endIndex + 2] & 0xff) << 16;

            case 2:
                k1 |= ((long) data[endIndex + 1] & 0xff) << 8;

            case 1:
                k1 |= ((long) data[endIndex] & 0xff);
                k1 *= c1;
                k1 = (k1 << 31) | (k1 >>> (64 - 31));
                k1 *= c2;
                h1 ^= k1;
            case 0:
                break;
        }
        this.h1 = h1;
        this.h2 = h2;
        this.length += dataLength;
    }

    public String finish() throws Exception {
        // The flush comes first so that buffered string bytes are hashed before the length is
        // folded in. finish changes h1 and h2, so a second call on the same instance gives a
        // different value.
        encodingBuffer.flush();
        this.h1 ^= length;
        this.h2 ^= length;
        this.h1 += this.h2;
        this.h2 += this.h1;
        this.h1 = fmix64(this.h1);
        this.h2 = fmix64(this.h2);
        this.h1 += this.h2;
        this.h2 += this.h1;
        // The result is the two signed 64-bit halves written as decimal numbers back to back, with
        // no separator.
        return "" + this.h1 + this.h2;
    }

    private static long fmix64(long k) {
        k ^= k >>> 33;
        k *= 0xff51afd7ed558ccdL;
        k ^= k >>> 33;
        k *= 0xc4ceb9fe1a85ec53L;
        k ^= k >>> 33;
        return k;
    }

    /**
     * Reads eight bytes, least significant first: the bytes 01 02 03 04 05 06 07 08 give
     * 0x0807060504030201.
     */
    public static final long readLongLE(byte[] data, int offset) {
        // Read the data little endian
        long result = ((long) data[offset + 7]) << 56;
        result |= (((long) data[offset + 6]) & 255) << 48;
        result |= (((long) data[offset + 5]) & 255) << 40;
        result |= (((long) data[offset + 4]) & 255) << 32;
        result |= (((long) data[offset + 3]) & 255) << 24;
        result |= (((long) data[offset + 2]) & 255) << 16;
        result |= (((long) data[offset + 1]) & 255) << 8;
        result |= (((long) data[offset]) & 255);
        return result;
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws Exception {
        processBytes(buffer, offset, count);
    }

    public int hashInt(int input, int seed) {
        writeIntLE(scratch, 0, input);
        return murmur32(scratch, 0, 4, seed);
    }

    public int hashString(String input, int seed) {
        byte[] d = input.getBytes();
        return murmur32(d, 0, d.length, seed);
    }

    public static int murmur32(byte[] data, int offset, int length, int seed) {
        int c1 = 0xcc9e2d51;
        int c2 = 0x1b873593;
        int h1 = seed;
        // With a length of 7, roundedEnd is offset + 4, which gives one four-byte block and leaves
        // three tail bytes for the switch.
        int roundedEnd = offset + (length & ~3);  // round down to 4 byte block

        for (int i = offset; i < roundedEnd; i += 4) {
            // little endian load order
            int k1 = (data[i] & 0xff) | ((data[i + 1] & 0xff) << 8) | ((data[i + 2] & 0xff) << 16) | (data[i + 3] << 24);
            k1 *= c1;
            k1 = (k1 << 15) | (k1 >>> 17);  // ROTL32(k1,15);
            k1 *= c2;

            h1 ^= k1;
            h1 = (h1 << 13) | (h1 >>> 19);  // ROTL32(h1,13);
            h1 = h1 * 5 + 0xe6546b64;
        }

        // tail
        int k1 = 0;

        switch (length & 0x03) {
            case 3:
                k1 = (data[roundedEnd + 2] & 0xff) << 16;
            // fallthrough
            case 2:
                k1 |= (data[roundedEnd + 1] & 0xff) << 8;
            // fallthrough
            case 1:
                k1 |= (data[roundedEnd] & 0xff);
                k1 *= c1;
                k1 = (k1 << 15) | (k1 >>> 17);  // ROTL32(k1,15);
                k1 *= c2;
                h1 ^= k1;
        }

        // finalization
        h1 ^= length;

        // fmix(h1);
        h1 ^= h1 >>> 16;
        h1 *= 0x85ebca6b;
        h1 ^= h1 >>> 13;
        h1 *= 0xc2b2ae35;
        h1 ^= h1 >>> 16;
        return h1;
    }

    /**
     * Writes the low byte first, so 0x01020304 becomes 04 03 02 01 starting at offset.
     */
    public static void writeIntLE(byte[] buffer, int offset, int value) {
        buffer[0 + offset] = (byte) (0xff & value);
        buffer[1 + offset] = (byte) (0xff & (value >>> 8));
        buffer[2 + offset] = (byte) (0xff & (value >>> 16));
        buffer[3 + offset] = (byte) (0xff & (value >>> 24));
    }

}
