/*
 * Offers one read, skip, seek and length interface over three backings: a RandomAccessFile, a
 * private copy of a byte array, or an InputStream whose position is counted here. Each constructor
 * sets one of the three, and every method checks the file first, then the stream, then the buffer.
 * Writes and setLength work only on a file; the other backings throw IOException.
 */
package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

class RandomInput {
    private RandomAccessFile file = null;
    private byte[] buffer = null;
    private int position = 0;

    private InputStream stream = null;
    /**
     * Counts the bytes consumed from the stream, since an InputStream reports no position of its
     * own.
     */
    private long streamPosition = 0;
    /**
     * Total stream length found by cacheLength, and -1 until then.
     */
    private long cachedLength = -1;

    public RandomInput(String name, String mode) throws IOException {
        file = new RandomAccessFile(name, mode);
    }

    public RandomInput(File f, String mode) throws IOException {
        file = new RandomAccessFile(f, mode);
    }

    public RandomInput(byte[] buff) throws IOException {
        buffer = StringUtil.copyOf(buff);
    }

    public RandomInput(InputStream stream) throws IOException {
        this.stream = stream;
    }

    public boolean isFile() {
        return (file != null);
    }

    public RandomAccessFile getFile() throws IOException {
        if (file == null) {
            throw new IOException("Not a RandomAccessFile!");
        }
        return file;
    }

    public int read() throws IOException {
        if (file != null) {
            return file.read();
        }
        if (stream != null) {
            int n = stream.read();
            if (n > -1) streamPosition++;
            return n;
        }
        if (position >= buffer.length) {
            return -1;
        }
        // Masks to 0..255 so that a byte of 0xFF is not mistaken for the -1 end marker.
        return buffer[position++] & 0xFF;
    }

    public int readInto(byte[] b, int off, int len) throws IOException {
        if (file != null) {
            return file.read(b, off, len);
        }
        if (stream != null) {
            int read = stream.read(b, off, len);
            if (read > 0) streamPosition += read;
            return read;
        }
        if (position >= buffer.length) {
            return -1;
        }
        // Clamps to the bytes left: with 10 bytes, position 8 and len 5, only 2 are copied and 2
        // is returned.
        if (len > buffer.length - position) {
            len = buffer.length - position;
        }

        System.arraycopy(buffer, position, b, off, len);
        position += len;
        return len;
    }

    public int readBytes(byte[] b) throws IOException {
        return readInto(b, 0, b.length);
    }

    public int skip(int n) throws IOException {
        if (file != null) {
            return file.skipBytes(n);
        }

        if (stream != null) {
            // Adds the number actually skipped, which may be fewer than requested.
            long skipped = stream.skip(n);
            if (skipped > 0) streamPosition += skipped;
            return (int) skipped;
        }

        // For the buffer, skipping at the end returns -1 rather than 0.
        if (position >= buffer.length) {
            return -1;
        }
        if (n > buffer.length - position) {
            n = buffer.length - position;
        }
        position += n;
        return n;
    }

    public void write(byte[] b) throws IOException {
        if (file != null) {
            file.write(b);
            return;
        }
        throw new IOException();
    }

    public void writeRange(byte[] b, int off, int len) throws IOException {
        if (file != null) {
            file.write(b, off, len);
            return;
        }
        throw new IOException();
    }

    public long getPosition() throws IOException {
        if (file != null) {
            return file.getFilePointer();
        }
        if (stream != null) {
            return streamPosition;
        }
        return position;
    }

    public void seek(long pos) throws IOException {
        if (file != null) {
            file.seek(pos);
        } else if (stream != null) {
            // Rewinds to the mark when marks are supported, otherwise tries a backward skip by the
            // bytes read so far, then skips forward to pos.
            if (stream.markSupported()) {
                stream.reset();
            } else if (stream.skip(-streamPosition) != -streamPosition) {
                throw new ApiException(130, "The specified stream does not support seeking.");
            }
            stream.skip(pos);
            streamPosition = pos;
        } else {
            // pos may equal the length, which leaves the buffer at its end.
            if (pos < 0 || pos > buffer.length) {
                throw new IOException("Array index out of bounds.");
            }
            position = (int) pos;
        }
    }

    public long getLength() throws IOException {
        if (file != null) return file.length();
        if (stream != null) {
            // Without a cached length this is the bytes read plus available(), which may be less
            // than the true length.
            if (cachedLength > 0) return cachedLength;
            return streamPosition + stream.available();
        }
        return buffer.length;
    }

    public void cacheLength() throws IOException {
        if (stream == null) {
            return;
        }
        long val = streamPosition;
        // Skips through every available byte to count the total length, then moves back to where
        // reading had reached.
        while(stream.available() > 0) {
            long avail = stream.available();
            long skipped = stream.skip(avail);
            if (skipped <= 0) {
                break;
            }
            val += skipped;
        }
        cachedLength = val;
        // reset on a ByteArrayInputStream returns to its mark, and streamPosition is then skipped
        // again from there.
        if (stream instanceof ByteArrayInputStream) {
            stream.reset();
            stream.skip(streamPosition);
        } else {
            stream.skip(streamPosition - val);
        }
    }

    public void setLength(long length) throws IOException {
        if (file != null) {
            file.setLength(length);
            return;
        }
        throw new IOException();
    }

    public void close() throws IOException {
        // Only a file is closed; a stream passed in stays open.
        if (file != null) file.close();
    }

    public byte readByte() throws IOException {
        if (file != null) {
            return file.readByte();
        }
        if (stream != null) {
            int n = stream.read();
            if (n > -1) streamPosition++;
            return (byte) n;
        }
        // Unlike read, the buffer throws at its end, while the stream returns (byte) -1 there,
        // which cannot be told apart from a real 0xFF byte.
        if (position == buffer.length) {
            throw new IOException("End of input reached.");
        }
        return buffer[position++];
    }
}
