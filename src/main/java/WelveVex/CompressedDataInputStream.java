package WelveVex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the still compressed body of a compressed data packet from the packet's downstream
 * source, chunk headers included, so a decompressor can be put on top of it.
 */
class CompressedDataInputStream extends InputStream
{
	private final CompressedData packet;

	CompressedDataInputStream(CompressedData packet)
	{
		this.packet = packet;
	}

	@Override
	public int read() throws IOException
	{
		byte[] one = new byte[1];
		if (read(one, 0, 1) <= 0)
		{
			return -1;
		}
		return one[0] & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (len <= 0)
		{
			return 0;
		}
		// readDownstream fills from index 0, so other offsets go through a temporary array.
		if (off == 0)
		{
			return packet.readDownstream(b, len);
		}
		byte[] chunk = new byte[len];
		int n = packet.readDownstream(chunk, len);
		if (n > 0)
		{
			System.arraycopy(chunk, 0, b, off, n);
		}
		return n;
	}
}
