/*
 * Runs GCM-style authenticated encryption over a caller-owned BufferState: a hash subkey made by
 * encrypting a zero block, a 16-entry table of its multiples, and a table-driven multiply that
 * folds each 16-byte block into a running hash. The order of calls is init, then processAad for
 * the bytes that form the initial counter block, then processCiphertext for bytes that are only
 * hashed, then processPayload for data that is counter-mode encrypted or decrypted and hashed,
 * then doFinal for the tag. The length field holds this phase as 0, 1 or 2, and the four
 * processing methods throw when the phase does not allow the call. All methods are static and keep
 * their progress only in the BufferState passed in.
 */
package WelveVex;

public class GcmEngine extends AesGcmProvider {
    // Reduction constants for the 4-bit table multiplication in GF(2^128)
    private static final long[] reductionTable;

    public GcmEngine() throws ProviderException {
    }

    /**
     * Starts a fresh run: zeroed 16-byte buffers, offset and phase 0, bit counts 0, complete true
     * until more than 12 starting bytes arrive, and marker at -1. The sizes and index fields are
     * not touched, so whatever they hold at this call is what precomputeHTable builds the hash
     * subkey from.
     */
    static void init(BufferState bufferState) {
        // From here on plainText is the running hash accumulator, cipherText the counter block,
        // header the saved initial counter block, and trailer a scratch block (buffered starting
        // bytes, then keystream, then the length block).
        bufferState.plainText = new byte[16];
        bufferState.cipherText = new byte[16];
        bufferState.header = new byte[16];
        bufferState.trailer = new byte[16];
        // offset is the fill position within the current 16-byte block, and length is the phase.
        bufferState.offset = 0;
        bufferState.length = 0;
        bufferState.complete = true;
        // startTime counts the bits hashed in phases 0 and 1 (restarted between them), and endTime
        // counts payload bits; doFinal writes both into the length block.
        bufferState.startTime = 0;
        bufferState.endTime = 0;
        // timestamps holds the low 64 bits and offsets the high 64 bits of each table entry. They
        // must be new zeroed arrays because precomputeHTable gets entry 0 only by leaving it zero.
        bufferState.timestamps = new long[16];
        bufferState.offsets = new long[16];
        bufferState.payload = null;
        // incrementCounter throws once marker is 0 and decrements it on every other call.
        bufferState.marker = -1;
        // Must come after the table arrays above are allocated, because it writes into them.
        precomputeHTable(bufferState);
    }

    /**
     * Entry 8 becomes the subkey. Entries 4, 2 and 1 are the subkey shifted right by one, two and
     * three bits with reduction. Every other entry is the XOR of the entries for its set bits,
     * which leaves entry 0 at zero.
     */
    private static void precomputeHTable(BufferState bufferState) {
        byte[] bArr = new byte[16];
        // Encrypting the all-zero block in place turns bArr into the hash subkey.
        AesCore.encryptBlock(bArr, bufferState.sizes, bufferState.index);
        // readUInt32 returns only 32 bits, so two reads are joined to form each 64-bit half of H.
        long hHigh = (readUInt32(bArr, 0) << 32) | readUInt32(bArr, 4);
        long hLow = (readUInt32(bArr, 8) << 32) | readUInt32(bArr, 12);
        bufferState.timestamps[8] = hLow;
        bufferState.offsets[8] = hHigh;
        // Runs with length 4, 2 and 1. Each pass shifts the 128-bit value right by one bit across
        // both halves, and XORs the constant into the top of hHigh when the bit leaving hLow was
        // 1.
        for (int length = 4; length > 0; length >>>= 1) {
            // The low bit is read before hLow is shifted on the next line. Multiplying by 0 or 1
            // picks zero or the constant without a branch.
            long j = (hLow & 1) * (-520093696);
            // The bit leaving hHigh enters the top of hLow, so this line must run while hHigh
            // still holds its old value.
            hLow = (hHigh << 63) | (hLow >>> 1);
            hHigh = (hHigh >>> 1) ^ (j << 32);
            bufferState.timestamps[length] = hLow;
            bufferState.offsets[length] = hHigh;
        }
        // Doubling pass: for length2 = 2, 4 and 8, entry length2+i becomes entry length2 XOR entry
        // i. For example, entry 3 is 2^1 and entry 13 is 8^5. The loop ends after 8 because
        // timestamps.length / 2 is 8.
        int length2 = 2;
        while (length2 <= bufferState.timestamps.length / 2) {
            long j2 = bufferState.timestamps[length2];
            long j3 = bufferState.offsets[length2];
            for (int i = 0; i < length2; i++) {
                bufferState.timestamps[length2 + i] = j2 ^ bufferState.timestamps[i];
                bufferState.offsets[length2 + i] = j3 ^ bufferState.offsets[i];
            }
            length2 *= 2;
        }
    }

    /**
     * Phase 0 only: absorbs the bytes that become the initial counter block. Whole blocks are
     * hashed at once, while leftover bytes wait in trailer until 16 are present.
     */
    public static void processAad(BufferState bufferState, byte[] bArr) throws ProviderException {
        if (bufferState.length != 0) {
            throw new ProviderException("Invalid call.");
        }
        // offset can only be 0 to 15 here, because this method resets it to 0 on reaching 16.
        if (bufferState.offset < 0 || bufferState.offset >= 16) {
            throw new ProviderException("Invalid arguments.");
        }
        if (bArr == null) {
            bArr = new byte[0];
        }
        // offset counts the bytes already buffered, so this tests the running total: 8 bytes and
        // then 5 gives 13, and complete turns false. Any input holding a full block trips this
        // first, so the fast path below never runs while complete is true.
        if (bArr.length + bufferState.offset > 12) {
            bufferState.complete = false;
        }
        int i = 0;
        int i2 = 0;
        // The fast path runs only on a block boundary. For example, a 20-byte input hashes one
        // block here and leaves 4 bytes for the loop below.
        if (bufferState.offset == 0) {
            while (i < (bArr.length & (-16))) {
                for (int i3 = 0; i3 < 16; i3++) {
                    bufferState.plainText[i3] = (byte) (bufferState.plainText[i3] ^ bArr[i + i3]);
                }
                multiplyH(bufferState, bufferState.plainText);
                bufferState.startTime += 128;
                i += 16;
            }
            // i2 is the source index for the byte loop. It equals i after the fast path and is 0
            // along with i otherwise, so the two advance together.
            i2 = 0 + i;
        }
        while (i < bArr.length) {
            // Bytes are buffered rather than XORed into the accumulator, so a 12-byte total can
            // still be copied unchanged in processCiphertext.
            bufferState.trailer[bufferState.offset] = bArr[i2];
            i2++;
            bufferState.offset++;
            if (bufferState.offset == 16) {
                for (int i4 = 0; i4 < 16; i4++) {
                    bufferState.plainText[i4] = (byte) (bufferState.plainText[i4] ^ bufferState.trailer[i4]);
                }
                multiplyH(bufferState, bufferState.plainText);
                bufferState.offset = 0;
                bufferState.startTime += 128;
            }
            i++;
        }
    }

    /**
     * Its first call moves phase 0 to 1. After that it absorbs bytes that are hashed but never
     * encrypted, counting their bits in startTime for doFinal. It must be called, even with null,
     * before processPayload, which accepts only phase 1 or 2.
     */
    public static void processCiphertext(BufferState bufferState, byte[] bArr) throws ProviderException {
        // An offset of 16 passes this check but is rejected by the phase-1 check below.
        if (bufferState.offset > 16 || bufferState.offset < 0) {
            throw new ProviderException("Invalid arguments.");
        }
        if (bufferState.length == 0) {
            // Exactly 12 buffered bytes, with no full block hashed this phase, become the counter
            // block directly, followed by a 32-bit counter of 1.
            if (bufferState.complete && bufferState.offset == 12) {
                System.arraycopy(bufferState.trailer, 0, bufferState.cipherText, 0, 12);
                bufferState.cipherText[12] = 0;
                bufferState.cipherText[13] = 0;
                bufferState.cipherText[14] = 0;
                bufferState.cipherText[15] = 1;
            } else {
                // Otherwise the counter block is the hash of the starting bytes. The partial block
                // is XORed in, with its unset tail acting as zero padding, and its bits are added.
                // Then a block of eight zero bytes plus the 64-bit bit count is hashed. For 20
                // bytes, that count is 128 + 32 = 160.
                for (int i = 0; i < bufferState.offset; i++) {
                    bufferState.plainText[i] = (byte) (bufferState.plainText[i] ^ bufferState.trailer[i]);
                }
                if (bufferState.offset > 0) {
                    bufferState.startTime += bufferState.offset * 8;
                    multiplyH(bufferState, bufferState.plainText);
                }
                for (int i2 = 0; i2 < 8; i2++) {
                    bufferState.trailer[i2] = 0;
                }
                writeInt32((int) (bufferState.startTime >>> 32), bufferState.trailer, 8);
                writeInt32((int) bufferState.startTime, bufferState.trailer, 12);
                for (int i3 = 0; i3 < 16; i3++) {
                    bufferState.plainText[i3] = (byte) (bufferState.plainText[i3] ^ bufferState.trailer[i3]);
                }
                multiplyH(bufferState, bufferState.plainText);
                System.arraycopy(bufferState.plainText, 0, bufferState.cipherText, 0, 16);
                // A fresh accumulator lets the hashed-only bytes start from zero.
                bufferState.plainText = new byte[16];
            }
            // header keeps the initial counter block for doFinal, because cipherText is
            // incremented from here on.
            System.arraycopy(bufferState.cipherText, 0, bufferState.header, 0, 16);
            bufferState.trailer = new byte[16];
            bufferState.offset = 0;
            // startTime restarts so that it counts only the bits hashed in phase 1.
            bufferState.startTime = 0;
            bufferState.length = 1;
        }
        if (bufferState.length != 1 || bufferState.offset >= 16) {
            throw new ProviderException("Invalid arguments.");
        }
        if (bArr == null) {
            bArr = new byte[0];
        }
        int i4 = 0;
        int i5 = 0;
        if (bufferState.offset == 0) {
            while (i4 < (bArr.length & (-16))) {
                for (int i6 = 0; i6 < 16; i6++) {
                    bufferState.plainText[i6] = (byte) (bufferState.plainText[i6] ^ bArr[i4 + i6]);
                }
                multiplyH(bufferState, bufferState.plainText);
                bufferState.startTime += 128;
                i4 += 16;
            }
            i5 = 0 + i4;
        }
        // Partial bytes go straight into the accumulator at offset, since nothing later needs them
        // unhashed. The multiply waits until 16 bytes are in.
        while (i4 < bArr.length) {
            byte[] bArr2 = bufferState.plainText;
            bArr2[bufferState.offset] = (byte) (bArr2[bufferState.offset] ^ bArr[i5]);
            i5++;
            bufferState.offset++;
            if (bufferState.offset == 16) {
                multiplyH(bufferState, bufferState.plainText);
                bufferState.offset = 0;
                bufferState.startTime += 128;
            }
            i4++;
        }
    }

    /**
     * With z true, bArr is the input and bArr XOR keystream goes to bArr2; with z false, bArr2 is
     * read and the result goes to bArr. Either way the bytes in bArr2 are hashed. bArr.length sets
     * the count, so bArr2 must be at least that long.
     */
    public static void processPayload(BufferState bufferState, byte[] bArr, byte[] bArr2, boolean z) throws ProviderException {
        byte b;
        if (bufferState.offset > 16 || bufferState.offset < 0) {
            throw new ProviderException("Invalid arguments.");
        }
        // The first call after phase 1 flushes any partial hashed-only block, steps the counter
        // past the initial block, and encrypts that counter into trailer as the first keystream
        // block.
        if (bufferState.length == 1) {
            if (bufferState.offset > 0) {
                bufferState.startTime += bufferState.offset * 8;
                multiplyH(bufferState, bufferState.plainText);
            }
            // Without this step the first keystream block would equal the encryption of header,
            // which doFinal uses for the tag.
            incrementCounter(bufferState);
            System.arraycopy(bufferState.cipherText, 0, bufferState.trailer, 0, 16);
            AesCore.encryptBlock(bufferState.trailer, bufferState.sizes, bufferState.index);
            bufferState.offset = 0;
            bufferState.length = 2;
        }
        if (bufferState.length != 2) {
            throw new ProviderException("Invalid arguments.");
        }
        if (bArr == null) {
            bArr = new byte[0];
        }
        int i = 0;
        // The fast path needs offset 0. A previous call may leave offset at 16 with a full block
        // not yet hashed, and the byte loop below handles that block first.
        if (bufferState.offset == 0) {
            if (z) {
                while (i < (bArr.length & (-16))) {
                    for (int i2 = 0; i2 < 16; i2++) {
                        bArr2[i + i2] = (byte) (bArr[i + i2] ^ bufferState.trailer[i2]);
                        byte[] bArr3 = bufferState.plainText;
                        bArr3[i2] = (byte) (bArr3[i2] ^ bArr2[i + i2]);
                    }
                    // The next keystream block is made right after each whole block, so trailer
                    // matches offset 0 when this loop ends.
                    bufferState.endTime += 128;
                    multiplyH(bufferState, bufferState.plainText);
                    incrementCounter(bufferState);
                    System.arraycopy(bufferState.cipherText, 0, bufferState.trailer, 0, 16);
                    AesCore.encryptBlock(bufferState.trailer, bufferState.sizes, bufferState.index);
                    i += 16;
                }
            } else {
                while (i < (bArr.length & (-16))) {
                    for (int i3 = 0; i3 < 16; i3++) {
                        byte[] bArr4 = bufferState.plainText;
                        bArr4[i3] = (byte) (bArr4[i3] ^ bArr2[i + i3]);
                        bArr[i + i3] = (byte) (bArr2[i + i3] ^ bufferState.trailer[i3]);
                    }
                    bufferState.endTime += 128;
                    multiplyH(bufferState, bufferState.plainText);
                    incrementCounter(bufferState);
                    System.arraycopy(bufferState.cipherText, 0, bufferState.trailer, 0, 16);
                    AesCore.encryptBlock(bufferState.trailer, bufferState.sizes, bufferState.index);
                    i += 16;
                }
            }
        }
        while (i < bArr.length) {
            // The keystream advances lazily: a block is hashed, and the next keystream made, only
            // when another byte arrives. A call ending on a boundary therefore leaves offset at
            // 16, which is why the range checks accept 16.
            if (bufferState.offset == 16) {
                bufferState.endTime += 128;
                multiplyH(bufferState, bufferState.plainText);
                incrementCounter(bufferState);
                System.arraycopy(bufferState.cipherText, 0, bufferState.trailer, 0, 16);
                AesCore.encryptBlock(bufferState.trailer, bufferState.sizes, bufferState.index);
                bufferState.offset = 0;
            }
            if (z) {
                bArr2[i] = (byte) (bArr[i] ^ bufferState.trailer[bufferState.offset]);
                b = bArr2[i];
            } else {
                b = bArr2[i];
                bArr[i] = (byte) (bArr2[i] ^ bufferState.trailer[bufferState.offset]);
            }
            byte[] bArr5 = bufferState.plainText;
            int i4 = bufferState.offset;
            bufferState.offset = i4 + 1;
            // b is the byte as it stands in bArr2 in both modes, so the hash covers bArr2.
            bArr5[i4] = (byte) (b ^ bArr5[i4]);
            i++;
        }
    }

    /**
     * Finishes the hash and writes the tag. Phase 2 is required, so processPayload must have run
     * first, even with null.
     */
    public static void doFinal(BufferState bufferState, byte[] bArr) throws ProviderException {
        if (bufferState.offset > 16 || bufferState.offset < 0) {
            throw new ProviderException("Invalid arguments.");
        }
        if (bufferState.length != 2) {
            throw new ProviderException("Invalid arguments.");
        }
        // An offset of 16 also lands here, so the last full block from the byte loop is hashed
        // now. For 20 payload bytes, endTime is 128 + 4 * 8 = 160.
        if (bufferState.offset > 0) {
            bufferState.endTime += bufferState.offset * 8;
            multiplyH(bufferState, bufferState.plainText);
        }
        // Length block: the phase-1 bit count goes in bytes 0-7 and the payload bit count in bytes
        // 8-15, each big-endian.
        writeInt32((int) (bufferState.startTime >>> 32), bufferState.trailer, 0);
        writeInt32((int) bufferState.startTime, bufferState.trailer, 4);
        writeInt32((int) (bufferState.endTime >>> 32), bufferState.trailer, 8);
        writeInt32((int) bufferState.endTime, bufferState.trailer, 12);
        for (int i = 0; i < 16; i++) {
            bufferState.plainText[i] = (byte) (bufferState.plainText[i] ^ bufferState.trailer[i]);
        }
        multiplyH(bufferState, bufferState.plainText);
        // Encrypting the saved initial counter block gives the mask that is XORed with the hash to
        // form the tag.
        System.arraycopy(bufferState.header, 0, bufferState.trailer, 0, 16);
        AesCore.encryptBlock(bufferState.trailer, bufferState.sizes, bufferState.index);
        // At most 16 bytes are written, so a shorter bArr receives a truncated tag.
        for (int i2 = 0; i2 < 16 && i2 < bArr.length; i2++) {
            bArr[i2] = (byte) (bufferState.trailer[i2] ^ bufferState.plainText[i2]);
        }
        // Only the phase goes back to 0; the accumulator, counter block, bit counts and buffers
        // keep their values.
        bufferState.length = 0;
    }

    /**
     * Reads 4 bytes big-endian as an unsigned value in a long.
     */
    private static long readUInt32(byte[] bArr, int i) {
        // The masks stop sign extension. A byte of 0x80 shifted left by 24 is a negative int, and
        // the mask turns it into 2147483648 instead of a negative long.
        return ((bArr[i] << 24) & 4278190080L) | ((bArr[i + 1] << 16) & 16711680) | ((bArr[i + 2] << 8) & 65280) | (bArr[i + 3] & 255);
    }

    private static void writeInt32(int i, byte[] bArr, int i2) {
        // Most significant byte first. Callers write a 64-bit value as two calls, high half first.
        bArr[i2] = (byte) (i >>> 24);
        bArr[i2 + 1] = (byte) (i >>> 16);
        bArr[i2 + 2] = (byte) (i >>> 8);
        bArr[i2 + 3] = (byte) i;
    }

    // Multiplies the block by H in place, using the 4-bit precomputed tables
    private static void multiplyH(BufferState bufferState, byte[] bArr) {
        // Horner's scheme over nibbles, last byte first. The low nibble of byte 15 seeds the
        // accumulator. Each step then shifts the 128-bit value (j2 high, j low) right by four
        // bits, folds the bits shifted out back in through reductionTable, and XORs in the table
        // entry for the next nibble, low nibble before high within each byte.
        byte b = (byte) (bArr[15] & 15);
        long j = bufferState.timestamps[b];
        long j2 = bufferState.offsets[b];
        for (int length = 15; length >= 0; length--) {
            byte b2 = (byte) (bArr[length] & 15);
            byte b3 = (byte) ((bArr[length] & 255) >>> 4);
            // The low nibble of byte 15 was already used as the seed, so only its high nibble is
            // processed.
            if (length != 15) {
                // The four bits leaving j are read before the shift on the next line.
                int i = (int) (j & 15);
                j = (j2 << 60) | (j >>> 4);
                j2 = (j2 >>> 4) ^ (reductionTable[i] << 48);
                j ^= bufferState.timestamps[b2];
                j2 ^= bufferState.offsets[b2];
            }
            int i2 = (int) (j & 15);
            j = (j2 << 60) | (j >>> 4);
            j2 = (j2 >>> 4) ^ (reductionTable[i2] << 48);
            j ^= bufferState.timestamps[b3];
            j2 ^= bufferState.offsets[b3];
        }
        // The product overwrites the input block big-endian, high half first.
        writeInt32((int) (j2 >>> 32), bArr, 0);
        writeInt32((int) j2, bArr, 4);
        writeInt32((int) (j >>> 32), bArr, 8);
        writeInt32((int) j, bArr, 12);
    }

    // Increments the 32-bit counter held in the last four bytes of the counter block
    private static void incrementCounter(BufferState bufferState) throws ProviderException {
        // marker counts the blocks still allowed, and at 0 no further counter step is made.
        if (bufferState.marker == 0) {
            throw new ProviderException("Too many blocks.");
        }
        bufferState.marker--;
        // The carry runs from byte 15 up to byte 12 only. For example, 00 00 00 FF becomes 00 00
        // 01 00, and FF FF FF FF wraps to all zero without touching byte 11.
        for (int i = 15; i >= 12; i--) {
            bufferState.cipherText[i] = (byte) (bufferState.cipherText[i] + 1);
            if ((bufferState.cipherText[i] & 0xff) != 0) {
                return;
            }
        }
    }

    static {
        // multiplyH XORs entry n into the top 16 bits of the high half when the four bits n shift
        // out of the low end. Entry 0 stays zero, and each entry is the XOR of the entries for its
        // set bits, e.g. entry 3 is 7200 ^ 14400 = 9312.
        long[] jArr = new long[16];
        jArr[1] = 7200;
        jArr[2] = 14400;
        jArr[3] = 9312;
        jArr[4] = 28800;
        jArr[5] = 27808;
        jArr[6] = 18624;
        jArr[7] = 21728;
        jArr[8] = 57600;
        jArr[9] = 64800;
        jArr[10] = 55616;
        jArr[11] = 50528;
        jArr[12] = 37248;
        jArr[13] = 36256;
        jArr[14] = 43456;
        jArr[15] = 46560;
        reductionTable = jArr;
    }
}
