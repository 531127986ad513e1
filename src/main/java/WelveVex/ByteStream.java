/*
 * Declares a byte-level stream contract: bulk and chunked reads, single-byte read and write, flush
 * and close.
 */
package WelveVex;

import java.io.IOException;

public abstract interface ByteStream {
	public abstract int read(byte[] buffer, int offset, int length) throws IOException;

	public abstract int readChunk(byte[] buffer, int length) throws IOException;

	public abstract void close() throws IOException;

	public abstract void flush() throws IOException;

	public abstract void writeByte(int value) throws IOException;

	public abstract int readByte() throws IOException;
}
