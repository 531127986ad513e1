/*
 * Reads a wrapped stream through a 20000-byte window and splits it wherever a delimiter byte
 * sequence occurs. fill and grow slide the unread bytes to the front and top the window up, then
 * findDelimiter stores the next match in nextMatch. Both read methods hand out bytes only up to
 * that match and return -2 once they step over it. readAll and readAllString collect the current
 * part, and reachedDelimiter skips the rest of it. Source read errors are kept in error and thrown
 * by the next read.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;

class BoundaryInputStream extends InputStream {
    private InputStream source;
    private boolean hasMore = true;
    private byte[] delimiter;
    private int bufferSize = 20000;
    private int totalRead = 0;
    private int pos = 0;
    /**
     * Offset of the next delimiter in buffer, or filled + 1 when there is none, which puts it one
     * past the data so the match branch is not taken.
     */
    private int nextMatch = 20001;
    /**
     * First offset at which a whole delimiter no longer fits in the filled data, and read()
     * refills on reaching it. Example: filled 10 and a 3-byte delimiter give 8.
     */
    private int searchLimit = 0;
    private int filled = 0;
    private byte[] buffer = new byte[20000];
    IOException error = null;
    private boolean foundDelimiter = false;
    private boolean checkBoundary = false;

    BoundaryInputStream(InputStream stream, byte[] d) {
        source = stream;
        delimiter = d;
    }

    /**
     * Searches from pos to filled. With checkBoundary on, a match is kept only if the byte after
     * it is '-', CR, LF, space or tab, or if no byte follows it yet. Otherwise the search resumes
     * just past that match.
     */
    private void findDelimiter() {
        searchLimit = filled - delimiter.length + 1;
        int p = pos;
        while(true) {
            p = ByteBuilder.searchForward(buffer, delimiter, p, filled);
            if ((!(checkBoundary && (p != -1) && (filled > p + delimiter.length)))) break;
            byte b = buffer[p + delimiter.length];
            if ((((b == '-') || (b == '\r') || (b == '\n') || (b == ' ') || (b == '\t')))) break;
            p = p + delimiter.length;
        }
        nextMatch = p != -1 ? p : filled + 1;
    }

    public void setCheckBoundary(boolean v) {
        checkBoundary = v;
    }

    void resetDelimiter(byte[] newDelimiter) {
        foundDelimiter = false;
        delimiter = newDelimiter;
        // The new delimiter may reach past the buffered data, so the window is refilled before
        // searching.
        if ((pos + delimiter.length > filled)) fill();
        findDelimiter();
    }

    /**
     * Moves the unread bytes to offset 0, shifts searchLimit by the same amount and reads into the
     * rest of the window. filled becomes the kept bytes plus what arrived, which is 0 at end of
     * stream.
     */
    private void fill() {
        int n = filled - pos;
        System.arraycopy(buffer, pos, buffer, 0, n);
        searchLimit -= pos;
        pos = 0;
        try {
            int x = source.read(buffer, n, bufferSize - n);
            hasMore = (x != -1);
            if (!hasMore) x = 0;
            filled = n + x;
            totalRead += x;
        } catch (IOException e) {
            error = e;
        }
    }

    /**
     * Replaces the window with an array of exactly size bytes, keeping the unread bytes, then
     * reads as fill does. read(byte[],int,int) asks for len plus the delimiter length.
     */
    private void grow(int size) {
        int n = filled - pos;
        byte[] oldBuffer = buffer;
        bufferSize = size;
        buffer = new byte[size];
        System.arraycopy(oldBuffer, pos, buffer, 0, n);
        pos = 0;
        try {
            int x = source.read(buffer, n, buffer.length - n);
            hasMore = (x != -1);
            if (!hasMore) x = 0;
            filled = n + x;
            totalRead += x;
        } catch (IOException e) {
            error = e;
        }
    }

    // returns -2 when the delimiter is reached
    @Override
    public int read() throws IOException {
        if ((error != null)) throw error;
        // Once the source is exhausted, delimiters are no longer looked for and the remaining
        // bytes are returned as they are, then -1.
        if (!hasMore) return (pos < filled ? buffer[pos++] & 0xFF : -1);
        if ((pos == nextMatch)) {
            // The delimiter's bytes are skipped and -2 is returned in their place, so the caller
            // sees the part boundary.
            pos = pos + delimiter.length;
            findDelimiter();
            foundDelimiter = true;

            return (-2);
        } else if ((pos == searchLimit)) {
            // No whole delimiter fits from here, so the window is refilled and searched again
            // before the byte is returned.
            fill();
            findDelimiter();
            return (read());
        } else return (buffer[pos++] & 0xFF);
    }

    // returns -2 when the delimiter is reached
    @Override
    public int read(byte[] buf, int offset, int len) throws IOException {
        if ((error != null)) throw error;
        if (!hasMore) {
            int n = len < filled - pos ? len : filled - pos;
            if (n == 0) {
                return (-1);
            } else {
                System.arraycopy(buffer, pos, buf, offset, n);
                pos = pos + n;
            }

            return (n);
        } else if ((pos == nextMatch)) {
            pos = pos + delimiter.length;
            findDelimiter();
            foundDelimiter = true;

            return (-2);
        } else if (pos + len >= nextMatch && nextMatch < filled) {
            // A match lies inside the request, so only the bytes before it are copied and the next
            // call returns -2. Example: pos 0, nextMatch 5 and len 100 return 5.
            int n = nextMatch - pos;
            System.arraycopy(buffer, pos, buf, offset, n);
            pos = nextMatch;

            return (n);
        } else if (pos + len + delimiter.length > filled) {
            grow(len + delimiter.length);
            findDelimiter();
            return (read(buf, offset, len));
        } else if ((pos + len > searchLimit)) {
            // The request would cross searchLimit, where a delimiter could be split, so the window
            // is refilled first.
            fill();
            findDelimiter();
            return (read(buf, offset, len));
        } else {
            System.arraycopy(buffer, pos, buf, offset, len);
            pos = pos + len;

            return (len);
        }
    }

    String readAllString(TextEncoding encoding) throws ApiException {
        byte[] buffer = new byte[20000];
        ByteBuilder os = new ByteBuilder();
        // Stops at -1 (end of stream) or at -2 (the next delimiter), so only the current part is
        // collected.
        try {
            int n;
            while (((n = read(buffer)) >= 0)) os.appendRange(buffer, 0, n);

            return (encoding.decode(os.toByteArray()));
        } catch (IOException e) {
            throw new ApiException(e);
        }

    }

    byte[] readAll() throws ApiException {
        byte[] buffer = new byte[20000];
        ByteBuilder os = new ByteBuilder();
        try {
            int n;
            while (((n = read(buffer)) >= 0)) os.appendRange(buffer, 0, n);

            return os.toByteArray();
        } catch (IOException e) {
            throw new ApiException(e);
        }

    }

    /**
     * Bytes consumed so far, counted as all bytes read from the source minus those still waiting
     * in the window. Example: totalRead 500, filled 120 and pos 20 give 400.
     */
    long getPosition() {
        return totalRead - (filled - pos);
    }

    long getTotalRead() {
        return totalRead;
    }

    /**
     * Discards the rest of the current part and returns true if it ended at a delimiter (-2)
     * rather than at end of stream (-1).
     */
    boolean reachedDelimiter() throws ApiException {
        byte[] buf = new byte[20000];
        int n = 0;
        try {
            while (((n = read(buf)) >= 0)) ;
        } catch (IOException e) {
            throw new ApiException(305, "Could not read file.");
        }
        return (n == -2);
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

}
