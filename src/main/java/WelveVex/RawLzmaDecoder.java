package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAInputStream;

/**
 * Raw LZMA decoder. The settings are the five property bytes of the stream: the lc/lp/pb byte and
 * the dictionary size, low byte first. Without settings it uses lc 3, lp 0, pb 2 and the default
 * dictionary size.
 */
class RawLzmaDecoder
{
  private int propertiesByte = (2 * 5 + 0) * 9 + 3;
  private int dictSize = LZMA2Options.DICT_SIZE_DEFAULT;

  public void setSettings(byte[] settings) throws ApiException
  {
    if (settings.length < 5)
      throw new ApiException("Invalid LZMA properties.");
    propertiesByte = settings[0] & 0xFF;
    long size = 0L;
    for (int i = 0; i < 4; i++)
      size |= (long)(settings[1 + i] & 0xFF) << (8 * i);
    // Sizes beyond what the decoder can hold are capped at its maximum.
    dictSize = (int)Math.min(size, LZMAInputStream.DICT_SIZE_MAX);
  }

  /**
   * Decodes from in to out. With a positive outSize the stream ends after that many bytes;
   * otherwise it must end with an end marker.
   */
  public void copy(InputStream in, OutputStream out, long outSize) throws IOException
  {
    InputStream decoder = new LZMAInputStream(in, outSize > 0L ? outSize : -1L, (byte)propertiesByte, dictSize);
    byte[] buffer = new byte[65536];
    int n;
    while ((n = decoder.read(buffer, 0, buffer.length)) > 0)
      out.write(buffer, 0, n);
    out.flush();
  }
}
