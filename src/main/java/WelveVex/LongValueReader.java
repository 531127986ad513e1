/*
 * Reads one integer value, either straight from little-endian binary bytes or from text that the
 * ChunkedTextDecoder turns into characters and passes back through write, and returns it as a Long
 * or as a converted object. setBytes picks the path from binaryMode. reset must run before each
 * new value, because write adds digits onto whatever value already holds.
 */
package WelveVex;

import java.io.IOException;

/**
 * Reader for integer types
 */
class LongValueReader implements ValueReader, CharSink
{
	private final ValueConverter2 handler;
	private final ColumnInfo2 parserConfig;
	private final ChunkedTextDecoder parser;

	private long value;
	private boolean done;
	private boolean binaryMode;
	private boolean signed;

	public LongValueReader(String charset, ColumnInfo2 parserConfig, ValueConverter2 handler, boolean signed)
	{
		this.parser = new ChunkedTextDecoder(charset, this);
		this.parserConfig = parserConfig;
		this.handler = handler;
		this.signed = signed;
	}

	@Override
	public Object getValue(int targetTypeCode) throws Exception
	{
		// A negative length in setBytes, or an empty binary value, sets done, and the value then
		// reads as null.
		if (this.done)
			return null;
		switch(targetTypeCode)
		{
		// type codes returned as the raw long value
		case -5:
		case 2000:
		case -99:
			return Long.valueOf(value);
		default:
			return handler.convertValue(StringUtil2.longToString(value), targetTypeCode, parserConfig.getFlags());
		}
	}

	@Override
	public void reset()
	{
		value = 0L;
		done = false;
	}

	@Override
	public void setBytes(byte[] buffer, int offset, int subLen) throws Exception
	{
		if (subLen < 0)
		{
			this.done = true;
		}
		else if (this.binaryMode)
		{
			if (subLen == 0)
				this.done = true;
			else if (subLen == 1)
				this.value = BinaryReader.unsignedByteAt(buffer, offset);
			else if (subLen == 2)
				this.value = BinaryReader.unsignedShortLittleEndianAt(buffer, offset);
			else if (subLen == 4)
				this.value = readLittleEndianInt(buffer, offset);
			else if (subLen == 8)
				this.value = BinaryReader.longLittleEndianAt(buffer, offset);
		}
		else
		{
			this.parser.decode(buffer, offset, subLen);
		}
	}

	public void setBinaryMode(boolean flag)
	{
		this.binaryMode = flag;
	}

	// CharSink
	@Override
	public void write(char[] cbuf, int off, int len)
	{
		int ch;
		int factor = 1;
		// Example after reset: "-42" sets factor to -1, then value becomes 4 and then 42, and the
		// final multiply gives -42; a leading '+' is skipped.
		for(int i=0; i<len; i++)
		{
	        ch = (int) cbuf[off + i];
			if (i == 0 && ((char)ch) == '-')
			{
				factor = -1;
			}
			else if (i == 0 && ((char)ch) == '+')
			{
				continue;
			}
			else
			{
				value = value * 10 + (ch - (int)('0'));
			}
		}
		value *= factor;
	}

	private long readLittleEndianInt(byte[] b, int ofs) throws IOException
	{
		// The long mask 0xff000000L keeps the top byte from sign-extending, so the bytes 01 00 00
		// 80 give 2147483649 rather than a negative int.
		return 0xff000000L & (long) b[3 + ofs] << 24 | 0xff0000 & b[2 + ofs] << 16 | 0xff00 & b[1 + ofs] << 8
				| 0xff & b[0 + ofs];
	}
}
