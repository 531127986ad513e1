package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;
import org.tukaani.xz.UnsupportedOptionsException;

/**
 * Raw LZMA encoder: code writes the compressed data with no header and no end marker, and
 * writeCoderProperties writes the five property bytes that go with it (the lc/lp/pb byte, then
 * the dictionary size, low byte first).
 */
class LzmaCoder
{
  private final LZMA2Options options = new LZMA2Options();

  public void setDictionarySize(int dictSize)
  {
    try
    {
      options.setDictSize(dictSize);
    }
    catch (UnsupportedOptionsException e)
    {
      throw new SqlException(e);
    }
  }

  public void setFastBytes(int fastBytes)
  {
    try
    {
      options.setNiceLen(fastBytes);
    }
    catch (UnsupportedOptionsException e)
    {
      throw new SqlException(e);
    }
  }

  /**
   * Compresses the input up to its end. The sizes are only passed on to the progress listener,
   * which may be null; it gets the number of bytes read and the input size after each block.
   */
  public void code(InputStream in, OutputStream out, long inSize, long outSize, ProgressListener8 progress)
    throws IOException
  {
    LZMAOutputStream encoder = new LZMAOutputStream(out, options, false);
    byte[] buffer = new byte[65536];
    long total = 0L;
    int n;
    while ((n = in.read(buffer, 0, buffer.length)) > 0)
    {
      encoder.write(buffer, 0, n);
      total += n;
      if (progress != null)
        progress.onProgress(total, inSize);
    }
    // finish flushes the encoder without closing the output.
    encoder.finish();
  }

  public void writeCoderProperties(OutputStream out) throws IOException
  {
    out.write((options.getPb() * 5 + options.getLp()) * 9 + options.getLc());
    int dictSize = options.getDictSize();
    for (int i = 0; i < 4; i++)
      out.write((dictSize >>> (8 * i)) & 0xFF);
  }
}
