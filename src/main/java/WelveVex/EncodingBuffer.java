package WelveVex;

import java.nio.charset.Charset;

/**
 * Encodes strings in a given character set and collects the bytes, handing them on to the sink
 * in whole buffers; flush hands on what is still held.
 */
public class EncodingBuffer {
    private static final int BUFFER_SIZE = 4096;

    private final Charset charset;
    private final ByteSink6 sink;
    private final byte[] buffer = new byte[BUFFER_SIZE];
    private int count;

    public EncodingBuffer(String charsetName, ByteSink6 sink) {
        this.charset = Charset.forName(charsetName);
        this.sink = sink;
    }

    public void writeString(String s) throws Exception {
        if (s == null) {
            return;
        }
        byte[] bytes = s.getBytes(this.charset);
        int offset = 0;
        while (offset < bytes.length) {
            int n = Math.min(bytes.length - offset, BUFFER_SIZE - this.count);
            System.arraycopy(bytes, offset, this.buffer, this.count, n);
            this.count += n;
            offset += n;
            if (this.count == BUFFER_SIZE) {
                flush();
            }
        }
    }

    public void flush() throws Exception {
        if (this.count > 0) {
            this.sink.write(this.buffer, 0, this.count);
            this.count = 0;
        }
    }
}
