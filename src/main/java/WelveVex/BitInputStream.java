/*
 * Presents an InputBitBuffer as a byte InputStream: each read returns the next 8 bits, first
 * calling the callback's closeQuietly whenever the buffer reports it needs input.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;

class BitInputStream extends InputStream {
    private InputBitBuffer bitReader = null;
    private StreamReader refillCallback = null;

    public BitInputStream(InputBitBuffer bitReader, StreamReader refillCallback) {
        this.bitReader = bitReader;
        this.refillCallback = refillCallback;
    }

    @Override
    public int read() throws IOException {
        if (this.bitReader.needsInput()) {
            this.refillCallback.closeQuietly();
        }

        return this.bitReader.getBits(8);
    }
}
