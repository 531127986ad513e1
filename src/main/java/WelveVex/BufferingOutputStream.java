/*
 * Collects written bytes in one TextBuffer and hands it to the sink each time it holds 131072
 * bytes or more, on flush, and at close.
 */
package WelveVex;

import java.io.IOException;
import java.io.OutputStream;

class BufferingOutputStream extends OutputStream {
    private ChunkCallback sink;
    private TextBuffer buffer;

    BufferingOutputStream(ChunkCallback sink) {
        this.buffer = new TextBuffer();
        this.sink = sink;
    }

    public void write(int i) throws IOException {
        this.buffer.appendByte((byte) i);
        if (this.buffer.size() >= 131072) {
            flush();
        }
    }

    public void write(byte[] bs, int i, int i1) throws IOException {
        this.buffer.appendBytes(StringUtil.copySlice(bs, i, i1), i1);
        if (this.buffer.size() >= 131072) {
            flush();
        }
    }

    public void flush() throws IOException {
        if (buffer.size() > 0) {
            sink.onOutput(buffer);
            buffer.clear();
        }
    }

    public void close() throws IOException {
        flush();

        // an empty buffer is handed to the sink last
        buffer.clear();
        // The sink gets the same buffer object every time, so it must use the contents before
        // returning; after the last flush, close sends it empty as an end signal.
        sink.onOutput(buffer);
    }
}
