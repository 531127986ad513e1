/*
 * Compresses the stream bound through setOutLink into the stream bound through setInLink with an
 * LZMA coder, then keeps the coder's property bytes for getSettings. Both links must be set before
 * process runs. Until process succeeds, getSettings returns an empty array. The level given to
 * setCompressionLevel picks the dictionary size and fast-byte count.
 */
package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class CompressedResultReader extends Coder
{
  private InputStream input;
  private OutputStream output;
  private byte[] resultBytes = null;
  private int compressionLevel = 1;

  public CompressedResultReader()
  {
    super(196865L);
  }

  @Override
  public byte[] getSettings() {
    if (this.resultBytes != null) {
      return this.resultBytes;
    }
    return new byte[0];
  }

  public void setCompressionLevel(int level)
  {
    this.compressionLevel = level;
  }

  @Override
  public void setOutLink(int zipLinkID, SeekableInput sourceStream)
  {
    super.setOutLink(zipLinkID, sourceStream);
    this.input = sourceStream.getInputStream();
  }

  @Override
  public void setInLink(int unzipLinkID, SinkStream sinkStream)
  {
    super.setInLink(unzipLinkID, sinkStream);
    this.output = sinkStream.getOutputStream();
  }

  @Override
  public void process()
  {
    long inSize = getOutLink(0).getLength();
    long outSize = getInLink(0).getLength();

    // A zero length on the output link becomes -1 before it is handed to code.
    if (outSize == 0L) {
      outSize = -1L;
    }
    try
    {
      LzmaCoder lzmaCompressor = new LzmaCoder();
      configureCompression(lzmaCompressor);

      lzmaCompressor.code(this.input, this.output, inSize, outSize, null);

      try
      {
        ByteArrayOutputStream settings = new ByteArrayOutputStream();
        lzmaCompressor.writeCoderProperties(settings);
        this.resultBytes = settings.toByteArray();
      } catch (IOException e) {
        // IOExceptions from coding or from writing the properties are rethrown wrapped in
        // SqlException.
        throw new SqlException(e);
      }
    } catch (IOException e) {
      throw new SqlException(e);
    }
  }

  private void configureCompression(LzmaCoder lzmaCompressor) {
    int dictSize = 131072;
    int bytes = 32;

    // Level 1 or lower gives a 256 KiB dictionary, 2 gives 1 MiB and 3 gives 16 MiB, all with 32
    // fast bytes. Level 4 gives 32 MiB, and 5 or more gives 64 MiB, both with 64 fast bytes.
    if (this.compressionLevel <= 1) dictSize = 262144;
    else if (this.compressionLevel == 2) dictSize = 1048576;
    else if (this.compressionLevel == 3) dictSize = 16777216;
    else if (this.compressionLevel == 4) {
      dictSize = 33554432;
      bytes = 64;
    } else {
      dictSize = 67108864;
      bytes = 64;
    }
    lzmaCompressor.setDictionarySize(dictSize);
    lzmaCompressor.setFastBytes(bytes);
  }
}
