package WelveVex;

/**
 * Holds the compressed input of an inflater and hands it out bit by bit, least significant bit
 * first as deflate stores it, or as whole bytes once aligned to a byte boundary.
 */
class InputBitBuffer
{
	private byte[] window;
	private int windowStart;
	private int windowEnd;

	// Bits taken from the window but not yet dropped; the next bit is the lowest one.
	private int buffer;
	private int bitsInBuffer;

	/**
	 * Returns the next n bits (n at most 16) without consuming them, or -1 when the input holds
	 * fewer than n bits.
	 */
	public int peekBits(int n)
	{
		while (bitsInBuffer < n)
		{
			if (windowStart == windowEnd)
				return -1;
			buffer |= (window[windowStart++] & 0xff) << bitsInBuffer;
			bitsInBuffer += 8;
		}
		return buffer & ((1 << n) - 1);
	}

	/**
	 * Consumes n bits; they must have been made available by peekBits first.
	 */
	public void dropBits(int n)
	{
		buffer >>>= n;
		bitsInBuffer -= n;
	}

	/**
	 * Returns and consumes the next n bits, or returns -1 and consumes nothing when the input holds
	 * fewer than n bits.
	 */
	public int getBits(int n)
	{
		int bits = peekBits(n);
		if (bits >= 0)
			dropBits(n);
		return bits;
	}

	public int bitsAvailable()
	{
		return bitsInBuffer + ((windowEnd - windowStart) << 3);
	}

	public int getAvailableBytes()
	{
		return windowEnd - windowStart + (bitsInBuffer >> 3);
	}

	/**
	 * Drops the bits left over from a partly read byte.
	 */
	public void skipToByteBoundary()
	{
		buffer >>>= (bitsInBuffer & 7);
		bitsInBuffer &= ~7;
	}

	public boolean needsInput()
	{
		return windowStart == windowEnd;
	}

	/**
	 * Copies up to length whole bytes into output and returns how many were copied. The input must
	 * be at a byte boundary.
	 */
	public int copyBytes(byte[] output, int offset, int length)
	{
		if (length < 0)
			throw new IllegalArgumentException("length negative");
		if ((bitsInBuffer & 7) != 0)
			throw new IllegalStateException("Bit buffer is not byte aligned!");

		int count = 0;
		while (bitsInBuffer > 0 && length > 0)
		{
			output[offset++] = (byte) buffer;
			buffer >>>= 8;
			bitsInBuffer -= 8;
			length--;
			count++;
		}
		if (length == 0)
			return count;

		int avail = windowEnd - windowStart;
		if (length > avail)
			length = avail;
		System.arraycopy(window, windowStart, output, offset, length);
		windowStart += length;
		return count + length;
	}

	/**
	 * Adds the next piece of compressed input; the previous piece must have been used up.
	 */
	public void setInput(byte[] buf, int off, int len)
	{
		if (windowStart < windowEnd)
			throw new IllegalStateException("Old input was not completely processed");

		int end = off + len;
		if (0 > off || off > end || end > buf.length)
			throw new ArrayIndexOutOfBoundsException();

		window = buf;
		windowStart = off;
		windowEnd = end;
	}
}
