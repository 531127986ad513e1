package WelveVex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the data of a stored (uncompressed) entry as it is. When a checksum is kept, the CRC-32 of
 * the data read is compared with the expected value on close.
 */
class StoredEntryStream extends FilterInputStream {
	private Crc322 checksum = null;

	private long expectedChecksum = 0L;

	private boolean closed = false;

	public StoredEntryStream(InputStream source, int crc, boolean doCrc) {
		super(source);
		if (doCrc) {
			checksum = new Crc322();
			expectedChecksum = crc & 0xffffffffL;
		}
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		if (b != -1 && checksum != null) {
			checksum.update(b);
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int count = in.read(b, off, len);
		if (count > 0 && checksum != null) {
			checksum.update(b, off, count);
		}
		return count;
	}

	/**
	 * Skipped bytes are read, so that they count in the checksum.
	 */
	@Override
	public long skip(long n) throws IOException {
		byte[] scratch = new byte[(int)Math.min(Math.max(n, 0), 4096)];
		long skipped = 0;
		while (skipped < n) {
			int count = read(scratch, 0, (int)Math.min(scratch.length, n - skipped));
			if (count == -1) {
				break;
			}
			skipped += count;
		}
		return skipped;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public void close() throws IOException {
		if (!closed) {
			closed = true;
			if (checksum != null && checksum.getValue() != expectedChecksum) {
				throw new SqlException(127, "The CRC checksum is incorrect.");
			}
			in.close();
		}
	}
}
