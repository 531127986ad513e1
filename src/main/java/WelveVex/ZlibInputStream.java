/*
 * Reads a zlib-wrapped stream through the block inflater. The two-byte header is checked in the
 * constructor or on the first read, each inflated chunk is added to a running Adler-32 checksum,
 * and when the stream finishes onFinish compares the four-byte footer with that checksum.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;

public class ZlibInputStream extends BlockInputStream
{
	private static int checksumLength = 4;
	private boolean headerRead = false;
	private Adler32Checksum adler32 = new Adler32Checksum();

	public ZlibInputStream(InputStream in) throws IOException
	{
		this(in, true);
	}

	public ZlibInputStream(InputStream in, boolean includeHeader) throws IOException
	{
		super(in, new Inflater2(), 4096);
		if (includeHeader)
		readZlibHeader();
	}

	public void readZlibHeader() throws IOException
	{
		int cmf = in.read();
		if (cmf == -1)
			throw new IOException("The ZLIB header is invalid.");
		int flg = in.read();
		if (flg == -1)
			throw new IOException("The ZLIB header is invalid.");

		// The low four bits of the first byte hold the compression method, and only 8 is accepted.
		if ((cmf & 0xF) != 8)
			throw new IOException(
					"Unsupported compression algorithm, or stream is not in zlib format.");
		if (cmf > 0x7F)
			throw new IOException("Unsupported LZ77 window size.");
		// Flag bit 0x20 marks a preset dictionary.
		if ((flg & 0x20) == 0x20)
			throw new IOException("Dictionaries are not supported.");
		// The two bytes read as one big-endian number must be a multiple of 31; for example, 0x78
		// 0x9C gives 30876, which is 31 times 996.
		if (((cmf << 8) + flg) % 31 != 0)
			throw new IOException("FCHECK value is incorrect.");
		
		position += 2;
		headerRead = true;
	}

	/**
	 * Passing true skips the header check when the header has already been consumed elsewhere.
	 */
	public void setHeaderRead(boolean value)
	{
		headerRead = value;
	}

	@Override
	public int read(byte[] buffer, int offset, int len) throws IOException
	{
		if (!headerRead)
			readZlibHeader();

		int count = super.read(buffer, offset, len);

		// Only positive counts feed the checksum, so the checksum covers exactly the decompressed
		// bytes returned.
		if (count > 0)
		adler32.write(buffer, offset, count);

		return count;
	}

	// Read and verify the Adler checksum
	@Override
	protected void onFinish() throws IOException
	{
		byte[] correctChecksum = readFooter(checksumLength);

		byte[] checksum = adler32.toBytes();

		for (int i = 0; i < correctChecksum.length; i++)
		{
			if (correctChecksum[i] != checksum[i])
			{
				throw new SqlException(
						127,
						"The Adler-32 checksum is incorrect.");
			}
		}
	}
}
