/*
 * Encodes the bytes of the wrapped source stream as quoted-printable text while they are read.
 * read calls fillBuffer only when the output buffer is empty. fillBuffer pulls source bytes one at
 * a time and escapes them into lineBuffer, and flushLine moves each finished or overlong line into
 * buffer with a line ending. A byte read ahead that does not fit is kept in pendingByte for the
 * next fill, and a partial line stays in lineBuffer until more input arrives or the stream ends.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;

public class QuotedPrintableInputStream extends InputStream
{
    private static final byte[] HEX_DIGITS;
    private byte[] buffer;
    private int bufferPos;
    /**
     * Count of encoded bytes in buffer not yet returned, starting at bufferPos.
     */
    private int available;
    /**
     * -1 means none is held; otherwise it is a source byte already read but not yet encoded.
     */
    private int pendingByte;
    /**
     * Holds the line being built. A flush happens once the line passes 76 bytes, so it never needs
     * more than 79.
     */
    private byte[] lineBuffer;
    private int lineLength;
    private InputStream source;

    static {
        HEX_DIGITS = new byte[] { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70 };
    }

    public QuotedPrintableInputStream(final InputStream source) {
        this.buffer = new byte[16384];
        this.bufferPos = 0;
        this.available = 0;
        this.pendingByte = -1;
        this.lineBuffer = new byte[128];
        this.lineLength = 0;
        this.source = null;
        this.source = source;
    }

    @Override
    public int read(final byte[] array, final int n, final int n2) throws IOException {
        if (this.available == 0) {
            this.bufferPos = 0;
            this.fillBuffer();
            if (this.available == 0) {
                return -1;
            }
        }
        final int min = Math.min(this.available, n2);
        System.arraycopy(this.buffer, this.bufferPos, array, n, min);
        this.bufferPos += min;
        this.available -= min;
        return min;
    }

    @Override
    public int read(final byte[] array) throws IOException {
        return this.read(array, 0, array.length);
    }

    @Override
    public int read() throws IOException {
        if (this.available == 0) {
            this.bufferPos = 0;
            this.fillBuffer();
            if (this.available == 0) {
                return -1;
            }
        }
        --this.available;
        // Masking keeps the result in 0..255, so a data byte is never confused with the -1 end
        // marker.
        return this.buffer[this.bufferPos++] & 0xFF;
    }

    @Override
    public void close() throws IOException {
        this.source.close();
    }

    private void flushLine() throws IOException {
        int lineLength = 75;
        // Cuts at 75 by default, or at the first byte 61 found from index 73 on. Example: a
        // 78-byte line with an escape at 74 emits 74 bytes plus the soft-break byte 61, and the
        // other 4 bytes move to the front.
        if (this.lineLength > 76) {
            // break the line before an escape sequence near the limit, ending it with a soft break
            for (int i = 73; i < this.lineLength - 2; ++i) {
                if (this.lineBuffer[i] == 61) {
                    lineLength = i;
                    break;
                }
            }
            System.arraycopy(this.lineBuffer, 0, this.buffer, this.available, lineLength);
            this.available += lineLength;
            this.lineLength -= lineLength;
            this.buffer[this.available++] = 61;
            System.arraycopy(this.lineBuffer, lineLength, this.lineBuffer, 0, this.lineLength);
        }
        else if (this.lineLength > 0) {
            System.arraycopy(this.lineBuffer, 0, this.buffer, this.available, this.lineLength);
            this.available += this.lineLength;
            this.lineLength = 0;
            final byte b = this.buffer[this.available - 1];
            // trailing whitespace must be encoded
            if (b == 32 || b == 9) {
                this.buffer[this.available - 1] = 61;
                this.buffer[this.available++] = QuotedPrintableInputStream.HEX_DIGITS[b >> 4 & 0xF];
                this.buffer[this.available++] = QuotedPrintableInputStream.HEX_DIGITS[b & 0xF];
            }
        }
        // Every flush ends with the 13, 10 pair (CR LF), placed after the soft-break byte when the
        // line was cut.
        this.buffer[this.available++] = 13;
        this.buffer[this.available++] = 10;
    }

    private void fillBuffer() throws IOException {
        int n = -1;
        int pendingByte = -1;
        if (this.pendingByte == -1) {
            n = this.source.read();
        }
        else {
            n = this.pendingByte;
            this.pendingByte = -1;
        }
        while (n != -1) {
            // A 13 counts as a line end only when the next byte is 10. Otherwise that next byte is
            // held in the local pendingByte, and the 13 is escaped like any other control byte.
            if (n == 13 && (pendingByte = this.source.read()) == 10) {
                this.flushLine();
                pendingByte = -1;
                n = this.source.read();
                // Stopping once past 16284 leaves 100 bytes of the 16384-byte buffer free for one
                // more flushed line plus any leftover text.
                if (this.available <= 16284) {
                    continue;
                }
                this.pendingByte = n;
            }
            else {
                // Bytes 32 to 126, except 61, are copied, and so is byte 9. Every other byte,
                // including 61 itself, becomes 61 plus two HEX_DIGITS entries. Example: byte 200
                // uses entries 12 and 8.
                if ((n >= 32 && n <= 60) || (n >= 62 && n <= 126) || n == 9) {
                    this.lineBuffer[this.lineLength++] = (byte)n;
                }
                else {
                    this.lineBuffer[this.lineLength++] = 61;
                    this.lineBuffer[this.lineLength++] = QuotedPrintableInputStream.HEX_DIGITS[n >> 4 & 0xF];
                    this.lineBuffer[this.lineLength++] = QuotedPrintableInputStream.HEX_DIGITS[n & 0xF];
                }
                if (this.lineLength > 76) {
                    this.flushLine();
                }
                if (pendingByte == -1) {
                    n = this.source.read();
                }
                else {
                    n = pendingByte;
                    pendingByte = -1;
                }
                if (this.available <= 16284) {
                    continue;
                }
                // The next byte is saved in the field so that the following fillBuffer starts from
                // it.
                this.pendingByte = n;
            }
            break;
        }
        // At the end of input, the unfinished line is copied as is, with no line ending. If the
        // loop stopped on a full buffer instead, the line stays in lineBuffer for the next fill.
        if (this.pendingByte == -1 && this.lineLength > 0) {
            System.arraycopy(this.lineBuffer, 0, this.buffer, this.available, this.lineLength);
            this.available += this.lineLength;
            this.lineLength = 0;
        }
    }
}
