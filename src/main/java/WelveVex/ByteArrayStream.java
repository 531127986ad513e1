package WelveVex;

import java.io.ByteArrayOutputStream;

/**
 * A byte array that grows as it is written, with ints written as 4 bytes in big-endian (network)
 * order, as java.io.DataOutput writes them. writeBytes and toByteArray come from
 * ByteArrayOutputStream.
 */
class ByteArrayStream extends ByteArrayOutputStream {

    public ByteArrayStream() {
        super();
    }

    public void writeInt(int value) {
        write((value >>> 24) & 0xFF);
        write((value >>> 16) & 0xFF);
        write((value >>> 8) & 0xFF);
        write(value & 0xFF);
    }
}
