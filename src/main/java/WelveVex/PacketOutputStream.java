package WelveVex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends written bytes through a CompressingStream into a CallbackOutputStream sink. The
 * beginStream and endStream hooks frame the data: beginStream runs once, before the first write or
 * at close if nothing was written, and endStream runs at close. flush finishes the current deflate
 * block without closing the stream. The no-argument constructor leaves encoder and writer null, so
 * a subclass must set both before writing, flushing or closing.
 */
class PacketOutputStream extends OutputStream {
    protected CompressingStream encoder = null;
    protected ByteSink4 writer = null;
    protected boolean headerWritten = false;
    /**
     * Starts true, so only the constructors mark a stream as open.
     */
    boolean closed = true;

    public PacketOutputStream() {
        this.closed = false;
    }

    public PacketOutputStream(OutputStream outputStream) {
        CallbackOutputStream sink = new CallbackOutputStream(outputStream, null);
        this.writer = sink;
        this.encoder = new CompressingStream(sink);
        this.headerWritten = false;
        this.closed = false;
    }

    void setCompressed(boolean compressed) {
        ByteSink4 sink = this.writer;
        if (sink != null) {
            sink.setBuffering(compressed);
        }
    }

    void setSequenceId(int i) {
        this.encoder.setLevel(i);
    }

    protected void beginStream() throws IOException {
    }

    protected void endStream() throws IOException {
    }

    @Override
    public void write(int i) throws IOException {
        // A single byte goes through the array path, so it gets the same closed and header checks.
        byte[] buffer = new byte[1];
        buffer[0] = (byte) i;
        write(buffer, 0, 1);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        if (this.closed) {
            throw new IOException("Output stream was already closed.");
        } else if (offset < 0 || offset + length > buffer.length) {
            throw new ArrayIndexOutOfBoundsException("Array index out of bounds.");
        } else {
            if (!this.headerWritten) {
                beginStream();
                this.headerWritten = true;
            }
            this.encoder.writeDeflated(buffer, offset, length);
        }
    }

    @Override
    public void close() throws IOException {
        // Returning early makes a repeated close harmless.
        if (this.closed) {
            return;
        }
        if (!this.headerWritten) {
            beginStream();
        }
        // The order matters: the encoder must emit its remaining data before endStream writes
        // trailing framing, and the sink is finished after both.
        this.encoder.finishStream();
        endStream();
        this.writer.finish();
        this.writer.reset();
        this.closed = true;
    }

    @Override
    public void flush() throws IOException {
        if (this.closed) {
            throw new IOException("Output stream was already closed.");
        }
        this.encoder.finishDeflate();
        this.writer.finish();
    }

    protected void writeRaw(int i) throws IOException {
        this.encoder.writeInt(i);
    }
}
