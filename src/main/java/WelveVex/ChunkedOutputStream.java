/*
 * Forwards written bytes to a SmimeDecoder as non-final data and, on close, sends an empty final
 * block, optionally followed by closing the decoder's output.
 */
package WelveVex;

import java.io.IOException;
import java.io.OutputStream;

class ChunkedOutputStream extends OutputStream {

    private SmimeDecoder sink;

    private boolean finishOnClose = false;

    public ChunkedOutputStream(SmimeDecoder sink, boolean finishOnClose) {
        this.sink = sink;

        this.finishOnClose = finishOnClose;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void write(byte[] b, int offset, int len) throws IOException {
        sink.processData(b, offset, len, false);
    }

    @Override
    public void close() throws IOException {
        // An empty block flagged true marks the end of input; it is sent before closeOutput.
        sink.processData(Constants.EMPTY_BYTES, 0, 0, true);

        if (finishOnClose) {
            sink.closeOutput();
        }
    }

}
