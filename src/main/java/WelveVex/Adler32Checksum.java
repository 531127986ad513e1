package WelveVex;

/**
 * Implements the Adler-32 checksum calculation.
 */
public class Adler32Checksum implements ByteSink7
{
	/**
	 * Largest prime below 65536; both sums stay below it.
	 */
	int modulus = 65521;
	int s1 = 1;
	int s2 = 0;

	/**
	 * Calculates the checksum over the data provided as the argument.
	 *
	 * @param buf
	 *          the data to checksum as a buffer of bytes.
	 * @param offset
	 *          the index of the first byte to add to the checksum.
	 * @param len
	 *          the number of bytes to digest starting from index <code>offset</code>
	 *          .
	 * @exception RuntimeException
	 *              <i>e.g.,</i> <code>ArrayIndexOutOfBoundsException</code> if
	 *              <code>offset</code> and/or <code>len</code> are invalid.
	 */
	@Override
	public void write(final byte[] buf, final int offset, final int len)
	{
		// Example: the single byte 0x61 gives s1 = 98 and s2 = 98, so size() returns 0x00620062.
		for (int i = offset; i < offset + len; i++)
		{
			s1 = (s1 + (buf[i] & 0xFF)) % modulus;
			s2 = (s2 + s1) % modulus;
		}
	}

	/**
	 * Returns the current checksum value.
	 *
	 * @return <code>long</code>
	 */
	@Override
	public long size()
	{
		// s2 forms the high 16 bits and s1 the low 16 bits.
		return ((long) s2 << 16) + s1;
	}

	/**
	 * Returns a <code>byte</code> array representation of this hash.
	 *
	 * @return a <code>byte</code> array representation of this hash. The bytes are
	 *         ordered <i>Big Endian</i>, so the least significant byte of the least
	 *         significant int (<code>s1</code>) is stored in the last byte of the
	 *         result.
	 */
	public byte[] toBytes()
	{
		final long val = size();
		final byte[] result = new byte[4];
		for (int i = 0; i < 4; i++)
			result[i] = (byte) ((val >> (8 * (3 - i))) & 0xFF);

		return result;
	}
}
