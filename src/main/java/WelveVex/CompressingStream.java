package WelveVex;

import java.io.IOException;

/**
 * Pushes data through the coder in chunks of at most 1000 bytes and writes each result to the
 * output, applying the key stream first when one is set.
 */
class CompressingStream {
	protected CipherState keyStream = null;
	private byte[] buffer = null;
	protected DecodingInputStream deflater = null;
	protected ByteSink4 output = null;

	/**
	 * Creates the instance.
	 * 
	 * @param out
	 *            The stream used to receive the ouput bytes.
	 */
	public CompressingStream(ByteSink4 out) {
		this(out, new LzDeflater());
	}
	public CompressingStream(ByteSink4 out, DecodingInputStream inflater) {
		output = out;
		buffer = new byte[4096];
		deflater = inflater;
	}

	/**
	 * Used to access the underlying stream.
	 * 
	 * @return The underlying stream for direct access.
	 */
	public ByteSink4 getOutput() {
		return output;
	}

	/**
	 * Sets the compression level.
	 * 
	 * @param level
	 *            The amount of compression to apply.
	 */
	public void setLevel(int level) {
		if (deflater instanceof LzDeflater) {
			((LzDeflater) deflater).setLevel(level);
		}
	}

	/**
	 * Reads a chunk of compressed data from the deflater.
	 */
	private int readAndProcess() throws IOException {
		int count = deflater.decode(buffer, 0, buffer.length);

		processBytes(buffer, count);

		return count;
	}

	/**
	 * Encryptes (if the keyStream is not NULL) and writes to the output stream.
	 * @param bytes
	 *            The array that will be stored.
	 * @param count
	 *            Count of bytes to be written.
	 */
	public void processBytes(byte[] bytes, int count) throws IOException {
		// 1.加密
		if (keyStream != null) {
			byte plainText;
			// The key update uses the original byte before it is overwritten; reordering these
			// steps would corrupt every later byte.
			for (int index = 0; index < count; index++) {
				plainText = (byte) (bytes[index] ^ keyStream.decryptByte());
				keyStream.updateKeys(bytes[index]);
				bytes[index] = plainText;
			}
		}
		// 2.写到输出流中
		if (count > 0) {
			output.write(bytes, 0, count);
		}
	}

	/**
	 * Writes compressed data to the output stream.
	 * 
	 * @param bytes
	 *            The array containing the compressed data.
	 * @param offset
	 *            The starting offset of the data.
	 * @param count
	 *            The number of bytes to write.
	 */
	public void writeDeflated(byte[] bytes, int offset, int count)
			throws IOException {
		int size;

		while (count > 0) {
			// For example, 2500 bytes are fed as 1000, 1000 and 500.
			size = ((count < 1000) ? count : 1000);

			this.deflater.setSource(bytes, offset, size);

			while (!this.deflater.isInputExhausted()) {
				// A zero-length read while input remains means no progress, so this fails instead
				// of looping forever.
				if (this.readAndProcess() <= 0
						&& !deflater.isInputExhausted()) {
					throw new IOException("Failed to deflate input.");
				}
			}

			offset += size;
			count -= size;
		}
	}

	/**
	 * Writes the beginning data of the deflate stream.
	 */
	public void finishStream() throws IOException {
		this.deflater.beginHeader();

		while (!this.deflater.isFinished()) {
			this.readAndProcess();
		}

		this.output.finish();
	}

	/**
	 * Writes the ending data of the deflate stream.
	 */
	public void finishDeflate() throws IOException {
		this.deflater.beginTrailer();

		while (!this.deflater.isIdle()) {
			if (this.readAndProcess() <= 0 && !this.deflater.isIdle()) {
				throw new ApiException(199,
						"Unable to deflate all input.");
			}
		}

		// Any bytes left after the trailer are written through the key stream like the rest.
		int count = this.deflater.readWithHeader(buffer, 0, buffer.length);

		if (count > 0) {
			this.processBytes(buffer, count);
		}

		this.output.finish();
	}

	/**
	 * Resets the underlying stream.
	 */
	public void flushOutput() throws IOException {
		output.reset();
	}

	/**
	 * Writes a short to this stream.
	 */
	protected void writeShort(int value) throws IOException {
		this.output.writeByte((byte) value);
		this.output.writeByte((byte) (value >> 8));
	}

	/**
	 * Writes a integer to this stream.
	 */
	protected void writeInt(int value) throws IOException {
		writeShort(value);
		writeShort((value >> 16));
	}

	/**
	 * Writes a long integer to this stream.
	 */
	protected void writeLong(long value) throws IOException {
		// The low 32 bits are written before the high 32 bits, keeping the whole value
		// little-endian.
		writeInt((int) value);
		writeInt((int) (value >> 32));
	}
}
