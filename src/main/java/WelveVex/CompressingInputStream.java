/*
 * Produces a compressed-data envelope around everything read from a wrapped stream: a prebuilt
 * encoding is split into header and trailer bytes, and the compressed source goes between them.
 * Reads drain an internal buffer that fill() refills by stepping a small state machine: header, an
 * optional compressed key chunk, compressed source chunks, trailer, then end of stream.
 * writeLength prefixes each compressed chunk with a tag byte and a length. One compressor serves
 * all chunks, so its finish() call after the source ends flushes whatever earlier compress calls
 * held back.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;

public class CompressingInputStream
  extends InputStream {
  private InputStream source = null;

  /**
   * The chunk currently being served; each fill replaces it with a new array rather than reusing
   * it.
   */
  private byte[] buffer = new byte[0];

  /**
   * Number of valid bytes in buffer; -1 marks end of stream once the trailer has been delivered.
   */
  private int bufferLength;

  private int bufferPos = 0;

  private byte[] header = null;

  private byte[] trailer = null;

  /**
   * The fill() step: 0 header, 1 compressed key, 2 source chunks, 3 trailer, 4 finished.
   */
  private int state = 0;

  /**
   * When non-empty, its bytes are compressed and emitted as a chunk ahead of the source data.
   */
  private String key = "";

  private StreamCompressor compressor = null;

  private TraceSink logger = null;

  /**
   * Builds the envelope once, up front, setting the object identifiers on the content structures
   * before encoding; only the header and trailer slices are kept.
   */
  CompressingInputStream(InputStream in, String password, TraceSink logger) {
    this.source = in;
    this.key = password;
    this.logger = logger;

    CmsCompressedData contentInfo = new CmsCompressedData();
    contentInfo.compressionAlgorithm.oidReader.oid = "1.2.840.113549.1.9.16.3.8";
    contentInfo.compressionAlgorithm.params.setComplete(false);
    contentInfo.encapContentInfo.content.child = new ContentPlaceholder();
    contentInfo.encapContentInfo.contentType.oid = "1.2.840.113549.1.7.1";

    CmsParser content = new CmsParser();
    content.content.child = contentInfo;
    content.contentType.oid = "1.2.840.113549.1.9.16.1.9";
    EncodedBuffer encoded = content.encode();

    // The encoding is split where the compressed data goes: header before it, trailer after it.
    this.header = TextCodec.copySlice(encoded.data, 0, encoded.position);
    this.trailer = TextCodec.copySlice(encoded.data, encoded.position, encoded.data.length - encoded.position);

    this.compressor = new StreamCompressor();
  }


  @Override
  public int read() throws IOException {
    // Loops because fill() can yield an empty chunk, when a compressor call produced no bytes,
    // without reaching the end.
    while (this.bufferPos >= this.bufferLength) {
      fill();
      if (this.bufferLength < 0) {
        return -1;
      }
    }
    // Masks to 0..255 so that a byte such as 0xFF is not returned as -1, which would read as end
    // of stream.
    return this.buffer[this.bufferPos++] & 0xFF;
  }

  @Override
  public int read(byte[] b) throws IOException {
    return read(b, 0, b.length);
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    int ptr = 0;
    while (ptr < len) {
      if (this.bufferPos >= this.bufferLength) {
        fill();
      }
      if (this.bufferLength < 0) {
        break;
      }
      // copyLen can be 0 right after fill() produced an empty chunk; the loop then fills again.
      int copyLen = Math.min(len - ptr, this.bufferLength - this.bufferPos);
      System.arraycopy(this.buffer, this.bufferPos, b, off + ptr, copyLen);
      ptr += copyLen;
      this.bufferPos += copyLen;
    }

    if (ptr == 0 && len > 0 && this.bufferLength < 0) {
      return -1;
    }
    return ptr;
  }

  @Override
  public int available() throws IOException {
    // Adds buffered output to the source's count of uncompressed bytes, so this is only an
    // estimate; after the end bufferLength is -1, hence the clamp at zero.
    int len = this.bufferLength - this.bufferPos + this.source.available();

    return (len > 0) ? len : 0;
  }

  @Override
  public void close() throws IOException {
    this.source.close();
  }

  /**
   * Resets the buffer and advances by at most one state per call; callers loop until bufferLength
   * is positive or -1.
   */
  private void fill() throws IOException {
    this.bufferPos = 0;
    this.bufferLength = 0;

    switch (this.state) {
      case 0:
        this.buffer = TextCodec.copyOf(this.header);
        this.bufferLength = this.buffer.length;
        // An empty key skips state 1 entirely.
        if (this.key.length() > 0) {
          this.state = 1;
          break;
        }
        this.state = 2;
        break;

      case 1:
        this.state = 2;
        // The key runs through the same compressor as the source data, so one compressed stream
        // continues across both.
        byte[] tmpBuffer = this.compressor.compress(TextCodec.stringToPlatformBytes(this.key));
        if (tmpBuffer.length > 0) {
          // Six spare bytes fit the length prefix at its largest: one tag byte, one count byte and
          // up to four length bytes.
          this.buffer = new byte[tmpBuffer.length + 6];
          int n = writeLength(this.buffer, tmpBuffer.length);
          System.arraycopy(tmpBuffer, 0, this.buffer, n, tmpBuffer.length);
          this.bufferLength = tmpBuffer.length + n;
        }
        break;
      case 2:
        byte[] readBuffer = new byte[65536];
        // A read that returns 0 bytes is treated like the end of the source, not retried.
        int bytesRead = this.source.read(readBuffer);
        tmpBuffer = null;
        if (bytesRead > 0) {
          tmpBuffer = this.compressor.compress(readBuffer, 0, bytesRead);
        } else {
          // finish() flushes any compressed bytes still held back; state 3 then emits the trailer.
          tmpBuffer = this.compressor.finish();
          this.state = 3;
        }

        if (tmpBuffer.length > 0) {
          this.buffer = new byte[tmpBuffer.length + 6];
          int n = writeLength(this.buffer, tmpBuffer.length);
          System.arraycopy(tmpBuffer, 0, this.buffer, n, tmpBuffer.length);
          this.bufferLength = tmpBuffer.length + n;
        }

        break;

      case 3:
        this.buffer = TextCodec.copyOf(this.trailer);
        this.bufferLength = this.buffer.length;

        this.state = 4;
        break;
      // Every later fill() lands here again, so each read after the end logs the completion
      // message once more.
      case 4:
        this.buffer = new byte[0];
        this.bufferLength = -1;
        logIfEnabled(this.logger, 1, "Compression complete", "INFO");
        break;
    }
  }


  /**
   * Writes tag byte 4 and then a length. Values under 128 take one byte. Larger ones take a count
   * byte with the high bit set, followed by the length big-endian. For 300, the shifts at i=0 and
   * i=1 are nonzero, so nBytes is 2; this gives 0x82 0x01 0x2C and a return of 4, the offset where
   * the data starts.
   */
  private static int writeLength(byte[] buffer, int length) {
    int ptr = 0;
    buffer[ptr++] = 4;

    if (length < 128) {
      buffer[ptr++] = (byte) length;
    } else {
      int nBytes = 0;

      for (int i = 0; i < 4; i++) {
        if (length >>> 8 * i != 0)
          nBytes = i + 1;
      }
      buffer[ptr++] = (byte) (nBytes | 0x80);

      for (int i = nBytes; i > 0; i--) {
        buffer[ptr++] = (byte) ((length >>> 8 * i - 8) & 0xFF);
      }
    }

    return ptr;
  }


  /**
   * Logs only when a logger exists, its enabled level is at least level and it supports logging.
   */
  private static void logIfEnabled(TraceSink logger, int level, String message, String category) {
    if (logger != null) {
      int enabledLevel = logger.getLogLevel();
      if (enabledLevel >= level && logger.supportsLogging()) {
        logger.logMessage(level, message, category);
      }
    }
  }
}
