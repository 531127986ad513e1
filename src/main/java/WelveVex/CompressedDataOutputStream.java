package WelveVex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes compressed bytes as the body of a compressed data packet, through the packet's chunked
 * output (the packet header goes out before the first chunk).
 */
class CompressedDataOutputStream extends OutputStream
{
	private final CompressedData packet;

	CompressedDataOutputStream(CompressedData packet)
	{
		this.packet = packet;
	}

	@Override
	public void write(int b) throws IOException
	{
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		if (len <= 0)
		{
			return;
		}
		// writeChunk takes the bytes from index 0, so other offsets go through a copy.
		if (off != 0)
		{
			byte[] chunk = new byte[len];
			System.arraycopy(b, off, chunk, 0, len);
			b = chunk;
		}
		packet.writeChunk(b, len);
	}
}
