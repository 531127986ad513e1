package WelveVex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that belongs to another owner and is only lent to a reader: closing it leaves
 * the underlying stream open for the owner, and only stops further reads through this one.
 */
class SharedInputStream extends FilterInputStream {
	private boolean closed = false;

	public SharedInputStream(InputStream owned) {
		super(owned);
	}

	private void ensureOpen() throws IOException {
		if (closed) {
			throw new IOException("Stream closed.");
		}
	}

	@Override
	public int read() throws IOException {
		ensureOpen();
		return in.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		ensureOpen();
		return in.read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		closed = true;
	}
}
