package WelveVex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a stream and emits an extra '.' before every '.' that begins a line. The first byte counts
 * as a line start.
 */
class DotStuffedInputStream extends InputStream
{

    private byte[] buffer = new byte[0];
    private int bufferStart = 0;
    private int bufferLength = 0;
    private boolean atLineStart = true;

    InputStream source;

    DotStuffedInputStream(InputStream source) {
        this.source = source;
    }

    @Override
    public int read() throws IOException {
        byte[] buffer = new byte[1];
        return (read(buffer, 0, 1) == -1 ? -1 : buffer[0] & 0xff);
    }

    /**
     * Returns fewer bytes than requested when source data runs short. Returns -1 only when the
     * source is exhausted and no buffered bytes remain.
     */
    @Override
    public int read(byte[] result, int initial, int length) throws IOException {
        // Read from source
        if (length > bufferLength) {
            // Create new buffer with max length of length
            byte[] oldbuf = buffer;
            buffer = new byte[length];

            // Copy unused leftover from old buffer
            System.arraycopy(oldbuf, bufferStart, buffer, 0, bufferLength);

            // Read source into buffer
            int read = source.read(buffer, bufferLength, length - bufferLength);
            // At source EOF with bytes still buffered, those bytes are returned first. EOF is
            // reported on a later call.
            if (read == -1) {
                // Got leftover from previous read
                // -> Try to use that without returning EOF.
                if (bufferLength == 0)
                    return -1;
            } else {
                // Increase buffer size accordingly
                bufferLength += read;
            }
            bufferStart = 0;
        }
        int outputIndex = 0;
        int bufferLimit = bufferStart + bufferLength;
        while (outputIndex < length && bufferStart < bufferLimit) {
            // The position is not advanced here, so the next pass copies the dot itself. Clearing
            // atLineStart stops the dot from being doubled again.
            if (buffer[bufferStart] == '.' && atLineStart) {
                // Emit an extra dot for a dot at line start; the dot itself follows
                result[initial + outputIndex++] = '.';
                atLineStart = false;
            } else {
                atLineStart = (buffer[bufferStart] == '\n');
                result[initial + outputIndex++] = buffer[bufferStart++];
            }
        }
        // Whatever was left unconsumed because the output filled up remains for the next call.
        bufferLength = bufferLimit - bufferStart;
        return outputIndex;
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
