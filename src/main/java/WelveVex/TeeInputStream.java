/*
 * Wraps an input stream and copies each byte read through it into a FileLog under a fixed name,
 * leaving the data the reader gets unchanged. Both read forms call the wrapped stream first and
 * log only bytes actually returned, so end of stream logs nothing; a non-empty header is logged
 * once at construction when a sink is given.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;

class TeeInputStream extends InputStream
{
    private String name;
    private FileLog sink;
    private InputStream stream;
    private boolean closeStream;
    private byte[] singleByte;
    
    public TeeInputStream(final InputStream stream, final FileLog sink, final String name) {
        // Short form: no header, and close() closes the wrapped stream.
        this(stream, sink, name, null, true);
    }
    
    public TeeInputStream(final InputStream stream, final FileLog sink, String name, final String header, final boolean closeStream) {
        this.name = "";
        this.sink = null;
        this.stream = null;
        this.closeStream = true;
        this.singleByte = new byte[1];
        this.stream = stream;
        this.sink = sink;
        if (name == null) {
            name = "";
        }
        this.name = name;
        this.closeStream = closeStream;
        if (this.sink != null && header != null && header.length() > 0) {
            this.sink.writeString(this.name, header);
        }
    }
    
    @Override
    public int available() throws IOException {
        return this.stream.available();
    }
    
    @Override
    public int read() throws IOException {
        final int value = this.stream.read();
        if (value != -1) {
            // The one-byte array is reused so a single byte goes through the same writeBuffer call
            // as bulk reads.
            this.singleByte[0] = (byte)(value & 0xFF);
            if (this.sink != null) {
                this.sink.writeBuffer(this.name, this.singleByte, 0, 1);
            }
        }
        return value;
    }
    
    @Override
    public int read(final byte[] buffer, final int offset, final int length) throws IOException {
        final int count = this.stream.read(buffer, offset, length);
        if (count > 0 && this.sink != null) {
            this.sink.writeBuffer(this.name, buffer, offset, count);
        }
        return count;
    }
    
    @Override
    public void close() throws IOException {
        // The wrapped stream is closed when closeStream is set, and always when it is itself a
        // TeeInputStream, which then applies its own rule; IOException from close is ignored.
        if (this.closeStream || this.stream instanceof TeeInputStream) {
            try {
                this.stream.close();
            }
            catch (IOException ex) {}
        }
    }
}
