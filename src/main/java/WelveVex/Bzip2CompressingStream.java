package WelveVex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The BZip2 compressor of a compressed data packet (algorithm 3) as an output stream: the bytes go
 * through a BlockEncoder whose block size in 100 kB units is the compression level (1 to 9), and
 * close writes the last block and the end of stream marker. With no stream, the output goes to
 * the sink.
 */
class Bzip2CompressingStream extends OutputStream
{
	private final BlockEncoder encoder;

	Bzip2CompressingStream(OutputStream out, int level, ArchiveInterface sink)
	{
		encoder = new BlockEncoder(out, level, sink, 4096);
	}

	@Override
	public void write(int b) throws IOException
	{
		encoder.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		for (int i = 0; i < len; i++)
		{
			encoder.write(b[off + i]);
		}
	}

	@Override
	public void close() throws IOException
	{
		encoder.finish();
	}
}
