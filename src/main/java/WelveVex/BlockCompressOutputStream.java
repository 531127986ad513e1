/*
 * Compresses a byte stream of known total length into independently encoded blocks of at most 64
 * KiB. write buffers input and updates a CRC32C over the raw bytes. Once the buffer holds a full
 * block, or every byte still expected, compressBlock encodes that block and the result goes
 * straight to the output stream. The encoding uses a hash table of earlier 4-byte positions to
 * produce literal runs and back-references. writeHeader emits the declared total as a varint, and
 * getChecksum returns a shifted and offset form of the running CRC.
 */
package WelveVex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.CRC32C;

/**
 * Block based compressor.
 */
public class BlockCompressOutputStream {

    private static final int MAX_BLOCK_SIZE = 1 << 16;

    private OutputStream output = null;
    private ArchiveInterface context = null;

    private long totalLength = 0;
    /**
     * Bytes of the declared total not yet passed to write; together with the buffered bytes it
     * decides when a final short block may be compressed.
     */
    private long remaining = 0;

    /**
     * 1024 entries, enough for every block whose tableSizeFor result is at most 1024, that is
     * blocks of up to 1024 bytes.
     */
    private int[] hashTable = new int[MAX_BLOCK_SIZE >> 6];
    /**
     * Allocated on the first larger block with 16384 entries, the largest size tableSizeFor
     * returns, and reused after that.
     */
    private int[] largeHashTable;

    /**
     * Holds input not yet compressed; each compressed block is removed from its front.
     */
    ByteBuilder3 buffer = new ByteBuilder3();
    /**
     * Counts every byte sent to output, the header included.
     */
    private long bytesWritten = 0;

    public BlockCompressOutputStream(OutputStream output, ArchiveInterface context,
            long zipTotalLen) throws IOException {
        this.output = output;
        this.context = context;
        this.totalLength = zipTotalLen;
        this.remaining = totalLength;
    }

    private CRC32C checksum = new CRC32C();

    /**
     * Starts a fresh CRC32C, so bytes passed to earlier writes no longer count.
     */
    public void resetChecksum() {
        checksum = new CRC32C();
    }

    public long getChecksum() {
        // mixes the raw checksum by shifting and adding a fixed offset
        long crc = checksum.getValue();
        return ((crc >> 15) | (crc << 17)) + -1568478504L;
    }

    public void write(byte[] data, int off, int len) throws IOException {
        this.checksum.update(data, off, len);
        this.buffer.appendRange(data, off, off + len);
        this.remaining -= len;
        // A block is compressed once the buffer holds 65536 bytes or, near the end, all bytes
        // still expected. E.g. with a total of 70000 the first block is 65536 bytes, and the
        // second waits until all 4464 remaining bytes are buffered.
        long available = this.remaining + this.buffer.size();
        long needs = Math.min(available, MAX_BLOCK_SIZE);
        if (this.buffer.size() < needs)
            return;
        byte[] ret = null;
        byte[] out = null;
        long r = available;
        long needsRead = Math.min(r, MAX_BLOCK_SIZE);
        // Compresses straight from the buffer's backing array; its first len2 bytes are the block.
        byte[] src = this.buffer.rawBuffer();
        long len2, inPos = 0;
        if (r >= needsRead) {
            len2 = needsRead;
            inPos = len2;
        } else {
            if (ret == null) {
                ret = new byte[(int) needsRead];
            }
            System.arraycopy(src, 0, ret, 0, (int) r);
            src = ret;
            this.buffer.removeRange(0, (int) r);
            assert r == needsRead;
            len2 = needsRead;
        }
        assert len2 == needsRead;

        // Sized for the worst case so compressBlock can write without bounds checks; e.g. 65536
        // input bytes give 32 + 65536 + 10922 = 76490.
        long max = maxCompressedLength(len2);
        int[] table = hashTable;
        int tableSize = tableSizeFor(len2);
        if (tableSize <= table.length) {
            // use the small table instead
            table = hashTable;
        } else if (largeHashTable != null) {
            table = largeHashTable;
        } else {
            // use the large table
            largeHashTable = new int[16384];
            table = largeHashTable;
        }
        // Only the entries the hash can reach are zeroed, so positions left from the previous
        // block are not reused. A zero entry points at the block's first byte, and the 4-byte
        // comparison rejects it when those bytes differ.
        Arrays.fill(table, 0, tableSize, 0);
        int s = (int) max;
        if (out == null) {
            out = new byte[s];
        }
        long outPos = compressBlock(src, len2, out, 0, table, tableSize);
        this.output.write(out, 0, (int) outPos);
        this.bytesWritten += outPos;
        // inPos equals len2 here, so exactly the compressed block leaves the buffer.
        this.buffer.removeRange(0, (int) inPos);
        // A call with zero bytes leaves the checksum and remaining unchanged and only reruns the
        // block-size test.
        if (this.remaining + this.buffer.size() > 0) {
            // compress any further full or final block already held in the buffer
            write(data, off, 0);
        }
    }

    public void flush() {
    }

    /**
     * Reads in[0 .. inputLength) and returns the output position after the block; table entries
     * are positions relative to base, which is 0.
     */
    private static long compressBlock(byte[] in, long inputLength,
            byte[] io, int outPos,
            int[] table, int tableSize) {
        int p = 0;
        assert inputLength <= MAX_BLOCK_SIZE;
        assert (tableSize & (tableSize - 1)) == 0;
        // shift keeps the top log2(tableSize) bits of each 32-bit hash: for tableSize 1024,
        // highestBitIndex gives 10, shift is 22 and hashes fall in 0..1023.
        int shift = 32 - highestBitIndex(tableSize);
        assert (-1 >>> shift) == tableSize - 1;
        final int inputEnd = (int) inputLength;
        int base = p;
        int anchor = p;
        // Matching stops 15 bytes before the end so the 8-byte window copy and the 16-byte fast
        // literal copy stay inside the input; blocks shorter than 15 bytes become a single
        // literal.
        long inputLimit = 15;
        boolean end = false;
        if (inputLength >= inputLimit) {
            final int inputLimit2 = (int) (inputLength - inputLimit);
            // Position 0 never starts a match; it is only reached as the reference of a zero table
            // entry.
            p++;
            long nextHash = hashAt(in, p, shift);
            while (!end) {
                assert anchor < p;
                long step = 32;
                int s = p;
                int ref = 0;
                // search forward for a 4-byte match, skipping faster over incompressible data
                do {
                    p = s;
                    long h = nextHash;
                    // step grows on each miss and the skip is step >> 5, so the first 32 misses
                    // move one byte each, the next 32 move two bytes each, and so on.
                    s = (int) (p + (step++ >> 5));
                    if (s > inputLimit2) {
                        end = true;
                        break;
                    }
                    nextHash = hashAt(in, s, shift);
                    ref = base + table[(int) h];
                    assert ref >= base;
                    assert ref < p;
                    // The current position replaces the older one for this hash whether or not the
                    // bytes match.
                    table[(int) h] = p - base;
                } while (readInt32(in, p) != readInt32(in, ref));
                if (end) {
                    break;
                }
                assert anchor + 16 <= inputEnd;
                // Emits the bytes between the previous match end and this match as a literal; fast
                // copy is allowed because at least 16 input bytes follow anchor.
                outPos = emitLiteral(io, outPos, in, anchor, p - anchor, true);

                byte[] ip = null;
                long m;
                do {
                    int matchStart = p;
                    // The first 4 bytes are already known equal, so extension starts after them.
                    int len = 4 + matchLength(in, ref + 4, p + 4, inputEnd);
                    p += len;
                    outPos = emitCopy(io, outPos, matchStart - ref, len);
                    // After a copy, hashes for p - 1 and p are inserted. If the 4 bytes at p
                    // already match the candidate, another copy follows at once with no literal in
                    // between.
                    int pos = p - 1;
                    anchor = p;
                    if (p >= inputLimit2) {
                        end = true;
                        break;
                    }
                    // The 8-byte window starts at p - 1, so offsets 0, 1 and 2 within it read the
                    // words at p - 1, p and p + 1.
                    ip = copyEightBytes(in, pos);
                    int h2 = (int) hashMultiply(readLong(ip, 0), shift);
                    table[h2] = pos - base;
                    h2 = (int) hashMultiply(readLong(ip, 1), shift);
                    ref = base + table[h2];
                    m = readInt32(in, ref);
                    table[h2] = p - base;
                } while (readLong(ip, 1) == m);
                if (end) {
                    break;
                }
                // No immediate match at p, so the search resumes at p + 1 with its hash already
                // computed.
                nextHash = hashMultiply(readLong(ip, 2), shift);
                p++;
            }
        }
        // Trailing bytes go out without fast copy because fewer than 16 may follow anchor.
        if (anchor < inputEnd) {
            outPos = emitLiteral(io, outPos, in, anchor, inputEnd - anchor, false);
        }
        return outPos;
    }

    /**
     * Splits a match into chunks of 4 to 64 bytes. Remaining lengths of 65 to 67 take a 60-byte
     * chunk first so the rest is at least 4; e.g. 130 becomes 64, 60 and 6.
     */
    private static int emitCopy(byte[] io, int outPos, int offset, int len) {
        while (len >= 64 + 4) {
            outPos = emitCopyChunk(io, outPos, offset, 64);
            len -= 64;
        }
        if (len > 64) {
            outPos = emitCopyChunk(io, outPos, offset, 60);
            len -= 60;
        }
        return emitCopyChunk(io, outPos, offset, len);
    }

    private static int emitCopyChunk(byte[] io, int outPos, int offset, int len) {

        assert len <= 64;
        assert len >= 4;
        assert offset < 65536;

        // Short form is 2 bytes. The first byte has tag 01, len - 4 in bits 2-4 and offset bits
        // 8-10 in bits 5-7, and the low offset byte follows; e.g. len 7, offset 300 gives 45 then
        // 44. Otherwise 3 bytes are written: tag 10 with len - 1 in bits 2-7, then a little-endian
        // 16-bit offset.
        if (len < 12 && offset < 2048) {
            int lenCode = len - 4;
            assert lenCode < 8; // 3 bits
            io[outPos++] = (byte) (0b01 + (lenCode << 2) + ((offset >> 8) << 5));
            io[outPos++] = (byte) (offset);
        } else {
            io[outPos++] = (byte) (0b10 + ((len - 1) << 2));
            writeLittleEndian16(io, outPos, offset);
            outPos += 2;
        }
        return outPos;
    }

    /**
     * Copies input[ipIndex .. ipIndex + 7]; the caller only passes positions more than 15 bytes
     * before the block end.
     */
    private static byte[] copyEightBytes(byte[] input, int ipIndex) {
        byte[] buf = new byte[8];
        System.arraycopy(input, ipIndex, buf, 0, 8);
        return buf;
    }

    /**
     * Reads 4 bytes little-endian at ipIndex, the same value readInt32 returns.
     */
    private static long readLong(byte[] input, int ipIndex) {
        return readInt32(input, ipIndex);
    }

    private static void writeLittleEndian16(byte[] io, int outPos, int value) {
        io[outPos] = (byte) (value);
        io[outPos + 1] = (byte) ((value >> Byte.SIZE) & 0xffL);
    }

    /**
     * Counts equal bytes between in[aIndex..] and in[bIndex..end). On a 4-byte mismatch, the XOR
     * of the two little-endian words has its lowest set bit in the first differing byte; e.g. XOR
     * 0x00FF0000 has 16 trailing zeros, so 2 more bytes match.
     */
    private static int matchLength(byte[] in, int aIndex, int bIndex, int end) {
        assert end >= bIndex;
        int matched = 0;
        // first, compare four bytes (32 of bits)
        while (bIndex <= end - 4 && readInt32(in, bIndex)
                == readInt32(in, aIndex + matched)) {
            bIndex += 4;
            matched += 4;
        }
        if (bIndex <= end - 4) {
            // the lowest differing bit tells how many more bytes match
            return matched + (numberOfTrailingZeros(
                    readInt32(in, bIndex) ^ readInt32(in, aIndex + matched)) >> 3);
        }
        // match up to the end but without buffer over-read
        for (; bIndex < end && in[aIndex + matched] == in[bIndex]; bIndex++, matched++) {
        }
        return matched;
    }

    /**
     * Runs of up to 60 bytes use one tag byte 00 with len - 1 in bits 2-7. Longer runs store len -
     * 1 in 1 to 4 little-endian bytes after the tag, and the tag's bits 2-7 hold 59 plus that byte
     * count. E.g. len 300: n = 299 is stored as 0x2B 0x01 and the tag is 61 << 2 = 244.
     */
    private static int emitLiteral(byte[] io,
            int outPos, byte[] in, int inPos, int len, boolean allowFastCopy) {
        int n = len - 1;
        if (n < 60) {
            io[outPos++] = (byte) (0b00 + (n << 2));
            // Always copies 16 bytes but advances only by len; the extra bytes lie past the
            // returned position, so later output overwrites them or they are never written out.
            if (allowFastCopy && len <= 16) {
                // fast copy: copy 16 bytes as 8 bytes twice
                copyEight(in, inPos, io, outPos);
                copyEight(in, inPos + 8, io, outPos + 8);
                return outPos + len;
            }
        } else {
            int base = ++outPos;
            int count = 0;
            while (n > 0) {
                io[outPos++] = (byte) (n & 0xffL);
                n >>= 8;
                count++;
            }
            assert count >= 1;
            assert count <= 4;
            io[base - 1] = (byte) (0b00 + ((60 - 1 + count) << 2));
        }
        System.arraycopy(in, inPos, io, outPos, len);
        return outPos + len;
    }

    private static void copyEight(byte[] in, int aIndex, byte[] out, int bIndex) {
        System.arraycopy(in, aIndex, out, bIndex, 8);
    }

    /**
     * Count the number of trailing zero bits.
     *
     * @param x the value
     * @return the number of zeros, 32 if all bits are zero
     */
    static int numberOfTrailingZeros(long x) {
        if (x == 0) {
            return 32;
        }
        // keep only the rightmost set bit, then count the ones below it
        return (int) popCount((int) (x & -(int) x) - 1);
    }

    /**
     * Count the number of bits set in a 32-bit value.
     *
     * @param x the value
     * @return the number
     */
    static long popCount(long x) {
        // Sums bits in 2-, 4- and 8-bit groups, then folds the byte sums together; the final mask
        // keeps the total, at most 32.
        long x1 = x - ((x >> 1) & 0x55555555L);
        long x2 = ((x1 >> 2) & 0x33333333L) + (x1 & 0x33333333L);
        long x3 = ((x2 >> 4) + x2) & 0x0f0f0f0fL;
        long x4 = x3 + (x3 >> 8);
        return (x4 + (x4 >> 16)) & 0x3fL;
    }

    /**
     * Get the index of the highest bit that is 1, or 0 if no bit is set.
     *
     * @param x the value
     * @return the highest one bit
     */
    static int highestBitIndex(long x) {
        // Round up to one less than a power of 2 (until the last right shift).
        x = x | (x >> 1);
        x = x | (x >> 2);
        x = x | (x >> 4);
        x = x | (x >> 8);
        x = x | (x >> 16);
        // All bits below the highest set bit are now set, so counting the ones after one right
        // shift gives its index; e.g. 1024 becomes 2047, and popCount(1023) is 10.
        return (int) popCount(x >> 1);
    }

    private static long readInt32(byte[] in, int pos) {
        return (in[pos] & 0xff)
                | ((in[pos + 1] & 0xff) << 8)
                | ((in[pos + 2] & 0xff) << 16)
                | ((long) (in[pos + 3] & 0xff) << 24);
    }

    private static long hashAt(byte[] in, int pos, int shift) {
        return hashMultiply(readInt32(in, pos), shift);
    }

    /**
     * Keeps the top 32 - shift bits of the low 32 bits times a fixed multiplier, so the result
     * lies in 0 .. tableSize - 1.
     */
    private static long hashMultiply(long v, int shift) {
        return ((int) v * 506832829) >>> shift;
    }

    /**
     * Smallest power of two, starting at 256, that is at least len, capped at 16384; e.g. 1000
     * gives 1024 and 65536 gives 16384.
     */
    private static int tableSizeFor(long len) {
        byte b = 8;
        int size = 1 << b;
        while (size < 16384 && size < len) {
            size <<= 1;
        }
        return size;
    }

    /**
     * Get the maximum compressed length of a block. Random data,
     * short inputs, and small inputs
     * may actually grow when compressing.
     *
     * @param length the length of the input
     * @return the largest possible length of the compressed input
     */
    private static long maxCompressedLength(long length) {
        return 32 + length + (length / 6);
    }

    /**
     * Writes straight to output, so the varint comes before the blocks only when called before the
     * first block is compressed.
     */
    public void writeHeader () throws IOException {
        byte[] head = encodeVarint(totalLength);
        output.write(head);
        bytesWritten += head.length;
    }

    // encodes the value as a varint of 1 to 5 bytes
    private static byte[] encodeVarint(long value) {
        // Seven bits per byte, lowest group first, with 0x80 set on every byte but the last; e.g.
        // 300 becomes 0xAC 0x02.
        byte[] vb = new byte[5];
        int op = 0;
        if (value < (1L << 7)) {
            vb[op++] = (byte) (value & 0xffL);
        } else if (value < (1L << 14)) {
            vb[op++] = (byte) ((value | 0x80) & 0xffL);
            vb[op++] = (byte) (value >> 7 & 0xffL);
        } else if (value < (1L << 21)) {
            vb[op++] = (byte) ((value | (0x80 << 0)) & 0xffL);
            vb[op++] = (byte) ((value >> 7 | 0x80) & 0xffL);
            vb[op++] = (byte) (value >> 14 & 0xffL);
        } else if (value < (1L << 28)) {
            vb[op++] = (byte) ((value | (0x80 << 0)) & 0xffL);
            vb[op++] = (byte) ((value >> 7 | 0x80) & 0xffL);
            vb[op++] = (byte) ((value >> 14 | 0x80) & 0xffL);
            vb[op++] = (byte) (value >> 21 & 0xffL);
        } else {
            // Values of 2^28 or more take 5 bytes, and the last byte keeps bits 28 to 35 of the
            // value.
            vb[op++] = (byte) ((value | (0x80 << 0)) & 0xffL);
            vb[op++] = (byte) ((value >> 7 | 0x80) & 0xffL);
            vb[op++] = (byte) ((value >> 14 | 0x80) & 0xffL);
            vb[op++] = (byte) ((value >> 21 | 0x80) & 0xffL);
            vb[op++] = (byte) ((value >> 28) & 0xffL);
        }
        byte[] vb2 = new byte[op];
        System.arraycopy(vb, 0, vb2, 0, op);
        return vb2;
    }

}
