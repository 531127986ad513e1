package WelveVex;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Random access to the bytes of an archive held in a file, a byte array or a stream. A stream is
 * read forward into memory only as far as a seek or read needs it, so the archive can be sought
 * back and forth like a file.
 */
class RandomAccessArchive {

	private RandomAccessFile file = null;

	private InputStream stream = null;

	// bytes of an in-memory archive, or the part of a stream read so far
	private byte[] data = null;

	// number of valid bytes in data
	private int count = 0;

	private long position = 0;

	// -1 while the length of a stream is not known yet
	private long length = -1;

	public RandomAccessArchive(File f, String mode) throws IOException {
		file = new RandomAccessFile(f, mode);
	}

	public RandomAccessArchive(String name, String mode) throws IOException {
		this(new File(name), mode);
	}

	public RandomAccessArchive(byte[] data) throws IOException {
		this.data = data;
		this.count = data.length;
		this.length = data.length;
	}

	public RandomAccessArchive(InputStream input) throws IOException {
		this.stream = input;
		this.data = new byte[4096];
		this.count = 0;
	}

	/**
	 * True when the archive is a file on disk.
	 */
	public boolean isFile() {
		return file != null;
	}

	/**
	 * Reads a stream through to its end, so that its length is known.
	 */
	public void cacheLength() throws IOException {
		if (stream != null && length < 0) {
			fill(Long.MAX_VALUE);
		}
	}

	// reads the stream until at least upTo bytes are held or the stream ends
	private void fill(long upTo) throws IOException {
		if (stream == null || length >= 0) {
			return;
		}
		while (count < upTo) {
			if (count == data.length) {
				byte[] grown = new byte[data.length * 2];
				System.arraycopy(data, 0, grown, 0, count);
				data = grown;
			}
			int read = stream.read(data, count, data.length - count);
			if (read < 0) {
				length = count;
				return;
			}
			count += read;
		}
	}

	public long getLength() throws IOException {
		if (file != null) {
			return file.length();
		}
		cacheLength();
		return length;
	}

	public long getPosition() throws IOException {
		if (file != null) {
			return file.getFilePointer();
		}
		return position;
	}

	public void seek(long pos) throws IOException {
		if (pos < 0) {
			throw new IOException("Negative seek offset.");
		}
		if (file != null) {
			file.seek(pos);
		} else {
			position = pos;
		}
	}

	public void skip(int n) throws IOException {
		seek(getPosition() + n);
	}

	/**
	 * Returns the next byte, or -1 at the end of the archive.
	 */
	public int read() throws IOException {
		if (file != null) {
			return file.read();
		}
		fill(position + 1);
		if (position >= count) {
			return -1;
		}
		return data[(int)position++] & 0xff;
	}

	public byte readByte() throws IOException {
		int b = read();
		if (b < 0) {
			throw new EOFException("Unexpected end of archive.");
		}
		return (byte)b;
	}

	/**
	 * Reads up to len bytes and returns how many were read; fewer are read only at the end of the
	 * archive, where 0 is returned.
	 */
	public int readInto(byte[] b, int off, int len) throws IOException {
		if (file != null) {
			int total = 0;
			while (total < len) {
				int read = file.read(b, off + total, len - total);
				if (read < 0) {
					break;
				}
				total += read;
			}
			return total;
		}
		fill(position + len);
		int available = (int)Math.max(0, Math.min(len, count - position));
		if (available > 0) {
			System.arraycopy(data, (int)position, b, off, available);
			position += available;
		}
		return available;
	}

	/**
	 * Closes a file. An archive held in memory keeps its bytes, so it can still be read after
	 * closing.
	 */
	public void close() throws IOException {
		if (file != null) {
			file.close();
		}
	}
}
