package WelveVex;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * Compresses a stream piece by piece into the zlib format (RFC 1950) that CMS compressed data
 * uses: each call returns the compressed bytes ready so far, and finish returns the rest.
 */
class StreamCompressor
{
  private Deflater deflater = new Deflater();

  private byte[] chunk = new byte[65536];

  public byte[] compress(byte[] data)
  {
    return compress(data, 0, data.length);
  }

  /**
   * The deflater may keep back some of the input, so the result can be empty.
   */
  public byte[] compress(byte[] data, int offset, int length)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    deflater.setInput(data, offset, length);
    while (!deflater.needsInput())
    {
      int n = deflater.deflate(chunk);
      out.write(chunk, 0, n);
    }
    return out.toByteArray();
  }

  /**
   * Ends the stream; the compressor cannot be used afterwards.
   */
  public byte[] finish()
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    deflater.finish();
    while (!deflater.finished())
    {
      int n = deflater.deflate(chunk);
      out.write(chunk, 0, n);
    }
    deflater.end();
    return out.toByteArray();
  }
}
