/*
 * Abstract base for a decoder that reads from a byte window (source, sourcePos, sourceEnd) and
 * emits output through a BitWriter codec; subclasses supply decode. readByte takes one unsigned
 * byte from the window, or returns -1 at its end. readCounted drains the codec and adds the count
 * to totalRead. state is set to 1 by beginHeader, to 3 by beginTrailer and to 0 by reset, and
 * isIdle and isFinished test for 0 and 2 with an empty codec.
 */
package WelveVex;

abstract class DecodingInputStream
{
	byte[] scratch;

	int scratchPos, scratchLen;

	byte[] source;

	int sourcePos, sourceEnd;

	long totalRead;

	BitWriter codec;

	int state;

	public void reset()
	{
		state = 0;
		totalRead = 0;
		codec.reset();
		scratchPos = 1;
		scratchLen = scratchPos;
	}

	public long getTotalRead()
	{
		return totalRead;
	}

	public boolean isInputExhausted()
	{
		return sourcePos == sourceEnd && codec.isEmpty();
	}

	public boolean isFinished()
	{
		return state == 2 && codec.isEmpty();
	}

	public boolean isIdle()
	{
		return state == 0 && codec.isEmpty();
	}

	public int readCounted(byte[] buf, int off, int len)
	{
		int n = codec.readBytes(buf, off, len);
		totalRead += n;
		return n;
	}

	public int readWithHeader(byte[] buf, int off, int len)
	{
		// When bits are pending, three zero bits are written and the writer is flushed to a byte
		// boundary, then a 16-bit 0 and a 16-bit 65535 follow before the output is drained. Unlike
		// readCounted, this does not add to totalRead.
		if (codec.bitCount > 0)
		{
			codec.writeBits(0, 3);
			codec.flushBits();
			codec.writeBits(0, 16);
			codec.writeBits(65535, 16);
		}

		return codec.readBytes(buf, off, len);
	}

	public abstract int decode(byte[] buf, int off, int len) throws SqlException;

	public void setSource(byte[] buf, int off, int len)
	{
		source = buf;
		sourcePos = off;
		sourceEnd = off + len;
	}

	public void beginHeader()
	{
		state = 1;
	}

	public void beginTrailer()
	{
		state = 3;
	}

	int readByte()
	{
		if (sourcePos < sourceEnd)
		{
			return source[sourcePos++] & 0xff;
		}
		else
		{
			return -1;
		}
	}
}
