/*
 * Compresses and decompresses byte ranges, keeping one compression stream and one decompression
 * stream alive across calls. Compression writes into a reused in-memory buffer, flushes, and takes
 * out the bytes produced, so successive calls share one stream state. Decompression can run in a
 * single decompress call, or in steps where startDecompression feeds input and readDecompressed
 * pulls output. close shuts whichever streams have been created.
 */
package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class DeflateCodec
{
  private ByteArrayOutputStream compressBuffer = null;
  private GrowableByteInputStream decompressInput = null;
  private DeflateOutputStream compressStream = null;
  private ZlibInputStream decompressStream = null;
  
  private int compressionLevel;
  
  public DeflateCodec()
  {
    // The level reaches the stream only through setSequenceId when the first compression call
    // creates it, so setCompressionLevel has to be called before that.
    compressionLevel = 4;
  }

  public byte[] compress(byte[] buffer)
    throws SqlException
  {
    return compressRange(buffer, 0, buffer.length);
  }
  
  public byte[] compressRange(byte[] buffer, int offset, int size) throws SqlException {
    try {
      // The buffer and stream are created lazily on first use and then kept, so later calls
      // continue the same compressed stream.
      if (compressBuffer == null) {
        compressBuffer = new ByteArrayOutputStream();
        compressStream = new DeflateOutputStream(compressBuffer);
        compressStream.setCompressed(true);
        compressStream.setSequenceId(compressionLevel);
      }
      compressStream.write(buffer, offset, size);
      // Flushing pushes out this chunk's output. The buffer is emptied after copying, so each call
      // returns only the bytes produced by its own input.
      compressStream.flush();
      byte[] result = compressBuffer.toByteArray();
      compressBuffer.reset();
      return result;
    } catch (IOException err) {
      throw new SqlException(err);
    }
  }
  
  public byte[] decompress(byte[] buffer, int offset, int size) throws SqlException {
    startDecompression(buffer, offset, size);
    // Output is drained in 2000-byte chunks until read returns zero or less, and all chunks are
    // gathered into one array.
    byte[] readBuffer = new byte[2000];
    ByteBuilder3 output = new ByteBuilder3();
    
    int bytesRead = 0;
    while ((bytesRead = readDecompressed(readBuffer, 0, readBuffer.length)) > 0)
    {
      output.appendRange(readBuffer, 0, bytesRead);
    }
    return output.toByteArray();
  }
  
  /**
   * The first call copies the slice and opens the stream, which checks the zlib header strictly;
   * later calls append to the same input, so it is read as one continuing stream.
   */
  public void startDecompression(byte[] buffer, int offset, int size) {
    try {
      if (decompressInput == null) {
        decompressInput = new GrowableByteInputStream(TextCodec.copySlice(buffer, offset, size));
        decompressStream = new ZlibInputStream(decompressInput);
        decompressStream.setCloseUnderlying(true);
        decompressStream.setReturnZeroOnEmpty(true);
      } else {
        decompressInput.append(buffer, offset, size);
      }
    } catch (IOException err) {
      throw new SqlException(err);
    }
  }
  
  public int readDecompressed(byte[] buffer, int offset, int size) {
    try {
      // Requires a prior startDecompression call, because the stream is created there and is null
      // before it.
      return decompressStream.read(buffer, offset, size);
    } catch (IOException err) {
      throw new SqlException(err);
    }
  }
  
  public void close() {
    try {
      // Only streams that were actually created are closed; an I/O error from either close is
      // rethrown as SqlException.
      if (compressStream != null) compressStream.close();
      if (decompressStream != null) decompressStream.close();
    } catch (IOException err) {
      throw new SqlException(err);
    }
  }
  
  public void setCompressionLevel(int level) {
    compressionLevel = level;
  }
}
