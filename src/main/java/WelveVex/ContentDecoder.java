package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

// Handles the body-content encoding (gzip / deflate) of HTTP
// messages. Provides an incremental decoding API so a content stream
// can be processed chunk-by-chunk: the start of the body is buffered
// until enough bytes have arrived to skip the encoding header.
class ContentDecoder {

  /** Selects the streaming decoder instead of the other one. */
  private boolean streaming = true;
  /** Decoder used when not streaming. */
  private Inflater2 plainDecoder = null;
  /** Decoder used when streaming. */
  private ZlibDecoder streamDecoder = null;
  /** Buffer containing the gzip start part. */
  private ByteBuilder gzipInflater = null;
  /** The decoded output buffer. */
  private ByteBuilder output = null;
  /** Body decoder buffer. */
  private byte buffer[] = null;
  /** Apply the "gzip" or "deflate" content encoding */
  private String contentEncoding = null;
  /** InputStream to the compressed body content */
  private InputStream bodyStream = null;
  /** The body is complete. */
  private boolean complete = false;
  /** The deflate start part. */
  private ByteBuilder deflateInflater = null;

  public ContentDecoder() {
  }

  // Reinitializes the codec for reuse.
  public void reset() {
    plainDecoder = null;
    streamDecoder = null;
    gzipInflater = null;
    if (output != null) {
      output.reset();
    }
    contentEncoding = null;
    bodyStream = null;
    deflateInflater = null;
  }

  public boolean isStreaming() {
    return streaming;
  }

  public void setStreaming(boolean streaming) {
    this.streaming = streaming;
  }

  public String getContentEncoding() {
    return contentEncoding;
  }

  // Prepares decoding for "gzip" or "deflate"; other encodings are ignored.
  public void setContentEncoding(String contentEncoding) {
    if (contentEncoding.equals("gzip")
      || contentEncoding.equals("deflate")) {

      gzipInflater = (contentEncoding.equals("gzip"))
        ? new ByteBuilder() : null;
      deflateInflater = (contentEncoding.equals("deflate"))
        ? new ByteBuilder() : null;

      if (buffer == null) {
        buffer = new byte[64*1024];
      }
      if (output == null) {
        output = new ByteBuilder(64*1024);
      }
      else {
        output.reset();
      }
      if (streaming) {
        this.streamDecoder = new ZlibDecoder();
      }
      else {
        this.plainDecoder = new Inflater2();
      }
      this.contentEncoding = contentEncoding;
    }
  }

  // Applies the content decoding procedure to the given buffer.
  public boolean decode (byte[] source, int offset, int length) {
    if (gzipInflater != null) {
      // Header bytes pile up across calls and are rescanned from the start each time, so returning
      // false just means waiting for more input.
      gzipInflater.appendRange (source, offset, length);
      int pos = 0;
      byte[] sb = gzipInflater.toByteArray();

      // ID1 ID2 CM
      if (!(pos + 3 <= sb.length)) {
        // need at least 3 bytes
        return false;
      }
      // The gzip magic is 31 and 0x8b, which is -117 as a signed Java byte, followed by
      // compression method 8 (deflate).
      if (! ((sb[pos++] == 31)
          && (sb[pos++] == -117)
          && (sb[pos++] == 8))) {
        // magic error
        throw new ApiException(
          102, "The GZIP header is invalid.");
      }

      // FLG MTIME XFL OS
      if (!(pos + 7 <= sb.length)) {
        // need at least 7 more bytes
        return false;
      }
      byte flg = sb[pos++];
      if ((flg & 224) != 0)  { // 224 = 0xe0
        // error because reserved flag
        throw new ApiException(
          102, "The GZIP header is invalid.");
      }
      // With FLG these four skips pass the fixed ten-byte header: ID1, ID2, CM, FLG, four MTIME
      // bytes, XFL and OS.
      pos += 4; // mtime
      pos++; // xfl
      pos++; // os

      // EXTRA
      if ((flg & 4) != 0) {
        int c;
        if (!(pos + 2 <= sb.length)) {
          return false;
        }
        // first byte (xlen LSB)
        int xlen;
        c = sb[pos++] & 255;
        if (c == -1) {
          throw new ApiException(
            102, "The GZIP header is invalid.");
        }
        xlen = c & 255;
        // second byte (xlen MSB)
        c = sb[pos++] & 255;
        if (c == -1) {
          throw new ApiException(
            102, "The GZIP header is invalid.");
        }
        xlen += (c & 255) << 8;
        // Waits until the whole extra field is buffered before skipping it.
        if (!(pos + xlen <= sb.length)) {
          return false;
        }
        // xlen bytes extra data
        for (int i = 0; i < xlen; i++) {
          pos++;
        }
      }

      // Name
      if ((flg & 8) != 0) {
        // skip bytes
        while (pos < sb.length && sb[pos++] != 0);
        // A false return here also covers the case where the zero terminator is the last buffered
        // byte, so at least one byte must follow the name.
        if (pos >= sb.length) return false;
      }
      // Comment
      if ((flg & 16) != 0) {
        // skip bytes
        while (pos < sb.length && sb[pos++] != 0);
        if (pos >= sb.length) return false;
      }
      // CRC
      if ((flg & 2) != 0) {
        // The optional header CRC is two bytes and is skipped without being checked.
        if (!(pos + 2 <= sb.length)) {
          return false;
        }
        pos++; // crc (LSB)
        pos++; // crc (MSB)
      }

      // Only the bytes after the header are handed on; clearing both builders makes later calls
      // inflate their input directly.
      source = StringUtil.copySlice(sb, pos, sb.length - pos);
      offset = 0;
      length = source.length;
      gzipInflater = null;
      deflateInflater = null;
    }
    if (deflateInflater != null) {
      deflateInflater.appendRange (source, offset, length);

      // CMF and FLG must both be present before deciding whether a zlib wrapper is there.
      if (deflateInflater.size() < 2) {
        return false;
      }
      // 0x78 marks a 32K window, and the four FLG values pass the zlib header check. A matching
      // pair is stripped; anything else is fed to the decoder unchanged.
      int cmf = (int) deflateInflater.byteAt(0) & 255;
      int flg = (int) deflateInflater.byteAt(1) & 255;
      // Check for 32K window size & correct check sum
      if (cmf == 0x78
        && (flg == 0x01 || flg == 0x5e || flg == 0x9c || flg == 0xda)) {
        source = deflateInflater.copyFrom(2);
      }
      else {
        source = deflateInflater.toByteArray();
      }
      offset = 0;
      length = source.length;
      deflateInflater = null;
    }

    int bytesWritten = 0;

    // The output holds only what this call decoded, so a caller must take the data before calling
    // decode again.
    output.clear();
    if (streaming) {
      streamDecoder.setInput (source, offset, length);
      // Inflates in chunks the size of buffer (64 KB) until the decoder reports no input left.
      do {
        int n = streamDecoder.inflate (buffer, 0, buffer.length);
        output.appendRange (buffer, 0, n);
      } while (streamDecoder.getRemaining() > 0);
    }
    else {
      plainDecoder.setInput (source, offset, length);
      do {
        int n = plainDecoder.inflate (buffer, 0, buffer.length);
        output.appendRange (buffer, 0, n);
      } while (plainDecoder.available() > 0);
    }
    return true;
  }

  public byte[] getDecodedData () {
    // The raw buffer can be longer than the decoded data; only the first getDecodedLength() bytes
    // are valid.
    return output.rawBuffer();
  }

  public int getDecodedLength () {
    return output.size();
  }

  public byte[] getDecodedBuffer() {
    return output.toByteArray();
  }

  // A flag indicating whether the body is fully received.
  public boolean isComplete () {
    return complete;
  }

  public void setComplete (boolean complete) {
    this.complete = complete;
  }

  public InputStream getBodyStream () {
    return bodyStream;
  }

  // Gzips the given bytes followed by the content of the given stream.
  public InputStream compress(final byte[] in, final InputStream inputStream) throws IOException {

    // Any earlier body stream is dropped before the new one is built.
    bodyStream = null;

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    GZIPOutputStream gzipos = new GZIPOutputStream(baos);

    if (in != null && in.length > 0) {
      gzipos.write(in, 0, in.length);
    }
    if (inputStream != null) {
      int numBytesRead = 0;
      byte[] b = new byte[4096];
      // Reading stops when read returns 0 or -1.
      while ((numBytesRead = inputStream.read(b, 0, b.length)) > 0) {
        gzipos.write(b, 0, numBytesRead);
      }
    }
    // finish writes the gzip trailer, so it must run before the bytes are taken from baos.
    gzipos.finish();
    gzipos.close();
    bodyStream = new ByteArrayInputStream(baos.toByteArray());
    return bodyStream;
  }

}
