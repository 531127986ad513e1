package WelveVex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a compressed stream block by block through an Inflater2 (or one of its subclasses). The
 * source is read in chunks of the given buffer size; position counts the source bytes read so
 * far. When a checksum is kept, the CRC-32 of the decoded bytes is compared with the expected
 * value on close.
 */
public class BlockInputStream extends FilterInputStream {

	protected Inflater2 buffer;

	protected byte[] inputBuffer;

	protected long position = 0L;

	protected Crc322 checksum = null;

	// 0 means no value to compare with
	protected long expectedChecksum = 0L;

	protected boolean closed = false;

	protected boolean closeUnderlying = true;

	protected boolean finished = false;

	// read returns 0 when the source has no bytes to give right now
	protected boolean returnZeroOnEmpty = false;

	// the end of the source is the end of the compressed input
	protected boolean endOfInputMarked = true;

	public BlockInputStream(InputStream source) throws IOException {
		this(source, new Inflater2(), 4096);
	}

	public BlockInputStream(InputStream source, Inflater2 decoder, int bufferSize) throws IOException {
		super(source);
		this.buffer = decoder;
		this.inputBuffer = new byte[bufferSize];
	}

	/**
	 * The CRC-32 of the decoded data is checked against crc on close when doCrc is set.
	 */
	public BlockInputStream(InputStream source, Inflater2 decoder, int bufferSize, int crc, boolean doCrc) throws IOException {
		this(source, decoder, bufferSize);
		if (doCrc) {
			this.checksum = new Crc322();
			this.expectedChecksum = crc & 0xffffffffL;
		}
	}

	public void setCloseUnderlying(boolean closeUnderlying) {
		this.closeUnderlying = closeUnderlying;
	}

	/**
	 * With true, a source that gives 0 bytes (one that is fed while it is read) makes read return
	 * 0; decoding goes on with the next read once the source has more.
	 */
	public void setReturnZeroOnEmpty(boolean returnZeroOnEmpty) {
		this.returnZeroOnEmpty = returnZeroOnEmpty;
	}

	/**
	 * With true (the default), the end of the source ends the input, and compressed data that is
	 * not complete by then is an error. With false, read returns 0 at the end of the source.
	 */
	public void markEndOfInput(boolean endOfInputMarked) {
		this.endOfInputMarked = endOfInputMarked;
	}

	/**
	 * Little-endian value of count bytes starting at offset, for example 0x34 0x12 gives 0x1234.
	 */
	protected static long decodeLittleEndian(byte[] data, int offset, int count) {
		long value = 0L;
		for (int index = count - 1; index >= 0; index--) {
			value = (value << 8) | (data[offset + index] & 0xff);
		}
		return value;
	}

	/**
	 * Reads one byte of a header from the source.
	 */
	protected int readHeaderByte() throws IOException {
		int b = in.read();
		if (b == -1) {
			throw new SqlException(102, "Unexpected end of stream in the header.");
		}
		position++;
		return b;
	}

	protected int readLittleEndianInt() throws IOException {
		int value = 0;
		for (int index = 0; index < 4; index++) {
			value |= readHeaderByte() << (8 * index);
		}
		return value;
	}

	/**
	 * Returns the count bytes that follow the compressed data: first those the decoder holds
	 * unused, then the rest from the source.
	 */
	protected byte[] readFooter(int count) throws IOException {
		byte[] footer = new byte[count];
		byte[] held = buffer.getBytes(count);
		System.arraycopy(held, 0, footer, 0, held.length);
		int filled = held.length;
		while (filled < count) {
			int read = in.read(footer, filled, count - filled);
			if (read == -1) {
				throw new SqlException(127, "Unexpected end of stream in the trailer.");
			}
			position += read;
			filled += read;
		}
		return footer;
	}

	/**
	 * Called once when the decoder reaches the end of the compressed data.
	 */
	protected void onFinish() throws IOException {
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		int count;
		while ((count = read(one, 0, 1)) == 0) {
		}
		return count == -1 ? -1 : one[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (closed) {
			throw new IOException("Stream closed.");
		}
		if (len == 0) {
			return 0;
		}
		if (finished) {
			return -1;
		}
		while (true) {
			int count = buffer.inflate(b, off, len);
			if (count > 0) {
				if (checksum != null) {
					checksum.update(b, off, count);
				}
				return count;
			}
			if (buffer.isFinished()) {
				finished = true;
				onFinish();
				return -1;
			}
			if (buffer.needsInput()) {
				int read = in.read(inputBuffer, 0, inputBuffer.length);
				if ((read == 0 && returnZeroOnEmpty) || (read == -1 && !endOfInputMarked)) {
					return 0;
				}
				if (read == -1) {
					finished = true;
					buffer.throwEarlyEnd();
					return -1;
				}
				position += read;
				buffer.setInput(inputBuffer, 0, read);
			} else {
				// no output, not finished and no input wanted: the decoder can go no further
				throw new IOException("The compressed data is invalid.");
			}
		}
	}

	@Override
	public int available() throws IOException {
		if (closed || finished) {
			return 0;
		}
		return buffer.available() > 0 ? buffer.available() : 1;
	}

	@Override
	public long skip(long n) throws IOException {
		byte[] scratch = new byte[(int)Math.min(n, 4096)];
		long skipped = 0;
		while (skipped < n) {
			int read = read(scratch, 0, (int)Math.min(scratch.length, n - skipped));
			if (read == -1) {
				break;
			}
			skipped += read;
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
			if (expectedChecksum != 0L && checksum != null && expectedChecksum != checksum.getValue()) {
				throw new SqlException(127, "The CRC checksum is incorrect.");
			}
			if (closeUnderlying) {
				in.close();
			}
			closed = true;
		}
	}
}
