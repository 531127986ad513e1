/*
 * Decompresses a chunked compressed stream into caller buffers. read asks readChunkHeader for a
 * control byte per chunk. It then either copies stored bytes into the sliding window or lets the
 * decoder fill the window up to a limit, and copies the window's new bytes out. The window, range
 * decoder and decoder persist across chunks, so dictionary and state resets happen only when a
 * control byte asks for them. An IOException is kept and rethrown by later read and available
 * calls.
 */
package WelveVex;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LzmaInputStream extends InputStream {

    private DataInputStream input;

    private final SlidingWindow window;

    private final RangeDecoder rangeDecoder
            = new RangeDecoder(0x10000);

    private LzmaDecoder decoder;

    private int remainingSize = 0;

    private boolean lzmaChunk;

    private boolean endReached = false;

    private IOException exception = null;

    /**
     * Rounds up to a multiple of 16, so 5000 becomes 5008. Sizes below 4096 are rejected, and so
     * are sizes above MAX_VALUE-15, which keeps the addition from overflowing.
     */
    private static int alignDictSize(int dictSize) {
        if (dictSize < 0x1000 || dictSize > Integer.MAX_VALUE - 15)
            throw new IllegalArgumentException(
               "Unsupported dictionary size " + dictSize);

        return (dictSize + 15) & ~15;
    }

    public LzmaInputStream(InputStream in, int dictSize) {
        this(in, dictSize, null);
    }

    public LzmaInputStream(InputStream in, int dictSize, byte[] presetDict) {
        if (in == null)
            throw new NullPointerException();

        input = new DataInputStream(in);
        window = new SlidingWindow(alignDictSize(dictSize), presetDict);

        // Without a preset dictionary, the first chunk must reset the dictionary, and
        // readChunkHeader enforces this through expectingReset.
        if (presetDict == null || presetDict.length == 0)
            expectingReset = true;
        else
            expectingReset = false;
    }

    @Override
    public int read() throws IOException {
        byte[] oneByte = new byte[1];

        if (read(oneByte, 0, 1) == -1)
            return -1;

        // Masking keeps a 0xFF byte as 255 so it is not mistaken for the -1 end marker.
        return ((int)oneByte[0] & 0xFF);
    }

    @Override
        public int read(byte[] buf, int off, int len) throws IOException {
        // The check off + len < 0 catches int overflow when off and len are both large.
        if (off < 0 || len < 0 || off + len < 0 || off + len > buf.length)
            throw new IndexOutOfBoundsException();

        if (len == 0)
            return 0;

        if (input == null)
            throw new ValidationException("Stream closed");

        if (exception != null)
            throw exception; // Let it be a nice sticky exception.

        if (endReached)
            return -1;

        try {
            int size = 0;

            // Each pass copies at most what is left of both the current chunk and the caller's
            // request, so a single call can span several chunks.
            while (len > 0) {
                if (remainingSize == 0) {
                    readChunkHeader();
                    // If the end marker arrives after some bytes were already copied, the count is
                    // returned now. The next call returns -1 because endReached stays set.
                    if (endReached)
                        return size == 0 ? -1 : size;
                }

                int copySizeMax = Math.min(remainingSize, len);

                if (!lzmaChunk) {
                    window.fillFrom(input, copySizeMax);
                } else {
                    // The limit stops the decoder at the end of the caller's buffer or of the
                    // chunk, whichever comes first.
                    window.setLimit(copySizeMax);
                    decoder.decode();
                }

                int copiedSize = window.copyOut(buf, off);
                off += copiedSize;
                len -= copiedSize;
                size += copiedSize;
                remainingSize -= copiedSize;

                // At the end of a chunk, the range decoder must have used up exactly its
                // compressed bytes and the window must hold no unfinished match. Otherwise the
                // data is treated as corrupt.
                if (remainingSize == 0) {

                    if (!rangeDecoder.isFinished() || window.hasPending())
                        throw new CompressedDataException();
                }
            }

            return size;

        } catch (IOException e) {
            // Stored so that every later call fails with the same exception.
            exception = e;
            throw e;
        }
    }

    /**
     * Stays true until a dictionary-reset chunk is seen. It starts false only when a preset
     * dictionary was supplied.
     */
    private boolean expectingReset;

    /**
     * Stays true until a chunk carries a properties byte, because decoder is still null before
     * readProps runs.
     */
    private boolean needDictReset = true;

    private void readChunkHeader() throws IOException {
        // Control byte meanings: 0x00 ends the stream, 0x01 is a stored chunk with a dictionary
        // reset, and 0x02 is a stored chunk. From 0x80 up the chunk is compressed, bits 5 and 6
        // choose the reset level, and the low five bits are the top of the uncompressed size.
        int control = input.readUnsignedByte();

        if (control == 0x00) {
            endReached = true;
            return;
        }

        if (control >= 0xE0 || control == 0x01) {
            needDictReset = true;
            expectingReset = false;
            window.reset();
        } else if (expectingReset) {
                    throw new CompressedDataException();
        }

        if (control >= 0x80) {
            lzmaChunk = true;


            // For example, control 0x81 with a following short of 0xFFFF gives (1<<16) + 65535 + 1
            // = 131072 uncompressed bytes.
            remainingSize = (control & 0x1F) << 16;
            remainingSize += input.readUnsignedShort() + 1;


            // This is the compressed length, which rangeDecoder.init is told to consume.
            int decUncompressedSize
                    = input.readUnsignedShort() + 1;

            // Controls from 0xC0 up carry a new properties byte, which is what creates the
            // decoder.
            if (control >= 0xC0) {
                needDictReset = false;

                readProps();
            } else {
                // Controls 0x80 to 0xBF reuse the existing decoder, so a properties chunk must
                // have come since the last dictionary reset.
                if (needDictReset)
                    throw new CompressedDataException();

                // Controls 0xA0 to 0xBF reset only the decoder state and keep both the dictionary
                // and the properties.
                if (control >= 0xA0)
                    decoder.reset();
            }

            rangeDecoder.init(input, decUncompressedSize);
        } else {
            // Controls 0x03 to 0x7F are not valid.
            if (control > 0x02)
                throw new CompressedDataException();

            lzmaChunk = false;
            remainingSize = input.readUnsignedShort() + 1;
        }
    }

    private void readProps() throws IOException {
        int propsByte = input.readUnsignedByte();

        // The properties byte is encoded as (pb*5+lp)*9+lc, so the largest valid value is 224. For
        // example, 93 gives pb=2, remainder 3, lp=0 and lc=3.
        if (propsByte > (4 * 5 + 4) * 9 + 8)
            throw new CompressedDataException();

        int pb = propsByte / (9 * 5);
        propsByte -= pb * 9 * 5;
        int lp = propsByte / 9;
        int lc = propsByte - lp * 9;

        // Higher values of lc plus lp are rejected, so their sum is at most 4.
        if (lc + lp > 4)
            throw new CompressedDataException();

        decoder = new LzmaDecoder(window, rangeDecoder, lc, lp, pb);
    }

    @Override
    public int available() throws IOException {
        if (input == null)
            throw new ValidationException("Stream closed");

        if (exception != null)
            throw exception; // Let it be a nice sticky exception.

        // Reports only the bytes still pending in the current chunk, not in the whole stream.
        return remainingSize;
    }

    @Override
    public void close() throws IOException {
        // Calling close twice is harmless. input is set to null even if closing fails, so later
        // reads report the stream as closed.
        if (input != null) {
            try {
                input.close();
            } finally {
                input = null;
            }
        }
    }
}
