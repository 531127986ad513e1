/*
 * Adapts a ByteStream to the BinaryReader interface by forwarding each reader call to the one
 * wrapped source. Skipping reads the requested number of bytes into a throwaway array of that
 * size, and reading a single value takes one byte from the source.
 */
package WelveVex;

/**
* Adapter class that wraps a ByteStream and exposes it as a BinaryReader.
*/
public class ByteStreamAdapter extends BinaryReader
{
	private ByteStream source;

	public ByteStreamAdapter(ByteStream source)
	{
		this.source = source;
	}

	@Override
	public void reset()
		throws java.io.IOException
	{
		source.close();
	}

	@Override
	public void mark()
		throws java.io.IOException
	{
		source.flush();
	}

	@Override
	public void skipBytes(int n)
		throws java.io.IOException
	{
		// Reads n bytes and discards them.
		byte[] chunk = new byte[n];
		source.readChunk(chunk, n);
	}

	@Override
	public int readIntByte()
		throws java.io.IOException
	{
		return source.readByte();
	}

	@Override
	public boolean readBoolean()
		throws java.io.IOException
	{
		int value = source.readByte();
		// Only values above zero read as true; zero and any negative result read as false.
		return value > 0;
	}

	@Override
	public void markLimit(int markLimit)
		throws java.io.IOException
	{
		byte[] chunk = new byte[markLimit];
		source.readChunk(chunk, markLimit);
	}

	@Override
	public int readBytes(byte[] buffer, int off, int length)
		throws java.io.IOException
	{
		return source.read(buffer, off, length);
	}
}
