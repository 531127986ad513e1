package WelveVex;

/**
 * Specialized binary/byte channel.
 */
abstract interface BinaryChannel {
	/**
	 * Flushes the channel.
	 */
	public void flush();

	/**
	 * Writes bytes to the channel.
	 *
	 * @param payload  a source byte array.
	 * @param offset   an index into the byte array.
	 * @param needsAck a flag passed with the write.
	 *
	 * @return the number of bytes written.
	 */
	public int write(final byte[] payload, final int offset, final boolean needsAck);

	/**
	 * Reads the buffer.
	 *
	 * @return the buffer.
	 */
	public byte[] readBuffer();

	/**
	 * Writes the given buffer.
	 *
	 * @param payload the buffer.
	 */
	public void writeBuffer(final byte[] payload);
}
